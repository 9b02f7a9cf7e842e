/*
 * Top-level Jackson target for the prices response. The items object reaches setItems as a map
 * from item name to PricesItem, and setItems regroups every price into a Prices map keyed by
 * defindex. getPrices returns that map for serialization and lookups.
 */
package co.fentavan.prices;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Parser class
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PricesRoot {
    private static final String TAG = "PricesRoot";

    public int success;
    public double current_time;
    public String usd_currency;
    public int usd_currency_index;
    public float raw_usd_value;

    @JsonProperty("items")
    public Prices allItems;

    @JsonProperty("items")
    public void setItems(HashMap<String, PricesItem> _items) {
        // Each call replaces the whole map rather than merging into an earlier one.
        allItems = new Prices();
        for (Map.Entry<String, PricesItem> item : _items.entrySet()) {
            String itemName = item.getKey();
            PricesItem itemPrices = item.getValue();

            //mark australium prices
            if (itemName.toLowerCase().contains("australium")) {
                for (int i = 0; i < itemPrices.size(); i++) {
                    itemPrices.get(i).australium = true;
                }
            }

            //convert all prices into one object array
            if (itemPrices.defindex!=null) {
                // The same Price objects are shared under every listed defindex, so an in-place
                // Prices.convertPrice changes them everywhere.
                for (int def_index : itemPrices.defindex) {
                    ArrayList<Price> prices = allItems.get(def_index);
                    if (prices == null) {
                        prices = new ArrayList<Price>();
                        allItems.put(def_index, prices);
                    }

                    for (int i = 0; i < itemPrices.size(); i++) {
                        prices.add(itemPrices.get(i));
                    }
                }
            }
        }
    }

    @JsonProperty("items")
    public Prices getPrices() {
        return allItems;
    }

    public PricesRoot() {}

}
