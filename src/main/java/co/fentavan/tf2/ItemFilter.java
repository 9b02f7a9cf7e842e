/*
 * Keeps, as an ArrayList, the items of a Backpack that match this instance's category bits, a
 * class mask and a search text. The class mask and the search text are static and shared by all
 * instances. toggleClass, search and the two preference listeners change shared state and then
 * call onFilterInvalid on every registered listener. Owners can then check isCacheOld and call
 * rebuildCache, which refills the list and sends onFilterComplete to this instance's own
 * listeners. A cache is judged stale by comparing the remembered filters, the parent's size and
 * the identity of the parent's last element.
 */
package co.fentavan.tf2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.Log;

import co.fentavan.Fentavan;
import co.fentavan.backpack.Backpack;
import co.fentavan.backpack.BackpackItem;
import co.fentavan.schema.Schema;
import co.fentavan.schema.SchemaItem;
import co.fentavan.searchfilters.CraftNumberItemFilter;
import co.fentavan.searchfilters.CrateNumberItemFilter;
import co.fentavan.searchfilters.DescriptionItemFilter;
import co.fentavan.searchfilters.LevelItemFilter;
import co.fentavan.searchfilters.NameItemFilter;
import co.fentavan.searchfilters.QualityItemFilter;
import co.fentavan.searchfilters.SearchItemFilter;

import java.util.ArrayList;

public class ItemFilter extends ArrayList<BackpackItem> {
    private static final String TAG = "ItemFilter";
    /**
     * Category bits made from HATS, MISCS, WEAPONS and TOOLS, combined with OR. A value of 0
     * admits every slot.
     */
    public int filterbits;
    public static final int HATS = 1;
    public static final int MISCS = 2;
    public static final int WEAPONS = 4;
    public static final int TOOLS = 8;

    public static final String KEY_TF2_ITEM_BRIGHTNESS = "tf2_item_brightness";
    public static final String KEY_TF2_STYLED_BACKGROUNDS = "tf2_item_backgrounds";

    /**
     * Class bits, one per class, combined with OR. ALL_CLASSES (0) places no restriction in
     * isClassEnabled.
     */
    public static final int SCOUT = 1;
    public static final int SOLDIER = 2;
    public static final int PYRO = 4;
    public static final int DEMOMAN = 8;
    public static final int HEAVY = 16;
    public static final int ENGINEER = 32;
    public static final int MEDIC = 64;
    public static final int SNIPER = 128;
    public static final int SPY = 256;
    public static final int ALL_CLASSES = 0;
    public static final int NO_CLASS_FILTER = 512;
    public static final int UNPLACED_ITEMS = 1024;

    public static final int EVENT_FILTER_CHANGED        = 0;
    public static final int EVENT_FILTER_COMPLETE       = 1;


    /**
     * Shared by all instances. The class mask starts at 0, which means no class restriction.
     */
    private static int global_class_filter;
    private static String global_search_text_filter;

    /**
     * Handles only the styled-backgrounds key. It reloads TF2Item.hasBackground from the
     * "settings" preferences, defaulting to true, and invalidates every global listener. For any
     * other key it returns false, reporting the click as not handled.
     */
    public static Preference.OnPreferenceClickListener onPreferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            boolean result = true;
            Context context = preference.getContext();

            String key = preference.getKey();

            Log.d(TAG, key);

            SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            if(KEY_TF2_STYLED_BACKGROUNDS.equals(key)) {
                TF2Item.hasBackground = prefs.getBoolean(KEY_TF2_STYLED_BACKGROUNDS, true);

                for( OnFilterListener listener : mGlobalOnFilterListeners ) {
                    listener.onFilterInvalid();
                }
            } else {
                result = false;
            }

            return result;
        }
    };

    /**
     * Handles only the brightness key, and newValue must be an Integer. Returning true accepts the
     * new value, while any other key gets false, so that change is rejected.
     */
    public static Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean result = false;
            Context context = preference.getContext();

            String key = preference.getKey();

            context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            if(KEY_TF2_ITEM_BRIGHTNESS.equals(key)) {
                TF2Item.bgBrightness = (Integer) newValue;
                Log.d(TAG, TF2Item.bgBrightness + "hmm");

                for( OnFilterListener listener : mGlobalOnFilterListeners ) {
                    listener.onFilterInvalid();
                }

                result = true;
            }

            return result;
        }
    };

    /**
     * Instance listeners receive onFilterComplete. The static list receives onFilterInvalid from
     * any instance or static change, and addOnFilterListener puts each listener in both lists.
     */
    private ArrayList<OnFilterListener> mOnFilterListeners = new ArrayList<OnFilterListener>();
    private static ArrayList<OnFilterListener> mGlobalOnFilterListeners = new ArrayList<OnFilterListener>();

    /**
     * When true, isCacheOld reports old without further checks. _rebuildCache resets it to false.
     */
    private boolean refreshCache = false;
    private int cacheParentSize = 0;
    private int class_filter;
    private String search_text_filter;
    /**
     * _rebuildCache takes a snapshot of this value and abandons the rebuild, returning 0, if the
     * value changes during the loop.
     */
    private long latestTimestamp;
    private boolean mIsRebuilding;

    public static ArrayList<SearchItemFilter> mSearchFilters;

    Backpack parentItems;
    /**
     * Compared by reference, so replacing the last item is noticed even when the size stays the
     * same.
     */
    private BackpackItem cacheRefLastChild;

    public ItemFilter(Backpack items, int filterbit) {
        parentItems = items;
        filterbits = filterbit;
        // Built once by the first constructor and then shared. The order of this list is the order
        // in which searchContains tries the filters.
        if(mSearchFilters == null) {
            mSearchFilters = new ArrayList<SearchItemFilter>();
            mSearchFilters.add( new NameItemFilter() );
            mSearchFilters.add( new LevelItemFilter() );
            mSearchFilters.add( new CraftNumberItemFilter() );
            mSearchFilters.add( new QualityItemFilter() );
            mSearchFilters.add( new CrateNumberItemFilter() );
            mSearchFilters.add( new DescriptionItemFilter() );
        }
    }

    /**
     * Calling this has side effects. When the shared class mask or a non-null search text differs
     * from the remembered one, it copies the new value and returns true. A second call without a
     * rebuild then moves on to the parent checks. For example, after toggleClass(SCOUT) the first
     * call copies 1 and returns true; the next call returns false if the backpack is unchanged. A
     * null shared search text is never counted as a change.
     */
    public boolean isCacheOld() {
        boolean cache_old = true;
        if (refreshCache == false) {
            if (global_class_filter != class_filter) {
                class_filter = global_class_filter;
            } else {
                Log.d(TAG, global_search_text_filter + ":" + search_text_filter);
                if (global_search_text_filter != null
                        && !global_search_text_filter.equals(search_text_filter)) {
                    search_text_filter = global_search_text_filter;
                } else {
                    // An empty parent is never reported as old.
                    if (parentItems.size() > 0) {
                        cache_old = cacheParentSize != parentItems.size() ||
                                cacheRefLastChild != parentItems.get(parentItems.size() - 1);

                    } else {
                        cache_old = false;
                    }
                }

            }
        }
        return cache_old;
    }

    public static boolean hasFilter(int in, int filterbit) {
        // True only when every bit of filterbit is set. For example, in = 12 and filterbit = 4
        // gives 12 & 4 = 4, so the result is true.
        return (in & filterbit) == filterbit;
    }

    public boolean isRebuilding() {
        return mIsRebuilding;
    }

    /**
     * Listeners get onFilterComplete whatever _rebuildCache returns, including when no schema was
     * found and the list was left as it was.
     */
    public void rebuildCache() {
        _rebuildCache();
        for(OnFilterListener listener : mOnFilterListeners ) {
            listener.onFilterComplete();
        }
    }

    /**
     * Returns the timestamp snapshot on success, or 0 when no schema is loaded or the rebuild was
     * abandoned.
     */
    private long _rebuildCache() {
        long timestamp = latestTimestamp;
        Schema schema = Fentavan.schemaManager.getSchema( Fentavan.GAME_ID_TF2 );
        if(schema == null) {
            return 0;
        }

        refreshCache = false;
        // Recorded before the loop so that isCacheOld can later compare them with the current
        // parent.
        cacheParentSize = parentItems.size();

        if(cacheParentSize > 0) {
            cacheRefLastChild = parentItems.get(parentItems.size() - 1);
        }
        search_text_filter = global_search_text_filter;

        Log.d(TAG, "Rebuilding cache " + filterbits + " " + search_text_filter);

        // If the rebuild is abandoned midway, the list keeps only the items added up to that
        // point.
        clear();
        boolean searchMode = search_text_filter != null && !search_text_filter.equals("");
        boolean inCategory = false;

        for(int i = 0, s = parentItems.size(); i < s; i++) {
            BackpackItem bItem = parentItems.get(i);
            SchemaItem sItem = schema.getItem(bItem.defindex);
            // Items that the schema does not know are reported to the schema manager and skipped.
            if(sItem == null) {
                Fentavan.schemaManager.onMissingItem();
                continue;
            }

            SchemaItem.ItemSlot slot = sItem.item_slot;

            // An item that the weapons branch does not take may still be a tool, so with filterbits
            // 12 (WEAPONS | TOOLS) an action-slot item is tried by the tools branch too.
            if(filterbits == 0) {
                inCategory = true;

            } else if(SchemaItem.ItemSlot.head == slot && hasFilter(filterbits, HATS)) {
                inCategory = true;

            } else if(SchemaItem.ItemSlot.misc == slot && hasFilter(filterbits, MISCS)) {
                inCategory = true;

            } else if(hasFilter(filterbits, WEAPONS)) {

                if(SchemaItem.ItemSlot.primary == slot) {
                    inCategory = true;
                } else if(SchemaItem.ItemSlot.secondary == slot) {
                    inCategory = true;
                } else if(SchemaItem.ItemSlot.melee == slot) {
                    inCategory = true;
                } else if(SchemaItem.ItemSlot.pda == slot) {
                    inCategory = true;
                } else if(SchemaItem.ItemSlot.pda2 == slot) {
                    inCategory = true;
                } else if(SchemaItem.ItemSlot.building == slot) {
                    inCategory = true;
                }

            }
            // Runs for every item not yet placed, whatever the earlier branches did.
            if(!inCategory && hasFilter(filterbits, TOOLS)) {
                if(SchemaItem.ItemSlot.action == slot) {
                    inCategory = true;
                } else if(SchemaItem.ItemSlot.grenade == slot) {
                    inCategory = true;
                } else if(slot == null) {
                    inCategory = true;
                }
            }

            if(inCategory && isClassEnabled(sItem.getClasses())) {
                if (searchMode) {
                    if(searchContains(search_text_filter, bItem, schema)) {
                        add(bItem);
                    }
                } else {
                    add(bItem);
                }
            }

            // Reset here because the flag is declared outside the loop.
            inCategory = false;


            if(timestamp != latestTimestamp) {
                return 0;
            }
        }

        return timestamp;
    }

    /**
     * The lowercased needle is split on commas into groups, and each group is split on spaces into
     * words. All the words of a group must be found, and the first group that matches ends the
     * search. For "scout 100, hat", the group " hat" splits into an empty word and "hat", and the
     * empty word is also passed to the filters. Only the result of the last group tried is
     * returned.
     */
    public boolean searchContains(String needle, BackpackItem item, Schema schema) {
        boolean match = false;
        String[] targetArray = needle.toLowerCase().split(",");

        // A word counts as found once any filter returns false; every word of a
        // comma-separated group has to be found for the group to match.
        for(String valueSet : targetArray) {
            String[] targets = valueSet.split(" ");

            for(String target : targets) {
                match = false;

                for(SearchItemFilter filter : mSearchFilters) {
                    if(!filter.filter(target, item, schema)) {
                        match = true;
                        break;
                    }
                }

                // One word that is not found fails the whole group.
                if(!match) {
                    break;
                }
            }

            if(match) {
                break;
            }
        }

        return match;
    }

    @Override
    public int size() {
        return super.size();
    }

    @Override
    public BackpackItem get(int location) {
        // An index at or past this list's size reads from the parent instead. For example, with 5
        // filtered items, get(7) returns the parent's element 7.
        return location >= size() ? this.parentItems.get(location) : super.get(location);
    }

    public static void toggleClass(int classfilter) {
        // XOR turns a class bit on or off. Calling twice with SCOUT restores the mask, and 0
        // leaves it unchanged.
        global_class_filter ^= classfilter;

        for( OnFilterListener listener : mGlobalOnFilterListeners ) {
            listener.onFilterInvalid();
        }
    }

    public boolean isPrivate() {
        return parentItems.status == Backpack.PRIVATE;
    }

    public static int getGlobalClassFilter() {
        return global_class_filter;
    }

    public boolean isClassEnabled(int classfilter) {
        // Passes when there is no shared mask, when the item has no classes, or when the two masks
        // share a bit. For example, a shared mask of 5 (SCOUT | PYRO) passes an item with mask 4
        // and fails one with mask 2.
        return getGlobalClassFilter() == 0 || classfilter == 0 ||
                (getGlobalClassFilter() & classfilter) != 0;
    }

    /**
     * The text is always stored, but listeners are invalidated only when it is empty or ends in a
     * space or a comma, so a partly typed word does not trigger them. A null argument throws
     * NullPointerException at endsWith.
     */
    public static void search(String str) {
        global_search_text_filter = str;

        boolean invalidate =
                (global_search_text_filter.endsWith(" ")
                        || global_search_text_filter.endsWith(",")
                        || global_search_text_filter.equals(""));

        if(invalidate) {
            for( OnFilterListener listener : mGlobalOnFilterListeners ) {
                listener.onFilterInvalid();
            }
        }

    }

    public static String getSearchFilter() {
        return global_search_text_filter;
    }

    public static ItemFilter createFilteredList(Backpack backpack, int filterBit) {
        Log.d(TAG, Integer.toString(filterBit));
        return new ItemFilter(backpack, filterBit);
    }

    public void addOnFilterListener(OnFilterListener listener) {
        mOnFilterListeners.add(listener);
        mGlobalOnFilterListeners.add(listener);

    }

    /**
     * Removes the listener from both the instance list and the shared list.
     */
    public void removeOnFilterListener(OnFilterListener listener) {
        mOnFilterListeners.remove(listener);
        mGlobalOnFilterListeners.remove(listener);
    }

    /**
     * onFilterInvalid signals that the shared filters or display settings changed.
     * onFilterComplete follows a rebuildCache call on the instance the listener was added to.
     */
    public interface OnFilterListener {
        public void onFilterComplete();
        public void onFilterInvalid();
    }

}
