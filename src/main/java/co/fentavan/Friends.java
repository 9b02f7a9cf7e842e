/*
 * List of a Steam profile's friends as Player objects, filled by two chained background requests
 * that the constructor starts. The first request reads the friend list JSON and joins the steam
 * IDs of entries whose relationship is "friend" into a comma-separated string. The second request
 * fetches player summaries for those IDs and appends them to this list. The fetching flag is set
 * at construction and is cleared either when the summaries step finishes or when no friend IDs are
 * found. Only the summaries step calls the PlayersCallback.
 */
package co.fentavan;

import android.os.AsyncTask;
import android.util.Log;

import co.fentavan.helpers.URLs;
import co.fentavan.tools.AsyncHTTPJSON;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Friends extends ArrayList<Player> {

    private boolean fetching;

    private String steamProfileID;
    private String friendIDs;

    public interface FriendsCallback {
        void onLoad(Friends friends);
    }


    /**
     * Points to the enclosing list so that the anonymous task can pass it to the callback.
     */
    private Friends instance;

    private static final String TAG = "Friends";
    private PlayersCallback callback;
    public Friends(User user, PlayersCallback callback) {
    }

    public Friends(String steamProfileID, PlayersCallback callback) {
        instance = this;
        this.steamProfileID = steamProfileID;
        this.callback = callback;

        setFetching(true);

        // An AsyncTask can run only once, so each Friends object performs a single fetch.
        fetchFriendIDs.execute(URLs.getFriendListURL(steamProfileID));
    }

    private AsyncHTTPJSON fetchFriendIDs = new AsyncHTTPJSON() {
        @Override
        protected void onPostExecute(JSONObject json) {
            // When any level of the response is missing, processing stops here; fetching stays
            // true and no callback runs.
            if(json == null) return;

            if(!json.has("friendslist")) return;

            JSONObject object = json.optJSONObject("friendslist");

            if(!object.has("friends")) return;

            JSONArray jsonFriends = object.optJSONArray("friends");

            // Comma-separated steam IDs of all entries with a "friend" relationship
            StringBuilder sbIDs = new StringBuilder();
            for (int i = 0, len = jsonFriends.length(); i < len; i++) {
                JSONObject jsonFriend = jsonFriends.optJSONObject(i);

                String relationship = jsonFriend.optString("relationship", "");
                String steamid = jsonFriend.optString("steamid", "");

                if("friend".equals(relationship)) {
                    // The comma goes only between IDs: friends "a" and "b" give "a,b".
                    if (sbIDs.length() != 0)
                        sbIDs.append(',');
                    sbIDs.append(steamid);
                }
            }

            friendIDs = sbIDs.toString();
            onFriendIDs(friendIDs);
        }
    };

    public void onFriendIDs(String friendIDs) {
        Log.d(TAG, friendIDs);

        // With no friends, the summaries request is skipped and only the flag is cleared; the
        // callback is not called.
        if(friendIDs.equals("")){
            setFetching(false);
        } else {
            fetchFriends.execute(URLs.getSummaries(friendIDs));
        }
    }

    private static ObjectMapper mapper;

    private AsyncTask<String, Void, List<Player>> fetchFriends = new AsyncTask<String, Void, List<Player>>() {
        @Override
        protected List<Player> doInBackground(String... urls) {
            // The mapper is static and is created lazily on the background thread, so all Friends
            // instances share it.
            if(mapper == null) {
                mapper = new ObjectMapper();
            }
            // Stays null on any network or parse failure; onPostExecute then reports the failure.
            List<Player> foundFriends = null;
            try{
                Log.d(TAG, urls[0]);
                URL url = new URL(urls[0]);
                PlayerResponse response = mapper.readValue(url, PlayerResponse.class);
                foundFriends = response.response.players;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return foundFriends;
        }

        @Override
        protected void onPostExecute(List<Player> foundFriends) {
            // Friends are added on the UI thread, in the order the summaries response lists them.
            if(foundFriends != null) {
                for(Player friend : foundFriends) {
                    add(friend);
                }
            }
            // The flag is cleared before either callback runs, so callbacks already see
            // isFetching() as false.
            setFetching(false);
            if(foundFriends == null) {
                callback.onLoadFailure();
                return;
            }
            callback.onLoaded(instance);
        }
    };


    public void setFetching(boolean fetching) {
        this.fetching = fetching;
    }

    public boolean isFetching() {
        return fetching;
    }
}
