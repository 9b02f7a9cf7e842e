/*
 * Fills the whole view with one color, or, when the colors differ, the left half with the first
 * and the right half with the second. setPaintColors updates both and asks for a redraw, and
 * onSizeChanged supplies the rectangle onDraw fills.
 */
package co.fentavan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PaintView extends View {
    private final Paint color1 = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint color2;
    private RectF mBounds;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        color1.setStyle(Paint.Style.FILL);

        color2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        color2.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mBounds = new RectF(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (color1.getColor() == color2.getColor()) {
            canvas.drawRect(mBounds, color1);
        } else {
            // The split at right / 2 is the horizontal middle because left is always 0; e.g. a
            // width of 200 gives 0 to 100 and 100 to 200.
            canvas.drawRect(mBounds.left, mBounds.top, mBounds.right / 2f, mBounds.bottom, color1);
            canvas.drawRect(mBounds.right / 2f, mBounds.top, mBounds.right, mBounds.bottom, color2);
        }
    }

    public void setPaintColors(int color1, int color2) {
        this.color1.setColor(color1);
        this.color2.setColor(color2);
        invalidate();
    }
}
