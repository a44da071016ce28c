/*
 * Describes the t_registered_thumbnail table, which holds an _id, file name, local path and byte
 * size for each registered thumbnail. The constructor forwards a Cursor to ColumnDefinitions, and
 * getDefinitions returns the static COLUMNS array.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/**
 * ライブフォルダへ登録済みのサムネイルデータ管理
 */
public class RegisteredThumbnailColumns extends ColumnDefinitions {

	// テーブル名
	public final static String TABLE_NAME = "t_registered_thumbnail";
	
	/**
	 * ローカル データ ID
	 */
	public static final ColumnDefinition _ID = new ColumnDefinition("_id", ColumnType.Long);
	
    /**
     * ファイル名
     */
    public static final ColumnDefinition FILE_NAME = new ColumnDefinition("file_name", ColumnType.Text);
	
    /**
     * ローカル・パス
     */
    public static final ColumnDefinition LOCAL_PATH = new ColumnDefinition("local_path", ColumnType.Text);
	
    /**
     * ファイルサイズ（バイト）
     */
    public static final ColumnDefinition FILE_SIZE = new ColumnDefinition("file_size", ColumnType.Long);
	
	/**
	 * カラム定義の一覧
	 */
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
		_ID,
		FILE_NAME,
		LOCAL_PATH,
		FILE_SIZE,
	};

	public RegisteredThumbnailColumns(Cursor cursor) {
		super(cursor);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		// The trailing comma after FILE_SIZE adds no element, so the shared array holds four
		// definitions with _ID first.
		return COLUMNS;
	}
}
