/*
 * Search filter that keeps an item when the search text occurs in any of four lowercased names:
 * the schema name, the display name, the custom name or the extra detail's name.
 */
package co.fentavan.searchfilters;

import co.fentavan.backpack.BackpackItem;
import co.fentavan.schema.Schema;
import co.fentavan.schema.SchemaItem;

public class NameItemFilter implements SearchItemFilter {
    @Override
    public boolean filter(String search, BackpackItem item, Schema schema) {
        SchemaItem sItem = schema.getItem(item.defindex);
        String itemName = sItem.name.toLowerCase();
        String displayName = sItem.item_name.toLowerCase();

        String customItemName = item.getCustomName();
        if (customItemName == null) {
            customItemName = "";
        }

        customItemName = customItemName.toLowerCase();

        // Items without extraDetail compare against "", which only an empty search matches.
        String extraName = "";
        if (item.extraDetail != null) {
            extraName = item.extraDetail.getName().toLowerCase();
        }

        // The search isn't lowercased here, so it must already be lowercase; an empty search
        // matches every item.
        return !itemName.contains(search) && !displayName.contains(search) && !customItemName.contains(search) && !extraName.contains(search);
    }
}
