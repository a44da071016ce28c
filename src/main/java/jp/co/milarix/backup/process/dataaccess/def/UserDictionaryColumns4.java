/*
 * Describes five columns of a user dictionary cursor, each with a name and a storage type, and
 * passes the cursor to ColumnDefinitions. The base class gets the column list through
 * getDefinitions, which returns the shared COLUMNS array.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class UserDictionaryColumns4 extends ColumnDefinitions {
	public static final ColumnDefinition _ID = new ColumnDefinition("_id", ColumnType.Long);
	public static final ColumnDefinition LOCALE = new ColumnDefinition("locale", ColumnType.Text);
	public static final ColumnDefinition WORD = new ColumnDefinition("word", ColumnType.Text);
	public static final ColumnDefinition APPID = new ColumnDefinition("appid", ColumnType.Integer); 
	public static final ColumnDefinition FREQUENCY = new ColumnDefinition("frequency", ColumnType.Integer);
	
	/**
	 * The order of this array is the order in which getDefinitions reports the columns.
	 */
	static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
		_ID, LOCALE, WORD, APPID, FREQUENCY
	};
	
	public UserDictionaryColumns4(Cursor cursor) {
		super(cursor);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}

}
