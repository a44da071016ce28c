/*
 * Base for the JSON-mapped response types: subclasses override from to read fields out of a
 * JSONObject and to to write them back, chaining to super first. The read helpers treat a missing
 * key and an explicit JSON null alike, and the put helpers skip null values, so absent fields stay
 * absent on a round trip. Times of day travel as HH:mm:ss strings held as seconds, and dates as
 * "yyyy-MM-dd HH:mm:ss" strings held as epoch milliseconds.
 */
package com.quatefen.dprofiler.sensepf;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SenseWeb＋＋レスポンスデータ.
 */
public abstract class AbsData {

	/**
	 * No-op, so subclass chains can always call super.from.
	 */
	public void from(JSONObject src) throws JSONException {
	}

	/**
	 * Returns dest unchanged; subclasses add their keys to the object returned here.
	 */
	public JSONObject to(JSONObject dest) throws JSONException {
		return dest;
	}

	/**
	 * Returns null for a missing or JSON-null key instead of throwing as getString would on a
	 * missing key.
	 */
	protected static String optString(JSONObject json, String name) throws JSONException {
		if (json.has(name) && !json.isNull(name)) {
			return json.getString(name);
		}
		return null;
	}

	/**
	 * fallback is returned for missing or null keys; a present value that cannot be read as a
	 * number still throws JSONException.
	 */
	protected static Integer optInt(JSONObject json, String name, Integer fallback) throws JSONException {
		if (json.has(name) && !json.isNull(name)) {
			return json.getInt(name);
		}
		return fallback;
	}

	protected static Double optDouble(JSONObject json, String name, Double fallback) throws JSONException {
		if (json.has(name) && !json.isNull(name)) {
			return json.getDouble(name);
		}
		return fallback;
	}

	protected static JSONObject optJSONObject(JSONObject json, String name)
    throws JSONException
    {
		if (json.has(name) && !json.isNull(name)) {
			return json.getJSONObject(name);
		}
		return null;
	}

	/**
	 * Yields null when the key is missing or its value is not an array, and never throws.
	 */
	protected static JSONArray optJSONArray(JSONObject json, String name) {
		return json.has(name) ? json.optJSONArray(name) : null;
	}

    /**
     * Converts a two-digit "HH:mm:ss" string into seconds; a missing or null key yields null.
     */
    protected static Integer parseTimeSeconds(JSONObject json, String name) throws ParseException, JSONException {
		String src = optString(json, name);
		if (src == null) {
			return null;
		}
		// Only exactly two digits per part pass, so "8:30:00" or "08:30" is rejected; the ranges
		// of the parts are not checked.
		if (!src.matches("^[0-9]{2}(:[0-9]{2}){2}$")) {
			throw new ParseException("invalid format: " + src, 0);
		}
		char[] time = src.toCharArray();
		// Digits are decoded by subtracting '0': "01:02:05" gives 1*3600 + 2*60 + 5 = 3725.
		int hou = (time[0] - '0') * 10 + (time[1] - '0');
		int min = (time[3] - '0') * 10 + (time[4] - '0');
		int sec = (time[6] - '0') * 10 + (time[7] - '0');
		return (hou * 60 * 60) + (min * 60) + sec;
	}
	
	/**
	 * Parses the text as local time in tz and returns epoch milliseconds; text that cannot be
	 * parsed raises ParseException.
	 */
	protected static Long optDate(JSONObject json, String name, TimeZone tz)
    throws ParseException, JSONException
    {
		String src = optString(json, name);
		if (src == null) {
			return null;
		}
		// A new formatter is created on each call, so no formatter state is shared between
		// callers.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(tz);
		return format.parse(src).getTime();
	}
	
	/**
	 * The put helpers return false and leave the key unset when value is null, and return true
	 * after writing it.
	 */
	protected static boolean putString(JSONObject json, String name, String value) throws JSONException {
		if (value == null) {
			return false;
		}
		json.put(name, value);
		return true;
	}
	
	protected static boolean putInt(JSONObject json, String name, Integer value) throws JSONException {
		if (value == null) {
			return false;
		}
		json.put(name, value);
		return true;
	}

	protected static boolean putDouble(JSONObject json, String name, Double value) throws JSONException {
		if (value == null) {
			return false;
		}
		json.put(name, value);
		return true;
	}

    /**
     * Inverse of parseTimeSeconds: 3725 gives h = 1, m = (3725 - 3600) / 60 = 2 and s = 3725 % 60
     * = 5, written as "01:02:05".
     */
    protected static boolean putTimeSeconds(JSONObject json, String name, Integer value) throws JSONException {
		if (value == null) {
			return false;
		}
		int h = value / 60 / 60;
		int m = (value - h * 60 * 60) / 60;
		int s = value % 60;
		json.put(name, String.format(Locale.US, "%1$02d:%2$02d:%3$02d", h, m, s));
		return true;
	}

    /**
     * Formats epoch milliseconds in tz; any formatting failure returns false and writes nothing.
     */
    protected static boolean putDate(JSONObject json, String name, Long value, TimeZone tz) throws JSONException {
		if (value == null) {
			return false;
		}
		String text;
		try {
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			format.setTimeZone(tz);
			text = format.format(new Date(value));
		} catch (Exception e) {
			return false;
		}
		json.put(name, text);
		return true;
	}

	/**
	 * Nested data is written as the object that its own to builds on a fresh JSONObject.
	 */
	protected static boolean putData(JSONObject json, String name, AbsData value) throws JSONException {
		if (value == null) {
			return false;
		}
		json.put(name, value.to(new JSONObject()));
		return true;
	}

	/**
	 * Writes an array even when value is empty. Each element must be non-null, because its to is
	 * called directly.
	 */
	protected static boolean putDataList(JSONObject json, String name, Iterable<? extends AbsData> value) throws JSONException {
		if (value == null) {
			return false;
		}
		JSONArray array = new JSONArray();
		for (AbsData data : value) {
			array.put(data.to(new JSONObject()));
		}
		json.put(name, array);
		return true;
	}

}
