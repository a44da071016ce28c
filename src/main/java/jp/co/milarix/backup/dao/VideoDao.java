/*
 * Manages video entries in t_backup_video, each linked to a backup id and holding volume, record
 * id, selection flag, display name, size, title, album, artist, category and path. insert returns
 * the new row id, findByBackupId maps matching rows to BackupVideoDto objects, update replaces
 * every column of one row, and the two deletes drop one entry or all entries of a backup. The
 * twelve-column projection and the getter indexes 0 to 11 depend on each other, so adding or
 * moving a column means changing both together. All methods use a SQLiteDatabase owned by the
 * caller.
 */
package jp.co.milarix.backup.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.backup.dto.BackupVideoDto;
import jp.co.milarix.backup.schema.MediaBackupItems;
import jp.co.milarix.common.CursorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 動画Dao
 */
public class VideoDao {

    /**
     * INSERT
     */
    public static long insert(SQLiteDatabase db, long backupId,
            String volumeName, long recordId, int selectedFlag, String displayName,
            Long size, String title, String album, String artist, String category,
            String apkPath) {
        // size is a boxed Long, so null is stored as SQL NULL; album, artist and category likewise
        // store NULL when null.
        ContentValues values = new ContentValues();
        values.put(MediaBackupItems.BACKUP_ID.name, backupId);
        values.put(MediaBackupItems.VOLUME_NAME.name, volumeName);
        values.put(MediaBackupItems.RECORD_ID.name, recordId);
        values.put(MediaBackupItems.SELECTED_FLAG.name, selectedFlag);
        values.put(MediaBackupItems.DISPLAY_NAME.name, displayName);
        values.put(MediaBackupItems.SIZE.name, size);
        values.put(MediaBackupItems.TITLE.name, title);
        values.put(MediaBackupItems.ALBUM.name, album);
        values.put(MediaBackupItems.ARTIST.name, artist);
        values.put(MediaBackupItems.CATEGORY.name, category);
        values.put(MediaBackupItems.VIDEO_PATH.name, apkPath);
        
        // insertOrThrow throws SQLException if the row cannot be written, so the caller never
        // receives a failed id from a normal return.
        final long rowId = db.insertOrThrow("t_backup_video", null, values);
        if (rowId == -1) {
            throw new SQLException("failed to insert");
        }
        return rowId;
    }
    
    /**
     * SELECT
     */
    public static List<BackupVideoDto> findByBackupId(SQLiteDatabase db, long backupId) {
        // Twelve columns are selected in this order: id, backup id, volume name, record id,
        // selected flag, display name, size, title, album, artist, category, video path.
        Cursor cur = db.query("t_backup_video", 
                new String[]{ 
                    MediaBackupItems.ID.name, MediaBackupItems.BACKUP_ID.name, MediaBackupItems.VOLUME_NAME.name, MediaBackupItems.RECORD_ID.name, MediaBackupItems.SELECTED_FLAG.name, 
                    MediaBackupItems.DISPLAY_NAME.name, MediaBackupItems.SIZE.name, MediaBackupItems.TITLE.name, MediaBackupItems.ALBUM.name, MediaBackupItems.ARTIST.name, MediaBackupItems.CATEGORY.name, MediaBackupItems.VIDEO_PATH.name},
                MediaBackupItems.BACKUP_ID.name + "=?", new String[]{ Long.toString(backupId) }, null, null, null);
        List<BackupVideoDto> result = new ArrayList<BackupVideoDto>();
        try {
            // Iterates from before the first row, so every match is read; an empty result leaves
            // the list empty rather than null.
            while (cur.moveToNext()) {
                BackupVideoDto app = new BackupVideoDto();
                app.id = cur.getLong(0);
                app.backupId = cur.getLong(1);
                app.volumeName = cur.getString(2);
                app.recordId = cur.getLong(3);
                app.selectedFlag = cur.getInt(4);
                app.displayName = cur.getString(5);
                // Size is read with the helper instead of getLong, in step with the nullable Long
                // accepted by insert and update.
                app.size = CursorUtils.getLongOrNull(cur, 6);
                app.title = cur.getString(7);                
                app.album = cur.getString(8);
                app.artist = cur.getString(9);
                app.category = cur.getString(10);
                app.videoPath = cur.getString(11);
                
                result.add(app);
            }
        } finally {
            // Closing in finally frees the cursor even if reading a column throws.
            cur.close();
        }
        return result;
    }
    
    /**
     * UPDATE
     */
    public static int update(SQLiteDatabase db, long rowId,
            long backupId, String volumeName, long recordId, int selectedFlag, String displayName,
            Long size, String title, String album, String artist, String category,
            String videoPath){
        // Every data column is rewritten, including backup id, so callers must supply current
        // values for any field they do not mean to change.
        ContentValues values = new ContentValues();
        values.put(MediaBackupItems.BACKUP_ID.name, backupId);
        values.put(MediaBackupItems.VOLUME_NAME.name, volumeName);
        values.put(MediaBackupItems.RECORD_ID.name, recordId);
        values.put(MediaBackupItems.SELECTED_FLAG.name, selectedFlag);
        values.put(MediaBackupItems.DISPLAY_NAME.name, displayName);
        values.put(MediaBackupItems.SIZE.name, size);
        values.put(MediaBackupItems.TITLE.name, title);
        values.put(MediaBackupItems.ALBUM.name, album);
        values.put(MediaBackupItems.ARTIST.name, artist);
        values.put(MediaBackupItems.CATEGORY.name, category);
        values.put(MediaBackupItems.VIDEO_PATH.name, videoPath);
        // Matches on the id column and returns the number of rows updated, 0 when the id is not
        // present.
        return db.update("t_backup_video", values, MediaBackupItems.ID.name
                + "=?", new String[]{ String.valueOf(rowId) });
    }
    
    /**
     * DELETE
     */
    public static int deleteById(SQLiteDatabase db, long rowId) {
        // Removes one video entry by its id; returns the count removed, 0 if none matched.
        return db.delete("t_backup_video", MediaBackupItems.ID.name + "=?",
                new String[]{ Long.toString(rowId) });
    }
    
    /**
     * DELETE
     */
    public static int deleteByBackupId(SQLiteDatabase db, long backupId) {
        // Removes all video entries of the backup in one statement and returns how many were
        // deleted.
        return db.delete("t_backup_video", MediaBackupItems.BACKUP_ID.name + "=?",
                new String[]{ Long.toString(backupId) });
    }
}
