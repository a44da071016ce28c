/*
 * Stand-in for Google Analytics' Tracker (see GoogleAnalytics): keeps its fields and the hits sent,
 * and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<String, String>();

    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    private boolean exceptionReporting;

    Tracker() {
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    /**
     * Only the flag is stored, and no uncaught-exception handler is installed, unlike the library,
     * which reports crashes through one.
     */
    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        hit.putAll(params);
        hits.add(hit);
    }
}
