/*
 * Package-private wrapper over android.util.Log that writes every error, warning and debug message
 * under one fixed tag.
 */
package com.ixvano.android.sdk.cloudstorageservice;

import android.util.Log;

/**
 * SDKのログ出力.
 */
final class Logger {

    private static final String TAG = "CloudStorageService";

    private Logger() {
    }

    static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    static void error(String message, Throwable cause) {
        Log.e(TAG, String.valueOf(message), cause);
    }

    static void warning(String message, Throwable cause) {
        Log.w(TAG, String.valueOf(message), cause);
    }

    static void warning(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    static void debug(String message) {
        // The level for a tag defaults to INFO, so debug lines appear only after the level for
        // CloudStorageService is lowered to DEBUG.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, String.valueOf(message));
        }
    }
}
