/*
 * Defines t_index_log as three text columns (uid, name, value), so each row carries one text name
 * and one text value for a uid. getDefinitions returns those three to the ColumnDefinitions base
 * type, and the constructor forwards a Cursor.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class IndexLogColumns extends ColumnDefinitions {
	public static final String TABLE = "t_index_log";
	public static final String ENTRY_NAME = "log_data";
	
	/**
	 * Plain string constants, separate from the three column definitions and not part of COLUMNS.
	 */
	public static final String NAME_BEARER_TYPE = "bearer_type";
	public static final String NAME_DEVICE_MOBILE_NETWORK = "career";
	public static final String NAME_DEVICE_MODEL = "device_model";
	public static final String NAME_DEVICE_FIRMWARE_VERSION = "firmware_version";
	public static final String NAME_USER_COUNTRY = "country";
	public static final String NAME_USER_LANGUAGE = "lang";
	public static final String NAME_SCHEDULE_SETTINGS = "schedule_setting";
	public static final String NAME_BACKUP_ERRORS = "backup_error";
	
	public static final ColumnDefinition UID
		= new ColumnDefinition("uid", ColumnType.Text);
	public static final ColumnDefinition NAME
		= new ColumnDefinition("name", ColumnType.Text);
	public static final ColumnDefinition VALUE
		= new ColumnDefinition("value", ColumnType.Text);
	
	/**
	 * Only the three ColumnDefinition constants are listed; none of the NAME_ strings appear here.
	 */
	public static final ColumnDefinition[] COLUMNS = { 
			UID, NAME, VALUE
		};
	@Override
	public ColumnDefinition[] getDefinitions() {
		// Returns the shared static array, not a copy.
		return COLUMNS;
	}
	public IndexLogColumns(Cursor cursor) {
		super(cursor);
	}
	
	
}
