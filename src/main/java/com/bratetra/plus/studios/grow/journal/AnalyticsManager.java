package com.bratetra.plus.studios.grow.journal;

import android.util.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt here: every screen and event the app
 * reports is written to the log and goes nowhere else.
 */
public enum AnalyticsManager {

    INSTANCE;

    private static final String TAG = "AnalyticsManager";

    public void trackScreen(String screenName) {
        Log.i(TAG, "screen: " + screenName);
    }

    public void trackEvent(String category, String action, String label, long value) {
        Log.i(TAG, "event: " + category + ", " + action + ", " + label + ", " + value);
    }
}
