/*
 * Reads and writes rows of the t_backup table through static methods that each take an open
 * SQLiteDatabase from the caller, so transactions and the database's lifetime stay with the
 * caller. insert returns the new row id, which findById, deleteById, updateName and updateStatus
 * later take to address the same row. Both finders read columns by position, so each projection
 * array and the getter indexes below it must stay in the same order. Both cursors are closed in a
 * finally block, even when building a DTO throws.
 */
package jp.co.milarix.backup.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.backup.dto.BackupDto;
import jp.co.milarix.backup.schema.BackupFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Dao
 */
public class BackupDao {

    /**
     * INSERT
     */
    public static long insert(SQLiteDatabase db, int storageType,
            int backupType, String fileName, int scheduleFlag, long createdDatetime,
            String locale, int useIndexserver, String password) {
        // Column names come from the BackupFile schema fields; a null locale, file name or
        // password is stored as SQL NULL by ContentValues.
        ContentValues values = new ContentValues();
        values.put(BackupFile.storageType.name, storageType);
        values.put(BackupFile.backupType.name, backupType);
        values.put(BackupFile.fileName.name, fileName);
        values.put(BackupFile.scheduleFlag.name, scheduleFlag);
        values.put(BackupFile.createdDatetime.name, createdDatetime);
        values.put(BackupFile.locale.name, locale);
        values.put(BackupFile.useIndexserver.name, useIndexserver);
        values.put(BackupFile.password.name, password);

        // insertOrThrow raises SQLException when the insert fails, so callers get an exception
        // rather than a bad id; on success the new row id is returned.
        final long rowId = db.insertOrThrow("t_backup", null, values);
        if (rowId == -1) {
            throw new SQLException("failed to insert");
        }
        return rowId;
    }

    /**
     * SELECT
     */
    public static BackupDto findById(SQLiteDatabase db, long rowId) {
        // Selects the row whose row id equals the argument; the id is bound through the ?
        // placeholder as a string rather than concatenated into the SQL text.
        Cursor cur = db.query("t_backup", new String[] {
                BackupFile.rowId.name, BackupFile.storageType.name, BackupFile.backupType.name,
                BackupFile.fileName.name, BackupFile.scheduleFlag.name,
                BackupFile.createdDatetime.name, BackupFile.locale.name,
                BackupFile.useIndexserver.name, BackupFile.password.name
        }, BackupFile.rowId.name + "=?", new String[] {
            Long.toString(rowId)
        }, null, null, null);
        try {
            // No matching row yields null rather than an exception, so callers must check the
            // result before using it.
            if (!cur.moveToFirst()) {
                return null;
            }
            BackupDto app = new BackupDto();
            // Indexes 0 to 8 follow the projection order above: row id, storage type, backup type,
            // file name, schedule flag, created time, locale, index-server flag, password.
            app._id = cur.getLong(0);
            app.storageType = cur.getInt(1);
            app.backupType = cur.getInt(2);
            app.fileName = cur.getString(3);
            app.scheduleFlag = cur.getInt(4);
            app.createDatetime = cur.getLong(5);
            app.locale = cur.getString(6);
            app.useIndexServer = cur.getInt(7);
            app.password = cur.getString(8);

            return app;
        } finally {
            cur.close();
        }
    }

    /**
     * SELECT
     */
    public static List<BackupDto> findByType(SQLiteDatabase db, int type) {
        Cursor cur = db.query("t_backup",
                new String[] {
                        BackupFile.rowId.name, BackupFile.storageType.name, BackupFile.backupType.name,
                        BackupFile.fileName.name, BackupFile.scheduleFlag.name,
                        BackupFile.createdDatetime.name, BackupFile.locale.name,
                        BackupFile.useIndexserver.name, BackupFile.password.name
                }, BackupFile.scheduleFlag.name + "=?",
                new String[] { Integer.toString(type) }, null, null, null);
        // An empty list, never null, is returned when no row matches, because the loop below
        // simply adds nothing.
        List<BackupDto> result = new ArrayList<BackupDto>();
        try {
            // moveToNext starts before the first row, so this loop visits every matching row in
            // the order SQLite returns them, as no ORDER BY is given.
            while (cur.moveToNext()) {
                BackupDto app = new BackupDto();
                app._id = cur.getLong(0);
                app.storageType = cur.getInt(1);
                app.backupType = cur.getInt(2);
                app.fileName = cur.getString(3);
                app.scheduleFlag = cur.getInt(4);
                app.createDatetime = cur.getLong(5);
                app.locale = cur.getString(6);
                app.useIndexServer = cur.getInt(7);
                app.password = cur.getString(8);
                result.add(app);
            }
        } finally {
            cur.close();
        }
        return result;
    }


    /**
     * DELETE
     */
    public static int deleteById(SQLiteDatabase db, long backupId) {
        // Returns the number of rows removed, 0 when no row has that id; rows in other tables are
        // not touched by this call.
        return db.delete("t_backup", BackupFile.rowId.name + "=?",
                new String[] {
                    Long.toString(backupId)
                });
    }


    /**
     * UPDATE
     */
    public static int updateName(SQLiteDatabase db, long backupId, String fileName) {
        ContentValues values = new ContentValues();
        values.put(BackupFile.fileName.name, fileName);

        // Only the file name column changes; the return value is the count of rows updated, 0 when
        // no row has that id.
        return db.update("t_backup", values, BackupFile.rowId.name + "=?",
                new String[] {
                    Long.toString(backupId)
                });
    }

    public static int updateStatus(SQLiteDatabase db, long rowId, int status) {
        ContentValues values = new ContentValues();
        values.put(BackupFile.storageType.name, status);

        // Returns the number of rows changed, 0 when the row id is not present.
        return db.update("t_backup", values, BackupFile.rowId.name + "=?",
                new String[] {
                    Long.toString(rowId)
                });
    }

}
