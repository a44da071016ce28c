/*
 * Defines the six columns of the application list table and a fixed sort order. ContentTableMapper
 * registers COLUMNS, with SORT_ORDER as its selection, under category 12.
 */
package jp.co.milarix.backup.process.media.columns;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

public class ApplicationListTable extends ColumnSet {

	/** パッケージ名 */
	public static ColumnSpec PACKAGE_NAME = new ColumnSpec(
			"package_name", ColumnType.Text);
	
	/** アプリケーション名 */
	public static ColumnSpec APP_NAME = new ColumnSpec(
			"app_name", ColumnType.Text);
	
	/** アイコン */
	public static ColumnSpec APP_ICON = new ColumnSpec(
			"app_icon", ColumnType.Text);
	
	/** 最終更新日時 */
	public static ColumnSpec LAST_UPDATE_DATE = new ColumnSpec(
			"last_update_date", ColumnType.Long);
	
	/** バージョン */
	public static ColumnSpec APP_VERSION = new ColumnSpec(
			"app_version", ColumnType.Text);
	
	/** アプリケーションのサイズ */
	public static ColumnSpec APP_SIZE = new ColumnSpec(
			"app_size", ColumnType.Long);
	
	public static final ColumnSpec[] COLUMNS = columnsOf(new ColumnSpec[] {
			PACKAGE_NAME, 
			APP_NAME, 
			APP_ICON, 
			LAST_UPDATE_DATE, 
			APP_VERSION, 
			APP_SIZE
			});
	
	/**
	 * Yields "last_update_date desc,app_name asc,package_name asc": the most recently updated
	 * entries come first, with ties broken by name and then by package.
	 */
	public static final String SORT_ORDER = 
			LAST_UPDATE_DATE.name + " desc," +
			APP_NAME.name + " asc," +
			PACKAGE_NAME.name + " asc";	
	
	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS;
	}
	
	/**
	 * Protected, with a null cursor, so only subclasses or classes in this package can create
	 * instances.
	 */
	protected ApplicationListTable() {
		super(null);
	}
}
