/*
 * Writes the schedule and task summaries for the numeric layout. Each method finds the temporary
 * table holding rows of the matching URI type, then writes that table's rows for this backup into
 * a CSV entry through the 101 column definitions and processor.
 */
package jp.co.milarix.backup.process.dataaccess.def.quatefen;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import jp.co.milarix.backup.process.dataaccess.def.local.AbstractBackupColumns;
import jp.co.milarix.backup.util.AbstractCsvPackager;
import jp.co.milarix.backup.util.BackupDestination;

/**
 * Overrides only schedule and task output for the numeric layout. Everything else is inherited
 * from QuatefenSummaryCreator7.
 */
class QuatefenSummaryCreator101 extends QuatefenSummaryCreator7 {
	public QuatefenSummaryCreator101(Context base) {
		super(base);
	}

	@Override
	protected long storeSchedules(SQLiteDatabase temporaryDb, Long backupId,
			BackupDestination backupDestination) throws IOException {
		String uriType = QuatefenScheduleSummaryColumns101.URI_TYPE;
		// A null table name means nothing of this type was stored, and the method then writes
		// nothing and returns 0.
		String tableName = getCursorTableNameOfUriType(temporaryDb, backupId, uriType);
		long records = 0;
		
		if (tableName != null) {
			// All columns are fetched, filtered to rows of this backup only.
			Cursor c = temporaryDb.query(tableName, null, AbstractBackupColumns.BACKUP_ID + " = ?",
					new String[] {backupId.toString()}, null, null, null);
			try {
				QuatefenScheduleSummaryColumns101 columns = new QuatefenScheduleSummaryColumns101(c);
				// The count returned by writeRecords is what this method returns. The cursor is
				// closed in finally even if writing throws.
				records = AbstractCsvPackager.writeRecords(backupDestination,
						ENTRY_SCHEDULE, columns, QuatefenScheduleSummaryColumns101.processor);
			} finally {
				c.close();
			}
		}
		
		return records;
	}

	@Override
	protected long storeTasks(SQLiteDatabase temporaryDb, Long backupId,
			BackupDestination backupDestination) throws IOException {
		// Follows the same steps as storeSchedules, using the tasks URI type and the 101 task
		// definitions and processor.
		String uriType = "vnd.android.cursor.dir/jp.co.milarix.quatefen.tasks";
		String tableName = getCursorTableNameOfUriType(temporaryDb, backupId, uriType);
		long records = 0;
		
		if (tableName != null) {
			Cursor c = temporaryDb.query(tableName, null, AbstractBackupColumns.BACKUP_ID + " = ?",
					new String[] {backupId.toString()}, null, null, null);
			try {
				QuatefenTaskSummaryColumns101 columns = new QuatefenTaskSummaryColumns101(c);
				records = AbstractCsvPackager.writeRecords(backupDestination,
						ENTRY_TASK, columns, QuatefenTaskSummaryColumns101.processor);
			} finally {
				c.close();
			}
		}
		
		return records;
	}
}
