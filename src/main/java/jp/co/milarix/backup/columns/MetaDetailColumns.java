/*
 * Describes the t_meta_detail table: for each MetaFile id, a data group type and data type, with
 * their item count and Long size. ID overrides getHeaderName to give "id" for the "_id" column.
 * ENTRY_NAME pairs the table with MetaDetail.csv, and getDefinitions returns the six definitions
 * in COLUMNS.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class MetaDetailColumns extends ColumnDefinitions {
	
	// テーブル名
	public final static String TABLE_NAME = "t_meta_detail";
	
	public final static String ENTRY_NAME = "MetaDetail.csv";
		
	/**
	 * ローカル データ ID
	 */
	public static final ColumnDefinition ID = new ColumnDefinition(
			"_id",	ColumnType.Long) {
				// Same override as the other Meta tables: the header is id, while the column name
				// stays _id and the type Long.
				@Override
				public String getHeaderName() {
					return "id";
				}
			};
			
	/**
	 * MetaFile ID
	 */
	public static final ColumnDefinition META_FILE_ID = new ColumnDefinition(
			"meta_file_id",	ColumnType.Long);
	
	/**
	 * データグループ タイプ
	 */		
	public static final ColumnDefinition DATA_GROUP_TYPE = new ColumnDefinition(
			"data_group_type",	ColumnType.Integer);
	
	/**
	 * データタイプ
	 */
	public static final ColumnDefinition DATA_TYPE = new ColumnDefinition(
			"data_type",	ColumnType.Integer);
	
	/**
	 * データ件数
	 */
	public static final ColumnDefinition DATA_COUNT = new ColumnDefinition(
			"data_count",	ColumnType.Integer);
	
	/**
	 * データサイズ
	 */
	public static final ColumnDefinition DATA_SIZE = new ColumnDefinition(
			"data_size",	ColumnType.Long);
	
	/** カラム定義の一覧 */
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] { 	ID,
																				META_FILE_ID,
																				DATA_GROUP_TYPE,
																				DATA_TYPE,
																				DATA_COUNT,
																				DATA_SIZE };

	public MetaDetailColumns(Cursor cursor) {
		super(cursor);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		// Order is ID, META_FILE_ID, DATA_GROUP_TYPE, DATA_TYPE, DATA_COUNT, DATA_SIZE, and each
		// call returns the same array object.
		return COLUMNS;
	}
}
