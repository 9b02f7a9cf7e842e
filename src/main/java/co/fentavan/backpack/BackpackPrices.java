/*
 * Holds the parsed price list keyed by defindex, quality and extra, and derives a static currency
 * conversion table from three reference item prices. getPriceObject drills through the nested
 * maps. convert builds the table on its first call from this instance's prices and afterwards only
 * reads it. getCurrencyCode and getCurrency translate between the Currency enum and the integer
 * codes that index the table.
 */
package co.fentavan.backpack;

import co.fentavan.backpack.BackpackItemTypePriceData.Currency;
import co.fentavan.tf2.TF2Item;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties (ignoreUnknown = true)
public class BackpackPrices
{
  private static final String TAG = "BackpackPrices";

  public static final int CURRENT = 0;

  public static final int PREVIOUS = 1;

  public static final int DEFINDEX_REFINED_METAL = 5002;

  public static final int DEFINDEX_KEY = 5021;

  public static final int DEFINDEX_EARBUDS = 143;

  public static final int NO_EXTRA = 0;

  // USD, KEYS, REFINED_METAL and EARBUDS are row and column indexes into conversionTable, from 0
  // to CURRENCIES - 1.
  public static final int USD = 0;

  public static final int KEYS = 1;

  public static final int REFINED_METAL = 2;

  public static final int EARBUDS = 3;

  public static final int CURRENCIES = 4;

  // Static, so one table serves every instance; it stays null until the first convert call.
  public static float[][] conversionTable = null;

  public int success;

  public int current_time;

  // The outer key is the defindex as a decimal string.
  public HashMap<String, BackpackItemTypePrices> prices;

  // Each level is keyed by a decimal string, so getPriceObject(5002, 6, 0, CURRENT) reads
  // prices["5002"], then ["6"], then ["0"]. A missing level at any step gives null, and any
  // priceVersion other than CURRENT returns the previous entry.
  public BackpackItemTypePriceData getPriceObject(int defindex, int quality, int extra, int priceVersion)
  {
    BackpackItemTypePriceData price = null;
    BackpackItemTypePrices qualityPrices = getAllItemTypePrices(defindex);

    if (qualityPrices != null)
    {
      String quality_s = Integer.toString(quality);
      Map<String, BackpackItemTypePrice> extraPrices = qualityPrices.get(quality_s);

      if (extraPrices != null)
      {
        String extra_s = Integer.toString(extra);

        BackpackItemTypePrice p = extraPrices.get(extra_s);
        if (p != null)
        {
          price = priceVersion == CURRENT ? p.current : p.previous;
        }
      }
    }

    return price;
  }

  public BackpackItemTypePrices getAllItemTypePrices(int defindex)
  {
    String defindex_s = Integer.toString(defindex);
    return prices.get(defindex_s);
  }

  // Entry [from][to] is the amount of the to currency worth one unit of from, so multiplying an
  // amount by it converts that amount. Each direct pair is read from an item price, and its
  // reverse is the reciprocal.
  public float convert(int from, int to)
  {
    if (conversionTable == null)
    {
      conversionTable = new float[CURRENCIES][CURRENCIES];

      // refined metal->usd
      // usd->refined metal

      BackpackItemTypePriceData metal_usd = getPriceObject(BackpackPrices.DEFINDEX_REFINED_METAL, TF2Item.QUALITY_UNIQUE,
          NO_EXTRA, BackpackPrices.CURRENT);
      // If the refined metal price value is 0.05, then [REFINED_METAL][USD] is 0.05 and
      // [USD][REFINED_METAL] is 20.
      conversionTable[BackpackPrices.REFINED_METAL][BackpackPrices.USD] = metal_usd.value;
      conversionTable[BackpackPrices.USD][BackpackPrices.REFINED_METAL] = 1 / metal_usd.value;

      // keys->refined metal
      // refined metal->keys

      BackpackItemTypePriceData key_metal = getPriceObject(BackpackPrices.DEFINDEX_KEY, TF2Item.QUALITY_UNIQUE, NO_EXTRA,
          BackpackPrices.CURRENT);
      conversionTable[BackpackPrices.KEYS][BackpackPrices.REFINED_METAL] = key_metal.value;
      conversionTable[BackpackPrices.REFINED_METAL][BackpackPrices.KEYS] = 1 / key_metal.value;

      // usd->keys
      // keys->usd
      conversionTable[BackpackPrices.USD][BackpackPrices.KEYS] = conversionTable[BackpackPrices.USD][BackpackPrices.REFINED_METAL]
          * conversionTable[BackpackPrices.REFINED_METAL][BackpackPrices.KEYS];
      // usd to keys was just chained through metal: with 20 metal per usd and a key worth 30
      // metal, it is 20 × 1/30 ≈ 0.667, so keys to usd here is 1.5.
      conversionTable[BackpackPrices.KEYS][BackpackPrices.USD] = 1 / conversionTable[BackpackPrices.USD][BackpackPrices.KEYS];

      // earbuds->keys
      // keys->earbuds
      BackpackItemTypePriceData bud_keys = getPriceObject(DEFINDEX_EARBUDS, TF2Item.QUALITY_UNIQUE, NO_EXTRA,
          BackpackPrices.CURRENT);
      // The earbuds value fills [EARBUDS][KEYS]; the usd and metal pairs for earbuds are then
      // chained through KEYS.
      conversionTable[BackpackPrices.EARBUDS][BackpackPrices.KEYS] = bud_keys.value;
      conversionTable[BackpackPrices.KEYS][BackpackPrices.EARBUDS] = 1 / bud_keys.value;

      // usd->buds
      // buds->usd
      conversionTable[BackpackPrices.USD][BackpackPrices.EARBUDS] = conversionTable[BackpackPrices.USD][BackpackPrices.KEYS]
          * conversionTable[BackpackPrices.KEYS][BackpackPrices.EARBUDS];
      conversionTable[BackpackPrices.EARBUDS][BackpackPrices.USD] = 1 / conversionTable[BackpackPrices.USD][BackpackPrices.EARBUDS];

      // refined metal ->buds
      // buds->refined metal
      conversionTable[BackpackPrices.REFINED_METAL][BackpackPrices.EARBUDS] = conversionTable[BackpackPrices.REFINED_METAL][BackpackPrices.KEYS]
          * conversionTable[BackpackPrices.KEYS][BackpackPrices.EARBUDS];
      conversionTable[BackpackPrices.EARBUDS][BackpackPrices.REFINED_METAL] = 1 / conversionTable[BackpackPrices.REFINED_METAL][BackpackPrices.EARBUDS];

      // The diagonal is 1, so converting a currency to itself leaves the amount unchanged.
      conversionTable[BackpackPrices.USD][BackpackPrices.USD] = 1;
      conversionTable[BackpackPrices.KEYS][BackpackPrices.KEYS] = 1;
      conversionTable[BackpackPrices.EARBUDS][BackpackPrices.EARBUDS] = 1;
      conversionTable[BackpackPrices.REFINED_METAL][BackpackPrices.REFINED_METAL] = 1;
    }

    // from and to must lie between 0 and 3; the table is built only while it is null, so later
    // price lists do not change it.
    return conversionTable[from][to];
  }

  // Maps the price's currency to a table index; a null currency gives USD.
  public static int getCurrencyCode(BackpackItemTypePriceData itemPrice)
  {
    int to = USD;
    Currency from = itemPrice.currency;

    if (from == Currency.earbuds)
      to = EARBUDS;
    else if (from == Currency.keys)
      to = KEYS;
    else if (from == Currency.usd)
      to = USD;
    else if (from == Currency.metal) to = REFINED_METAL;

    return to;
  }

  // Inverse of getCurrencyCode; codes outside 0 to 3 give null.
  public static Currency getCurrency(int code)
  {
    Currency c = null;

    switch (code)
    {
      case USD:
        c = Currency.usd;
        break;

      case KEYS:
        c = Currency.keys;
        break;

      case REFINED_METAL:
        c = Currency.metal;
        break;

      case EARBUDS:
        c = Currency.earbuds;
        break;
    }

    return c;
  }

}
