/*
 * Search filter that keeps an item when the search text occurs in its schema description or in its
 * custom description.
 */
package co.fentavan.searchfilters;

import co.fentavan.backpack.BackpackItem;
import co.fentavan.schema.Schema;
import co.fentavan.schema.SchemaItem;

public class DescriptionItemFilter implements SearchItemFilter {
    @Override
    public boolean filter(String search, BackpackItem item, Schema schema) {
        SchemaItem sItem = schema.getItem(item.defindex);
        String description = sItem.item_description;
        if (description == null) {
            description = "";
        }

        String custom_description = item.getCustomDesc();
        if (custom_description == null) {
            custom_description = "";
        }

        // Only the item texts are lowercased, so the search must already be lowercase to match.
        description = description.toLowerCase();
        custom_description = custom_description.toLowerCase();

        // An empty search occurs in both strings, so it matches every item.
        return !description.contains(search) && !custom_description.contains(search);
    }
}
