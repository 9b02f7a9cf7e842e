/*
 * Deserialises a web inventory response in which item slots (rgInventory) and item descriptions
 * (rgDescriptions) come as separate maps. Slots are stored by zero-based position in a
 * SparseArray, optionally restricted by the shared positionFilter. Descriptions are then attached
 * to every slot with the same class and instance id, whichever of the two JSON fields Jackson
 * reads first.
 */
package co.fentavan.inventory;

import android.util.SparseArray;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BasicWebInventory {

    public SparseArray<InventoryItemObject> mInventory = new SparseArray<InventoryItemObject>();
    public boolean success;
    /**
     * Static, so one filter applies to every instance; empty means keep all positions, and entries
     * are zero-based.
     */
    public static ArrayList<Integer> positionFilter = new ArrayList<Integer>();
    /** Kept so that descriptions read before the inventory are still attached to it. */
    private HashMap<String, BasicItem> mDescriptions;

    public BasicItem getByPosition(int pos) {
        InventoryItemObject invObj = mInventory.get(pos);
        // Null both for an empty position and for a slot no description matched.
        return invObj == null ? null : invObj.item;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class InventoryItemObject {
        public int pos;
        public int classid;
        public int instanceid;

        public BasicItem item;
    }

    @JsonProperty("rgInventory")
    public void setInventory(TreeMap<Long, InventoryItemObject> inventory) {
        for (Map.Entry<Long, InventoryItemObject> entry : inventory.entrySet()) {
            InventoryItemObject invObj = entry.getValue();

            // Positions in the JSON start at 1, e.g. pos 1 is stored under key 0.
            int i = invObj.pos - 1;

            if (positionFilter.isEmpty() || positionFilter.contains(i)) {
                // The TreeMap gives entries in key order; append is fastest when keys arrive
                // ascending.
                mInventory.append(i, invObj);
            }
        }
        if (mDescriptions != null) {
            // If descriptions were read first, they are attached now that the slots exist.
            setDescriptions(mDescriptions);
        }
    }

    @JsonProperty("rgDescriptions")
    public void setDescriptions(HashMap<String, BasicItem> items) {
        mDescriptions = items;

        for (Map.Entry<String, BasicItem> entry : items.entrySet()) {
            // Keys have the form "classid_instanceid", e.g. "123_0" gives class 123, instance 0; a
            // key without an underscore throws.
            String[] key = entry.getKey().split("_");
            int classid = Integer.parseInt(key[0]);
            int instanceid = Integer.parseInt(key[1]);

            // Every slot is checked, so one description can serve several slots; the cost grows
            // with descriptions times slots.
            for (int i = 0; i < mInventory.size(); i++) {
                int invObjKey = mInventory.keyAt(i);
                InventoryItemObject invObj = mInventory.get(invObjKey);
                if (invObj.classid == classid && invObj.instanceid == instanceid) {
                    invObj.item = entry.getValue();
                }
            }
        }
    }

}
