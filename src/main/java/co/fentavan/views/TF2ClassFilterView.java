/*
 * Lets the user toggle class filters kept as a bit mask in a shared Bundle. Each child of the
 * inflated layout gets its index as id, and a click flips bit 1 << id in the mask under
 * CLASSES_SELECTED, then redraws the selected state of all children. setFilterBundle must be
 * called before any click or refresh, since both read the bundle.
 */
package co.fentavan.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import co.fentavan.R;

public class TF2ClassFilterView extends LinearLayout implements View.OnClickListener {

	/**
	 * One bit per class; the child at index i maps to bit 1 << i, so the layout's child order must
	 * match this order.
	 */
	public static final int SCOUT = 1 << 0;
	public static final int SOLDIER = 1 << 1;
	public static final int PYRO = 1 << 2;
	public static final int DEMOMAN = 1 << 3;
	public static final int HEAVY = 1 << 4;
	public static final int ENGINEER = 1 << 5;
	public static final int MEDIC = 1 << 6;
	public static final int SNIPER = 1 << 7;
	public static final int SPY = 1 << 8;

	public static final String CLASSES_SELECTED = "selectedFilterClasses";

	private Bundle mBundleFilter;

	public TF2ClassFilterView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.tf2_class_filter, this);
		setClickable(true);
		for(int i = 0; i < getChildCount(); i++) {
			View childView = getChildAt(i);
			// The index doubles as the id, so onClick can recover which bit to flip.
			childView.setId(i);
			childView.setOnClickListener(this);
		}
	}

	public void setFilterBundle(Bundle filter) {
		mBundleFilter = filter;
		refreshSelected();
	}

	public void refreshSelected() {

		for(int i = 0; i < getChildCount(); i++) {
			View childView = getChildAt(i);

			if (isClassSelected(1 << i))
				childView.setSelected(true);
			else
				childView.setSelected(false);
		}
	}

	/**
	 * A missing key reads as 0, so no class counts as selected until a mask is stored.
	 */
	public boolean isClassSelected(int classID) {
		int selectedClasses = 
				mBundleFilter.getInt(CLASSES_SELECTED);

		return ((classID&selectedClasses) != 0);
	}

	@Override
	public void onClick(View v) {
		//flip class bit
		int selectedClasses = 
				mBundleFilter.getInt(CLASSES_SELECTED);

		// For example, clicking the third child, id 2, toggles 4 (PYRO): a mask of 5 becomes 1,
		// and 1 becomes 5.
		selectedClasses ^= 1 << v.getId();

		mBundleFilter.putInt(CLASSES_SELECTED, selectedClasses);

		refreshSelected();
		// Fires this view's own click listener, so the owner learns that the filter changed.
		this.performClick();
	}
}
