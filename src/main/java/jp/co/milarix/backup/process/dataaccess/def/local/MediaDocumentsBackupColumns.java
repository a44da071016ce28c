/*
 * Defines the columns backed up for documents under the name media_documents. The full list feeds
 * the CSV packager, and a three-column subset with matching string resources feeds the summary
 * packager.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class MediaDocumentsBackupColumns extends AbstractBackupColumns {

	public static final String BACKUP_NAME = "media_documents";
	
	/**
	 * These definitions are public static but not final. The arrays below copy the references at
	 * class load, so reassigning a field later leaves them unchanged.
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
	
	public static ColumnDefinition MEDIA_TYPE = new ColumnDefinition("media_type", ColumnType.Text);
	
	public static ColumnDefinition PARENT = new ColumnDefinition("parent", ColumnType.Integer);

	public static final ColumnDefinition[]  COLUMNS=mergeCommons(new ColumnDefinition[]{
		VOLUME_NAME,_ID,_DATA,_SIZE, _DISPLAY_NAME, MIME_TYPE, TITLE, DATE_ADDED,
		DATE_MODIFIED, MEDIA_TYPE, PARENT});
	
	public static final ColumnDefinition[] SUMMARY_COLUMNS = {
		TITLE, DATE_MODIFIED, _SIZE
	};
	
	/**
	 * Same length and order as SUMMARY_COLUMNS, so TITLE, DATE_MODIFIED and _SIZE pair with the
	 * file, date and size strings.
	 */
	public static final int[] SUMMARY_COLUMN_NAME_RES_ID = {
		R.string.colname_media_documents_file,
		R.string.colname_media_documents_date,
		R.string.colname_media_documents_size
	};
	
	/**
	 * BACKUP_ID is not declared in this class, so it is inherited from the base class.
	 * TextUtils.join joins each definition's toString with commas, in the order backup id, volume
	 * name, _id.
	 */
	public static final String UNIQUE_SORT_ORDER =
			TextUtils.join(",", new ColumnDefinition[]{
					BACKUP_ID,
					VOLUME_NAME, _ID});  
	
	public MediaDocumentsBackupColumns(Cursor cursor) {
		super(cursor);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
