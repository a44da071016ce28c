/*
 * Shared constant values for the geo features: mode codes as strings, intent extra keys, timing
 * intervals in milliseconds, and numeric limits and flags. The mode codes are strings, so a mode
 * read back must be matched with equals, not ==. Most intervals fit in int arithmetic, but the
 * 30-day living-area interval is built from long literals because 2,592,000,000 ms is larger than
 * the int maximum of 2,147,483,647.
 */
package jp.co.milarix.jsbv.geo.define;

public class GeoConstants {

	public static final String GEO_LOCALE_PICTUREPATH = "GEO_LOCALE_PICTUREPATH";

	/**
	 * Mode codes are the strings one to five, all distinct, so a single string is enough to pick a
	 * mode.
	 */
	public static final String GEO_MODE_REVERSE_GEOCODING = "1";
	public static final String GEO_MODE_LIVE_POSITIONING = "2";
	public static final String GEO_MODE_OTHER_APP_POSITIONING = "3";
	public static final String GEO_MODE_LOCALE_POSITIONING = "4";
	public static final String GEO_MODE_STORE_EXIF_GEOLOCATION = "5";

	/**
	 * Extra keys carry the package prefix, the usual Android convention that keeps them apart from
	 * extras set by other apps.
	 */
	public static final String EXTRA_GEO_MODE = "jp.co.milarix.jsbv.EXTRA_GEO_MODE";
	public static final String EXTRA_GEO_PICTURE_PATH = "jp.co.milarix.jsbv.EXTRA_GEO_PICTURE_PATH";
	public static final String EXTRA_GEO_POSITIONED_LOCATION = "jp.co.milarix.jsbv.EXTRA_GEO_POSITIONED_LOCATION";
	public static final String EXTRA_GEO_REVERSE_GEOCODING_RESULT = "jp.co.milarix.jsbv.EXTRA_GEO_REVERSE_GEOCODING_RESULT";
	public static final String EXTRA_GEO_LIVE_POSITIONING_RESULT = "jp.co.milarix.jsbv.EXTRA_GEO_LIVE_POSITIONING";
	public static final String EXTRA_GEO_RESULT_PLACE_NAME = "jp.co.milarix.jsbv.EXTRA_GEO_RESULT_PLACE_NAME";

	/** 位置情報の取得間隔 */
	public final static int POSITIONING_INTERBAL = 1 * 60 * 1000;

	/** 位置情報の取得タイムアウト */
	public final static int POSITIONING_TIMEOUT = 1 * 60 * 1000;

	/** 位置情報の距離制限(m) */
	public final static double LIMIT_DISTANCE = 35.0;

	/** データボックスのチェックインターバル(ms) */
	public final static long DATABOX_CHECK_INTERBAL = 60 * 60 * 1000 * 2;

	/* JSBV Serverチェックインターバル(ms) */
	public final static long JSBV_CHECK_INTERBAL = 60 * 1000;

	/* 生活エリア、生活時間帯ポイント登録条件時間(ms) */
	public final static long LIVING_AREA_CALC_DAYS = 1000 * 60 * 5;

	/* 生活エリア算出・生活時間帯ポイント更新インターバル(ms) */
	public final static long LIVING_AREA_FIX_INTERBAL = 1000L * 60L * 60L * 24L * 30L;

	/* 生活エリア、生活時間帯ポイント登録件数 */
	public final static long LIVING_AREA_LIMIT_NUM = 12 * 12L;

	/* 登録タイル数の最小基準 */
	public final static long LIVING_AREA_COUNT_NUM = 3L;

	/* ズームレベル指定 */
	public final static int ZOOM_LEVEL = 14;

	/* 生活エリアINSERT/UPDATE制御フラグ */
	public final static int LIVING_AREA_INSERT = 1;

	/** SKIP_FLG_ON */
	public final static String SKIP_FLG_ON = "1";

	/** SKIP_FLG_OFF */
	public final static String SKIP_FLG_OFF = "0";

	/** 移動距離 日付を引いた値 */
	public final static int MOVING_DISTANCE_SUBTRACTION_DATE = 0;

	/** MOVING_DISTANCE_INSERT */
	public final static int MOVING_DISTANCE_INSERT = 2;

	/** 処理開始の曜日 */
	public final static int MOVING_DISTANCE_START_EVERYWEEK = 4;

	public static final String GEO_TARGET_LOCALE = "ja";

	public static final int NUMBER_OF_DAYS_TO_SEND_LOCATION = 10;

	public final static String ACTION_GPS_STARTUP = "jp.co.milarix.jsbv.GPS_STARTU";

	/**
	 * Send states as ints: 0 means not yet sent and 1 means sent.
	 */
	public final static int SEND_LOCATION_NOT_YET = 0;
	public final static int SEND_LOCATION_COMPLETED = 1;

	/**
	 * 1 * 60 * 1000 = 60,000 ms, which is one minute.
	 */
	public static final int JUST_BEFORE_POSITIONING_TIMES = 1 * 60 * 1000;

	/**
	 * 5 * 60 * 1000 = 300,000 ms, which is five minutes; this is far below the int limit, so int
	 * arithmetic is enough.
	 */
	public static final int REMIND_NOTICE_INTERBAL = 5 * 60 * 1000;

	/**
	 * These two are plain counts, not milliseconds: ten tries and three days.
	 */
	public static final int LIMIT_NUMBER_OF_TRY_TO_REQUEST_PRE_HOME = 10;
	public static final int NUMBER_OF_DAYS_TO_WAIT_FOR_HOME_PRESUMPTION = 3;

	/** 写真撮影時の位置情報アップグレード件数制限値 */
	public static final int GPSTAG_UPGRADE_LIMIT = 50;
}
