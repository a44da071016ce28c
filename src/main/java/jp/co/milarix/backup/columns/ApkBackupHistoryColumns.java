/*
 * Names the t_apk_backup_history table and the entry name "result", defining no columns itself and
 * inheriting everything else from HistoryColumns.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

public class ApkBackupHistoryColumns extends HistoryColumns {

	// テーブル名
	public final static String TABLE_NAME = "t_apk_backup_history";
	
	public final static String ENTRY_NAME = "result";
	
	public ApkBackupHistoryColumns(Cursor cursor) {
		super(cursor);
	}
}
