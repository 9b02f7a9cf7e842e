/*
 * Holds a Steam player's profile, filled by Jackson, by org.json through fromJSON and toJSON, or
 * by hand from search results. Setting the profile URL derives steamid or communityID from its
 * last path segments, and those two ids decide equals. Display names fall back in order: nickname,
 * community ID, persona name.
 */
package co.fentavan;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Player {
	private static final String TAG = "Player";
	public String steamid;
	public String communityID;
	
	@JsonProperty("profileurl")
	private String profileurl;
	public int personastate;
	public String personaname;
	public String avatarmedium;
	public String gameid;
	public String nick; 
	public long notify440Item;
	
	public String getCommunityID() {
		return communityID;
	}
	
	/**
	 * Returns the first argument that is neither null nor empty, or "" when none is; getStr(null,
	 * "", "a") gives "a".
	 */
	public static String getStr(String... strings) {
		for(String str : strings) {
			if(str != null && str.length() != 0) return str;
		}
		
		return "";
	}
	

	/**
	 * An empty steamid is reported as null, so callers need check only for null.
	 */
	public String getProfileID() {
		if(steamid != null && !steamid.equals("")) return steamid;
		return null;
	}
	
	/**
	 * gameid is stored as text, so the number is compared in decimal form: isPlaying(440) matches
	 * only "440".
	 */
	public boolean isPlaying(long gameID) {
		if (gameid == null) return false;
		return gameid.equals(Long.toString(gameID));
	}
	
	public void setAvatarURL(String url) {
		avatarmedium = url;
	}

	public String getAvatarURL() {
		return avatarmedium;
	}
	
	public void setCurrentGameID(String currentGameID) {
		this.gameid = currentGameID;
	}
	
	public String getCurrentGameID() {
		return this.gameid;
	}
	
	/**
	 * 
	 * @return Persona name
	 */
	public String getProfileName() {
		return this.personaname;
	}
	
	/**
	 * 
	 * @return Custom nickname, else community ID, else persona name
	 */
	public String getNick() {
		// fromJSON stores "" when the key is absent, so an empty nick counts as none.
		if(nick != null && nick.length() != 0) return nick;
		if(getCommunityID() != null && getCommunityID().length() != 0) return getCommunityID();
		return getProfileName();
	}
	
	/**
	 * 
	 * @return Persona name with community ID in brackets
	 */
	public String getLongName() {
		// Needs both a non-empty community ID and a persona name; otherwise it falls back to
		// getNick.
		if(communityID != null && getProfileName() != null && !getCommunityID().equals("")) {
			return this.getProfileName() + " (" + getCommunityID() + ")";
		}
		return getNick();
	}
	
	@JsonProperty("profileurl")
	public void setProfileURL(String url) {
		// A null or empty URL leaves every field unchanged.
		if (url == null || "".equals(url)) return;
		this.profileurl = url;
		
		String[] urlArray = this.profileurl.split("/");
		String mid = urlArray[urlArray.length - 2];
		if(mid.equals("id")) 
			this.communityID = urlArray[urlArray.length - 1];
		if(mid.equals("profiles"))
			this.steamid = urlArray[urlArray.length - 1];
	}
	
	@JsonProperty("profileurl")
	public String getProfileURL() {
		return this.profileurl;
	}
	
	/**
	 * Plain text replacement of the scheme; a null profileurl throws NullPointerException.
	 */
	public String getHttpsProfileURL() {
		return this.profileurl.replace("http:", "https:");
	}
	
	
	/**
	 * Parses comma-separated "name:steamid" pairs, so "a:1,b:2" gives two players whose URLs end
	 * in /id/a and /id/b. The field is assigned directly, so setProfileURL does not run and
	 * communityID stays null. An entry without a colon throws ArrayIndexOutOfBoundsException.
	 */
	public static List<Player> parsePlayersOldSystem(String users_str) {
		List<Player> players = new ArrayList<Player>(); 
		
		String[] users_array = users_str.split(",");
		Log.d(TAG, "users:" + users_array.length);
		
		for(String user : users_array) {
			String[] user_array = user.split(":");
			Player p = new Player();
			p.profileurl = "http://steamcommunity.com/id/" + user_array[0];
			p.steamid = user_array[1];
			players.add(p);
		}
		return players;
	}
	
	/**
	 * profileurl is assigned directly rather than through setProfileURL, so communityID is not
	 * derived here.
	 */
	public static Player fromJSON(JSONObject json) {
		Player player = new Player();
		player.steamid = json.optString("steamid");
		player.personaname = json.optString("personaname");
		player.profileurl = json.optString("profileurl");
		player.setAvatarURL(json.optString("avatar"));
		player.nick = json.optString("nick");
		
		return player;
	}
	
	/**
	 * Convert player to a JSON object
	 * @return JSONObject
	 */
	public JSONObject toJSON() {
		// Writes the same keys fromJSON reads, so the two round-trip; communityID is not written,
		// and org.json drops a key whose value is null.
		JSONObject json = new JSONObject();
		
		try {
			json.put("steamid", steamid);
			json.put("personaname", personaname);
			json.put("profileurl", profileurl);
			json.put("avatar", avatarmedium);
			json.put("nick", nick);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}
	
	@Override
	public boolean equals(Object other) {
		Player player = null;
		if(other instanceof Player) {
			player = (Player) other;
		} else {
			return false;
		}
		
		// With neither id set (an empty steamid counts as none), a player is unequal even to
		// itself. Otherwise steamid decides first, then communityID.
		if(getProfileID() == null && communityID == null) return false;
		
		if(getProfileID() != null)
			return steamid.equals(player.steamid);
		return communityID.equals(player.communityID);
	}
}
