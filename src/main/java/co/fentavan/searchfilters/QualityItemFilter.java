package co.fentavan.searchfilters;

import co.fentavan.backpack.BackpackItem;
import co.fentavan.schema.Schema;

public class QualityItemFilter implements SearchItemFilter {
    @Override
    public boolean filter(String search, BackpackItem item, Schema schema) {
        boolean keep = true;

        int quality;
        boolean australium = false;

        // The first keyword found decides. "strange unusual" searches strange, since strange is
        // checked before unusual.
        if (search.contains("normal")) {
            quality = 0;
        } else if (search.contains("vintage")) {
            quality = 3;
        } else if (search.contains("genuine")) {
            quality = 1;
        } else if (search.contains("australium")) {
            // Australium also keeps any item with isAustralium, besides quality 0 items.
            quality = 0;
            australium = true;
        } else if (search.contains("strange")) {
            quality = 11;
        } else if (search.contains("unusual")) {
            quality = 5;
        } else if (search.contains("haunted")) {
            quality = 13;
        } else if (search.contains("community")) {
            quality = 7;
        } else if (search.contains("selfmade")) {
            quality = 9;
        } else if (search.contains("self-made")) {
            quality = 9;
        } else if (search.contains("developer")) {
            quality = 8;
        } else if (search.contains("valve")) {
            quality = 8;
        } else if (search.contains("collector")) {
            quality = 14;
        } else {
            // With no quality keyword, every item is filtered out.
            return keep;
        }

        if (item.quality == quality || (australium && item.isAustralium)) {
            keep = false;
        }

        return keep;
    }
}
