/*
 * Shows a row of class icons for an item. The schema item's class bit mask adds one icon per set
 * bit, or the all-classes icon when the mask is 0. For a backpack item, the classes it is equipped
 * on are then drawn brighter, reusing an icon that already has that class id. Each show call
 * clears the row first.
 */
package co.fentavan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.fentavan.R;
import co.fentavan.backpack.BackpackItem;
import co.fentavan.backpack.BackpackItemEquipped;
import co.fentavan.schema.SchemaItem;
import co.fentavan.schema.TF2Class;

public class TF2ItemClassView extends LinearLayout {

	/**
	 * Indexed by class id: 0 to 8 for the nine classes and 9 for the last icon, so ids passed to
	 * createClassIcon must stay within 0 to 9.
	 */
	public static final int[] drawableIds = {
			R.drawable.icon_scout,
			R.drawable.icon_soldier,
			R.drawable.icon_pyro,
			R.drawable.icon_demoman,
			R.drawable.icon_heavy,
			R.drawable.icon_engineer,
			R.drawable.icon_medic,
			R.drawable.icon_sniper,
			R.drawable.icon_spy,
			R.drawable.tf2iconmini
	};

	public TF2ItemClassView(Context context) {
		super(context);
	}

	public TF2ItemClassView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageView createClassIcon(int classID) {
		ImageView imageView = new ImageView(getContext());
		// The class id becomes the view id, so the backpack pass can find this icon with
		// findViewById.
		imageView.setId(classID);
		imageView.setMaxWidth(70);
		imageView.setImageResource(drawableIds[classID]);
		return imageView;
	}

	private LayoutParams generateItemLayoutParams()  {
		// 70 by 70 px with weight 1, so the icons share the row width evenly.
		return new LinearLayout.LayoutParams(
				70, 70, 1
		);
	}

	private void createIcons(SchemaItem sItem, int alpha) {
		if (sItem.getClasses() == 0) {
			ImageView imageView = createClassIcon(TF2Class.All.ordinal());
			imageView.setLayoutParams(generateItemLayoutParams());
			imageView.setAlpha(alpha);
			addView(imageView);
		}

		// Tests bits 0 to 9; for example, a mask of 0b101 adds icons 0 and 2.
		for (int i = 0; i < 10; i++) {
			if ((sItem.getClasses() & 1<<i) != 0) {
				ImageView imageView = createClassIcon(i);
				imageView.setLayoutParams(generateItemLayoutParams());
				imageView.setAlpha(alpha);
				addView(imageView);
			}
		}
	}

	private void createIcons(BackpackItem mItem, int alpha) {
		if (mItem.equipped != null && mItem.equipped.size() > 0) {
			for (BackpackItemEquipped equipped: mItem.equipped) {
				// An icon already added by the schema pass is only brightened; a class missing
				// from the schema mask gets a new icon.
				ImageView imageView = (ImageView) findViewById(equipped.getMappedClassID());

				if (imageView == null) {
					imageView = createClassIcon(equipped.getMappedClassID());
					imageView.setLayoutParams(generateItemLayoutParams());
					addView(imageView);
				}

				imageView.setAlpha(alpha);
			}
		}
	}

	public void show(SchemaItem sItem) {
		removeAllViews();
		createIcons(sItem, 220);
	}

	/**
	 * Schema classes are drawn at alpha 110 of 255, then the equipped classes are raised to 220.
	 */
	public void show(SchemaItem sItem, BackpackItem mItem) {
		removeAllViews();
		createIcons(sItem, 110);
		createIcons(mItem, 220);
	}
}
