/*
 * Names the t_apk_backup_history_metadata table and its entry log_data, defining no columns itself
 * and taking all other behavior from IndexLogColumns.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

/**
 * 1回のapkバックアップの概要情報。
 */
public class ApkBackupHistoryMetadataColumns extends IndexLogColumns {

	/** テーブル名 */
	public final static String TABLE = "t_apk_backup_history_metadata";
	
	public final static String ENTRY_NAME = "log_data";
	
	/**
	 * コンストラクタ
	 * @param c
	 */
	public ApkBackupHistoryMetadataColumns(Cursor c) {
		super(c);
	}

}
