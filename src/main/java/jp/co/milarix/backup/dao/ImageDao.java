/*
 * Keeps image entries in t_backup_image, each linked to a backup by its backup id and carrying
 * volume, record id, selection flag, name, size, title and path. Insert returns the new row id,
 * findByBackupId turns matching rows into BackupImageDto objects, update overwrites a row by id,
 * and two deletes remove one entry or all entries of a backup. Column positions in the projection
 * and the cursor getters must match exactly.
 */
package jp.co.milarix.backup.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.backup.dto.BackupImageDto;
import jp.co.milarix.backup.schema.ImageItem;
import jp.co.milarix.common.CursorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 画像Dao
 */
public class ImageDao {

    /**
     * INSERT
     */
    public static long insert(SQLiteDatabase db, long backupId,
            String volumeName, long recordId, int selectedFlag, String displayName,
            Long size, String title,String imagePath) {
        // A null size, title or path is stored as SQL NULL, since ContentValues accepts boxed and
        // null values.
        ContentValues values = new ContentValues();
        values.put(ImageItem.backupId.name, backupId);
        values.put(ImageItem.volumeName.name, volumeName);
        values.put(ImageItem.recordId.name, recordId);
        values.put(ImageItem.selectedFlag.name, selectedFlag);
        values.put(ImageItem.displayName.name, displayName);
        values.put(ImageItem.size.name, size);
        values.put(ImageItem.title.name, title);
        values.put(ImageItem.imagePath.name, imagePath);
        // insertOrThrow throws SQLException when the row cannot be written; success returns the
        // new row id.
        final long rowId = db.insertOrThrow("t_backup_image", null, values);
        if (rowId == -1) {
            throw new SQLException("failed to insert");
        }
        return rowId;
    }
    
    /**
     * SELECT
     */
    public static List<BackupImageDto> findByBackupId(SQLiteDatabase db, long backupId) {
        // Columns are requested in a fixed order so the getters below can read them by index 0 to
        // 8.
        Cursor cur = db.query("t_backup_image", 
                new String[]{ ImageItem.rowId.name, ImageItem.backupId.name, ImageItem.volumeName.name, ImageItem.recordId.name, 
                        ImageItem.selectedFlag.name, ImageItem.displayName.name, ImageItem.size.name, ImageItem.title.name, ImageItem.imagePath.name},
                ImageItem.backupId.name + "=?", new String[]{ Long.toString(backupId) }, null, null, null);
        List<BackupImageDto> result = new ArrayList<BackupImageDto>();
        try {
            // Each matching row becomes one DTO; with no matches the returned list is empty, not
            // null.
            while (cur.moveToNext()) {
                BackupImageDto app = new BackupImageDto();
                app.id = cur.getLong(0);
                app.backupId = cur.getLong(1);
                app.volumeName = cur.getString(2);
                app.recordId = cur.getLong(3);
                app.selectedFlag = cur.getInt(4);
                app.displayName = cur.getString(5);
                // Size uses the helper rather than getLong so it lines up with the nullable Long
                // written on insert.
                app.size = CursorUtils.getLongOrNull(cur, 6);
                app.title = cur.getString(7);                
                app.imagePath = cur.getString(8);
                
                result.add(app);
            }
        } finally {
            // The finally block closes the cursor whether the loop finishes or a read throws.
            cur.close();
        }
        return result;
    }
    
    /**
     * UPDATE
     */
    public static int update(SQLiteDatabase db, long rowId,
            long backupId, String volumeName, long recordId, int selectedFlag, String displayName,
            Long size, String title,String imagePath){
        // All nine data columns are written, so this replaces the whole entry rather than patching
        // one field.
        ContentValues values = new ContentValues();
        values.put(ImageItem.backupId.name, backupId);
        values.put(ImageItem.volumeName.name, volumeName);
        values.put(ImageItem.recordId.name, recordId);
        values.put(ImageItem.selectedFlag.name, selectedFlag);
        values.put(ImageItem.displayName.name, displayName);
        values.put(ImageItem.size.name, size);
        values.put(ImageItem.title.name, title);
        values.put(ImageItem.imagePath.name, imagePath);
        // The where clause binds rowId as text; the result is the number of rows changed, 0 if
        // none had that id.
        return db.update("t_backup_image", values, ImageItem.rowId.name
                + "=?", new String[]{ String.valueOf(rowId) });
    }
    
    /**
     * DELETE
     */
    public static int deleteById(SQLiteDatabase db, long rowId) {
        // Deletes a single image entry by row id; returns 0 when it is already gone.
        return db.delete("t_backup_image", ImageItem.rowId.name + "=?",
                new String[]{ Long.toString(rowId) });
    }
    
    /**
     * DELETE
     */
    public static int deleteByBackupId(SQLiteDatabase db, long backupId) {
        // Clears every image entry of the backup and returns how many rows were deleted.
        return db.delete("t_backup_image", ImageItem.backupId.name + "=?",
                new String[]{ Long.toString(backupId) });
    }
}
