/*
 * Reuses HistoryUserAppDataColumns unchanged under the table name t_tmp_history_user_app_data and
 * passes the Cursor straight up.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

public class TmpHistoryUserAppDataColumns extends HistoryUserAppDataColumns {

    public static final String TABLE_NAME = "t_tmp_history_user_app_data";

    public TmpHistoryUserAppDataColumns(Cursor cursor) {
        super(cursor);
    }

}
