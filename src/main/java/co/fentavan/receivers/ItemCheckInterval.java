package co.fentavan.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.fentavan.Fentavan;
import co.fentavan.managers.UserManager;

public class ItemCheckInterval extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast starts a scheduled check on the shared user manager.
        Fentavan.userManager.fetchSummaries(UserManager.FLAG_SCHEDULED_CHECK);
    }
}
