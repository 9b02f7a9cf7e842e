/*
 * Builds a drawer row in code: a fixed-size SmartImageView followed by a TextView, centered
 * vertically. setItem fills both from a NavMenuItem.
 */
package co.fentavan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.fentavan.NavMenuItem;
import co.fentavan.image.SmartImageView;

/**
 * A navigation drawer row: the item's icon, then its title.
 */
public class NavMenuView extends LinearLayout {
    private SmartImageView mIcon;
    private TextView mTitle;

    public NavMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp in pixels, reused as the row padding, the title's left gap and the icon unit: at
        // density 2.0 it is 24 px, so the icon is 72 px square.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        mIcon = new SmartImageView(context);
        int size = padding * 3;
        addView(mIcon, new LayoutParams(size, size));

        mTitle = new TextView(context);
        mTitle.setTextSize(18);
        mTitle.setPadding(padding, 0, 0, 0);
        addView(mTitle);
    }

    public void setItem(NavMenuItem item) {
        mIcon.setImageUrl(item.getIcon());
        mTitle.setText(item.getTitle());
    }
}
