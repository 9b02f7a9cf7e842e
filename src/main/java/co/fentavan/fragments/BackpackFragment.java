package co.fentavan.fragments;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import co.fentavan.Fentavan;
import co.fentavan.OnItemListener;
import co.fentavan.Player;
import co.fentavan.R;
import co.fentavan.TF2Wiki;
import co.fentavan.adapters.BackpackGridAdapter;
import co.fentavan.backpack.Backpack;
import co.fentavan.backpack.BackpackItem;
import co.fentavan.dialogs.FilterDialog;
import co.fentavan.dialogs.InventoryPrivacyNotification;
import co.fentavan.dialogs.ItemStatDialog;
import co.fentavan.dialogs.ItemStatListOptionDialog;
import co.fentavan.dialogs.SearchDialog;
import co.fentavan.dialogs.SortItemDialog;
import co.fentavan.managers.ItemManager;
import co.fentavan.managers.SchemaManager;
import co.fentavan.managers.TabManager;
import co.fentavan.schema.SchemaItem;
import co.fentavan.tf2.ItemFilter;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Grid of the selected user's backpack items. It follows schema loading, item fetching, filtering
 * and tab changes through listeners added in onResume and removed in onPause, so those events only
 * reach a resumed fragment.
 */
public class BackpackFragment extends FentavanBaseFragment
        implements SchemaManager.OnSchemaListener, ItemFilter.OnFilterListener,
        TabManager.TabChangeListener, OnItemListener {
    public static final String TAG = "BackpackFragment";

    private GridView mGridView;
    // Item filter
    private ItemFilter mFilteredList;
    private BackpackGridAdapter mGridAdapter;
    private Bundle args;

    private ViewGroup bpView;
    private View loading_view;
    private MenuItem mi_bp_count;
    private MenuItem mi_bp_refresh;
    private MenuItem mi_bp_refresh_stop;
    private TextView mPrivateText;
    private MenuItem mUserItem;
    /**
     * Static, so every instance of this fragment shares one toolbar and it outlives any single
     * view. toolbarCheck inflates it again whenever it is no longer a child of the current
     * home_main_view.
     */
    private static View toolbar;

    private int filter;

    private boolean _isVisible;

    /**
     * Read once when the class is loaded, so this holds whatever Fentavan.schemaManager referenced
     * at that moment.
     */
    private static SchemaManager schemaManager = Fentavan.schemaManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        args = getArguments();
        Context ctx = getActivity().getApplicationContext();

        // User selected item types filter
        if (args == null) {
            // With no arguments the filter type is 0. The same value is sent as the value of every
            // analytics event below.
            this.filter = 0;
        } else {
            this.filter = args.getInt("filtertype");
        }

        // Set up adapter
        mFilteredList = ItemFilter.createFilteredList(
                Fentavan.itemManager.getSelectedUserItems(), this.filter);
        // The adapter is built on mFilteredList, so the grid only shows a rebuilt filter cache
        // after notifyDataSetChanged runs.
        mGridAdapter = new BackpackGridAdapter(ctx,
                mFilteredList,
                Fentavan.itemManager.getGameID());

        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        loading_view = inflater.inflate(R.layout.backpack_loading, container, false);
        bpView = (ViewGroup) inflater.inflate(R.layout.backpack, container, false);
        // The loading view is added on top of the backpack layout. It starts hidden unless the
        // selected backpack is still loading, and showLoadingView/hideLoadingView toggle it
        // afterwards.
        bpView.addView(loading_view);
        // if we have a backpack loaded already, hide this
        if (!Fentavan.itemManager.isLoadingSelected()) {
            loading_view.setVisibility(View.GONE);
        }

        mGridView = (GridView) bpView.findViewById(R.id.gridview);
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                BackpackItem item = mGridAdapter.getItem(position);
                openStatsDialog(item, false);
            }
        });

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                                           int position, long id) {
                BackpackItem item = mGridAdapter.getItem(position);
                openStatsDialog(item, true);
                return true;
            }
        });
        mGridView.setFastScrollEnabled(true);

        mPrivateText = (TextView) bpView.findViewById(R.id.backpack_private_text);

        return bpView;
    }

    /**
     * A long press (showList true) also opens the option list dialog on top of the stats dialog.
     * The wiki fetch starts only on Honeycomb or later and only for weapons, and both dialogs
     * share the same TF2Wiki instance.
     */
    public void openStatsDialog(BackpackItem item, boolean showList) {
        SchemaItem sItem = schemaManager.getSchema(Fentavan.GAME_ID_TF2).getItem(item.defindex);
        TF2Wiki wiki = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && SchemaItem.isWeapon(sItem)) {
            wiki = new TF2Wiki(item);
            wiki.fetch(TF2Wiki.GET_YOUTUBE | TF2Wiki.GET_3D);
        }
        ItemStatDialog statsDialog = new ItemStatDialog(getActivity());
        statsDialog.show();
        statsDialog.setItem(item);
        if (wiki != null) {
            statsDialog.setTF2Wiki(wiki);
        }
        if (showList) {
            ItemStatListOptionDialog statOptions = new ItemStatListOptionDialog(getActivity(), item);
            if (wiki != null) {
                statOptions.setTF2Wiki(wiki);
            }
            statOptions.show();
        }
        // analytics
        if (showList) {
            sendEvent("ui_action", "button_press", "open_item_stats_backpack_and_menu", filter);
        } else {
            sendEvent("ui_action", "button_press", "open_item_stats_backpack", filter);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.backpack, menu);
        mi_bp_count = menu.findItem(R.id.bp_count);
        mi_bp_refresh = menu.findItem(R.id.bp_refresh);
        mi_bp_refresh_stop = menu.findItem(R.id.bp_refresh_stop);
        mUserItem = menu.findItem(R.id.bp_user_name_selected);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        setPlayerName();
        updateItemCount();
        showCurrentStatus();
    }

    /**
     * When no user is selected this calls mUserItem directly, so it relies on onCreateOptionsMenu
     * having run. Phones then show "Add User" and tablets hide the item.
     */
    public void setPlayerName() {
        String name;
        Player selectedUser = Fentavan.userManager.getSelectedUser();
        if (selectedUser != null) {
            name = selectedUser.getNick();
        } else {
            boolean isTabletView = getActivity().getResources().getBoolean(R.bool.isTabletView);
            if (!isTabletView) {
                name = "Add User";
                mUserItem.setVisible(true);
            } else {
                name = "";
                mUserItem.setVisible(false);
            }
        }

        if (mUserItem != null) {
            mUserItem.setTitle(name);
        }
    }

    /**
     * The loading view shows while the current game's schema is not loaded or while the filter is
     * rebuilding. Both conditions are checked again on every call.
     */
    public void showCurrentStatus() {
        // If the schema isn't loaded and loading, or if the filter is on it's way
        this.showLoading(!Fentavan.schemaManager.isLoaded(Fentavan.getGameID()) 
                || mFilteredList.isRebuilding());
        // Update the refresh button with the proper action
        setLoadingMenuStatus(Fentavan.itemManager.isFetchingSelected());
    }

    /**
     * Exactly one of refresh and stop is visible. Before the menu is created this does nothing.
     */
    public void setLoadingMenuStatus(boolean isLoading) {
        if (mi_bp_refresh != null && mi_bp_refresh_stop != null) {
            if (isLoading) { // stop refresh only
                mi_bp_refresh.setVisible(false);
                mi_bp_refresh_stop.setVisible(true);
            } else { // normal refresh only
                mi_bp_refresh.setVisible(true);
                mi_bp_refresh_stop.setVisible(false);
            }
        }
    }

    public void showLoading(boolean isLoading) {
        if (isLoading) {
            this.showLoadingView();
        } else {
            this.hideLoadingView();
        }
    }

    public void updateItemCount() {
        if (mi_bp_count != null) {
            // The first number is the filtered count, so it can be lower than the total. For
            // example, 40 matching items in a 300 slot backpack reads "40/300".
            mi_bp_count.setTitle(mGridAdapter.getCount() + "/" + Fentavan.itemManager.getBackpackSize());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Handle item selection
        if (item.getItemId() == R.id.bp_user_name_selected) {
            Fentavan.tabManager.setTab("Users");
            sendEvent("ui_action", "button_press", "goto_user_button", filter);
            result = true;
        } else if (item.getItemId() == R.id.bp_refresh) {
            // With no selected user, refresh does nothing but still returns true, so the menu
            // event is consumed.
            Player user = Fentavan.userManager.getSelectedUser();
            if (user != null) {
                Fentavan.itemManager.fetchSelectedUserBackpack();
                sendEvent("ui_action", "button_press", "refresh_backpack_button", filter);
            }
            result = true;
        } else if (item.getItemId() == R.id.bp_refresh_stop) {
            Fentavan.itemManager.cancelSelectedFetchBackpack();
            Fentavan.itemManager.loadSelectedUserBackpack();
            sendEvent("ui_action", "button_press", "stop_refresh_button", filter);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void hideLoadingView() {
        if (loading_view != null) {
            loading_view.setVisibility(View.GONE);
        }
    }

    public void showLoadingView() {
        if (loading_view != null) {
            loading_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The toolbar is a view that stays active when switching across different ViewPager tabs,
     * it's a problem because it will display as default visibility unless we hide it explicitely
     * in the other tab fragments that wish to hide it (when their visibility to user is false)
     */
    private void toolbarCheck() {
        // reattach the toolbar to the home_main_view
        ViewGroup parent = (ViewGroup) this.getActivity().findViewById(R.id.home_main_view);
        // Inflate on first use, or when the existing toolbar belongs to a different view hierarchy
        // than the current home_main_view. It is only made visible here if this fragment's tab is
        // the current one.
        if (toolbar == null || toolbar.getParent() != parent) {
            // inflating with attachToRoot returns the parent, so look the toolbar up inside it
            toolbar = LayoutInflater.from(this.getActivity()).inflate(R.layout.backpack_toolbar, parent, true);
            toolbar = toolbar.findViewById(R.id.backpackToolbar);
            String className = this.getClass().getName();
            if (Fentavan.tabManager.getCurrentTabClassName().equals(className)) {
                toolbar.setVisibility(View.VISIBLE);
            }
            // A newly inflated toolbar has no click listeners, so they must be attached again
            // every time.
            attachToolbarEvents();
        }
    }

    private void attachToolbarEvents() {
        ImageButton btn = (ImageButton) toolbar.findViewById(R.id.bp_sortbutton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // create dialog
                Dialog dialog = new SortItemDialog(v.getContext());
                dialog.setTitle("Sort Items");
                dialog.show();

            }
        });

        final ImageButton searchbtn = (ImageButton) toolbar.findViewById(R.id.bp_searchbutton);
        searchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // create search dialog class
                Dialog dialog = new SearchDialog(v.getContext(), searchbtn);
                dialog.show();
            }
        });

        final ImageButton filterbtn = (ImageButton) toolbar.findViewById(R.id.bp_filterbutton);
        filterbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // create dialog
                Dialog dialog = new FilterDialog(v.getContext(), filterbtn);
                dialog.show();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This flag decides whether new items are marked seen and whether the privacy dialog is
        // shown.
        _isVisible = isVisibleToUser;
    }

    public boolean isVisibleToUser() {
        return _isVisible;
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbarCheck();
        Fentavan.schemaManager.addSchemaListeners(this);
        Fentavan.tabManager.addOnTabChangeListener(this);
        Fentavan.itemManager.addItemListener(this);
        // Each listener added here has a matching remove in onPause. Keep the two lists in step.
        mFilteredList.addOnFilterListener(this);
        // We need this check, since if the user has no schema loaded, having the fragment load
        // all the items on creation, might result in some errors.
        // We need the count of # of items to create the cache of views
        // the cache rebuild has the check for the schema being loaded, so we can safely
        // call it here.
        // anyways, calling this too early would mean a cache rebuild too early also
        if (schemaManager.isLoaded(Fentavan.getGameID())) {
            // Rebuild cache if it's old (uncached)
            if (mFilteredList.isCacheOld()) {
                mFilteredList.rebuildCache();
            }
            // The adapter is attached only once the current game's schema is loaded. Otherwise
            // onLoadSchema attaches it later.
            mGridView.setAdapter(mGridAdapter);
        }

        // The private notice is reset on every resume and then shown only if the filtered list
        // reports the backpack as private.
        mPrivateText.setVisibility(View.GONE);

        // hide or show, given backpack privacy data
        if (mFilteredList.isPrivate()) {
            mPrivateText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clean some of the data
        mGridView.setAdapter(null);
        mGridView.destroyDrawingCache();

        Fentavan.schemaManager.removeSchemaListeners(this);
        Fentavan.tabManager.removeOnTabChangeListener(this);
        Fentavan.itemManager.removeItemListener(this);

        mFilteredList.removeOnFilterListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Destroying Fragment");
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onTabChange(Class<?> active) {
        String className = this.getClass().getName();
        if (active.getName().equals(className)) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    // item listener
    @Override
    public void onSortItems() {
        mFilteredList.rebuildCache();
        // update count
        updateItemCount();
        showCurrentStatus();
        Log.d(TAG, "event backpack sorted");
    }

    @Override
    public void onBackpack(Player user, Backpack backpack, int flags) {
        // Events for other users and for scheduled fetches are ignored. A non-null mUserItem means
        // the menu already exists.
        if (Fentavan.userManager.isSelectedUser(user) && !ItemManager.isScheduled(flags)) {
            if (mUserItem != null) {
                setPlayerName();
                // check that another menu didnt offset our toolbar
                toolbarCheck();
                toolbar.setVisibility(View.VISIBLE);
            }
            // Only a backpack with status SUCCESS clears the private notice. A backpack that arrives in
            // the background or during a refresh leaves the new-item state untouched.
            if (backpack != null && backpack.status == Backpack.SUCCESS) {
                // seen new items only if we're visible, and we're not in the process
                // of fetching new data from manager
                if (isVisibleToUser() && !Fentavan.itemManager.isFetchingSelected()) {
                    Fentavan.itemManager.seenNewItems();
                }
                mPrivateText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackpackExtended() {
        // Call notifyDataSetChanged so we update the grid view
        // We must ensure we call this method from the main thread otherwise it WILL crash
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * The cache is rebuilt and the grid refreshed even when hidden, but the dialog only appears
     * when the fragment is visible.
     */
    @Override
    public void onBackpackPrivate(Player user) {
        showCurrentStatus();
        mPrivateText.setVisibility(View.VISIBLE);
        mFilteredList.rebuildCache();
        mGridAdapter.notifyDataSetChanged();
        // If we're visible, show the dialog with the error
        if (this.isVisibleToUser()) {
            InventoryPrivacyNotification dialog = new InventoryPrivacyNotification(getActivity());
            dialog.show();
        }
    }

    @Override
    public void onFetchingItems(Player user, int flags) {
        // The private notice is hidden for a fetch by any user. The status update below is limited
        // to the selected user and non-scheduled fetches.
        mPrivateText.setVisibility(View.GONE);
        if (Fentavan.userManager.isSelectedUser(user) && !ItemManager.isScheduled(flags)) {
            showCurrentStatus();
        }
        Log.d(TAG, "event fetching items");
    }

    @Override
    public void onFetchedItems(Player user, int flags) {
    }


    @Override
    public void onFetchedItemsFailure(Player user, int flags) {
        if (Fentavan.userManager.isSelectedUser(user) && !ItemManager.isScheduled(flags)) {
            showCurrentStatus();
            Log.d(TAG, "event fetch fail");
        }
    }

    // Filter listener functions
    @Override
    public void onFilterInvalid() {
        Log.d(TAG, "onFilterInvalid");
        // While the rebuild runs, showCurrentStatus sees isRebuilding and shows the loading view.
        mFilteredList.rebuildCache();
        showCurrentStatus();
    }

    @Override
    public void onFilterComplete() {
        Log.d(TAG, "onFilterComplete" + this.filter);
        // Call notifyDataSetChanged so we update the grid view
        // We must ensure we call this method from the main thread otherwise it WILL crash
        mGridAdapter.notifyDataSetChanged();
        showCurrentStatus();
        updateItemCount();
    }

    // schema listener functions
    @Override
    public void onUnloadSchema(int gameid) {
        // The grid is detached when any game's schema unloads, whatever the gameid.
        mGridView.setAdapter(null);
    }

    @Override
    public void onLoadSchema(int gameid) {
        // If after everything we still need to rebuild our cache, do it!
        if (mFilteredList.isCacheOld()) {
            mFilteredList.rebuildCache();
        }
        mGridView.setAdapter(mGridAdapter);
        showCurrentStatus();
        updateItemCount();
    }

    @Override
    public void onFetchingSchema(int gameid) {
        showCurrentStatus();
    }
}
