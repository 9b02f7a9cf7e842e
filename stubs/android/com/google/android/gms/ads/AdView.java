/*
 * Stand-in for the Google Mobile Ads banner (play-services-ads is not served here). It fetches
 * nothing: a loaded banner is a plain strip that reads "Ad".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(60, 60, 60));
        setTextColor(Color.WHITE);
    }

    public void setAdSize(AdSize adSize) {
        setMinHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
    }

    /**
     * Shows "Ad" at once and ignores the request; the real banner loads asynchronously.
     */
    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}
