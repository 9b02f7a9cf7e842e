/*
 * Base of the Robolectric tests. Its helpers start the app through its launcher intent, step the
 * main looper until background work shows up, and find views and preferences in the result. The
 * stub server starts once per test JVM. The @Before and @After hooks rewrite static fields so that
 * each test meets the app's managers as a freshly started process would. Subclasses call
 * storeAccount before startApp when they need the signed-in path.
 */
package co.fentavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import co.fentavan.activities.HomeActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the app from its own start: the Application from the manifest, its launcher activity,
 * and each activity it starts in turn.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
    static {
        // A static initializer runs once, when the class first loads, so every subclass shares the
        // one server.
        stubs.StubServer.startOnce();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a signed-in account as the app itself does. */
    protected static void storeAccount(String steamid, String token) {
        // commit writes synchronously, so the account is in place before the next startApp reads
        // the preferences.
        app().getSharedPreferences("Usermanager", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"steamid\":\"" + steamid + "\",\"token\":\"" + token + "\"}").commit();
    }

    /** Starts the app with the stand-in's account signed in: the home screen. */
    protected static HomeActivity signedInHome() throws Exception {
        storeAccount(SignInTest.ACCOUNT, SignInTest.TOKEN);
        return (HomeActivity) startApp();
    }

    /** Signed in, taps the player's row in the Users tab, which shows that player's backpack. */
    protected static HomeActivity homeWith(int row) throws Exception {
        HomeActivity home = signedInHome();
        ListView users = (ListView) home.findViewById(R.id.user_list);
        // Waits until the Users list holds more than row entries, because it fills in the
        // background; row 0 needs at least one entry.
        assertTrue(idleUntil(() -> users.getAdapter().getCount() > row));
        users.performItemClick(null, row, users.getAdapter().getItemId(row));
        assertTrue(idleUntil(AppDriver::backpackShown));
        return home;
    }

    protected static boolean backpackShown() {
        // True once neither a fetch nor a load of the selected user's items is running and their
        // status has moved off 0.
        return !Fentavan.itemManager.isFetchingSelected() && !Fentavan.itemManager.isLoadingSelected()
                && Fentavan.itemManager.getSelectedUserItems().status != 0;
    }

    /** Shows the home tab with this title, as swiping to it does. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T tab(HomeActivity home, String title) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (title.equals(pager.getAdapter().getPageTitle(i))) {
                // setCurrentItem followed by idle lets the pager build the page; instantiateItem
                // then returns the page object for position i, cast unchecked to the caller's T.
                pager.setCurrentItem(i);
                idle();
                return (T) pager.getAdapter().instantiateItem(pager, i);
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** Starts the launcher activity as the launcher does, then follows each activity it starts. */
    protected static Activity startApp() throws Exception {
        // The package manager's launch intent names the manifest's launcher activity, as a tap on
        // the app icon would.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return follow(start(launch));
    }

    /** Sets up the activity an intent names, as the system does. */
    @SuppressWarnings("unchecked")
    protected static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives create, start, postCreate, resume and visible, so the activity's views
        // exist and are attached when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** While the activity has finished and started another of the app's, moves to that one. */
    protected static Activity follow(Activity activity) throws Exception {
        idle();
        // The loop stops when nothing was started, or when the started intent names no component,
        // as an implicit intent does.
        while (activity.isFinishing()) {
            // getNextStartedActivity takes the intent off the queue, so each started activity is
            // followed once.
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = start(next);
            idle();
        }
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Sleeping 20 ms between rounds gives background threads time. A condition that holds at
        // once returns true after one idle; one that never holds returns false after about 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper for this long, while background work ends. */
    protected static void idleFor(long millis) throws InterruptedException {
        // Same 20 ms rhythm as idleUntil, but with no early exit.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
    }

    /** Taps the row of the Options tab's preference with this key. */
    protected static void clickPreference(Activity activity, String key) {
        ListView list = preferenceList(activity.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows are adapter items; only Preference items whose key equals the given key count.
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    protected static ListView preferenceList(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() != null
                && ((ListView) view).getAdapter().getClass().getName().equals("android.preference.PreferenceGroupAdapter")) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = preferenceList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** The texts of every shown TextView under the view, in tree order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is hidden, so a hidden group drops its
        // whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their texts are collected as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * The app keeps its managers in static fields, some copied at class load, which outlive a
     * test here: each test starts them afresh, as a new process would.
     */
    @Before
    public void refreshCopiedManagers() throws Exception {
        // These classes copied a manager when they loaded; pointing them at the current Fentavan
        // instances keeps them in step with this test's Application.
        setStatic(co.fentavan.managers.ItemManager.class, "userManager", Fentavan.userManager);
        setStatic(co.fentavan.fragments.BackpackFragment.class, "schemaManager", Fentavan.schemaManager);
        setStatic(co.fentavan.adapters.BackpackGridAdapter.class, "schemaManager", Fentavan.schemaManager);
        setStatic(co.fentavan.views.TF2BPGridItemView.class, "imageloader", Fentavan.imageloader);
    }

    @After
    public void resetApp() throws Exception {
        // Everything cleared here would otherwise carry into the next test in the same JVM; the
        // schema cache gets an empty SparseArray rather than null.
        stubs.StubServer.reset();
        Fentavan.imageloader.destroy();
        setStatic(Fentavan.class, "context", null);
        setStatic(co.fentavan.managers.UserManager.class, "mInstance", null);
        setStatic(co.fentavan.managers.SchemaManager.class, "schemas", new android.util.SparseArray<Object>());
        setStatic(co.fentavan.managers.ItemManager.class, "backpack", null);
        setStatic(co.fentavan.managers.ItemManager.class, "pendingSkinRequests", 0);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // setAccessible lets private static fields be written, and a static field takes null as
        // the target.
        field.set(null, value);
    }
}
