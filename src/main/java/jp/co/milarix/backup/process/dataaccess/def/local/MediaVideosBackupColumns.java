/*
 * Defines the local backup table for video media: its table name, the twenty-five video columns, a
 * short set of columns with string resources for report headings, and a comma-joined key for a
 * unique sort. COLUMNS is the video list passed through mergeCommons from AbstractBackupColumns,
 * and getDefinitions hands that result to the base for every cursor. The sort key names BACKUP_ID,
 * inherited from AbstractBackupColumns, then volume_name and _id; TextUtils.join builds it from
 * each ColumnDefinition's toString.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

/**
 * ローカルDBのmedia_videosテーブルにより定義されたカラムセット(動画)
 */
public class MediaVideosBackupColumns extends AbstractBackupColumns {

    /**
     * Name of the local table this set maps to; unlike the column fields below, it is final and a
     * compile-time constant.
     */
    public static final String BACKUP_NAME = "media_videos";

    /**
     * These fields are static but not final: COLUMNS, SUMMARY_COLUMNS and UNIQUE_SORT_ORDER
     * capture the objects when the class initializes, so reassigning a field afterwards changes
     * none of them.
     */
    public static ColumnDefinition VOLUME_NAME = new ColumnDefinition(
            "volume_name", ColumnType.Text);
    public static ColumnDefinition _ID = new ColumnDefinition(
            "_id", ColumnType.Long);
    public static ColumnDefinition _DATA = new ColumnDefinition(
            "_data", ColumnType.Text);
    public static ColumnDefinition _DISPLAY_NAME = new ColumnDefinition(
            "_display_name", ColumnType.Text);
    public static ColumnDefinition _SIZE = new ColumnDefinition(
            "_size", ColumnType.Long);
    public static ColumnDefinition MIME_TYPE = new ColumnDefinition(
            "mime_type", ColumnType.Text);
    public static ColumnDefinition DATE_ADDED = new ColumnDefinition(
            "date_added", ColumnType.Long);
    public static ColumnDefinition DATE_MODIFIED = new ColumnDefinition(
            "date_modified", ColumnType.Long);
    public static ColumnDefinition TITLE = new ColumnDefinition(
            "title", ColumnType.Text);
    public static ColumnDefinition DURATION = new ColumnDefinition(
            "duration", ColumnType.Long);
    public static ColumnDefinition ARTIST = new ColumnDefinition(
            "artist", ColumnType.Text);
    public static ColumnDefinition ALBUM = new ColumnDefinition(
            "album", ColumnType.Text);
    public static ColumnDefinition RESOLUTION = new ColumnDefinition(
            "resolution", ColumnType.Text);
    public static ColumnDefinition DESCRIPTION = new ColumnDefinition(
            "description", ColumnType.Text);
    public static ColumnDefinition ISPRIVATE = new ColumnDefinition(
            "isprivate", ColumnType.Integer);
    public static ColumnDefinition TAGS = new ColumnDefinition(
            "tags", ColumnType.Text);
    public static ColumnDefinition CATEGORY = new ColumnDefinition(
            "category", ColumnType.Text);
    public static ColumnDefinition LANGUAGE = new ColumnDefinition(
            "language", ColumnType.Text);
    /**
     * latitude and longitude are the only Double columns in this set.
     */
    public static ColumnDefinition LATITUDE = new ColumnDefinition(
            "latitude", ColumnType.Double);
    public static ColumnDefinition LONGITUDE = new ColumnDefinition(
            "longitude", ColumnType.Double);
    public static ColumnDefinition DATETAKEN = new ColumnDefinition(
            "datetaken", ColumnType.Long);
    public static ColumnDefinition MINI_THUMB_MAGIC = new ColumnDefinition(
            "mini_thumb_magic", ColumnType.Long);
    /**
     * Declared Text here, unlike the Long id columns.
     */
    public static ColumnDefinition BUCKET_ID = new ColumnDefinition(
            "bucket_id", ColumnType.Text);
    public static ColumnDefinition BUCKET_DISPLAY_NAME = new ColumnDefinition(
            "bucket_display_name", ColumnType.Text);
    public static ColumnDefinition BOOKMARK = new ColumnDefinition(
            "bookmark", ColumnType.Long);

    /**
     * Declared after all column fields, so none of them enters the array as null.
     */
    public static final ColumnDefinition[] COLUMNS = mergeCommons(new ColumnDefinition[] {
            VOLUME_NAME,
            _ID,
            _DATA,
            _DISPLAY_NAME,
            _SIZE,
            MIME_TYPE,
            DATE_ADDED,
            DATE_MODIFIED,
            TITLE,
            DURATION,
            ARTIST,
            ALBUM,
            RESOLUTION,
            DESCRIPTION,
            ISPRIVATE,
            TAGS,
            CATEGORY,
            LANGUAGE,
            LATITUDE,
            LONGITUDE,
            DATETAKEN,
            MINI_THUMB_MAGIC,
            BUCKET_ID,
            BUCKET_DISPLAY_NAME,
            BOOKMARK
    });

    /**
     * レポート用カラムセット
     */
    public static final ColumnDefinition[] SUMMARY_COLUMNS = new ColumnDefinition[] {
            TITLE,
            _DISPLAY_NAME,
            DATETAKEN,
            _SIZE
    };

    /**
     * レポート用カラム名のリソースIDセット(SUMMARY_COLUMNS と同じ順)
     */
    public static final int[] SUMMARY_COLUMN_NAME_RES_ID = new int[] {
            R.string.colname_media_images_title,
            R.string.colname_media_images_file,
            R.string.colname_media_images_date,
            R.string.colname_media_images_size
    };

    /**
     * ユニークソート順
     */
    public static final String UNIQUE_SORT_ORDER = TextUtils.join(",", new ColumnDefinition[] {
        BACKUP_ID,
        VOLUME_NAME,
        _ID
    });

    /**
     * The cursor goes to AbstractBackupColumns; this class adds no instance fields of its own.
     */
    public MediaVideosBackupColumns(Cursor c) {
        super(c);
    }

    /**
     * Returns the mergeCommons result rather than the bare video array, so whatever that merge
     * contributes is part of what callers see.
     */
    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }
}
