/*
 * Reads and writes rows of the content_logs table for a send-and-retry cycle. insertLog adds a
 * row; queryUnsynced and queryRetryTargets pick unsent, unexpired rows; markSynced,
 * markRetryTarget and incrementRetryCount update rows by id after a send attempt. Every query uses
 * PROJECTION, and getRetryCount, incrementRetryCount, getId and toJson read cursor columns by
 * fixed index, so all of them depend on that projection's column order. The query cutoff comes
 * from SdkSettings.computeExpirationTime, and deleteExpired removes rows older than a cutoff the
 * caller passes in. The writers apply each batch in one transaction, so a batch is kept whole or
 * not at all.
 */
package com.quatefen.dprofiler.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quatefen.dprofiler.location.cell.GeoFix;
import com.quatefen.dprofiler.util.CursorUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * コンテンツログの参照ユーティリティ
 */
public final class ContentLogDao extends CursorJsonHelper implements DatabaseColumns.ContentLogColumns {

    /**
     * 指定したIDのコンテンツログを取得する
     * @param db DB
     * @param ids PK
     * @return コンテンツログ
     */
    private static Cursor queryByIds(SQLiteDatabase db, List<Long> ids) {
        List<String> selectionParams = new ArrayList<>();
        // The ids are turned into strings, and CursorUtils.buildInClause returns the _id selection
        // while filling selectionParams with the bound values, which keeps the selection and the
        // argument array in step.
        String selection = CursorUtils.buildInClause("_id", toStringArray(ids), selectionParams);
        // Rows come back in order of insertion time, oldest first; the caller owns the returned
        // cursor and must close it.
        Cursor cursor = db.query(
                "content_logs", PROJECTION, selection, selectionParams.toArray(new String[selectionParams.size()]), null, null,
                "_inserted_time");
        return cursor;
    }

    /**
     * 指定したIDのコンテンツログを取得する
     * @param context コンテキスト
     * @param ids PK
     * @return コンテンツログ
     */
    public static Cursor queryByIds(Context context, List<Long> ids) {
        // Takes the database from the helper returned by DatabaseHelper.getInstance and delegates,
        // so both overloads give the same columns and order.
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        return queryByIds(db, ids);
    }

    /**
     * 送信対象のコンテンツログを取得する
     * @param context
     * @return コンテンツログのカーソル
     */
    public static Cursor queryUnsynced(Context context) {
        long now = System.currentTimeMillis();
        List<String> selectionParams = new ArrayList<>();
        // The arguments bind in order to the placeholders: sync status 0 (not yet sent), inserted
        // at or after the expiry cutoff, retry target 1, and retry count below 3. A row therefore
        // drops out once its retry count reaches 3.
        selectionParams.add("0");
        selectionParams.add(String.valueOf(SdkSettings.computeExpirationTime(context, now)));
        selectionParams.add("1");
        selectionParams.add("3");

        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Returns at most 100 rows, oldest first, so a large backlog is sent over several rounds;
        // the caller closes the cursor.
        Cursor cursor = db.query("content_logs", PROJECTION,
                "_sync_status=? AND _inserted_time>=? AND _retry_target=? AND _retry_count<?",
                selectionParams.toArray(new String[selectionParams.size()]), null, null, "_inserted_time",
                "100" // 100件まで取得
        );
        return cursor;
    }

    /**
     * Uses the same filter as queryUnsynced but sorts by _retry_count ascending with a limit of 1,
     * so it returns the lowest retry count among pending retry rows. It returns -1 when no row
     * matches or that row's count is null. Example: pending rows with counts 2, 0 and 1 give 0.
     */
    public static int getRetryCount(Context context) {
        long now = System.currentTimeMillis();
        List<String> selectionParams = new ArrayList<>();
        selectionParams.add("0");
        selectionParams.add(String.valueOf(SdkSettings.computeExpirationTime(context, now)));
        selectionParams.add("1");
        selectionParams.add("3");

        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("content_logs", PROJECTION,
                "_sync_status=? AND _inserted_time>=? AND _retry_target=? AND _retry_count<?",
                selectionParams.toArray(new String[selectionParams.size()]), null, null, "_retry_count",
                "1" // 1件まで取得
        );
        try {
            if (cursor != null && cursor.moveToNext()) {
                // Column index 11 is read as the retry count, which relies on the PROJECTION
                // order; incrementRetryCount reads the same index.
                Integer retry = CursorUtils.getInteger(cursor, 11);
                if (retry != null) {
                    return retry;
                }
            }
        } finally {
            // The cursor is closed on every path, including the early return inside the try.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * 再送対象のコンテンツログを取得する
     * @param context
     * @return コンテンツログのカーソル
     */
    public static Cursor queryRetryTargets(Context context) {
        long now = System.currentTimeMillis();
        List<String> selectionParams = new ArrayList<>();
        // Unlike queryUnsynced, only sync status 0 and the expiry cutoff are checked here; retry
        // target and retry count do not filter these rows.
        selectionParams.add("0");
        selectionParams.add(String.valueOf(SdkSettings.computeExpirationTime(context, now)));

        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("content_logs", PROJECTION,
                "_sync_status=? AND _inserted_time>=?",
                selectionParams.toArray(new String[selectionParams.size()]), null, null, "_inserted_time",
                "100" // 100件まで取得
        );
        return cursor;
    }

    /**
     * コンテンツログを送信済みとしてマークする
     * @param context
     * @param ids
     */
    public static void markSynced(Context context, List<Long> ids) {
        long now = System.currentTimeMillis();
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // All the id updates commit together. If any update throws, endTransaction runs without
        // success and none of them are kept; an empty list commits no change.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (Long id : ids) {
                values.clear();
                // Status 1 takes the row out of both unsent queries, because they match status 0
                // only.
                values.put("_sync_status", 1);
                values.put("_modified_time", now);
                db.update(
                        "content_logs", values,
                        "_id=?", new String[] { String.valueOf(id) });
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * コンテンツログを再送対象としてマークする
     * @param context
     * @param ids
     */
    public static void markRetryTarget(Context context, List<Long> ids) {
        long now = System.currentTimeMillis();
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (Long id : ids) {
                values.clear();
                // A retry target of 1 makes the row eligible for queryUnsynced and getRetryCount,
                // provided its retry count is still below 3 and it is not older than the cutoff.
                values.put("_retry_target", 1);
                values.put("_modified_time", now);
                db.update("content_logs", values, "_id=?", new String[] { String.valueOf(id) });
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * コンテンツログのリトライカウントをインクリメントする
     * @param context
     * @param ids
     */
    public static void incrementRetryCount(Context context, List<Long> ids) {
        long now = System.currentTimeMillis();
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The current counts are read inside the same transaction as the updates, so each read
            // and its write happen as one unit. Ids with no matching row are absent from the
            // cursor and skipped.
            Cursor cursor = queryByIds(db, ids);
            try {
                ContentValues values = new ContentValues();
                while (cursor != null && cursor.moveToNext()) {
                    values.clear();
                    Long id = CursorUtils.getLong(cursor, 0);
                    Integer retryCount = CursorUtils.getInteger(cursor, 11);

                    // A null count is treated as zero, so the first increment stores 1. A stored 2
                    // becomes 3, which then fails the _retry_count<3 filter in queryUnsynced.
                    values.put("_retry_count", retryCount == null ? 1 : retryCount + 1);
                    values.put("_modified_time", now);
                    db.update(
                            "content_logs", values,
                            "_id=?", new String[] { String.valueOf(id) });
                }
                // Success is marked before the cursor is closed; the inner finally closes the
                // cursor before the outer finally ends the transaction.
                db.setTransactionSuccessful();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * コンテンツログを登録する
     * @param db DB
     * @param contentId コンテンツID
     * @param parentContentId 親コンテンツID
     * @param logFlag ログフラグ
     * @param logTime 日時
     * @param recommendType 推薦コンテンツ区分
     * @param sort ソート順
     * @param geo 位置情報
     * @param useAttribute ユーザー属性
     * @param calendarId カレンダーID
     * @param engineVer エンジンバージョン
     * @return 登録したコンテンツログのID
     */
    static Long insertLog(
            SQLiteDatabase db, String contentId, String parentContentId, int logFlag, long logTime, String recommendType, int sort, GeoFix geo,
            String useAttribute, String calendarId, String engineVer) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("content_id", contentId);
        contentValues.put("parent_content_id", parentContentId);
        contentValues.put("log_flag", logFlag);
        contentValues.put("log_time", logTime);
        // With no fix, latitude and longitude are left out of the insert entirely.
        if (geo != null) {
            contentValues.put("latitude", geo.latitude);
            contentValues.put("longitude", geo.longitude);
        }
        contentValues.put("sort", sort);
        // The recommend type is stored in the engine_type column, and toJson reads it back from
        // index 8 under the key recommend_type.
        contentValues.put("engine_type", recommendType);
        contentValues.put("useattribute_id", useAttribute);

        // A null or empty calendar id or engine version is left out of the insert, so the shorter
        // insertContentLog overload, which passes null for both, writes neither column.
        if (!TextUtils.isEmpty(calendarId)) {
            contentValues.put("calendar_id", calendarId);
        }
        if (!TextUtils.isEmpty(engineVer)) {
            contentValues.put("engine_ver", engineVer);
        }
        // insertOrThrow throws an SQLException when the insert fails instead of returning -1, so a
        // returned value is a real row id.
        Long id = db.insertOrThrow("content_logs", null, contentValues);

        return id;
    }

    /**
     * 有効期限を過ぎたコンテンツログを削除する
     * @param db DB
     * @param expireDate 有効期限
     */
    static void deleteExpired(SQLiteDatabase db, long expireDate) {
        // The strict less-than keeps a row inserted exactly at the cutoff, which matches the
        // _inserted_time>=? test in the queries, so that row is still sendable.
        db.delete("content_logs", "_inserted_time<?", new String[] { String.valueOf(expireDate) });
    }

    /**
     * PK 参照
     * @param cursor カーソル
     * @return PK
     */
    public static Long getId(Cursor cursor) {
        // Index 0 is read as the primary key under the PROJECTION order.
        return CursorUtils.getLong(cursor, 0);
    }

    /**
     * JSON 変換
     * @param cursor カーソル
     * @return コンテンツログ情報
     */
    public static JSONObject toJson(Cursor cursor) {
        JSONObject json = new JSONObject();
        // Each key is filled from a fixed column index, so the cursor must come from one of this
        // class's queries. Indices 0 and 9 to 13 are not copied. Column 5 is written under log_lat
        // and column 6 under log_lng, matching the order in which insertLog stores latitude and
        // longitude.
        putStringOrRemove(json, "content_id",        cursor, 1);
        putStringOrRemove(json, "parent_content_id", cursor, 2);
        putIntOrRemove(   json, "log_flag",          cursor, 3);
        putLongOrRemove(  json, "log_time",          cursor, 4);
        putDoubleOrRemove(json, "log_lng",           cursor, 6);
        putDoubleOrRemove(json, "log_lat",           cursor, 5);
        putIntOrRemove(   json, "sort",              cursor, 7);
        putStringOrRemove(json, "recommend_type",    cursor, 8);
        putStringOrRemove(json, "use_attribute_id",  cursor, 14);
        putStringOrRemove(json, "calendar_id",       cursor, 15);
        putStringOrRemove(json, "engine_ver",        cursor, 16);
        return json;
    }
}
