/*
 * Pairs an item origin number with its text, looked up by Schema.getOriginName.
 */
package co.fentavan.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SchemaOrigin {
    public int origin;
    public String name;
}
