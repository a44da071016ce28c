/*
 * Describes the columns of the t_restore_backup_media_file table as typed ColumnDefinition
 * constants, each pairing a column name with a ColumnType, and gathers them into COLUMNS. An
 * instance wraps an android Cursor that is handed to the ColumnDefinitions base class.
 * getDefinitions gives COLUMNS to that base class, so the array's order is the order of columns it
 * works with.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/**
 * t_restore_backup_media_fileのカラム定義
 *
 */
public class RestoreBackupMediaFileColumns extends ColumnDefinitions {

    public static final String TABLE_NAME = "t_restore_backup_media_file";

    /**
     * Column names in this table are camelCase, unlike the snake_case names of the other tables
     * defined alongside it. Each string must match the table's real column name exactly, character
     * for character.
     */
    public static final ColumnDefinition BACKUP_MEDIA_FILE_ID = new ColumnDefinition("backupMediaFileId", ColumnType.Long);

    public static final ColumnDefinition LOCAL_PATH = new ColumnDefinition("localPath", ColumnType.Text);

    public static final ColumnDefinition FILE_TYPE = new ColumnDefinition("fileType", ColumnType.Integer);

    public static final ColumnDefinition FILE_NAME = new ColumnDefinition("fileName", ColumnType.Text);

    public static final ColumnDefinition PRODUCTION_DATE = new ColumnDefinition("productionDate", ColumnType.Long);

    /**
     * productionDate and fileSize are Long columns. Reading them as an int would cut off any value
     * above 2147483647.
     */
    public static final ColumnDefinition FILE_SIZE = new ColumnDefinition("fileSize", ColumnType.Long);

    public static final ColumnDefinition CONTENT_TYPE = new ColumnDefinition("contentType", ColumnType.Text);

    public static final ColumnDefinition FILE_HASH = new ColumnDefinition("fileHash", ColumnType.Text);

    public static final ColumnDefinition THUMBNAIL_DATA = new ColumnDefinition("thumbnailData", ColumnType.Text);

    public static final ColumnDefinition META_DATA1 = new ColumnDefinition("metaData1", ColumnType.Text);

    public static final ColumnDefinition META_DATA2 = new ColumnDefinition("metaData2", ColumnType.Text);

    public static final ColumnDefinition META_DATA3 = new ColumnDefinition("metaData3", ColumnType.Text);

    public static final ColumnDefinition META_DATA4 = new ColumnDefinition("metaData4", ColumnType.Text);

    public static final ColumnDefinition META_DATA5 = new ColumnDefinition("metaData5", ColumnType.Text);

    public static final ColumnDefinition META_DATA6 = new ColumnDefinition("metaData6", ColumnType.Text);

    public static final ColumnDefinition META_DATA7 = new ColumnDefinition("metaData7", ColumnType.Text);

    public static final ColumnDefinition META_DATA8 = new ColumnDefinition("metaData8", ColumnType.Text);

    public static final ColumnDefinition META_DATA9 = new ColumnDefinition("metaData9", ColumnType.Text);

    public static final ColumnDefinition META_DATA10 = new ColumnDefinition("metaData10", ColumnType.Text);

    public static final ColumnDefinition DELETE_FLAG = new ColumnDefinition("deleteFlag", ColumnType.Integer);

    public static final ColumnDefinition BACKUP_MEDIA_URI = new ColumnDefinition("backupMediaUri", ColumnType.Text);

    public static final ColumnDefinition DIRECT_FLAG = new ColumnDefinition("directFlag", ColumnType.Integer);

    public static final ColumnDefinition REST_FROM_ID = new ColumnDefinition("restFromId", ColumnType.Long);

    /**
     * COLUMNS lists all 23 constants in declaration order. It must stay below them, because static
     * fields are initialized top to bottom and an array placed earlier would hold nulls. A column
     * added as a constant but left out of this array is not returned by getDefinitions.
     */
    public static final ColumnDefinition[] COLUMNS = {
            BACKUP_MEDIA_FILE_ID,
            LOCAL_PATH,
            FILE_TYPE,
            FILE_NAME,
            PRODUCTION_DATE,
            FILE_SIZE,
            CONTENT_TYPE,
            FILE_HASH,
            THUMBNAIL_DATA,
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
            BACKUP_MEDIA_URI,
            DIRECT_FLAG,
            REST_FROM_ID,
    };

    public RestoreBackupMediaFileColumns(Cursor c) {
        super(c);
    }

    /**
     * Returns the shared static array itself, not a copy. Every instance therefore sees the same
     * 23 definitions, and writing into the returned array would change them for all.
     */
    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }

}
