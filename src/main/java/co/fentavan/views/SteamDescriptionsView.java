/*
 * A vertical stack of centered text lines, one per description in an item's descriptions. It is
 * rebuilt from scratch on each setDescriptions call, and null only clears it. The attribute
 * constructor also adds top padding and centers the children, which the plain constructor does
 * not.
 */
package co.fentavan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.fentavan.inventory.BasicItem;

public class SteamDescriptionsView extends LinearLayout {

    public SteamDescriptionsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public SteamDescriptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(0, 10, 0, 0);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

    }

    public void setDescriptions(BasicItem.Descriptions descriptions) {
        removeAllViews();
        if (descriptions != null) {
            // One params object is shared by every line, so all lines wrap their content.
            LayoutParams lparams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (BasicItem.Description description : descriptions) {
                TextView tv = new TextView(getContext());
                Log.d("SteamDescriptionsView", description.value + description.color);
                tv.setGravity(Gravity.CENTER);
                tv.setLayoutParams(lparams);
                // Whitespace around the value is trimmed.
                tv.setText(description.value.trim());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                // A color of 0 keeps the default text color. Otherwise OR-ing in 0xff000000 forces
                // full opacity, e.g. 0x7ea9d1 becomes 0xff7ea9d1.
                if (description.color != 0) {
                    int color = 0xff000000 | description.color;
                    tv.setTextColor(color);
                }
                addView(tv);
            }
        }
    }
}
