/*
 * Defines the columns backed up for images under the name media_images. Beyond the common file
 * fields, it includes location, date taken, orientation and bucket data. The full list feeds the
 * CSV packager, and the four-column summary subset with its string resources feeds the summary
 * packager. The sort order keys rows by backup id, volume name and _id.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class MediaImagesBackupColumns extends AbstractBackupColumns {

	public static final String BACKUP_NAME = "media_images";
	
	/**
	 * These are public static but not final. The arrays below capture these references at class
	 * load, so the arrays must be declared after them, and reassigning a field later does not
	 * update COLUMNS or SUMMARY_COLUMNS.
	 */
	public static ColumnDefinition VOLUME_NAME = new ColumnDefinition("volume_name", ColumnType.Text);
	
	public static ColumnDefinition _ID = new ColumnDefinition("_id", ColumnType.Long);
	
	public static ColumnDefinition _DATA = new ColumnDefinition("_data", ColumnType.Text);
	
	public static ColumnDefinition _SIZE = new ColumnDefinition("_size", ColumnType.Long);
	
	public static ColumnDefinition _DISPLAY_NAME = new ColumnDefinition("_display_name", ColumnType.Text);
	
	public static ColumnDefinition MIME_TYPE = new ColumnDefinition("mime_type", ColumnType.Text);
	
	public static ColumnDefinition TITLE = new ColumnDefinition("title", ColumnType.Text);
	
	public static ColumnDefinition DATE_ADDED = new ColumnDefinition("date_added", ColumnType.Long);
	
	public static ColumnDefinition DATE_MODIFIED = new ColumnDefinition("date_modified", ColumnType.Long);
	
	public static ColumnDefinition DESCRIPTION = new ColumnDefinition("description", ColumnType.Text);
	
	public static ColumnDefinition PICASA_ID = new ColumnDefinition("picasa_id", ColumnType.Text);
	
	public static ColumnDefinition ISPRIVATE = new ColumnDefinition("isprivate", ColumnType.Integer);
	
	public static ColumnDefinition LATITUDE = new ColumnDefinition("latitude", ColumnType.Double);
	
	public static ColumnDefinition LONGITUDE = new ColumnDefinition("longitude", ColumnType.Double);
	
	public static ColumnDefinition DATETAKEN = new ColumnDefinition("datetaken", ColumnType.Long);
	
	public static ColumnDefinition ORIENTATION = new ColumnDefinition("orientation", ColumnType.Integer);

	public static ColumnDefinition MINI_THUMB_MAGIC = new ColumnDefinition("mini_thumb_magic", ColumnType.Long);
	
	public static ColumnDefinition BUCKET_ID = new ColumnDefinition("bucket_id", ColumnType.Text);
	
	public static ColumnDefinition BUCKET_DISPLAY_NAME = new ColumnDefinition("bucket_display_name", ColumnType.Text);

	
	/**
	 * The nineteen definitions listed here go through mergeCommons in this order, and the result
	 * is what getDefinitions returns.
	 */
	public static final ColumnDefinition[]  COLUMNS=mergeCommons(new ColumnDefinition[]{
		VOLUME_NAME,_ID,_DATA,_SIZE, _DISPLAY_NAME, MIME_TYPE, TITLE, DATE_ADDED,
		DATE_MODIFIED, DESCRIPTION, PICASA_ID, ISPRIVATE, LATITUDE, LONGITUDE,
		DATETAKEN, ORIENTATION, MINI_THUMB_MAGIC, BUCKET_ID, BUCKET_DISPLAY_NAME});
	
	public static final ColumnDefinition[] SUMMARY_COLUMNS = {
		TITLE, _DISPLAY_NAME, DATETAKEN, _SIZE
	};
	
	/**
	 * This array runs parallel to SUMMARY_COLUMNS. Index 0 pairs TITLE with the title string, 1
	 * pairs _DISPLAY_NAME with file, 2 pairs DATETAKEN with date, and 3 pairs _SIZE with size. A
	 * new summary column needs a string at the same index here.
	 */
	public static final int[] SUMMARY_COLUMN_NAME_RES_ID = {
		R.string.colname_media_images_title,
		R.string.colname_media_images_file,
		R.string.colname_media_images_date,
		R.string.colname_media_images_size
	};
	
	/**
	 * BACKUP_ID is inherited from the base class, and the join separates each definition's
	 * toString with commas.
	 */
	public static final String UNIQUE_SORT_ORDER =
			TextUtils.join(",", new ColumnDefinition[]{
					BACKUP_ID,
					VOLUME_NAME, _ID});  
	
	public MediaImagesBackupColumns(Cursor cursor) {
		super(cursor);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
