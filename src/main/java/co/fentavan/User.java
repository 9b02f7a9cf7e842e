/*
 * Player built straight from a community name and a steam id, with a getter for the steam id.
 */
package co.fentavan;

public class User extends Player {
	public User(String name, String steamid) {
		this.communityID = name;
		this.steamid = steamid;
	}
	
	public String getSteamid() {
		return steamid;
	}
}
