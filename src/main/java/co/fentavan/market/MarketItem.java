/*
 * Declares an empty public class with no fields or methods.
 */
package co.fentavan.market;

public class MarketItem {
}
