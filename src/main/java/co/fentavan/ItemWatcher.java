/*
 * Watches users' backpacks for new items and posts a system notification for each user when new
 * ones appear. The constructor registers the watcher with the user and item managers. A scheduled
 * summary load triggers backpack fetches for users whose current game ID equals the TF2 constant.
 * A scheduled fetched-items event makes the item manager load that backpack. The resulting
 * backpack callback counts the new items and notifies. The notification ID comes from the steam
 * ID, so each user has one notification slot, and later notifications replace earlier ones.
 */
package co.fentavan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import co.fentavan.activities.HomeActivity;
import co.fentavan.backpack.Backpack;
import co.fentavan.backpack.BackpackItem;
import co.fentavan.managers.ItemManager;
import co.fentavan.managers.UserManager;
import co.fentavan.schema.Schema;
import co.fentavan.tf2.TF2Item;

public class ItemWatcher implements UserManager.OnSummaryListener, OnItemListener {
    private static final String TAG = "ItemWatcher";
    private Context context;

    public ItemWatcher(Context ctx) {
        context = ctx;
        // Both managers are read from the application's static fields, so they must exist before
        // this object is built.
        Fentavan.userManager.addSummaryListener(this);
        Fentavan.itemManager.addItemListener(this);
    }


    @Override
    public void onSummaryFetch(int flags) {

    }

    @Override
    public void onSummaryLoaded(int flags) {
        if (UserManager.isScheduled(flags)) {
            // Fetches the backpack of every user currently playing TF2
            for (Player user : Fentavan.userManager.getUsers()) {
                int gameid = 0;
                try {
                    // A current game ID that is not numeric leaves gameid at 0, so that user is
                    // skipped.
                    gameid = Integer.valueOf(user.getCurrentGameID());
                } catch (NumberFormatException e) {}

                if (gameid == Fentavan.GAME_ID_TF2) {
                    // The scheduled flag is passed on so that later item callbacks can tell this
                    // check apart from other fetches.
                    Fentavan.itemManager.fetchUserBackpack(user, ItemManager.FLAG_SCHEDULED_CHECK);
                }
            }
        }
    }

    @Override
    public void onBackpack(Player user, Backpack backpack, int flags) {
        if (backpack == null) return;
        if (ItemManager.isScheduled(flags)) {

            // No new item has been recorded for this user yet
            if (Fentavan.itemManager.getLastNewItemID(user) == 0) {
                Fentavan.itemManager.seenNewItems(user, backpack);
                return; // Don't show notification if it's just now adding
            }

            int count = 0; // Counts new items in the user's backpack

            for (BackpackItem i : backpack.items)
                if(Fentavan.itemManager.isItemNew(user, i))
                    count += 1;

            // No notification is posted when nothing is new, but the count is still logged.
            if(count != 0)
                itemNotification(user, backpack, count);

            Log.d(TAG, "" + count + " new items");

        }
    }

    @Override
    public void onBackpackExtended() {

    }

    @Override
    public void onBackpackPrivate(Player user) {

    }

    // Lets the user know when new items in his backpack are found
    public void itemNotification(Player user, Backpack backpack, int count) {
        // Need id to set the notification id
        int id = Long.valueOf(user.steamid).intValue();
        Log.d(TAG, "id " + id);

        Schema inventorySchema = Fentavan.schemaManager.getSchema(Fentavan.GAME_ID_TF2);
        BackpackItem newestItem = backpack.newestItem;
        inventorySchema.getItem(newestItem.defindex);

        // A count equal to the item manager's temporary seen count for this user shows nothing.
        if(count == Fentavan.itemManager.getTempSeenCount(user))
            Log.d(TAG, "same count");

        else if (user.notify440Item != newestItem.id) { // Notifies only once per newest item
            // Tapping the notification opens HomeActivity for this user; the flags reuse an
            // existing instance instead of stacking a new one.
            Intent alertIntent = new Intent(context, HomeActivity.class);
            alertIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            alertIntent.putExtra("userSteamID", user.steamid);
            PendingIntent alertPendingIntent = PendingIntent.getActivity(context, id, alertIntent, PendingIntent.FLAG_UPDATE_CURRENT); // Gives it an id so multiple notifications can exist

            // Delete fires when the notification is swiped away
            Intent deleteIntent = new Intent("co.fentavan.action.TEMPORARILY_SEE_ITEMS");
            // The broadcast carries the user's steam ID and the count shown in this notification.
            deleteIntent.putExtra("userSteamID", user.steamid);
            deleteIntent.putExtra("count", count);
            // FLAG_UPDATE_CURRENT replaces the extras of a pending intent with the same request
            // code, so the newest count is the one delivered.
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, id, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            String name = user.getNick();

            // Notification is built and shown to the user
            Notification alert = new NotificationCompat.Builder(context)
                    .setContentTitle("" + count + " New Items! " + "(" + name + ")")
                    .setContentText("Latest: " + TF2Item.getName(newestItem))
                    .setSubText(name)
                    .setContentIntent(alertPendingIntent)
                    .setAutoCancel(true)
                    .setDeleteIntent(deletePendingIntent)
                    .setSmallIcon(R.drawable.tf2iconmini)
                    .setNumber(count)
                    .setTicker(name + " has " + count + " new items!")
                    .build();
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            nm.notify(id, alert);


            user.notify440Item = newestItem.id; // Remembers the item this user was last notified about
        }
    }

    /**
     * Removes this user's notification, found by the same truncated steam ID that itemNotification
     * used.
     */
    public void cancelItemNotification(Player user) {
        int id = Long.valueOf(user.steamid).intValue();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
    }

    @Override
    public void onSortItems() {

    }

    @Override
    public void onFetchingItems(Player user, int flags) {

    }

    @Override
    public void onFetchedItemsFailure(Player user, int flags) {

    }

    @Override
    public void onFetchedItems(Player user, int flags) {
        // Only fetches that carry the scheduled flag are loaded here, and the flag is passed
        // through.
        if (ItemManager.isScheduled(flags)) {
            Fentavan.itemManager.loadUserBackpack(user, flags);
        }
    }
}
