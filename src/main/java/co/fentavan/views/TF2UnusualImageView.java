/*
 * Overlay image for an unusual effect. setUnusual loads the effect image by id into this view, and
 * setUsual cancels any pending load and clears the image. As its own listener, it hides on start,
 * failure and cancel and shows only on success.
 */
package co.fentavan.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import co.fentavan.Fentavan;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class TF2UnusualImageView extends ImageView implements ImageLoadingListener {
	private static final String TAG = "TF2UnusualImageView";

	public TF2UnusualImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setUnusual(int unusualID) {
		// The id is written as a decimal into the image path, so effect 13 loads the file 13.png.
		Fentavan.imageloader.displayImage(String.format("https://cdn.example/images/440/unusuals/%d.png", unusualID), this, this);
	}

	public void setUsual() {
		Fentavan.imageloader.cancelDisplayTask(this);
		setImageDrawable(null);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		setVisibility(GONE);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		setVisibility(GONE);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		setVisibility(VISIBLE);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		setVisibility(GONE);
	}
}
