package com.crittercism.app;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the old Crittercism agent's init(Context, String, JSONObject) API (the served 5.x
 * agents have another API): handled exceptions go to the device log after init; nothing is sent.
 */
public class Crittercism {
    private static final String TAG = "Crittercism";
    private static String appId;

    public static synchronized void init(Context context, String appId, JSONObject config) {
        if (context == null || appId == null) {
            throw new IllegalArgumentException("context and appId are required");
        }
        Crittercism.appId = appId;
    }

    public static synchronized void logHandledException(Throwable throwable) {
        if (appId == null) {
            Log.w(TAG, "logHandledException called before init");
            return;
        }
        Log.e(TAG, "handled exception", throwable);
    }
}
