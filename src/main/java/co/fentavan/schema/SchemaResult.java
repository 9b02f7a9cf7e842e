package co.fentavan.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Wrapper around the schema in a schema response
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SchemaResult {

    /**
     * Stays null when the response has no result field.
     */
    public Schema result;

}
