package co.fentavan.schema;

import android.util.SparseArray;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * The TF2 Item Schema.  Information about items defined by Valve.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Schema {
    /**
     * Response code from Valve
     */
    public int status;

    /**
     * Items that exist within TF2 (emptied by mapByDefIndex)
     */
    public ArrayList<SchemaItem> items = new ArrayList<>();

    /**
     * Item attributes (eg: +100 charge)
     */
    public ArrayList<ItemAttribute> attributes = new ArrayList<>();

    /**
     * Item origins
     */
    public ArrayList<SchemaOrigin> originNames = new ArrayList<>();

    /**
     * All possible strange kill types (eg: rocket launcher kills)
     */
    public ArrayList<StrangeType> kill_eater_score_types = new ArrayList<>();

    /**
     * List of possible unusual effects
     */
    public ArrayList<UnusualType> attribute_controlled_attached_particles = new ArrayList<>();

    /**
     * Items mapped by defindex
     */
    public SparseArray<SchemaItem> _items = new SparseArray<>();

    /**
     * Maps each item by defindex instead of an ArrayList
     */
    public void mapByDefIndex() {
        // Clearing first drops entries left over from an earlier mapping.
        _items.clear();
        for (SchemaItem item : items) {
            // If two items share a defindex, the later item replaces the earlier one.
            _items.put(item.defindex, item);
        }
        // Afterwards items is empty, so a second call leaves _items empty too.
        items.clear();
    }

    /**
     * Getting the item at a position in the defindex map
     */
    public SchemaItem getItemByIndex(int index) {
        // Index is a position in ascending defindex order, from 0 to size()-1, and is not a
        // defindex.
        return _items.valueAt(index);
    }

    /**
     * Getting an item by its defindex
     */
    public SchemaItem getItem(int defindex) {
        // Null when no item has this defindex.
        return _items.get(defindex);
    }

    /**
     * Getting a strange type by its type ID
     * @param typeID The unique type ID of the strange type to get
     */
    public StrangeType getStrange(int typeID) {
        // Linear scan where the first match wins and null means none.
        for (StrangeType t : kill_eater_score_types)
            if (t.type == typeID)
                return t;
        return null;
    }

    /**
     * Getting an unusual by its ID
     * @param typeID The unique type ID of the unusual type to get
     */
    public UnusualType getUnusual(int typeID) {
        for (UnusualType t : attribute_controlled_attached_particles)
            if (t.id == typeID)
                return t;
        return null;
    }

    /**
     * Getting an attribute by its defindex
     */
    public ItemAttribute getAttribute(int defindex) {
        for (ItemAttribute a : attributes)
            if (a.defindex == defindex)
                return a;
        return null;
    }

    /**
     * Getting an attribute by its name
     */
    public ItemAttribute getAttribute(String name) {
        // name must not be null, or equals throws.
        for (ItemAttribute a : attributes)
            if (name.equals(a.name))
                return a;
        return null;
    }

    /**
     * Getting an item origin's text, or an empty string if unknown
     */
    public String getOriginName(int origin) {
        for (SchemaOrigin o : originNames)
            if (o.origin == origin)
                return o.name;
        return "";
    }

    /**
     * Get the number of schema items
     */
    public int size() {
        // Counts mapped items only, so it is zero until mapByDefIndex runs.
        return _items.size();
    }

}
