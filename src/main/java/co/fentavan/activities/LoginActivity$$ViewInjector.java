/*
 * Binds LoginActivity's views and click handlers from the source through the ButterKnife finder.
 * Two views are stored in the activity's fields and two buttons call its methods. Each
 * findRequiredView call carries a description of the field or method it serves, and reset clears
 * the stored views.
 */
package co.fentavan.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.fentavan.R;
import co.fentavan.views.SteamBotLoginView;

public class LoginActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final co.fentavan.activities.LoginActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loginButtons, "field 'mLoginButtonsView'");
    target.mLoginButtonsView = view;
    view = finder.findRequiredView(source, R.id.steam_bot_login_view, "field 'steamBotLoginView'");
    target.steamBotLoginView = (SteamBotLoginView) view;
    view = finder.findRequiredView(source, R.id.signin_steam, "method 'openSigninBrowser'");
    // Clicks pass through DebouncingOnClickListener, which ignores rapid repeat taps, before
    // calling the activity method.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.openSigninBrowser();
        }
      });
    view = finder.findRequiredView(source, R.id.signin_steam_bot, "method 'showSigninBotLogin'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showSigninBotLogin();
        }
      });
  }

  public static void reset(co.fentavan.activities.LoginActivity target) {
    target.mLoginButtonsView = null;
    target.steamBotLoginView = null;
  }
}
