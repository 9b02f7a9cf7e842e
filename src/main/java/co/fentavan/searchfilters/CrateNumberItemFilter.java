/*
 * Search filter that keeps an item only when the whole search text parses as an integer equal to
 * its crate number.
 */
package co.fentavan.searchfilters;

import co.fentavan.backpack.BackpackItem;
import co.fentavan.schema.Schema;

public class CrateNumberItemFilter implements SearchItemFilter {
    @Override
    public boolean filter(String search, BackpackItem item, Schema schema) {
        boolean noMatch = true;
        // Non-numeric or out-of-range text throws and leaves noMatch true; "07" parses to 7 and
        // matches crate 7.
        try {
            int searchNumber = Integer.parseInt(search);
            if (searchNumber == item.crateNumber) {
                noMatch = false;
            }
        } catch (NumberFormatException e) {
            // not a number: no match
        }
        return noMatch;
    }
}
