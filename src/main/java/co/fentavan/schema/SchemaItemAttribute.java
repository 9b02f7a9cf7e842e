package co.fentavan.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Item in the item schema attribute list.  Eg: +100 charge.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SchemaItemAttribute {

    /**
     * Internal attribute name
     */
    public String name;

    /**
     * Value of the attribute
     */
    public double value;

}
