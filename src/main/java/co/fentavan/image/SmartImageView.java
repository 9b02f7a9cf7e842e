/*
 * Lets a view take a URI instead of a bitmap: setImageUrl hands the URI and this view to
 * Fentavan's static imageloader, which does the loading.
 */
package co.fentavan.image;

import android.content.Context;
import android.widget.ImageView;

import co.fentavan.Fentavan;

/**
 * ImageView that loads its picture from a URI through the app's shared image loader.
 */
public class SmartImageView extends ImageView {
    public SmartImageView(Context context) {
        super(context);
    }

    public void setImageUrl(String url) {
        Fentavan.imageloader.displayImage(url, this);
    }
}
