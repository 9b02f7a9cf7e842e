/*
 * Backs a ViewPager with a list of tabs, each holding a title, a fragment class and arguments. The
 * constructor makes this object the pager's adapter and page listener. A fragment is created by
 * class name through Fragment.instantiate whenever the pager asks. On page selection every
 * registered TabChangeListener receives that page's class. getItemPosition returns POSITION_NONE,
 * so each notify after addTab or clearTabs rebuilds all pages.
 */
package co.fentavan.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import co.fentavan.managers.TabManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

public class TabsAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
    private static final String TAG = "TabsAdapter";
	private final Context mContext;
    /**
     * List order is the page order, and pager positions index it directly.
     */
    private final ArrayList<Tab> mTabs = new ArrayList<Tab>();
    private final ArrayList<TabManager.TabChangeListener> mListeners = new ArrayList<TabManager.TabChangeListener>();

    private final ViewPager mViewPager;
    public static final int BACKPACK_TAB = 1;
    public static final int USER_TAB = 2;
    public static final int OPTION_TAB = 3;

    /**
     * Keeps only what is needed to build a page later; the fragment itself is never stored.
     */
    static final class Tab {
    	private String title;
        private final Class<?> clss;
        private final Bundle args;

        Tab(String _title, Class<?> _class, Bundle _args) {
            title = _title;
            clss = _class;
            args = _args;
        }
    }

    public TabsAdapter(SherlockFragmentActivity activity, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        mContext = activity;
        mViewPager = pager;
        // Because the pager is attached here, it starts with zero pages until addTab is called.
        mViewPager.setAdapter(this);
        mViewPager.setOnPageChangeListener(this);
    }
    
    public void addTab( String title, Class<?> clss, Bundle args) {
    	Tab info = new Tab(title, clss, args);
        mTabs.add(info);
        notifyDataSetChanged();
    }
    
    public void clearTabs() {
    	mTabs.clear();
    	notifyDataSetChanged();
    }
	@Override
	public int getCount() {
		return mTabs.size();
	}
	public String getClassName(int position) {
		return mTabs.get(position).clss.getName();
	}
	@Override
	public Fragment getItem(int position) {
		Tab info = mTabs.get(position);
		Log.d(TAG, "getItem"+info.title+info.clss.getName());
		return Fragment.instantiate(mContext, info.clss.getName(), info.args);
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	}
	public void addOnTabChangeListener(TabManager.TabChangeListener newlistener) {
		mListeners.add(newlistener);
	}
	public void removeOnTabChangeListener(TabManager.TabChangeListener oldlistener) {
		mListeners.remove(oldlistener);
	}
	@Override
	public void onPageSelected(int position) {
        for(TabManager.TabChangeListener listener : mListeners) {
        	// Listeners run in registration order and must not add or remove listeners from inside
        	// onTabChange, since that would change mListeners during this loop.
        	listener.onTabChange(mTabs.get(position).clss);
        }
	}
	@Override
	public void onPageScrollStateChanged(int state) { }
	@Override
	public int getItemPosition(Object object)
	{
	    return POSITION_NONE;
	}
	@Override
	public String getPageTitle(int position) {
		return mTabs.get(position).title;
	}
}
