/*
 * Base for packagers that move one id's rows of a SQLite table into a CSV archive entry and back,
 * on top of the CSV helpers it extends. packTable selects the rows, wraps the cursor so it reports
 * the caller's column specs, and hands it to writeTable; unpackTable passes the entry path to
 * restoreTable. Both turn names into entry paths through encodeName.
 */
package jp.co.milarix.backup.process.media.columns;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.IOException;

import jp.co.milarix.backup.util.ArchiveWriter2;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.CsvBackupUtils;
import jp.co.milarix.backup.util.ZipArchiveAccess;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.MappedCursor;

import net.lingala.zip4j.exception.ZipException;

public abstract class AbstractDataCsvPackager extends CsvBackupUtils {
	
	/**
	 * A null id fails on toString before the query runs, and sort becomes the ORDER BY clause.
	 * Returns the size that writeTable reports.
	 */
	protected long packTable(SQLiteDatabase readDatabase, String tableName,
			Long id, String sort, ArchiveWriter2 csvWriter, String entryName,
			final ColumnSpec[] columns) throws IOException {

		long size = 0;
		Cursor cursor = readDatabase.query(tableName, null, ColumnSet.rowIdColumn.name
				+ " = ?", new String[] { id.toString() }, null, null,
				sort);
		try {
			MappedCursor mappedCursor = new MappedCursor(cursor) {
				@Override
				public ColumnSpec[] getColumns() {
					return columns;
				}
			};

			size = writeTable(csvWriter, encodeName(entryName), mappedCursor);
		} finally {
			cursor.close();
		}

		return size;
	}

	protected void unpackTable(ZipArchiveAccess zipAccess, String tableName,
			SQLiteDatabase writeDatabase, Long id, String sort, ColumnSpec[] columns)
			throws IOException, ZipException {
		Log.i(AbstractDataCsvPackager.class.getSimpleName(),
				String.format("UNPACKING... %s", tableName));

		restoreTable(zipAccess, encodeName(tableName), writeDatabase, id, sort,
				columns);
	}

	protected void deleteTable(SQLiteDatabase writeDatabase, String tableName) {
		try {
			// There is no WHERE clause, so every row is removed; a SQLiteException is dropped and
			// the method returns normally.
			writeDatabase.execSQL("DELETE FROM " + tableName);
		} catch (SQLiteException e) {
		}
	}

	protected static String encodeName(String name) {
		return BackupUtils.getCsvPath(name);
	}

}
