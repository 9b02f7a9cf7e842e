/*
 * Stand-in for Google Analytics' Tracker: it takes the screen name and the hits and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    /**
     * The name is dropped; the real tracker attaches it to the hits sent afterwards.
     */
    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
