package jp.co.milarix.backup.util;

import android.content.Context;
import android.os.Build;

/**
 * 端末のOSバージョンを判定します。
 */
public class DeviceUtil {

	/**
	 * Android 2.x 以前(Honeycomb より前)かどうか。
	 */
	public static boolean isOS2() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Android 3.x(Honeycomb)かどうか。
	 */
	public static boolean isOS3() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * The dimension resource in sp, as TextView.setTextSize takes it.
	 */
	public static float convertSPDimension(Context context, int dimenResId) {
		return context.getResources().getDimension(dimenResId)
				/ context.getResources().getDisplayMetrics().scaledDensity;
	}
}
