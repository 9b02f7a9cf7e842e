/*
 * Draws a filled circle inside the view, in one color or split diagonally into two half-disc
 * wedges in two colors, then strokes an outline over it. The constructor reads the border width
 * and color from XML attributes. onSizeChanged builds the drawing rectangle from the stroke width
 * in effect at that moment, and onDraw reuses that rectangle. setPaintColors is the only setter
 * that asks for a redraw.
 */
package co.fentavan.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import co.fentavan.R;

public class CirclePaintView extends View {
    private final Paint color1 = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint color2;
    private final Paint border;
    /**
     * Assigned in onSizeChanged and read by every drawArc call in onDraw.
     */
    private RectF mBounds;

    public CirclePaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        color1.setStyle(Paint.Style.FILL);

        color2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        color2.setStyle(Paint.Style.FILL);

        border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);

        // circleColor is the border color and circleSize is the border size.
        // The defaults are no border and the given color.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CirclePaintView, 0, 0);
        try {
            int border_size = typedArray.getDimensionPixelSize(R.styleable.CirclePaintView_circleSize, 0);
            int border_color = typedArray.getColor(R.styleable.CirclePaintView_circleColor, 0xccccccCC);
            setBorderSize(border_size);
            setBorderColor(border_color);
        } finally {
            // Recycling sits in finally so the TypedArray is released even if reading an attribute
            // throws.
            typedArray.recycle();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float border_size = border.getStrokeWidth();
        // Every side is inset by the full stroke width; e.g. a 100x80 view with a 4 px border
        // gives the rectangle (4, 4, 96, 76).
        mBounds = new RectF(border_size, border_size, w - border_size, h - border_size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (color1.getColor() == color2.getColor()) {
            canvas.drawArc(mBounds, 0, 360, true, color1);
        } else {
            // Angles run clockwise from the positive x axis, so the first wedge sweeps 135 to 315
            // degrees (the upper-left half) and the second sweeps 315 round to 135 (the
            // lower-right half).
            canvas.drawArc(mBounds, 135, 180, true, color1);
            canvas.drawArc(mBounds, 315, 180, true, color2);
        }
        // The border is drawn last so its stroke lies over the edges of the fill.
        canvas.drawArc(mBounds, 0, 360, true, border);
    }

    public void setBorderColor(int color) {
        // No invalidate here, so the new color shows on the next redraw.
        border.setColor(color);
    }

    /**
     * Sets border size in pixels
     */
    public void setBorderSize(int width_px) {
        border.setStrokeWidth(width_px);
    }

    /**
     * Sets border size in density
     */
    public void setBorderSize(float width_density) {
        // Converts density units to pixels; e.g. 2f at density 1.5 gives a 3 px stroke. mBounds is
        // not recomputed by either size setter, so the inset only follows the next onSizeChanged.
        float width_px = width_density * getResources().getDisplayMetrics().density;
        border.setStrokeWidth(width_px);
    }

    public void setPaintColors(int color1, int color2) {
        this.color1.setColor(color1);
        this.color2.setColor(color2);
        invalidate();
    }
}
