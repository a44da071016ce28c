/*
 * Holds a library version string and two custom intent action names as static fields.
 */
package com.quatefen.dprofiler;

final class ProfilerConstants {
	static String version = "1.2.5";

	static String actionAdReceived = "com.quatefen.dprofiler.action.AD_RECEIVED";
	static String actionLocationChanged = "com.quatefen.dprofiler.action.LOCATION_CHANGED";
}
