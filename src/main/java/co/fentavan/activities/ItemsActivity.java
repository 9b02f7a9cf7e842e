/*
 * Shows item grids in tabbed pages beside a detail fragment, switching between the two on phone
 * layouts and showing both on tablets. One filter bundle, nested inside the saved item bundle, is
 * shared by the tab adapter, the class filter action view and the search handler. When the search
 * text or class filter changes, every grid is invalidated to reread it. setItem opens an item and
 * back closes it before leaving the activity. The open flag, tab index and item bundle survive
 * recreation.
 */
package co.fentavan.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import co.fentavan.Fentavan;
import co.fentavan.R;
import co.fentavan.adapters.ItemsTabAdapter;
import co.fentavan.fragments.ItemFragment;
import co.fentavan.fragments.ItemGridFragment;
import co.fentavan.schema.SchemaItem;
import co.fentavan.views.TF2ClassFilterView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.viewpagerindicator.TitlePageIndicator;

public class ItemsActivity extends FentavanActivity implements View.OnClickListener {
	private static final String SAVED_ITEM_BUNDLE = "itemBundle";
	private static final String SAVED_TAB_NUM = "itemTabNum";

	private ViewPager mViewPager;
	private ItemsTabAdapter mTabAdapter;
	private TitlePageIndicator mTitleIndicator;

	private View mMainItemView;
	private View mFragmentContainer;

	private MenuItem mSearchItem;
	private MenuItem mClassFilterItem;

	private ItemFragment mItemFragment;
	private Bundle mBundle;
	private Bundle mFilterBundle;
	private boolean isItemOpen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The filter bundle is read from inside the item bundle, so the two keep referring to the
		// same nested object and later filter edits are saved with mBundle.
		if (savedInstanceState != null) {
			isItemOpen = savedInstanceState.getBoolean("isItemOpen", false);
			mBundle = savedInstanceState.getBundle(SAVED_ITEM_BUNDLE);
			mFilterBundle = mBundle.getBundle("filterBundle");
		}

		// On first launch the filter bundle is nested in the item bundle, so saving mBundle also
		// saves the filters.
		if (mBundle == null) {
			mBundle = new Bundle();
			mFilterBundle = new Bundle();
			mBundle.putBundle("filterBundle", mFilterBundle);
		}

		setContentView(R.layout.activity_items);

		mMainItemView = findViewById(R.id.main_item_view);

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mTabAdapter = new ItemsTabAdapter(getSupportFragmentManager(), mFilterBundle);
		mViewPager.setAdapter(mTabAdapter);

		// The tab index defaults to the first tab when nothing was saved.
		int tabNum = 0;
		if (savedInstanceState != null) {
			tabNum = savedInstanceState.getInt(SAVED_TAB_NUM);
		}
		mViewPager.setCurrentItem(tabNum);

		mTitleIndicator = (TitlePageIndicator) findViewById(R.id.tabsPager);
		mTitleIndicator.setViewPager(mViewPager);

		mFragmentContainer = findViewById(R.id.fragment_container);

		// show a blank ItemFragment by default
		mItemFragment = new ItemFragment();
		mItemFragment.setArguments(mBundle);
		getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, mItemFragment)
					.commit();

		showAppropriateViews();

		if (Fentavan.isFreeVersion()) {
			showAd();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(SAVED_TAB_NUM, mViewPager.getCurrentItem());
		outState.putBundle(SAVED_ITEM_BUNDLE, mBundle);
		outState.putBoolean("isItemOpen", isItemOpen);
		super.onSaveInstanceState(outState);
	}

	/**
	 * mSearchItem is assigned in onCreateOptionsMenu, so setItem must not run before the menu
	 * exists.
	 */
	public void setItem(SchemaItem item) {
		mItemFragment.setItem(item);
		isItemOpen = true;

		// close the search if item is clicked
		if (mSearchItem.isActionViewExpanded()) {
			mSearchItem.collapseActionView();
		}

		showAppropriateViews();
	}

	public void showAppropriateViews() {
		// With an item open, a phone hides the grid and shows the detail, while a tablet keeps
		// both visible. With no item open, only the grid shows.
		if (isItemOpen) {
			if (!isTabletView()) {
				mMainItemView.setVisibility(View.GONE);
			}

			mFragmentContainer.setVisibility(View.VISIBLE);
		}
		else {
			mMainItemView.setVisibility(View.VISIBLE);
			mFragmentContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open item and leaves the activity only when none is open.
		if (isItemOpen) {
			isItemOpen = false;
			showAppropriateViews();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_item_options_menu, menu);

		// get a reference to the search item
		mSearchItem = menu.findItem(R.id.searchItem);
		// The handler registers its own listeners in its constructor, so no reference to it needs
		// to be kept.
		new SearchViewHandler(mSearchItem);

		mClassFilterItem = menu.findItem(R.id.classFilter);
		TF2ClassFilterView classFilterView = (TF2ClassFilterView)mClassFilterItem.getActionView();
		classFilterView.setFilterBundle(mFilterBundle);
		classFilterView.setOnClickListener(this);

		// Class Filter items
		mClassFilterItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				if (mSearchItem.isActionViewExpanded()) {
					mSearchItem.collapseActionView();
				}

				return true;
			}
		});

		return true;
	}

	// run this in case of a filtration
	public void invalidateTabs() {

		int count = mTabAdapter.getCount();

		for (int i = 0; i < count; i++) {
			// Each position is requested through instantiateItem and cast to ItemGridFragment, so
			// every tab the adapter counts must hold that fragment type.
			ItemGridFragment  fragment = (ItemGridFragment) mTabAdapter.instantiateItem(mViewPager, i);
			fragment.invalidate();
		}
	}

	@Override
	public void onClick(View v) {
		// class filter was clicked.  show the non expandable other views
		showGridItems();
		invalidateTabs();
	}

	public void showGridItems() {
		// The detail view is hidden only on phones with an item open. isItemOpen stays true, so
		// the next back press still closes the item.
		if (isItemOpen && !isTabletView()) {
			mMainItemView.setVisibility(View.VISIBLE);
			mFragmentContainer.setVisibility(View.GONE);
		}
	}

	private class SearchViewHandler implements SearchView.OnQueryTextListener {

		MenuItem mSearchItem;
		SearchView mSearchView;

		public SearchViewHandler(MenuItem searchItem) {
			mSearchItem = searchItem;
			mSearchView = (SearchView)mSearchItem.getActionView();
			attachListeners();
		}

		private void attachListeners() {
			// Search query changes
			mSearchView.setOnQueryTextListener(this);

			// Search focus
			mSearchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {
					onSearchClose();
					return true;
				}

				@Override
				public boolean onMenuItemActionExpand(MenuItem item) {
					onSearchOpen();
					return true;
				}
			});
		}

		public void onSearchOpen() {
			if (mClassFilterItem.isActionViewExpanded()) {
				mClassFilterItem.collapseActionView();
			}
		}

		public void onSearchClose() {

		}

		// actionbarsherlock calls for this
		@Override
		public boolean onQueryTextSubmit(String query) {
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			boolean invalidate = false;
			// The query is trimmed and compared with the previous one, with null counting as
			// empty. For example, adding a trailing space after "hat" still gives "hat", so no
			// tabs are invalidated and false is returned.
			String query = newText.trim();
			String prev_query = mFilterBundle.getString("query");
			if (prev_query == null) {
				prev_query = "";
			}

			mFilterBundle.putString("query", query);

			if (!prev_query.equals(query)) {
				invalidateTabs();
				showGridItems();
				invalidate = true;
			}

			return invalidate;
		}


	}

}
