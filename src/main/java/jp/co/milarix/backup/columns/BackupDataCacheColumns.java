/*
 * Describes the t_backup_data_cache table, which keeps a count for each data group type and data
 * type, all as Integer columns beside a Long _id. The constructor hands a Cursor to
 * ColumnDefinitions, and getDefinitions returns the static COLUMNS array.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/*
 * Naviでの中間データテーブル
 * データ種別毎の件数を保持します。
 */
public class BackupDataCacheColumns extends ColumnDefinitions {

	// テーブル名
	public final static String TABLE_NAME = "t_backup_data_cache";
	
	// ローカル データ ID
	public static final ColumnDefinition _ID = new ColumnDefinition("_id",ColumnType.Long);
	
	//データグループ タイプ
	public static final ColumnDefinition DATA_GROUP_TYPE = new ColumnDefinition("data_group_type", ColumnType.Integer);
	
	//データ タイプ
	public static final ColumnDefinition DATA_TYPE = new ColumnDefinition("data_type", ColumnType.Integer);
	
	//件数
	public static final ColumnDefinition COUNT = new ColumnDefinition("count", ColumnType.Integer);
	
	// カラム定義の一覧
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {_ID, DATA_GROUP_TYPE, DATA_TYPE, COUNT };

	public BackupDataCacheColumns(Cursor cursor) {
		super(cursor);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		// Order is _ID, DATA_GROUP_TYPE, DATA_TYPE, COUNT, and every call returns this same array
		// instance.
		return COLUMNS;
	}
}
