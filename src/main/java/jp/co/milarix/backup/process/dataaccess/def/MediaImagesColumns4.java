/*
 * Defines the image list columns as eighteen name-and-type pairs, from id, path, size and name
 * through description, location, capture time, orientation and bucket fields. They are gathered in
 * COLUMNS, which getDefinitions returns to the ColumnDefinitions base; the constructor just
 * forwards its cursor there.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/**
 * 画像一覧カラム定義.
 *
 */
public class MediaImagesColumns4 extends ColumnDefinitions {
	public final static ColumnDefinition _ID = new ColumnDefinition("_id",ColumnType.Long);
	public final static ColumnDefinition _DATA = new ColumnDefinition("_data",ColumnType.Text);
	public final static ColumnDefinition _SIZE = new ColumnDefinition("_size",ColumnType.Long);
	public final static ColumnDefinition _DISPLAY_NAME = new ColumnDefinition("_display_name",ColumnType.Text);
	public final static ColumnDefinition MIME_TYPE = new ColumnDefinition("mime_type",ColumnType.Text);
	public final static ColumnDefinition TITLE = new ColumnDefinition("title",ColumnType.Text);
	public final static ColumnDefinition DATE_ADDED = new ColumnDefinition("date_added",ColumnType.Long);
	public final static ColumnDefinition DATE_MODIFIED = new ColumnDefinition("date_modified",ColumnType.Long);
	public final static ColumnDefinition DESCRIPTION = new ColumnDefinition("description",ColumnType.Text);
	public final static ColumnDefinition PICASA_ID = new ColumnDefinition("picasa_id",ColumnType.Text);
	public final static ColumnDefinition ISPRIVATE = new ColumnDefinition("isprivate",ColumnType.Integer);
	/**
	 * Latitude and longitude are the only Double columns in this set; the other numeric ones are
	 * Long or Integer.
	 */
	public final static ColumnDefinition LATITUDE = new ColumnDefinition("latitude",ColumnType.Double);
	public final static ColumnDefinition LONGITUDE = new ColumnDefinition("longitude",ColumnType.Double);
	public final static ColumnDefinition DATETAKEN = new ColumnDefinition("datetaken",ColumnType.Long);
	public final static ColumnDefinition ORIENTATION = new ColumnDefinition("orientation",ColumnType.Integer);
	public final static ColumnDefinition MINI_THUMB_MAGIC = new ColumnDefinition("mini_thumb_magic",ColumnType.Long);
	/**
	 * bucket_id is typed Text although it is an id, unlike _id, which is Long.
	 */
	public final static ColumnDefinition BUCKET_ID = new ColumnDefinition("bucket_id",ColumnType.Text);
	public final static ColumnDefinition BUCKET_DISPLAY_NAME = new ColumnDefinition("bucket_display_name",ColumnType.Text);
	
	/**
	 * Holds every definition above in declaration order; leaving a constant out here keeps it out
	 * of getDefinitions.
	 */
	static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
			_ID,
			_DATA,
			_SIZE,
			_DISPLAY_NAME,
			MIME_TYPE,
			TITLE,
			DATE_ADDED,
			DATE_MODIFIED,
			DESCRIPTION,
			PICASA_ID,
			ISPRIVATE,
			LATITUDE,
			LONGITUDE,
			DATETAKEN,
			ORIENTATION,
			MINI_THUMB_MAGIC,
			BUCKET_ID,
			BUCKET_DISPLAY_NAME
	};

	public MediaImagesColumns4(Cursor cursor) {
		super(cursor);
	}

	/**
	 * Returns the same static array for every instance, so a change to one of its elements is seen
	 * by all of them.
	 */
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
