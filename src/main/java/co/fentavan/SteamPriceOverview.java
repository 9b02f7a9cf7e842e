/*
 * Jackson-bound market price summary; prices and volume stay as the text strings the service
 * sends.
 */
package co.fentavan;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class SteamPriceOverview {
	public boolean success;
	public String lowest_price;
	public String volume;
	public String median_price;
}
