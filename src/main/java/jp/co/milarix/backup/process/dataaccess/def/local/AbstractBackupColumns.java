/*
 * Base for column sets of backup tables: every set is read through a Cursor and gets the shared
 * backup_id column, which mergeCommons puts at index 0.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public abstract class AbstractBackupColumns extends ColumnDefinitions {
	public static ColumnDefinition BACKUP_ID = new ColumnDefinition("backup_id", ColumnType.Long);
	
	protected AbstractBackupColumns(Cursor delegate) {
		super(delegate);
	}
	
	/**
	 * Returns a new array one longer than rawColumns with BACKUP_ID first, so a raw index i
	 * becomes i + 1; the input array is not changed.
	 */
	protected static ColumnDefinition[] mergeCommons(ColumnDefinition[] rawColumns) {
		ColumnDefinition[] results = new ColumnDefinition[rawColumns.length + 1];
		System.arraycopy(rawColumns, 0, results, 1, rawColumns.length);
		results[0] = BACKUP_ID;
		return results;
	}
}
