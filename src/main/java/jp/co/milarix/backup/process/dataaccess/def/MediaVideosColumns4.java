/*
 * Defines the video media columns as twenty-four name-and-type pairs. They cover file identity and
 * timestamps, duration, artist and album text, descriptive tags, location, capture time, thumbnail
 * and bucket fields, and a bookmark. COLUMNS collects them, getDefinitions hands that array to the
 * ColumnDefinitions base, and the constructor only forwards its cursor to that base.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class MediaVideosColumns4 extends ColumnDefinitions {
	public final static ColumnDefinition _ID = new ColumnDefinition("_id",ColumnType.Long);
	public final static ColumnDefinition _DATA = new ColumnDefinition("_data",ColumnType.Text);
	public final static ColumnDefinition _DISPLAY_NAME = new ColumnDefinition("_display_name",ColumnType.Text);
	public final static ColumnDefinition _SIZE = new ColumnDefinition("_size",ColumnType.Long);
	public final static ColumnDefinition MIME_TYPE = new ColumnDefinition("mime_type",ColumnType.Text);
	public final static ColumnDefinition DATE_ADDED = new ColumnDefinition("date_added",ColumnType.Long);
	public final static ColumnDefinition DATE_MODIFIED = new ColumnDefinition("date_modified",ColumnType.Long);
	public final static ColumnDefinition TITLE = new ColumnDefinition("title",ColumnType.Text);
	/**
	 * duration and, further down, bookmark are Long columns, as are the date and size fields.
	 */
	public final static ColumnDefinition DURATION = new ColumnDefinition("duration",ColumnType.Long);
	public final static ColumnDefinition ARTIST = new ColumnDefinition("artist",ColumnType.Text);
	public final static ColumnDefinition ALBUM = new ColumnDefinition("album",ColumnType.Text);
	/**
	 * resolution is typed Text, one string rather than separate numeric parts.
	 */
	public final static ColumnDefinition RESOLUTION = new ColumnDefinition("resolution",ColumnType.Text);
	public final static ColumnDefinition DESCRIPTION = new ColumnDefinition("description",ColumnType.Text);
	/**
	 * isprivate is an Integer flag, as in the image column set.
	 */
	public final static ColumnDefinition ISPRIVATE = new ColumnDefinition("isprivate",ColumnType.Integer);
	public final static ColumnDefinition TAGS = new ColumnDefinition("tags",ColumnType.Text);
	public final static ColumnDefinition CATEGORY = new ColumnDefinition("category",ColumnType.Text);
	public final static ColumnDefinition LANGUAGE = new ColumnDefinition("language",ColumnType.Text);
	/**
	 * Latitude and longitude are the only Double-typed columns here.
	 */
	public final static ColumnDefinition LATITUDE = new ColumnDefinition("latitude",ColumnType.Double);
	public final static ColumnDefinition LONGITUDE = new ColumnDefinition("longitude",ColumnType.Double);
	public final static ColumnDefinition DATETAKEN = new ColumnDefinition("datetaken",ColumnType.Long);
	public final static ColumnDefinition MINI_THUMB_MAGIC = new ColumnDefinition("mini_thumb_magic",ColumnType.Long);
	public final static ColumnDefinition BUCKET_ID = new ColumnDefinition("bucket_id",ColumnType.Text);
	public final static ColumnDefinition BUCKET_DISPLAY_NAME = new ColumnDefinition("bucket_display_name",ColumnType.Text);
	public final static ColumnDefinition BOOKMARK = new ColumnDefinition("bookmark",ColumnType.Long);

	/**
	 * Package-private, unlike the public column constants; it lists all twenty-four in declaration
	 * order, and a constant left out here is not returned by getDefinitions.
	 */
	final static ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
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
	};

	public MediaVideosColumns4(Cursor cursor) {
		super(cursor);
	}

	/**
	 * Returns the static array directly, so every instance shares one column list.
	 */
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
