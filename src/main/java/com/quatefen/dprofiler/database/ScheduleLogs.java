/*
 * Records schedule register and delete operations in the schedule_logs table and tracks whether
 * each row has been uploaded and how often it was retried. When a schedule is registered,
 * findOrInsertRegisteredLog returns the id of an existing identical live row or inserts a new one.
 * insertDeleteLogs finds the matching live register rows through queryRegisteredLogs, inserts a
 * DELETE copy of each and flags the originals _deleted. For upload, getUnsyncedLogs and
 * getPendingRetryLogs return batches of unsynced rows that are not older than the SdkSettings
 * expiration cutoff, and markSynced, markRetryTarget and incrementRetryCount then move those rows
 * through their sync and retry states.
 */
package com.quatefen.dprofiler.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.quatefen.dprofiler.location.cell.GeoFix;
import com.quatefen.dprofiler.util.CursorUtils;
import com.quatefen.dprofiler.util.EqualityUtils;

/**
 * 予定の登録/削除ログアクセサ
 */
public final class ScheduleLogs extends CursorJsonHelper implements DatabaseColumns.ScheduleColumns {

    /**
     * IDリストからログ取得
     * @param database
     * @param ids
     * @return
     */
    private static Cursor queryLogsByIds(final SQLiteDatabase database, final List<Long> ids) {
        // Turns the ids into an IN clause through CursorUtils.buildInClause, which fills args with
        // the bound values, and orders the rows by insertion time; the caller owns the returned
        // cursor and must close it.
        List<String> args = new ArrayList<>();
        String where = CursorUtils.buildInClause("_id", toStringArray(ids), args);
        return database.query("schedule_logs", PROJECTION, where,
                args.toArray(new String[args.size()]), null, null, "_inserted_time");
    }

    /**
     * IDリストからログ取得
     * @param context
     * @param ids
     * @return
     */
    public static Cursor getLogsByIds(final Context context, final List<Long> ids) {
        // Uses the writable database of the DatabaseHelper singleton; closing the cursor is left
        // to the caller.
        return queryLogsByIds(DatabaseHelper.getInstance(context).getWritableDatabase(), ids);
    }

    /**
     * 再送対象ログ取得
     * @param context
     * @return
     */
    public static Cursor getPendingRetryLogs(final Context context) {
        // The arguments follow the placeholders in order: unsynced (0), inserted at or after the
        // expiration cutoff computed from now, flagged as retry target (1), and retried fewer than
        // 3 times; for example a row with _retry_count 2 is returned and one with 3 is not, at
        // most 100 rows, oldest first.
        long now = System.currentTimeMillis();
        List<String> args = new ArrayList<>();
        args.add("0");
        args.add(String.valueOf(SdkSettings.computeExpirationTime(context, now)));
        args.add("1");
        args.add("3");
        return DatabaseHelper.getInstance(context).getWritableDatabase().query(
                "schedule_logs", PROJECTION, "_sync_status=? AND _inserted_time>=? AND _retry_target=? AND _retry_count<?",
                args.toArray(new String[args.size()]), null, null, "_inserted_time", "100");
    }

    /**
     * ログの先頭を取得して再送回数を取得する
     * @param context
     * @return 再送回数、または-1
     */
    public static int getFirstRetryCount(final Context context) {
        // Uses the same filter as getPendingRetryLogs but orders by _retry_count with limit 1, so
        // the result is the smallest retry count among eligible rows; for eligible counts 2, 0 and
        // 1 it returns 0, and it returns -1 when no row qualifies.
        long now = System.currentTimeMillis();
        List<String> args = new ArrayList<>();
        args.add("0");
        args.add(String.valueOf(SdkSettings.computeExpirationTime(context, now)));
        args.add("1");
        args.add("3");
        // 再送上限未満のログを取得
        Cursor cursor = DatabaseHelper.getInstance(context).getWritableDatabase().query(
                "schedule_logs", PROJECTION, "_sync_status=? AND _inserted_time>=? AND _retry_target=? AND _retry_count<?",
                args.toArray(new String[args.size()]), null, null, "_retry_count", "1");
        try {
            // 取得できればそのretry_countを返す
            if (cursor != null && cursor.moveToNext()) {
                // Index 19 of PROJECTION is read as the retry count; a null value falls through to
                // the -1 result.
                Integer retryCount = CursorUtils.getInteger(cursor, 19);
                if (retryCount != null) {
                    return retryCount;
                }
            }
        } finally {
            // Closing in finally also releases the cursor when the return inside the try is taken.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * 未同期ログ取得
     * @param context
     * @return
     */
    public static Cursor getUnsyncedLogs(final Context context) {
        // Unlike getPendingRetryLogs, no retry conditions apply, so rows already flagged for retry
        // are returned too; at most 100, oldest first.
        long now = System.currentTimeMillis();
        List<String> args = new ArrayList<>();
        args.add("0");
        args.add(String.valueOf(SdkSettings.computeExpirationTime(context, now)));
        return DatabaseHelper.getInstance(context).getWritableDatabase().query(
                "schedule_logs", PROJECTION, "_sync_status=? AND _inserted_time>=?",
                args.toArray(new String[args.size()]), null, null, "_inserted_time", "100");
    }

    /**
     * 同期済みマーキング
     * @param context
     * @param ids
     */
    public static void markSynced(final Context context, final List<Long> ids) {
        // One timestamp is shared by all rows, and every update runs in a single transaction, so
        // an exception leaves none of the rows marked.
        long now = System.currentTimeMillis();
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDatabase();
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (Long id : ids) {
                values.clear();
                values.put("_sync_status", 1);
                values.put("_modified_time", now);
                database.update("schedule_logs", values, "_id=?",
                        new String[]{String.valueOf(id)});
            }
            // Reached only when every update succeeded; endTransaction in finally then commits,
            // otherwise it rolls back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 再送対象マーキング
     * @param context
     * @param ids
     */
    public static void markRetryTarget(final Context context, final List<Long> ids) {
        // Setting _retry_target to 1 is what makes a row eligible for getPendingRetryLogs and
        // getFirstRetryCount.
        long now = System.currentTimeMillis();
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDatabase();
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (Long id : ids) {
                values.clear();
                values.put("_retry_target", 1);
                values.put("_modified_time", now);
                database.update("schedule_logs", values, "_id=?",
                        new String[]{String.valueOf(id)});
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * リトライ回数インクリメント
     * @param context
     * @param ids
     */
    public static void incrementRetryCount(final Context context, final List<Long> ids) {
        // Reads the current counts inside the same transaction as the writes; ids with no row are
        // skipped because the loop is driven by the cursor. A count of 2 becomes 3, which drops
        // the row out of the retry queries because they require fewer than 3.
        long now = System.currentTimeMillis();
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDatabase();
        database.beginTransaction();
        try {
            Cursor cursor = queryLogsByIds(database, ids);
            try {
                ContentValues values = new ContentValues();
                while(cursor != null && cursor.moveToNext()) {
                    values.clear();
                    Long id = CursorUtils.getLong(cursor, 0);
                    Integer retryCount = CursorUtils.getInteger(cursor, 19);
                    // A null count is treated as zero, so it becomes 1.
                    values.put("_retry_count", (retryCount == null ? 1 : (retryCount + 1)));
                    values.put("_modified_time", now);
                    database.update("schedule_logs", values, "_id=?",
                            new String[]{String.valueOf(id)});
                }
                // Placed after the loop so that any failed update skips it and endTransaction
                // rolls every increment back.
                database.setTransactionSuccessful();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 登録ログ保存
     * @param database
     * @param calendarId
     * @param scheduleId
     * @param title
     * @param begin
     * @param end
     * @param location
     * @param timezoneId
     * @param coord
     * @param tags
     */
    static Long findOrInsertRegisteredLog(SQLiteDatabase database, String calendarId, String scheduleId,
                                      String title, long begin, long end, String location, String timezoneId,
                                      GeoFix coord, List<String> tags) {
        // Looks for live (not _deleted) REGISTER rows with the same calendar and schedule ids,
        // oldest first.
        List<String> args = new ArrayList<>();
        args.add("0");
        args.add(calendarId);
        args.add(scheduleId);
        args.add(String.valueOf(ScheduleAction.REGISTER.value()));
        // 同一のオペレーションログが挿入されていないかチェック
        final Cursor cursor = database.query("schedule_logs",
                PROJECTION, "_deleted=? AND calendar_id=? AND schedule_id=? AND status_flag=?",
                args.toArray(new String[args.size()]), null, null, "_inserted_time");
        try {
            while (cursor != null && cursor.moveToNext()) {
                // A negative begin or end is compared as null, matching the insert path below,
                // which omits such values. Coordinates and tags are not compared, so a call that
                // differs only in those returns the existing row id.
                if (EqualityUtils.areEqual(title, CursorUtils.getString(cursor, 3))
                        && EqualityUtils.areEqual((begin < 0 ? null : begin), CursorUtils.getLong(cursor, 4))
                        && EqualityUtils.areEqual((end < 0 ? null : end), CursorUtils.getLong(cursor, 5))
                        && EqualityUtils.areEqual(location, CursorUtils.getString(cursor, 6))
                        && EqualityUtils.areEqual(timezoneId, CursorUtils.getString(cursor, 7))) {
                    // 既にログがあれば保存しない
                    return CursorUtils.getLong(cursor, 0);
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // No identical row exists, so a new REGISTER row is built.
        ContentValues values = new ContentValues();
        values.put("calendar_id", calendarId);
        values.put("schedule_id", scheduleId);
        values.put("title", title);
        // A negative begin or end is left out of the insert; the duplicate check above treats such
        // a value as null.
        if (begin >= 0) {
            values.put("begin", begin);
        }
        if (end >= 0) {
            values.put("end", end);
        }
        values.put("location", location);
        values.put("timezone", timezoneId);
        // Latitude and longitude are written together, and only when a coordinate is given.
        if (coord != null) {
            values.put("latitude", coord.latitude.doubleValue());
            values.put("longitude", coord.longitude.doubleValue());
        }
        values.put("status_flag", ScheduleAction.REGISTER.value());
        // Tags map by position onto TAG_COLUMNS, so the list must not be longer than that array; a
        // null entry stores null in its column.
        if (tags != null) {
            for (int i=0; i<tags.size(); i++) {
                values.put(TAG_COLUMNS[i], tags.get(i));
            }
        }

        // insertOrThrow throws on failure instead of returning -1, so the returned value is the
        // new row id.
        return database.insertOrThrow("schedule_logs", null, values);
    }

    /**
     * 登録ログ取得
     * @param database
     * @param calendarId
     * @param scheduleId
     * @param tags
     * @param begin
     * @param end
     */
    static Cursor queryRegisteredLogs(SQLiteDatabase database, String calendarId, String scheduleId,
                                              List<String> tags, Long begin, Long end) {
        // A non-empty scheduleId selects by schedule id and ignores tags, begin and end; otherwise
        // a non-empty tags list is required.
        String where = "_deleted=? AND calendar_id=? AND status_flag=?";
        List<String> args = new ArrayList<>();
        args.add("0");
        args.add(calendarId);
        args.add(String.valueOf(ScheduleAction.REGISTER.value()));

        if (!TextUtils.isEmpty(scheduleId)) {
            where += (" AND schedule_id=?");
            args.add(scheduleId);
        } else if (tags != null && tags.size() > 0) {
            // Tag i filters TAG_COLUMNS[i], and empty entries are skipped; for tags ["", "x"] only
            // the second tag column is constrained.
            for(int i=0; i<tags.size(); i++) {
                String tag = tags.get(i);
                if (TextUtils.isEmpty(tag)) {
                    continue;
                }
                where += (" AND " + TAG_COLUMNS[i] + "=?");
                args.add(tag);
            }
            // Both bounds apply to the begin column, so begin=1000 and end=2000 select rows whose
            // start lies between 1000 and 2000 inclusive.
            if (begin != null) {
                where += (" AND begin>=?");
                args.add(String.valueOf(begin));
            }
            if (end != null) {
                where += (" AND begin<=?");
                args.add(String.valueOf(end));
            }
        } else {
            // Thrown when scheduleId is empty and tags is null or empty.
            throw new IllegalArgumentException("Require parameters. scheduleId or tags.");
        }

        // 登録ログを取得
        return database.query("schedule_logs",
                PROJECTION, where,
                args.toArray(new String[args.size()]), null, null, "_inserted_time");
    }

    /**
     * 削除ログ保存
     * @param database
     * @param calendarId
     * @param scheduleId
     * @param tags
     * @param begin
     * @param end
     */
    static List<Long> insertDeleteLogs(SQLiteDatabase database, String calendarId, String scheduleId,
            List<String> tags, Long begin, Long end) {
        // The caller must begin a transaction on this database before calling and end it
        // afterwards, because this method marks the transaction successful but neither begins nor
        // ends it.
        long now = System.currentTimeMillis();
        List<Long> result = new ArrayList<>();

        // 登録ログを取得
        Cursor cursor = queryRegisteredLogs(database, calendarId, scheduleId, tags, begin, end);
        try {
            ContentValues values = new ContentValues();
            List<Long> updateIds = new ArrayList<>();

            // データベースの該当する登録ログを処理
            while (cursor != null && cursor.moveToNext()) {
                // Each copy keeps the ids, title, times, location, timezone and the five tags but
                // not the coordinates, and is flagged DELETE; the new row id is added to the
                // result.
                values.clear();
                values.put("calendar_id", CursorUtils.getString(cursor, 1));
                values.put("schedule_id", CursorUtils.getString(cursor, 2));
                values.put("title", CursorUtils.getString(cursor, 3));
                values.put("begin", CursorUtils.getLong(cursor, 4));
                values.put("end", CursorUtils.getLong(cursor, 5));
                values.put("location", CursorUtils.getString(cursor, 6));
                values.put("timezone", CursorUtils.getString(cursor, 7));
                values.put("tag1", CursorUtils.getString(cursor, 11));
                values.put("tag2", CursorUtils.getString(cursor, 12));
                values.put("tag3", CursorUtils.getString(cursor, 13));
                values.put("tag4", CursorUtils.getString(cursor, 14));
                values.put("tag5", CursorUtils.getString(cursor, 15));
                values.put("status_flag", ScheduleAction.DELETE.value());
                result.add(database.insertOrThrow("schedule_logs", null, values));
                updateIds.add(CursorUtils.getLong(cursor, 0));
            }

            // 取得したログをすべて削除済み扱いに
            for(Long id : updateIds) {
                values.clear();
                values.put("_deleted", 1);
                values.put("_modified_time", now);
                database.update("schedule_logs", values,
                        "_id=?",
                        new String[] {String.valueOf(id)});
            }

            database.setTransactionSuccessful();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * ログ削除
     * @param database
     * @param timeMillis
     */
    static void deleteLogsBefore(SQLiteDatabase database, long timeMillis) {
        // Physically removes every row inserted strictly before timeMillis, whatever its sync or
        // deleted state.
        database.delete("schedule_logs", "_inserted_time<?",
                new String[] {String.valueOf(timeMillis)});
    }

    public static Long getLogId(final Cursor cursor) {
        // Column 0 of PROJECTION is the row id.
        return CursorUtils.getLong(cursor, 0);
    };

    public static JSONObject toJson(final Cursor cursor) {
        // Builds the upload payload for one row under wire names that differ from the column names
        // (title as schedule_title, begin as schedule_start). Tag and sync or retry columns are
        // not included.
        JSONObject json = new JSONObject();
        putStringOrRemove(json, "calendar_id", cursor, 1);
        putStringOrRemove(json, "schedule_id", cursor, 2);
        putStringOrRemove(json, "schedule_title", cursor, 3);
        putLongOrRemove(json, "schedule_start", cursor, 4);
        putLongOrRemove(json, "schedule_end", cursor, 5);
        putStringOrRemove(json, "schedule_location", cursor, 6);
        putStringOrRemove(json, "timezone_id", cursor, 7);
        putDoubleOrRemove(json, "cur_lng", cursor, 9);
        putDoubleOrRemove(json, "cur_lat", cursor, 8);
        putIntOrRemove(json, "status_flag", cursor, 10);
        return json;
    }
}
