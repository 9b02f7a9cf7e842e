package co.fentavan.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.fentavan.Fentavan;

public class ItemCheckInterval extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast triggers fetchSummaries(1) on the shared user manager.
        Fentavan.userManager.fetchSummaries(1);
    }
}
