/*
 * Stores, lists, rewrites and removes document entries in t_backup_document, each tied to a parent
 * backup by its backup id. The static methods take a caller-owned SQLiteDatabase, so they can run
 * inside one transaction with the other table helpers. findByBackupId builds BackupDocumentDto
 * objects by column position, and update rewrites every column, so the column order here must stay
 * in step with the projection and getters.
 */
package jp.co.milarix.backup.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.backup.dto.BackupDocumentDto;
import jp.co.milarix.backup.schema.DocumentItem;
import jp.co.milarix.common.CursorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ドキュメントDao
 */
public class DocumentDao {

    /**
     * INSERT
     */
    public static long insert(SQLiteDatabase db, long backupId,
            String volumeName, long recordId, int selectedFlag, String displayName,
            Long size, String title,String documentPath) {
        // size is a boxed Long, so a null size is stored as SQL NULL rather than 0.
        ContentValues values = new ContentValues();
        values.put(DocumentItem.backupId.name, backupId);
        values.put(DocumentItem.volumeName.name, volumeName);
        values.put(DocumentItem.recordId.name, recordId);
        values.put(DocumentItem.selectedFlag.name, selectedFlag);
        values.put(DocumentItem.displayName.name, displayName);
        values.put(DocumentItem.size.name, size);
        values.put(DocumentItem.title.name, title);
        values.put(DocumentItem.documentPath.name, documentPath);
        // insertOrThrow throws SQLException on failure; otherwise the value is the new row id.
        final long rowId = db.insertOrThrow("t_backup_document", null, values);
        if (rowId == -1) {
            throw new SQLException("failed to insert");
        }
        return rowId;
    }
    
    /**
     * SELECT
     */
    public static List<BackupDocumentDto> findByBackupId(SQLiteDatabase db, long backupId) {
        // The projection order fixes the getter indexes below: id, backup id, volume name, record
        // id, selected flag, display name, size, title, document path.
        Cursor cur = db.query("t_backup_document", 
                new String[]{ DocumentItem.rowId.name, DocumentItem.backupId.name, DocumentItem.volumeName.name, DocumentItem.recordId.name, 
                        DocumentItem.selectedFlag.name, DocumentItem.displayName.name, DocumentItem.size.name, DocumentItem.title.name, DocumentItem.documentPath.name},
                DocumentItem.backupId.name + "=?", new String[]{ Long.toString(backupId) }, null, null, null);
        List<BackupDocumentDto> result = new ArrayList<BackupDocumentDto>();
        try {
            // Visits every row of the backup; when none match, the loop body never runs and an
            // empty list is returned.
            while (cur.moveToNext()) {
                BackupDocumentDto app = new BackupDocumentDto();
                app.id = cur.getLong(0);
                app.backupId = cur.getLong(1);
                app.volumeName = cur.getString(2);
                app.recordId = cur.getLong(3);
                app.selectedFlag = cur.getInt(4);
                app.displayName = cur.getString(5);
                // Size is read through a helper instead of cur.getLong, matching the nullable Long
                // used on insert and update.
                app.size = CursorUtils.getLongOrNull(cur, 6);
                app.title = cur.getString(7);                
                app.documentPath = cur.getString(8);
                
                result.add(app);
            }
        } finally {
            // Closing in finally releases the cursor even if a getter throws partway through.
            cur.close();
        }
        return result;
    }
    
    /**
     * UPDATE
     */
    public static int update(SQLiteDatabase db, long rowId,
            long backupId, String volumeName, long recordId, int selectedFlag, String displayName,
            Long size, String title,String documentPath){
        // Every column is overwritten, including backup id, so a caller changing one field must
        // pass the current values of all the others.
        ContentValues values = new ContentValues();
        values.put(DocumentItem.backupId.name, backupId);
        values.put(DocumentItem.volumeName.name, volumeName);
        values.put(DocumentItem.recordId.name, recordId);
        values.put(DocumentItem.selectedFlag.name, selectedFlag);
        values.put(DocumentItem.displayName.name, displayName);
        values.put(DocumentItem.size.name, size);
        values.put(DocumentItem.title.name, title);
        values.put(DocumentItem.documentPath.name, documentPath);
        // Matches on row id and returns the number of rows updated, 0 when the id is absent.
        return db.update("t_backup_document", values, DocumentItem.rowId.name
                + "=?", new String[]{ String.valueOf(rowId) });
    }
    
    /**
     * DELETE
     */
    public static int deleteById(SQLiteDatabase db, long rowId) {
        // Removes one entry by its own row id and returns the count removed.
        return db.delete("t_backup_document", DocumentItem.rowId.name + "=?",
                new String[]{ Long.toString(rowId) });
    }
    
    /**
     * DELETE
     */
    public static int deleteByBackupId(SQLiteDatabase db, long backupId) {
        // Removes all entries of a backup at once; returns how many were deleted, 0 when the
        // backup had none.
        return db.delete("t_backup_document", DocumentItem.backupId.name + "=?",
                new String[]{ Long.toString(backupId) });
    }
    
}
