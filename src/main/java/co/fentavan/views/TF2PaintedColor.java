/*
 * Compound view that shows one paint color as the background of a swatch child from its layout.
 */
package co.fentavan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import co.fentavan.R;

public class TF2PaintedColor extends LinearLayout {

	View colorView;
	public TF2PaintedColor(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.tf2_paint_description, this);

		colorView = findViewById(R.id.color);
	}

	public void setPaintColor(int color) {
		colorView.setBackgroundColor(color);
	}
}
