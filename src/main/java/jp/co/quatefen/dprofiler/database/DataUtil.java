package jp.co.quatefen.dprofiler.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.List;

import jp.co.quatefen.dprofiler.location.cell.LatLng;

/**
 * ログデータ操作APIです。
 * @see ContentLog
 * @see LocationLog
 * @see ScheduleLog
 */
public final class DataUtil {

	private final static String TAG = "dprofiler - du";

	/**
	 * ロック
	 */
	private final static Object LOCK = new Object();

	private DataUtil(){}

	/**
	 * 有効期間内の最新のロケーション情報を取得する
	 * @param context
	 * @param db DB
	 * @return ロケーション情報
	 */
	private static LatLng getLastLocation(Context context, SQLiteDatabase db) throws SQLiteException {
		long timestamp = System.currentTimeMillis();
		// ロケーションの有効期間をIntervalの3倍として取得
		long expires = timestamp - (getLocationPollingInterval(context) * 3);
		return LocationLog.getLastLocation(db, expires, timestamp);
	}

	/**
	 * 最新のロケーション情報を取得する
	 * @param context
	 * @return Location
	 */
	public static LatLng getLastLocation(Context context) throws SQLiteException {
		SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();
		// ログ登録用トランザクション
		db.beginTransaction();
		try {
			// Read-only, so the transaction is ended without being marked successful.
			return getLastLocation(context, db);
		}
		finally {
			db.endTransaction();
		}
	}

	/**
	 * Any failure reading the location yields null, so the log row is still stored, just without
	 * coordinates.
	 */
	private static LatLng safeGetLastLocation(Context context, SQLiteDatabase db) {
        try {
            return getLastLocation(context, db);
        }
        catch(Exception e) {
            return null;
        }
    }

	/**
	 * スケジュールログを登録する
	 * @param context
	 * @param contentId コンテンツ識別子
	 * @param parentContentId 親コンテンツ識別子
	 * @param recommendType 推薦理由
	 * @param scheduleEnterTime スケジュールボタン押下日時
	 * @param userSetTime ユーザが設定した日時
	 * @param title コンテンツタイトル
	 * @param recommendReason おすすめ理由
	 * @param withLocation 位置情報の登録を行う場合はtrue
	 * @param tags タグ
	 * @return 登録行ID（insert失敗の場合null）
	 * @throws SQLiteException
	 */
	public static Long storeScheduleLog(Context context, String contentId, String parentContentId, String recommendType, long scheduleEnterTime, long userSetTime , String title, String recommendReason, boolean withLocation, List<String> tags) throws SQLiteException {
		SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();

		Long id = null;
		// ログ登録用トランザクション
		db.beginTransaction();
		try {
			// With withLocation false the location lookup is skipped.
			LatLng location = !withLocation? null : safeGetLastLocation(context, db);

			//### ログを登録
			id = ScheduleLog.store(db, contentId, parentContentId, recommendType, scheduleEnterTime, userSetTime, title, recommendReason, location, tags);

			// コミット
			db.setTransactionSuccessful();
		}
		finally {
			// If ScheduleLog.store throws, the transaction rolls back and the exception reaches
			// the caller.
			db.endTransaction();
		}
		return id;
	}

	private static List<Long> storeDeleteScheduleLog(Context context, String contentId, String parentContentId, List<String> tags, Long scheduleStartTime, Long scheduleEndTime) {
		SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();

		// ログ登録用トランザクション
		db.beginTransaction();
		try {
			//### ログを登録
			List<Long> ids = ScheduleLog.storeDelete(db, contentId, parentContentId, tags, scheduleStartTime, scheduleEndTime);

			// コミット
			db.setTransactionSuccessful();

			// Returned inside try; the finally block still ends and commits the transaction.
			return ids;
		}
		finally {
			db.endTransaction();
		}

	}

	/**
	 * スケジュール' 解除ログを登録する
	 * @param context
	 * @param contentId コンテンツ識別子
	 * @param parentContentId 親コンテンツ識別子
	 * @return 登録行ID一覧
	 * @throws SQLiteException
	 */
	public static List<Long> storeDeleteScheduleLog(Context context, String contentId, String parentContentId) throws SQLiteException {
		// Null tags and times are passed as "not specified".
		return storeDeleteScheduleLog(context, contentId, parentContentId, null, null, null);
	}

	/**
	 * スケジュール' 解除ログを登録する
	 * @param context
	 * @param contentId コンテンツ識別子
	 * @param tags タグ
	 * @param startTime スケジュール時期From（負の値は指定なし）
	 * @param endTime スケジュール時期To（負の値は指定なし）
	 * @return 登録行ID一覧
	 * @throws SQLiteException
	 */
	public static List<Long> storeDeleteScheduleLog(Context context, String contentId, List<String> tags, long startTime, long endTime) throws SQLiteException {
		// Negative times become null, meaning not specified.
		return storeDeleteScheduleLog(context, contentId, null, tags, startTime < 0? null : Long.valueOf(startTime), endTime < 0? null : Long.valueOf(endTime));
	}

	/**
	 * コンテンツログを登録する
	 * <p>
	 * 引数withLocationがtrueの場合、最終ロケーション情報を取得可能なら一緒に登録される。
	 * <p>
	 * @param context
	 * @param contentId コンテンツ識別子
	 * @param parentContentId 親コンテンツ識別子
	 * @param logFlag ログ内容
	 * @param logTime ログ登録日時
	 * @param engineType エンジン種別
	 * @param sort 並び順
	 * @param withLocation 位置情報の登録を行う場合はtrue
	 * @return 登録行ID
	 * @throws SQLiteException
	 */
	public static Long storeContentLog(Context context, String contentId, String parentContentId, int logFlag, long logTime, String engineType, int sort, boolean withLocation) throws SQLiteException {
		SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();

		Long id = null;
		// ログ登録用トランザクション
		db.beginTransaction();
		try {
			// A missing or failing location lookup does not stop the content log insert.
			LatLng location = !withLocation? null : safeGetLastLocation(context, db);

			//### ログを登録
			id = ContentLog.store(db, contentId, parentContentId, logFlag, logTime, engineType, sort, location);

			// コミット
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}
		return id;
	}

	/**
	 * ロケーション情報を登録する
	 * @param context
	 * @param latLng 緯度経度
	 * @param timestamp ロケーション登録日時
	 * @return 登録行ID
	 * @throws SQLiteException
	 */
	public static Long storeSyncableLocationLog(Context context, LatLng latLng, long timestamp) throws SQLiteException {
		SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();

		Long id = null;
		// ログ登録用トランザクション
		db.beginTransaction();
		try {
			//### ログを登録
			id = LocationLog.store(db, latLng, timestamp, true);

			// コミット
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}
		return id;
	}

	/**
	 * ロケーション情報を登録する（同期不要）
	 * @param context
	 * @param latLng 緯度経度
	 * @param timestamp ロケーション登録日時
	 * @return 登録行ID
	 * @throws SQLiteException
	 */
	public static Long storeUnsyncableLocationLog(Context context, LatLng latLng, long timestamp) throws SQLiteException {
		SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();

		Long id = null;
		// ログ登録用トランザクション
		db.beginTransaction();
		try {
			//### ログを登録
			id = LocationLog.store(db, latLng, timestamp, false);

			// コミット
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}
		return id;
	}

	/**
	 * 期限切れのデータを削除します。
	 * @param context
	 */
	public static void deleteExpiredData(Context context) {
		SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();
		// トランザクション
		db.beginTransaction();
		try {
		    // One 8-day cutoff is applied to all three tables.
		    long limit = System.currentTimeMillis() - 691200000L;
			//ScheduleLog
			ScheduleLog.deleteExpired(db, limit);
			//ContentLog
			ContentLog.deleteExpired(db, limit);
			//LocationLog
			LocationLog.deleteExpired(db, limit);

			// コミット
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}
	}

	/**
	 * context is ignored; the result never varies.
	 */
	public static boolean getGpsHighAccuracy(Context context) {
	    // 常に高精度
	    return true;
	}

	/**
     * 最新のロケーション情報有効時間＝ロケーション情報ポーリング間隔（ミリ秒）
     * @param context
     * @return　最新のロケーション情報有効時間（ミリ秒）
     */
    public static long getLocationPollingInterval(Context context) {
        // 固定値（10分）
        return 1000 * 60 * 10;
    }

}
