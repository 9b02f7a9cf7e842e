package co.fentavan.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Any one of the possible strange counter types defined by Valve
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StrangeType {
    /**
     * Key matched by Schema.getStrange, where the first equal type wins.
     */
    public int type;
    public String type_name;
    public String level_data;
}
