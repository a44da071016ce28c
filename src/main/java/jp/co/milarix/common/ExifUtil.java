/*
 * Thin getters and setters for selected EXIF tags on a support-library ExifInterface. Each setter
 * skips an absent value (null, or 0 for orientation) with a debug log instead of writing it.
 * Changes reach the file only when saveAttributes succeeds.
 */
package jp.co.milarix.common;

import android.support.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

public class ExifUtil {
	static final String tag = "ExifUtil";
	
	public static int getOrientation(ExifInterface exif) {
		// 0 is returned when the tag is missing or unreadable, the same value setOrientation
		// treats as undefined.
		return exif.getAttributeInt("Orientation",
				0);
	}
	
	public static void setOrientation(ExifInterface exif, int value) {
		// Skipping 0 keeps the getter's missing-value default from being written back as a real
		// orientation.
		if (value == 0) {
			Log.d(tag, "orientation undefined");
			return;
		}
		exif.setAttribute("Orientation",
				Integer.toString(value));
	}
	
	public static String getModel(ExifInterface exif) {
		return exif.getAttribute("Model");
	}
	
	public static void setModel(ExifInterface exif, String value) {
		if (value == null) {
			Log.d(tag, "model undefined");
			return;
		}
		exif.setAttribute("Model", value);
	}
	
	public static String getMake(ExifInterface exif) {
		return exif.getAttribute("Make");
	}
	
	public static void setMake(ExifInterface exif, String value) {
		if (value == null) {
			Log.d(tag, "make undefined");
			return;
		}
		exif.setAttribute("Make", value);
	}
	
	public static String getDateTime(ExifInterface exif) {
		return exif.getAttribute("DateTime");
	}
	
	public static void setDateTime(ExifInterface exif, String value) {
		if (value == null) {
			Log.d(tag, "dateTime undefined");
			return;
		}
		exif.setAttribute("DateTime", value);
	}
	
	/**
	 * GPS values pass through as the raw EXIF strings; no conversion to decimal degrees happens
	 * here.
	 */
	public static String getLatitude(ExifInterface exif) {
		return exif.getAttribute("GPSLatitude");
	}
	
	public static void setLatitude(ExifInterface exif, String value) {
		if (value == null) {
			Log.d(tag, "latitude undefined");
			return;
		}
		exif.setAttribute("GPSLatitude", value);
	}
	
	public static String getLatitudeRef(ExifInterface exif) {
		return exif.getAttribute("GPSLatitudeRef");
	}
	
	public static void setLatitudeRef(ExifInterface exif, String value) {
		if (value == null) {
			Log.d(tag, "latitudeRef undefined");
			return;
		}
		exif.setAttribute("GPSLatitudeRef", value);
	}
	
	public static String getLongitudeRef(ExifInterface exif) {
		return exif.getAttribute("GPSLongitudeRef");
	}
	
	public static void setLongitudeRef(ExifInterface exif, String value) {
		if (value == null) {
			Log.d(tag, "longitudeRef undefined");
			return;
		}
		exif.setAttribute("GPSLongitudeRef", value);
	}
	
	public static String getLongitude(ExifInterface exif) {
		return exif.getAttribute("GPSLongitude");
	}
	
	public static void setLongitude(ExifInterface exif, String value) {
		if (value == null) {
			Log.d(tag, "longitude undefined");
			return;
		}
		exif.setAttribute("GPSLongitude", value);
	}
	
	/**
	 * Writes the buffered attributes to the image; an IOException is logged and reported as false
	 * instead of thrown.
	 */
	public static boolean saveAttributes(ExifInterface exif) {
		try {
			exif.saveAttributes();
		} catch (IOException e) {
			Log.e(tag, "failed to saveAttributes", e);
			return false;
		}
		return true;
	}
}
