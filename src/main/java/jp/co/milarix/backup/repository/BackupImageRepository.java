/*
 * Stores, reads, rewrites and deletes rows of the t_backup_image table through static methods.
 * Each method takes an open SQLiteDatabase from the caller and never opens or closes it. insert
 * and updateById write the same eight column values. listByBackupId reads rows back as
 * BackupImageDto objects, and rows are removed either singly by _id or in bulk by backup_id. No
 * state is kept between calls, so grouping calls into a transaction is up to the caller.
 */
package jp.co.milarix.backup.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.columns.BackupImageColumns;
import jp.co.milarix.backup.dto.BackupImageDto;
import jp.co.milarix.common.CursorUtils;

public class BackupImageRepository {

    /**
     * Returns the new row id. A failed insert surfaces as an SQLException, thrown either by
     * insertOrThrow or by the -1 check below, so callers never get -1 as an id. A null size is put
     * into ContentValues as null and so is written as SQL NULL.
     */
    public static long insert(SQLiteDatabase db,
                 long backupId, String volumeName, long recordId, int selectedFlag,
                 String displayName, Long size,
                 String title,
                 String imagePath)
    {
        ContentValues values = new ContentValues();
        values.put(BackupImageColumns.BACKUP_ID.name, backupId);
        values.put(BackupImageColumns.VOLUME_NAME.name, volumeName);
        values.put(BackupImageColumns.RECORD_ID.name, recordId);
        values.put(BackupImageColumns.SELECTED_FLAG.name, selectedFlag);
        values.put(BackupImageColumns.DISPLAY_NAME.name, displayName);
        values.put(BackupImageColumns.SIZE.name, size);
        values.put(BackupImageColumns.TITLE.name, title);
        values.put(BackupImageColumns.IMAGE_PATH.name, imagePath);
        long id = db.insertOrThrow("t_backup_image", null, values);
        if(id == -1){
            throw new SQLException("failed to insert");
        }
        return id;
    }

    public static List<BackupImageDto> listByBackupId(SQLiteDatabase db,
            long backupId)
    {
        // The projection order fixes the column indices read below: index 0 is _id, 6 is SIZE and
        // 8 is IMAGE_PATH, so adding or reordering a column means changing both lists together.
        // The backup id is bound as text, so 42 becomes "42". No orderBy is given, so the list
        // order is whatever SQLite returns.
        Cursor cursor = db.query(
                "t_backup_image",
                new String[]{
                        BackupImageColumns._ID.name,
                        BackupImageColumns.BACKUP_ID.name,
                        BackupImageColumns.VOLUME_NAME.name,
                        BackupImageColumns.RECORD_ID.name,
                        BackupImageColumns.SELECTED_FLAG.name,
                        BackupImageColumns.DISPLAY_NAME.name,
                        BackupImageColumns.SIZE.name,
                        BackupImageColumns.TITLE.name,
                        BackupImageColumns.IMAGE_PATH.name
                },
                BackupImageColumns.BACKUP_ID.name + "=?",
                new String[]{Long.toString(backupId)},
                null,
                null,
                null
        );
        // The list is returned empty, not null, when no row has the given backup id.
        List<BackupImageDto> dtos = new ArrayList<BackupImageDto>();
        try {
            while (cursor.moveToNext()) {
                BackupImageDto dto = new BackupImageDto();
                dto.id = cursor.getLong(0);
                dto.backupId = cursor.getLong(1);
                dto.volumeName = cursor.getString(2);
                dto.recordId = cursor.getLong(3);
                dto.selectedFlag = cursor.getInt(4);
                dto.displayName = cursor.getString(5);
                // SIZE is read through CursorUtils.getLong rather than cursor.getLong, the only
                // column in this loop read that way.
                dto.size = CursorUtils.getLong(cursor, 6);
                dto.title = cursor.getString(7);
                dto.imagePath = cursor.getString(8);
                dtos.add(dto);
            }
        } finally {
            // Closing in finally releases the cursor even if a getter throws partway through the
            // rows.
            cursor.close();
        }
        return dtos;
    }

    /**
     * Overwrites every column except _id of the row whose _id equals id and returns the number of
     * rows changed, 0 when no row has that id. backup_id is rewritten too, so passing a different
     * backupId moves the row to another backup. A null argument stores SQL NULL rather than
     * keeping the old value.
     */
    public static int updateById(SQLiteDatabase db,
                 long id,
                 long backupId, String volumeName, long recordId, int selectedFlag,
                 String displayName, Long size,
                 String title,
                 String imagePath)
    {
        ContentValues values = new ContentValues();
        values.put(BackupImageColumns.BACKUP_ID.name, backupId);
        values.put(BackupImageColumns.VOLUME_NAME.name, volumeName);
        values.put(BackupImageColumns.RECORD_ID.name, recordId);
        values.put(BackupImageColumns.SELECTED_FLAG.name, selectedFlag);
        values.put(BackupImageColumns.DISPLAY_NAME.name, displayName);
        values.put(BackupImageColumns.SIZE.name, size);
        values.put(BackupImageColumns.TITLE.name, title);
        values.put(BackupImageColumns.IMAGE_PATH.name, imagePath);
        return db.update(
                "t_backup_image",
                values,
                BackupImageColumns._ID.name+"=?",
                new String[]{
                        String.valueOf(id)
                }
        );
    }

    /**
     * Returns how many rows were deleted, 0 for an unknown id.
     */
    public static int deleteById(SQLiteDatabase db, long id){
        return db.delete(
                "t_backup_image",
                BackupImageColumns._ID.name+"=?",
                new String[]{
                        Long.toString(id)
                }
        );
    }

    /**
     * Removes all image rows of one backup and returns how many were deleted, 0 when there were
     * none.
     */
    public static int deleteByBackupId(SQLiteDatabase db, long backupId){
        return db.delete(
                "t_backup_image",
                BackupImageColumns.BACKUP_ID.name+"=?",
                new String[]{
                        Long.toString(backupId)
                }
        );
    }

}
