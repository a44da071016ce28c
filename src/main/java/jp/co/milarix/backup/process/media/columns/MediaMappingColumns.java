/*
 * Describes the rows of a media mapping table. Each row has an id, a mediatype value and, for both
 * the backup side and the restore side, a volume, a media id and a location. The TYPE_ constants
 * give codes for audio, image and video, and the only constructor hands a Cursor to ColumnSet.
 */
package jp.co.milarix.backup.process.media.columns;

import android.database.Cursor;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

public class MediaMappingColumns extends ColumnSet {
    /**
     * Codes 1, 2 and 3 for audio, image and video; no code is given for documents.
     */
    public final static Integer TYPE_AUDIO = 1;
    public final static Integer TYPE_IMAGE = 2;
    public final static Integer TYPE_VIDEO = 3;
    /**
     * This is the only constructor, so every instance is built around a cursor given by the
     * caller.
     */
    public MediaMappingColumns(Cursor c) {
        super(c);
    }
    public static final ColumnSpec id = new ColumnSpec("_id", ColumnType.Long);
    public static final ColumnSpec mediaType = new ColumnSpec("mediatype", ColumnType.Integer);
    public static final ColumnSpec backupVolume  = new ColumnSpec("backup_volume", ColumnType.Text);
    public static final ColumnSpec backupMediaId = new ColumnSpec("backup_media_id", ColumnType.Long);
    public static final ColumnSpec backupLocation = new ColumnSpec("backup_location", ColumnType.Text);
    public static final ColumnSpec restoreVolume  = new ColumnSpec("restore_volume", ColumnType.Text);
    public static final ColumnSpec restoreMediaId = new ColumnSpec("restore_media_id", ColumnType.Long);
    public static final ColumnSpec restoreLocation = new ColumnSpec("restore_location", ColumnType.Text);


    /**
     * Eight specs: the id and mediatype first, then the three backup columns, then the three
     * restore columns.
     */
    public static final ColumnSpec[] allColumns = buildColumns(new ColumnSpec[]{id,
            mediaType,
            backupVolume,
            backupMediaId,
            backupLocation,
            restoreVolume,
            restoreMediaId,
            restoreLocation});

    @Override
    public ColumnSpec[] getColumns() {
        return allColumns;
    }


}
