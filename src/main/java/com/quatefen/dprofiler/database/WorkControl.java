/*
 * Stores the next run time for each intermittent work id in the work_controls table of the
 * SettingsDatabases database. findByWorkId loads one row into a WorkControl value object.
 * saveNextWorkTime inserts the row or updates it, checking and writing inside one transaction.
 * deleteByWorkId removes the rows for a work id.
 */
package com.quatefen.dprofiler.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quatefen.dprofiler.util.CursorUtils;

/**
 * 間欠処理の制御情報管理
 */
public final class WorkControl implements MainSchema.WorkColumns {
    /**
     * Filled from PROJECTION columns 0, 1 and 2; boxed types let a null column stay null.
     */
    public Long rowId;
    public Integer workId;
    public Long nextWorkTime;

    /**
     * 間欠処理制御情報検索
     * @param context
     * @param workId
     * @return
     */
    public static WorkControl findByWorkId(Context context, int workId) {
        // The transaction is never marked successful, but only reads happen inside it, so ending
        // it changes nothing.
        SQLiteDatabase database = SettingsDatabases.getInstance(context).getWritableDatabase();
        database.beginTransaction();
        try {
            // クエリ
            Cursor cursor = database.query("work_controls", PROJECTION, "work_id=?",
                    new String[]{String.valueOf(workId)}, null, null, null);
            try {
                // Returns on the first row, so if several rows share the work id only one is used;
                // null is returned when none exists.
                while (cursor != null && cursor.moveToNext()) {
                    WorkControl item = new WorkControl();
                    item.rowId = CursorUtils.getLong(cursor, 0);
                    item.workId = CursorUtils.getInteger(cursor, 1);
                    item.nextWorkTime = CursorUtils.getLong(cursor, 2);
                    return item;
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } finally {
            database.endTransaction();
        }

        return null;
    }

    /**
     * 間欠処理制御情報書き込み
     * @param context
     * @param workId
     * @param nextWorkTime
     */
    public static void saveNextWorkTime(Context context, int workId, long nextWorkTime) {
        SQLiteDatabase database = SettingsDatabases.getInstance(context).getWritableDatabase();
        database.beginTransaction();
        try {
            // クエリ
            boolean exists = false;
            // Checks whether a row for the work id exists, inside the same transaction as the
            // write below.
            Cursor cursor = database.query("work_controls", PROJECTION, "work_id=?",
                    new String[]{String.valueOf(workId)}, null, null, null);
            try {
                if (cursor != null && cursor.moveToNext()) {
                    exists = true;
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            ContentValues values = new ContentValues();
            values.put("work_id", workId);
            values.put("next_work_time", nextWorkTime);
            // Inserts a row when none exists, otherwise overwrites next_work_time on every row
            // with this work id.
            if (!exists) {
                // 新規作成
                database.insertOrThrow("work_controls", null, values);
            } else {
                database.update("work_controls", values, "work_id=?",
                        new String[]{String.valueOf(workId)});
            }

            // Skipped if the insert or update throws, so endTransaction then rolls the write back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 間欠処理制御情報削除
     * @param context
     * @param workId
     */
    public static void deleteByWorkId(Context context, int workId) {
        SQLiteDatabase database = SettingsDatabases.getInstance(context).getWritableDatabase();
        database.beginTransaction();
        try {
            // クエリ
            database.delete("work_controls", "work_id=?",
                    new String[]{String.valueOf(workId)});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
