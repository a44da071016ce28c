/*
 * Base for exporters that write Quatefen summary CSVs, with a factory that picks the concrete
 * layout from a backup's stored task URIs. Callers get an instance from create, then pass the
 * temporary database, backup id and archive writer to the two export methods.
 */
package jp.co.milarix.backup.process.quatefen.summary;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;

import jp.co.milarix.backup.BackupOperation;
import jp.co.milarix.backup.process.media.columns.AppDataCursorColumns;
import jp.co.milarix.backup.util.ArchiveWriter2;

public abstract class QuatefenSummaryExporter extends ContextWrapper {
    public static QuatefenSummaryExporter create(BackupOperation operation) {
        // タスクの先頭行のURIだけを見て形式を判定する
        SQLiteDatabase tempDb = operation.getTemporaryDatabase();
        Uri uri = null;
        // Reads only the uri column, filtered to this operation's backup, the Quatefen package and
        // the tasks MIME type.
        Cursor cursor = tempDb.query("user_app_data_cursor",
                new String[]{AppDataCursorColumns.uriColumn.name},
                AppDataCursorColumns.backupIdColumn + " = ? AND " + AppDataCursorColumns.packageNameColumn + " = ? AND " + AppDataCursorColumns.uriTypeColumn + " = ?",
                new String[]{operation.getBackupId().toString(), "jp.co.milarix.quatefen", "vnd.android.cursor.dir/jp.co.milarix.quatefen.tasks"},
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                uri = Uri.parse(cursor.getString(0));
                // break stops after the first row. No orderBy is passed, so SQLite decides which
                // row comes first.
                break;
            }
        } finally {
            cursor.close();
        }
        if (uri == null) {
            // When the backup has no task rows at all, the default layout is used.
            return new DefaultSummaryExporter(operation);
        }
        // URIの末尾が数字のみならDirectSummaryExporterを使う
        if (TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
            // For example, a URI ending in "/42" selects DirectSummaryExporter, while one ending
            // in "/tasks" does not.
            return new DirectSummaryExporter(operation);
        } else {
            return new DefaultSummaryExporter(operation);
        }
    }

    public QuatefenSummaryExporter(Context context) {
        super(context);
    }

    public abstract long exportSchedulesAndTasks(SQLiteDatabase tempDb, Long backupId, ArchiveWriter2 writer) throws IOException;

    public abstract long exportPrefAndStyles(SQLiteDatabase tempDb, Long backupId, ArchiveWriter2 writer) throws IOException;

}
