package co.fentavan.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Any one of the possible unusual effect types defined by Valve
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UnusualType {
    /**
     * Key matched by Schema.getUnusual, where the first equal id wins.
     */
    public int id;
    public String name;
}
