/*
 * Holds Steam's price overview reply as Jackson maps it, with any JSON fields not declared here
 * ignored.
 */
package co.fentavan.steamprice;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
public class SteamPriceOverview {
    public boolean success;
    public String lowest_price;
    public String median_price;
    public String volume;
}
