package co.fentavan.searchfilters;

import co.fentavan.backpack.BackpackItem;
import co.fentavan.schema.Schema;

/**
 * An interface that defines a filter, with a method to determine
 * if an item matches a search
 */
public interface SearchItemFilter {
    /**
     *
     * @param search Search string entered by the user
     * @param item Item being checked
     * @param schema TF2 schema, in case you need info that item can't provide
     * @return False if the item matches the search, true otherwise
     */
    public boolean filter(String search, BackpackItem item, Schema schema);
}
