package co.fentavan.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * What effect the attribute has on the item
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public enum ItemEffectType {
    /**
     * Names must match the schema text exactly, because Jackson maps enum values by name.
     */
    positive,
    negative,
    neutral,
    visuals_mvm_boss
}
