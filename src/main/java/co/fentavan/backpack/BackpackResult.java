/*
 * Outer wrapper whose result field holds the parsed backpack.
 */
package co.fentavan.backpack;

public class BackpackResult
{
  public Backpack result;
}
