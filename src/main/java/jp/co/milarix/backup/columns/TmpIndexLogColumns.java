/*
 * Reuses IndexLogColumns unchanged under the table name t_tmp_index_log, held in TABLE, and passes
 * the Cursor up.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

public class TmpIndexLogColumns extends IndexLogColumns {
	
	public static final String TABLE = "t_tmp_index_log";

	public TmpIndexLogColumns(Cursor cursor) {
		super(cursor);
	}

}
