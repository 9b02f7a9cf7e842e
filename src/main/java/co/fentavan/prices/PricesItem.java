/*
 * Flattens one item's nested prices JSON into a list of Price objects. Jackson calls setPrices
 * with nesting quality, then a tradability label, then a craftability label, then either a map
 * from specialIndex string to price or a plain list of prices. Each Price gets those keys copied
 * into its fields. get and size expose the list by position, which PricesRoot uses to tag and
 * merge the entries under each listed defindex.
 */
package co.fentavan.prices;

import co.fentavan.Fentavan;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PricesItem {
    private static final String TAG = "PricesItem";
    /**
     * One item may list several defindexes, and PricesRoot files every price of this item under
     * each of them.
     */
    public int[] defindex;
    /**
     * Entries are added in HashMap iteration order, which is unspecified, so the first match found
     * by Prices.getItemPrice can depend on it.
     */
    private ArrayList<Price> _prices = new ArrayList<Price>();

    public Price get(int index) {
        return _prices.get(index);
    }

    public int size() {
        return _prices.size();
    }

    //"quality/tradable/craftable": [ //specialIndex
    //6/Tradable/Craftable : [ ]

    @JsonProperty("prices")
    public void setPrices(HashMap<String, HashMap<String, HashMap<String, Object>>> prices) {
        for (Map.Entry<String, HashMap<String, HashMap<String, Object>>> quality : prices.entrySet()) {
                String qualityNum = quality.getKey();
                HashMap<String, HashMap<String, Object>> qualityMap = quality.getValue();

                for (Map.Entry<String, HashMap<String, Object>> tradable : qualityMap.entrySet()) {
                    String tradableStr = tradable.getKey();
                    HashMap<String, Object> tradableMap = tradable.getValue();

                    for (Map.Entry<String, Object> craftable : tradableMap.entrySet()) {
                            String craftableStr = craftable.getKey();
                            // Jackson binds untyped JSON objects as Map and arrays as List, so the
                            // instanceof checks below choose the shape; any other value is
                            // skipped.
                            Object craftableObj = craftable.getValue();
                            // [{specialitem}] -> value; { -> value
                            if (craftableObj instanceof Map) {
                                // Goes through Fentavan.mapper, so Price's currency setter maps
                                // the currency name to its index.
                                Map<String, Price> craftableMap = Fentavan.mapper.convertValue(craftableObj, new TypeReference<Map<String, Price>>() {});

                                for (Map.Entry<String, Price> price : craftableMap.entrySet()) {
                                    String specialIndex = price.getKey();
                                    Price priceObj = price.getValue();

                                    // Keys containing a hyphen would fail Integer.parseInt below,
                                    // so those entries are dropped instead of stored.
                                    if (specialIndex.contains("-")) { //dateyear fix
                                        continue;
                                    }

                                    // The quality key must be an integer string; otherwise
                                    // parseInt throws and deserialization aborts.
                                    priceObj.quality = Integer.parseInt(qualityNum);
                                    // Only the label "tradable" in any case gives true; any other
                                    // label, for example "Non-Tradable", gives false, and
                                    // craftability follows the same rule.
                                    priceObj.tradable = tradableStr.toLowerCase().equals("tradable");
                                    priceObj.craftable = craftableStr.toLowerCase().equals("craftable");
                                    priceObj.specialIndex = Integer.parseInt(specialIndex);
                                    _prices.add(priceObj);
                                }

                            } else if (craftableObj instanceof List) {
                                List<Price> craftableList = Fentavan.mapper.convertValue(craftableObj, new TypeReference<List<Price>>() {});

                                for (Price priceObj : craftableList) {
                                    priceObj.quality = Integer.parseInt(qualityNum);
                                    priceObj.tradable = tradableStr.toLowerCase().equals("tradable");
                                    priceObj.craftable = craftableStr.toLowerCase().equals("craftable");
                                    // List-form entries get special index 0, the same index that
                                    // the conversion lookups in Prices ask for.
                                    priceObj.specialIndex = 0;
                                    _prices.add(priceObj);
                                }
                            }
                        }
                    }
                }
        }

    public PricesItem() {}
}
