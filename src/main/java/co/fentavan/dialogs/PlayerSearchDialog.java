/*
 * Dialog that searches players by a name query and lists the results; picking one dismisses it and
 * opens a PlayerOptionDialog for that player. The search needs a session ID taken from the
 * "sessionid" cookie in the app cookie store. If none is present, it first requests one and then
 * reads the cookie store again. Successful, empty and failed searches all end in onLoaded or
 * onLoadFailure, which hide the loading bar and toggle the no-results text.
 */
package co.fentavan.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.fentavan.Fentavan;
import co.fentavan.Player;
import co.fentavan.PlayersCallback;
import co.fentavan.R;
import co.fentavan.SteamSearchResult;
import co.fentavan.adapters.PlayerListAdapter;

import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PlayerSearchDialog extends Dialog implements PlayersCallback, AdapterView.OnItemClickListener {
	private List<Player> mPlayers;
	
	private ListView listview;
	PlayerListAdapter playerListAdapter;
	
	private ProgressBar loadingBar;
	
	public PlayerSearchDialog(Context context, String query) {
		super(context);
		
		this.setContentView(R.layout.user_select);
		
		this.listview = (ListView) findViewById(R.id.user_list);
		
		listview.setDividerHeight(0);
		
		this.loadingBar = (ProgressBar) findViewById(R.id.loading);

		mPlayers = new ArrayList<Player>();
		// Started before the adapter exists; this relies on results arriving through callbacks
		// after the constructor returns, since onLoaded uses the adapter-backed list and views.
		searchPlayers(query);
		playerListAdapter = new PlayerListAdapter(context, 0, mPlayers);
		listview.setAdapter(playerListAdapter);
		listview.setOnItemClickListener(this);
		
		loadingBar.setVisibility(View.VISIBLE);
		
		this.setTitle("Search");
	}

    public void searchPlayers(String query) {
        String sessionID = getSearchSessionID();
        if (sessionID != null) {
            Fentavan.steamComm.playerSearch(query, sessionID, onSearchResultCallback);
        } else {
            searchPlayersNeedSessionID(query);
        }
    }

    /**
     * Returns the URL-decoded value of the first "sessionid" cookie that is non-empty and decodes.
     * Empty values and decoding failures move on to the next cookie, and null means none
     * qualified.
     */
    private String getSearchSessionID() {
        String sessionID = null;
        List<HttpCookie> cookies = Fentavan.cookieManager.getCookieStore().getCookies();
        for (HttpCookie cookie : cookies) {
            if ("sessionid".equals(cookie.getName())) {
                if (!cookie.getValue().isEmpty()) {
                    try {
                        sessionID = URLDecoder.decode(cookie.getValue(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        continue;
                    }
                    break;
                }
            }
        }
        return sessionID;
    }

    /**
     * Shared by both search paths. A RetrofitError is reduced to its message, which is shown as a
     * toast after the view is set to the no-results state.
     */
    private Callback<SteamSearchResult> onSearchResultCallback = new Callback<SteamSearchResult>() {
        @Override
        public void success(SteamSearchResult steamSearchResult, Response response) {
            List<Player> players = steamSearchResult.getPlayers();
            onLoaded(players);
        }

        @Override
        public void failure(RetrofitError error) {
            failure(error.getMessage());
        }

        public void failure(String msg) {
            onLoadFailure();
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    };

    private void searchPlayersNeedSessionID(final String query) {
        // The Response is never read. Success and failure both re-read the cookie store, so the
        // search goes ahead whenever the request left a usable cookie behind.
        Fentavan.steamComm.getSessionID(new Callback<Response>() {
            @Override
            public void success(Response response, Response result) {
                searchIfSessionIDAvailable();
            }

            @Override
            public void failure(RetrofitError error) {
                searchIfSessionIDAvailable();
            }

            public void searchIfSessionIDAvailable() {
                String sessionID = getSearchSessionID();
                if (sessionID != null) {
                    Fentavan.steamComm.playerSearch(query, sessionID, onSearchResultCallback);
                } else {
                    // No cookie even after the request ends as a failure, without a toast.
                    onLoadFailure();
                }
            }
        });
    }

	@Override
	public void onLoaded(List<Player> players) {
		// Copies into the same list instance the adapter was built with; assigning a new list
		// would leave the adapter showing the old rows.
		mPlayers.clear();
		mPlayers.addAll(players);
		loadingBar.setVisibility(View.GONE);
		listview.invalidateViews();
		
		// An empty result is shown the same way as a failed load.
		if(players.size() == 0) {
			showNoResults();
		} else {
			hideNoResults();
		}
	}

	@Override
	public void onLoadFailure() {
		loadingBar.setVisibility(View.GONE);
		listview.invalidateViews();

		showNoResults();
	}
	
	public void showNoResults() {
		TextView tv = (TextView) findViewById(R.id.no_user_text);
		tv.setText("No results were returned");
		tv.setVisibility(View.VISIBLE);
	}
	public void hideNoResults() {
		TextView tv = (TextView) findViewById(R.id.no_user_text);
		tv.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		// The position indexes mPlayers directly, which matches the adapter's order.
		PlayerOptionDialog playerOptionDialog = new PlayerOptionDialog(getContext(), mPlayers.get(position));
		playerOptionDialog.show();
	}
	
	
}
