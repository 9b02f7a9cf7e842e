/*
 * Logs the user in, either through a browser sign-in whose callback arrives as an intent with
 * steamid and token query parameters, or through the embedded bot login view. The account listener
 * registered in onCreate reacts to a non-null account by finishing this screen and opening
 * HomeActivity. Which of the two panels is showing is kept in mShowState and saved across
 * recreation.
 */
package co.fentavan.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import co.fentavan.R;
import co.fentavan.managers.UserManager;
import co.fentavan.views.SteamBotLoginView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.analytics.GoogleAnalytics;

public class LoginActivity extends SherlockFragmentActivity implements UserManager.OnAccountListener {
	public static final int	SHOW_LOGIN_BUTTONS = 0;
	public static final int SHOW_STEAM_BOT_LOGIN = 1;

	@InjectView(R.id.loginButtons) View mLoginButtonsView;
    @InjectView(R.id.steam_bot_login_view) SteamBotLoginView steamBotLoginView;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        userManager = UserManager.getInstance();
        userManager.addAccountListener(this);

        // If the account has already been loaded, send the user straight to the backpack
        if (userManager.hasAccount()) {
            onLoggedInQuiet();
            return;
        }

		setContentView(R.layout.activity_login);
        // Injection must follow setContentView, since it looks up views in the inflated layout.
        ButterKnife.inject(this);

        // if the user already attempted to login with steam bot, reload the screen.
        mBundle = savedInstanceState;
		if (mBundle != null) {
			mShowState = mBundle.getInt("showing");
		}

		// The saved panel is restored: 0 shows the login buttons, and any other value shows the
		// bot login.
		if (mShowState == SHOW_LOGIN_BUTTONS) {
			showLoginButtons();
		}
		else {
			showSigninBotLogin();
		}

		// A new instance may itself be started by the browser's login callback.
		onNewIntent(getIntent());
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userManager.removeAccountListener(this);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("showing", mShowState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		Uri uri = intent.getData();
		if (uri != null) {
			// Both parameters must be present; a callback missing either one is ignored.
			String steamid = uri.getQueryParameter("steamid");
			String token = uri.getQueryParameter("token");
			if(steamid != null && token != null) {
				userManager.setAccount(steamid, token);
			}
		}
	}

	public void showLoginButtons() {
        steamBotLoginView.setVisibility(View.GONE);
        mLoginButtonsView.setVisibility(View.VISIBLE);
		mShowState = SHOW_LOGIN_BUTTONS;
	}

	/*
	* Opens the login in the browser
	* - Fentavan will catch the return callback and handle it if it exists
	*/
	@OnClick(R.id.signin_steam) public void openSigninBrowser() {
		String url = "https://app-site.example/login";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

    @OnClick(R.id.signin_steam_bot) public void showSigninBotLogin() {
        // The bot view's status check starts again each time this panel is shown.
        steamBotLoginView.checkStatusAsync();
        steamBotLoginView.setVisibility(View.VISIBLE);
        mLoginButtonsView.setVisibility(View.GONE);
        mShowState = SHOW_STEAM_BOT_LOGIN;
    }

	public void onLoggedIn() {
        Toast.makeText(this, "Logged In, Successfully", Toast.LENGTH_SHORT).show();
        // Finishing before starting HomeActivity removes the login screen from the back stack.
        finish();
        gotoBackpack();
	}

    public void onLoggedInQuiet() {
        finish();
        gotoBackpack();
    }

    private void gotoBackpack() {
        // move into the main app
        Intent activity_intent = new Intent(this, HomeActivity.class);
        startActivity(activity_intent);
    }

    @Override
    public void onAccount(UserManager.Account account) {
        // A null account is ignored here; only a non-null one counts as a login.
        if (account != null) {
            onLoggedIn();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the bot panel returns to the buttons; back from the buttons closes the
        // activity.
        if (steamBotLoginView.getVisibility() == View.VISIBLE) {
            showLoginButtons();
        }
        else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * These fields are assigned in onCreate before use. mShowState starts at SHOW_LOGIN_BUTTONS,
     * so a fresh launch shows the buttons.
     */
    private UserManager userManager;
	private int mShowState = SHOW_LOGIN_BUTTONS;
	private Bundle mBundle;
}
