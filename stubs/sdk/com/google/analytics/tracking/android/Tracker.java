/*
 * Stand-in for Google Analytics v2's Tracker (no analytics service is reachable here): it logs
 * the events it is given.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    /**
     * Only logs; the real Tracker sends an event hit.
     */
    public void sendEvent(String category, String action, String label, Long value) {
        Log.i(EasyTracker.TAG, "sendEvent " + category + " / " + action + " / " + label + " / " + value);
    }
}
