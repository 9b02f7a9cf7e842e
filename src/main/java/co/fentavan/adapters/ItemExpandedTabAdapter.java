/*
 * Pages one item's details across three tabs whose count and titles come from tabTitles. Each page
 * is a new fragment given the same item bundle as its arguments.
 */
package co.fentavan.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import co.fentavan.fragments.ItemDisplayFragment;
import co.fentavan.fragments.ItemHolderFragment;
import co.fentavan.fragments.ItemInfoFragment;
import co.fentavan.fragments.ItemPriceFragment;

public class ItemExpandedTabAdapter extends FragmentStatePagerAdapter {
	public ItemExpandedTabAdapter(FragmentManager fm, Bundle itembundle) {
		super(fm);
		mItemBundle = itembundle;
	}

	private Bundle mItemBundle;
	
	public static final String[] tabTitles = { "Display", "Prices", "Additional Info" };
	@Override
	public int getCount() {
		return tabTitles.length;
	}

	@Override
	public Fragment getItem(int position) {
		ItemHolderFragment frag;
		// Position 0 gives the display fragment and 1 gives prices. Any other position,
		// out-of-range ones included, falls through to the info fragment, so the order in
		// tabTitles must match this chain.
		if(position==0){
			frag = new ItemDisplayFragment();
		}
		else if(position==1)
			frag = new ItemPriceFragment();
		else
			frag = new ItemInfoFragment();
		frag.setArguments(mItemBundle);
		return frag;
	}
	
	@Override
	public String getPageTitle(int position) {
		return tabTitles[position];
	}
	
}
