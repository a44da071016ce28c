/*
 * Describes the t_meta_file_delete table with just two columns, a Long id and an Integer file
 * type, paired with the entry MetaFileDelete.csv. ID overrides getHeaderName to return "id" for
 * the "_id" column, and getDefinitions returns the static two-entry COLUMNS array.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class MetaFileDeleteColumns extends ColumnDefinitions {
	
	// テーブル名
	public final static String TABLE_NAME = "t_meta_file_delete";
		
	public final static String ENTRY_NAME = "MetaFileDelete.csv";
		
	/**
	 * ローカル データ ID
	 */
	public static final ColumnDefinition ID = new ColumnDefinition(
			"_id",	ColumnType.Long) {
				@Override
				public String getHeaderName() {
					return "id";
				}
			};
	
	/**
	 * 情報タイプ
	 */
	public static final ColumnDefinition FILE_TYPE = new ColumnDefinition(
			"file_type",	ColumnType.Integer);
	
	/** カラム定義の一覧 */
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] { 	ID,
			                                                                    FILE_TYPE		};

	public MetaFileDeleteColumns(Cursor cursor) {
		super(cursor);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		// Returns the same two-entry array, ID then FILE_TYPE, on each call.
		return COLUMNS;
	}
}
