/*
 * Downloads, loads and caches item backpacks for players, and keeps one shared backpack for the
 * selected user with prices, sort order and weapon skin details. A fetch saves the backpack
 * response to a per-player JSON file. On success the manager, which is itself a registered
 * listener, reads that file off the main thread, waits for the game schema if needed, requests web
 * inventory skin data and announces the backpack. Only loads for the selected user that are not
 * scheduled replace the shared backpack, mark new items against the stored last-seen id and apply
 * prices once the price manager reports them loaded. Preference callbacks start, stop and
 * reschedule a repeating alarm that broadcasts the scheduled check action.
 */
package co.fentavan.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.Preference;
import android.util.Log;
import android.widget.Toast;

import co.fentavan.Fentavan;
import co.fentavan.FentavanAPI;
import co.fentavan.JacksonConverter;
import co.fentavan.OnItemListener;
import co.fentavan.Player;
import co.fentavan.backpack.Backpack;
import co.fentavan.backpack.BackpackItem;
import co.fentavan.helpers.URLs;
import co.fentavan.inventory.BasicItem;
import co.fentavan.inventory.BasicWebInventory;
import co.fentavan.prices.Price;
import co.fentavan.prices.Prices;
import co.fentavan.schema.SchemaItem;
import co.fentavan.schema.SchemaItemAttribute;
import co.fentavan.tf2.TF2Item;
import co.fentavan.tools.AsyncHttpToFile;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

/**
 * Registers itself as the first item listener, so its own callbacks run before any listener added
 * later and see each fetch, load and sort event.
 */
public class ItemManager implements OnItemListener, Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Action of the broadcast Intent that the repeating alarm fires. The same action with request
     * code 0 identifies the PendingIntent when checking, creating and cancelling the alarm.
     */
    public static final String SCHEDULED_CHECK_ACTION = "co.fentavan.action.SCHEDULED_CHECK";


    /**
     * Sort types accepted by sort(). Only 1, 2, 5, 7 and 8 have a branch there, so 3 or 4 leaves
     * the order unchanged but still notifies listeners.
     */
    public static final int SORT_NEWEST = 1;
    public static final int SORT_OLDEST = 2;
    public static final int SORT_LEVELS_ASCENDING = 3;
    public static final int SORT_LEVELS_DESCENDING = 4;
    public static final int SORT_QUALITY = 5;
    public static final int SORT_SLOT = 7;
    public static final int SORT_PRICE_HIGH = 8;
    
    /**
     * Attribute ids and a quality value that requestSkins uses to pick the items whose skin data
     * it asks the web inventory for.
     */
    public static final int ATTR_PAINT = 725;
    public static final int ATTR_CRATE = 187;
    public static final int QUALITY_PAINTKIT = 15;
    
    /**
     * Bit flags passed along with every fetch and load. The normal check is 0, so it sets no bit
     * and is simply the absence of the scheduled bit.
     */
    public static final int FLAG_NORMAL_CHECK = 0;
    public static final int FLAG_SCHEDULED_CHECK = 1;
    
    /**
     * True when every bit of which is set in flags. For example, which 1 with flags 1 gives 1 ==
     * 1, so true; with flags 0 it gives 0 != 1, so false. Since 0 has no bits, hasFlag(0,
     * anything) is always true.
     */
    public static boolean hasFlag(int which, int flags) {
        return (flags & which) == which;
    }
    
    /**
     * Tells scheduled alarm checks apart from user-started ones. Scheduled checks never touch the
     * shared backpack, the busy flags or the skin request.
     */
    public static boolean isScheduled(int flags) {
        return hasFlag(FLAG_SCHEDULED_CHECK, flags);
    }

    private static final String TAG = "ItemManager";
    public static final String KEY_CHECK_NEW_ITEMS = "automatic_tf2_item_updates";
    public static final String KEY_CHECK_NEW_ITEMS_INTERVAL = "automatic_tf2_item_time";

    /**
     * True only while a load for the selected user without the scheduled flag is running. It is
     * cleared in the load's onPostExecute and again in onBackpack.
     */
    private boolean loadingSelected = false;

    /**
     * Static, so every instance shares this one backpack object. onBackpack clears it and refills
     * it in place, so lists handed out by getItems keep pointing at the current items.
     */
    private static Backpack backpack;

    /**
     * Read once when the class is initialised and used to decide which loads and fetches belong to
     * the selected user.
     */
    private static UserManager userManager = Fentavan.userManager;

    private static int gameid;

    /** Skin requests whose answer has not come back yet; all of them read the one position list. */
    private static int pendingSkinRequests;

    SharedPreferences settings;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private AsyncHttpToFile fetchsave;
    /**
     * True only while the selected user's unscheduled download runs. requestSkins reads it to
     * choose the cached web inventory endpoint.
     */
    private boolean fetchingSelected;
    private boolean initialized;
    private boolean pricesLoaded;
    private List<OnItemListener> mItemListeners;
    /**
     * Made once and reused, so repeated comparisons in SortPriceHigh show the same toast instead
     * of stacking new ones.
     */
    private final Toast priceNotLoadedToast;
    private Context context;
    private AlarmManager alarmManager;
    private FentavanAPI mFentavanAPI;

    /**
     * The order here matters. The listener list must exist before addItemListener, and the alarm
     * manager must be set before scheduleItemCheck uses it.
     */
    public ItemManager(Context ctx) {
        context = ctx;

        backpack = new Backpack();
        gameid = Fentavan.GAME_ID_TF2;
        prefs = context.getSharedPreferences("items", Context.MODE_PRIVATE);
        editor = prefs.edit();

        settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        mItemListeners = new ArrayList<OnItemListener>();
        addItemListener(this);
        

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        scheduleItemCheck();
        
        priceNotLoadedToast = Toast.makeText(context, "Price data is not yet loaded", Toast.LENGTH_SHORT);
        initializeAPI();
        
    }
    /**
     * The interval preference is stored as a string, so it is parsed here, with "2" minutes when
     * it is missing. A non-numeric value would make Integer.valueOf throw.
     */
    public void scheduleItemCheck() {
        int minutes = Integer.valueOf(settings.getString(KEY_CHECK_NEW_ITEMS_INTERVAL, "2"));
        scheduleItemCheck(minutes);
    }
    /**
     * Builds the REST client for the item store API. Responses go through an OkHttp disk cache of
     * 104857600 bytes (100 MiB) in the app cache directory. If the cache cannot be created it
     * stays null and the client is used without one.
     */
    private void initializeAPI() {
        File httpCacheDirectory = new File(context.getCacheDir(), "bp_responses");
        Cache cache = null;
        try {
            //add cache to inventory app
            cache = new Cache(httpCacheDirectory, 104857600);
        } catch (IOException e) {

        }
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setCache(cache);
        
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("https://api.itemstore.example")
                .setConverter(new JacksonConverter(Fentavan.mapper))
                .setClient(new OkClient(okHttpClient))
                .build();
        
        mFentavanAPI = restAdapter.create(FentavanAPI.class);
    }
    /**
     * Does nothing when automatic updates are off. Intervals under 2 minutes are raised to 2. An
     * alarm that already exists is left untouched, so a new interval only applies after
     * unscheduleItemCheck has removed the old PendingIntent.
     */
    public void scheduleItemCheck(int minutes) {
        boolean autoItemUpdate = settings.getBoolean(KEY_CHECK_NEW_ITEMS, true);
        if (!autoItemUpdate) {
            Log.d(TAG, "schedule items is disabled");
            return;
        } 
        //min 2 minutes
        if (minutes < 2) {
            minutes = 2;
        } 
        Log.d(TAG, "schedule time is " + minutes);
        Intent intent = new Intent(SCHEDULED_CHECK_ACTION);
        // FLAG_NO_CREATE returns an existing matching PendingIntent or null and never creates one,
        // so this tests whether the alarm is already set.
        boolean alarmUp = (PendingIntent.getBroadcast(context, 0, 
                new Intent(SCHEDULED_CHECK_ACTION), 
                PendingIntent.FLAG_NO_CREATE) != null);

        if (alarmUp) {
            Log.d(TAG, "Alarm already scheduled");
        } else {
            Log.d(TAG, "Alarm scheduled");
            PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC with the current time fires the first check right away and then every minutes
            // times 60000 milliseconds. For example, 5 minutes gives a 300000 ms repeat. RTC does
            // not wake a sleeping device.
            alarmManager.setRepeating(AlarmManager.RTC, 
                    System.currentTimeMillis(), 1000 * 60 * minutes, pintent);

        }
    }
    /**
     * Cancels both the alarm and the PendingIntent. Cancelling the PendingIntent makes the
     * FLAG_NO_CREATE lookup in scheduleItemCheck return null, so a later call schedules again.
     */
    public void unscheduleItemCheck() {
        Log.d(TAG, "unscheduling");
        PendingIntent pintent;
        Intent intent = new Intent(SCHEDULED_CHECK_ACTION);
        pintent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmManager.cancel(pintent);
        pintent.cancel();
    }
    public int getGameID() {
        return gameid;
    }

    public void setGameID(int id) {
        gameid = id;
    }

    public List<BackpackItem> getItems() {
        return backpack == null ? null : backpack.items;
    }
    /**
     * Returns the shared backpack object itself, not a copy.
     */
    public Backpack getSelectedUserItems() {
        return backpack == null ? null : backpack;
    }

    public void fetchSelectedUserBackpack() {
        fetchUserBackpack(userManager.getSelectedUser(), FLAG_NORMAL_CHECK);
    }

    /**
     * Downloads the player's backpack into the file named by getFileName and reports the result to
     * every listener. This class's own onFetchedItems then loads that file for the selected user.
     * The task is kept in fetchsave only for the selected user's unscheduled fetch, so
     * cancelSelectedFetchBackpack can stop it.
     */
    public void fetchUserBackpack(final Player user, final int flags) {
        final boolean isSelectedUserUnscheduled = user.equals(userManager.getSelectedUser()) && !isScheduled(flags);
        if (isSelectedUserUnscheduled) {
            fetchingSelected = true;
        }
        // Runs before the task starts. This class's onFetchingItems resets the shared backpack
        // status for any user, including scheduled fetches.
        for (OnItemListener listener : mItemListeners) {
            listener.onFetchingItems(user, flags);
        }
        // The file name and the URL both use the TF2 game id, whatever getGameID currently
        // returns.
        String filename = getFileName(Fentavan.GAME_ID_TF2, user);
        AsyncHttpToFile fetchTask = new AsyncHttpToFile(URLs.getBackpack(Fentavan.GAME_ID_TF2, user.steamid), context, filename) {
            @Override
            protected void onPostExecute(Boolean success) {
                if (isSelectedUserUnscheduled) {
                    fetchingSelected = false;
                }
                if (success) {
                    for (OnItemListener listener : mItemListeners) {
                        listener.onFetchedItems(user, flags);
                    }
                } else {                    
                    for (OnItemListener listener : mItemListeners) {
                        listener.onFetchedItemsFailure(user, flags);
                    }
                }
            }
        };
        if (isSelectedUserUnscheduled) {
            fetchsave = fetchTask;
        }
        // From Honeycomb on, execute() runs tasks one after another on a single thread. The thread
        // pool lets a download run alongside loads and other fetches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            fetchTask.execute();
        }
    }

    public void loadSelectedUserBackpack() {
        loadUserBackpack(userManager.getSelectedUser(), FLAG_NORMAL_CHECK);
    }

    /**
     * Reads the saved JSON file off the main thread, then hands the result to requestSkins and
     * onBackpackLoaded. If the schema for the current game is not loaded yet, both calls wait for
     * it. A missing or unreadable file gives a null backpack, which is still passed on so
     * listeners and the shared backpack are updated.
     */
    public void loadUserBackpack(final Player user, final int flags) {
        final boolean isSelectedUserUnscheduled = user.equals(userManager.getSelectedUser()) && !isScheduled(flags);
        Log.d(TAG, "isSelectedUserUnscheduled:" + isSelectedUserUnscheduled);
        if (isSelectedUserUnscheduled) {
            loadingSelected = true;
        }
        final String bp_file = Fentavan.itemManager.getFileName(getGameID(), user);
        AsyncTask<Void, Void, Backpack> loadTask = new AsyncTask<Void, Void, Backpack>() {
            @Override
            protected Backpack doInBackground(Void... params) {
                ObjectMapper mapper = new ObjectMapper();
                Backpack result = null;
                try {
                    InputStream is = context.openFileInput(bp_file);
                    result = mapper.readValue(is, Backpack.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(final Backpack bp) {
                if (isSelectedUserUnscheduled) {
                    loadingSelected = false;
                }
                if (Fentavan.schemaManager.isLoaded(getGameID())) {
                    // requestSkins runs first. It marks items with hasExtras and starts the web
                    // request, and only then do listeners see the backpack.
                    requestSkins(user, bp, flags);
                    onBackpackLoaded(user, bp, flags);
                } else {
                    Fentavan.schemaManager.addSchemaListeners(new SchemaManager.OnSchemaListener() {
                        @Override
                        public void onLoadSchema(int gameid) {
                            // Schema events for other games are ignored. The listener removes
                            // itself on the first matching load, so the backpack is handed on only
                            // once.
                            if (gameid == getGameID()) {
                                Fentavan.schemaManager.removeSchemaListeners(this);
                                requestSkins(user, bp, flags);
                                onBackpackLoaded(user, bp, flags);
                            }
                        }
                        @Override
                        public void onUnloadSchema(int gameid) {
                        }
                        @Override
                        public void onFetchingSchema(int gameid) {
                        }
                    });
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadTask.execute();
        }

    }
    public SchemaItem getSchemaItem(int defindex) {
        return Fentavan.schemaManager.getSchema(Fentavan.GAME_ID_TF2).getItem(defindex);
    }
    /**
     * True only for a schema item in a tool slot that has an attribute whose name contains "set
     * item tint". An unknown defindex gives false.
     */
    public boolean isAPaintable(int defindex) {
        SchemaItem sItem = getSchemaItem(defindex);
        if (sItem != null && SchemaItem.isTool(sItem.item_slot)) {
            for (SchemaItemAttribute attr : sItem.attributes) {
                if (attr.name.contains("set item tint")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks the web inventory for skin data of the loaded backpack, but only for unscheduled loads
     * with items. Qualifying items that have a slot get hasExtras and their position added to the
     * shared filter. When the answer comes, each marked item either gets its extraDetail or loses
     * hasExtras, and listeners get onBackpackExtended.
     */
    public void requestSkins(final Player user, final Backpack bp, final int flags) {
        if (isScheduled(flags)) {
            return;
        }
        if (bp == null) {
            return;
        }
        if (bp.items == null) {
            return;
        }
        // A sorted copy, so the caller's backpack list keeps its order. Positions are added to the
        // filter in ascending slot order.
        final List<BackpackItem> sortedBySlot = new ArrayList<BackpackItem>(bp.items);
        Collections.sort(sortedBySlot, new SortSlot());
        // The position list is static and the web inventory parse reads it later, so it is only
        // cleared when no earlier request still waits for its answer; else this one's are added.
        if (pendingSkinRequests++ == 0) {
            BasicWebInventory.positionFilter.clear();
        }
        boolean hasSkinItemUnplaced = false;

        for (int i = 0; i < sortedBySlot.size(); i++) {
            BackpackItem item = sortedBySlot.get(i);
            if (item.quality == QUALITY_PAINTKIT ||
                item.hasAttribute(ATTR_PAINT) ||
                item.hasAttribute(ATTR_CRATE) ||
                isAPaintable(item.defindex)) {
                    if (!item.isUnplaced()) {
                        item.hasExtras = true;
                        // The low 16 bits of inventory hold the slot, counted from 1. The web
                        // inventory position counts from 0. For example, a low part of 5 adds
                        // position 4.
                        BasicWebInventory.positionFilter.add((int) (item.inventory & 0xFFFF) - 1);
                    } else {
                        // Items without a slot have no position to look up, so they get no skin
                        // data and only trigger the warning toast.
                        hasSkinItemUnplaced = true;
                    }
            }
        }
        if (hasSkinItemUnplaced) {
            Toast.makeText(context, "Some unplaced* item weapon skins do not show up correctly", Toast.LENGTH_LONG).show();
        }
        Callback<BasicWebInventory> cb = new Callback<BasicWebInventory>() {
            @Override
            public void failure(RetrofitError re) {
                // Network errors and 502 responses retry against the cache endpoint with this same
                // callback. The pending count is left as it is because the request is still open.
                // Any other error ends the request and lowers the count.
                if (re.getKind().equals(RetrofitError.Kind.NETWORK)) {
                    mFentavanAPI.getWebInventoryCache(user.getProfileID(), this);
                } else if (re.getResponse() != null && re.getResponse().getStatus() == 502) {
                    mFentavanAPI.getWebInventoryCache(user.getProfileID(), this);
                } else {
                    pendingSkinRequests--;
                }
                re.printStackTrace();
            }
            @Override
            public void success(BasicWebInventory webInventory, Response response) {
                // Lowered first so that, once this answer is handled, a later request can clear
                // the filter again when none is waiting.
                pendingSkinRequests--;
                if (!webInventory.success) {
                    Toast.makeText(context, "Could not load weapon skin data correctly, try again in a few seconds", Toast.LENGTH_LONG).show();
                }
                boolean hasIssueSyncing = false;
                // Each marked item is looked up by its backpack slot, which is its web inventory
                // position; an entry counts only when its def_index matches the item's defindex.
                for (BackpackItem item : sortedBySlot) {
                    if (!item.hasExtras) {
                        continue;
                    }
                    // Uses the same slot-to-position rule as when the filter was filled.
                    BasicItem basicItem = webInventory.getByPosition((int) (item.inventory & 0xFFFF) - 1);
                    if (basicItem != null && basicItem.app_data != null && (item.defindex == basicItem.app_data.def_index)) {
                        item.extraDetail = basicItem;                            
                    } else {
                        // A mismatch or missing entry drops the mark. Only a found entry with a
                        // different def_index or no app_data counts as a sync issue; a missing
                        // entry does not.
                        item.hasExtras = false;
                        if (basicItem != null) {
                            hasIssueSyncing = true;
                        }
                    }
                }                    
                if (hasIssueSyncing) {
                    Toast.makeText(context, "Could not display some skins correctly, usually requires restarting tf2 game to fix", Toast.LENGTH_LONG).show();
                }
                for (OnItemListener listener : mItemListeners) {
                    listener.onBackpackExtended();
                }
            }
        };
        // While the selected user's download is still running, the cached endpoint is queried
        // instead of the live one.
        if (isFetchingSelected()) {
            mFentavanAPI.getWebInventoryCache(user.getProfileID(), cb);
        } else {
            mFentavanAPI.getWebInventory(user.getProfileID(), cb);
        }
    }
    /**
     * For a successful backpack, parses each item and records the last item in the list as
     * received as newestItem. seenNewItems later stores that item's id. A null or unsuccessful
     * backpack skips this but is still passed to every listener.
     */
    public void onBackpackLoaded(final Player user, Backpack bp, final int flags) {
        if (bp != null) {
            if (bp.status == Backpack.SUCCESS) {
                parse(bp);
                if (bp.items.size() > 0) {
                    bp.newestItem = bp.items.get(bp.items.size() - 1);
                } 
            }
        }
        for (OnItemListener listener : mItemListeners) {
            listener.onBackpack(user, bp, flags);
        }
    }
    public void parse(Backpack bp) {
        for (BackpackItem item : bp.items) {
            TF2Item.parse(item);
        }
    }
    public boolean isFetchingSelected() {
        return fetchingSelected;
    }

    /**
     * Stops the saved download, if one exists, clears the busy flag and reports a failure for the
     * selected user. That failure makes this class's own listener show the no-response toast.
     */
    public void cancelSelectedFetchBackpack() {
        if (fetchsave != null) {
            fetchsave.cancel(true);
        }
        fetchingSelected = false;
        for (OnItemListener listener : mItemListeners) {
            listener.onFetchedItemsFailure(userManager.getSelectedUser(), FLAG_NORMAL_CHECK);
        }
    }

    /**
     * An item is new only when its id is above the stored last-seen id. A stored 0, meaning
     * nothing has been recorded yet, makes no item new. For example, last id 100 marks id 101 as
     * new and id 100 as not new.
     */
    public boolean isItemNew(Player user, BackpackItem item) {
        long lastID = getLastNewItemID(user);
        return item.id > lastID && lastID != 0;
    }

    /**
     * Keys are the game id, "_last_id_" and the steam id, so each player and game keeps its own
     * value.
     */
    public long getLastNewItemID(Player user) {
        String steamID = user.steamid;
        String PREF_NAME = getGameID() + "_last_id_" + steamID;
        return prefs.getLong(PREF_NAME, 0);
    }
    /**
     * Stores the newest item id of the shared backpack as seen for the selected user, cancels that
     * user's item notification and resets the temporary seen count. An empty backpack changes
     * nothing.
     */
    public void seenNewItems() {
        if (backpack == null || backpack.items.size() == 0) {
            return;
        }
        Player user = userManager.getSelectedUser();
        seenNewItems(user, backpack);
        Fentavan.itemWatcher.cancelItemNotification(user);
        setTempSeenCount(user, 0);
    }
    /**
     * When newestItem is null nothing is written and the earlier last-seen id stays.
     */
    public void seenNewItems(Player user, Backpack bp) {
        String steamID = user.steamid;        
        String PREF_NAME = getGameID() + "_last_id_" + steamID;
        if (bp.newestItem != null) {
            editor.putLong(PREF_NAME, bp.newestItem.id);
            editor.apply();
        }
    }

    public void setTempSeenCount(Player user, int count) {
        String steamID = user.steamid;
        String PREF_NAME = getGameID() + "_temp_seen_count_" + steamID;
        editor.putInt(PREF_NAME, count);
        editor.apply();
    }
    public int getTempSeenCount(Player user) {
        String steamID = user.steamid;
        String PREF_NAME = getGameID() + "_temp_seen_count_" + steamID;
        return prefs.getInt(PREF_NAME, 0);
    }

    /**
     * Adds the price listener only once, on the first onBackpack call. Both load callbacks mark
     * prices as loaded and price the shared backpack. Later backpacks are priced directly in
     * onBackpack.
     */
    private void initialize() {
        if (!initialized) {
            initialized = true;

            ItemPriceManager.OnPriceListener priceListener = new ItemPriceManager.OnPriceListener() {
                @Override
                public void onPriceLoaded() {
                    pricesLoaded = true;
                    List<Price> metalPrices = Fentavan.itemPriceManager.getPrices().getItemPrices(Prices.DEFINDEX_REFINED_METAL);
                    Log.d(TAG, "Items " + Fentavan.itemPriceManager.getPrices().size() + " " + metalPrices.size());
                    for (Price p : metalPrices) {
                        Log.d(TAG, "hmm" + p.quality + " " + p.craftable + " " + p.tradable + " " + p.australium + " " + p.toString());
                    }
                    setBackpackPrices();

                }

                @Override
                public void onPriceLoad() {
                    pricesLoaded = true;
                    List<Price> metalPrices = Fentavan.itemPriceManager.getPrices().getItemPrices(Prices.DEFINDEX_REFINED_METAL);
                    Log.d(TAG, "Itemss " + Fentavan.itemPriceManager.getPrices().size() + " " + metalPrices.size());
                    for (Price p : metalPrices) {
                        Log.d(TAG, "hmm" + p.quality + " " + p.craftable + " " + p.tradable + " " + p.australium + " " + p.toString());
                    }
                    setBackpackPrices();
                }

                @Override
                public void onPriceFetching() {

                }

                @Override
                public void onPriceFetched() {

                }

            };
            Fentavan.itemPriceManager.addListener(priceListener);
        }
    }

    public String getFileName() {
        return getFileName(getGameID());
    }

    public String getFileName(int gameid) {
        return getFileName(gameid, userManager.getSelectedUser());
    }

    /**
     * For example, steam id "123" and game 5 give "123_5.json". The same name is used to write the
     * download and to read it back.
     */
    public String getFileName(int gameid, Player user) {
        return user.steamid + "_" + gameid + ".json";
    }

    public int getBackpackSize() {
        return backpack.num_backpack_slots;
    }

    public boolean isLoadingSelected() {
        return loadingSelected;
    }

    /**
     * Prices only the shared backpack's items, not other players' backpacks.
     */
    public void setBackpackPrices() {
        for (BackpackItem item : backpack.items) {
            setItemPrice(item);
        }
    }

    /**
     * Finds the item's price and converts it to refined metal. When no price is found, null is
     * stored, which clears any earlier price.
     */
    public void setItemPrice(BackpackItem item) {
        Price price = null;
        Prices bpPrices = Fentavan.itemPriceManager.getPrices();
        price = bpPrices.getItemPrice(item);
        if (price != null) {
            bpPrices.convertPrice(price, Prices.REFINED_METAL);
        }
        item.price = price;
    }

    /**
     * Reuses the one shared broadcast Intent, so each call overwrites the event extras set by the
     * last call.
     */
    private void broadcastEvent(int event) {
        Intent intent = Fentavan.broadcastIntent;
        intent.putExtra("event_trigger", TAG);
        intent.putExtra("event", event);
        context.sendBroadcast(intent);
    }

    /**
     * Sorts the shared backpack's item list in place, then notifies listeners so views can
     * refresh.
     */
    public void sort(int type) {
        if (type == SORT_NEWEST) {
            Collections.sort(getItems(), new SortNewest());
        } else if (type == SORT_OLDEST) {
            Log.d(TAG, "Sort oldest");
            Collections.sort(getItems(), new SortOldest());
        } else if (type == SORT_PRICE_HIGH) {
            Collections.sort(getItems(), new SortPriceHigh());
        } else if (type == SORT_QUALITY) {
            Collections.sort(getItems(), new SortQuality());
        } else if (type == SORT_SLOT) {
            Log.d(TAG, "Sort slot");
            Collections.sort(getItems(), new SortSlot());
        }
        for (OnItemListener listener : mItemListeners) {
            listener.onSortItems();
        }
    }

    public void addItemListener(OnItemListener listener) {
        mItemListeners.add(listener);
    }

    public boolean removeItemListener(OnItemListener listener) {
        return mItemListeners.remove(listener);
    }

    @Override
    public void onSortItems() {

    }

    /**
     * Acts only for the selected user without the scheduled flag. Other backpacks go to other
     * listeners but leave the shared one alone. The shared backpack is emptied first, so a null
     * result leaves it empty with status 0.
     */
    @Override
    public void onBackpack(Player user, Backpack bp, int flags) {
        if (!(userManager.isSelectedUser(user) && !isScheduled(flags))) {
            return;
        }
        backpack.items.clear();
        backpack.status = 0;
        backpack.num_backpack_slots = 0;
        initialize();
        loadingSelected = false;
        if (bp != null) {
            Log.d(TAG, "onItems");
            backpack.status = bp.status;
            backpack.num_backpack_slots = bp.num_backpack_slots;
            backpack.newestItem = bp.newestItem;
            // A private backpack is reported and no items are copied.
            if (bp.status == Backpack.PRIVATE) {
                for (OnItemListener listener : mItemListeners) {
                    listener.onBackpackPrivate(user);
                }
            } else {
                // Each copied item gets isNew from the stored last-seen id before the list is
                // sorted newest first.
                for (BackpackItem item : bp.items) {
                    item.isNew = isItemNew(user, item);
                    backpack.items.add(item);
                }
                Fentavan.itemManager.sort(SORT_NEWEST);
                // If prices are not loaded yet, the price listener added by initialize prices the
                // items later.
                if (pricesLoaded) {
                    setBackpackPrices();
                } 
                Fentavan.itemPriceManager.checkUpdate();
                
            }
        }
    }
    @Override
    public void onBackpackExtended() {
    }
    @Override
    public void onBackpackPrivate(Player user) {
    }

    @Override
    public void onFetchingItems(Player user, int flags) {
        // Runs for every fetch, including scheduled ones and other players, and resets the shared
        // status while a download is in progress.
        backpack.status = 0;
    }

    @Override
    public void onFetchedItems(Player user, int flags) {
        // Scheduled fetches and fetches for other players stop at the downloaded file and are not
        // loaded here.
        if (userManager.isSelectedUser(user) && !isScheduled(flags)) {
            loadUserBackpack(user, flags);
        }

    }

    @Override
    public void onFetchedItemsFailure(Player user, int flags) {
        if (userManager.isSelectedUser(user) && !isScheduled(flags)) {
            Toast.makeText(Fentavan.getContext(), "Steam item server did not respond, showing cached data if available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles only the automatic update switch. It schedules when the setting is on and
     * unschedules when it is off. Returning false for other keys leaves them to other handlers.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean eventHandled = true;
        String key = preference.getKey();
        if (KEY_CHECK_NEW_ITEMS.equals(key)) {
            Log.d(TAG, "check");
            if (settings.getBoolean(KEY_CHECK_NEW_ITEMS, true)) {
                int val = Integer.valueOf(settings.getString(KEY_CHECK_NEW_ITEMS_INTERVAL, "2"));
                Toast.makeText(context, "Checking every " + val + " mins", Toast.LENGTH_SHORT).show();
                scheduleItemCheck();
            } else {
                unscheduleItemCheck();
            }
        } else {
            eventHandled = false;
        }
        return eventHandled;
    }

    /**
     * Unschedules before scheduling because scheduleItemCheck keeps an alarm that already exists,
     * which would keep the old interval. Returning true lets the new value be saved. A non-numeric
     * value would make Integer.valueOf throw.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        boolean eventHandled = false;
        String key = preference.getKey();
        if (KEY_CHECK_NEW_ITEMS_INTERVAL.equals(key)) {
            int val = Integer.valueOf(value.toString());
            //min 2 minutes
            if (val < 2) {
                val = 2;
            }
            unscheduleItemCheck();
            scheduleItemCheck(val);
            Toast.makeText(context, "Checking every " + val + " mins", Toast.LENGTH_SHORT).show();
            Log.d(TAG, "check time " + value.toString());
            eventHandled = true;
        }
        return eventHandled;
    }

    /**
     * Orders by price in refined metal, highest first. Items without a price count as 0. If no
     * price data exists, every item counts as 0, the order is left to the sort, and a toast is
     * shown.
     */
    class SortPriceHigh implements Comparator<BackpackItem> {

        @Override
        public int compare(BackpackItem lhs, BackpackItem rhs) {
            Prices prices = Fentavan.itemPriceManager.getPrices();
            float priceOne = 0;
            float priceTwo = 0;
            if (prices != null) {
                if (lhs.price != null) {
                    priceOne = lhs.price.value * prices.convertRatio(lhs.price.currency, Prices.REFINED_METAL);
                }
                if (rhs.price != null) {
                    priceTwo = rhs.price.value * prices.convertRatio(rhs.price.currency, Prices.REFINED_METAL);
                }
            } else {
                priceNotLoadedToast.show();
            }
            Float one = priceOne;
            Float two = priceTwo;
            return two.compareTo(one);
        }
    }

    /**
     * Orders by the slot in the low 16 bits, ascending. Both values are at most 65535, so the
     * difference fits in an int without overflow.
     */
    class SortSlot implements Comparator<BackpackItem> {

        @Override
        public int compare(BackpackItem lhs, BackpackItem rhs) {
            return (int) ((lhs.inventory & 0xFFFF) - (rhs.inventory & 0xFFFF));
        }
    }

    /**
     * Higher quality values come first.
     */
    class SortQuality implements Comparator<BackpackItem> {

        @Override
        public int compare(BackpackItem lhs, BackpackItem rhs) {
            return rhs.quality - lhs.quality;
        }
    }

    /**
     * Item id ascending. SortNewest below is the same with the arguments swapped, giving id
     * descending.
     */
    class SortOldest implements Comparator<BackpackItem> {

        @Override
        public int compare(BackpackItem lhs, BackpackItem rhs) {
            Long lng = lhs.id;
            return lng.compareTo(rhs.id);
        }
    }

    class SortNewest implements Comparator<BackpackItem> {

        @Override
        public int compare(BackpackItem lhs, BackpackItem rhs) {
            Long lng = rhs.id;
            return lng.compareTo(lhs.id);
        }
    }
}
