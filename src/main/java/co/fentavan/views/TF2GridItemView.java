/*
 * Shows a schema item's image in a grid cell, with a spinner while it loads. setItem cancels any
 * pending load on the reused icon, picks the image URL and starts the load with this view as
 * listener; the callbacks show the spinner on start and hide it on failure or completion.
 */
package co.fentavan.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import co.fentavan.Fentavan;
import co.fentavan.R;
import co.fentavan.schema.SchemaItem;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class TF2GridItemView extends RelativeLayout implements ImageLoadingListener {
	private ImageView mIcon;
	private ProgressBar mLoadingSpinner;

	public TF2GridItemView(Context context) {
		this(context, null);
	}
	
	public TF2GridItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TF2GridItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(R.layout.grid_item_layout, this, true);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mIcon = (ImageView)findViewById(R.id.icon);
		mLoadingSpinner = (ProgressBar)findViewById(R.id.loading);
	}

	public void setItem(SchemaItem item) {
        cancelLoadingIcon();
		String image_url = item.image_url;
		// A null or empty small image URL falls back to the large one.
		if (image_url == null || image_url.length() == 0)
			image_url = item.image_url_large;
        setIcon(image_url);
	}

	public void setIcon(String url) {
		Fentavan.imageloader.displayImage(url, mIcon, this);
	}

	public void cancelLoadingIcon() {
		Fentavan.imageloader.cancelDisplayTask(mIcon);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		mLoadingSpinner.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		mLoadingSpinner.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		mLoadingSpinner.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
