/*
 * Sends one analytics event through the EasyTracker singleton.
 */
package com.garlemex.analytics;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Sends events through the Google Analytics tracker
 */
public class GoogleAnalyticsHelper {

    /**
     * Tracks an event with no value
     */
    public static void trackEvent(String category, String action, String label){
        // A null value sends the event with no value attached.
        EasyTracker.getTracker().sendEvent(category, action, label, null);
    }
}
