/*
 * Stores, reads, rewrites and deletes rows of t_backup_video, one row per video entry of a backup.
 * insert and updateById write the same eleven columns, and listByBackupId maps them back into
 * BackupVideoDto objects by column position. Rows are removed singly by _id or all at once by
 * backup_id. Every method works on the caller's open database and keeps no state between calls.
 */
package jp.co.milarix.backup.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.columns.BackupVideoColumns;
import jp.co.milarix.backup.dto.BackupVideoDto;
import jp.co.milarix.common.CursorUtils;

public class BackupVideoRepository {

    /**
     * Returns the new row id. A failed insert is thrown as SQLException instead of being returned
     * as -1. A null size, and null text fields such as album or category, are stored as SQL NULL.
     */
    public static long insert(SQLiteDatabase db,
                 long backupId, String volumeName, long recordId, int selectedFlag,
                 String displayName, Long size,
                 String title, String album, String artist, String category,
                 String videoPath)
    {
        ContentValues values = new ContentValues();
        values.put(BackupVideoColumns.BACKUP_ID.name, backupId);
        values.put(BackupVideoColumns.VOLUME_NAME.name, volumeName);
        values.put(BackupVideoColumns.RECORD_ID.name, recordId);
        values.put(BackupVideoColumns.SELECTED_FLAG.name, selectedFlag);
        values.put(BackupVideoColumns.DISPLAY_NAME.name, displayName);
        values.put(BackupVideoColumns.SIZE.name, size);
        values.put(BackupVideoColumns.TITLE.name, title);
        values.put(BackupVideoColumns.ALBUM.name, album);
        values.put(BackupVideoColumns.ARTIST.name, artist);
        values.put(BackupVideoColumns.CATEGORY.name, category);
        values.put(BackupVideoColumns.VIDEO_PATH.name, videoPath);
        long id = db.insertOrThrow("t_backup_video", null, values);
        if(id == -1){
            throw new SQLException("failed to insert");
        }
        return id;
    }

    public static List<BackupVideoDto> listByBackupId(SQLiteDatabase db,
            long backupId)
    {
        // The cursor indices below follow this array: 0 is _id, 6 is SIZE, 8 is ALBUM and 11 is
        // VIDEO_PATH. Inserting a column here shifts every later index, so the reads must be
        // renumbered together. backupId is bound as text, and no sort order is requested.
        Cursor cursor = db.query(
                "t_backup_video",
                new String[]{
                        BackupVideoColumns._ID.name,
                        BackupVideoColumns.BACKUP_ID.name,
                        BackupVideoColumns.VOLUME_NAME.name,
                        BackupVideoColumns.RECORD_ID.name,
                        BackupVideoColumns.SELECTED_FLAG.name,
                        BackupVideoColumns.DISPLAY_NAME.name,
                        BackupVideoColumns.SIZE.name,
                        BackupVideoColumns.TITLE.name,
                        BackupVideoColumns.ALBUM.name,
                        BackupVideoColumns.ARTIST.name,
                        BackupVideoColumns.CATEGORY.name,
                        BackupVideoColumns.VIDEO_PATH.name
                },
                BackupVideoColumns.BACKUP_ID.name + "=?",
                new String[]{Long.toString(backupId)},
                null,
                null,
                null
        );
        // An empty list, not null, is returned when the backup has no video rows.
        List<BackupVideoDto> dtos = new ArrayList<BackupVideoDto>();
        try {
            while (cursor.moveToNext()) {
                BackupVideoDto dto = new BackupVideoDto();
                dto.id = cursor.getLong(0);
                dto.backupId = cursor.getLong(1);
                dto.volumeName = cursor.getString(2);
                dto.recordId = cursor.getLong(3);
                dto.selectedFlag = cursor.getInt(4);
                dto.displayName = cursor.getString(5);
                // SIZE goes through CursorUtils.getLong instead of cursor.getLong, the one column
                // read that way here.
                dto.size = CursorUtils.getLong(cursor, 6);
                dto.title = cursor.getString(7);
                dto.album = cursor.getString(8);
                dto.artist = cursor.getString(9);
                dto.category = cursor.getString(10);
                dto.videoPath = cursor.getString(11);
                dtos.add(dto);
            }
        } finally {
            // The finally block closes the cursor whether the loop finishes or a read throws.
            cursor.close();
        }
        return dtos;
    }

    /**
     * Rewrites every column except _id of the row with the given id, including backup_id, and
     * returns the number of rows changed, 0 for an unknown id. Every field must be supplied,
     * because a null puts SQL NULL into that column instead of keeping the old value.
     */
    public static int updateById(SQLiteDatabase db,
                 long id,
                 long backupId, String volumeName, long recordId, int selectedFlag,
                 String displayName, Long size,
                 String title, String album, String artist, String category,
                 String videoPath)
    {
        ContentValues values = new ContentValues();
        values.put(BackupVideoColumns.BACKUP_ID.name, backupId);
        values.put(BackupVideoColumns.VOLUME_NAME.name, volumeName);
        values.put(BackupVideoColumns.RECORD_ID.name, recordId);
        values.put(BackupVideoColumns.SELECTED_FLAG.name, selectedFlag);
        values.put(BackupVideoColumns.DISPLAY_NAME.name, displayName);
        values.put(BackupVideoColumns.SIZE.name, size);
        values.put(BackupVideoColumns.TITLE.name, title);
        values.put(BackupVideoColumns.ALBUM.name, album);
        values.put(BackupVideoColumns.ARTIST.name, artist);
        values.put(BackupVideoColumns.CATEGORY.name, category);
        values.put(BackupVideoColumns.VIDEO_PATH.name, videoPath);
        return db.update(
                "t_backup_video",
                values,
                BackupVideoColumns._ID.name+"=?",
                new String[]{
                        String.valueOf(id)
                }
        );
    }

    /**
     * Deletes a single video row by _id and returns the number of rows removed.
     */
    public static int deleteById(SQLiteDatabase db, long id)
    {
        return db.delete(
                "t_backup_video",
                BackupVideoColumns._ID.name+"=?",
                new String[]{
                        Long.toString(id)
                }
        );
    }

    /**
     * Deletes all video rows of one backup and returns how many were removed, 0 when there were
     * none.
     */
    public static int deleteByBackupId(SQLiteDatabase db, long backupId)
    {
        return db.delete(
                "t_backup_video",
                BackupVideoColumns.BACKUP_ID.name+"=?",
                new String[]{
                        Long.toString(backupId)
                }
        );
    }

}
