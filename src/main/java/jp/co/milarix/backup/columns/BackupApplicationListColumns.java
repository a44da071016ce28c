/*
 * Describes the t_backup_application_list table as four column definitions: package name, app name
 * and icon as Text, and the last update time as Long. The constructor forwards a Cursor to
 * ColumnDefinitions, and getDefinitions returns the static COLUMNS array.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/**
 * バックアップアプリケーションリストテーブル
 */
public class BackupApplicationListColumns extends ColumnDefinitions {
	
	/** テーブル名 */
	public final static String TABLE = "t_backup_application_list";
	
	/** パッケージ名 */
	public static final ColumnDefinition PACKAGE_NAME = new ColumnDefinition("package_name", ColumnType.Text);
	
	/** アプリ名 */
	public static final ColumnDefinition APP_NAME = new ColumnDefinition("app_name", ColumnType.Text);
	
	/** アイコン */
	public static final ColumnDefinition APP_ICON = new ColumnDefinition("app_icon", ColumnType.Text);

	/** 外部からの最終アップデート日時 */
	public static final ColumnDefinition LAST_UPDATE_DATE = new ColumnDefinition("last_update_date", ColumnType.Long);

	/** カラム定義の一覧 */
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[]{
		PACKAGE_NAME,
		APP_NAME,
		APP_ICON,
		LAST_UPDATE_DATE,
	};
	
	/**
	 * コンストラクタ
	 * @param c
	 */
	public BackupApplicationListColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		// The trailing comma after LAST_UPDATE_DATE adds no element, so the returned shared array
		// has exactly four entries and no _id column.
		return COLUMNS;
	}

}
