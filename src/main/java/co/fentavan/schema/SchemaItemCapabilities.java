/*
 * Holds a schema item's capability flags as Jackson binds them from JSON, along with a readable
 * description for each flag. Each known capability key fills the public boolean field of the same
 * name. Any other key goes through set into the other map instead of failing deserialization. When
 * serialized, any writes those extra entries back out as top-level properties beside the fields,
 * and get reads one of them by name.
 */
package co.fentavan.schema;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents item capabilities (eg without nameable, custom names cannot be applied)
 */
public class SchemaItemCapabilities {
    /**
     * Each DESC_ constant's name is the upper-cased name of the boolean field it describes, with a
     * DESC_ prefix, e.g. DESC_CAN_GIFT_WRAP for can_gift_wrap.
     */
    public static final String DESC_DECODABLE = "Item can be opened";
    
    public static final String DESC_CAN_STRANGIFY = "can_strangify (?)";
    public static final String DESC_STRANGE_PARTS = "Item can have strange parts attached";
    
    public static final String DESC_USABLE = "Item can be used as an action slot item";
    public static final String DESC_USABLE_GC = "Item can be used without being assigned a loadout slot";
    
    public static final String DESC_CAN_CONSUME = "can_consume (?)";
    
    public static final String DESC_CAN_CRAFT_COUNT = "Item will have craft number attached";
    public static final String DESC_CAN_CRAFT_MARK = "Crafter's name will appear on this item when crafted";
    
    public static final String DESC_NAMEABLE = "Name/Desc tags can be used on this item";
    public static final String DESC_PAINTABLE = "Paint can be used on this item";
    public static final String DESC_CAN_GIFT_WRAP = "Item can be gift wrapped";
    
    public static final String DESC_CAN_CRAFT_IF_PURCHASED = "Item will be craftable after purchasing";
    
    public static final String DESC_CAN_CARD_UPGRADE = "can_card_upgrade (?)";
    public static final String DESC_CAN_KILLSTREAKIFY = "can_killstreakify (?)";
    
    public static final String DESC_CAN_BE_RESTORED = "Item can be restored";

    
    public boolean decodable;
    
    public boolean can_strangify;
    
    public boolean strange_parts;
    
    public boolean usable;
    
    public boolean usable_gc;
    
    public boolean can_consume;
    
    public boolean can_craft_count;
    
    public boolean can_craft_mark;
    
    public boolean nameable;
    
    public boolean paintable;
    
    public boolean can_gift_wrap;
    
    public boolean can_craft_if_purchased;
    
    public boolean can_card_upgrade;
    
    public boolean can_killstreakify;
    
    public boolean can_be_restored;
    
    /**
     * Other capabilities that have no field of their own
     */
    protected Map<String, Object> other = new HashMap<>();
    
    /**
     * The map is returned itself, so changes through it reach other.
     */
    @JsonAnyGetter
    public Map<String, Object> any() {
        return other;
    }
    
    /**
     * Returns null when no unmatched capability has that name; the boolean fields are never found
     * here.
     */
    public Object get(String name) {
        return other.get(name);
    }

    /**
     * A repeated key overwrites the earlier value.
     */
    @JsonAnySetter
    public void set(String name, Object value) {
        other.put(name, value);
    }
    
}
