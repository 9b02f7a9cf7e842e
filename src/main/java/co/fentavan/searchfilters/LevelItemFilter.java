/*
 * Search filter that keeps an item only when the whole search text parses as an integer equal to
 * its level.
 */
package co.fentavan.searchfilters;

import co.fentavan.backpack.BackpackItem;
import co.fentavan.schema.Schema;

public class LevelItemFilter implements SearchItemFilter {
    @Override
    public boolean filter(String search, BackpackItem item, Schema schema) {
        boolean noMatch = true;
        // Text like "lvl5" throws here and leaves noMatch true; "5" matches level 5.
        try {
            int searchLevel = Integer.parseInt(search);
            if (searchLevel == item.level) {
                noMatch = false;
            }
        } catch (NumberFormatException e) {
            // not a number: no match
        }
        return noMatch;
    }
}
