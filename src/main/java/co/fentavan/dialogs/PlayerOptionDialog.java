/*
 * Dialog with two actions for one Player: follow the player through the user manager, or open that
 * player's backpack as a temporary selected user. Quick view works from the profile ID. When the
 * profile ID is missing, the community ID is first resolved to a steam ID through an async JSON
 * request, and the result is written onto the player before retrieveTempUser runs. The dialog
 * hides itself right after starting either action, so the async callback and its toasts run after
 * it is gone.
 */
package co.fentavan.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import co.fentavan.Fentavan;
import co.fentavan.Player;
import co.fentavan.R;
import co.fentavan.helpers.URLs;
import co.fentavan.tools.AsyncHTTPJSON;
import co.fentavan.tools.JSONCallback;

import org.json.JSONObject;

public class PlayerOptionDialog extends Dialog {

	public PlayerOptionDialog(Context context, final Player player) {
		super(context);
		this.setContentView(R.layout.player_options);
		this.setTitle("Would you like to");
		findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The community ID takes precedence and the profile ID is the fallback; with
				// neither, the dialog stays open and shows a toast.
				if(player.getCommunityID() != null) {
					Fentavan.userManager.followUser(player.getCommunityID());
					PlayerOptionDialog.this.hide();
				} else if(player.getProfileID() != null) {
					Fentavan.userManager.followUser(player.getProfileID());
					PlayerOptionDialog.this.hide();
				} else
					Toast.makeText(PlayerOptionDialog.this.getContext(), "Unknown error", Toast.LENGTH_SHORT).show();
			}
		});
		
		findViewById(R.id.quickview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String steamID = player.getProfileID();
				if( steamID != null) {
                    retrieveTempUser(player);
				} else {
					String url = URLs.getSteamID(player.getCommunityID());
	                AsyncHTTPJSON asyncHTTPJSON = new AsyncHTTPJSON(url, new JSONCallback() {
                        @Override
                        public void callback(JSONObject json) {
                            if (json == null) {
                                toast("Could not retrieve info to quick view");
                            } else {
                                // Stores the lookup result on the shared Player so
                                // retrieveTempUser can read it back through getProfileID.
                                player.steamid = json.optString("steamID");
                                if (player.steamid == null) {
                                    toast("Could not retrieve info to quick view");
                                } else {
                                    retrieveTempUser(player);
                                }
                            }
                        }
                    });
                    asyncHTTPJSON.execute();
				}
				// Runs before the async lookup finishes; the callback still uses this dialog's
				// context for its toasts.
				PlayerOptionDialog.this.hide();
			}
		});
	}

    /**
     * A null or empty profile ID stops here with a toast. Otherwise the order matters: the temp
     * user is set first, the tabs are reset and switched to Backpack, and only then does the
     * backpack fetch start for that selected user.
     */
    public void retrieveTempUser(Player player) {
        String steamID = player.getProfileID();
        if(steamID == null || steamID.equals("")) {
            toast("Could not retrieve info to quick view");
            return;
        }

        Fentavan.userManager.setTempSelectedUser(player);
        Fentavan.tabManager.loadDefaultTabs();
        Fentavan.tabManager.setTab("Backpack");

        Log.d("PlayerOptionDialog", player.steamid + ":" + player.getNick());
        Fentavan.itemManager.fetchSelectedUserBackpack();
    }

    public void toast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

}
