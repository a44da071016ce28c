/*
 * Base for packagers that move the rows of a local backup table to and from a CSV entry. pack
 * selects the rows that carry one backup id, wraps the cursor in a column-definition view bound to
 * the caller's column array, and hands it to the inherited writeRecords. unpack passes the
 * matching entry name, database, backup id, sort order and columns to the inherited readRecords.
 * Both methods derive the entry name through toEntryName, so a subclass that overrides it changes
 * the name on both sides alike.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.IOException;

import jp.co.milarix.backup.util.AbstractCsvPackager;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.BackupDestination;
import jp.co.milarix.backup.util.RestoreSource;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;

import net.lingala.zip4j.exception.ZipException;

public abstract class AbstractDataCsvPackager extends AbstractCsvPackager {
    private static final String TAG = "AbstractDataCsvPackager";
    
    protected long pack(
            SQLiteDatabase db, 
            String table,
            Long backupId, 
            String sortOrder,
            BackupDestination dest, 
            String dataName,
            final ColumnDefinition[] columns) throws IOException, ZipException {
        // Selects all columns of the table and passes the backup id as a bound string argument; a
        // null backupId throws NullPointerException before the query runs.
        Cursor c = db.query(
                table,
                null,
                AbstractBackupColumns.BACKUP_ID.name +" = ?", new String[]{backupId.toString()},
                null, 
                null, 
                sortOrder);
        try {
            // The anonymous subclass reports the caller's columns, not the table's own schema, as
            // the definitions for this cursor.
            ColumnDefinitions dataDefs = new ColumnDefinitions(c) {
                @Override
                public ColumnDefinition[] getDefinitions() {
                    return columns;
                }
            };
            return writeRecords(
                    dest, 
                    toEntryName(dataName),
                    dataDefs);
        } finally {
            // Closed in finally, so the cursor is released even when writing throws IOException or
            // ZipException.
            c.close();
        }
    }

    protected void unpack(
            RestoreSource src,
            String dataName,
            SQLiteDatabase db, 
            Long backupId,
            String sortOrder,
            final ColumnDefinition[] columns
            )
            throws IOException, ZipException {
        Log.i(TAG, String.format("UNPACKING... %s", dataName));
        readRecords(
                src, 
                toEntryName(dataName), 
                db, 
                backupId,
                sortOrder, 
                columns);
    }
    
    protected void delete(SQLiteDatabase db, String table) {
        // An SQLiteException, for example when the table does not exist, is swallowed, so the
        // caller gets no sign that nothing was deleted.
        try {
            db.execSQL("DELETE FROM " + table);
        } catch (SQLiteException e) {
            // TOLERATE
        }
    }
    
    protected String toEntryName(String dataName) {
        return AppUtil.toAppDataEntry(dataName);
    }
}
