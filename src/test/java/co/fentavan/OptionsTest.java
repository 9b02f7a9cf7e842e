/*
 * Checks the Options tab of the home screen with Robolectric: the preference rows it lists, and
 * what tapping or changing them does to stored settings, scheduled alarms, backpack cell colours,
 * the downloaded schema and price files, and the intents that get started. Helpers find a
 * preference by key in the tab's list adapter and click it through AppDriver. The assertions then
 * read the settings preferences, the shadow AlarmManager, the app's files directory and the queue
 * of started activities. Downloads are awaited with idleUntil, and tests that need an old price
 * file or a failing server set it up before the screen starts.
 */
package co.fentavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import co.fentavan.activities.HomeActivity;
import co.fentavan.managers.ItemManager;
import co.fentavan.managers.ItemPriceManager;
import co.fentavan.managers.UserManager;
import co.fentavan.schema.Schema;
import co.fentavan.views.TF2BPGridItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

public class OptionsTest extends AppDriver {
    /**
     * One day in milliseconds, used to backdate the price file and to bound how recent a refreshed
     * file must be.
     */
    private static final long DAY = 86400000L;

    private static SharedPreferences settings() {
        // The preferences file that the assertions read to confirm a click was stored; one test
        // also writes to it before the app starts.
        return app().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** The Options tab's rows: the preferences and the categories heading them. */
    private static Adapter rows(Activity activity) {
        // The list is searched for again on every call, so the adapter is always the one on screen
        // now.
        return preferenceList(activity.getWindow().getDecorView()).getAdapter();
    }

    /**
     * A plain scan by key. Every row, category headings included, is a Preference, and an unknown
     * key fails the test with that key rather than returning -1.
     */
    private static int row(Activity activity, String key) {
        for (int i = 0; i < rows(activity).getCount(); i++) {
            if (key.equals(((Preference) rows(activity).getItem(i)).getKey())) {
                return i;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    private static Preference pref(Activity activity, String key) {
        return (Preference) rows(activity).getItem(row(activity, key));
    }

    /** Taps a list setting's row and picks the entry with this value in its dialog. */
    private static void choose(Activity activity, String key, String value) {
        clickPreference(activity, key);
        // The dialog lists its entries in the order of getEntryValues, so the value's index there
        // is the dialog item to click.
        int index = Arrays.asList(((ListPreference) pref(activity, key)).getEntryValues()).indexOf(value);
        // The latest alert dialog is the one that clickPreference just opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    /** The interval, in minutes, of the scheduled item check alarm; 0 when there is none. */
    private static long checkMinutes() {
        // Finds the alarm whose PendingIntent carries SCHEDULED_CHECK_ACTION and converts its
        // repeat interval from milliseconds to minutes, so 900000 ms gives 15. Only the first such
        // alarm counts, and with no matching alarm the result is 0.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (ItemManager.SCHEDULED_CHECK_ACTION.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm.interval / 60000;
            }
        }
        return 0;
    }

    @Test
    public void optionsTabShowsEverySettingInItsGroup() throws Exception {
        HomeActivity home = signedInHome();
        Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
        List<String> group = null;
        for (int i = 0; i < rows(home).getCount(); i++) {
            Preference row = (Preference) rows(home).getItem(i);
            if (row instanceof PreferenceCategory) {
                // Rows arrive as one flat list: each PreferenceCategory starts a new group, and
                // the keys that follow it are added to that group. LinkedHashMap keeps the groups
                // in list order, so comparing the string also checks the order.
                groups.put(row.getTitle().toString(), group = new ArrayList<String>());
            } else {
                group.add(row.getKey());
            }
        }
        assertEquals("{Account=[pref_steam_account_logout],"
                + " Items=[tf2_item_backgrounds, tf2_item_brightness],"
                + " Schema=[prefer_schema_language_english, update_schema_now],"
                + " Automatic checks=[automatic_tf2_item_updates, automatic_tf2_item_time],"
                + " Prices=[update_price_time, update_price_now],"
                + " About=[about_version, about_report_bug, about_contact, about_rate]}", groups.toString());
        assertEquals("Fentavan (v1.0)", pref(home, "about_version").getTitle().toString());
        assertTrue(texts(home.getWindow().getDecorView()).contains("Log out"));
    }

    /** Shows the account's own backpack, as the new-item notification does: HomeActivity with "userSteamID". */
    private static HomeActivity ownBackpack() throws Exception {
        signedInHome();
        // Waits for at least one known user, then starts HomeActivity with the account's id, as
        // the new-item notification does, and waits until its grid has laid out cells.
        assertTrue(idleUntil(() -> UserManager.getInstance().getUsers().size() > 0));
        HomeActivity home = (HomeActivity) start(new Intent(app(), HomeActivity.class).putExtra("userSteamID", SignInTest.ACCOUNT));
        assertTrue(idleUntil(() -> grid(home) != null && grid(home).getChildCount() > 0));
        return home;
    }

    private static GridView grid(Activity activity) {
        return (GridView) find(activity.getWindow().getDecorView(), GridView.class);
    }

    /** The first shown view of this type under the view, breadth first. */
    private static View find(View root, Class<? extends View> type) {
        List<View> views = new ArrayList<View>(Arrays.asList(root));
        while (!views.isEmpty()) {
            // Taking from the front makes the list a queue, so shallower views are checked before
            // deeper ones.
            View view = views.remove(0);
            // A match must be shown or not attached to any window. Views that an adapter has made
            // but not attached, such as the brightness row in the test below, are accepted, while
            // pages on hidden tabs are skipped.
            if (type.isInstance(view) && (view.isShown() || !view.isAttachedToWindow())) {
                return view;
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return null;
    }

    /** Swipes to the tab, then gives the color the first backpack cell is drawn with. */
    private static int cellColor(HomeActivity home, int tab) throws Exception {
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(tab);
        assertTrue(idleUntil(() -> grid(home) != null && grid(home).getChildCount() > 0));
        View cell = grid(home).getChildAt(0);
        assertTrue(cell instanceof TF2BPGridItemView);
        // The cell's background is expected to be a GradientDrawable; its colour carries the
        // brightness in the alpha byte and the quality colour in the low 24 bits, as the test
        // below relies on.
        return ((GradientDrawable) cell.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void itemBackgroundsAndBrightnessChangeHowTheBackpackCellsDraw() throws Exception {
        HomeActivity home = ownBackpack();
        int quality = cellColor(home, 2);
        // Before any change the alpha byte is 125 and the RGB part is not zero, so a quality
        // colour is drawn.
        assertEquals(125, quality >>> 24);
        assertNotEquals(0, quality & 0xffffff);

        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(0);
        idle();
        // drag the brightness bar to 200
        ListView list = preferenceList(home.getWindow().getDecorView());
        // The brightness row's view is made directly from the adapter at that row's position, so
        // it is not attached and find accepts it. Its listener is then driven as a drag would
        // drive it: start, move to 200, stop.
        SeekBar bar = (SeekBar) find(list.getAdapter().getView(row(home, "tf2_item_brightness"), null, list), SeekBar.class);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(200);
        drag.onStopTrackingTouch(bar);
        // Stopping the drag stores 200 under tf2_item_brightness.
        assertEquals(200, settings().getInt("tf2_item_brightness", 0));
        // Only the alpha byte changes: the cell keeps the earlier RGB, and 200 moves into the top
        // byte.
        assertEquals((200 << 24) | (quality & 0xffffff), cellColor(home, 2));

        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(0);
        idle();
        // Turning the background checkbox off stores false, and cells then use COLOR_NORMAL_BG in
        // place of the quality colour.
        clickPreference(home, "tf2_item_backgrounds");
        assertFalse(settings().getBoolean("tf2_item_backgrounds", true));
        assertEquals(TF2BPGridItemView.COLOR_NORMAL_BG, cellColor(home, 2));
    }

    @Test
    public void automaticChecksScheduleTheAlarmAndTheFreeBuildSwitchesThemOffOnResume() throws Exception {
        HomeActivity home = signedInHome();
        // free build: the resumed Options tab has switched the checks off
        assertFalse(settings().getBoolean("automatic_tf2_item_updates", true));
        // With checks switched off, no check alarm is scheduled.
        assertEquals(0, checkMinutes());

        // The box still shows the value it had before the tab resumed: on. A tap turns it off, the next on.
        clickPreference(home, "automatic_tf2_item_updates");
        assertEquals(0, checkMinutes());
        clickPreference(home, "automatic_tf2_item_updates");
        assertTrue(settings().getBoolean("automatic_tf2_item_updates", false));
        // Turning checks on stores true and schedules a check alarm every 2 minutes.
        assertEquals(2, checkMinutes());

        choose(home, "automatic_tf2_item_time", "15");
        // Picking 15 schedules the alarm again with a 15-minute interval and confirms it with a
        // toast.
        assertEquals("Checking every 15 mins", ShadowToast.getTextOfLatestToast());
        assertEquals(15, checkMinutes());

        // Pausing and resuming the activity resumes the Options tab again, which switches checks
        // off in the free build and leaves no alarm.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        idle();
        assertFalse(settings().getBoolean("automatic_tf2_item_updates", true));
        assertEquals(0, checkMinutes());
    }

    @Test
    public void checkIntervalIsAtLeastTwoMinutes() throws Exception {
        // Stores an interval of 1 before the screen starts. The two taps below turn checks off and
        // then on, which schedules the alarm from the stored value, and that value is raised to 2.
        settings().edit().putString("automatic_tf2_item_time", "1").commit();
        HomeActivity home = signedInHome();
        clickPreference(home, "automatic_tf2_item_updates");
        clickPreference(home, "automatic_tf2_item_updates");
        assertEquals(2, checkMinutes());
    }

    @Test
    @Config(qualifiers = "de")
    public void preferEnglishAndUpdateNowDownloadTheSchemaAgain() throws Exception {
        HomeActivity home = signedInHome();
        assertTrue(idleUntil(() -> Fentavan.schemaManager.isLoaded(440)));
        // Under the German locale the schema is stored in a file with a de suffix, and no English
        // file exists yet.
        File german = new File(app().getFilesDir(), "schema_440de.json");
        File english = new File(app().getFilesDir(), "schema_440.json");
        assertTrue(german.exists());
        assertFalse(english.exists());

        CheckBoxPreference preferEnglish = (CheckBoxPreference) pref(home, "prefer_schema_language_english");
        assertTrue(preferEnglish.isEnabled());
        Schema before = Fentavan.schemaManager.getSchema(440);
        // Checking prefer English starts a new download: first a toast, then, once loaded, an
        // English schema file and a different Schema object.
        clickPreference(home, "prefer_schema_language_english");
        assertTrue(preferEnglish.isChecked());
        assertEquals("Downloading new schema", ShadowToast.getTextOfLatestToast());
        assertTrue(idleUntil(() -> english.exists() && Fentavan.schemaManager.getSchema(440) != null
                && Fentavan.schemaManager.getSchema(440) != before));

        Schema english1 = Fentavan.schemaManager.getSchema(440);
        // Deleting the English file lets the test see update_schema_now write it again and replace
        // the loaded schema.
        assertTrue(english.delete());
        clickPreference(home, "update_schema_now");
        assertTrue(idleUntil(() -> english.exists() && Fentavan.schemaManager.getSchema(440) != null
                && Fentavan.schemaManager.getSchema(440) != english1));
    }

    @Test
    public void aFailedSchemaDownloadKeepsTheLoadedSchema() throws Exception {
        HomeActivity home = signedInHome();
        assertTrue(idleUntil(() -> Fentavan.schemaManager.isLoaded(440)));
        Schema loaded = Fentavan.schemaManager.getSchema(440);
        // The English schema path answers 503. After a second of idling, the loaded schema is
        // still the same one.
        StubServer.setFailing("/schema/440/en", 503, "Service Unavailable");
        clickPreference(home, "update_schema_now");
        idleFor(1000);
        assertEquals(loaded, Fentavan.schemaManager.getSchema(440));
    }

    @Test
    public void englishIsLockedOnWhereItIsTheOnlyLanguage() throws Exception {
        for (String language : new String[] {"de", "en", "el"}) {
            // Each pass switches the locale qualifier and then starts a signed-in home under it.
            RuntimeEnvironment.setQualifiers(language);
            assertEquals(language, Fentavan.getContext().getResources().getConfiguration().locale.getLanguage());
            CheckBoxPreference preferEnglish = (CheckBoxPreference) pref(signedInHome(), "prefer_schema_language_english");
            // Only de offers another language here: for en and el the box is disabled and checked,
            // and for de it is enabled and unchecked.
            boolean onlyEnglish = !language.equals("de");
            assertEquals(language, !onlyEnglish, preferEnglish.isEnabled());
            assertEquals(language, onlyEnglish, preferEnglish.isChecked());
        }
    }

    /** Lets the app's process load its price sheet at start, then ages the sheet by some days. */
    private static File oldPriceSheet(int days) throws Exception {
        assertTrue(idleUntil(Fentavan.itemPriceManager::isLoaded));
        File sheet = new File(app().getFilesDir(), "440_prices1_v4.json");
        // Backdates the file's modification time by days times DAY, computed as a long; 3 days
        // gives the "3 days ago" summary checked below.
        assertTrue(sheet.setLastModified(System.currentTimeMillis() - days * DAY));
        return sheet;
    }

    /** Counts the price sheet downloads that start from now on. */
    private static int[] countPriceFetches() {
        // A one-element array lets the anonymous listener raise a count that the test reads; only
        // onPriceFetching counts, once for each download that starts.
        final int[] fetches = {0};
        Fentavan.itemPriceManager.addListener(new ItemPriceManager.OnPriceListener() {
            public void onPriceFetching() {
                fetches[0]++;
            }
            public void onPriceLoad() {
            }
            public void onPriceLoaded() {
            }
            public void onPriceFetched() {
            }
        });
        return fetches;
    }

    @Test
    public void updatePricesNowFetchesTheSheetAndShowsWhenItWasUpdated() throws Exception {
        File sheet = oldPriceSheet(3);
        HomeActivity home = signedInHome();
        Preference updateNow = pref(home, "update_price_now");
        assertEquals("Last updated: 3 days ago", updateNow.getSummary().toString());

        clickPreference(home, "update_price_now");
        assertEquals("Downloading price data", ShadowToast.getTextOfLatestToast());
        // After the download, the summary reads 0 minutes and the file's time is less than a day
        // before now.
        assertTrue(idleUntil(() -> "Last updated: 0 minutes ago".equals(updateNow.getSummary().toString())));
        assertTrue(System.currentTimeMillis() - sheet.lastModified() < DAY);
    }

    @Test
    public void priceRefreshIntervalDecidesWhenAnOldSheetIsFetched() throws Exception {
        oldPriceSheet(3);
        HomeActivity home = signedInHome();
        int[] fetches = countPriceFetches();
        // Each interval is chosen and then checkUpdate runs against the three-day-old file: 0 and
        // 7 start no fetch and 1 starts one, so the count goes 0, 0, 1.
        String[] days = {"0", "7", "1"};
        int[] expected = {0, 0, 1};
        for (int i = 0; i < days.length; i++) {
            choose(home, "update_price_time", days[i]);
            Fentavan.itemPriceManager.checkUpdate();
            // The interval is given as the message, so a failure names the step.
            assertEquals(days[i], expected[i], fetches[0]);
        }
    }

    @Test
    public void aSheetThatDoesNotParseIsDownloadedOnce() throws Exception {
        // The prices path answers 200 with a body that does not parse. After the first fetch
        // starts, another second of idling must bring no second fetch, and the prices stay
        // unloaded.
        StubServer.setFailing("/prices/440", 200, "not a price sheet");
        int[] fetches = countPriceFetches();
        // The counter is registered before the app starts, so the fetch made at start is counted.
        startApp();
        assertTrue(idleUntil(() -> fetches[0] > 0));
        idleFor(1000);
        assertEquals(1, fetches[0]);
        assertFalse(Fentavan.itemPriceManager.isLoaded());
    }

    @Test
    public void aboutRowsOpenTheirPages() throws Exception {
        HomeActivity home = signedInHome();
        clickPreference(home, "about_version");
        Intent page = shadowOf(app()).getNextStartedActivity();
        // The version row opens its page with a plain VIEW intent.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.community.example/app", page.getDataString());

        String[][] mails = {{"about_report_bug", "support+bug.report@developer.example", "Report a bug"},
                {"about_contact", "support+feature@developer.example", "Contact the developer"}};
        // Each mail row starts a chooser with the given title, wrapping a SENDTO intent whose
        // mailto address is the scheme-specific part.
        for (String[] mail : mails) {
            clickPreference(home, mail[0]);
            Intent chooser = shadowOf(app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(mail[2], chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent mailIntent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO, mailIntent.getAction());
            assertEquals("mailto", mailIntent.getScheme());
            assertEquals(mail[1], mailIntent.getData().getSchemeSpecificPart());
        }

        clickPreference(home, "about_rate");
        // When a store app is present, rating opens the store's market URI.
        assertEquals("market://details?id=co.fentavan", shadowOf(app()).getNextStartedActivity().getDataString());
        // no store app on the device, only a browser
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=co.fentavan"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checkActivities on, Robolectric fails a start for any intent that nothing resolves.
        // The market intent then fails, and rating falls back to the web intent that the browser
        // entry above resolves.
        shadowOf(app()).checkActivities(true);
        clickPreference(home, "about_rate");
        assertEquals(web.getData(), shadowOf(app()).getNextStartedActivity().getData());
    }
}
