/*
 * Action bar drawer toggle that uses the ic_drawer indicator and keeps the sliding drawer drawn
 * above its siblings. Before HONEYCOMB_MR1, syncState also finds the up image through the
 * abs__home view's parent and resets its image.
 */
package co.fentavan;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class NavDrawerToggle extends ActionBarDrawerToggle {
	private Activity mActivity;
	private DrawerLayout mDrawerLayout;
	
	public NavDrawerToggle(Activity activity, DrawerLayout drawerLayout) {
	    super(activity, drawerLayout, R.drawable.ic_drawer, R.string.nav_drawer_open, R.string.nav_drawer_close);
	    mActivity = activity;
	    mDrawerLayout = drawerLayout;
	}

    @Override
	public void syncState() {
	    super.syncState();
	
	    // getIndicator throws NullPointerException when abs__home is absent and returns null for
	    // an unexpected layout; both end in the caught exception, so syncState just skips the
	    // image.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
	        try {
				getIndicator().setImageResource(R.drawable.ic_drawer);
			} catch (NullPointerException e) {
			}
	    }
	}

	public ImageView getIndicator() throws NullPointerException {
	    final View home = mActivity.findViewById(R.id.abs__home);
	    final ViewGroup parent = (ViewGroup) home.getParent();
	
	    final int childCount = parent.getChildCount();
	    // Only a parent with exactly two children counts as the up-indicator layout, with the
	    // image at index 0.
	    if (childCount != 2) return null;
	
	    final View up = parent.getChildAt(0);
	
	    if (up instanceof ImageView)
	        return (ImageView) up;
	
	    return null;
	}

	@Override
	public void onDrawerOpened(View drawerView) {	
	    super.onDrawerOpened(drawerView);
	}
	
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	    super.onDrawerSlide(drawerView, slideOffset);
	    // Raising the drawer and relaying out on each slide step keeps it above the content while
	    // it moves.
	    mDrawerLayout.bringChildToFront(drawerView);
	    mDrawerLayout.requestLayout();
	}
}
