/*
 * Holds one parsed backpack response: the item list, a status code that the SUCCESS and PRIVATE
 * constants name, and the slot count, with size and get reading straight from items.
 */
package co.fentavan.backpack;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties (ignoreUnknown = true)
public class Backpack
{
  public ArrayList<BackpackItem> items = new ArrayList<BackpackItem>();

  public static final int SUCCESS = 1;
  public static final int PRIVATE = 15;
  public int status; //15 (private), 1 (success)
  public int num_backpack_slots;

  public BackpackItem newestItem;

  public int size()
  {
    return items.size();
  }

  public BackpackItem get(int index)
  {
    return items.get(index);
  }

}
