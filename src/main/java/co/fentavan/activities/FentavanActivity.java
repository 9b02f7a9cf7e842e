/*
 * Wraps each subclass's layout in a navigation drawer built in code. setContentView(int) nests the
 * layout in a vertical column, puts a three-entry drawer list beside it and wires a
 * NavDrawerToggle to the action bar's home button. The lifecycle and menu overrides reach the
 * toggle and drawer only once setContentView(int) has built them, so a subclass that never calls
 * it keeps plain behavior. showAd appends a banner to the same column, under the layout.
 */
package co.fentavan.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import co.fentavan.ActivityNavMenuItem;
import co.fentavan.NavDrawerToggle;
import co.fentavan.R;
import co.fentavan.adapters.NavMenuAdapter;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Base of the app's main screens: puts each screen in a navigation drawer (Backpack, Items, News)
 * opened from the action bar's home button, with room for an ad banner below the screen.
 */
public class FentavanActivity extends SherlockFragmentActivity {
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private NavDrawerToggle mDrawerToggle;
    private LinearLayout mScreen;

    @Override
    public void setContentView(int layoutResID) {
        mScreen = new LinearLayout(this);
        mScreen.setOrientation(LinearLayout.VERTICAL);
        getLayoutInflater().inflate(layoutResID, mScreen);
        // Height 0 with weight 1 makes the layout's root fill whatever height the column has left,
        // so a banner added later keeps its own height at the bottom instead of being pushed off
        // screen.
        mScreen.getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        final NavMenuAdapter menu = new NavMenuAdapter(this, android.R.layout.simple_list_item_1);
        menu.add(new ActivityNavMenuItem("drawable://" + R.drawable.tf2iconmini, "Backpack", this, HomeActivity.class));
        menu.add(new ActivityNavMenuItem("drawable://" + R.drawable.unknown_icon, "Items", this, ItemsActivity.class));
        menu.add(new ActivityNavMenuItem("drawable://" + R.drawable.bg_gradient_dark, "News", this, NewsActivity.class));

        mDrawerList = new ListView(this);
        mDrawerList.setBackgroundResource(R.color.abs__background_holo_dark);
        mDrawerList.setAdapter(menu);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter directly, because the list has no header rows.
                mDrawerLayout.closeDrawer(mDrawerList);
                menu.getItem(position).onClick();
            }
        });

        mDrawerLayout = new DrawerLayout(this);
        mDrawerLayout.addView(mScreen, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 240 density-independent pixels converted to pixels: at density 2.0 the drawer is 480 px
        // wide, and the cast drops any fraction.
        int drawerWidth = (int) (240 * getResources().getDisplayMetrics().density);
        // GravityCompat.START makes this list the drawer that slides in from the start edge, while
        // the view added first stays the content.
        mDrawerLayout.addView(mDrawerList, new DrawerLayout.LayoutParams(drawerWidth, ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.START));
        super.setContentView(mDrawerLayout);

        mDrawerToggle = new NavDrawerToggle(this, mDrawerLayout);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Null when setContentView(int) was never called, for example in a subclass that passes a
        // View instead, which this class leaves unwrapped.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home toggles the drawer and consumes the event; with no drawer the item falls through to
        // the superclass.
        if (item.getItemId() == android.R.id.home && mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                mDrawerLayout.closeDrawer(mDrawerList);
            } else {
                mDrawerLayout.openDrawer(mDrawerList);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds a banner ad below the screen.
     */
    public void showAd() {
        // Must follow setContentView(int), which creates the column; every call adds one more
        // banner.
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        mScreen.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.loadAd(new AdRequest.Builder().build());
    }

    public boolean isTabletView() {
        return getResources().getBoolean(R.bool.isTabletView);
    }
}
