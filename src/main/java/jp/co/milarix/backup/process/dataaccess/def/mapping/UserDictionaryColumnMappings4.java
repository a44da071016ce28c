/*
 * Declares the column table that pairs the five user dictionary provider columns from
 * UserDictionaryColumns4 with UserDictionaryBackupColumns, for the ColumnMappings base class. The
 * constructor forwards the cursor and direction. getMappings returns the one static array that all
 * instances share.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.UserDictionaryColumns4;
import jp.co.milarix.backup.process.dataaccess.def.local.UserDictionaryBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class UserDictionaryColumnMappings4 extends ColumnMappings {

	/**
	 * Only _ID passes true as the third ColumnMapping argument, matching how _ID is flagged in the
	 * SMS table.
	 */
	static final ColumnMapping[] MAPPINGS = new ColumnMapping[]{
		new ColumnMapping(UserDictionaryColumns4._ID, UserDictionaryBackupColumns._ID, true),
		new ColumnMapping(UserDictionaryColumns4.LOCALE, UserDictionaryBackupColumns.LOCALE),
		new ColumnMapping(UserDictionaryColumns4.WORD, UserDictionaryBackupColumns.WORD),
		new ColumnMapping(UserDictionaryColumns4.APPID, UserDictionaryBackupColumns.APPID),
		new ColumnMapping(UserDictionaryColumns4.FREQUENCY, UserDictionaryBackupColumns.FREQUENCY),
	};

	public UserDictionaryColumnMappings4(Cursor cursor, int direction) {
		super(cursor, direction);
	}

	@Override
	public ColumnMapping[] getMappings() {
		return MAPPINGS;
	}
}
