/*
 * Stores the document entries of each backup in t_backup_document. insert and updateById write the
 * same eight columns, listByBackupId reads one backup's rows with every projected column, and rows
 * are removed singly by _id or all together by backup_id. Ids are always bound through ?
 * placeholders as string arguments. Each method takes an open SQLiteDatabase from the caller and
 * leaves it open.
 */
package jp.co.milarix.backup.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.columns.BackupDocumentColumns;
import jp.co.milarix.backup.dto.BackupDocumentDto;
import jp.co.milarix.common.CursorUtils;

public class BackupDocumentRepository {

    public static long insert(SQLiteDatabase db,
            long backupId,
            String volumeName,
            long recordId,
            int selectedFlag,
            String displayName,
            Long size,
            String title,
            String documentPath) {
        ContentValues values = new ContentValues();
        values.put(BackupDocumentColumns.BACKUP_ID.name, backupId);
        values.put(BackupDocumentColumns.VOLUME_NAME.name, volumeName);
        values.put(BackupDocumentColumns.RECORD_ID.name, recordId);
        values.put(BackupDocumentColumns.SELECTED_FLAG.name, selectedFlag);
        values.put(BackupDocumentColumns.DISPLAY_NAME.name, displayName);
        // size is a boxed Long that may be null; a null value is stored as SQL NULL.
        values.put(BackupDocumentColumns.SIZE.name, size);
        values.put(BackupDocumentColumns.TITLE.name, title);
        values.put(BackupDocumentColumns.DOCUMENT_PATH.name, documentPath);
        // insertOrThrow throws on failure; the -1 check maps any -1 result to the same
        // SQLException, so a returned id is a real row id.
        long id = db.insertOrThrow("t_backup_document", null, values);
        if (id == -1) {
            throw new SQLException("failed to insert");
        }
        return id;
    }

    public static List<BackupDocumentDto> listByBackupId(SQLiteDatabase db, long backupId) {
        // Filters on backup_id with no ordering; a backup with no document rows yields an empty
        // list.
        Cursor c = db.query("t_backup_document", new String[] {
                BackupDocumentColumns._ID.name,
                BackupDocumentColumns.BACKUP_ID.name,
                BackupDocumentColumns.VOLUME_NAME.name,
                BackupDocumentColumns.RECORD_ID.name,
                BackupDocumentColumns.SELECTED_FLAG.name,
                BackupDocumentColumns.DISPLAY_NAME.name,
                BackupDocumentColumns.SIZE.name,
                BackupDocumentColumns.TITLE.name,
                BackupDocumentColumns.DOCUMENT_PATH.name
                }, BackupDocumentColumns.BACKUP_ID.name + "=?",
                new String[] {Long.toString(backupId)},
                null,
                null,
                null);
        List<BackupDocumentDto> result = new ArrayList<BackupDocumentDto>();
        try {
            while (c.moveToNext()) {
                BackupDocumentDto backupDocumentDto = new BackupDocumentDto();
                // Indexes 0 to 8 follow the projection order above, so adding or reordering a
                // projected column means changing these reads too.
                backupDocumentDto.id = c.getLong(0);
                backupDocumentDto.backupId = c.getLong(1);
                backupDocumentDto.volumeName = c.getString(2);
                backupDocumentDto.recordId = c.getLong(3);
                backupDocumentDto.selectedFlag = c.getInt(4);
                backupDocumentDto.displayName = c.getString(5);
                // size goes through CursorUtils.getLong and not Cursor.getLong; the dto field
                // takes whatever that helper returns for column 6.
                backupDocumentDto.size = CursorUtils.getLong(c, 6);
                backupDocumentDto.title = c.getString(7);
                backupDocumentDto.documentPath = c.getString(8);
                result.add(backupDocumentDto);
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
            String documentPath) {
        ContentValues values = new ContentValues();
        values.put(BackupDocumentColumns.BACKUP_ID.name, backupId);
        values.put(BackupDocumentColumns.VOLUME_NAME.name, volumeName);
        values.put(BackupDocumentColumns.RECORD_ID.name, recordId);
        values.put(BackupDocumentColumns.SELECTED_FLAG.name, selectedFlag);
        values.put(BackupDocumentColumns.DISPLAY_NAME.name, displayName);
        values.put(BackupDocumentColumns.SIZE.name, size);
        values.put(BackupDocumentColumns.TITLE.name, title);
        values.put(BackupDocumentColumns.DOCUMENT_PATH.name, documentPath);
        // Overwrites every column except _id, including backup_id, so callers must pass the full
        // current row. Returns the number of rows changed, which is 0 when the id does not exist.
        return db.update("t_backup_document", values, BackupDocumentColumns._ID.name + "=?", new String[] {String.valueOf(id)});
    }

    public static int deleteById(SQLiteDatabase db, long id) {
        // Returns the number of rows whose _id matched.
        return db.delete("t_backup_document", BackupDocumentColumns._ID.name + "=?", new String[] {Long.toString(id)});

    }

    public static int deleteByBackupId(SQLiteDatabase db, long backupId) {
        // Removes all document rows of one backup and returns how many were deleted.
        return db.delete("t_backup_document", BackupDocumentColumns.BACKUP_ID.name + "=?", new String[] {Long.toString(backupId)});
    }
}
