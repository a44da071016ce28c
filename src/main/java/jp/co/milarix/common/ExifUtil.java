package jp.co.milarix.common;

import android.support.d.a_2;
import android.util.Log;

import java.io.IOException;

public class ExifUtil {
	static final String tag = "ExifUtil";
	
	public static int getOrientation(a_2 exif) {
		return exif.a("Orientation",
				0);
	}
	
	public static void setOrientation(a_2 exif, int value) {
		if (value == 0) {
			Log.d(tag, "orientation undefined");
			return;
		}
		exif.a("Orientation",
				Integer.toString(value));
	}
	
	public static String getModel(a_2 exif) {
		return exif.a("Model");
	}
	
	public static void setModel(a_2 exif, String value) {
		if (value == null) {
			Log.d(tag, "model undefined");
			return;
		}
		exif.a("Model", value);
	}
	
	public static String getMake(a_2 exif) {
		return exif.a("Make");
	}
	
	public static void setMake(a_2 exif, String value) {
		if (value == null) {
			Log.d(tag, "make undefined");
			return;
		}
		exif.a("Make", value);
	}
	
	public static String getDateTime(a_2 exif) {
		return exif.a("DateTime");
	}
	
	public static void setDateTime(a_2 exif, String value) {
		if (value == null) {
			Log.d(tag, "dateTime undefined");
			return;
		}
		exif.a("DateTime", value);
	}
	
	public static String getLatitude(a_2 exif) {
		return exif.a("GPSLatitude");
	}
	
	public static void setLatitude(a_2 exif, String value) {
		if (value == null) {
			Log.d(tag, "latitude undefined");
			return;
		}
		exif.a("GPSLatitude", value);
	}
	
	public static String getLatitudeRef(a_2 exif) {
		return exif.a("GPSLatitudeRef");
	}
	
	public static void setLatitudeRef(a_2 exif, String value) {
		if (value == null) {
			Log.d(tag, "latitudeRef undefined");
			return;
		}
		exif.a("GPSLatitudeRef", value);
	}
	
	public static String getLongitudeRef(a_2 exif) {
		return exif.a("GPSLongitudeRef");
	}
	
	public static void setLongitudeRef(a_2 exif, String value) {
		if (value == null) {
			Log.d(tag, "longitudeRef undefined");
			return;
		}
		exif.a("GPSLongitudeRef", value);
	}
	
	public static String getLongitude(a_2 exif) {
		return exif.a("GPSLongitude");
	}
	
	public static void setLongitude(a_2 exif, String value) {
		if (value == null) {
			Log.d(tag, "longitude undefined");
			return;
		}
		exif.a("GPSLongitude", value);
	}
	
	public static boolean saveAttributes(a_2 exif) {
		try {
			exif.a();
		} catch (IOException e) {
			Log.e(tag, "failed to saveAttributes", e);
			return false;
		}
		return true;
	}
}
