/*
 * Maps one item attribute from JSON, whose value may arrive as a number or a string, and offers
 * typed getters that fall back to 0 or null when the type does not fit.
 */
package co.fentavan.backpack;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BackpackItemAttribute
{
  public int defindex;

  @JsonProperty("float_value")
  public float float_value;

  public Object value;

  public short quantity;

  @JsonProperty("account_info")
  public SteamAccountInfo account_info;

  public short quality;

  public boolean is_output;

  /**
   * Stays -1 when the JSON carries no itemdef.
   */
  public int itemdef = -1;

  public static final int ATTR_TARGET_OUTPUT = 2012;

  /**
   * Jackson routes a nested attributes array here; the last entry with defindex ATTR_TARGET_OUTPUT
   * sets value to its float truncated to an Integer, so 12.9 becomes 12.
   */
  @JsonProperty("attributes")
  public void setAttribute(List<BackpackItemAttribute> nestedAttrs)
  {
    for (BackpackItemAttribute attr : nestedAttrs)
    {
      if (attr.defindex == ATTR_TARGET_OUTPUT) value = Integer.valueOf((int) attr.float_value);
    }
  }

  public Long getLongValue()
  {
    // A null or String value yields 0; a number may be parsed as an Integer or a Long.
    return value == null ? 0L : value instanceof String ? 0L : ((Number) value).longValue();
  }

  /**
   * Null or String gives 0; any other value is cast to Integer, the type setAttribute stores.
   */
  public Integer getIntValue()
  {
    return value == null ? 0 : value instanceof String ? 0 : (Integer) value;
  }

  /**
   * Returns value only when it is a String, otherwise null.
   */
  public String getStringValue()
  {
    return value == null ? null : value instanceof String ? (String) value : null;
  }
}
