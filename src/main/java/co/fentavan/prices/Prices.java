/*
 * Maps each defindex to all its Price entries and picks the first entry matching quality, special
 * index and the tradable, craftable and australium flags. Extras form a bit mask built from the
 * EXTRA_* constants, and the BackpackItem overload derives that mask from the item's flags.
 * Currency conversion uses a 4x4 ratio table indexed in Price.CURRENCIES order. The first
 * convertRatio call builds it from the unique-quality prices of refined metal, keys and earbuds
 * and then keeps it. convertPrice and getPriceValue both read their ratios from it.
 */
package co.fentavan.prices;

import co.fentavan.backpack.BackpackItem;
import co.fentavan.tf2.TF2Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Prices extends HashMap<Integer, ArrayList<Price>> {
    public static final String TAG = "Prices";

    public static final int REFINED_METAL = 0;
    public static final int KEYS = 1;
    public static final int EARBUDS = 2;
    public static final int USD = 3;
    /**
     * conversionTable[from][to] is the factor that turns an amount in from into one in to; it
     * stays null until the first convertRatio call and is never rebuilt, so prices loaded later do
     * not change it.
     */
    public float[][] conversionTable;

    public static final int NO_EXTRA = 0;
    public static final int EXTRA_NONTRADABLE = 1;
    public static final int EXTRA_NONCRAFTABLE = 2;
    public static final int EXTRA_AUSTRALIUM = 4;

    public static final int DEFINDEX_REFINED_METAL = 5002;
    public static final int DEFINDEX_KEY = 5021;
    public static final int DEFINDEX_EARBUDS = 143;

    public Prices() {
        super();
    }

    /**
     * @param defindex
     * @return a list of all the prices of an item by its defindex
     */
    public List<Price> getItemPrices(int defindex) {
        // Returns null when no entry exists for the defindex, since this is a plain HashMap
        // lookup.
        return get(defindex);
    }

    /**
     * @param defindex
     * @param quality
     * @param specialIndex
     * @param extras
     * @return find the Ready Steady Price™ by the combined parameters
     */
    public Price getItemPrice(int defindex, int quality, int specialIndex, int extras) {
        List<Price> prices = getItemPrices(defindex);

        if (prices != null) {
            Price price = null;
            for (Price temp_price : prices) {
                // !(a ^ b) holds when a equals b; for example, extras 2 (noncraftable) matches
                // only entries with tradable true, craftable false and australium false.
                if (temp_price.quality == quality &&
                        temp_price.specialIndex == specialIndex &&
                        !(temp_price.tradable ^ !hasExtra(extras, EXTRA_NONTRADABLE)) &&
                        !(temp_price.craftable ^ !hasExtra(extras, EXTRA_NONCRAFTABLE)) &&
                        !(temp_price.australium ^ hasExtra(extras, EXTRA_AUSTRALIUM))
                        ) {
                    price = temp_price;
                    break;
                }
            }
            return price;
        }
        return null;
    }

    public Price getItemPrice(BackpackItem item) {
        // Bits combine, so an australium, noncraftable and nontradable item gets 4|2|1 = 7.
        int extras = NO_EXTRA;
        if (item.isAustralium) extras |= EXTRA_AUSTRALIUM;
        if (item.flag_cannot_craft) extras |= EXTRA_NONCRAFTABLE;
        if (item.flag_cannot_trade) extras |= EXTRA_NONTRADABLE;
        return getItemPrice(item.defindex, item.getQuality(), TF2Item.getSpecialIndexes(item), extras);
    }

    private boolean hasExtra(int extras, int extra_) {
        return (extras & extra_) != 0;
    }

    //conversion stuff

    public float convertRatio(int from, int to) {
        if (conversionTable == null) {
            conversionTable = new float[Price.CURRENCIES.length][Price.CURRENCIES.length];
            // Requires unique-quality, no-extra entries for metal, keys and earbuds to be loaded
            // before the first call; each entry's value is used as a raw ratio whatever its own
            // currency field says.
            Price metal_usd = getItemPrice(DEFINDEX_REFINED_METAL, TF2Item.QUALITY_UNIQUE, 0, NO_EXTRA);
            conversionTable[REFINED_METAL][USD] = metal_usd.value;
            conversionTable[USD][REFINED_METAL] = 1 / metal_usd.value;

            Price key_metal = getItemPrice(DEFINDEX_KEY, TF2Item.QUALITY_UNIQUE, 0, NO_EXTRA);
            conversionTable[KEYS][REFINED_METAL] = key_metal.value;
            conversionTable[REFINED_METAL][KEYS] = 1 / key_metal.value;

            // Chained through metal: metal 0.04 gives USD→REFINED 25, and key 20 gives
            // REFINED→KEYS 0.05, so USD→KEYS is 1.25 and KEYS→USD is 0.8.
            conversionTable[USD][KEYS] = conversionTable[USD][REFINED_METAL] * conversionTable[REFINED_METAL][KEYS]; //keys_to_usd
            conversionTable[KEYS][USD] = 1/conversionTable[USD][KEYS];

            Price bud_keys = getItemPrice(DEFINDEX_EARBUDS, TF2Item.QUALITY_UNIQUE, 0, NO_EXTRA);
            conversionTable[EARBUDS][KEYS] = bud_keys.value;
            conversionTable[KEYS][EARBUDS] = 1/bud_keys.value;

            // Earbud ratios are derived through keys in the same way, and each reverse direction
            // is the reciprocal.
            conversionTable[USD][EARBUDS] = conversionTable[USD][KEYS] * conversionTable[KEYS][EARBUDS];
            conversionTable[EARBUDS][USD] = 1/conversionTable[USD][EARBUDS];

            conversionTable[REFINED_METAL][EARBUDS] = conversionTable[REFINED_METAL][KEYS] * conversionTable[KEYS][EARBUDS];
            conversionTable[EARBUDS][REFINED_METAL] = 1/conversionTable[REFINED_METAL][EARBUDS];

            // The diagonal is 1, so converting a price to its own currency leaves it unchanged.
            conversionTable[USD][USD] = 1;
            conversionTable[KEYS][KEYS] = 1;
            conversionTable[EARBUDS][EARBUDS] = 1;
            conversionTable[REFINED_METAL][REFINED_METAL] = 1;
        }

        return conversionTable[from][to];
    }

    public void convertPrice(Price price, int to) {
        // A null price is ignored; otherwise the price is scaled in place, and a zero value_high
        // stays 0, so toString still prints a single value.
        if (price == null) return;
        int from = price.currency;
        float ratio = convertRatio(from, to);
        price.value *= ratio;
        price.value_high *= ratio;
        price.currency = to;
    }

    public float getPriceValue(Price price, int into) {
        // Returns only the converted low value and leaves the price object unchanged.
        int from = price.currency;
        float ratio = convertRatio(from, into);
        return price.value * ratio;
    }
}
