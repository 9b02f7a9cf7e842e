/*
 * One price entry: a value and a high value in one of four currencies, with a display code for
 * that currency.
 */
package co.fentavan.backpack;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties (ignoreUnknown = true)
public class BackpackItemTypePriceData
{
  public static enum Currency
  {
    usd,
    keys,
    metal,
    earbuds
  };

  public int date;

  public Currency currency;

  public float value;

  public float value_high;

  // Metal displays as "ref"; other currencies use the enum name.
  public String getCurrency()
  {
    return currency == Currency.metal ? "ref" : currency.name();
  }
}
