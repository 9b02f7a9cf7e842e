/*
 * Shows one backpack item as a grid cell: the icon, a craft or crate number at top left, a New or
 * Equip badge at bottom right, a paint swatch, an unusual effect overlay, and a border and fill
 * colored by quality. The constructor inflates the layout, onFinishInflate binds the children and
 * caches shared settings, and then setItem is called for each item, resetting every detail view
 * before redrawing. The icon starts hidden and only the image loader callbacks reveal it; this
 * view is its own listener, except on the australium path, which uses an inline listener.
 */
package co.fentavan.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import co.fentavan.Fentavan;
import co.fentavan.R;
import co.fentavan.backpack.BackpackItem;
import co.fentavan.backpack.BackpackItemAttribute;
import co.fentavan.schema.Schema;
import co.fentavan.schema.SchemaItem;
import co.fentavan.tf2.TF2Item;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class TF2BPGridItemView extends RelativeLayout implements ImageLoadingListener {
	private static final String TAG = "TF2GridItemview";

	public static final int COLOR_NORMAL_BG = 0xff111111;
	
	private static final int COLOR_SELFMADE_BG = 0xff111111;
	private static final int COLOR_COMMUNITY_BG = 0xff111111;
	private static final int COLOR_VINTAGE_BG = 0xff111111;
	private static final int COLOR_GENUINE_BG = 0xff111111;
	private static final int COLOR_HAUNTED_BG = 0xff111111;
	private static final int COLOR_UNIQUE_BG = 0xff111111;
	private static final int COLOR_DEVELOPER_BG = 0xff111111;
	private static final int COLOR_STRANGE_BG = 0xff111111;
	private static final int COLOR_UNUSUAL_BG = 0xff111111;


	private BackpackItem mBPItem;
	
	private ImageView mIcon;
    private ProgressBar spinner;
    
	/**
	 * Static, so it is shared by every cell; density and the background settings below are read
	 * only while it is still 0, on the first inflation in the process.
	 */
	private static float density;
	private static ImageLoader imageloader = Fentavan.imageloader;

	private GradientDrawable mItemBackground;
	private TextView mBottomRightText;
	private TextView mTopLeftText;
	private View mItem;

	/**
	 * Static, and reassigned on every inflation from the same dimension resource.
	 */
	private static int mBorderSize;

	/**
	 * Both injected fields are filled by ButterKnife.inject in onFinishInflate, so they are null
	 * until inflation finishes.
	 */
	@InjectView(R.id.paint_view) PaintView mPaintView;

	@InjectView(R.id.unusual_view) TF2UnusualImageView mUnusualView;

	
	public TF2BPGridItemView(Context context) {
		this(context, null);
	}
	
	public TF2BPGridItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TF2BPGridItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(R.layout.bp_grid_item_layout, this, true);

	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		ButterKnife.inject(this);

		mBottomRightText = (TextView)findViewById(R.id.new_text);
		mTopLeftText = (TextView)findViewById(R.id.toplefttext);
		mItem = this;

		// mutate gives this cell its own drawable state, so setting color and stroke here does not
		// change other views built from the same background resource.
		mItemBackground = (GradientDrawable) mItem.getBackground().mutate();
		mBorderSize = getResources().getDimensionPixelSize(R.dimen.backpack_item_border_size);

		mIcon = (ImageView)findViewById(R.id.icon);
        this.spinner = (ProgressBar)findViewById(R.id.loading);
		
		if (density == 0) {
			//make only once
			density = getContext().getResources().getDisplayMetrics().density;
			// The defaults apply when the keys are unset: backgrounds on, brightness 125.
			SharedPreferences prefs = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
			TF2Item.hasBackground = prefs.getBoolean("tf2_item_backgrounds", true);
			TF2Item.bgBrightness = prefs.getInt("tf2_item_brightness", 125);
		}
	}
	
	public static Schema getSchema() {
		return Fentavan.schemaManager.getSchema(Fentavan.GAME_ID_TF2);
	}
	
	/**
	 * Chooses the icon source: australium items get their own image with a fallback; otherwise a
	 * paint skin's extra detail icon wins over the schema image.
	 */
	public void displayIcon(BackpackItem item, SchemaItem sItem) {
		if (item.isAustralium) {
			displayAustraliumIcon(sItem);
		} else {
			String imageURL;
			if (item.extraDetail != null)
				imageURL = item.extraDetail.getIconURL();
			else
				imageURL = sItem.image_url;
	        setIcon(imageURL);
		}
	}

	/**
	 * Order matters: resetDetailedViews hides every optional view first, so nothing from a
	 * recycled cell's previous item stays visible, and each later step only turns on what this
	 * item has.
	 */
	public void setItem(BackpackItem item) {
		mBPItem = item;

		resetDetailedViews();
		
		int defindex = item.defindex;
		SchemaItem schmItem = getSchema().getItem(defindex);

		displayIcon(item, schmItem);

		// A craft number takes precedence; the crate number shows only when craftNumber is 0, and
		// neither shows when both are 0.
		if (item.craftNumber != 0)
		{
			setText("#"+item.craftNumber);
		}
		else if (item.crateNumber != 0)
		{
			setText("#"+item.crateNumber);
		}

		// Badge precedence: unplaced gives "*New!", otherwise new gives "New!", otherwise any
		// equipped entry gives "Equip".
		if (item.isUnplaced())
		{
			setAsNew(true);
		}
		else if (item.isNew)
		{
			setAsNew(false);
		}
		else if (item.equipped.size() > 0)
		{
			setEquipped();
		}

		// A paint of 0 means unpainted; with only paint set, both halves of the swatch get that
		// one color.
		if (item.paint != 0 && item.paint2 != 0)
		{
			//2 paint
			setPaintColors(item.paint, item.paint2);
		}
		else if (item.paint != 0)
		{
			setPaintColor(item.paint);
		}

		if (item.quality == TF2Item.QUALITY_UNUSUAL)
		{
			showUnusual(item);
		} else
		{
			// setUsual cancels any pending overlay load, so an effect requested for a recycled
			// cell's previous item cannot land on this one.
			mUnusualView.setUsual();
		}

		setQuality(item.quality, item.flag_cannot_trade);
	}

	/**
	 * Takes the effect id from the first attribute whose defindex matches; it is stored as a float
	 * and truncated, so 13.0 becomes 13. With no such attribute the overlay stays hidden.
	 */
	public void showUnusual(BackpackItem item) {
		for (BackpackItemAttribute attr : item.attributes)
		{
			// this attribute holds the unusual effect id
			if (attr.defindex == TF2Item.ATTR_UNUSUAL)
			{
				int unusualID = (int)attr.float_value;
				mUnusualView.setUnusual(unusualID);
				break;
			}
		}
	}

	/**
	 * Cancels the pending load on mIcon first, so a slower earlier request cannot overwrite this
	 * one.
	 */
	public void setIcon(String url) {
		cancelLoadingIcon();
		imageloader.displayImage(url, mIcon, this);
	}

	public void cancelLoadingIcon() {
		imageloader.cancelDisplayTask(mIcon);
	}

	/**
	 * Untradable items get a dashed border, a 5 px dash and a 5 px gap, instead of a solid one;
	 * the fill comes from the quality's background color.
	 */
	public void setQuality(int quality, boolean untradable) {
		int qualityColor = TF2Item.getColor(quality);
		if (untradable)
			setBorderColor(qualityColor, 5, 5);
		else
			setBorderColor(qualityColor);

		int bgQualityColor = TF2Item.getBackgroundColor(quality);
		setItemBackgroundColor(bgQualityColor);
	}
	
	/**
	 * With backgrounds turned off in settings, every cell uses COLOR_NORMAL_BG whatever its
	 * quality.
	 */
	public void setItemBackgroundColor(int color) {
		if (TF2Item.hasBackground) {
			mItemBackground.setColor(color);
		} else {
			mItemBackground.setColor(COLOR_NORMAL_BG);
		}
	}

	public void setEquipped() {
		mBottomRightText.setText("Equip");
		mBottomRightText.setVisibility(VISIBLE);
	}

	public void setAsNew(boolean unplaced) {
		if (unplaced)
			mBottomRightText.setText("*New!");
		else
			mBottomRightText.setText("New!");
		
		mBottomRightText.setVisibility(VISIBLE);
	}
	
	public void setPaintColor(int color) {
		setPaintColors(color, color);
	}
	
	/**
	 * OR-ing in 0xff<<24 forces the alpha byte to opaque, so a paint given as plain RGB such as
	 * 0x123456 is drawn as 0xFF123456.
	 */
	public void setPaintColors(int color1, int color2) {
		mPaintView.setPaintColors(color1 | (0xff<<24), color2 | (0xff<<24));
		mPaintView.setVisibility(VISIBLE);
	}
	
	public void setBorderColor(int color) {
		mItemBackground.setStroke(mBorderSize, color);
	}
	public void setBorderColor(int color, int dashWidth, int space) {
		mItemBackground.setStroke(mBorderSize, color, dashWidth, space);
	}
	public void setText(String text) {
		mTopLeftText.setText(text);
		mTopLeftText.setVisibility(VISIBLE);
	}
	/**
	 * Loads a per-defindex image with an inline listener. On failure it falls back to the schema
	 * image through setIcon, whose callbacks on this view then handle the spinner and icon, and it
	 * tints the fill with a fixed color.
	 */
	public void displayAustraliumIcon(final SchemaItem sItem) {
		Fentavan.imageloader.displayImage(String.format("https://cdn.example/images/440/australiums/%d.png", sItem.defindex), mIcon, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// fall back to the regular icon on a tinted background
				setIcon(sItem.image_url);
				mItemBackground.setColor(0xffe7b53b);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				spinner.setVisibility(View.GONE);
				mIcon.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}
	
	/**
	 * setItem calls this before drawing, so each item starts from a blank cell.
	 */
	public void resetDetailedViews() {
		mPaintView.setVisibility(GONE);
		mTopLeftText.setVisibility(GONE);
		mUnusualView.setVisibility(GONE);
		// The icon stays hidden until a load ends.
		mIcon.setVisibility(GONE);
		mBottomRightText.setVisibility(GONE);
	}

	/**
	 * True for a paint skin; isPaintSkinLoaded tells whether its extra details have arrived yet.
	 */
	public boolean isPaintSkin() {
		return
		    mBPItem.hasExtras;
	}
	public boolean isPaintSkinLoaded() {
		return
			mBPItem.extraDetail != null;
	}

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        spinner.setVisibility(VISIBLE);
    }

    /**
     * The icon is shown even when loading fails, so the cell is not left hidden behind a spinner.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        spinner.setVisibility(GONE);
        mIcon.setVisibility(VISIBLE);
    }

    /**
     * The check reduces to hasExtras being true while extraDetail is still null: such an item
     * returns here with the spinner running, while a plain item or a skin whose details are loaded
     * falls through.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // a paint skin keeps the spinner until its details are loaded
        if (isPaintSkin() && !(isPaintSkin()&&isPaintSkinLoaded()))
            return;

        spinner.setVisibility(GONE);
        mIcon.setVisibility(VISIBLE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
