/*
 * Holds one price entry deserialized by Jackson, reading currency as a name and storing it as its
 * index into CURRENCIES. The PricesItem parser assigns quality, tradable, craftable and
 * specialIndex after conversion, since tradable and craftable are excluded from JSON binding.
 * toString formats either a single value or a value range with the currency name.
 */
package co.fentavan.prices;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Price {
    public static final int REFINED = 0;
    public static final int KEYS = 1;
    public static final int EARBUDS = 2;
    public static final int USD = 3;
    public static final String[] CURRENCIES = { "refined", "keys", "earbuds", "usd" };

    public int quality;

    @JsonIgnore
    public boolean craftable;
    @JsonIgnore
    public boolean tradable;

    public boolean australium;
    public int specialIndex;

    @JsonProperty("currency")
    public int currency;

    public float value;
    public float value_high;

    public float difference;
    public double last_update;

    @JsonProperty("currency")
    public void setCurrency(String currency) {
        // An unrecognised currency name leaves currency unchanged, which is 0 ("refined") on a
        // freshly built object.
        for (int i = 0; i < CURRENCIES.length; i++) {
            if (CURRENCIES[i].equals(currency)) {
                this.currency = i;
                break;
            }
        }
    }

    @Override
    public String toString() {
        // A zero value gives an empty string; for example, value 1.5 and value_high 2 in keys
        // gives "1.50-2.00 keys".
        if (value == 0) return "";
        if (value_high == 0)
            return String.format("%.2f", value) + " " + CURRENCIES[currency];
        return String.format("%.2f", value) + "-" + String.format("%.2f", value_high) + " " + CURRENCIES[currency];
    }

    public String debugString() {
        return quality + " " + craftable + " " + tradable + " " + australium + " " + this.toString();
    }
}
