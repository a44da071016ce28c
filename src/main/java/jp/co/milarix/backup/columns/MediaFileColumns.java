package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/**
 * Column definitions for the table t_media_file.
 */
public class MediaFileColumns extends ColumnDefinitions {
	
	// テーブル名
	public final static String TABLE_NAME = "t_media_file";
	
	/**
	 * ローカル データ ID
	 */
	public static final ColumnDefinition _ID = new ColumnDefinition("_id",	ColumnType.Long);
	
	/**
	 * パス
	 */
	public static final ColumnDefinition DATA = new ColumnDefinition("data",	ColumnType.Text);
	
	/**
	 * サイズ
	 */
	public static final ColumnDefinition SIZE = new ColumnDefinition("size",	ColumnType.Long);
	
	/**
	 * ファイル名
	 */
	public static final ColumnDefinition FILE_NAME = new ColumnDefinition("file_name",	ColumnType.Text);
	
	/**
	 * カラム定義の一覧
	 */
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
			_ID, DATA, SIZE, FILE_NAME };

	public MediaFileColumns(Cursor cursor) {
		super(cursor);
	}

	/**
	 * Returns the shared static array _ID, DATA, SIZE, FILE_NAME; _ID and SIZE are declared with
	 * ColumnType.Long, DATA and FILE_NAME with ColumnType.Text.
	 */
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
