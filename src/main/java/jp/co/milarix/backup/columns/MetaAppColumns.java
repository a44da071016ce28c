/*
 * Describes the t_meta_app table as seven columns: a MetaFile id, app name, package, icon, version
 * and Long size for each app. The ID definition overrides getHeaderName to return "id", while its
 * column name stays "_id". ENTRY_NAME pairs the table with MetaApp.csv, and getDefinitions returns
 * the static COLUMNS array.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class MetaAppColumns extends ColumnDefinitions {
	
	// テーブル名
	public final static String TABLE_NAME = "t_meta_app";
	
	public final static String ENTRY_NAME = "MetaApp.csv";
	
	/**
	 * ローカル データ ID
	 */
	public static final ColumnDefinition ID = new ColumnDefinition(
			"_id",	ColumnType.Long) {
				// Anonymous subclass: only getHeaderName changes, so the column keeps the name _id
				// and type Long while its header reads id.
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
	 * アプリ名
	 */		
	public static final ColumnDefinition APP_NAME = new ColumnDefinition(
			"app_name",	ColumnType.Text);
	
	/**
	 * パッケージ名
	 */
	public static final ColumnDefinition PACKAGE_NAME = new ColumnDefinition(
			"package_name",	ColumnType.Text);
	
	/**
	 * アイコン
	 */
	public static final ColumnDefinition APP_ICON = new ColumnDefinition(
			"app_icon",	ColumnType.Text);
	
	/**
	 * バージョン
	 */
	public static final ColumnDefinition APP_VERSION = new ColumnDefinition(
			"app_version",	ColumnType.Text);
	
	/**
	 * サイズ
	 */
	public static final ColumnDefinition APP_SIZE = new ColumnDefinition(
			"app_size",	ColumnType.Long);
	
	/** カラム定義の一覧 */
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] { 	ID,
																				META_FILE_ID,
																				APP_NAME,
																				PACKAGE_NAME,
																				APP_ICON,
																				APP_VERSION,
																				APP_SIZE };

	public MetaAppColumns(Cursor cursor) {
		super(cursor);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		// Returns the shared seven-entry array; a new constant reaches callers of getDefinitions
		// only once it is added here.
		return COLUMNS;
	}
}
