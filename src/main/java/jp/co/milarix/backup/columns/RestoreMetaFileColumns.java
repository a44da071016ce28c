/*
 * Defines the t_restore_meta_file columns by reusing constants inherited from MetaFileColumns and
 * adding DELETE_FLAG. It then lists 24 of them in COLUMNS, which getDefinitions returns for the
 * Cursor-backed instance.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class RestoreMetaFileColumns extends MetaFileColumns {
	
	public static final String TABLE_NAME = "t_restore_meta_file";

    /**
     * Only DELETE_FLAG is declared here, and the other 23 entries, REST_FROM_ID included, are
     * inherited. A superclass's statics are initialized before this class's, so none of them is
     * null when COLUMNS is built.
     */
    public static final ColumnDefinition DELETE_FLAG = new ColumnDefinition("delete_flag", ColumnType.Integer);

    public static final ColumnDefinition[] COLUMNS = {
            ID,
            EX_SERVICE_ID,
            LOCAL_PATH,
            CLOUD_PATH,
            FILE_TYPE,
            DUMMY_FLAG,
            FILE_NAME,
            PRODUCTION_DATE,
            FILE_SIZE,
            FILE_COMPARE,
            THUMBNAIL_DATA,
            DEVICE_ID,
            META_DATA1,
            META_DATA2,
            META_DATA3,
            META_DATA4,
            META_DATA5,
            META_DATA6,
            META_DATA7,
            META_DATA8,
            META_DATA9,
            META_DATA10,
            DELETE_FLAG,
            REST_FROM_ID,
    };

    public RestoreMetaFileColumns(Cursor c) {
        super(c);
    }

    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }
}
