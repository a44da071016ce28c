/*
 * Describes a browser history table as eight column specs, each pairing a column name with a value
 * type, and hands them back in one fixed order from getColumns.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class BrowserHistory extends MappedCursor {
	/**
	 * ID
	 */
	public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
	
	/**
	 * タイトル
	 */
	public static final ColumnSpec TITLE = new ColumnSpec("title", ColumnType.Text);
	
	/**
	 * URL
	 */
	public static final ColumnSpec URL = new ColumnSpec("url", ColumnType.Text);
	
	/**
	 * アクセス回数
	 */
	public static final ColumnSpec VISITS = new ColumnSpec("visits", ColumnType.Integer);
	
	/**
	 * 日付
	 */
	public static final ColumnSpec DATE = new ColumnSpec("date", ColumnType.Long);
	
	/**
	 * 作成日時
	 */
	public static final ColumnSpec CREATED = new ColumnSpec("created", ColumnType.Long);
	
	/**
	 * ブックマーク
	 */
	public static final ColumnSpec BOOKMARK = new ColumnSpec("bookmark", ColumnType.Integer);
	
	/**
	 * ファビコン
	 */
	public static final ColumnSpec FAVICON = new ColumnSpec("favicon", ColumnType.Blob);
	
	/**
	 * The order here is the order getColumns reports. Each spec field must be declared above this
	 * array, because static fields are set in textual order and a later one would still be null at
	 * this point.
	 */
	static final ColumnSpec[] COLUMNS = new ColumnSpec[] {
		ID,
		TITLE,
		URL,
		VISITS,
		DATE,
		CREATED,
		BOOKMARK,
		FAVICON,
	};
	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS;
	}

	protected BrowserHistory() {
		super(null);
	}
}
