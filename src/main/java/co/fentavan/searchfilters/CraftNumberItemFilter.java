/*
 * Search filter that keeps an item only when the whole search text parses as an integer equal to
 * its craft number.
 */
package co.fentavan.searchfilters;

import co.fentavan.backpack.BackpackItem;
import co.fentavan.schema.Schema;

public class CraftNumberItemFilter implements SearchItemFilter {
    @Override
    public boolean filter(String search, BackpackItem item, Schema schema) {
        boolean noMatch = true;
        // Text such as "#12", " 12" or a number beyond int range throws here and leaves noMatch
        // true; "012" parses to 12 and matches craft number 12.
        try {
            int searchNumber = Integer.parseInt(search);
            if (searchNumber == item.craftNumber) {
                noMatch = false;
            }
        } catch (NumberFormatException e) {
            // not a number: no match
        }
        return noMatch;
    }
}
