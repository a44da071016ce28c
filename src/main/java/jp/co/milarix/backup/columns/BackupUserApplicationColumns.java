/*
 * Describes the t_backup_user_application table, tied to a backup through backup_id and holding a
 * package name, selection flag, display name and file size. All six definitions are in COLUMNS,
 * which getDefinitions returns.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class BackupUserApplicationColumns extends ColumnDefinitions {
	public static final String TABLE_NAME = "t_backup_user_application";
	
	public static final ColumnDefinition _ID = new ColumnDefinition(ColumnNames._ID, ColumnType.Long);
	public static final ColumnDefinition BACKUP_ID = new ColumnDefinition(ColumnNames.BACKUP_ID, ColumnType.Long);
	public static final ColumnDefinition PACKAGE_NAME = new ColumnDefinition("package_name", ColumnType.Text);
	public static final ColumnDefinition SELECTED_FLAG = new ColumnDefinition(ColumnNames.SELECTED_FLAG, ColumnType.Integer);
	public static final ColumnDefinition DISPLAY_NAME = new ColumnDefinition(ColumnNames.DISPLAY_NAME, ColumnType.Text);
	/**
	 * FILE_SIZE is declared ColumnType.Integer, whereas the SIZE columns in the image, video and
	 * document tables are Long.
	 */
	public static final ColumnDefinition FILE_SIZE = new ColumnDefinition("file_size", ColumnType.Integer);
	
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
		_ID,
		BACKUP_ID,
		PACKAGE_NAME,
		SELECTED_FLAG,
		DISPLAY_NAME,
		FILE_SIZE,
	};
	
	public BackupUserApplicationColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
