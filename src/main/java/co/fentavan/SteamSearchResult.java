/*
 * Jackson-bound search reply whose "html" field is parsed with Jsoup into Player objects during
 * deserialization.
 */
package co.fentavan;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@JsonIgnoreProperties(ignoreUnknown=true)
public class SteamSearchResult {
	public int success;
	public int search_page;
	
	public List<Player> players;
	
    /**
     * Jackson calls this setter for the html key. Each .search_row gives one player with an
     * avatar, a profile URL (which sets steamid or communityID) and a persona name; a row without
     * the avatar image or name link throws NullPointerException.
     */
    @JsonProperty("html")
	public void parseHTML(String data) {
    	players = new ArrayList<Player>();
    	Document doc = Jsoup.parse(data);	
    	Elements playerElements = doc.select(".search_row");
    	for(Element element : playerElements) {
			Element imgElement = element.select(".avatarMedium a img").first();
			Element linkTitleElement = element.select(".searchPersonaName").first();
			
			Player player = new Player();
			player.setAvatarURL(imgElement.attr("src"));
			player.setProfileURL(linkTitleElement.attr("href") + "/");
			player.personaname = linkTitleElement.html();
			
			players.add(player);
		}
	}
    
    /**
     * Stays null when the reply had no html key.
     */
    public List<Player> getPlayers() {
    	return players;
    }
}
