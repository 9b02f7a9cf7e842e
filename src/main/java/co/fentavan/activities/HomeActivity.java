/*
 * Hosts the main tabbed screen. It builds a ViewPager with a title indicator and hands both to a
 * new TabManager kept in the shared Fentavan holder. Intents carrying a user ID route to that
 * user's backpack tab. Across recreation, the active tab is saved and restored by its page title,
 * not its index. While resumed, it may show a user list fragment and listens for account changes,
 * so losing the account returns the user to login.
 */
package co.fentavan.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.view.ViewPager;
import android.view.View;

import co.fentavan.Fentavan;
import co.fentavan.PageTransformers.DepthPageTransformer;
import co.fentavan.R;
import co.fentavan.adapters.TabsAdapter;
import co.fentavan.fragments.PreferenceListFragment;
import co.fentavan.fragments.UserFragment;
import co.fentavan.managers.TabManager;
import co.fentavan.managers.UserManager;

import com.actionbarsherlock.view.Menu;
import com.viewpagerindicator.TitlePageIndicator;

public class HomeActivity extends FentavanActivity implements PreferenceListFragment.OnPreferenceAttachedListener, Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, UserManager.OnAccountListener{
    private static final String TAG = "HomeActivity";

    TabsAdapter mTabsAdapter;
    ViewPager mViewPager;
    TitlePageIndicator titleIndicator;
    TabManager tabManager;

    private UserFragment userFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        // A little extra stylish transition between fragments
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The depth transformer is set only from Ice Cream Sandwich on; older devices get a
            // plain 20-pixel margin between pages instead.
            mViewPager.setPageTransformer(true, new DepthPageTransformer());
        }
        else {
            mViewPager.setPageMargin(20);
        }

        titleIndicator  = (TitlePageIndicator)findViewById(R.id.tabsPager);

        getSupportActionBar().setTitle(R.string.title_activity_home);

        // The TabManager must exist before onNewIntent and the saved-tab restore below, since both
        // call setTab on it.
        Fentavan.tabManager = new TabManager(this, mViewPager, titleIndicator);

        onNewIntent(getIntent());

        // The backpack is fetched only when no items are held yet, so recreating the activity does
        // not fetch it again.
        if (Fentavan.userManager.getSelectedUser() != null && Fentavan.itemManager.getItems().size() == 0) {
            Fentavan.itemManager.fetchSelectedUserBackpack();
        }

        if (savedInstanceState != null) {
            // This key must match the one written in onSaveInstanceState. A missing title leaves
            // whatever tab the TabManager already chose.
            String active_tab = savedInstanceState.getString("active_tab");
            if (active_tab != null) {
                Fentavan.tabManager.setTab(active_tab);
            }
        }

        if (Fentavan.isFreeVersion()) {
            showAd();
        }

    }

    @Override
    public void supportInvalidateOptionsMenu() {
        // Fragments restored before setContentView ask too; the menu is made after that anyway.
        if (mViewPager == null) return;
        mViewPager.post(new Runnable() { // run it on the view's message queue
            @Override
            public void run() {
                HomeActivity.super.supportInvalidateOptionsMenu();
            }
        });

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        // user chose to see another user's backpack.
        String userSteamID = intent.getStringExtra("userSteamID");
        // Without the extra nothing changes. With it, the user is selected first, then the
        // backpack tab is shown and the selected user's backpack is loaded.
        if (userSteamID != null) {
            Fentavan.userManager.selectUser(userSteamID);
            Fentavan.tabManager.setTab("Backpack");
            Fentavan.itemManager.loadSelectedUserBackpack();
        }



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // is the user list meant to be shown on this screen layout?
        int user_list_visibility = Integer.valueOf(getResources().getString(R.string.visibility_user_list));
        if (user_list_visibility == View.VISIBLE) {
            // A new fragment is added on every resume and removed in onPause. The two must stay
            // paired, or copies would pile up in the container.
            userFragment = new UserFragment();
            getSupportFragmentManager().beginTransaction()
                .add(R.id.tablet_user_list, userFragment)
                .commit();
        }

        // The listener is registered here and removed in onPause, so account events reach this
        // activity only while it is in the foreground.
        UserManager.getInstance().addAccountListener(this);
    }

    @Override
    public void onPreferenceAttached(PreferenceScreen root, int xmlId)
    {
        if (root != null) {
            if (xmlId == R.xml.settings) {
                // set up each individual preference
                root.findPreference("settings").setOnPreferenceClickListener(this);
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true accepts every change, so the new value is always stored.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // removes the user fragment added in onResume
        if (userFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(userFragment)
                    .commit();
        }

        UserManager.getInstance().removeAccountListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putString("active_tab", Fentavan.tabManager.getCurrentPageTitle());
        super.onSaveInstanceState(outState);
    }

    // user is logged out.
    @Override
    public void onAccount(UserManager.Account account) {
        // A null account means logged out. This screen is finished before login starts, so it is
        // not left behind in the back stack.
        if (account == null) {
            finish();
            Intent activity_intent = new Intent(this, LoginActivity.class);
            startActivity(activity_intent);
        }
    }
}
