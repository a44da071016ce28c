/*
 * Describes the t_backup_line table as nine typed columns. Each row holds Long _id, backup_id and
 * record_id values, a volume name, an Integer selected_flag, a display name, a Long size, a title
 * and a path. The constructor passes a Cursor to ColumnDefinitions, and getDefinitions returns the
 * static COLUMNS array.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/**
 * Navi用テーブル
 * バックアップ明細データ
 */
public class BackupLineColumns extends ColumnDefinitions {
	
	/** テーブル名 */
	public final static String TABLE_NAME = "t_backup_line";
	
	/**
	 * ローカル データ ID
	 */
	public static final ColumnDefinition _ID = new ColumnDefinition("_id", ColumnType.Long);

	/**
	 * バックアップID
	 */
	public static final ColumnDefinition BACKUP_ID = new ColumnDefinition("backup_id", ColumnType.Long);
	
	/** ボリューム名 */
	public static final ColumnDefinition VOLUME_NAME = new ColumnDefinition("volume_name", ColumnType.Text);
	
	/** レコードID */
	public static final ColumnDefinition RECORD_ID = new ColumnDefinition("record_id", ColumnType.Long);
	
	/** 識別フラグ */
	public static final ColumnDefinition SELECTED_FLAG = new ColumnDefinition("selected_flag", ColumnType.Integer);
	
	/** サマリ */
	public static final ColumnDefinition DISPLAY_NAME = new ColumnDefinition("display_name", ColumnType.Text);
	
	/** サイズ */
	public static final ColumnDefinition SIZE = new ColumnDefinition("size", ColumnType.Long);
	
	/** タイトル */
	public static final ColumnDefinition TITLE = new ColumnDefinition("title", ColumnType.Text);

	/** パス */
	public static final ColumnDefinition LINE_PATH = new ColumnDefinition("line_path", ColumnType.Text);

	/** カラム定義の一覧 */
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[]{
		_ID,
		BACKUP_ID,
		VOLUME_NAME,
		RECORD_ID,
		SELECTED_FLAG,
		DISPLAY_NAME,
		SIZE,
		TITLE,
		LINE_PATH
	};
	
	/**
	 * Naviバックアップ明細テーブル
	 * @param cursor カーソル
	 */
	public BackupLineColumns(Cursor cursor) {
		// Forwards the cursor unchanged to the superclass; the class adds no fields beyond its
		// static definitions.
		super(cursor);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		// Returns the shared nine-entry array; a column added as a constant must also be added to
		// COLUMNS, or getDefinitions will not include it.
		return COLUMNS;
	}
}
