package co.fentavan.backpack;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * Keyed by quality string, then by extra string, as getPriceObject reads it.
 */
@JsonIgnoreProperties ({"alt_defindex"})
// alt_defindex is not needed for the price information
public class BackpackItemTypePrices extends HashMap<String, TreeMap<String, BackpackItemTypePrice>>
{

}
