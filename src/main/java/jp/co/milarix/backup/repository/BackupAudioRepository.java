/*
 * Stores the audio entries of each backup in t_backup_audio. insert and updateById write the same
 * ten columns, listByBackupId reads every projected column of one backup's rows, and rows are
 * removed one at a time by _id or all together by backup_id. Each query binds its id through a ?
 * placeholder, so the value is passed as an argument and not built into the SQL text.
 */
package jp.co.milarix.backup.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.columns.BackupAudioColumns;
import jp.co.milarix.backup.dto.BackupAudioDto;
import jp.co.milarix.common.CursorUtils;

public class BackupAudioRepository {

    public static long insert(SQLiteDatabase db,
            long backupId,
            String volumeName,
            long recordId,
            int selectedFlag,
            String displayName,
            Long size,
            String title,
            String album,
            String artist,
            String audioPath) {
        ContentValues values = new ContentValues();
        values.put(BackupAudioColumns.BACKUP_ID.name, backupId);
        values.put(BackupAudioColumns.VOLUME_NAME.name, volumeName);
        values.put(BackupAudioColumns.RECORD_ID.name, recordId);
        values.put(BackupAudioColumns.SELECTED_FLAG.name, selectedFlag);
        values.put(BackupAudioColumns.DISPLAY_NAME.name, displayName);
        // size is a boxed Long and may be null, in which case ContentValues stores SQL NULL for
        // the column.
        values.put(BackupAudioColumns.SIZE.name, size);
        values.put(BackupAudioColumns.TITLE.name, title);
        values.put(BackupAudioColumns.ALBUM.name, album);
        values.put(BackupAudioColumns.ARTIST.name, artist);
        values.put(BackupAudioColumns.AUDIO_PATH.name, audioPath);
        // insertOrThrow throws on failure; the -1 check sends any -1 result down the same
        // SQLException path, so callers see either an id or an exception.
        long id = db.insertOrThrow("t_backup_audio", null, values);
        if (id == -1) {
            throw new SQLException("failed to insert");
        }
        return id;
    }

    public static List<BackupAudioDto> listByBackupId(SQLiteDatabase db, long backupId) {
        // backupId is bound as a string argument. Rows of other backups are excluded, no order is
        // applied, and a backup with no audio rows gives an empty list.
        Cursor c = db.query("t_backup_audio", new String[] {
                BackupAudioColumns._ID.name,
                BackupAudioColumns.BACKUP_ID.name,
                BackupAudioColumns.VOLUME_NAME.name,
                BackupAudioColumns.RECORD_ID.name,
                BackupAudioColumns.SELECTED_FLAG.name,
                BackupAudioColumns.DISPLAY_NAME.name,
                BackupAudioColumns.SIZE.name,
                BackupAudioColumns.TITLE.name,
                BackupAudioColumns.ALBUM.name,
                BackupAudioColumns.ARTIST.name,
                BackupAudioColumns.AUDIO_PATH.name
                }, BackupAudioColumns.BACKUP_ID.name + "=?",
                new String[] {Long.toString(backupId)},
                null,
                null,
                null);
        List<BackupAudioDto> result = new ArrayList<BackupAudioDto>();
        try {
            while (c.moveToNext()) {
                BackupAudioDto backupAudioDto = new BackupAudioDto();
                // Indexes 0 to 10 follow the projection order above; reordering the projection
                // means changing every index here.
                backupAudioDto.id = c.getLong(0);
                backupAudioDto.backupId = c.getLong(1);
                backupAudioDto.volumeName = c.getString(2);
                backupAudioDto.recordId = c.getLong(3);
                backupAudioDto.selectedFlag = c.getInt(4);
                backupAudioDto.displayName = c.getString(5);
                // size is read through CursorUtils.getLong and not Cursor.getLong, and the dto
                // field takes whatever that helper returns for column 6.
                backupAudioDto.size = CursorUtils.getLong(c, 6);
                backupAudioDto.title = c.getString(7);
                backupAudioDto.album = c.getString(8);
                backupAudioDto.artist = c.getString(9);
                backupAudioDto.audioPath = c.getString(10);
                result.add(backupAudioDto);
            }
        } finally {
            // Closed in finally so the cursor is released even when a read throws.
            c.close();
        }
        return result;
    }

    public static int updateById(SQLiteDatabase db,
            long id,
            long backupId,
            String volumeName,
            long recordId,
            int selectedFlag,
            String displayName,
            Long size,
            String title,
            String album,
            String artist,
            String audioPath) {
        ContentValues values = new ContentValues();
        values.put(BackupAudioColumns.BACKUP_ID.name, backupId);
        values.put(BackupAudioColumns.VOLUME_NAME.name, volumeName);
        values.put(BackupAudioColumns.RECORD_ID.name, recordId);
        values.put(BackupAudioColumns.SELECTED_FLAG.name, selectedFlag);
        values.put(BackupAudioColumns.DISPLAY_NAME.name, displayName);
        values.put(BackupAudioColumns.SIZE.name, size);
        values.put(BackupAudioColumns.TITLE.name, title);
        values.put(BackupAudioColumns.ALBUM.name, album);
        values.put(BackupAudioColumns.ARTIST.name, artist);
        values.put(BackupAudioColumns.AUDIO_PATH.name, audioPath);
        // Every column except _id is overwritten, including backup_id, so callers must pass all
        // current values, not only the changed ones. Returns the number of rows changed, which is
        // 0 when no row has that id.
        return db.update("t_backup_audio", values, BackupAudioColumns._ID.name + "=?", new String[] {String.valueOf(id)});
    }

    public static int deleteById(SQLiteDatabase db, long id) {
        // Returns the number of rows whose _id matched.
        return db.delete("t_backup_audio", BackupAudioColumns._ID.name + "=?", new String[] {Long.toString(id)});
    }

    public static int deleteByBackupId(SQLiteDatabase db, long backupId) {
        // Removes all audio rows of one backup and returns how many were deleted; 0 if the backup
        // had none.
        return db.delete("t_backup_audio", BackupAudioColumns.BACKUP_ID.name + "=?", new String[] {Long.toString(backupId)});
    }
}
