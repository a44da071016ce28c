/*
 * Serves a fixed set of typed preference values through a content provider, one value per URI of
 * the form preference/<key> under the provider's authority. query and update take the key from the
 * URI's last path segment and check the six typed default tables in order: boolean, float, double,
 * int, long, then string. The first table holding the key decides which PrefUtil getter or putter
 * is used. A read returns a one-row MatrixCursor built by generatePreferenceRow, and a write
 * notifies observers of that same URI. URIs that don't match, and keys found in no table, raise
 * IllegalStateException; insert and delete are not supported.
 */
package jp.co.milarix.jsbv.geo.provider2;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GeoPreferenceProvider extends ContentProvider {

	private static final UriMatcher URI_MATCHER;

	private static final int CODE_PREFERENCE_KEY = 1;

	static {
		// The "*" pattern matches exactly one path segment, so preference/a/b does not match and
		// is rejected by every method below.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI("jp.co.milarix.jsbv.geo.provider2",
				"preference/*",
				CODE_PREFERENCE_KEY);
	}

	private static final String TYPE_PREFERENCE_KEY = "vnd.android.cursor.item/"
			+ "vnd.jp.co.milarix.jsbv.geo.provider2."
			+ "preference";

	/**
	 * Each typed table is both the list of allowed keys and the defaults used when a key is unset.
	 * A key should sit in only one table, because the lookup order lets the boolean table win.
	 */
	private static final Map<String, Boolean> PREFERENCE_BOOLEANS;
	static {
		Map<String, Boolean> m = new HashMap<String, Boolean>();
		m.put("geoDefault", false);
		m.put("eulaEnabled", false);
		m.put("positioningEnabled", false);
		m.put("pickupEnabled", false);
		m.put("jsCloudChargeEnabled", false);
		m.put("cloudManagerEnabled", false);
		m.put("cloudManagerTargetingServiceEnabled", false);
		m.put("cloudManagerDataboxEnabled", false);
		m.put("localePositionEnabled", false);
		m.put("myHomeEnabled", false);
		PREFERENCE_BOOLEANS = Collections.unmodifiableMap(m);
	}

	/**
	 * This table is empty, so the float branches in query and update can never be taken.
	 */
	private static final Map<String, Float> PREFERENCE_FLOATS;
	static {
		Map<String, Float> m = new HashMap<String, Float>();
		PREFERENCE_FLOATS = Collections.unmodifiableMap(m);
	}

	private static final Map<String, Double> PREFERENCE_DOUBLES;
	static {
		Map<String, Double> m = new HashMap<String, Double>();
		m.put("lastLocationFixedLatitude", 0D);
		m.put("lastLocationFixedLongitude", 0D);
		PREFERENCE_DOUBLES = Collections.unmodifiableMap(m);
	}

	private static final Map<String, Integer> PREFERENCE_INTS;
	static {
		Map<String, Integer> m = new HashMap<String, Integer>();
		m.put(
				"remainingNumberOfTimesRequestPreHome",
				10);
		m.put(
				"createPrePlaceHomeCount",
				0);
		m.put(
				"gpstagUpgraded",
				0);
		PREFERENCE_INTS = Collections.unmodifiableMap(m);
	}

	private static final Map<String, Long> PREFERENCE_LONGS;
	static {
		Map<String, Long> m = new HashMap<String, Long>();
		m.put("remindNoticeLatestTime", 0L);
		m.put("lastLocationFixedDate", 0L);
		m.put("justBeforeLocationFixedDate", 0L);
		m.put("lastJSBVserverCheckDate", 0L);
		m.put("lastDataBoxCheckDate", 0L);
		m.put("lastCreatePrePlaceHome", 0L);
		m.put("lastPreHome", 0L);
		m.put("lastLivingAreaFixedDate", 0L);
		PREFERENCE_LONGS = Collections.unmodifiableMap(m);
	}

	private static final Map<String, String> PREFERENCE_STRINGS;
	static {
		Map<String, String> m = new HashMap<String, String>();
		// A null default means an unset key is returned in the cursor as null.
		m.put("preHomeResult", null);
		PREFERENCE_STRINGS = Collections.unmodifiableMap(m);
	}

	@Override
	public String getType(Uri uri) {
		// An unmatched URI throws instead of returning null.
		switch (URI_MATCHER.match(uri)) {
		case CODE_PREFERENCE_KEY:
			return TYPE_PREFERENCE_KEY;
		}
		throw new IllegalStateException("Unknown URL : " + uri);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		switch (URI_MATCHER.match(uri)) {
		case CODE_PREFERENCE_KEY:
			Context context = getContext();
			// With no projection given, the row is built for GeoPreference.COLUMNS. Those names
			// must be among the "key" and "value" that generatePreferenceRow accepts.
			if (projection == null) {
				projection = GeoPreference.COLUMNS;
			}
			String key = uri.getLastPathSegment();
			Object value = null;
			if (PREFERENCE_BOOLEANS.containsKey(key)) {
				// The boolean is stored as 1 or 0, so the cursor's value column holds an integer
				// rather than a Boolean.
				value = PrefUtil.getBoolean(context, key, PREFERENCE_BOOLEANS.get(key)) ? 1 : 0;
			} else if (PREFERENCE_FLOATS.containsKey(key)) {
				value = PrefUtil.getFloat(context, key, PREFERENCE_FLOATS.get(key));
			} else if (PREFERENCE_DOUBLES.containsKey(key)) {
				value = PrefUtil.getDouble(context, key, PREFERENCE_DOUBLES.get(key));
			} else if (PREFERENCE_INTS.containsKey(key)) {
				value = PrefUtil.getInt(context, key, PREFERENCE_INTS.get(key));
			} else if (PREFERENCE_LONGS.containsKey(key)) {
				value = PrefUtil.getLong(context, key, PREFERENCE_LONGS.get(key));
			} else if (PREFERENCE_STRINGS.containsKey(key)) {
				value = PrefUtil.getString(context, key, PREFERENCE_STRINGS.get(key));
			} else {
				throw new IllegalStateException("Unknown URL: " + uri);
			}
			// The capacity is 1 because one key always yields exactly one row.
			MatrixCursor cur = new MatrixCursor(projection, 1);
			cur.addRow(generatePreferenceRow(projection, key, value));
			return cur;
		}
		throw new IllegalStateException("Unknown URL: " + uri);
	}

	/**
	 * Fills the row in projection order: for {"value", "key"} and key "myHomeEnabled" with value
	 * 1, it returns {1, "myHomeEnabled"}. Any other column name throws IllegalArgumentException,
	 * so the caller never gets a partial row.
	 */
	private static Object[] generatePreferenceRow(String[] projection,
			String key, Object value) {
		Object[] res = new Object[projection.length];
		for (int i = 0; i < res.length; i++) {
			String col = projection[i];
			if ("key".equals(col)) {
				res[i] = key;
			} else if ("value".equals(col)) {
				res[i] = value;
			} else {
				throw new IllegalArgumentException("illegal column name("
						+ col + ")");
			}
		}
		return res;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		switch (URI_MATCHER.match(uri)) {
		case CODE_PREFERENCE_KEY:
			Context context = getContext();
			ContentResolver cr = context.getContentResolver();
			String key = uri.getLastPathSegment();
			int result = 0;
			// The new value is read from the "value" entry. For the primitive putters, a missing
			// or unconvertible entry makes getAsX return null, and unboxing it throws
			// NullPointerException. putString accepts the null.
			if (PREFERENCE_BOOLEANS.containsKey(key)) {
				result = PrefUtil.putBoolean(context, key,
						values.getAsBoolean("value")) ? 1 : 0;
				// Observers are notified even when commit reported failure.
				cr.notifyChange(uri, null);
			} else if (PREFERENCE_FLOATS.containsKey(key)) {
				result = PrefUtil.putFloat(context, key,
						values.getAsFloat("value")) ? 1 : 0;
				cr.notifyChange(uri, null);
			} else if (PREFERENCE_DOUBLES.containsKey(key)) {
				result = PrefUtil.putDouble(context, key,
						values.getAsDouble("value")) ? 1 : 0;
				cr.notifyChange(uri, null);
			} else if (PREFERENCE_INTS.containsKey(key)) {
				result = PrefUtil.putInt(context, key,
						values.getAsInteger("value")) ? 1 : 0;
				cr.notifyChange(uri, null);
			} else if (PREFERENCE_LONGS.containsKey(key)) {
				result = PrefUtil.putLong(context, key,
						values.getAsLong("value")) ? 1 : 0;
				cr.notifyChange(uri, null);
			} else if (PREFERENCE_STRINGS.containsKey(key)) {
				result = PrefUtil.putString(context, key,
						values.getAsString("value")) ? 1 : 0;
				cr.notifyChange(uri, null);
			} else {
				throw new IllegalStateException("Unknown URL: " + uri);
			}
			// Returns 1 when the commit succeeded and 0 when it failed or the other package was
			// not found.
			return result;
		}
		throw new IllegalStateException("Unknown URL: " + uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

}
