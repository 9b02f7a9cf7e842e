/*
 * Maps one equip entry from JSON and converts its numeric class field to a TF2Class ordinal, so
 * callers can compare it against that enum.
 */
package co.fentavan.backpack;

import co.fentavan.schema.TF2Class;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * BackpackItemEquipped is a class that can parse information returned by the
 * Steam API. This class is used by BackpackItem to determine which profession
 * an item is equipped to.
 */
@JsonIgnoreProperties (ignoreUnknown = true)
public class BackpackItemEquipped
{
  public int slot;

  // "class" is a Java keyword, so the JSON key is bound to classId.
  @JsonProperty("class")
  public int classId;

  // True when classId, after mapping, equals the given TF2Class ordinal.
  public boolean isEquipped(int correctClassID)
  {
    return correctClassID == getMappedClassID();
  }
  
  // 0 and 1 both map to Scout, and 2 to 9 each map to one class; any other classId, such as 12, is
  // returned unchanged.
  public int getMappedClassID()
  {
    int mappedClassID = classId;

    switch (classId)
    {
      case 0:
      case 1:
        mappedClassID = TF2Class.Scout.ordinal();
        break;
        
      case 2:
        mappedClassID = TF2Class.Sniper.ordinal();
        break;
        
      case 3:
        mappedClassID = TF2Class.Soldier.ordinal();
        break;
        
      case 4:
        mappedClassID = TF2Class.Demoman.ordinal();
        break;
        
      case 5:
        mappedClassID = TF2Class.Medic.ordinal();
        break;
        
      case 6:
        mappedClassID = TF2Class.Heavy.ordinal();
        break;
        
      case 7:
        mappedClassID = TF2Class.Pyro.ordinal();
        break;
        
      case 8:
        mappedClassID = TF2Class.Spy.ordinal();
        break;
        
      case 9:
        mappedClassID = TF2Class.Engineer.ordinal();
        break;
        
    }
    return mappedClassID;
  }
  
}
