/*
 * Receives a broadcast carrying a user's Steam ID and a count and passes them to the item
 * manager's setTempSeenCount for that user. If users are not loaded yet, it registers itself as a
 * user listener, does the work in onUsersLoaded and then unregisters. A Steam ID that matches no
 * loaded user is ignored.
 */
package co.fentavan.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import co.fentavan.Fentavan;
import co.fentavan.Player;
import co.fentavan.managers.UserManager;

import java.util.List;

public class TempItemClear extends BroadcastReceiver implements UserManager.OnUserListener {
    /**
     * Kept as fields so that seen can run later from the listener callback.
     */
    String steamID;
    int count;

    @Override
    public void onReceive(Context context, Intent intent) {
        steamID = intent.getStringExtra("userSteamID");
        // Defaults to 0 when the intent has no count extra.
        count = intent.getIntExtra("count", 0);
        if (Fentavan.userManager.isLoaded()) {
            seen();
        } else {
            Fentavan.userManager.addUserListener(this);
        }

        Log.d("TempItemClear", "broadcast setTempSeenCount");
    }

    public void seen() {
        Player user = Fentavan.userManager.getUserBySteamID(steamID);
        if (user != null) {
            Fentavan.itemManager.setTempSeenCount(user, count);
        }
    }

    @Override
    public void onRemoveUser(Player user) {

    }

    @Override
    public void onUserAdded(Player user) {

    }

    @Override
    public void onFetchUsers() {

    }

    @Override
    public void onUsersLoaded(List<Player> users) {
        seen();
        // Unregistering after the first load keeps later loads from applying the same count again.
        Fentavan.userManager.removeUserListener(this);
    }
}
