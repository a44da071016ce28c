/*
 * Declares the eleven columns of the table backed up as media_documents and gathers them through
 * buildColumns into allColumns for getColumns. It picks title, dateModified and size, together
 * with matching label resources, for the documents summary in MediaTypeTable. columnList joins
 * BACKUP_ID, volumeName and id for the media_documents entry of MediaBackup.
 */
package jp.co.milarix.backup.process.media.columns;

import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

public class FilesColumns extends ColumnSet {
    public static ColumnSpec volumeName = new ColumnSpec("volume_name", ColumnType.Text);
    public static ColumnSpec id = new ColumnSpec("_id", ColumnType.Long);
    public static ColumnSpec data = new ColumnSpec("_data", ColumnType.Text);
    public static ColumnSpec size = new ColumnSpec("_size", ColumnType.Long);
    public static ColumnSpec displayName = new ColumnSpec("_display_name", ColumnType.Text);
    public static ColumnSpec mimeType = new ColumnSpec("mime_type", ColumnType.Text);
    public static ColumnSpec title = new ColumnSpec("title", ColumnType.Text);
    public static ColumnSpec dateAdded = new ColumnSpec("date_added", ColumnType.Long);
    public static ColumnSpec dateModified = new ColumnSpec("date_modified", ColumnType.Long);
    public static ColumnSpec mediaType = new ColumnSpec("media_type", ColumnType.Text);
    public static ColumnSpec parent = new ColumnSpec("parent", ColumnType.Integer);

    /**
     * Eleven specs, passed to buildColumns in this order.
     */
    public static final ColumnSpec[] allColumns = buildColumns(new ColumnSpec[]{
            volumeName,
            id,
            data,
            size,
            displayName,
            mimeType,
            title,
            dateAdded,
            dateModified,
            mediaType,
            parent});

    /**
     * Paired by position with columnNameResIds below (file, date, size), so the two arrays must
     * keep the same length and order.
     */
    public static final ColumnSpec[] titleDateSizeColumns = {
        title,
        dateModified,
        size};

    public static final int[] columnNameResIds = {
        R.string.colname_media_documents_file,
        R.string.colname_media_documents_date,
        R.string.colname_media_documents_size};

    /**
     * Joins the toString of the inherited BACKUP_ID, volumeName and id with commas.
     */
    public static final String columnList = TextUtils.join(",", new ColumnSpec[]{BACKUP_ID, volumeName, id});


    /**
     * Hands null to ColumnSet in place of a cursor; protected, so only subclasses and this package
     * can use it.
     */
    protected FilesColumns() {
        super(null);
    }

    @Override
    public ColumnSpec[] getColumns() {
        return allColumns;
    }
}
