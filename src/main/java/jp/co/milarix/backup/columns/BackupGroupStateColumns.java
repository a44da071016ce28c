/*
 * Describes the t_backup_group_state table, whose rows are tied to a backup through the shared
 * backup_id column and carry a group type, folder path and state; COLUMNS lists all five
 * definitions.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class BackupGroupStateColumns extends ColumnDefinitions {
	public static final String TABLE_NAME = "t_backup_group_state";
	
	public static final ColumnDefinition _ID = new ColumnDefinition(ColumnNames._ID, ColumnType.Long);
	public static final ColumnDefinition BACKUP_ID = new ColumnDefinition(ColumnNames.BACKUP_ID, ColumnType.Long);
	public static final ColumnDefinition GROUP_TYPE = new ColumnDefinition("group_type", ColumnType.Long);
	public static final ColumnDefinition FOLDER_PATH = new ColumnDefinition("folder_path", ColumnType.Text);
	public static final ColumnDefinition STATE = new ColumnDefinition("state", ColumnType.Integer);
	
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
		_ID,
		BACKUP_ID,
		GROUP_TYPE,
		FOLDER_PATH,
		STATE,
	};
	
	public BackupGroupStateColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		// Returns the shared static array itself, so writing into it would change the definitions
		// seen by every instance.
		return COLUMNS;
	}
}
