/*
 * Binds the four currency text views of a TF2PriceView by id (refined, key, earbud and money) and
 * clears them on reset. Each lookup fails if the view is absent, naming the field in the error
 * message.
 */
package co.fentavan.views;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.fentavan.R;

public class TF2PriceView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, TF2PriceView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tf2_refined_text, "field 'mRefText'");
    target.mRefText = (TextView) view;
    view = finder.findRequiredView(source, R.id.tf2_key_text, "field 'mKeyText'");
    target.mKeyText = (TextView) view;
    view = finder.findRequiredView(source, R.id.tf2_earbud_text, "field 'mEarbudText'");
    target.mEarbudText = (TextView) view;
    view = finder.findRequiredView(source, R.id.tf2_money_text, "field 'mMoneyText'");
    target.mMoneyText = (TextView) view;
  }

  public static void reset(TF2PriceView target) {
    target.mRefText = null;
    target.mKeyText = null;
    target.mEarbudText = null;
    target.mMoneyText = null;
  }
}
