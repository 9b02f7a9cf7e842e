/*
 * Drives the app's periodic new-item check from start to finish under Robolectric. Before each
 * test, the repeating alarm the app scheduled at start-up is taken, and every backpack load whose
 * flags mark it as scheduled is counted. That lets check() fire the alarm's saved broadcast and
 * block until one more such load arrives. Each test starts the home screen first, because home()
 * waits until the followed players are listed. StubServer.addBackpackItem between checks supplies
 * a newer item. The tests then read the shadow NotificationManager for what was posted, replaced
 * or cleared, and read the files the check wrote.
 */
package co.fentavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import co.fentavan.activities.HomeActivity;
import co.fentavan.backpack.Backpack;
import co.fentavan.managers.ItemManager;
import co.fentavan.managers.UserManager;
import co.fentavan.receivers.ItemCheckInterval;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.StubServer;

/**
 * The automatic new-item check. The free build's Options tab switches the check alarm off when it
 * resumes, so each test starts the check as the alarm would: it delivers the broadcast of the alarm
 * the app scheduled when it started.
 */
public class ItemCheckTest extends AppDriver {
    /**
     * Steam ids of two followed players. The tests expect a backpack fetch only for MIKE, whose
     * summary reports game 440, and none for PYRO.
     */
    private static final String MIKE = "76561197960435530", PYRO = "76561197961234567";
    /**
     * Position of MIKE in the Users list, after the account's own row at 0; clicking it opens
     * MIKE's backpack.
     */
    private static final int MIKE_ROW = 1;
    /** The notification id of a player: the low 32 bits of the steamid. */
    private static final int MIKE_NOTIFICATION = (int) Long.parseLong(MIKE);

    /**
     * Kept from before any test step, because the alarm is cancelled later; its saved intent is
     * reused for every check a test makes.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm;
    /** The scheduled (check) backpacks the app has loaded so far. */
    private int checked;

    @Before
    public void takeTheAlarmAndCountChecks() {
        // The app scheduled it while starting; the Options tab cancels it once the home screen shows.
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Index 0 takes the first scheduled alarm; an empty list throws here and fails every test
        // before it starts.
        alarm = shadowOf(alarms).getScheduledAlarms().get(0);
        // Only onBackpack matters. The other callbacks are required by OnItemListener and left
        // empty.
        Fentavan.itemManager.addItemListener(new OnItemListener() {
            public void onBackpack(Player player, Backpack pack, int flags) {
                // Backpacks opened by tapping a user do not carry the scheduled flag, so they
                // never end a wait in check().
                if (ItemManager.isScheduled(flags)) {
                    checked++;
                }
            }
            public void onSortItems() {}
            public void onFetchedItems(Player player, int flags) {}
            public void onFetchedItemsFailure(Player player, int flags) {}
            public void onFetchingItems(Player player, int flags) {}
            public void onBackpackExtended() {}
            public void onBackpackPrivate(Player player) {}
        });
    }

    /** Starts the app signed in, on the Users tab, once the followed players are listed. */
    private static HomeActivity home() throws Exception {
        HomeActivity home = signedInHome();
        ListView users = (ListView) home.findViewById(R.id.user_list);
        // Three rows are the account itself and the two followed players; waiting for all of them
        // ensures the check has everyone to visit.
        assertTrue(idleUntil(() -> users.getAdapter().getCount() == 3));
        return home;
    }

    /** Delivers the check alarm's broadcast and waits until the check has loaded Doktor Mike's backpack. */
    private void check() throws Exception {
        // Snapshot so the wait needs a fresh scheduled load, not one from an earlier check; the
        // first new scheduled load ends the wait.
        int before = checked;
        // Sends the intent the alarm's PendingIntent wraps, so it reaches ItemCheckInterval by the
        // same route as a real alarm.
        app().sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        assertTrue(idleUntil(() -> checked > before));
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(notificationManager());
    }

    private static String shown(Notification notification) {
        // Joins title and text with " / " so a test compares both in one string, e.g. "... New
        // Items! (...) / Latest: Refined Metal".
        return shadowOf(notification).getContentTitle() + " / " + shadowOf(notification).getContentText();
    }

    private static Player mike() {
        return Fentavan.userManager.getUserBySteamID(MIKE);
    }

    /** The grid of the tab the home screen shows. */
    private static GridView grid(HomeActivity home) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        // Asks the pager's adapter for the fragment at the current page and reads its grid;
        // callers poll until the grid's adapter is set.
        Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return (GridView) tab.getView().findViewById(R.id.gridview);
    }

    private static String currentTab(HomeActivity home) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        return pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString();
    }

    // Job 1
    @Test
    public void checkAlarmReachesItemCheckIntervalWhichFetchesTheSummaries() throws Exception {
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        // The broadcast must carry the scheduled-check action and repeat every 2 * 60000 ms, two
        // minutes.
        assertEquals(ItemManager.SCHEDULED_CHECK_ACTION, broadcast.getAction());
        assertEquals(2 * 60000, alarm.interval);
        // The first receiver resolved for that intent must be ItemCheckInterval.
        assertEquals(ItemCheckInterval.class.getName(),
                app().getPackageManager().queryBroadcastReceivers(broadcast, 0).get(0).activityInfo.name);

        // Collects the flags of every summary load, so the wait below can single out the load made
        // by the scheduled check.
        List<Integer> loaded = new ArrayList<Integer>();
        Fentavan.userManager.addSummaryListener(new UserManager.OnSummaryListener() {
            public void onSummaryLoaded(int flags) {
                loaded.add(flags);
            }
            public void onSummaryFetch(int flags) {}
        });
        home();
        File summaries = app().getFileStreamPath("summaries.json");
        // Deleted after home(), whose start-up load may write this file, so the file read below
        // can only have been written by the check.
        summaries.delete();

        app().sendBroadcast(broadcast);
        assertTrue(idleUntil(() -> loaded.contains(UserManager.FLAG_SCHEDULED_CHECK)));
        String players = new String(Files.readAllBytes(summaries.toPath()));
        // The summaries cover the account and both followed players but not a friend who is not
        // followed, and MIKE is reported in game 440.
        assertTrue(players.contains(SignInTest.ACCOUNT) && players.contains(MIKE) && players.contains(PYRO));
        assertFalse(players.contains("Engie Ed"));
        assertEquals("440", mike().getCurrentGameID());
    }

    // Job 2
    @Test
    public void firstCheckFetchesInGameBackpacksAndOnlyRecordsTheirItems() throws Exception {
        home();
        check();

        // Only a player in a game gets a saved backpack file, named steamid_440.json.
        assertTrue(app().getFileStreamPath(MIKE + "_440.json").exists());
        assertFalse(app().getFileStreamPath(SignInTest.ACCOUNT + "_440.json").exists()); // not in a game
        assertFalse(app().getFileStreamPath(PYRO + "_440.json").exists());
        // The first check records the newest item id as the baseline and posts nothing, since
        // there is nothing older to compare with.
        assertEquals(2000000160L, Fentavan.itemManager.getLastNewItemID(mike()));
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    // Job 3
    @Test
    public void laterCheckWithNewerItemsNotifiesOncePerNewestItem() throws Exception {
        home();
        // This first check sets the baseline, so the item added next is the one new item counted
        // by the following check.
        check();
        StubServer.addBackpackItem(MIKE, 5002);
        check();
        Notification first = notifications().getNotification(MIKE_NOTIFICATION);
        assertEquals("1 New Items! (doktormike) / Latest: Refined Metal", shown(first));

        check();
        // assertSame shows a check with no newer item neither reposts nor replaces the
        // notification.
        assertSame(first, notifications().getNotification(MIKE_NOTIFICATION)); // not posted again

        StubServer.addBackpackItem(MIKE, 5021);
        check();
        // A second new item updates the one notification under the same id: the count becomes 2
        // and Latest names the newest item.
        assertEquals(1, notifications().getAllNotifications().size());
        assertEquals("2 New Items! (doktormike) / Latest: Mann Co. Supply Crate Key",
                shown(notifications().getNotification(MIKE_NOTIFICATION)));
    }

    /** Starts the app, records Doktor Mike's items with a first check and finds one newer item with a second. */
    private HomeActivity homeWithANewItemNotified() throws Exception {
        HomeActivity home = home();
        check();
        StubServer.addBackpackItem(MIKE, 5002);
        check();
        assertEquals(1, notifications().getAllNotifications().size());
        return home;
    }

    // Job 4
    @Test
    public void tapOpensThePlayersBackpackAndSwipingRemembersTheCount() throws Exception {
        HomeActivity home = homeWithANewItemNotified();
        Notification notification = notifications().getNotification(MIKE_NOTIFICATION);

        // Swiped away: the system removes it and sends its delete intent.
        notificationManager().cancel(MIKE_NOTIFICATION);
        Intent delete = shadowOf(notification.deleteIntent).getSavedIntent();
        // The test sends the delete intent itself after cancelling, as the system does on a swipe;
        // the app then keeps a temporary seen count of 1 for MIKE.
        notification.deleteIntent.send();
        idle();
        assertEquals(1, Fentavan.itemManager.getTempSeenCount(mike()));
        // The home screen comes back: the Users tab loads the followed players afresh.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        check();
        // With nothing newer, the dismissed item does not bring the notification back.
        assertTrue(notifications().getAllNotifications().isEmpty());
        StubServer.addBackpackItem(MIKE, 5021);
        check();
        notification = notifications().getNotification(MIKE_NOTIFICATION);
        // The count is 2, not 1: the swiped-away item is still counted once a newer one arrives.
        assertEquals("2 New Items! (doktormike) / Latest: Mann Co. Supply Crate Key", shown(notification));

        // Tapped: the home screen on top gets the notification's intent.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, shadowOf(notification.contentIntent).getSavedIntent());
        idle();
        assertEquals("Backpack", currentTab(home));
        assertEquals(mike(), Fentavan.userManager.getSelectedUser());
        // The grid's adapter may still be null while the tab loads, so it is checked before the
        // count of 10.
        assertTrue(idleUntil(() -> grid(home).getAdapter() != null && grid(home).getAdapter().getCount() == 10));
    }

    // Job 5
    @Test
    public void seeingTheNewItemsInTheBackpackTabClearsTheNotification() throws Exception {
        HomeActivity home = homeWithANewItemNotified();
        ListView users = (ListView) home.findViewById(R.id.user_list);
        // Clicking MIKE's row opens the Backpack tab, and seeing his items there is expected to
        // clear the notification.
        users.performItemClick(null, MIKE_ROW, users.getAdapter().getItemId(MIKE_ROW));
        assertTrue(idleUntil(() -> notifications().getAllNotifications().isEmpty()));
        assertEquals("Backpack", currentTab(home));
        // Nine cells: one more than the 8 shown before any item was added, as the last test shows.
        assertTrue(idleUntil(() -> grid(home).getAdapter().getCount() == 9));

        check(); // nothing newer since
        // Viewing the backpack moved the baseline to the shown items, so this check finds none
        // newer.
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void checkWhileTheBackpackIsShownNotifiesButLeavesTheShownItems() throws Exception {
        HomeActivity home = home();
        ListView users = (ListView) home.findViewById(R.id.user_list);
        users.performItemClick(null, MIKE_ROW, users.getAdapter().getItemId(MIKE_ROW));
        // MIKE's backpack is opened before any check has run, showing 8 cells.
        assertTrue(idleUntil(() -> grid(home).getAdapter() != null && grid(home).getAdapter().getCount() == 8));
        // Seeing the backpack recorded its items: the first check already counts newer ones.
        StubServer.addBackpackItem(MIKE, 5002);
        check();
        assertEquals("1 New Items! (doktormike) / Latest: Refined Metal",
                shown(notifications().getNotification(MIKE_NOTIFICATION)));
        // The check notifies but does not refresh the grid already shown, which keeps its 8 cells.
        assertEquals(8, grid(home).getAdapter().getCount());
        // The recorded last new item id stays 2000000160, the value the first-check test records,
        // so posting the notification does not move the baseline.
        assertEquals(2000000160L, Fentavan.itemManager.getLastNewItemID(mike()));
    }
}
