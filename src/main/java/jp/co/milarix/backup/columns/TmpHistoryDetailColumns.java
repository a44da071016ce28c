/*
 * Reuses HistoryDetailColumns unchanged under the table name t_tmp_history_detail and passes the
 * Cursor straight up.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

public class TmpHistoryDetailColumns extends HistoryDetailColumns {
    
	public static final String TABLE_NAME = "t_tmp_history_detail";

    public TmpHistoryDetailColumns(Cursor cursor) {
        super(cursor);
    }

}
