/*
 * Reuses HistoryColumns unchanged under the table name t_tmp_history and passes the Cursor
 * straight up.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

public class TmpHistoryColumns extends HistoryColumns {
    
    public static final String TABLE_NAME = "t_tmp_history";

    public TmpHistoryColumns(Cursor cursor) {
        super(cursor);
    }

}
