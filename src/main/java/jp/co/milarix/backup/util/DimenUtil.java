package jp.co.milarix.backup.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Reads a dimension resource as a text size for TextView.setTextSize(float), which takes sp:
 * the pixel value of the resource divided by the display's scaled density.
 */
public class DimenUtil {

	public static float getDimen(Context context, int resId) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return context.getResources().getDimension(resId) / metrics.scaledDensity;
	}

	public static float getDimensionPx(Context context, int resId) {
		return getDimen(context, resId);
	}

	public static float getFontSize(Context context, int resId) {
		return getDimen(context, resId);
	}

	public static float getTextSize(Context context, int resId) {
		return getDimen(context, resId);
	}
}
