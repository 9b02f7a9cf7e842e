/*
 * Steam ID and display name attached to an item attribute's account_info.
 */
package co.fentavan.backpack;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties (ignoreUnknown = true)
public class SteamAccountInfo
{
  public String steamid;

  public String personaname;
}
