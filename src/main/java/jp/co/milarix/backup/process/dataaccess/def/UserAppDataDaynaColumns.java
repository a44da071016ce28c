package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.local.AbstractBackupColumns;
import jp.co.milarix.util.ColumnDefinition;

/**
 * DynaColumns of a user app data table read from its provider: the cursor's columns with
 * backup_id put first, the column the temporary table keeps each backup's rows under.
 */
public class UserAppDataDaynaColumns extends DynaColumns {

	public UserAppDataDaynaColumns(Cursor cursor) {
		super(cursor);
	}

	/**
	 * 親クラスのカラムの先頭に backup_id を追加する
	 */
	@Override
	protected ColumnDefinition[] createDefs() {
		ColumnDefinition[] orig = super.createDefs();
		ColumnDefinition[] defs = new ColumnDefinition[orig.length + 1];
		System.arraycopy(orig, 0, defs, 1, orig.length);
		defs[0] = AbstractBackupColumns.BACKUP_ID;
		return defs;
	}
}
