package co.fentavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import co.fentavan.activities.HomeActivity;
import co.fentavan.activities.LoginActivity;
import co.fentavan.managers.UserManager;

import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

public class SignInTest extends AppDriver {
    public static final String ACCOUNT = "76561197960287930";
    public static final String TOKEN = "9f2c4e71a3b84d5e8c06f1a2b3c4d5e6";

    /**
     * Clicks the bot sign-in button and returns the status text once it no longer ends with the
     * pending string. Callers also compare only the ending, because the text may carry a prefix
     * before the state.
     */
    private static String botStatus(Activity login) throws Exception {
        login.findViewById(R.id.signin_steam_bot).performClick();
        final TextView status = (TextView) login.findViewById(R.id.steam_bot_status);
        idleUntil(() -> !status.getText().toString().endsWith(login.getString(R.string.steam_bot_status_pending)));
        return status.getText().toString();
    }

    private static void enterCode(Activity login, String code) {
        EditText codeBox = (EditText) login.findViewById(R.id.steam_bot_code);
        codeBox.setText(code);
        // Setting the text alone submits nothing; the Done editor action, as the keyboard's Done
        // key would send it, is what hands the code to the app here.
        codeBox.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void botButtonShowsTheBotStatus() throws Exception {
        Activity login = startApp();
        assertTrue(botStatus(login).endsWith(login.getString(R.string.steam_bot_status_online)));

        // The flag changes only the stub's bot data. Pressing back before botStatus clicks the
        // button again makes the app ask for the status anew.
        StubServer.setBotOnline(false);
        login.onBackPressed();
        assertTrue(botStatus(login).endsWith(login.getString(R.string.steam_bot_status_offline)));
    }

    @Test
    public void issuedCodeSignsInAndWrongCodeStays() throws Exception {
        Activity login = startApp();
        login.findViewById(R.id.signin_steam_bot).performClick();

        // The stub knows no code "WRONG" and answers success 0 with "Invalid code". The app shows
        // this as a toast and stays on the login screen with no account.
        enterCode(login, "WRONG");
        assertTrue(idleUntil(() -> "Invalid code".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        assertFalse(UserManager.getInstance().hasAccount());

        // The same box takes a second try. "ABCDE" is a code that the stub's data ties to ACCOUNT,
        // so the login activity finishes and leads to HomeActivity.
        enterCode(login, "ABCDE");
        assertTrue(idleUntil(login::isFinishing));
        assertTrue(follow(login) instanceof HomeActivity);
        assertEquals(ACCOUNT, UserManager.getInstance().getAccount().steamid);
    }

    @Test
    public void browserSignInComesBackThroughTheCallback() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, launch).setup();
        controller.get().findViewById(R.id.signin_steam).performClick();
        // The sign-in button opens an https page in a browser through a VIEW intent; Robolectric
        // records the intent instead of starting anything.
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https", browser.getData().getScheme());

        // The browser opens the app's callback URI, which the manifest gives to the running LoginActivity.
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("fentavan://login?steamid=" + ACCOUNT + "&token=" + TOKEN));
        // Android resolves a link that a browser opens only to activities whose filter has the
        // BROWSABLE category, so the resolve check below mirrors that case.
        callback.addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(LoginActivity.class.getName(), app().getPackageManager().resolveActivity(callback, 0).activityInfo.name);
        // newIntent delivers the callback to the LoginActivity that is already running, rather
        // than building a second one.
        controller.newIntent(callback);

        assertTrue(follow(controller.get()) instanceof HomeActivity);
        assertEquals(TOKEN, UserManager.getInstance().getAccount().token);
    }

    @Test
    public void browserCallbackSignsInWhenItStartsTheApp() throws Exception {
        // The app's process was gone by the time the browser came back: the callback starts it.
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("fentavan://login?steamid=" + ACCOUNT + "&token=" + TOKEN));
        // Naming the class makes this the intent that creates a fresh LoginActivity, so the
        // callback arrives as its starting intent.
        callback.setClass(app(), LoginActivity.class);
        assertTrue(follow(start(callback)) instanceof HomeActivity);
        assertEquals(TOKEN, UserManager.getInstance().getAccount().token);
    }

    @Test
    public void logoutTellsTheServerAndReturnsToLogin() throws Exception {
        // With an account stored before start, startApp lands on HomeActivity, hence the cast.
        storeAccount(ACCOUNT, TOKEN);
        HomeActivity home = (HomeActivity) startApp();
        clickPreference(home, "pref_steam_account_logout");

        assertTrue(idleUntil(home::isFinishing));
        assertNull(UserManager.getInstance().getAccount());
        assertTrue(follow(home) instanceof LoginActivity);
        // Logout removes the token in the stub, so an account call with it now gets success -1.
        // This shows the app told the server and did not only clear its own copy.
        assertTrue(accountCall(TOKEN).contains("\"success\":-1"));
    }

    @Test
    public void refusedTokenClearsTheAccount() throws Exception {
        // The stub never issued "not-issued", so every account call with it answers success -1,
        // which the app must treat as a refused token.
        storeAccount(ACCOUNT, "not-issued");
        Activity activity = startApp();

        assertTrue(idleUntil(() -> UserManager.getInstance().getAccount() == null));
        assertEquals(app().getString(R.string.invalid_token), ShadowToast.getTextOfLatestToast());
        assertTrue(follow(activity) instanceof LoginActivity);
    }

    private static String accountCall(String token) throws Exception {
        URL url = new URL("https://api.fentavan.co/following/440?steamid=" + ACCOUNT + "&token=" + token);
        // The \A delimiter matches only at the start of input, so next() returns the whole body;
        // an empty body makes next() throw instead.
        try (Scanner body = new Scanner(url.openStream()).useDelimiter("\\A")) {
            return body.next();
        }
    }
}
