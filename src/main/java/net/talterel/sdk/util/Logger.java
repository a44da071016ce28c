/*
 * Static wrappers over android.util.Log that tag every message with one fixed tag and drop
 * messages below the configured LOG_LEVEL.
 */
package net.talterel.sdk.util;

import android.util.Log;

import net.talterel.sdk.AdFetcher;

public final class Logger implements AdFetcher {

    private final static String TALTEREL_TAG = "ADSDK";

	/**
	 * Values 0 to 4 set the order that LOG_LEVEL is compared against.
	 */
	public static enum LogLevel {
		VERBOSE(0),DEBUG(1),INFO(2),WARNING(3),ERROR(4);
	    
	    private final int value;
		private LogLevel(int val) {value = val;}
	    public int getValue() {return value;}
	}

	// LOG_LEVEL is the minimum level to print, inherited from AdFetcher
	public static void logError(String errorStr) {
		// Prints when LOG_LEVEL is at or below the message level; with LOG_LEVEL 3 only warnings
		// and errors print, and with 0 everything does.
		if (LOG_LEVEL <= LogLevel.ERROR.getValue())
			Log.e(TALTEREL_TAG, errorStr);
	}

	public static void logError(String errorStr, Throwable e) {
		if (LOG_LEVEL <= LogLevel.ERROR.getValue())
			Log.e(TALTEREL_TAG, errorStr, e);
	}

	public static void logWarning(String warnStr) {
		if (LOG_LEVEL <= LogLevel.WARNING.getValue())
			Log.w(TALTEREL_TAG, warnStr);
	}

	public static void logDebug(String debugStr) {
		if (LOG_LEVEL <= LogLevel.DEBUG.getValue())
			Log.d(TALTEREL_TAG, debugStr);
	}

	public static void logVerbose(String verStr) {
		if (LOG_LEVEL <= LogLevel.VERBOSE.getValue())
			Log.v(TALTEREL_TAG, verStr);
	}

}
