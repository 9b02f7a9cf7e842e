/*
 * Builds and navigates the main pager's tabs through a TabsAdapter, with a title indicator showing
 * the page names. Tabs are identified only by their title strings: adding skips a title that
 * already exists, and selecting walks the titles to find the page index. Which tabs exist, and
 * which one opens first, depends on the tablet-layout resource and on whether the app is in TF2
 * mode.
 */
package co.fentavan.managers;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;

import co.fentavan.Fentavan;
import co.fentavan.R;
import co.fentavan.adapters.TabsAdapter;
import co.fentavan.fragments.BackpackFragment;
import co.fentavan.fragments.OptionsFragment;
import co.fentavan.fragments.UserFragment;
import co.fentavan.tf2.ItemFilter;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.viewpagerindicator.TitlePageIndicator;

public class TabManager {
	private static final String TAG = "TabManager";
	
	ViewPager mViewPager;
	TabsAdapter mTabsAdapter;
	TitlePageIndicator titleIndicator;
	Context mContext;

	public TabManager(SherlockFragmentActivity activity, ViewPager viewpager, TitlePageIndicator indicator){
		mContext = activity;
		mViewPager = viewpager; 
		titleIndicator = indicator;
		
		mTabsAdapter = new TabsAdapter(activity, mViewPager);
		
		// Bind the title indicator to the adapter
		titleIndicator.setViewPager(mViewPager);
		// Page changes reported by the indicator are delivered to the adapter.
		titleIndicator.setOnPageChangeListener(mTabsAdapter);  
		
		// Runs after the indicator is bound, so the initial tabs and selection go through the
		// bound pager.
		initLoadTabs();
	}
	
	
	// Call once in the beginning
	public void initLoadTabs() {
		
		// Clearing first makes a repeated call rebuild the list instead of keeping older tabs,
		// since addTab only skips duplicates.
		clearTabs();
		
		addTab("Options", OptionsFragment.class, null);

		final boolean isTabletView = mContext.getResources().getBoolean(R.bool.isTabletView);
		Log.d(TAG, "initLoadTab isTabletView:"+isTabletView);
		
		// TabletView's always have Backpack visible
		if(!isTabletView){
			addTab("Users", UserFragment.class, null);
			setTab("Users");
		}
		
		
		loadDefaultTabs();
		
		// TabletView's always have Backpack visible
		if(isTabletView){
			setTab("Backpack");
		}
	}
	

	public void loadDefaultTabs(){
		// Only TF2 mode adds these tabs. In any other mode, setTab("Backpack") finds no match and
		// does nothing.
		if(Fentavan.getMode()==Fentavan.MODE_TF2){
			addTab("Backpack", BackpackFragment.class, null);
			Bundle cosmeticsArgs = new Bundle();
			cosmeticsArgs.putInt("filtertype", ItemFilter.MISCS);
			// Each filtered tab reuses BackpackFragment; only the "filtertype" argument differs
			// between them.
			addTab("Cosmetics", BackpackFragment.class, cosmeticsArgs);
			Bundle weaponsArgs = new Bundle();
			weaponsArgs.putInt("filtertype", ItemFilter.WEAPONS);
			addTab("Weapons", BackpackFragment.class, weaponsArgs);
			Bundle toolsArgs = new Bundle();
			toolsArgs.putInt("filtertype", ItemFilter.TOOLS);
			addTab("Tools", BackpackFragment.class, toolsArgs);
		}
	}
	
	
	
	public void addOnTabChangeListener(TabChangeListener listener){
		mTabsAdapter.addOnTabChangeListener(listener);
	}
	
	public void removeOnTabChangeListener(TabChangeListener listener){
		mTabsAdapter.removeOnTabChangeListener(listener);
	}
	
	public interface TabChangeListener{
		void onTabChange(Class<?> tabClass);  
	}
	
	
	/**
	 * Selects the first page whose title equals tabname. An unknown name does nothing, and the
	 * pager is left alone when that page is already current.
	 */
	public void setTab(String tabname){
		int len = mTabsAdapter.getCount();
		String tab;
		for (int i=0; i < len; i++) {
			tab = mTabsAdapter.getPageTitle(i);
			if (tabname.equals(tab)){
				if(!tab.equals(getCurrentPageTitle())){
					mViewPager.setCurrentItem(i);
				}
				break;
			}
		}
	}
	
	/**
	 * A null args becomes a new Bundle. The title is written into the bundle under "title", so a
	 * caller's bundle is changed. A name already present is skipped, along with its arguments.
	 */
	public void addTab(String name, Class<?> clss, Bundle args){
		if(args==null) args = new Bundle();
		if(!hasTab(name)){
			args.putString("title", name);
			mTabsAdapter.addTab(name, clss, args);
		}
	}

	/**
	 * Linear scan of the page titles that stops at the first match.
	 */
	public boolean hasTab(String tabname){
		boolean hastab = false;
		
		int len = mTabsAdapter.getCount();
		
		for (int i=0; i < len; i++) {
			if(tabname.equals(mTabsAdapter.getPageTitle(i))){
				hastab = true;
				break;
			}
		}

		return hastab;
	}
	
	/**
	 * Indexes the adapter with the pager's current position, so it describes the visible page.
	 */
	public String getCurrentTabClassName(){
		Log.d(TAG,"tabmanager"+mViewPager.getCurrentItem());
		return mTabsAdapter.getClassName(mViewPager.getCurrentItem());
	}
	
	public String getCurrentPageTitle(){
		return mTabsAdapter.getPageTitle(mViewPager.getCurrentItem());
	}
	
	public void clearTabs(){
		mTabsAdapter.clearTabs();
	}
	

}
