/*
 * Wrapper over a JSONObject that holds one game item's inventory fields. Its setters are generic,
 * and its opt-based getters return defaults instead of throwing when a key is missing. Two items
 * count as equal when their "id" values, read as ints, match.
 */
package co.fentavan;

import org.json.JSONException;
import org.json.JSONObject;

public class GameItem {
    public static final int QUALITY_NORMAL = 0;
    public static final int QUALITY_GENUINE = 1;
    public static final int QUALITY_UNUSED1 = 2;
    public static final int QUALITY_VINTAGE = 3;
    public static final int QUALITY_UNUSUED2 = 4;
    public static final int QUALITY_UNUSUAL = 5;
    public static final int QUALITY_UNIQUE = 6;
    public static final int QUALITY_COMMUNITY = 7;
    public static final int QUALITY_DEVELOPER = 8;
    public static final int QUALITY_SELFMADE = 9;
    public static final int QUALITY_UNUSED3 = 10;
    public static final int QUALITY_STRANGE = 11;
    public static final int QUALITY_UNUSED4 = 12;
    public static final int QUALITY_HAUNTED = 13;

    JSONObject obj;
    public GameItem() {
        obj = new JSONObject();
    }
    public GameItem(JSONObject inventoryJSON) {
        // The passed object is kept without a copy, so later set calls also change the caller's
        // JSON.
        obj = inventoryJSON;
    }

    public <T> void set(String name, T value) {
        // put can throw JSONException, for example for a NaN or infinite double; the error is
        // printed and the value is not stored.
        try {
            obj.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public Object get(String name) {
        return obj.opt(name);
    }
    public String getString(String name){
        return obj.optString(name);
    }

    public int getInt(String name){
        // A missing or non-numeric key gives 0 here, NaN from getDouble and an empty string from
        // getString.
        return obj.optInt(name);
    }
    public double getDouble(String name){
        return obj.optDouble(name);
    }
    public long getLong(String name){
        return obj.optLong(name);
    }

    public JSONObject toJSON() {
        return obj;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof GameItem) {

            // Items without an id both read as 0 and so compare equal.
            if(getInt("id") == ((GameItem)o).getInt("id")) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
