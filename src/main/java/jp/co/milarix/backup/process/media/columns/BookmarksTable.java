/*
 * Lists the eight bookmark columns for backup and restore, including the favicon as a blob.
 * ContentTableMapper uses COLUMNS and JOINED_COLUMNS under category 4. TableRegistryImpl uses
 * TITLE_URL_COLUMNS with the matching LABEL_RES_IDS, title first and URL second.
 */
package jp.co.milarix.backup.process.media.columns;

import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * ブックマーク情報復旧用
 *
 */
public class BookmarksTable extends ColumnSet {
	/** _ID */
	public static ColumnSpec ID = new ColumnSpec(
			"_id", ColumnType.Long);
	/** TITLE */
	public static ColumnSpec TITLE = new ColumnSpec(
			"title", ColumnType.Text);
	/** URL */
	public static ColumnSpec URL = new ColumnSpec(
			"url", ColumnType.Text);
	/** VISITS */
	public static ColumnSpec VISITS = new ColumnSpec(
			"visits", ColumnType.Integer);
	/** DATE */
	public static ColumnSpec DATE = new ColumnSpec(
			"date", ColumnType.Long);
	/** CREATED */
	public static ColumnSpec CREATED = new ColumnSpec(
			"created", ColumnType.Long);
	/** BOOKMARK */
	public static ColumnSpec BOOKMARK = new ColumnSpec(
			"bookmark", ColumnType.Integer);
	/** FAVICON */
	public static ColumnSpec FAVICON = new ColumnSpec(
			"favicon", ColumnType.Blob);
	
	/**
	 * The full column list returned by getColumns. FAVICON is the only Blob-typed column, so rows
	 * carry binary data as well as text.
	 */
	public static final ColumnSpec[] COLUMNS = columnsOf(new ColumnSpec[] {
		ID, 
		TITLE,
		URL,
		VISITS,
		DATE,
		CREATED,
		BOOKMARK,
		FAVICON
	});
	
	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS;
	}
	
	/**
	 * Null cursor. Other code reaches this class through its static specs, and the protected
	 * constructor limits creation to subclasses and this package.
	 */
	protected BookmarksTable() {
		super(null);
	}
	
	/** 表示項目 */
	public static final ColumnSpec[] TITLE_URL_COLUMNS = new ColumnSpec[] {
		TITLE,
		URL,
	};
	/** 表示項目名 */
	public static final int[] LABEL_RES_IDS = new int[] {
		R.string.colname_bookmark_title,
		R.string.colname_bookmark_url,
	};
	
	/**
	 * keyColumn, URL and ID, joined with commas once at class load from each element's toString.
	 * ContentTableMapper passes this as the bookmarks selection when packing.
	 */
	public static final String JOINED_COLUMNS = TextUtils.join(",", new ColumnSpec[] {
		keyColumn,
		URL,
		ID
	});
}
