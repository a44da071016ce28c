/*
 * Describes the t_account_data_cache table as five typed column definitions. Each row holds a
 * storage type and an account name, with used and total capacity stored as Long values. The
 * constructor hands a Cursor to the ColumnDefinitions superclass, and getDefinitions returns the
 * static COLUMNS array in declaration order.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/**
 * アカウント毎のデータ容量を保持します。
 */
public class AccountDataCacheColumns extends ColumnDefinitions {

	// テーブル名
	public final static String TABLE_NAME = "t_account_data_cache";

	/**
	 * ローカル データ ID
	 */
	public static final ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);

	/**
	 * 保存先の種別
	 */
	public static final ColumnDefinition STORAGE_TYPE = new ColumnDefinition(
			"storage_type", ColumnType.Integer);

	/**
	 * アカウント名
	 */
	public static final ColumnDefinition ACCOUNT_NAME = new ColumnDefinition(
			"account_name", ColumnType.Text);

	/**
	 * 使用済み容量
	 */
	public static final ColumnDefinition USED_CAPACITY = new ColumnDefinition(
			"used_capacity", ColumnType.Long);

	/**
	 * 全容量
	 */
	public static final ColumnDefinition TOTAL_CAPACITY = new ColumnDefinition(
			"total_capacity", ColumnType.Long);
	/**
	 * カラム定義の一覧
	 */
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
			_ID, STORAGE_TYPE, ACCOUNT_NAME, USED_CAPACITY, TOTAL_CAPACITY };

	/**
	 * Passes the cursor straight to the superclass; this class adds no instance state of its own.
	 */
	public AccountDataCacheColumns(Cursor cursor) {
		super(cursor);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		// Returns the same shared static array on every call, so callers see the order _ID,
		// STORAGE_TYPE, ACCOUNT_NAME, USED_CAPACITY, TOTAL_CAPACITY.
		return COLUMNS;
	}
}
