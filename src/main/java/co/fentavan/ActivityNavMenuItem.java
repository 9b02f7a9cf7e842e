/*
 * Navigation menu entry whose click starts the activity class it was built with, using the stored
 * context.
 */
package co.fentavan;

import android.content.Context;
import android.content.Intent;

public class ActivityNavMenuItem extends NavMenuItem {
    Context mContext;
    Class<?> mClazz;
    public ActivityNavMenuItem(String icon, String title, Context context, Class<?> clazz) {
        super(icon, title);
        mContext = context;
        mClazz = clazz;
    }

    @Override
    public void onClick() {
        Intent intent = new Intent(mContext, mClazz);
        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the activity forward, finishing
        // the activities above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContext.startActivity(intent);
    }
}
