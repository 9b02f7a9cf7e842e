/*
 * Scrapes a community account search page with Jsoup on a background AsyncTask, and the object is
 * itself the result list. The constructor starts the task at once. playerSearch runs off the main
 * thread, then onPostExecute refills this list and hands it to the PlayersCallback, or reports a
 * failure. isFetching stays true from construction until a load succeeds.
 */
package co.fentavan;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SteamPlayerSearch extends ArrayList<Player> {
	private static final String TAG = "SteamPlayerSearch";
	PlayersCallback mOnPlayers;
	public String URL = "http://steamcommunity.com/actions/Search?T=Account&K=";
	private boolean fetching;
	private String mQuery;
	
	public SteamPlayerSearch(String query, PlayersCallback onPlayers) {
		mQuery = query;
		mOnPlayers = onPlayers;
		// An AsyncTask runs only once, so each new query needs a new object.
		setFetching(true);
		fetch.execute();
	}
	
	private AsyncTask<Void, Void, List<Player>> fetch = new AsyncTask<Void, Void, List<Player>>() {
		
		@Override
		protected List<Player> doInBackground(Void... params) {
			return playerSearch();
		}
		
		protected void onPostExecute(List<Player> players) {
			// On failure, fetching stays true and the list keeps its old contents.
			if (players == null) {
				mOnPlayers.onLoadFailure();
			} else {
				clear();
				for(Player player : players) {
					add(player);
				}
				setFetching(false);
				mOnPlayers.onLoaded(self);
			}
		};
	};
	
	/**
	 * Inside the anonymous task, this names the task, so this field hands the list to the
	 * callback; field initialisers run before the constructor body, so it is set before the task
	 * starts.
	 */
	SteamPlayerSearch self = this;
	
	/**
	 * Runs off the main thread. An IOException yields null, which onPostExecute reports as a failure.
	 */
	private List<Player> playerSearch() {
		List<Player> players = new ArrayList<Player>();
		try {
			Log.d(TAG, URL + mQuery);
			Document doc = Jsoup.connect(URL + Uri.encode(mQuery)).get();
			Elements playerSearchResults = doc.select(".resultItem");
			
			for(Element element : playerSearchResults) {
				Element imgElement = element.select(".avatarMedium a img").first();
				Element linkTitleElement = element.select(".linkTitle").first();
				
				Player player = new Player();
				player.setAvatarURL(imgElement.attr("src"));
				player.setProfileURL(linkTitleElement.attr("href") + "/");
				player.personaname = linkTitleElement.html();
				
				Element memberRow = element.select(".memberRow").first();
				String desc = memberRow.html();
				// Status comes from the member row text: a Team Fortress 2 mention marks the
				// player online in game 440, "Last Online" marks them offline, and anything else
				// counts as online.
				if(desc.contains("Team Fortress 2")) {
					player.personastate = 1;
					player.setCurrentGameID("440");
				} else if(desc.contains("Last Online")) {
					player.personastate = 0;
				} else {
					player.personastate = 1;
				}
				
				players.add(player);
			}
		} catch (IOException e) {
			e.printStackTrace();
			players = null;
		}
		return players;
	}
	
	public void setFetching(boolean fetching) {
		this.fetching = fetching;
	}
	
	public boolean isFetching() {
		return fetching;
	}
}
