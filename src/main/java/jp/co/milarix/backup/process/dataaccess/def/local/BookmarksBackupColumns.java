/*
 * Declares the columns of the bookmarks backup entry, each with a column name and a value type.
 * COLUMNS passes the entry's own columns through the inherited mergeCommons, and getDefinitions
 * returns that array. The two SUMMARY arrays are parallel: element i of the resource array labels
 * element i of the column array. For example, colname_bookmark_title labels TITLE.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class BookmarksBackupColumns extends AbstractBackupColumns {

	public static final String BACKUP_NAME = "bookmarks";
	
	public static ColumnDefinition _ID = new ColumnDefinition("_id", ColumnType.Long);
	public static ColumnDefinition TITLE = new ColumnDefinition("title", ColumnType.Text);
	public static ColumnDefinition URL = new ColumnDefinition("url", ColumnType.Text);
	public static ColumnDefinition VISITS = new ColumnDefinition("visits", ColumnType.Integer);
	public static ColumnDefinition DATE = new ColumnDefinition("date", ColumnType.Long);
	public static ColumnDefinition CREATED = new ColumnDefinition("created", ColumnType.Long);
	public static ColumnDefinition BOOKMARK = new ColumnDefinition("bookmark", ColumnType.Integer);
	public static ColumnDefinition FAVICON = new ColumnDefinition("favicon", ColumnType.Blob);

	public static final ColumnDefinition[] COLUMNS = mergeCommons(new ColumnDefinition[]{
			_ID,TITLE,URL,VISITS,DATE,CREATED,BOOKMARK,FAVICON
			});
	
	/**
	 * Must stay the same length and order as SUMMARY_COLUMN_NAME_RES_ID, because the two arrays
	 * are paired by index.
	 */
	public static final ColumnDefinition[] SUMMARY_COLUMNS = {
		TITLE,URL
	};
	
	public static final int[] SUMMARY_COLUMN_NAME_RES_ID = {
		R.string.colname_bookmark_title, R.string.colname_bookmark_url
	};

	public BookmarksBackupColumns(Cursor c) {
		super(c);
	}

	/**
	 * TextUtils.join calls toString on each element and puts commas between them, so the result
	 * sorts by backup id, then url, then _id. BACKUP_ID is available here because the superclass
	 * is initialised before this class.
	 */
	public static final String UNIQUE_SORT_ORDER = TextUtils.join(",", new ColumnDefinition[]{BACKUP_ID, URL, _ID});
	
	/**
	 * Returns the same static array on every call, not a copy.
	 */
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
