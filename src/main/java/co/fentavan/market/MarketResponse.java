/*
 * Public-field holder for a success flag, two ints and a results HTML string.
 */
package co.fentavan.market;

public class MarketResponse {
    public boolean success;
    public int start;
    public int total_count;
    public String results_html;
}
