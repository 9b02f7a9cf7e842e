/*
 * Binds the views of an ItemStatDialog's layout to its annotated fields and clears them again.
 * inject looks up each id through the given finder and casts the result to the field's type, so
 * the layout must supply every id with a matching view class. reset sets the same ten fields to
 * null so the dialog stops holding its views.
 */
package co.fentavan.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.fentavan.R;
import co.fentavan.views.CirclePaintView;
import co.fentavan.views.SteamDescriptionsView;
import co.fentavan.views.TF2ItemClassView;
import co.fentavan.views.TF2PriceView;
import co.fentavan.views.TF2UnusualImageView;

public class ItemStatDialog$$ViewInjector {
  /**
   * Each lookup fails if the id is absent from source, and the description string names the field
   * in that failure. The cast that follows throws ClassCastException if the layout uses a
   * different view class for that id, such as a plain View where TF2PriceView is expected.
   */
  public static void inject(ButterKnife.Finder finder, final co.fentavan.dialogs.ItemStatDialog target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.effect_text, "field 'effectText'");
    target.effectText = (TextView) view;
    view = finder.findRequiredView(source, R.id.item_description, "field 'item_description'");
    target.item_description = (TextView) view;
    // The icon area must be a RelativeLayout.
    view = finder.findRequiredView(source, R.id.icon_area, "field 'mIconArea'");
    target.mIconArea = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.item_class_view, "field 'mItemClassView'");
    target.mItemClassView = (TF2ItemClassView) view;
    view = finder.findRequiredView(source, R.id.market_price_view, "field 'marketPriceView'");
    target.marketPriceView = (TextView) view;
    view = finder.findRequiredView(source, R.id.steam_descriptions, "field 'mSteamDescriptionsView'");
    target.mSteamDescriptionsView = (SteamDescriptionsView) view;
    view = finder.findRequiredView(source, R.id.price_view, "field 'mPriceView'");
    target.mPriceView = (TF2PriceView) view;
    view = finder.findRequiredView(source, R.id.unusual_view, "field 'mUnusualView'");
    target.mUnusualView = (TF2UnusualImageView) view;
    // CirclePaintView is the last required view, so a layout missing only the paint circle still
    // fails here.
    view = finder.findRequiredView(source, R.id.paint_view, "field 'mCirclePaintView'");
    target.mCirclePaintView = (CirclePaintView) view;
  }

  /**
   * Clears exactly the fields that inject set, in the same order; nothing else on the target is
   * touched.
   */
  public static void reset(co.fentavan.dialogs.ItemStatDialog target) {
    target.icon = null;
    target.effectText = null;
    target.item_description = null;
    target.mIconArea = null;
    target.mItemClassView = null;
    target.marketPriceView = null;
    target.mSteamDescriptionsView = null;
    target.mPriceView = null;
    target.mUnusualView = null;
    target.mCirclePaintView = null;
  }
}
