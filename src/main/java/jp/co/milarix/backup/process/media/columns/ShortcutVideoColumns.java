/*
 * Constants naming the columns of the device's video media store rows, each with the ColumnType
 * its value is read as. They cover the same column names as VideoColumns, except that there is no
 * volume_name, backup id or bucket column. Like the other Shortcut holders, it has no allColumns
 * or key, and its private constructor keeps it from being instantiated.
 */
package jp.co.milarix.backup.process.media.columns;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * 端末の動画(MediaStore.Video.Media)のカラム。
 */
public final class ShortcutVideoColumns {

    public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
    public static final ColumnSpec DATA = new ColumnSpec("_data", ColumnType.Text);
    public static final ColumnSpec DISPLAY_NAME = new ColumnSpec("_display_name", ColumnType.Text);
    public static final ColumnSpec SIZE = new ColumnSpec("_size", ColumnType.Long);
    public static final ColumnSpec MIME_TYPE = new ColumnSpec("mime_type", ColumnType.Text);
    public static final ColumnSpec DATE_ADDED = new ColumnSpec("date_added", ColumnType.Long);
    public static final ColumnSpec DATE_MODIFIED = new ColumnSpec("date_modified", ColumnType.Long);
    public static final ColumnSpec TITLE = new ColumnSpec("title", ColumnType.Text);
    public static final ColumnSpec DURATION = new ColumnSpec("duration", ColumnType.Long);
    /**
     * Under the name ARTIST_ID, the column read is artist, as Text, not a numeric id.
     */
    public static final ColumnSpec ARTIST_ID = new ColumnSpec("artist", ColumnType.Text);
    public static final ColumnSpec ALBUM = new ColumnSpec("album", ColumnType.Text);
    public static final ColumnSpec RESOLUTION = new ColumnSpec("resolution", ColumnType.Text);
    public static final ColumnSpec DESCRIPTION = new ColumnSpec("description", ColumnType.Text);
    public static final ColumnSpec IS_PRIVATE = new ColumnSpec("isprivate", ColumnType.Integer);
    /**
     * The two location columns are the only ones read as Double.
     */
    public static final ColumnSpec LATITUDE = new ColumnSpec("latitude", ColumnType.Double);
    public static final ColumnSpec LONGITUDE = new ColumnSpec("longitude", ColumnType.Double);
    public static final ColumnSpec DATE_TAKEN = new ColumnSpec("datetaken", ColumnType.Long);
    public static final ColumnSpec BOOKMARK = new ColumnSpec("bookmark", ColumnType.Long);
    public static final ColumnSpec WIDTH = new ColumnSpec("width", ColumnType.Integer);
    public static final ColumnSpec HEIGHT = new ColumnSpec("height", ColumnType.Integer);
    public static final ColumnSpec TAGS = new ColumnSpec("tags", ColumnType.Text);
    public static final ColumnSpec CATEGORY = new ColumnSpec("category", ColumnType.Text);
    public static final ColumnSpec LANGUAGE = new ColumnSpec("language", ColumnType.Text);
    /**
     * The constant is called MINI_THUMB, but the column read is mini_thumb_magic, as a Long.
     */
    public static final ColumnSpec MINI_THUMB = new ColumnSpec("mini_thumb_magic", ColumnType.Long);

    /**
     * No instances; only the static constants are used.
     */
    private ShortcutVideoColumns() {
    }
}
