/*
 * Stand-in for Google Analytics' Tracker (an analytics service, not to be had here).
 * It keeps the screen name and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Sends nothing; the real tracker sends the hit.
     */
    public void send(Map<String, String> hit) {
    }
}
