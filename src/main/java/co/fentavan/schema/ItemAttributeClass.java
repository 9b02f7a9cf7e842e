package co.fentavan.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Valve internal Item attribute class names
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public enum ItemAttributeClass {
    /**
     * This is the only constant, so other attribute class names have no matching value.
     */
    tf_halloween_spell_page
}
