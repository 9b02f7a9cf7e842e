/*
 * Checks the item stats dialog and the long-press options list of the backpack grid, driving the
 * UI as a person would under Robolectric. Helpers open a player's backpack, either from a Users
 * row or through the friends dialog and Quick view. position() finds a cell by defindex, tap() and
 * longPress() open the dialogs, and texts(), options() and choose() read what they show and the
 * intents they start. Every dialog lookup goes through ShadowDialog.getLatestDialog, so each
 * helper must run right after the dialog it reads has opened.
 */
package co.fentavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.fentavan.activities.HomeActivity;
import co.fentavan.backpack.BackpackItem;
import co.fentavan.dialogs.ItemStatDialog;
import co.fentavan.dialogs.ItemStatListOptionDialog;
import co.fentavan.dialogs.PlayerOptionDialog;
import co.fentavan.dialogs.TF2Item3DDialog;
import co.fentavan.fragments.BackpackFragment;
import co.fentavan.tf2.TF2Item;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Each test starts a fresh signed-in app through AppDriver's helpers and idles the main looper
 * between UI steps, so a step only sees work that has finished.
 */
public class ItemDetailsTest extends AppDriver {
    /** Rows of the Users tab: the account follows itself, Doktor Mike and Private Pyro. */
    private static final int ACCOUNT_ROW = 0, MIKE_ROW = 1;
    /** Engie Ed: a friend of the account, not followed. */
    private static final String ENGIE = "76561197962345678";

    /** Starts the app signed in, taps the player's row in the Users tab and shows the Backpack tab's grid. */
    private static GridView backpackOf(int row) throws Exception {
        // homeWith taps the given Users row; grid then reads the Backpack tab fragment's view.
        return grid(homeWith(row));
    }

    /** Shows Engie Ed's backpack as a person would: the account's friends, his row, Quick view. */
    private static GridView backpackOfEngie() throws Exception {
        HomeActivity home = signedInHome();
        ListView users = (ListView) home.findViewById(R.id.user_list);
        // getChildAt needs laid-out rows, not just adapter items, so the wait is on child views.
        assertTrue(idleUntil(() -> users.getChildCount() > 0));
        // Long-pressing the first row, the account's own, opens the player menu as an alert
        // dialog.
        assertTrue(users.getChildAt(0).performLongClick());
        idle();
        ListAdapter menu = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        // The menu item is matched by title, so menu order can change; if no title matches nothing
        // is clicked and the wait on the friends list fails.
        for (int i = 0; i < menu.getCount(); i++) {
            if ("Show friends".equals(((MenuItem) menu.getItem(i)).getTitle().toString())) {
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            }
        }
        idle();
        ListView friends = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.user_list);
        // Three friends are expected; the loop finds ENGIE by steamid, not by position.
        assertTrue(idleUntil(() -> friends.getAdapter().getCount() == 3));
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            if (ENGIE.equals(((Player) friends.getAdapter().getItem(i)).steamid)) {
                friends.performItemClick(null, i, 0);
            }
        }
        idle();
        // Quick view must both select ENGIE and show the Backpack tab before the wait ends.
        ShadowDialog.getLatestDialog().findViewById(R.id.quickview).performClick();
        assertTrue(idleUntil(() -> ENGIE.equals(Fentavan.userManager.getSelectedUser().steamid) && backpackShown()));
        return grid(home);
    }

    private static GridView grid(HomeActivity home) {
        BackpackFragment backpack = tab(home, "Backpack");
        return (GridView) backpack.getView().findViewById(R.id.gridview);
    }

    private static int position(GridView grid, int defindex) {
        // Linear scan returning the first cell with that defindex: a duplicate defindex is
        // reachable only at its first cell, and a missing one fails the test.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((BackpackItem) grid.getAdapter().getItem(i)).defindex == defindex) {
                return i;
            }
        }
        throw new AssertionError("no item " + defindex);
    }

    /** Taps the item's cell and returns the stats dialog it opens. */
    private static ItemStatDialog tap(GridView grid, int defindex) {
        // A null view and id 0 are enough for the grid's click listener, which opens the stats
        // dialog as the newest dialog.
        grid.performItemClick(null, position(grid, defindex), 0);
        idle();
        return (ItemStatDialog) ShadowDialog.getLatestDialog();
    }

    /** Long-presses the item's cell and returns the options list it opens over the stats dialog. */
    private static ItemStatListOptionDialog longPress(GridView grid, int defindex) {
        int position = position(grid, defindex);
        // The long-click listener is called directly with a null view and id 0; the dialog it
        // opens becomes the latest.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, 0);
        idle();
        return (ItemStatListOptionDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> texts(Dialog dialog) {
        // Reads every text under the window's decor view, so all lines of the dialog are seen
        // whatever layout holds them.
        return texts(dialog.getWindow().getDecorView());
    }

    private static TextView text(Dialog dialog, int id) {
        return (TextView) dialog.findViewById(id);
    }

    private static List<String> options(ItemStatListOptionDialog list) {
        ListView view = (ListView) list.findViewById(R.id.item_stat_list);
        List<String> options = new ArrayList<String>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Entries are trimmed, so tests and choose() compare titles without surrounding
            // spaces.
            options.add(((String) view.getAdapter().getItem(i)).trim());
        }
        return options;
    }

    /** Taps the list's option and returns the intent it starts, if any. */
    private static Intent choose(ItemStatListOptionDialog list, String option) {
        ListView view = (ListView) list.findViewById(R.id.item_stat_list);
        // Positions in the trimmed list match the adapter's, so the index found here is the one to
        // click.
        int i = options(list).indexOf(option);
        assertTrue(option + " in " + options(list), i >= 0);
        view.performItemClick(null, i, view.getAdapter().getItemId(i));
        idle();
        // getNextStartedActivity removes and returns the oldest unread started intent, or null
        // when the option started none.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The page the shown 3D dialog loaded into its WebView. */
    private static ShadowWebView.LoadDataWithBaseURL viewerPage() {
        TF2Item3DDialog viewer = (TF2Item3DDialog) ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        // Returns the last loadDataWithBaseURL call recorded for the viewer's WebView.
        return shadowOf((WebView) viewer.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
    }

    // Job 1
    @Test
    public void tappingAnItemShowsItsStats() throws Exception {
        GridView grid = backpackOf(ACCOUNT_ROW);

        ItemStatDialog hat = tap(grid, 126);
        assertEquals("\"Lucky Lid\"", text(hat, R.id.name).getText().toString());
        // Compared with the colour TF2Item.getColor itself returns for 6, so the test follows the
        // app's own colour table.
        assertEquals(TF2Item.getColor(6), text(hat, R.id.name).getCurrentTextColor());
        assertEquals("Bill's Hat", text(hat, R.id.rename).getText().toString());
        assertTrue(text(hat, R.id.rename).isShown());
        assertEquals("Level 10 Hat", text(hat, R.id.level).getText().toString());
        assertEquals("Origin: Traded", text(hat, R.id.origin).getText().toString());
        TextView description = text(hat, R.id.item_description);
        // The description starts clamped to 3 lines; a tap lifts the limit to Integer.MAX_VALUE.
        assertEquals(3, description.getMaxLines());
        description.performClick();
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());
        View paint = hat.findViewById(R.id.paint_view);
        assertTrue(paint.isShown());
        paint.performClick();
        // Tapping the paint swatch names the paint in a toast.
        assertEquals("Australium Gold", ShadowToast.getTextOfLatestToast());
        ViewGroup classes = (ViewGroup) hat.findViewById(R.id.item_class_view);
        assertEquals(3, classes.getChildCount()); // any class, dim; then Scout and Soldier, equipped
        // The first child uses alpha 110, while the equipped classes, found by view ids 0 and 1,
        // use 220.
        assertEquals(110, ((ImageView) classes.getChildAt(0)).getImageAlpha());
        assertEquals(220, ((ImageView) classes.findViewById(0)).getImageAlpha());
        assertEquals(220, ((ImageView) classes.findViewById(1)).getImageAlpha());

        // Each tap opens a new stats dialog and texts() reads it, so one test covers lines of
        // several item kinds.
        assertTrue(texts(tap(grid, 45)).contains("• Crafted by Fenta Tester"));
        assertTrue(texts(tap(grid, 5022)).contains("Crate Series #30")); // a Steam description line
        List<String> strange = texts(tap(grid, 205));
        assertTrue(strange.toString(), strange.containsAll(List.of("Kills: 1337", "Critical Kills: 42", "\"Rockets away!\"",
                "• Halloween: Exorcism (spell only active during event)")));
        assertTrue(texts(tap(grid, 378)).contains("Effect: Burning Flames"));
        assertTrue(texts(tap(grid, 116)).containsAll(List.of("Not Tradable", "Not Usable in Crafting")));
    }

    // Job 2
    @Test
    public void priceShowsEveryCurrencyAndTapCyclesIt() throws Exception {
        GridView grid = backpackOf(ACCOUNT_ROW);
        ItemStatDialog hat = tap(grid, 126);
        TextView suggested = text(hat, R.id.suggest_value_text);

        // The suggested value starts in refined, and the price row lists all four currencies at
        // once, with the current one in bold.
        assertEquals("Suggested value: 94.46 refined", suggested.getText().toString());
        assertEquals(List.of("94.46", "2.60", "1.73", "5.67"), texts(hat.findViewById(R.id.price_view)));
        assertEquals(Typeface.BOLD, text(hat, R.id.tf2_refined_text).getTypeface().getStyle());
        suggested.performClick();
        // Each tap moves to the next currency: refined, keys, earbuds, usd, then back to refined.
        assertEquals("Suggested value: 2.60 keys", suggested.getText().toString());
        assertEquals(Typeface.BOLD, text(hat, R.id.tf2_key_text).getTypeface().getStyle());
        suggested.performClick();
        assertEquals("Suggested value: 1.73 earbuds", suggested.getText().toString());
        // A tap on the price row cycles the currency just as a tap on the text does.
        hat.findViewById(R.id.price_view).performClick();
        assertEquals("Suggested value: 5.67 usd", suggested.getText().toString());
        suggested.performClick();
        assertEquals("Suggested value: 94.46 refined", suggested.getText().toString());
    }

    // Job 3
    @Test
    public void marketPriceOverviewShowsForItemsWithAMarketName() throws Exception {
        GridView grid = backpackOf(ACCOUNT_ROW);
        ItemStatDialog crate = tap(grid, 5022);
        TextView market = text(crate, R.id.market_price_view);
        // The market line fills in after the dialog shows, so its visibility is awaited before the
        // text is read.
        assertTrue(idleUntil(market::isShown));
        assertEquals("Starting at $0.03 (2,145 available)", market.getText().toString());
    }

    // Job 4
    @Test
    public void giftedByLineOpensThePlayerOptions() throws Exception {
        GridView grid = backpackOf(MIKE_ROW);
        ItemStatDialog earbuds = tap(grid, 143);
        View gift = null;
        ViewGroup lines = (ViewGroup) earbuds.findViewById(R.id.unique_descriptions);
        for (int i = 0; i < lines.getChildCount(); i++) {
            // The gift line is searched by its text; gift stays null if no line matches, and the
            // click below then throws.
            if ("• Gift from: Fenta Tester".equals(((TextView) lines.getChildAt(i)).getText().toString())) {
                gift = lines.getChildAt(i);
            }
        }
        gift.performClick();
        idle();
        // Tapping the gift line closes the stats dialog and opens the player options for the
        // giver.
        assertFalse(earbuds.isShowing());
        PlayerOptionDialog options = (PlayerOptionDialog) ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());
        options.findViewById(R.id.quickview).performClick();
        // Quick view there selects the account, the giver the line names, and shows its backpack.
        assertTrue(idleUntil(() -> SignInTest.ACCOUNT.equals(Fentavan.userManager.getSelectedUser().steamid) && backpackShown()));
    }

    // Job 5
    @Test
    public void longPressOpensTheOptionsList() throws Exception {
        GridView grid = backpackOf(ACCOUNT_ROW);
        ItemStatListOptionDialog list = longPress(grid, 205);
        assertTrue(list.isShowing());
        // The list can show before all its entries arrive, so the test waits for 5.
        assertTrue(options(list).toString(), idleUntil(() -> options(list).size() == 5));
        assertEquals(List.of("View official wiki page", "View stats on backpack.tf", "View item history on backpack.tf",
                "View demonstration video", "View 3D Model"), options(list));

        // Each choice starts an activity, and the test reads its data string to check the link.
        assertEquals("http://wiki.teamfortress.com/scripts/itemredirect.php?lang=en_US&id=205",
                choose(list, "View official wiki page").getDataString());
        assertEquals("http://backpack.tf/stats/205/11/0", choose(list, "View stats on backpack.tf").getDataString());
        assertEquals("http://backpack.tf/item/1000000140", choose(list, "View item history on backpack.tf").getDataString());
        Intent video = choose(list, "View demonstration video");
        // The video opens as a plain ACTION_VIEW of its link.
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://www.youtube.com/embed/3xqzA1mJ2yE", video.getDataString());
    }

    // Job 6
    @Test
    public void view3DModelLoadsTheWikiViewer() throws Exception {
        GridView grid = backpackOf(ACCOUNT_ROW);
        ItemStatListOptionDialog list = longPress(grid, 205);
        assertTrue(idleUntil(() -> options(list).contains("View 3D Model")));
        System.gc(); // the viewer markup must outlive a collection
        choose(list, "View 3D Model");

        ShadowWebView.LoadDataWithBaseURL page = viewerPage();
        // The page is loaded with the wiki as base URL, so relative references resolve there, and
        // the style, jQuery and the viewer script must be inlined.
        assertEquals("http://wiki.teamfortress.com/", page.baseUrl);
        assertTrue(page.data.contains("<div class=\"viewer-3d\" data-id=\"18\""));
        assertTrue(page.data.contains(".viewer-3d-frame { display: none; }")); // raw/style
        assertTrue(page.data.contains("jQuery v3.8.0")); // raw/jquery
        assertTrue(page.data.contains("$('.viewer-3d').each")); // raw/threed
    }

    @Test
    public void recipeLinesStrangeCountersInAnyOrderAndTheUnplacedFlag() throws Exception {
        // ENGIE's backpack is reached through the friends dialog because he is not followed.
        GridView grid = backpackOfEngie();

        ItemStatDialog recipe = tap(grid, 20005);
        assertEquals("Collector's Scattergun Chemistry Set", text(recipe, R.id.name).getText().toString());
        // A recipe lists its output prefixed with "+" and each input as "- name xcount".
        assertEquals(List.of("+Collector's Scattergun", "- Scattergun x200"), texts(recipe.findViewById(R.id.descriptions)));
        // The second counter's type (293) comes before its count (294).
        assertEquals(List.of("Kills: 25", "Kill Assists: 9"), texts(tap(grid, 18).findViewById(R.id.stranges)));
        // In ENGIE's backpack, 5022 must carry the unplaced flag.
        assertTrue(texts(tap(grid, 5022)).contains("New item, not yet placed in the backpack"));
    }

    @Test
    public void dialogIconNameAnd3DLineOpenTheirViews() throws Exception {
        GridView grid = backpackOf(ACCOUNT_ROW);
        ItemStatDialog launcher = tap(grid, 205);
        View line3D = launcher.findViewById(R.id.text_3d);
        // The 3D line appears after the dialog shows, so the test waits for it before clicking.
        assertTrue(idleUntil(line3D::isShown));
        System.gc(); // the viewer markup must outlive a collection
        line3D.performClick();
        idle();
        assertTrue(viewerPage().data.contains("<div class=\"viewer-3d\""));

        launcher.findViewById(R.id.icon).performClick();
        idle();
        // The wiki is parsed already: its entries are there at once.
        assertEquals(5, options((ItemStatListOptionDialog) ShadowDialog.getLatestDialog()).size());
        ItemStatDialog hat = tap(grid, 126); // not a weapon: no wiki
        // The name opens the options list too; for this hat it has 3 entries, 2 fewer than the
        // weapon's 5, and its 3D line stays hidden.
        hat.findViewById(R.id.name).performClick();
        idle();
        assertEquals(3, options((ItemStatListOptionDialog) ShadowDialog.getLatestDialog()).size());
        assertFalse(hat.findViewById(R.id.text_3d).isShown());
    }

    @Test
    public void twoColourPaintAveragePriceAndAnItemWithoutPrice() throws Exception {
        GridView grid = backpackOf(MIKE_ROW);
        ItemStatDialog paint = tap(grid, 5046);
        TextView market = text(paint, R.id.market_price_view);
        assertTrue(idleUntil(market::isShown));
        assertEquals("Average price $0.92 (12 available)", market.getText().toString()); // no lowest price
        paint.findViewById(R.id.paint_view).performClick();
        // A two-colour paint also names its paint in the toast.
        assertEquals("Team Spirit", ShadowToast.getTextOfLatestToast());

        ItemStatDialog medigun = tap(grid, 29);
        medigun.findViewById(R.id.origin).performClick(); // a tap that cycles the currency, with no price
        // With no price, the suggested text and price row are not shown, while the market line is
        // exactly INVISIBLE, keeping its space in the layout.
        assertFalse(medigun.findViewById(R.id.suggest_value_text).isShown());
        assertFalse(medigun.findViewById(R.id.price_view).isShown());
        assertEquals(View.INVISIBLE, medigun.findViewById(R.id.market_price_view).getVisibility());
    }
}
