/*
 * Pages a fixed set of item grids. For each position, ItemGridFragment builds both the fragment,
 * from the position and the shared filter bundle, and the tab title.
 */
package co.fentavan.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import co.fentavan.fragments.ItemGridFragment;

public class ItemsTabAdapter extends FragmentStatePagerAdapter {
	private Bundle mFilterBundle;
	
	public ItemsTabAdapter(FragmentManager fm, Bundle filterbundle) {
		super(fm);
		mFilterBundle = filterbundle;
	}
	public int getCount() {
		// Positions 0 to 3 are the only ones passed to newInstance and getTitle.
		return 4;
	}
	public Fragment getItem(int position) {
		return ItemGridFragment.newInstance(position, mFilterBundle);
	}
	@Override
	public String getPageTitle(int position) {
		return ItemGridFragment.getTitle(position);
	}
}
