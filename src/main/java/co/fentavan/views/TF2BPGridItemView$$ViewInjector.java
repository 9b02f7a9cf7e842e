/*
 * Binds the two child views a TF2BPGridItemView needs, the unusual overlay and the paint swatch,
 * by id, and clears both references again on reset.
 */
package co.fentavan.views;

import android.view.View;

import butterknife.ButterKnife;

import co.fentavan.R;

public class TF2BPGridItemView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, TF2BPGridItemView target, Object source) {
    View view;
    // Each lookup fails if the view is absent, naming the field in the error message.
    view = finder.findRequiredView(source, R.id.unusual_view, "field 'mUnusualView'");
    target.mUnusualView = (co.fentavan.views.TF2UnusualImageView) view;
    view = finder.findRequiredView(source, R.id.paint_view, "field 'mPaintView'");
    target.mPaintView = (co.fentavan.views.PaintView) view;
  }

  public static void reset(TF2BPGridItemView target) {
    target.mUnusualView = null;
    target.mPaintView = null;
  }
}
