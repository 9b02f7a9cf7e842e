/*
 * Formats an item attribute's value can be shown in. Jackson binds an attribute's
 * description_format string to the constant spelled the same way, so renaming a constant breaks
 * that binding.
 */
package co.fentavan.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Possible formats for an item attribute string
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public enum ItemDescriptionFormat {
    value_is_additive,
    value_is_additive_percentage,
    value_is_percentage,
    value_is_inverted_percentage,
    value_is_or,
    value_is_particle_index,
    value_is_date,
    value_is_account_id,
    value_is_from_lookup_table,
    negative,
    value_is_item_def
}
