/*
 * Bridges an AccountManager callback to a TokenHandler: run reads KEY_AUTHTOKEN from the finished
 * future's bundle and posts it to the activity's UI thread, so the handler may touch views.
 */
package co.fentavan;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;

/**
 * Hands the auth token of a finished AccountManager request to its handler on the activity's main
 * thread; the token is null when the request failed or was refused.
 */
public class OnGoogleAccountTokenAcquired implements AccountManagerCallback<Bundle> {

    public interface TokenHandler {
        void onTokenAcquired(String token);
    }

    private Activity mActivity;
    private TokenHandler mTokenHandler;

    public OnGoogleAccountTokenAcquired(Activity activity, TokenHandler tokenHandler) {
        mActivity = activity;
        mTokenHandler = tokenHandler;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        String token = null;
        // Any failure from getResult, such as cancellation or an authenticator or I/O error, is
        // only printed, and the handler still runs with null.
        try {
            token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A final copy is needed because token is reassigned in the try block, and the anonymous
        // Runnable can only capture effectively final locals.
        final String result = token;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTokenHandler.onTokenAcquired(result);
            }
        });
    }
}
