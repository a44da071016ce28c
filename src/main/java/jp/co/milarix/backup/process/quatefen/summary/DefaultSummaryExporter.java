/*
 * Exports one backup's Quatefen schedules, tasks, pref and styles records as CSV entries in the
 * archive. Each export first looks up, in a metadata table of the temporary database, the name of
 * the table that holds that kind of record. It then queries that table for the same backup id and
 * streams the rows through a table view and its formatter to a fixed summary path. A failed lookup
 * skips that export and counts zero, and the combined methods add the counts of their two exports.
 */
package jp.co.milarix.backup.process.quatefen.summary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import jp.co.milarix.backup.process.media.columns.AppDataCursorColumns;
import jp.co.milarix.backup.process.media.columns.AppDataFileColumns;
import jp.co.milarix.backup.process.media.columns.ColumnSet;
import jp.co.milarix.backup.util.ArchiveWriter2;
import jp.co.milarix.backup.util.CsvBackupUtils;

class DefaultSummaryExporter extends QuatefenSummaryExporter {

    public DefaultSummaryExporter(Context context) {
        super(context);
    }

    @Override
    public long exportSchedulesAndTasks(SQLiteDatabase tempDb, Long backupId, ArchiveWriter2 writer)
            throws IOException {
        // Sums the counts writeTable reports for both entries. The result is zero when neither
        // table is registered for this backup.
        long count = 0L;
        count += exportSchedules(tempDb, backupId, writer);
        count += exportTasks(tempDb, backupId, writer);
        return count;
    }

    protected long exportSchedules(SQLiteDatabase tempDb, Long backupId, ArchiveWriter2 writer)
            throws IOException {
        // The lookup yields a table name, not row data. Null means no metadata row matched, and
        // then nothing is written.
        String tableName = queryCursorValue(tempDb, backupId, "vnd.android.cursor.dir/jp.co.milarix.quatefen.schedules");
        if (tableName != null) {
            // Reads all columns of that table, limited to rows of this backup.
            Cursor cursor = tempDb.query(tableName, null,
                    ColumnSet.backupIdColumn + " = ?",
                    new String[]{backupId.toString()},
                    null, null, null);
            try {
                // ScheduleTable writes the date and times as read. DirectSummaryExporter swaps in
                // ScheduleSummaryTable for the same entry path.
                long count = CsvBackupUtils.writeTable(writer, "summary/quatefen_schedules_summary.csv", new ScheduleTable(cursor), ScheduleTable.formatter);
                return count;
            } finally {
                // Closed in finally so the cursor is released even when writeTable throws
                // IOException.
                cursor.close();
            }
        }
        return 0;
    }

    protected long exportTasks(SQLiteDatabase tempDb, Long backupId, ArchiveWriter2 writer)
            throws IOException {
        String tableName = queryCursorValue(tempDb, backupId, "vnd.android.cursor.dir/jp.co.milarix.quatefen.tasks");
        if (tableName != null) {
            Cursor cursor = tempDb.query(tableName, null,
                    ColumnSet.backupIdColumn + " = ?",
                    new String[]{backupId.toString()},
                    null, null, null);
            try {
                // The compact task view leaves out the start date and start time.
                long count = CsvBackupUtils.writeTable(writer, "summary/quatefen_tasks_summary.csv", new CompactTaskTable(cursor), CompactTaskTable.formatter);
                return count;
            } finally {
                cursor.close();
            }
        }
        return 0;
    }

    @Override
    public long exportPrefAndStyles(SQLiteDatabase tempDb, Long backupId, ArchiveWriter2 writer)
            throws IOException {
        long count = 0L;
        // Pref is exported before styles, and the two counts are added.
        count += exportPref(tempDb, backupId, writer);
        count += exportStyles(tempDb, backupId, writer);
        return count;
    }

    protected long exportPref(SQLiteDatabase tempDb, Long backupId, ArchiveWriter2 writer)
            throws IOException {
        // File-backed kinds are looked up in user_app_data_file, not the cursor table, under a
        // text/ MIME type.
        String tableName = queryFileValue(tempDb, backupId, "text/jp.co.milarix.quatefen.pref");
        if (tableName != null) {
            Cursor cursor = tempDb.query(tableName, null,
                    ColumnSet.backupIdColumn + " = ?",
                    new String[]{backupId.toString()},
                    null, null, null);
            try {
                // PrefTable shows each file row as the last segment of its URI.
                long count = CsvBackupUtils.writeTable(writer, "summary/quatefen_pref_summary.csv", new PrefTable(cursor), PrefTable.formatter);
                return count;
            } finally {
                cursor.close();
            }
        }
        return 0;
    }

    protected long exportStyles(SQLiteDatabase tempDb, Long backupId, ArchiveWriter2 writer)
            throws IOException {
        String tableName = queryFileValue(tempDb, backupId, "text/jp.co.milarix.quatefen.styles");
        if (tableName != null) {
            Cursor cursor = tempDb.query(tableName, null,
                    ColumnSet.backupIdColumn + " = ?",
                    new String[]{backupId.toString()},
                    null, null, null);
            try {
                long count = CsvBackupUtils.writeTable(writer, "summary/quatefen_styles_summary.csv", new StylesTable(cursor), StylesTable.formatter);
                return count;
            } finally {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Returns the data column of the first row matching the backup id, the Quatefen package and
     * the MIME type, or null when no row matches. Later matches are ignored.
     */
    protected String queryCursorValue(SQLiteDatabase tempDb, Long backupId, String mimeType) {
        Cursor cursor = tempDb.query("user_app_data_cursor",
                new String[]{AppDataCursorColumns.dataColumn.name},
                AppDataCursorColumns.backupIdColumn + " = ?" +
                " AND " + AppDataCursorColumns.packageNameColumn + " = ?" +
                " AND " + AppDataCursorColumns.uriTypeColumn + " = ?",
                new String[]{backupId.toString(), "jp.co.milarix.quatefen", mimeType},
                null, null, null);
        try {
            // The loop body returns at once, so it only checks whether a first row exists.
            while (cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Same lookup as queryCursorValue, but against user_app_data_file using the AppDataFileColumns
     * names.
     */
    protected String queryFileValue(SQLiteDatabase tempDb, Long backupId, String mimeType) {
        Cursor cursor = tempDb.query("user_app_data_file",
                new String[]{AppDataFileColumns.dataColumn.name},
                AppDataFileColumns.backupIdColumn + " = ?" +
                " AND " + AppDataFileColumns.packageNameColumn + " = ?" +
                " AND " + AppDataFileColumns.uriTypeColumn + " = ?",
                new String[]{backupId.toString(), "jp.co.milarix.quatefen", mimeType},
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

}
