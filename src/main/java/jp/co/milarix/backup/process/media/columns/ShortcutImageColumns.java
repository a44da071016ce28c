/*
 * Constants naming the columns of the device's image media store rows, each with the ColumnType
 * its value is read as. The class is only a holder: it extends no ColumnSet and has no allColumns,
 * key or getColumns. Its private constructor means it is never instantiated.
 */
package jp.co.milarix.backup.process.media.columns;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * 端末の画像(MediaStore.Images.Media)のカラム。
 */
public final class ShortcutImageColumns {

    /**
     * The _id of an image row on the device, read as Long; it is the device's id, not a backup id.
     */
    public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
    public static final ColumnSpec DATA = new ColumnSpec("_data", ColumnType.Text);
    public static final ColumnSpec SIZE = new ColumnSpec("_size", ColumnType.Long);
    public static final ColumnSpec DISPLAY_NAME = new ColumnSpec("_display_name", ColumnType.Text);
    public static final ColumnSpec MIME_TYPE = new ColumnSpec("mime_type", ColumnType.Text);
    public static final ColumnSpec TITLE = new ColumnSpec("title", ColumnType.Text);
    public static final ColumnSpec DATE_ADDED = new ColumnSpec("date_added", ColumnType.Long);
    public static final ColumnSpec DATE_MODIFIED = new ColumnSpec("date_modified", ColumnType.Long);
    public static final ColumnSpec DESCRIPTION = new ColumnSpec("description", ColumnType.Text);
    public static final ColumnSpec PICASA_ID = new ColumnSpec("picasa_id", ColumnType.Text);
    public static final ColumnSpec IS_PRIVATE = new ColumnSpec("isprivate", ColumnType.Integer);
    /**
     * LATITUDE and LONGITUDE are the only Double columns here; every other column is read as Long,
     * Integer or Text.
     */
    public static final ColumnSpec LATITUDE = new ColumnSpec("latitude", ColumnType.Double);
    public static final ColumnSpec LONGITUDE = new ColumnSpec("longitude", ColumnType.Double);
    public static final ColumnSpec DATE_TAKEN = new ColumnSpec("datetaken", ColumnType.Long);
    public static final ColumnSpec ORIENTATION = new ColumnSpec("orientation", ColumnType.Integer);
    /**
     * mini_thumb_magic is read as a Long number, not as text.
     */
    public static final ColumnSpec MINI_THUMB_MAGIC = new ColumnSpec("mini_thumb_magic", ColumnType.Long);
    public static final ColumnSpec BUCKET_ID = new ColumnSpec("bucket_id", ColumnType.Text);
    public static final ColumnSpec BUCKET_DISPLAY_NAME = new ColumnSpec("bucket_display_name", ColumnType.Text);

    /**
     * A private constructor with no body leaves only the static constants usable.
     */
    private ShortcutImageColumns() {
    }
}
