/*
 * Reuses IndexMusicColumns unchanged under the table name t_tmp_index_music, held in TABLE, and
 * passes the Cursor up.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

public class TmpIndexMusicColumns extends IndexMusicColumns {
    
    public static final String TABLE = "t_tmp_index_music";

    public TmpIndexMusicColumns(Cursor c) {
        super(c);
    }
	
}
