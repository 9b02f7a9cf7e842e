/*
 * Holds one backpack item as mapped from JSON, plus extra fields this class never sets itself, and
 * answers questions about the item by scanning its attributes list or testing a bit of inventory.
 */
package co.fentavan.backpack;

import co.fentavan.inventory.BasicItem;
import co.fentavan.prices.Price;
import co.fentavan.tf2.TF2Item;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * Used to parse item information including
 * name, level and quality of a backpack item.
 */
@JsonIgnoreProperties (ignoreUnknown = true)
public class BackpackItem
{
  public int defindex;
  
  public int craftNumber;

  public long id;

  public long original_id;

  public long inventory;

  public short origin;

  public String name;

  public short quantity;

  public short level;

  public short quality;

  public boolean flag_cannot_trade;

  public boolean flag_cannot_craft;

  public int paint;

  public int paint2;

  public int style;

  public ArrayList<BackpackItemEquipped> equipped = new ArrayList<BackpackItemEquipped>();

  public ArrayList<BackpackItemAttribute> attributes = new ArrayList<BackpackItemAttribute>();

  public static final int NONE = -1;

  public short crateNumber;

  public boolean isNew;

  public boolean isAustralium;

  public BasicItem extraDetail;
  
  public boolean hasExtras;

  public Price price;
  
  public boolean isNotProper;

  // Linear scan that returns true at the first attribute whose defindex matches; an empty list
  // gives false.
  public boolean hasAttribute(int defindex)
  {
    boolean found = false;
    for (BackpackItemAttribute attr : attributes)
    {
      if (attr.defindex == defindex)
      {
        found = true;
        break;
      }
    }
    return found;
  }

  // Two items are equal when their id fields match, whatever their other fields hold.
  @Override
  public boolean equals(Object obj)
  {
    BackpackItem other = (BackpackItem) obj;
    return this.id == other.id;
  }

  public int getQuality()
  {
    return quality;
  }
  
  // 1073741824 is 1 << 30, so this tests bit 30 of inventory alone; for example, inventory
  // 1073741825 returns true.
  public boolean isUnplaced() 
  { 
    return (inventory & 1073741824L) != 0;
  }
  
  // Returns the string value of the first custom-name attribute; null when there is no such
  // attribute, when attributes is null, or when that attribute's value is not a String.
  public String getCustomName()
  {
    if (attributes != null)
      for (BackpackItemAttribute attr : attributes)
        if (attr.defindex == TF2Item.ATTR_CUSTOM_NAME)
          return attr.getStringValue();
    return null;
  }

  // Same search as getCustomName, but for the custom description attribute.
  public String getCustomDesc()
  {
    if (attributes != null)
      for (BackpackItemAttribute attr : attributes)
        if (attr.defindex == TF2Item.ATTR_CUSTOM_DESC)
          return attr.getStringValue();
    return null;
  }
}
