/*
 * Supplies the fixed table of column pairs for video media rows and hands it to the ColumnMappings
 * base through getMappings. Each pair puts a source column constant first and a backup column
 * constant second. The constructor passes its cursor and direction straight to the base, so this
 * class adds only data. The table is one static array shared by every instance.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.MediaVideosColumns4;
import jp.co.milarix.backup.process.dataaccess.def.local.MediaVideosBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class MediaVideosColumnMappings4 extends ColumnMappings {
    /**
     * Twenty-five pairs, reported in array order. Only the leading volume-name entry has a null
     * source. None of these entries pass the third constructor argument that the MMS, playlist and
     * contacts tables in this package use.
     */
    static final ColumnMapping[] MAPPINGS = {
            // the volume name has no source column
            new ColumnMapping(null, MediaVideosBackupColumns.VOLUME_NAME),
            new ColumnMapping(MediaVideosColumns4._ID, MediaVideosBackupColumns._ID),
            new ColumnMapping(MediaVideosColumns4._DATA, MediaVideosBackupColumns._DATA),
            new ColumnMapping(MediaVideosColumns4._DISPLAY_NAME, MediaVideosBackupColumns._DISPLAY_NAME),
            new ColumnMapping(MediaVideosColumns4._SIZE, MediaVideosBackupColumns._SIZE),
            new ColumnMapping(MediaVideosColumns4.MIME_TYPE, MediaVideosBackupColumns.MIME_TYPE),
            new ColumnMapping(MediaVideosColumns4.DATE_ADDED, MediaVideosBackupColumns.DATE_ADDED),
            new ColumnMapping(MediaVideosColumns4.DATE_MODIFIED, MediaVideosBackupColumns.DATE_MODIFIED),
            new ColumnMapping(MediaVideosColumns4.TITLE, MediaVideosBackupColumns.TITLE),
            new ColumnMapping(MediaVideosColumns4.DURATION, MediaVideosBackupColumns.DURATION),
            new ColumnMapping(MediaVideosColumns4.ARTIST, MediaVideosBackupColumns.ARTIST),
            new ColumnMapping(MediaVideosColumns4.ALBUM, MediaVideosBackupColumns.ALBUM),
            new ColumnMapping(MediaVideosColumns4.RESOLUTION, MediaVideosBackupColumns.RESOLUTION),
            new ColumnMapping(MediaVideosColumns4.DESCRIPTION, MediaVideosBackupColumns.DESCRIPTION),
            new ColumnMapping(MediaVideosColumns4.ISPRIVATE, MediaVideosBackupColumns.ISPRIVATE),
            new ColumnMapping(MediaVideosColumns4.TAGS, MediaVideosBackupColumns.TAGS),
            new ColumnMapping(MediaVideosColumns4.CATEGORY, MediaVideosBackupColumns.CATEGORY),
            new ColumnMapping(MediaVideosColumns4.LANGUAGE, MediaVideosBackupColumns.LANGUAGE),
            new ColumnMapping(MediaVideosColumns4.LATITUDE, MediaVideosBackupColumns.LATITUDE),
            new ColumnMapping(MediaVideosColumns4.LONGITUDE, MediaVideosBackupColumns.LONGITUDE),
            new ColumnMapping(MediaVideosColumns4.DATETAKEN, MediaVideosBackupColumns.DATETAKEN),
            new ColumnMapping(MediaVideosColumns4.MINI_THUMB_MAGIC, MediaVideosBackupColumns.MINI_THUMB_MAGIC),
            new ColumnMapping(MediaVideosColumns4.BUCKET_ID, MediaVideosBackupColumns.BUCKET_ID),
            new ColumnMapping(MediaVideosColumns4.BUCKET_DISPLAY_NAME, MediaVideosBackupColumns.BUCKET_DISPLAY_NAME),
            new ColumnMapping(MediaVideosColumns4.BOOKMARK, MediaVideosBackupColumns.BOOKMARK),
    };
    
    /**
     * Passes the cursor and direction unchanged to the base, with no check of its own.
     */
    public MediaVideosColumnMappings4(Cursor c, int direction) {
        super(c, direction);
    }

    @Override
    public ColumnMapping[] getMappings() {
        // Returns the static array itself rather than a copy, so every instance sees the same
        // entries and a write into it would reach all of them.
        return MAPPINGS;
    }
}
