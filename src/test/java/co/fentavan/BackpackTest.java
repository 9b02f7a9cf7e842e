/*
 * Drives the backpack screens end to end against StubServer's backpacks. Each test signs in and
 * opens a row of the Users tab, then reads the Backpack and kind tabs, the toolbar dialogs and the
 * menu. Helpers read the grid through its adapter for item order and through its child views for
 * marks and colours. They read ActionBarSherlock's private menu for item titles and visibility.
 * Items are named by defindex throughout, and shown lists keep duplicates.
 */
package co.fentavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.fentavan.activities.HomeActivity;
import co.fentavan.backpack.BackpackItem;
import co.fentavan.fragments.BackpackFragment;
import co.fentavan.tf2.ItemFilter;
import co.fentavan.tf2.TF2Item;
import co.fentavan.views.TF2BPGridItemView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

public class BackpackTest extends AppDriver {
    /**
     * Player id of the MIKE_ROW account: the key for adding items to its backpack on StubServer
     * and the prefix of its saved backpack file.
     */
    private static final String MIKE = "76561197960435530";
    /** Rows of the Users tab: the account follows itself, Doktor Mike and Private Pyro. */
    private static final int ACCOUNT_ROW = 0, MIKE_ROW = 1, PYRO_ROW = 2;

    /** The class and search filters are static in ItemFilter: start each test without them. */
    @After
    public void clearItemFilters() throws Exception {
        // Runs after each test: the field's name decides its reset value, 0 for the class filter
        // and null for the search text.
        for (String name : new String[] {"global_class_filter", "global_search_text_filter"}) {
            Field field = ItemFilter.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.endsWith("class_filter") ? (Object) 0 : null);
        }
    }

    /**
     * Needs the tab's view, so it only works on a tab that has been shown.
     */
    private static GridView grid(BackpackFragment tab) {
        return (GridView) tab.getView().findViewById(R.id.gridview);
    }

    /** The defindexes of the items the tab's grid shows, in order. */
    private static List<Integer> shown(BackpackFragment tab) {
        List<Integer> defindexes = new ArrayList<Integer>();
        // Reads the adapter rather than the child views, so items scrolled out of sight count too.
        for (int i = 0; i < grid(tab).getAdapter().getCount(); i++) {
            defindexes.add(item(tab, i).defindex);
        }
        return defindexes;
    }

    private static List<Integer> shownSorted(BackpackFragment tab) {
        // A sorted copy, for checks where only the set of items matters and not the grid order.
        List<Integer> defindexes = shown(tab);
        Collections.sort(defindexes);
        return defindexes;
    }

    private static BackpackItem item(BackpackFragment tab, int position) {
        return (BackpackItem) grid(tab).getAdapter().getItem(position);
    }

    private static BackpackItem itemOf(BackpackFragment tab, int defindex) {
        // indexOf finds the first match, so for a repeated defindex such as 5002 only its first
        // item is returned.
        return item(tab, shown(tab).indexOf(defindex));
    }

    /** The grid cell that shows the item with this defindex. */
    private static TF2BPGridItemView cell(BackpackFragment tab, int defindex) {
        GridView grid = grid(tab);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Child i sits at adapter position getFirstVisiblePosition() + i, so only cells on
            // screen are searched, and an item off screen fails the assertion.
            if (item(tab, grid.getFirstVisiblePosition() + i).defindex == defindex) {
                return (TF2BPGridItemView) grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell shows " + defindex);
    }

    /** The cell's text in this view, or null when it is not shown. */
    private static String mark(TF2BPGridItemView cell, int id) {
        TextView text = (TextView) cell.findViewById(id);
        // INVISIBLE and GONE both count as not shown.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    private static int fillColor(View cell) {
        // Cells are drawn with a GradientDrawable; the default of its colour state list is the
        // colour compared against TF2Item.getBackgroundColor.
        return ((GradientDrawable) cell.getBackground()).getColor().getDefaultColor();
    }

    /** An item of the options menu, as ActionBarSherlock builds it over the native action bar. */
    private static MenuItem menuItem(Activity home, int id) throws Exception {
        // Titles and visibility set by the app live in ActionBarSherlock's own menu, held in
        // private fields: mSherlock on the activity, and mMenu declared on the implementation's
        // concrete class.
        Field sherlock = SherlockFragmentActivity.class.getDeclaredField("mSherlock");
        sherlock.setAccessible(true);
        Object impl = sherlock.get(home);
        Field menu = impl.getClass().getDeclaredField("mMenu");
        menu.setAccessible(true);
        return ((Menu) menu.get(impl)).findItem(id);
    }

    private static void clickMenu(Activity home, int id) {
        // Robolectric dispatches the menu item to the activity as a selection would; idle then
        // runs whatever that posted.
        shadowOf(home).clickMenuItem(id);
        idle();
    }

    private static void refresh(HomeActivity home) throws Exception {
        clickMenu(home, R.id.bp_refresh);
        // Fails the test when the refetch has not settled within ten seconds.
        assertTrue(idleUntil(AppDriver::backpackShown));
    }

    /** Taps a button of the backpack toolbar and returns the dialog it opens. */
    private static Dialog toolbar(HomeActivity home, int id) {
        assertTrue(home.findViewById(id).isShown());
        home.findViewById(id).performClick();
        idle();
        // This is the latest dialog overall, so a click that opens none returns whatever dialog
        // came before.
        return ShadowDialog.getLatestDialog();
    }

    private static void sortBy(HomeActivity home, String order) {
        Dialog sort = toolbar(home, R.id.bp_sortbutton);
        // The sort choices are a ListView, the first child of the dialog's content view, and its
        // items are matched by their text.
        ListView list = (ListView) ((ViewGroup) sort.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (order.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no order " + order);
    }

    /** Types into the search dialog's box and presses Enter. */
    private static void search(EditText box, String text) {
        box.setText(text);
        // Only the key press commits the search: text set without Enter leaves the filter
        // unchanged, as the last test shows.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    // Job 1
    @Test
    public void backpackTabShowsTheItemsInAGrid() throws Exception {
        HomeActivity home = homeWith(ACCOUNT_ROW);
        BackpackFragment backpack = tab(home, "Backpack");

        // Loading a backpack also saves the schema file among the app's private files.
        assertTrue(app().getFileStreamPath("schema_440.json").exists());
        // 13 items are in the grid; the count and the user name are menu titles, so they are read
        // through menuItem.
        assertEquals(13, grid(backpack).getAdapter().getCount());
        assertEquals("13/300", menuItem(home, R.id.bp_count).getTitle().toString());
        assertEquals("Fenta Tester", menuItem(home, R.id.bp_user_name_selected).getTitle().toString());

        TF2BPGridItemView vintage = cell(backpack, 45);
        TF2BPGridItemView strange = cell(backpack, 205);
        assertEquals("#77", mark(vintage, R.id.toplefttext));
        assertEquals("#30", mark(cell(backpack, 5022), R.id.toplefttext));
        assertEquals("Equip", mark(strange, R.id.new_text));
        assertEquals(View.VISIBLE, cell(backpack, 126).findViewById(R.id.paint_view).getVisibility());
        assertEquals(View.GONE, vintage.findViewById(R.id.paint_view).getVisibility());
        assertEquals(TF2Item.getBackgroundColor(3), fillColor(vintage));
        assertEquals(TF2Item.getBackgroundColor(11), fillColor(strange));
        // No image host answers here, so each cell ends with the placeholder icon.
        ImageView icon = (ImageView) vintage.findViewById(R.id.icon);
        // Waits for the image loader to settle before the placeholder resource is checked.
        assertTrue(idleUntil(icon::isShown));
        assertEquals(R.drawable.unknown_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    // Job 2
    @Test
    public void kindTabsShowOnlyTheirKind() throws Exception {
        HomeActivity home = homeWith(ACCOUNT_ROW);

        // Each kind tab lists its own subset in grid order; 5002 appears twice because the two
        // copies are separate items.
        assertEquals(List.of(143), shown(tab(home, "Cosmetics")));
        assertEquals(List.of(29, 45, 264, 205), shown(tab(home, "Weapons")));
        assertEquals(List.of(5037, 5022, 5021, 5002, 5002), shown(tab(home, "Tools")));
    }

    // Job 3
    @Test
    public void refreshFetchesAgainAndStopShowsTheSavedBackpack() throws Exception {
        HomeActivity home = homeWith(MIKE_ROW);
        BackpackFragment backpack = tab(home, "Backpack");
        // An item is added on the server before the refresh, so 9 shown proves the refresh fetched
        // the backpack anew.
        StubServer.addBackpackItem(MIKE, 5002);
        refresh(home);
        assertEquals(9, shown(backpack).size());

        StubServer.addBackpackItem(MIKE, 5000);
        // The stand-in answers one request at a time: holding it keeps the fetch running.
        synchronized (StubServer.class) {
            clickMenu(home, R.id.bp_refresh);
            assertTrue(menuItem(home, R.id.bp_refresh_stop).isVisible());
            clickMenu(home, R.id.bp_refresh_stop);
            // After stop, the screen reports the backpack as shown again and the refresh item is
            // back.
            assertTrue(idleUntil(AppDriver::backpackShown));
            assertTrue(menuItem(home, R.id.bp_refresh).isVisible());
        }
        File saved = app().getFileStreamPath(MIKE + "_440.json");
        // Once the monitor is released, the stopped fetch may still finish in the background and
        // save its answer with 5000 included; the wait gives it time, and its result is not
        // asserted.
        idleUntil(() -> {
            try {
                return new String(Files.readAllBytes(saved.toPath())).contains("\"defindex\":5000");
            } catch (Exception e) {
                return false;
            }
        });
        Thread.sleep(200);
        assertTrue(idleUntil(AppDriver::backpackShown));
        // The grid keeps the 9 items it showed when stop was pressed, not the saved answer that
        // includes 5000.
        assertEquals(9, shown(backpack).size());
    }

    // Job 4
    @Test
    public void privateBackpackShowsTheNoticeAndTheDialogUntilOk() throws Exception {
        HomeActivity home = homeWith(PYRO_ROW);
        BackpackFragment backpack = tab(home, "Backpack");

        // The notice is part of the tab's layout, while the privacy dialog appears later, so the
        // test waits for it.
        assertTrue(backpack.getView().findViewById(R.id.backpack_private_text).isShown());
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.ok_button).performClick();
        assertFalse(privacy.isShowing());

        refresh(home);
        Thread.sleep(1200); // the dialog shows a second after it is asked for
        idle();
        // getShownDialogs counts every dialog shown in this test, so 1 means the refresh after OK
        // showed no second dialog, even though the backpack is still private.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(backpack.getView().findViewById(R.id.backpack_private_text).isShown());
    }

    // Job 5
    @Test
    public void sortDialogOrdersTheItems() throws Exception {
        // Added before homeWith, so the first load already has the 9 items the sorts below
        // arrange.
        StubServer.addBackpackItem(MIKE, 5002); // unplaced: slot 0
        HomeActivity home = homeWith(MIKE_ROW);
        BackpackFragment backpack = tab(home, "Backpack");
        // By Price needs prices, which arrive after the items, so the test waits for the first
        // item's price.
        assertTrue(idleUntil(() -> item(backpack, 0).price != null));

        sortBy(home, "Oldest First");
        assertEquals(List.of(29, 205, 378, 5021, 5021, 5051, 143, 5046, 5002), shown(backpack));
        sortBy(home, "Newest First");
        assertEquals(List.of(5002, 5046, 143, 5051, 5021, 5021, 378, 205, 29), shown(backpack));
        sortBy(home, "By Price");
        assertEquals(List.of(205, 143, 378, 5051, 5021, 5021, 5046, 5002, 29), shown(backpack));
        sortBy(home, "By Quality");
        // By Quality right after By Price keeps that order, but after Oldest First it gives a
        // different one: items of equal quality keep the order the previous sort left.
        assertEquals(List.of(205, 143, 378, 5051, 5021, 5021, 5046, 5002, 29), shown(backpack));
        sortBy(home, "Oldest First");
        sortBy(home, "By Quality");
        assertEquals(List.of(205, 29, 378, 5021, 5021, 5051, 143, 5046, 5002), shown(backpack));
        sortBy(home, "By Slot");
        // By Slot puts 5002, the item added without a slot, before all placed items.
        assertEquals(List.of(5002, 29, 205, 378, 5021, 5021, 5051, 143, 5046), shown(backpack));
    }

    // Job 6
    @Test
    public void searchDialogFiltersByNameLevelNumbersQualityAndDescription() throws Exception {
        HomeActivity home = homeWith(ACCOUNT_ROW);
        BackpackFragment backpack = tab(home, "Backpack");
        Dialog dialog = toolbar(home, R.id.bp_searchbutton);
        EditText box = (EditText) dialog.findViewById(R.id.search_box);

        search(box, "rocket");
        assertEquals(List.of(205), shown(backpack));
        // Numbers match too, each picking one item; every search replaces the previous filter
        // instead of narrowing it, since 378 was not among the results for "rocket".
        search(box, "40");
        assertEquals(List.of(378), shown(backpack));
        search(box, "77");
        assertEquals(List.of(45), shown(backpack));
        search(box, "30");
        assertEquals(List.of(5022), shown(backpack));
        search(box, "vintage");
        assertEquals(List.of(45, 264), shown(backpack));
        search(box, "knocks");
        assertEquals(List.of(45), shown(backpack));

        // The clear button drops the filter, bringing back all 13 items.
        dialog.findViewById(R.id.search_clear_box).performClick();
        idle();
        assertEquals(13, shown(backpack).size());
    }

    // Job 7
    @Test
    public void classFilterShowsOnlyTheChosenClasses() throws Exception {
        HomeActivity home = homeWith(ACCOUNT_ROW);
        BackpackFragment weapons = tab(home, "Weapons");
        Dialog filter = toolbar(home, R.id.bp_filterbutton);

        // View ids 1 and 7 are looked up directly in the dialog, and each click toggles that
        // class.
        filter.findViewById(1).performClick(); // the Scout button (filter_class1)
        idle();
        assertEquals(List.of(45), shown(weapons));
        filter.findViewById(7).performClick(); // Medic
        idle();
        assertEquals(List.of(29, 45, 264), shown(weapons));
        filter.findViewById(1).performClick();
        filter.findViewById(7).performClick();
        idle();
        // Traced: choosing {1} shows [45], choosing {1, 7} adds 29 and 264, and clicking both
        // again leaves no class chosen, which shows all four weapons.
        assertEquals(List.of(29, 45, 264, 205), shown(weapons));
    }

    // Job 8
    @Test
    public void newerItemsAreMarkedNewAndViewingMarksThemSeen() throws Exception {
        HomeActivity home = homeWith(ACCOUNT_ROW);
        BackpackFragment backpack = tab(home, "Backpack");
        Player player = Fentavan.userManager.getSelectedUser();
        // After the first load, the player's last new item id is 1000000210 and no shown item
        // counts as new.
        assertEquals(1000000210L, Fentavan.itemManager.getLastNewItemID(player));
        assertFalse(item(backpack, 0).isNew);

        long id = StubServer.addBackpackItem(SignInTest.ACCOUNT, 5001);
        refresh(home);
        // addBackpackItem returns the new id; that item must come first in the grid, be marked
        // new, and become the stored last new item id.
        assertEquals(id, item(backpack, 0).id);
        assertTrue(item(backpack, 0).isNew);
        assertFalse(item(backpack, 1).isNew);
        assertEquals("*New!", mark(cell(backpack, 5001), R.id.new_text)); // "*": not placed yet
        assertEquals(id, Fentavan.itemManager.getLastNewItemID(player));

        // A second refresh with no new items leaves nothing marked new.
        refresh(home);
        assertFalse(item(backpack, 0).isNew);
    }

    // Job 9
    @Test
    public void paintAndCrateItemsGetWebInventoryDetail() throws Exception {
        // The account's web inventory lists its descriptions before its slots.
        HomeActivity home = homeWith(ACCOUNT_ROW);
        BackpackFragment backpack = tab(home, "Backpack");
        BackpackItem crate = itemOf(backpack, 5022);
        BackpackItem paint = itemOf(backpack, 5037);

        // Web inventory detail arrives after the backpack, so the test waits for both items; 126
        // gets none.
        assertTrue(idleUntil(() -> crate.extraDetail != null && paint.extraDetail != null));
        assertEquals("Mann Co. Supply Crate Series #30", TF2Item.getName(crate));
        assertEquals("Australium Gold", TF2Item.getName(paint));
        assertTrue(paint.extraDetail.getIconURL().startsWith("https://steamcommunity-a.akamaihd.net/economy/image/"));
        assertEquals(2, paint.extraDetail.descriptions.size());
        assertNull(itemOf(backpack, 126).extraDetail);
    }

    // Job 10
    @Test
    public void itemsGetTheirPriceInRefined() throws Exception {
        HomeActivity home = homeWith(ACCOUNT_ROW);
        BackpackFragment backpack = tab(home, "Backpack");
        // Prices arrive after the items, and the price sheet is saved to a file once it has been
        // fetched.
        assertTrue(idleUntil(() -> itemOf(backpack, 126).price != null));
        assertTrue(app().getFileStreamPath("440_prices1_v4.json").exists());

        // Tapping the cell opens the item's stats dialog, which is read as its texts.
        grid(backpack).performItemClick(cell(backpack, 126), shown(backpack).indexOf(126), 0);
        idle();
        List<String> stats = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // 2.6 × 36.33 = 94.458, shown to two places as 94.46.
        assertTrue(stats.toString(), stats.contains("Suggested value: 94.46 refined")); // 2.6 keys at 36.33
    }

    @Test
    public void priceVariantsAndAnOldSheet() throws Exception {
        HomeActivity home = homeWith(ACCOUNT_ROW);
        BackpackFragment backpack = tab(home, "Backpack");
        assertTrue(idleUntil(() -> itemOf(backpack, 126).price != null));

        // Each price reads as a single refined figure or a range; 29 has no price at all.
        assertEquals("0.05 refined", itemOf(backpack, 116).price.toString()); // not tradable or craftable
        assertEquals("3451.35-3996.30 refined", itemOf(backpack, 378).price.toString()); // unusual effect 13
        assertEquals("0.05 refined", itemOf(backpack, 5022).price.toString()); // crate series 30
        assertEquals("3.66 refined", itemOf(backpack, 205).price.toString()); // strange, not australium
        assertEquals("54.50-58.13 refined", itemOf(backpack, 143).price.toString()); // in keys
        assertEquals("1.00 refined", itemOf(backpack, 5002).price.toString()); // in usd
        assertNull(itemOf(backpack, 29).price);

        File sheet = app().getFileStreamPath("440_prices1_v4.json");
        long twoDaysAgo = System.currentTimeMillis() - 2 * 86400000L;
        // Backdating the sheet by two days makes the refresh fetch it again; the wait accepts any
        // write more than a day newer than that.
        assertTrue(sheet.setLastModified(twoDaysAgo));
        refresh(home);
        assertTrue(idleUntil(() -> sheet.lastModified() > twoDaysAgo + 86400000L));
    }

    @Test
    public void webInventoryFallsBackToTheCacheAndMatchesBySlot() throws Exception {
        HomeActivity home = homeWith(ACCOUNT_ROW);
        BackpackFragment backpack = tab(home, "Backpack");
        // Waits for a first detail load while the web inventory still answers, before it is turned
        // off.
        assertTrue(idleUntil(() -> itemOf(backpack, 5022).extraDetail != null));

        // A new item is not placed yet, and the live web inventory fails: the cached answer is used.
        StubServer.addBackpackItem(SignInTest.ACCOUNT, 5001);
        // With the web inventory down and an unplaced item added, the refresh must still give both
        // items their detail.
        StubServer.setWebInventoryDown(true);
        refresh(home);
        BackpackItem crate = itemOf(backpack, 5022);
        BackpackItem paint = itemOf(backpack, 5037);
        assertTrue(idleUntil(() -> crate.extraDetail != null && paint.extraDetail != null));
        assertEquals("Mann Co. Supply Crate Series #30", crate.extraDetail.getName());
        assertEquals("Australium Gold", paint.extraDetail.getName());
    }

    @Test
    public void searchWordsMustAllMatchAndCommasGiveAlternatives() throws Exception {
        HomeActivity home = homeWith(ACCOUNT_ROW);
        BackpackFragment backpack = tab(home, "Backpack");
        EditText box = (EditText) toolbar(home, R.id.bp_searchbutton).findViewById(R.id.search_box);

        box.setText("rock"); // a word still being typed filters nothing
        idle();
        assertEquals(13, shown(backpack).size());
        // Words combine with "and": "vintage" alone shows 45 and 264 and "77" alone shows 45, so
        // together they show only 45.
        search(box, "vintage 77");
        assertEquals(List.of(45), shown(backpack));
        // A comma gives alternatives: each part matches one item and both are shown; the list is
        // compared sorted because the grid order is not the point here.
        search(box, "lid,away");
        assertEquals(List.of(126, 205), shownSorted(backpack));
        search(box, "strange");
        assertEquals(List.of(205), shown(backpack));
    }
}
