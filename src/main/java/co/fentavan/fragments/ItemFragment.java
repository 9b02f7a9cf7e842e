/*
 * Hosts a ViewPager of item tabs built by ItemExpandedTabAdapter from this fragment's arguments,
 * with a TitlePageIndicator over the pages. The arguments bundle is the shared state. The starting
 * tab is read from it, defaulting to 0, and written back on destroy, and setItem stores the item's
 * defindex in it before pushing the item to every tab. Menu creation, preparation and selection
 * are forwarded to whichever ItemHolderFragment was passed to setItemHolderFragment.
 */
package co.fentavan.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.fentavan.R;
import co.fentavan.adapters.ItemExpandedTabAdapter;
import co.fentavan.schema.SchemaItem;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.TitlePageIndicator;

public class ItemFragment extends SherlockFragment implements OnItemFragmentChange {
    private static final String SAVED_TAB_NUM = "expandedItemTabNum";

    private SherlockFragment mCurrentFragment;

    private ViewPager mViewPager;

    private TitlePageIndicator mTitleIndicator;

    // Always hold our current fragment, so we
    // can manipulate it in whatever way we want
    private ItemHolderFragment mItemFragment;
    private ItemExpandedTabAdapter mTabAdapter;

    private Bundle mBundle;
    private View mBodyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must be set before the view is created: this bundle is read here and later
        // written by onDestroy and setItem.
        mBundle = this.getArguments();

        mBodyView = inflater.inflate(R.layout.fragment_item, container, false);

        // Cache view pager
        mViewPager = (ViewPager) mBodyView.findViewById(R.id.viewPager);
        mViewPager.setPageMargin(15);
        mViewPager.setPageMarginDrawable(R.color.abs__background_holo_dark);

        // The child fragment manager makes the tab fragments children of this one.
        mTabAdapter = new ItemExpandedTabAdapter(getChildFragmentManager(), mBundle);
        mViewPager.setAdapter(mTabAdapter);

        final int TAB_DISPLAY = 0;
        // A bundle without the saved key opens tab 0. One saved as 2 reopens the third tab.
        int tabNum = mBundle.getInt(SAVED_TAB_NUM, TAB_DISPLAY);

        mViewPager.setCurrentItem(tabNum);

        mTitleIndicator = (TitlePageIndicator) mBodyView.findViewById(R.id.tabsPager);
        mTitleIndicator.setViewPager(mViewPager);

        return mBodyView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Remember the current tab so a reopened fragment starts on it
        mBundle.putInt(SAVED_TAB_NUM, mViewPager.getCurrentItem());
    }

    public void setItem(SchemaItem item) {
        // The defindex goes into the same bundle that was handed to the tab adapter.
        mBundle.putInt("defindex", item.defindex);
        // Set inner fragment's item/defindex
        for (int i = 0, c = mTabAdapter.getCount(); i < c; i++) {
            // instantiateItem is called for each position so every tab receives the item, not only
            // the visible one. The cast requires each tab to be an ItemHolderFragment.
            ItemHolderFragment itemHolderFrag = 
                    (ItemHolderFragment) mTabAdapter.instantiateItem(mViewPager, i);
            itemHolderFrag.setItem(item);
        }
    }

    public Fragment getItemFragment() {
        return mItemFragment;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Let our current fragment hold any actionbar actions
        ItemHolderFragment itemFragment = (ItemHolderFragment) this.getItemFragment();
        if (itemFragment != null) {
            // The delegate adds its actions to this fragment's menu.
            itemFragment.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Let our current fragment manipulate any actionbar actions
        ItemHolderFragment itemFragment = (ItemHolderFragment) this.getItemFragment();
        if (itemFragment != null) {
            itemFragment.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // let the current fragment handle the selected menu item first
        ItemHolderFragment itemFragment = (ItemHolderFragment) this.getItemFragment();
        // With no delegate, or a delegate that returns false, selection falls through to the
        // superclass.
        boolean isActionHandled = itemFragment != null && itemFragment.onOptionsItemSelected(item);
        // check if it was handled or not
        return isActionHandled ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public void setItemHolderFragment(ItemHolderFragment fragment) {
        // Until this is called, no menu callback is forwarded and only the superclass handles the
        // menu.
        mItemFragment = fragment;
    }
}
