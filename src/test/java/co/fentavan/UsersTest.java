/*
 * Exercises the Users tab and its dialogs against StubServer's data. It covers the followed list
 * and its avatar border colours, following by typed id, player search, the long-press menu, and
 * picking a player to see their backpack, on phone and tablet layouts. The helpers find a list
 * root (the UserFragment's view or a dialog's decor view) and read rows by their label text, so
 * every assertion compares names as they are shown. Lists fill only after server replies, so tests
 * wait with idleUntil before reading them. Dialogs are reached through the latest one that
 * Robolectric's shadows recorded.
 */
package co.fentavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.fentavan.activities.HomeActivity;
import co.fentavan.adapters.UserListAdapter;
import co.fentavan.dialogs.AddUserDialog;
import co.fentavan.dialogs.FriendsDialog;
import co.fentavan.dialogs.PlayerOptionDialog;
import co.fentavan.dialogs.PlayerSearchDialog;
import co.fentavan.fragments.BackpackFragment;
import co.fentavan.fragments.UserFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

public class UsersTest extends AppDriver {
    /**
     * Users-tab rows add the player's profile id in parentheses when there is one, while friend
     * and search rows show the bare name. Later tests expect exactly this ("Engie Ed (engieed)"
     * against "Engie Ed").
     */
    private static final List<String> FOLLOWED = Arrays.asList("Fenta Tester", "Doktor Mike (doktormike)", "Private Pyro");

    /** Starts the app signed in, with the Users tab's list synced from the stand-in. */
    private static HomeActivity home() throws Exception {
        HomeActivity home = signedInHome();
        // Waiting for the exact list means later lookups by name never see a half-filled list,
        // where indexOf would give -1.
        assertTrue(idleUntil(() -> rows(usersView(home)).equals(FOLLOWED)));
        return home;
    }

    private static View usersView(HomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // Fragments without a created view are skipped, so only a UserFragment that is on
            // screen counts; if there is none, the test gets an AssertionError instead of a null
            // root.
            if (fragment instanceof UserFragment && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no user list");
    }

    /** The names on the shown rows of the user_list under root. */
    private static List<String> rows(View root) {
        ListView list = (ListView) root.findViewById(R.id.user_list);
        List<String> names = new ArrayList<String>();
        // Only rows laid out as children are read, not every adapter item, so a list longer than
        // the screen would read short.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.label)).getText().toString());
        }
        return names;
    }

    private static View row(View root, String name) {
        // A name that is not shown gives index -1, for which getChildAt returns null, so callers
        // then fail with a NullPointerException.
        return ((ListView) root.findViewById(R.id.user_list)).getChildAt(rows(root).indexOf(name));
    }

    private static void tapRow(View root, String name) {
        ListView list = (ListView) root.findViewById(R.id.user_list);
        int i = rows(root).indexOf(name);
        // performItemClick calls the list's item click listener with the row, position and id, as
        // a real tap does.
        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
        idle();
    }

    /** Long-presses a row and picks the context menu entry with this title. */
    private static void longPressMenu(View root, String name, String entry) {
        assertTrue(row(root, name).performLongClick());
        idle();
        // The context menu appears as an AlertDialog whose list adapter holds the MenuItems, which
        // is why items are cast to MenuItem and matched by title.
        ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (entry.equals(((MenuItem) items.getItem(i)).getTitle().toString())) {
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    private static int borderColor(View row) {
        // Robolectric's GradientDrawable shadow records the stroke colour that was set on the
        // avatar border.
        return shadowOf((GradientDrawable) row.findViewById(R.id.avatar_border).getBackground()).getStrokeColor();
    }

    private static AddUserDialog openAddUser(HomeActivity home) {
        shadowOf(home).clickMenuItem(R.id.add_user_button);
        // The cast fails with a ClassCastException if the menu item opened anything but an
        // AddUserDialog.
        AddUserDialog dialog = (AddUserDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * setText runs the box's text watchers, which set the add button's state and show the URL hint
     * tested further down.
     */
    private static void type(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.search_box)).setText(text);
    }

    private static PlayerSearchDialog search(HomeActivity home, String text) throws Exception {
        AddUserDialog add = openAddUser(home);
        type(add, text);
        add.findViewById(R.id.search_button).performClick();
        // The search button opens a PlayerSearchDialog. Its loading view turning GONE marks that
        // the reply, with hits or none, has been handled.
        PlayerSearchDialog search = (PlayerSearchDialog) ShadowDialog.getLatestDialog();
        View loading = search.findViewById(R.id.loading);
        assertTrue(idleUntil(() -> loading.getVisibility() == View.GONE));
        return search;
    }

    private static View decor(Dialog dialog) {
        // Dialog rows live in the dialog's own window, so rows() is given that window's decor view
        // as the root.
        return dialog.getWindow().getDecorView();
    }

    private static String currentTab(HomeActivity home) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        return pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString();
    }

    /** Waits until the Backpack tab's grid shows this many items. */
    private static boolean backpackShows(HomeActivity home, int count) throws Exception {
        // Only the BackpackFragment whose filtertype argument is 0 counts. Until its view and
        // adapter exist the check gives false and the wait goes on.
        return idleUntil(() -> {
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BackpackFragment && fragment.getView() != null
                        && fragment.getArguments().getInt("filtertype") == 0) {
                    GridView grid = (GridView) fragment.getView().findViewById(R.id.gridview);
                    return grid.getAdapter() != null && grid.getAdapter().getCount() == count;
                }
            }
            return false;
        });
    }

    @Test
    public void usersTabListsFollowedPlayersWithTheirOnlineState() throws Exception {
        View users = usersView(home());

        // The three followed players have different states in the stub's players data. Doktor
        // Mike's green goes with his being the one in the game, who is listed first among friends
        // further down.
        assertEquals(UserListAdapter.COLOR_STEAM_BLUE, borderColor(row(users, "Fenta Tester")));
        assertEquals(UserListAdapter.COLOR_STEAM_GREEN, borderColor(row(users, "Doktor Mike (doktormike)")));
        assertEquals(UserListAdapter.COLOR_STEAM_GREY, borderColor(row(users, "Private Pyro")));
        assertEquals(View.GONE, users.findViewById(R.id.no_user_text).getVisibility());
    }

    @Test
    public void withNoFollowedPlayersTheHintOpensAddUser() throws Exception {
        // This account's steamid is the one that quick view later resolves for Doktor Mike. The
        // stub's following data lists no one for it, so the tab ends up empty.
        storeAccount("76561197960435530", "51f5f7e48605dbf11ff3c61fe0aa1db0");
        HomeActivity home = (HomeActivity) startApp();
        View users = usersView(home);
        View hint = users.findViewById(R.id.no_user_text);
        // The hint is checked only after loading ends, since the empty state is known only once
        // the reply is in.
        assertTrue(idleUntil(() -> users.findViewById(R.id.loading).getVisibility() == View.GONE));
        assertTrue(hint.isShown());
        assertTrue(rows(users).isEmpty());

        // Tapping the hint opens the same AddUserDialog as the menu button does.
        hint.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AddUserDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addUserFollowsTheTypedId() throws Exception {
        HomeActivity home = home();
        AddUserDialog add = openAddUser(home);
        type(add, "engieed");
        add.findViewById(R.id.add_button).performClick();

        // The dialog closes at once, but the follow call's answer comes later, hence the wait for
        // the new row.
        assertFalse(add.isShowing());
        View users = usersView(home);
        // The stub matches "engieed" against the /id/ part of profile URLs, and the new row shows
        // that id in parentheses.
        assertTrue(idleUntil(() -> rows(users).contains("Engie Ed (engieed)")));
        // Three followed players plus the new one.
        assertEquals(4, rows(users).size());
    }

    @Test
    public void searchListsMatchingPlayersOrSaysNoResults() throws Exception {
        HomeActivity home = home();
        // The first search fetches the search page's sessionid cookie; the second reuses it.
        assertEquals(Arrays.asList("Engie Ed"), rows(decor(search(home, "Engie Ed"))));

        // No player's name, profile id or steamid contains "nobody", so the stub's reply has no
        // rows.
        PlayerSearchDialog none = search(home, "nobody");
        assertTrue(rows(decor(none)).isEmpty());
        assertEquals("No results were returned", ((TextView) none.findViewById(R.id.no_user_text)).getText().toString());
        assertTrue(none.findViewById(R.id.no_user_text).isShown());
    }

    @Test
    public void searchWithoutASessionSaysNoResults() throws Exception {
        // Failing the exact path /search/ keeps the search page from handing out its sessionid
        // cookie. The stub then refuses the Ajax search that needs one, and the dialog shows the
        // no-results text.
        StubServer.setFailing("/search/", 503, "Service Unavailable");
        PlayerSearchDialog none = search(home(), "Engie Ed");
        assertTrue(none.findViewById(R.id.no_user_text).isShown());
    }

    @Test
    public void playerOptionsAddAFriendAndQuickViewASearchResult() throws Exception {
        HomeActivity home = home();
        View users = usersView(home);
        longPressMenu(users, "Fenta Tester", "Show friends");
        FriendsDialog friends = (FriendsDialog) ShadowDialog.getLatestDialog();
        assertTrue(idleUntil(() -> rows(decor(friends)).contains("Engie Ed")));
        // The friend rows come from the stub's friends data for Fenta Tester. Tapping one opens a
        // PlayerOptionDialog whose add button follows that player.
        tapRow(decor(friends), "Engie Ed");
        ((PlayerOptionDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.add).performClick();
        assertTrue(idleUntil(() -> rows(users).contains("Engie Ed (engieed)")));

        // A search result carries only the community id: its steam id is looked up first.
        tapRow(decor(search(home, "doktor")), "Doktor Mike");
        ((PlayerOptionDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.quickview).performClick();
        // Quick view switches the pager to the Backpack tab and selects Doktor Mike's steamid,
        // found through the lookup above; the stub's backpack for him holds 8 items.
        assertTrue(idleUntil(() -> "Backpack".equals(currentTab(home))));
        assertEquals("76561197960435530", Fentavan.userManager.getSelectedUser().steamid);
        assertTrue(backpackShows(home, 8));
    }

    @Test
    public void longPressViewsProfileShowsFriendsAndRemoves() throws Exception {
        HomeActivity home = home();
        View users = usersView(home);

        longPressMenu(users, "Private Pyro", "View Steam profile");
        Intent profile = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        // The profile link uses the 64-bit steamid with http, not https.
        assertEquals("http://steamcommunity.com/profiles/76561197961234567", profile.getDataString());

        longPressMenu(users, "Fenta Tester", "Show friends");
        FriendsDialog friends = (FriendsDialog) ShadowDialog.getLatestDialog();
        // Players in the game first, then by name.
        assertTrue(idleUntil(() -> rows(decor(friends)).equals(Arrays.asList("Doktor Mike", "Engie Ed", "Private Pyro"))));
        friends.dismiss();

        longPressMenu(users, "Private Pyro", "Remove user");
        // Removing one player keeps the other two in their order.
        assertTrue(idleUntil(() -> rows(users).equals(Arrays.asList("Fenta Tester", "Doktor Mike (doktormike)"))));
    }

    @Test
    public void tappingARowShowsThatPlayersBackpack() throws Exception {
        HomeActivity home = home();
        View users = usersView(home);
        tapRow(users, "Doktor Mike (doktormike)");

        // Tapping a row switches tabs at once, with no wait. The backpack grid still needs the
        // wait in backpackShows.
        assertEquals("Backpack", currentTab(home));
        assertEquals("76561197960435530", Fentavan.userManager.getSelectedUser().steamid);
        assertTrue(backpackShows(home, 8));
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    public void tabletShowsTheUserListBesideTheBackpack() throws Exception {
        // The sw600dp qualifier gives the tablet layout. There the user list sits in
        // tablet_user_list beside the pager, which opens on the Backpack tab.
        HomeActivity home = signedInHome();
        View users = home.findViewById(R.id.tablet_user_list);
        assertTrue(idleUntil(() -> rows(users).equals(FOLLOWED)));
        assertEquals("Backpack", currentTab(home));

        tapRow(users, "Doktor Mike (doktormike)");
        assertTrue(backpackShows(home, 8));
    }

    @Test
    public void addButtonTakesOneWordAndUrlsGetAHint() throws Exception {
        AddUserDialog add = openAddUser(home());
        View addButton = add.findViewById(R.id.add_button);
        type(add, "two words");
        // The add button needs a single word: a space anywhere, even a trailing one, turns it off.
        assertFalse(addButton.isEnabled());
        type(add, "trailing ");
        assertFalse(addButton.isEnabled());
        type(add, "engieed");
        assertTrue(addButton.isEnabled());

        // "http" and "Steam" bring the URL hint toast, but "steamy" does not, so a longer word
        // that merely starts with "steam" gets no hint. reset() clears the latest toast so each
        // check sees only the next one.
        type(add, "http");
        assertEquals("Don't need to type the URL", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        type(add, "Steam");
        assertEquals("Don't need to type the URL", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        type(add, "steamy");
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownIdIsNotFollowed() throws Exception {
        HomeActivity home = home();
        AddUserDialog add = openAddUser(home);
        type(add, "nosuchplayer");
        add.findViewById(R.id.add_button).performClick();

        // The stub cannot resolve "nosuchplayer" and answers success 0. The app reports this with
        // the follow failure toast and leaves the list as it was.
        assertTrue(idleUntil(() -> app().getString(R.string.follow_user_failure).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(FOLLOWED, rows(usersView(home)));
    }
}
