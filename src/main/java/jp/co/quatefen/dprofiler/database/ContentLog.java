/*
 * Data access for the content_logs table, which records content events with an optional position
 * and tracks their upload state in _sync_status, _retry_target and _retry_count. store inserts a
 * row and deleteExpired removes rows by insert time; both take an open database, so the caller
 * owns the transaction. The query methods return open cursors that the caller must close, limited
 * to unsynchronized rows inserted within the last 691200000 ms (eight days). updateSynchronized,
 * updateRetryTarget and updateRetryCount then advance those rows by id. getId and toJson turn one
 * cursor row into its id or into a JSON object.
 */
package jp.co.quatefen.dprofiler.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.quatefen.dprofiler.location.cell.LatLng;
import jp.co.quatefen.dprofiler.util.DbUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * コンテンツログ情報
 */
public class ContentLog extends AbstractDao implements LogDbConsts.ContentLogs {
    /**
     * ID条件で取得
     * @param db DB
     * @param ids 対象のID
     * @return
     */
    private static Cursor queryByIds(SQLiteDatabase db, List<Long> ids) {
        // args is filled by generateSqlInExpression and then passed as the selection arguments for
        // the clause it returns, so the two stay aligned.
        List<String> args = new ArrayList<String>();
        String selection = DbUtil.generateSqlInExpression("_id", toStringArray(ids), args);

        // Rows come back in insert order, and the cursor is returned open for the caller to close.
        Cursor cursor = db.query(
                "content_logs",
                PROJECTION,
                // WHERE 句
                selection,
                // about N params.
                args.toArray(new String[args.size()]),
                // GROUP BY
                null,
                // HAVING
                null,
                // ORDER BY
                "_inserted_time");

        return cursor;
    }

    /**
     * ID条件で取得
     * @param context
     * @param ids 対象のID
     * @return
     */
    public static Cursor queryByIds(Context context, List<Long> ids) {
        // This overload opens no transaction, unlike updateRetryCount, which calls the private
        // overload inside one.
        SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();
        return queryByIds(db, ids);
    }

    /**
     * リトライ対象データを取得する
     * @param context
     * @param limit 取得件数
     * @return 同期要のデータ
     */
    public static Cursor queryRetry(Context context, int limit) {
        SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();

        long now = System.currentTimeMillis();
        // The window starts 691200000 ms, eight days, before now, the same span
        // DataUtil.deleteExpiredData uses as its deletion limit.
        long lastInserted = now - 691200000L;

        // Arguments bind in order: status 0 (not yet marked synchronized), inserted at or after
        // the window start, retry target 1, and fewer than 3 retries.
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(0));
        args.add(String.valueOf(lastInserted));
        args.add(String.valueOf(1));
        args.add(String.valueOf(3));

        // A limit of zero or less passes null, meaning no limit; otherwise at most limit rows come
        // back, oldest first.
        Cursor cursor = db.query(
                "content_logs",
                PROJECTION,
                // WHERE 句
                "_sync_status=? AND _inserted_time>=? AND _retry_target=? AND _retry_count<?",
                // about N params.
                args.toArray(new String[args.size()]),
                // GROUP BY
                null,
                // HAVING
                null,
                // ORDER BY
                "_inserted_time",
                // LIMIT
                limit <= 0? null : String.valueOf(limit)
                );

        return cursor;
    }

    /**
     * 最小のリトライカウントを取得する
     * @param context
     * @return 最小のリトライカウント（取得できない場合は-1）
     */
    public static int queryMinRetryCount(Context context) {
        SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();

        long now = System.currentTimeMillis();
        long lastInserted = now - 691200000L;

        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(0));
        args.add(String.valueOf(lastInserted));
        args.add(String.valueOf(1));
        args.add(String.valueOf(3));

        Cursor cursor = null;
        try {
            // Uses the same filter as queryRetry, but orders by _retry_count with limit 1, so the
            // single row carries the smallest count; for counts 0, 2 and 1 it returns 0.
            cursor = db.query(
                    "content_logs",
                    PROJECTION,
                    // WHERE 句
                    "_sync_status=? AND _inserted_time>=? AND _retry_target=? AND _retry_count<?",
                    // about N params.
                    args.toArray(new String[args.size()]),
                    // GROUP BY
                    null,
                    // HAVING
                    null,
                    // ORDER BY
                    "_retry_count",
                    // LIMIT
                    "1"
                    );
            if(cursor != null && cursor.moveToNext()) {
                // Index 11 is the retry count, as in updateRetryCount; a missing row or a null
                // count falls through to -1.
                Integer minRetryCount = DbUtil.getInt(cursor, 11);
                if(minRetryCount != null) {
                    return minRetryCount.intValue();
                }
            }

            // 未取得
            return -1;
        }
        finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * ログ同期のため、未同期データを取得する
     * @param context
     * @param limit 取得件数
     * @return 同期要のデータ
     */
    public static Cursor queryUnsynchronized(Context context, int limit) {
        // Only _sync_status and insert time are checked, so rows marked for retry or past the
        // retry limit are included as well.
        long now = System.currentTimeMillis();
        long lastInserted = now - 691200000L;
        
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(0));
        args.add(String.valueOf(lastInserted));

        SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();
        Cursor cursor = db.query(
                "content_logs",
                PROJECTION,
                // WHERE 句
                "_sync_status=? AND _inserted_time>=?",
                // about N params.
                args.toArray(new String[args.size()]),
                // GROUP BY
                null,
                // HAVING
                null,
                // ORDER BY
                "_inserted_time",
                // LIMIT
                limit <= 0? null : String.valueOf(limit)
                );

        return cursor;
    }

    /**
     * 同期済みに更新する
     * @param context
     * @param ids 同期済みに更新する対象のID
     */
    public static void updateSynchronized(Context context, List<Long> ids) {
        long now = System.currentTimeMillis();

        SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();

        // update
        db.beginTransaction();
        try {
            // One ContentValues is reused and cleared for each id, and every id gets the same
            // timestamp taken before the loop.
            ContentValues values = new ContentValues();
            for(Long id: ids) {

                values.clear();
                values.put("_sync_status", 1);
                values.put("_modified_time", now);

                // An id that matches no row only makes update affect zero rows; nothing is thrown.
                db.update(
                        "content_logs",
                        values,
                        // WHERE 句
                        "_id=?",
                        // 1 params.
                        new String[] {
                                String.valueOf(id)
                        });
            }

            // All ids commit together; an exception in any update rolls back the whole batch.
            db.setTransactionSuccessful();

        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * リトライ対象に更新する
     * @param context
     * @param ids リトライ対象に更新する対象のID
     */
    public static void updateRetryTarget(Context context, List<Long> ids) {
        long now = System.currentTimeMillis();

        SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();

        // update
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for(Long id: ids) {

                values.clear();
                // Only the flag and the timestamp are set; _retry_count is changed only by
                // updateRetryCount.
                values.put("_retry_target", 1);
                values.put("_modified_time", now);

                db.update(
                        "content_logs",
                        values,
                        // WHERE 句
                        "_id=?",
                        // 1 params.
                        new String[] {
                                String.valueOf(id)
                        });
            }

            db.setTransactionSuccessful();

        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * リトライカウントをインクリメントする
     * @param context
     * @param ids リトライカウントをインクリメントする対象のID
     */
    public static void updateRetryCount(Context context, List<Long> ids) {
        long now = System.currentTimeMillis();

        SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();

        // update
        db.beginTransaction();
        try {
            // The current counts are read first, inside the same transaction as the writes,
            // because each new count depends on the stored value.
            Cursor cursor = queryByIds(db, ids);
            try {
                ContentValues values = new ContentValues();
                while(cursor != null && cursor.moveToNext()) {

                    values.clear();
                    // read id
                    Long id = DbUtil.getLong(cursor, 0);

                    // read retrycount (11)
                    Integer retryCount = DbUtil.getInt(cursor, 11);
                    // A null count becomes 1, otherwise it grows by one; a row at 2 becomes 3 and
                    // then no longer satisfies _retry_count<3 in queryRetry.
                    values.put("_retry_count", (retryCount == null)? 1 : retryCount + 1);
                    values.put("_modified_time", now);

                    db.update(
                            "content_logs",
                            values,
                            // WHERE 句
                            "_id=?",
                            // 1 params.
                            new String[] {
                                    String.valueOf(id)
                            });
                }

                // This marks success while the cursor is still open; the commit itself happens at
                // endTransaction below.
                db.setTransactionSuccessful();
            }
            finally {
                if(cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * ログを登録する
     * @param db DB
     * @param contentId コンテンツ識別子
     * @param parentContentId 親コンテンツ識別子
     * @param logFlag ログフラグ
     * @param logTime ログ発行時間
     * @param engineType エンジン種別
     * @param sort 並び順
     * @param latLng ログ発行時の座標
     * @return 登録行ID
     */
    static Long store(SQLiteDatabase db, String contentId, String parentContentId, int logFlag, long logTime, String engineType, int sort, LatLng latLng) {
        ContentValues values = new ContentValues();
        values.put("content_id", contentId);
        values.put("parent_content_id", parentContentId);
        values.put("log_flag", logFlag);
        values.put("log_time", logTime);
        // Without a location, the coordinate columns are left out of the insert entirely.
        if(latLng != null) {
            values.put("latitude", latLng.getLatitude());
            values.put("longitude", latLng.getLongitude());
        }
        values.put("sort", sort);
        values.put("engine_type", engineType);

        // insertOrThrow returns the new row id and throws an SQLException on failure rather than
        // returning -1.
        return db.insertOrThrow("content_logs", null, values);
    }

    /**
     * ログを削除する
     * @param db
     * @param expires 削除対象のタイムスタンプ
     */
    static void deleteExpired(SQLiteDatabase db, long expires) {
        // Rows inserted strictly before expires are removed; the caller supplies the database and
        // the transaction.
        db.delete("content_logs",
                // WHERE
                "_inserted_time<?",
                // about 1 params.
                new String[]{ String.valueOf(expires) });
    }

    /**
     * カーソルからID値を取得する
     * @param cursor カーソル
     * @return ID値
     */
	public static Long getId(Cursor cursor) {
	    // Column 0 is _id in PROJECTION order.
	    return DbUtil.getLong(cursor, 0);
	}

	/**
     * カーソルからJSONオブジェクトを取得する
     * @param cursor カーソル
     * @return JSONオブジェクト
     * @throws JSONException
     */
	public static JSONObject toJson(Cursor cursor) throws JSONException {
	    // 0       _ID,
		// 1       CONTENT_ID,
		// 2       PARENT_CONTENT_ID,
		// 3       LOG_FLAG,
		// 4       LOG_TIME,
		// 5       LATITUDE,
		// 6       LONGITUDE,
		// 7       SORT,
		// 8       RECOMMEND_TYPE,
		// 9       _SYNC_STATUS,  // not included
		// 10      _RETRY_TARGET, // not included
		// 11      _RETRY_COUNT   // not included

	    JSONObject out = new JSONObject();

	    // Only columns 1 to 8 go into the JSON, so the id and the three sync columns stay local;
	    // longitude is added before latitude, which does not affect the keys of the object.
	    putStringValue(out, "content_id",           cursor, 1);
	    putStringValue(out, "parent_content_id",    cursor, 2);
	    putIntValue(out,    "log_flag",             cursor, 3);
	    putLongValue(out,   "log_time",             cursor, 4);
	    putDoubleValue(out, "log_lng",              cursor, 6);
	    putDoubleValue(out, "log_lat",              cursor, 5);
	    putIntValue(out,    "sort",                 cursor, 7);
	    putStringValue(out, "recommend_type",       cursor, 8);

	    return out;
    }
}
