/*
 * Builds a list of TF2 schema items and narrows it in three passes: by category code from the
 * bundle's "position", by a case-insensitive name query, and by a class bitmask, with the last two
 * read from the nested "filterBundle". The constructor calls invalidate at once, and invalidate
 * refills the list from the schema each time it runs. When no TF2 schema is loaded, the list stays
 * empty. Callers read the results through size and get.
 */
package co.fentavan.tf2;

import android.os.Bundle;

import co.fentavan.Fentavan;
import co.fentavan.schema.Schema;
import co.fentavan.schema.SchemaItem;

import java.util.ArrayList;
import java.util.Iterator;

public class FilteredSchemaItems {
    /**
     * Category codes compared with the bundle's "position". ALL_ITEMS is never compared, so 0 or
     * any code other than 1 to 3 keeps every item.
     */
    private static int ALL_ITEMS = 0;
    private static int COSMETIC_ITEMS = 1;
    private static int WEAPON_ITEMS = 2;
    private static int TOOL_ITEMS = 3;
    private ArrayList<SchemaItem> mItems = new ArrayList<SchemaItem>();
    private Bundle mBundle;
    private Bundle mFilterBundle;

    private void hardcodedFilter() {
        int itemCode = mBundle.getInt("position");

        for( Iterator<SchemaItem> iter = mItems.iterator(); iter.hasNext(); ) {
            SchemaItem item = iter.next();
            SchemaItem.ItemSlot slot = item.item_slot;

            if(itemCode == COSMETIC_ITEMS && !isCosmetic(slot)) {
                iter.remove();

            } else if(itemCode == WEAPON_ITEMS && !isWeapon(slot)) {
                iter.remove();

            } else if( itemCode == TOOL_ITEMS && !isTool(slot)) {
                iter.remove();
            }
        }
    }

    public boolean isCosmetic(SchemaItem.ItemSlot slot) {
        return slot == SchemaItem.ItemSlot.misc;
    }

    public boolean isWeapon(SchemaItem.ItemSlot slot) {
        return slot == SchemaItem.ItemSlot.primary || slot == SchemaItem.ItemSlot.secondary || slot == SchemaItem.ItemSlot.melee|| slot == SchemaItem.ItemSlot.pda || slot == SchemaItem.ItemSlot.pda2 || slot == SchemaItem.ItemSlot.building;
    }

    public boolean isTool(SchemaItem.ItemSlot slot) {
        // An item with no slot counts as a tool.
        return slot == SchemaItem.ItemSlot.action || slot == SchemaItem.ItemSlot.grenade || slot == null;
    }

    public FilteredSchemaItems(Bundle bundle) {
        mBundle = bundle;
        mFilterBundle = bundle.getBundle("filterBundle");
        invalidate();
    }

    public void invalidate() {
        // Cleared first so that a repeated call does not add the schema items twice.
        mItems.clear();
        Schema schema_tf2 = Fentavan.schemaManager.getSchema(Fentavan.GAME_ID_TF2);

        if(schema_tf2 != null) {
            for( int i = 0, len = schema_tf2.size(); i < len; i++ ) {
                mItems.add(schema_tf2.getItemByIndex(i));
            }
            // Each pass removes from the same list, so the passes narrow the result one after
            // another.
            hardcodedFilter();
            filterSearch();
            filterSelectedClasses();
        }

    }

    public void filterSearch() {
        String searchName = mFilterBundle.getString("query");
        // A missing or empty query keeps every item.
        if(searchName == null || searchName.length() == 0)
            return;

        for(Iterator<SchemaItem> iter = mItems.iterator(); iter.hasNext();) {
            SchemaItem item = iter.next();
            String name = item.item_name.toLowerCase();
            searchName = searchName.toLowerCase();
            if(!name.contains(searchName)) {
                iter.remove();
            }
        }

    }

    public void filterSelectedClasses() {
        // getInt returns 0 for a missing key, which skips this pass.
        int classFilter = mFilterBundle.getInt("selectedFilterClasses");

        if(classFilter == 0) {
            return;
        }

        for(Iterator<SchemaItem> iter = mItems.iterator(); iter.hasNext();) {
            SchemaItem item = iter.next();
            // Items whose class mask is 0 are always kept.
            if(item.getClasses() == 0) {
                continue;
            }

            // For example, a filter of 3 keeps an item with mask 2 (2 & 3 = 2) and removes one
            // with mask 4 (4 & 3 = 0).
            if((item.getClasses() & classFilter) == 0) {
                iter.remove();
            }
        }

    }

    public int size() {
        return mItems.size();
    }

    public SchemaItem get(int position) {
        return mItems.get(position);
    }
}
