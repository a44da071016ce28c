/*
 * Variant of DefaultSummaryExporter that keeps the same lookups, queries and CSV entry paths, but
 * renders schedules with ScheduleSummaryTable and tasks with the full TaskTable. Pref and styles
 * exports are inherited unchanged. QuatefenSummaryExporter.create picks it when the stored task
 * URIs end in a numeric segment.
 */
package jp.co.milarix.backup.process.quatefen.summary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import jp.co.milarix.backup.process.media.columns.ColumnSet;
import jp.co.milarix.backup.util.ArchiveWriter2;
import jp.co.milarix.backup.util.CsvBackupUtils;

class DirectSummaryExporter extends DefaultSummaryExporter {

    public DirectSummaryExporter(Context context) {
        super(context);
    }

    @Override
    protected long exportSchedules(SQLiteDatabase tempDb, Long backupId, ArchiveWriter2 writer)
            throws IOException {
        // Uses the same lookup and entry path as the parent, so either exporter writes the
        // schedules CSV under one name.
        String tableName = queryCursorValue(tempDb, backupId, "vnd.android.cursor.dir/jp.co.milarix.quatefen.schedules");
        if (tableName != null) {
            Cursor cursor = tempDb.query(tableName, null,
                    ColumnSet.backupIdColumn + " = ?",
                    new String[]{backupId.toString()},
                    null, null, null);
            try {
                // ScheduleSummaryTable reads date_start, time_start and time_end and converts them
                // into readable dates and clock times.
                long count = CsvBackupUtils.writeTable(writer, "summary/quatefen_schedules_summary.csv", new ScheduleSummaryTable(cursor), ScheduleSummaryTable.formatter);
                return count;
            } finally {
                cursor.close();
            }
        }
        return 0;
    }

    @Override
    protected long exportTasks(SQLiteDatabase tempDb, Long backupId, ArchiveWriter2 writer)
            throws IOException {
        String tableName = queryCursorValue(tempDb, backupId, "vnd.android.cursor.dir/jp.co.milarix.quatefen.tasks");
        if (tableName != null) {
            Cursor cursor = tempDb.query(tableName, null,
                    ColumnSet.backupIdColumn + " = ?",
                    new String[]{backupId.toString()},
                    null, null, null);
            try {
                // TaskTable adds the start date and start time to the columns that
                // CompactTaskTable exports.
                long count = CsvBackupUtils.writeTable(writer, "summary/quatefen_tasks_summary.csv", new TaskTable(cursor), TaskTable.formatter);
                return count;
            } finally {
                cursor.close();
            }
        }
        return 0;
    }
}
