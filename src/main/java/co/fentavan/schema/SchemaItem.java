package co.fentavan.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Item in the item schema.  Eg: Strange Universe, not a specific backpack item.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SchemaItem {

    /**
     * Item definition index
     */
    public int defindex;

    /**
     * Constant names must match the schema's item_slot strings exactly.
     */
    public static enum ItemSlot {
        //misc is used for cosmetic items
        primary, secondary, melee, head, misc, pda, pda2, building, grenade, action
    }

    /**
     * Name of the item
     */
    public String name;

    /**
     * Item name
     */
    public String item_name;

    /**
     * Whether or not the name is a proper noun
     */
    public boolean proper_name;

    /**
     * Human-readable type of item
     */
    public String item_type_name;

    /**
     * Slot the item goes in (weapon, action, cosmetic, etc)
     */
    public ItemSlot item_slot;

    /**
     * Array of additional attributes of this item (eg: +100 ammo)
     */
    public ArrayList<SchemaItemAttribute> attributes = new ArrayList<>();

    /**
     * Human-readable item description
     */
    public String item_description;

    /**
     * Minimum level for this item
     */
    public short min_ilevel;

    /**
     * Maximum level for this item
     */
    public short max_ilevel;

    /**
     * URL of the icon image
     */
    public String image_url;

    /**
     * URL of the large icon image
     */
    public String image_url_large;

    /**
     * Capabilities this item has (nameable, paintable, etc)
     */
    public SchemaItemCapabilities capabilities;

    /**
     * Bit flags for classes
     */
    private int class_bits;

    /**
     * Return the class bits
     *
     * @return Class bit flags, one bit per TF2Class ordinal
     */
    public int getClasses() {
        // Test a class with (getClasses() & (1 << c.ordinal())) != 0; All has its own bit.
        return class_bits;
    }

    /**
     * Sets which classes can use an item.  An empty list means all classes.
     *
     * @param class_list A list of classes
     */
    @JsonProperty("used_by_classes")
    public void setClasses(ArrayList<TF2Class> class_list) {
        // Bits are OR-ed in and never cleared. [Scout, Spy] gives 1|256 = 257, and an empty list
        // gives 1<<9 = 512. A null list throws.
        if (class_list.isEmpty())
            class_bits |= 1 << TF2Class.All.ordinal();
        else
            for (TF2Class c : class_list)
                class_bits |= 1 << c.ordinal();
    }

    /**
     * Cosmetics are exactly the misc slot.
     */
    public static boolean isCosmetic(SchemaItem i) {
        return isCosmetic(i.item_slot);
    }

    public static boolean isCosmetic(ItemSlot slot) {
        return slot == ItemSlot.misc;
    }

    public static boolean isWeapon(SchemaItem i) {
        return isWeapon(i.item_slot);
    }

    /**
     * pda, pda2 and building count as weapons here.
     */
    public static boolean isWeapon(ItemSlot slot) {
        return (slot == ItemSlot.primary || slot == ItemSlot.secondary ||
                slot == ItemSlot.melee || slot == ItemSlot.pda || slot == ItemSlot.pda2 || slot == ItemSlot.building);
    }

    public static boolean isTool(SchemaItem i) {
        return isTool(i.item_slot);
    }

    /**
     * A missing slot (null) counts as a tool.
     */
    public static boolean isTool(ItemSlot slot) {
        return (slot == ItemSlot.action || slot == ItemSlot.grenade || slot == null);
    }

}
