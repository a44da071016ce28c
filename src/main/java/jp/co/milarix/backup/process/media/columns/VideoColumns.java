/*
 * Describes the media_videos backup table through several arrays that share the same ColumnSpec
 * objects. buildColumns turns the 25 provider columns into allColumns, which getColumns returns.
 * COLUMNS gives the stored table's layout: BACKUP_ID first, then 27 columns in a different order
 * that also includes the two bucket columns. searchColumns and columnNameResIds feed the summary,
 * and columnList orders rows by backup id, volume and id. Everything is built during static
 * initialisation in source order, so a field has to be declared before any array that uses it.
 */
package jp.co.milarix.backup.process.media.columns;

import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.util.ColumnDefinition;

/**
 * Column layout for media_videos. MediaBackup and MediaTypeTable both refer to it under that key.
 */
public class VideoColumns extends ColumnSet {
    /**
     * These column fields are not final. allColumns, COLUMNS, the upper-case aliases and
     * columnList copy the references once, at class initialisation, so assigning a new ColumnSpec
     * to a field later changes none of them.
     */
    public static ColumnSpec volumeName = new ColumnSpec("volume_name", ColumnType.Text);
    public static ColumnSpec id = new ColumnSpec("_id", ColumnType.Long);
    public static ColumnSpec data = new ColumnSpec("_data", ColumnType.Text);
    public static ColumnSpec displayName = new ColumnSpec("_display_name", ColumnType.Text);
    public static ColumnSpec size = new ColumnSpec("_size", ColumnType.Long);
    public static ColumnSpec mimeType = new ColumnSpec("mime_type", ColumnType.Text);
    public static ColumnSpec dateAdded = new ColumnSpec("date_added", ColumnType.Long);
    public static ColumnSpec dateModified = new ColumnSpec("date_modified", ColumnType.Long);
    public static ColumnSpec title = new ColumnSpec("title", ColumnType.Text);
    public static ColumnSpec duration = new ColumnSpec("duration", ColumnType.Long);
    /**
     * Under the field name artistId, the column read is artist, and it is read as Text.
     */
    public static ColumnSpec artistId = new ColumnSpec("artist", ColumnType.Text);
    public static ColumnSpec album = new ColumnSpec("album", ColumnType.Text);
    public static ColumnSpec resolution = new ColumnSpec("resolution", ColumnType.Text);
    public static ColumnSpec description = new ColumnSpec("description", ColumnType.Text);
    public static ColumnSpec isPrivate = new ColumnSpec("isprivate", ColumnType.Integer);
    /**
     * latitude and longitude are the only Double columns; in allColumns they come before tags, in
     * COLUMNS after language.
     */
    public static ColumnSpec latitude = new ColumnSpec("latitude", ColumnType.Double);
    public static ColumnSpec longitude = new ColumnSpec("longitude", ColumnType.Double);
    public static ColumnSpec dateTaken = new ColumnSpec("datetaken", ColumnType.Long);
    public static ColumnSpec bookmark = new ColumnSpec("bookmark", ColumnType.Long);
    public static ColumnSpec width = new ColumnSpec("width", ColumnType.Integer);
    public static ColumnSpec height = new ColumnSpec("height", ColumnType.Integer);
    public static ColumnSpec tags = new ColumnSpec("tags", ColumnType.Text);
    public static ColumnSpec category = new ColumnSpec("category", ColumnType.Text);
    public static ColumnSpec language = new ColumnSpec("language", ColumnType.Text);
    public static ColumnSpec miniThumb = new ColumnSpec("mini_thumb_magic", ColumnType.Long);

    /** The backup id column every backup table leads with. */
    public static final ColumnSpec backupId = backupIdColumn;

    /**
     * Must follow the field declarations because static initialisers run in source order.
     */
    public static final ColumnSpec[] allColumns = buildColumns(new ColumnSpec[]{
            volumeName,
            id,
            data,
            displayName,
            size,
            mimeType,
            dateAdded,
            dateModified,
            title,
            duration,
            artistId,
            album,
            resolution,
            description,
            isPrivate,
            latitude,
            longitude,
            dateTaken,
            bookmark,
            width,
            height,
            tags,
            category,
            language,
            miniThumb});

    /**
     * Passed together with columnNameResIds into the media_videos SummarySpec. Both arrays hold
     * four entries, so change them together.
     */
    public static ColumnSpec bucketId = new ColumnSpec("bucket_id", ColumnType.Text);
    /**
     * Both bucket columns are declared after allColumns and are not part of it; they appear only
     * in COLUMNS, just before bookmark.
     */
    public static ColumnSpec bucketDisplayName = new ColumnSpec("bucket_display_name", ColumnType.Text);

    /** Names the docomo backup video extractor reads these columns under. */
    public static final ColumnSpec VOLUME_NAME = volumeName;
    /**
     * Each alias is the same object as its lower-case field, so code holding either name compares
     * equal by reference.
     */
    public static final ColumnSpec ID = id;
    public static final ColumnSpec DATA = data;
    public static final ColumnSpec MIME_TYPE = mimeType;
    public static final ColumnSpec DESCRIPTION = description;
    public static final ColumnSpec IS_PRIVATE = isPrivate;
    public static final ColumnSpec LATITUDE = latitude;
    public static final ColumnSpec LONGITUDE = longitude;
    public static final ColumnSpec RESOLUTION = resolution;
    public static final ColumnSpec TAGS = tags;
    public static final ColumnSpec CATEGORY = category;
    public static final ColumnSpec LANGUAGE = language;

    /** The columns of the media_videos table, in its column order. */
    public static final ColumnDefinition[] COLUMNS = toDefinitions(new ColumnSpec[]{
            BACKUP_ID, volumeName, id, data, displayName, size, mimeType, dateAdded,
            dateModified, title, duration, artistId, album, resolution, description, isPrivate,
            tags, category, language, latitude, longitude, dateTaken, miniThumb, bucketId,
            bucketDisplayName, bookmark, width, height});

    /**
     * Read by position against columnNameResIds: title pairs with the title label, displayName
     * with the file label, dateTaken with the date label, and size with the size label.
     */
    public static final ColumnSpec[] searchColumns = {
        title,
        displayName,
        dateTaken,
        size};

    /**
     * These label ids are the image strings, so renaming an image label also renames the matching
     * video label.
     */
    public static final int[] columnNameResIds = {
        R.string.colname_media_images_title,
        R.string.colname_media_images_file,
        R.string.colname_media_images_date,
        R.string.colname_media_images_size};

    /**
     * Joins BACKUP_ID (through ColumnSet), volumeName and id by their toString with commas.
     */
    public static final String columnList = TextUtils.join(",", new ColumnSpec[]{BACKUP_ID, volumeName, id});

    /**
     * Protected and passes a null cursor to ColumnSet; no public way to create an instance exists
     * here.
     */
    protected VideoColumns() {
        super(null);
    }

    /**
     * Returns allColumns, the 25 provider columns, not COLUMNS, and it returns the shared array
     * itself.
     */
    @Override
    public ColumnSpec[] getColumns() {
        return allColumns;
    }
}
