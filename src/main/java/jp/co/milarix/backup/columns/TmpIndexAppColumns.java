/*
 * Reuses IndexAppColumns unchanged under the table name t_tmp_index_app, held in TABLE, and passes
 * the Cursor up.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

public class TmpIndexAppColumns extends IndexAppColumns {
    
    public static final String TABLE = "t_tmp_index_app";

    public TmpIndexAppColumns(Cursor c) {
        super(c);
    }
}
