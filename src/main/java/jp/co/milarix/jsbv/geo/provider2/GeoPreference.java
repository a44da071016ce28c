package jp.co.milarix.jsbv.geo.provider2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class GeoPreference {

	/**
	 * Must match the authority the provider is registered under, or resolver calls find no
	 * provider.
	 */
	static final String AUTHORITY = "jp.co.milarix.jsbv.geo.provider2";
	static final String KEY = "key";
	static final String VALUE = "value";

	static final String PATH = "preference";
	
	private static final String CONTENT_URI_BASE_STR = "content://"+AUTHORITY+"/"+PATH+"/";
	
	/**
	 * Column order key then value; the getters depend on value being at index 1.
	 */
	static final String[] COLUMNS = {KEY, VALUE};
	
	/**
	 * These strings are row keys: each one is appended to the base URI, not used as a column name.
	 */
	public static final String PREF_KEY_L_LAST_LOCATION_FIXED_DATE = "lastLocationFixedDate";// 最終Soudan位置確定
	public static final String PREF_KEY_L_LAST_JSBV_CHECK_DATE = "lastJSBVserverCheckDate";// 最終JSBV確認
	public static final String PREF_KEY_L_LAST_DATABOX_CHECK_DATE = "lastDataBoxCheckDate";// 最終JSCloud確認
	public static final String PREF_KEY_JSCLOUDCHARGE_ENABLED = "jsCloudChargeEnabled";// JSCloud課金プラン契約確認(有償契約済みか)
	public static final String PREF_KEY_CLOUD_MANAGER_ENABLED = "cloudManagerEnabled";// サーバー確認(クラウドマネージャーが表示されるか)
	public static final String PREF_KEY_CLOUD_MANAGER_DATABOX_ENABLED = "cloudManagerDataboxEnabled";// 最終DataBox確認(データボックスサービスがあるか)
	public static final String PREF_KEY_CLOUD_MANAGER_TARGETING_SERVICE_ENABLED = "cloudManagerTargetingServiceEnabled";// 最終TARGETING確認(TARGETINGサービスがあるか)
	public static final String PREF_KEY_GEO_DEFAULT = "geoDefault"; //GEO Default ON
	public static final String PREF_KEY_POSITIONING_ENABLED = "positioningEnabled"; //位置情報機能ON
	public static final String PREF_KEY_LOCALE_POSITIONED = "localePositionEnabled"; //Locale Positionアクション実行時のGEOPosition機能ON(ライブポジショニングON:途中キャンセル不可)
	public static final String PREF_KEY_MY_HOME_ENABLD = "myHomeEnabled"; //マイホーム登録確認済み(nullチェックしていないのでnullチェックに注意)
	public static final String PREF_KEY_EULA_ENABLED = "eulaEnabled"; //現在のEULA同意済み
	public static final String PREF_KEY_IMAGE_RECOGNIZE_ENABLED = "pickupEnabled"; // 画像認識機能有効
	public static final String PREF_KEY_GPSTAG_UPGRADED = "gpstagUpgraded"; // GPSTag付与の旧形式画像アップグレード実施済み
	public static final String PREF_KEY_LAST_CREATE_PRE_PLACE_HOME = "lastCreatePrePlaceHome";// 仮自宅エリア作成バッチ最終実行日時
	public static final String PREF_KEY_LAST_LIVINGAREA_FIXED_DATE = "lastLivingAreaFixedDate";// 生活エリア最終算出日時
	public static final String PREF_KEY_REMIND_NOTICE_LATEST_TIME = "remindNoticeLatestTime";// 通知パネルからの呼び出し最終時間
	public static final String PREF_KEY_L_LAST_LOCATION_FIXED_LATITUDE = "lastLocationFixedLatitude";// 緯度
	public static final String PREF_KEY_L_LAST_LOCATION_FIXED_LONGITUDE = "lastLocationFixedLongitude";//経度
	public static final String PREF_KEY_L_JUST_BEFORE_LOCATION_FIXED_DATE = "justBeforeLocationFixedDate";//位置特定直近一か月（日付）
	//[仮自宅リクエストから獲得まで用サイドバー用]
	public static final String PREF_KEY_LAST_PRE_HOME = "lastPreHome"; // 直近設定した仮自宅
	public static final String PREF_KEY_PRE_HOME_RESULT = "preHomeResult"; // 仮自宅リクエスト結果
	public static final String PREF_KEY_CREATE_PRE_PLACE_HOME_COUNT = "createPrePlaceHomeCount"; // 仮自宅作成実行回数
	public static final String PREF_KEY_REMAINING_NUMBER_OF_TIMES_REQUEST_PRE_HOME = "remainingNumberOfTimesRequestPreHome"; // 仮自宅エリア作成試行可能な残り回数
	

	/**
	 * Reads the value as an int and returns true only when it is 1. Any other number, such as 0 or
	 * 2, reads as false.
	 */
	public static boolean getBoolean(ContentResolver resolver, String key) {
		Uri uri = getUri(key);
		Cursor cursor = null;
		try {
			// The projection passed is null, so which columns come back, and in what order, is up
			// to the provider. Index 1 is read as the value.
			cursor = resolver.query(uri, null, null, null, null);
			// The checks run in order: a null cursor, zero rows or two or more rows all fail here
			// before moveToFirst is tried.
			if (cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()) {
				return (cursor.getInt(1) == 1);
			} else {
				// The message includes the key and the cursor (null or a cursor object), so the
				// log shows which lookup failed.
				throw new RuntimeException("could not get boolean(key=" + key + ", cursor=" + cursor + ")");
			}
		} finally {
			// The cursor is closed on both the return path and the throw path.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Same one-row rule as getBoolean, but returns the value as a float.
	 */
	public static float getFloat(ContentResolver resolver, String key) {
		Uri uri = getUri(key);
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, null, null, null, null);
			if (cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()) {
				return cursor.getFloat(1);
			} else {
				throw new RuntimeException("could not get float(key=" + key + ", cursor=" + cursor + ")");
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public static double getDouble(ContentResolver resolver, String key) {
		Uri uri = getUri(key);
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, null, null, null, null);
			if (cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()) {
				return cursor.getDouble(1);
			} else {
				throw new RuntimeException("could not get double(key=" + key + ", cursor=" + cursor + ")");
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public static int getInt(ContentResolver resolver, String key) {
		Uri uri = getUri(key);
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, null, null, null, null);
			if (cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()) {
				return cursor.getInt(1);
			} else {
				throw new RuntimeException("could not get int(key=" + key + ", cursor=" + cursor + ")");
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Same one-row rule; this is the getter for keys that hold millisecond timestamps, such as the
	 * last-check dates.
	 */
	public static long getLong(ContentResolver resolver, String key) {
		Uri uri = getUri(key);
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, null, null, null, null);
			if (cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()) {
				return cursor.getLong(1);
			} else {
				throw new RuntimeException("could not get long(key=" + key + ", cursor=" + cursor + ")");
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * This getter can return null when the stored value is NULL, unlike the number getters, which
	 * return primitives.
	 */
	public static String getString(ContentResolver resolver, String key) {
		Uri uri = getUri(key);
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, null, null, null, null);
			if (cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()) {
				return cursor.getString(1);
			} else {
				throw new RuntimeException("could not get string(key=" + key + ", cursor=" + cursor + ")");
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * ContentValues holds the boolean as is; getBoolean reads it back as an int and treats only 1
	 * as true.
	 */
	public static boolean putBoolean(ContentResolver resolver, String key, boolean value) {
		Uri uri = getUri(key);
		
		ContentValues values = new ContentValues(1);
		values.put(VALUE, value);
		
		// The call returns true only when the provider reports exactly one updated row. If there
		// is no row for the key, the result is 0, the call returns false, and no row is created.
		return (resolver.update(uri, values, null, null) == 1);
	}
	
	public static boolean putFloat(ContentResolver resolver, String key, float value) {
		Uri uri = getUri(key);
		
		ContentValues values = new ContentValues(1);
		values.put(VALUE, value);
		
		return (resolver.update(uri, values, null, null) == 1);
	}
	
	public static boolean putDouble(ContentResolver resolver, String key, double value) {
		Uri uri = getUri(key);
		
		ContentValues values = new ContentValues(1);
		values.put(VALUE, value);
		
		return (resolver.update(uri, values, null, null) == 1);
	}

	public static boolean putInt(ContentResolver resolver, String key, int value) {
		Uri uri = getUri(key);
		
		ContentValues values = new ContentValues(1);
		values.put(VALUE, value);
		
		return (resolver.update(uri, values, null, null) == 1);
	}
	
	public static boolean putLong(ContentResolver resolver, String key, long value) {
		Uri uri = getUri(key);
		
		ContentValues values = new ContentValues(1);
		values.put(VALUE, value);
		
		return (resolver.update(uri, values, null, null) == 1);
	}
	
	public static boolean putString(ContentResolver resolver, String key, String value) {
		Uri uri = getUri(key);
		
		ContentValues values = new ContentValues(1);
		values.put(VALUE, value);
		
		return (resolver.update(uri, values, null, null) == 1);
	}
	
	/**
	 * The key is joined to the base URI as its last path segment, so each key maps to its own URI.
	 */
	private static Uri getUri(String key) {
		return Uri.parse(CONTENT_URI_BASE_STR + key);
	}
	
}
