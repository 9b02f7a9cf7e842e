/*
 * Animates ViewPager pages by their offset from the centre. A page within one page-width of the
 * centre fades and shrinks linearly as it moves away, and pages further out are made invisible.
 */
package co.fentavan.PageTransformers;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthPageTransformer implements ViewPager.PageTransformer
{
    private static float MIN_SCALE = 0.75f;

    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        } else if (position <= 1) { // [-1,1]
            float scaleFactor;

            // Fade the page out and shrink it as it moves away from the center
            view.setAlpha(1 - Math.abs(position));
            // Scale runs from 1 at the centre down to MIN_SCALE at either edge. At position 0.5 it
            // is 0.75 + 0.25 * 0.5 = 0.875, and alpha is 0.5.
            scaleFactor = MIN_SCALE
                    + (1 - MIN_SCALE) * (1 - Math.abs(position));

            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
