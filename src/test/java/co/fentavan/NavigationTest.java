/*
 * Drives the app's screens with Robolectric as a user would: opening the navigation drawer, moving
 * between the backpack, items and news screens, searching and class-filtering the item grids,
 * opening an item's detail pager, sorting its prices, and turning the screen. The private helpers
 * walk the view tree with find, tap through views or their shadows, and then idle the main looper
 * so posted work and slide animations finish before anything is asserted. choose and itemsScreen
 * build on signedInHome, start, idle and idleUntil from AppDriver, so every test begins on a
 * signed-in home screen and reaches deeper screens by the same taps. Views are looked up again
 * after each step because pages and fragments can be made afresh.
 */
package co.fentavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ActionMenuView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import co.fentavan.activities.HomeActivity;
import co.fentavan.activities.ItemsActivity;
import co.fentavan.activities.NewsActivity;
import co.fentavan.adapters.NavMenuAdapter;
import co.fentavan.news.NewsItem;
import co.fentavan.prices.Price;
import co.fentavan.schema.SchemaItem;

import com.actionbarsherlock.widget.SearchView;
import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

public class NavigationTest extends AppDriver {

    /** The first view of this type under the root that passes the test, or null. */
    private static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        // Depth-first in layout order: the root is tested before its children, and children by
        // index, so the first match in drawing order wins. The predicate only runs on views that
        // are already of the requested type.
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        // Only a ViewGroup has children to search; any other view that failed the test ends its
        // branch here.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        // Callers dereference the result directly, so a view that is not present surfaces as a
        // NullPointerException in the helper rather than as an assertion message.
        return null;
    }

    /** Lets the frames run that draw the action bar (its menu) and slide the drawer. */
    private static void frames() {
        // Runs every task and delayed message due within 200 ms of looper time. menu() and
        // choose() call this so that the action bar, with its ActionMenuView, has been drawn
        // before it is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Taps the action bar's home button and lets the drawer slide open. */
    private static ListView openDrawer(Activity activity) {
        // Clicks the menu item with the platform's home id, which is what the action bar's home
        // button sends; the assertion below checks that the screen answered by opening the drawer.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // The drawer list is recognised by its NavMenuAdapter rather than by an id, so any other
        // ListView on the screen is passed over.
        ListView drawer = find(activity.getWindow().getDecorView(), ListView.class, list -> list.getAdapter() instanceof NavMenuAdapter);
        // The cast assumes the drawer list sits directly inside the DrawerLayout.
        DrawerLayout layout = (DrawerLayout) drawer.getParent();
        // Steps at most 50 frames of 16 ms, 800 ms of looper time in all, and stops as soon as the
        // drawer reports open, so a drawer that never opens fails the assertion instead of looping
        // forever.
        for (int i = 0; i < 50 && !layout.isDrawerOpen(drawer); i++) {
            layout.computeScroll(); // what each drawn frame does while the drawer slides
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(layout.isDrawerOpen(drawer));
        return drawer;
    }

    /** Chooses a drawer row and sets up the screen it starts. */
    private static Activity choose(Activity activity, String title) throws Exception {
        ListView drawer = openDrawer(activity);
        // The row is found by its shown text, so the position is the title's index among the rows,
        // for example 1 for "Items" in the order the first test asserts.
        int position = texts(drawer).indexOf(title);
        // Calls the list's item click listener with the row view, its position and the adapter's
        // id for that row, just as a real tap would.
        drawer.performItemClick(drawer.getChildAt(position), position, drawer.getAdapter().getItemId(position));
        // Idling lets the click's activity start reach the shadow application before its intent is
        // read.
        idle();
        // getNextStartedActivity takes the most recently started intent off the queue, and start
        // creates the next screen from it; the previous activity is not finished here, so callers
        // can keep using either one.
        Activity next = start(shadowOf(app()).getNextStartedActivity());
        // Lets the new screen draw its action bar before callers look for its menu.
        frames();
        return next;
    }

    private static ItemsActivity itemsScreen() throws Exception {
        ItemsActivity items = (ItemsActivity) choose(signedInHome(), "Items");
        // The grids and the price pages read from these two managers, so both the schema for 440
        // and the item prices must be loaded before any test touches the items screen.
        assertTrue(idleUntil(() -> Fentavan.schemaManager.isLoaded(440) && Fentavan.itemPriceManager.isLoaded()));
        return items;
    }

    private static Menu menu(Activity activity) {
        frames();
        // Any ActionMenuView is accepted, so the action bar's menu view must be the first one in
        // layout order.
        return find(activity.getWindow().getDecorView(), ActionMenuView.class, view -> true).getMenu();
    }

    /** The page a pager holds at this position (made if not yet made). */
    private static View page(ViewPager pager, int position) {
        // instantiateItem returns the fragment for that position and creates it if the pager has
        // not made it yet, so pages off screen can still be read.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static GridView grid(ItemsActivity items, int tab) {
        ViewPager tabs = (ViewPager) items.findViewById(R.id.viewPager);
        // Selecting the tab and idling lets that tab's fragment build and fill its grid.
        tabs.setCurrentItem(tab);
        idle();
        // Every tab page holds a view with the same gridview id, so the grid is looked up inside
        // this tab's page only.
        return (GridView) page(tabs, tab).findViewById(R.id.gridview);
    }

    private static List<String> names(GridView grid) {
        // Names come from the adapter rather than from child views, so cells scrolled out of sight
        // are included; every entry must be a SchemaItem.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((SchemaItem) grid.getAdapter().getItem(i)).item_name);
        }
        return names;
    }

    /** Taps an item of the All Items tab and returns the detail pane's pager. */
    private static ViewPager openItem(ItemsActivity items, String name) {
        // Always uses tab 0, All Items, so the item is found without any category filter; a search
        // or class filter that is still set can hide it.
        GridView grid = grid(items, 0);
        int position = names(grid).indexOf(name);
        // The id passed is 0, so only the view and the position identify the cell. getChildAt
        // takes the adapter position, which matches a child index only while the grid is scrolled
        // to its top.
        grid.performItemClick(grid.getChildAt(position), position, 0);
        frames();
        // The detail pane holds its own pager with the same viewPager id as the tabs, so the
        // lookup starts at fragment_container to avoid finding the tab pager.
        return (ViewPager) items.findViewById(R.id.fragment_container).findViewById(R.id.viewPager);
    }

    private static void search(ItemsActivity items, String query) {
        // The search box is an action view that exists only once the menu item is expanded; the
        // SearchView is then taken as the first child of that view.
        MenuItem item = menu(items).findItem(R.id.searchItem);
        item.expandActionView();
        SearchView searchView = (SearchView) ((ViewGroup) item.getActionView()).getChildAt(0);
        // false means the query is not submitted, so the grid must change through the query text
        // listener alone; idling lets the filtered grids update.
        searchView.setQuery(query, false);
        idle();
    }

    /** Taps a class (0 Scout .. 8 Spy) in the action bar's class filter. */
    private static void filterClass(ItemsActivity items, int classIndex) {
        // Like search, the class filter is an expandable action view; its children are the class
        // buttons in the order given above, so classIndex picks one by position.
        MenuItem item = menu(items).findItem(R.id.classFilter);
        item.expandActionView();
        ((ViewGroup) item.getActionView()).getChildAt(classIndex).performClick();
        idle();
    }

    /** The rows of the Prices page: quality name, price. */
    private static List<String> priceRows(ViewPager detail) {
        // Page 1 of the detail pager is Prices. Each child of its info layout is one row, and the
        // row's texts are joined in order, so a row reads as the quality name followed by the
        // price, or as the single no-data text.
        LinearLayout info = (LinearLayout) page(detail, 1).findViewById(R.id.info);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < info.getChildCount(); i++) {
            rows.add(String.join("| ", texts(info.getChildAt(i))));
        }
        return rows;
    }

    private static void sortPrices(ItemsActivity items, String choice) {
        // Runs the price_sort menu item as if it had been tapped; the choices then show in an
        // AlertDialog, which is the latest dialog Robolectric recorded.
        menu(items).performIdentifierAction(R.id.price_sort, 0);
        idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Choices are matched by their shown label, so callers pass the dialog's own wording, such
        // as "Alphabetical".
        int position = texts(choices).indexOf(choice);
        choices.performItemClick(choices.getChildAt(position), position, choices.getAdapter().getItemId(position));
        idle();
    }

    private static View priceRowPart(ViewPager detail, int row, int part) {
        LinearLayout info = (LinearLayout) page(detail, 1).findViewById(R.id.info);
        // Part 0 is the row's quality label and part 1 is its price; the tests tap them
        // separately, one to open the stats dialog and the other to cycle the currency.
        return ((ViewGroup) info.getChildAt(row)).getChildAt(part);
    }

    @Test
    public void drawerListsTheScreensAndOpensEach() throws Exception {
        Activity home = signedInHome();
        // The drawer lists the three screens in exactly this order.
        assertEquals(Arrays.asList("Backpack", "Items", "News"), texts(openDrawer(home)));

        // choose starts from whichever screen is current, so this chain also shows that the drawer
        // is present on the items and news screens and that each row opens the matching activity
        // class.
        Activity items = choose(home, "Items");
        assertTrue(items instanceof ItemsActivity);
        Activity news = choose(items, "News");
        assertTrue(news instanceof NewsActivity);
        assertTrue(choose(news, "Backpack") instanceof HomeActivity);
    }

    @Test
    public void itemTabsSearchAndClassFilterNarrowTheItems() throws Exception {
        ItemsActivity items = itemsScreen();
        PagerAdapter tabs = ((ViewPager) items.findViewById(R.id.viewPager)).getAdapter();
        assertEquals(4, tabs.getCount());
        assertEquals(Arrays.asList("All Items", "Cosmetics", "Weapons", "Tools"),
                Arrays.asList(tabs.getPageTitle(0), tabs.getPageTitle(1), tabs.getPageTitle(2), tabs.getPageTitle(3)));
        // All Items shows every schema entry, so its count equals the size of the loaded schema.
        assertEquals(Fentavan.schemaManager.getSchema(440).size(), grid(items, 0).getAdapter().getCount());
        // In the loaded schema, Cosmetics holds exactly one item, while Weapons and Tools are each
        // checked with one member and one non-member.
        assertEquals(Arrays.asList("Earbuds"), names(grid(items, 1)));
        assertTrue(names(grid(items, 2)).contains("Scattergun"));
        assertFalse(names(grid(items, 2)).contains("Name Tag"));
        assertTrue(names(grid(items, 3)).contains("Name Tag"));
        assertFalse(names(grid(items, 3)).contains("Scattergun"));

        search(items, "GUN");
        // The search ignores case and matches inside names: "GUN" finds Scattergun and Medi Gun,
        // in this order.
        assertEquals(Arrays.asList("Scattergun", "Medi Gun"), names(grid(items, 0)));
        // Clearing the query lets the class filter below start from all items.
        search(items, "");

        filterClass(items, 0); // Scout
        // The Scout filter keeps Scout items, a hat among them, and drops Medi Gun.
        List<String> scout = names(grid(items, 0));
        assertTrue(scout.containsAll(Arrays.asList("Scattergun", "Force-A-Nature", "Bill's Hat")));
        assertFalse(scout.contains("Medi Gun"));

        search(items, "gun");
        // Search and class filter combine: of the two "gun" matches, only Scattergun passes the
        // Scout filter, which is still set.
        assertEquals(Arrays.asList("Scattergun"), names(grid(items, 0)));
    }

    @Test
    public void tappedItemOpensDisplayPricesAndInfoAndBackClosesIt() throws Exception {
        ItemsActivity items = itemsScreen();
        ViewPager detail = openItem(items, "Force-A-Nature");

        // Opening an item swaps the grid, main_item_view, for the detail pane, which starts on
        // page 0.
        assertTrue(detail.isShown());
        assertFalse(items.findViewById(R.id.main_item_view).isShown());
        assertEquals(0, detail.getCurrentItem());
        assertEquals("Display", detail.getAdapter().getPageTitle(0));
        final View display = page(detail, 0);
        List<String> shown = texts(display);
        assertEquals("Force-A-Nature", shown.get(0));
        assertEquals("Knocks back target and shooter", shown.get(1));
        // For this item the display page lists four info rows and one class.
        assertEquals(4, ((ViewGroup) display.findViewById(R.id.info)).getChildCount());
        assertEquals(1, ((ViewGroup) display.findViewById(R.id.item_class_view)).getChildCount());
        // The stand-in serves no images: the icon is the loader's fallback once loading ends.
        final ImageView icon = (ImageView) display.findViewById(R.id.icon);
        // Waits until the image load has ended, with a drawable set and the loading spinner
        // hidden.
        assertTrue(idleUntil(() -> icon.getDrawable() != null && !display.findViewById(R.id.icon_loading).isShown()));
        // getCreatedFromResId shows the drawable was made from the unknown_icon resource.
        assertEquals(R.drawable.unknown_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());

        assertEquals("Prices", detail.getAdapter().getPageTitle(1));
        // This item has two price rows.
        assertEquals(2, priceRows(detail).size());

        assertEquals("Additional Info", detail.getAdapter().getPageTitle(2));
        List<String> info = texts(page(detail, 2));
        assertTrue(info.containsAll(Arrays.asList("Minimum level: 10", "Maximum level: 10", "Item can be gift wrapped", "Item cannot be restored")));

        // The first back press only closes the detail pane and brings back the grid; the second
        // one finishes the activity.
        items.onBackPressed();
        assertFalse(detail.isShown());
        assertTrue(items.findViewById(R.id.main_item_view).isShown());
        assertFalse(items.isFinishing());
        items.onBackPressed();
        assertTrue(items.isFinishing());
    }

    @Test
    public void pricesSortKeepsItsChoiceAndRowsOpenStatsAndCycleCurrency() throws Exception {
        ItemsActivity items = itemsScreen();
        ViewPager detail = openItem(items, "Team Captain");
        detail.setCurrentItem(1);
        idle();
        // Before any sort is chosen, the rows keep the price list's own order.
        assertEquals(Arrays.asList("Unique | 1.20 keys", "Burning Flames | 95.00-110.00 keys", "Sunbeams | 140.00 keys"), priceRows(detail));

        sortPrices(items, "Alphabetical");
        // Alphabetical sorts by quality name. High to low ranks the 95.00-110.00 range between
        // 140.00 and 1.20.
        assertEquals(Arrays.asList("Burning Flames | 95.00-110.00 keys", "Sunbeams | 140.00 keys", "Unique | 1.20 keys"), priceRows(detail));
        sortPrices(items, "Price: high to low");
        assertEquals(Arrays.asList("Sunbeams | 140.00 keys", "Burning Flames | 95.00-110.00 keys", "Unique | 1.20 keys"), priceRows(detail));
        sortPrices(items, "Default order");
        // Default order must match the order that getItemPrices(378) returns; each row is compared
        // by its ending with that Price's string form.
        List<Price> natural = Fentavan.itemPriceManager.getPrices().getItemPrices(378);
        for (int i = 0; i < natural.size(); i++) {
            assertTrue(priceRows(detail).get(i).endsWith("| " + natural.get(i)));
        }
        // Setting high to low again puts Sunbeams at 140.00 keys in row 0 for the taps below, and
        // that choice carries over to the next item opened.
        sortPrices(items, "Price: high to low");

        List<String> prices = new ArrayList<String>();
        // Each tap on row 0's price moves it to the next currency, and the text is read after each
        // tap; four taps pass through three other currencies and come back to keys.
        for (int i = 0; i < 4; i++) {
            priceRowPart(detail, 0, 1).performClick();
            prices.add(texts(priceRowPart(detail, 0, 1)).get(0));
        }
        assertEquals(Arrays.asList("93.33 earbuds", "305.17 usd", "5086.20 refined", "140.00 keys"), prices);

        priceRowPart(detail, 0, 0).performClick();
        final Dialog stats = ShadowDialog.getLatestDialog();
        // The stats dialog fills in its content later, hence the wait for the effect line before
        // the item name is checked.
        assertTrue(idleUntil(() -> texts(stats.getWindow().getDecorView()).contains("Effect: Sunbeams")));
        assertTrue(texts(stats.getWindow().getDecorView()).contains("Unusual Team Captain"));
        stats.dismiss();

        // The choice stays for the next item opened.
        items.onBackPressed();
        detail = openItem(items, "Ghastly Gibus");
        detail.setCurrentItem(1);
        idle();
        // Unique 1.33 is listed before 0.05, which matches high to low still being in force for
        // the second item.
        assertEquals(Arrays.asList("Unique | 1.33 refined", "Non-craftable Non-tradable Unique | 0.05 refined"), priceRows(detail));
    }

    @Test
    public void newsComesFromTheNewsApiAndRowsExpand() throws Exception {
        Activity home = signedInHome();
        // While news is down, the screen shows a toast and leaves the list empty.
        StubServer.setNewsDown(true);
        Activity news = choose(home, "News");
        assertTrue(idleUntil(() -> "Could not retrieve news".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, ((ListView) news.findViewById(R.id.list_news)).getAdapter().getCount());

        StubServer.setNewsDown(false);
        // Choosing News from the news screen starts a new NewsActivity, which fetches the news
        // again.
        news = choose(news, "News");
        final ListView list = (ListView) news.findViewById(R.id.list_news);
        // Waits until all six items have arrived.
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 6));
        assertEquals("Smissmas 2014 is here", texts(list.getChildAt(0)).get(0));
        assertFalse(news.findViewById(R.id.progressBar).isShown());

        View row = list.getChildAt(0);
        WebView content = (WebView) row.findViewById(R.id.content_webview);
        // A row's content is HTML loaded into a WebView with loadDataWithBaseURL; the shadow keeps
        // the last data loaded, so its text can be checked.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("Smissmas has arrived"));
        int collapsed = content.getLayoutParams().height;
        NewsItem item = (NewsItem) list.getAdapter().getItem(0);
        // Each tap flips the NewsItem's isExtended flag; an extended row takes extendedHeight, and
        // a second tap brings back the collapsed height recorded above.
        list.performItemClick(row, 0, 0);
        assertTrue(item.isExtended);
        assertEquals(item.extendedHeight, content.getLayoutParams().height);
        list.performItemClick(row, 0, 0);
        assertFalse(item.isExtended);
        assertEquals(collapsed, content.getLayoutParams().height);
    }

    /** Turns the screen: the activity saves its state and a new one is made from it. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T rotate(T activity) {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        Bundle state = new Bundle();
        // Runs the teardown the platform performs for a configuration change, in its order: pause,
        // save state into a fresh Bundle, stop, destroy. The Bundle then holds all that
        // onSaveInstanceState wrote.
        system.callActivityOnPause(activity);
        system.callActivityOnSaveInstanceState(activity, state);
        system.callActivityOnStop(activity);
        system.callActivityOnDestroy(activity);
        // The views' and fragments' own state is saved beside the screen's.
        assertTrue(state.containsKey("android:viewHierarchyState"));
        // A new activity of the same class, with the same intent, is set up from the saved Bundle,
        // so its creation and state restore both see that state. The unchecked cast holds because
        // getClass on a T returns T's class.
        T turned = Robolectric.buildActivity((Class<T>) activity.getClass(), activity.getIntent()).setup(state).get();
        frames();
        return turned;
    }

    @Test
    public void turningTheScreenKeepsTheTabAndTheOpenItem() throws Exception {
        HomeActivity home = signedInHome();
        tab(home, "Options");
        HomeActivity turned = rotate(home);
        ViewPager tabs = (ViewPager) turned.findViewById(R.id.viewPager);
        // The restored pager shows the Options tab that was chosen before the turn.
        assertEquals("Options", tabs.getAdapter().getPageTitle(tabs.getCurrentItem()));
        // The tabs' restored fragments still do their work: a Users row shows that backpack.
        ListView users = (ListView) turned.findViewById(R.id.user_list);
        // The restored Users fragment must still load its three rows, and tapping row 1 must still
        // show that backpack, whose text 8/100 then appears.
        assertTrue(idleUntil(() -> users.getAdapter().getCount() == 3));
        users.performItemClick(null, 1, users.getAdapter().getItemId(1));
        assertTrue(idleUntil(() -> texts(turned.getWindow().getDecorView()).contains("8/100")));

        ItemsActivity items = itemsScreen();
        // An item opened on its Prices page is the state to keep across the second turn.
        openItem(items, "Knife").setCurrentItem(1);
        idle();
        // rotate destroys the old activity and returns the new one, so later lookups must use the
        // returned activity.
        items = rotate(items);
        assertTrue(items.findViewById(R.id.fragment_container).isShown());
        ViewPager detail = (ViewPager) items.findViewById(R.id.fragment_container).findViewById(R.id.viewPager);
        assertEquals(1, detail.getCurrentItem());
        // Knife has no prices, so the restored Prices page shows the single no-data row.
        assertEquals(Arrays.asList("No price data found"), priceRows(detail));
        assertFalse(items.findViewById(R.id.main_item_view).isShown());
    }

    @Test
    public void freeBuildShowsAnAdOnHomeAndItems() throws Exception {
        Activity home = signedInHome();
        // The free build puts a shown ad view, whose text is "Ad", on both the home and the items
        // screens.
        AdView ad = find(home.getWindow().getDecorView(), AdView.class, view -> true);
        assertTrue(ad.isShown());
        assertEquals("Ad", ad.getText().toString());

        Activity items = choose(home, "Items");
        ad = find(items.getWindow().getDecorView(), AdView.class, view -> true);
        assertTrue(ad.isShown());
        assertEquals("Ad", ad.getText().toString());
    }

    @Test
    public void priceRowsNameEachVariantAndItemsWithoutPricesSaySo() throws Exception {
        ItemsActivity items = itemsScreen();
        ViewPager detail = openItem(items, "Ghastly Gibus");
        // A variant's row names its qualities before the base quality, for example the
        // non-craftable, non-tradable Unique row.
        assertTrue(priceRows(detail).contains("Non-craftable Non-tradable Unique | 0.05 refined"));
        items.onBackPressed();

        detail = openItem(items, "Supply Crate");
        // Supply Crate has one row per number, each row prefixed with that number.
        assertEquals(Arrays.asList("#30 Unique | 0.05 refined", "#45 Unique | 0.11 refined"), priceRows(detail));
        items.onBackPressed();

        detail = openItem(items, "Knife");
        // An item without prices shows a single row saying so.
        assertEquals(Arrays.asList("No price data found"), priceRows(detail));
    }

    @Test
    public void searchWhileAnItemIsOpenShowsTheGridAndCombinesWithClasses() throws Exception {
        ItemsActivity items = itemsScreen();
        ViewPager detail = openItem(items, "Knife");
        assertTrue(detail.isShown());

        search(items, "wrench");
        // Searching while the detail pane is open hides the pane and shows the filtered grid.
        assertFalse(detail.isShown());
        assertEquals(Arrays.asList("Wrench"), names(grid(items, 0)));

        // The query stays while the class filter is open; tapping a class twice takes it out again.
        filterClass(items, 8); // Spy
        // Spy together with "wrench" matches nothing; the second tap on Spy removes that class,
        // and the query alone gives Wrench again.
        assertEquals(Arrays.asList(), names(grid(items, 0)));
        filterClass(items, 8);
        assertEquals(Arrays.asList("Wrench"), names(grid(items, 0)));
    }
}
