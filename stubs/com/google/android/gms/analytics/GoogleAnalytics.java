/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics, play-services-analytics). The served
 * 8.4.0 library needs the internals of play-services-basement 8.4.0 and can't run beside the 15.0.1 parts
 * that the rest of the app uses; an analytics service is not rebuilt here. Trackers keep their fields
 * and the hits they are given, and send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker configured by an XML resource (its settings are not read here). */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    public Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker();
        tracker.set("&tid", trackingId);
        return tracker;
    }
}
