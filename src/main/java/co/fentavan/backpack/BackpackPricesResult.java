/*
 * Outer wrapper whose response field holds the parsed price list.
 */
package co.fentavan.backpack;

public class BackpackPricesResult
{
  public BackpackPrices response;
}
