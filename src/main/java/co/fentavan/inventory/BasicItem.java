/*
 * Maps one item description from inventory JSON through Jackson, skipping unknown fields, and
 * exposes its name and a full icon URL built from the relative icon path.
 */
package co.fentavan.inventory;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BasicItem {

    public String market_hash_name;
    public String icon_url;
    public Descriptions descriptions;
    public ItemInfo app_data;

    /**
     * Description lines; the string constructor lets Jackson build an empty list when the field
     * holds a string.
     */
    public static class Descriptions extends ArrayList<Description> {
        public Descriptions() {
        }

        // Lets Jackson accept a string (usually empty) in place of the list
        public Descriptions(String likelyEmptyString) {
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Description {
        public String value;
        public int color;

        @JsonProperty("color")
        public void setColor(String _color) {
            // Color arrives as a hex string, e.g. "ff0000" becomes 16711680; non-hex text throws
            // NumberFormatException during deserialization.
            color = Integer.parseInt(_color, 16);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ItemInfo {
        public int def_index;
        public int quantity;
    }

    public String getName() {
        return market_hash_name;
    }

    public String getIconURL() {
        return "https://steamcommunity-a.akamaihd.net/economy/image/" + icon_url;
    }

}
