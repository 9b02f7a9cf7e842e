package co.fentavan.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One of the possible TF2 item attributes, defined by Valve
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemAttribute {

    /**
     * Definition index of the attribute
     */
    public int defindex;
    /**
     * Attribute class
     */
    public ItemAttributeClass attribute_class;
    /**
     * Whether the attribute is hidden
     */
    public boolean hidden;
    /**
     * If it's positive, negative, neutral...
     */
    public ItemEffectType effect_type;
    /**
     * Attribute name
     */
    public String name;
    /**
     * Format the value is in
     */
    public ItemDescriptionFormat description_format;
    /**
     * Human-readable Description
     */
    public String description_string;
}
