/*
 * Describes the columns of a contact photo row as typed column definitions over the given cursor:
 * a blob column for the image data, and text columns for a local version and a sync error. The six
 * local definitions are merged with SYNC_COLUMNS from SyncColumns4 once, at class initialisation,
 * and getDefinitions returns that same array.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/**
 * Contact: 画像用カラム定義
 *
 */
public class Contact4PhotosColumns extends ColumnDefinitions implements
		SyncColumns4 {
	/** ID */
	public static final ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);

	/** サーバーに存在するかどうか */
	public static final ColumnDefinition EXISTS_ON_SERVER = new ColumnDefinition(
			"exists_on_server", ColumnType.Integer);

	/** 個人ID */
	public static final ColumnDefinition PERSON_ID = new ColumnDefinition(
			"person", ColumnType.Long);

	/** ローカルバージョン */
	public static final ColumnDefinition LOCAL_VERSION = new ColumnDefinition(
			"local_version", ColumnType.Text);

	/** 画像データ */
	public static final ColumnDefinition DATA = new ColumnDefinition("data",
			ColumnType.Blob);

	/** Syncエラー情報 */
	public static final ColumnDefinition SYNC_ERROR = new ColumnDefinition(
			"sync_error", ColumnType.Text);

	/** 全カラム */
	static final ColumnDefinition[] COLUMNS = merge(new ColumnDefinition[] {
			_ID, EXISTS_ON_SERVER, PERSON_ID, LOCAL_VERSION, DATA, SYNC_ERROR },
			SYNC_COLUMNS);

	/**
	 * コンストラクタ
	 * @param cursor 元カーソル
	 */
	public Contact4PhotosColumns(Cursor cursor) {
		super(cursor);
	}

	/**
	 * Returns the merged array built at class initialisation; note that PERSON_ID is listed under
	 * the column name person, not person_id.
	 */
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
