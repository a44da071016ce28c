/*
 * Writes the OCSP library's debug messages to the Android log under one tag, and only when that
 * tag is loggable at DEBUG level.
 */
package com.ixvano.android.ocsplib;

import android.util.Log;

/**
 * OCSPライブラリのログ出力
 */
final class OcspLog {

    private static final String TAG = "OcspLib";

    private OcspLog() {
    }

    /**
     * デバッグログを出力します。
     *
     * @param message
     *            メッセージ
     */
    static void debug(String message) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, message);
        }
    }
}
