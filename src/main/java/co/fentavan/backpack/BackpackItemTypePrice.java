/*
 * Pairs the current and previous price entries for one item variant.
 */
package co.fentavan.backpack;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties (ignoreUnknown = true)
public class BackpackItemTypePrice
{
  public BackpackItemTypePriceData current;

  public BackpackItemTypePriceData previous;
}
