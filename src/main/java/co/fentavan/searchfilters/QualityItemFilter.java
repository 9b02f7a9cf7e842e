/*
 * Search filter that maps a quality keyword found anywhere in the search text to a quality
 * constant, then keeps items whose quality equals it. "australium" is the exception: it keeps
 * normal-quality items and also any item flagged australium.
 */
package co.fentavan.searchfilters;

import co.fentavan.backpack.BackpackItem;
import co.fentavan.schema.Schema;
import co.fentavan.tf2.TF2Item;

public class QualityItemFilter implements SearchItemFilter {
    @Override
    public boolean filter(String search, BackpackItem item, Schema schema) {
        boolean noMatch = true;

        int quality;
        boolean australium = false;

        // Keywords are tested in this order and the first hit wins, e.g. "strange unusual" selects
        // strange, and "normal australium" selects plain normal with the australium flag left
        // false.
        if (search.contains("normal")) {
            quality = TF2Item.QUALITY_NORMAL;
        } else if (search.contains("vintage")) {
            quality = TF2Item.QUALITY_VINTAGE;
        } else if (search.contains("genuine")) {
            quality = TF2Item.QUALITY_GENUINE;
        } else if (search.contains("australium")) {
            // Australium has no quality constant of its own, so normal quality stands in, widened
            // by the isAustralium check below.
            quality = TF2Item.QUALITY_NORMAL;
            australium = true;
        } else if (search.contains("strange")) {
            quality = TF2Item.QUALITY_STRANGE;
        } else if (search.contains("unusual")) {
            quality = TF2Item.QUALITY_UNUSUAL;
        } else if (search.contains("haunted")) {
            quality = TF2Item.QUALITY_HAUNTED;
        } else if (search.contains("community")) {
            quality = TF2Item.QUALITY_COMMUNITY;
        } else if (search.contains("selfmade")) {
            quality = TF2Item.QUALITY_SELFMADE;
        } else if (search.contains("self-made")) {
            quality = TF2Item.QUALITY_SELFMADE;
        } else if (search.contains("developer")) {
            quality = TF2Item.QUALITY_DEVELOPER;
        } else if (search.contains("valve")) {
            quality = TF2Item.QUALITY_DEVELOPER;
        } else if (search.contains("collector")) {
            quality = TF2Item.QUALITY_COLLECTORS;
        } else {
            // Text with no known keyword excludes every item.
            return noMatch;
        }

        // With "australium", an item passes if it is either normal quality or flagged australium.
        if (item.quality == quality || (australium && item.isAustralium)) {
            noMatch = false;
        }

        return noMatch;
    }
}
