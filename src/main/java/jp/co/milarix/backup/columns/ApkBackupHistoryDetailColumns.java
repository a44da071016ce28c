/*
 * Describes the t_apk_backup_history_detail table with three Text columns: uid, package_name and
 * app_name. ENTRY_NAME pairs the table with app_index.csv, and getDefinitions returns the static
 * COLUMNS array in that order.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/**
 * apkバックアップの詳細履歴データ
 */
public class ApkBackupHistoryDetailColumns extends ColumnDefinitions {

	// テーブル名
	public final static String TABLE = "t_apk_backup_history_detail";
	
	/**
	 * Entry name paired with the table; here the table constant is called TABLE rather than
	 * TABLE_NAME.
	 */
	public final static String ENTRY_NAME = "app_index.csv";
	
	/** UID */
	public static final ColumnDefinition UID = new ColumnDefinition("uid", ColumnType.Text);
	
	/** パッケージ名 */
	public static final ColumnDefinition PACKAGE_NAME = new ColumnDefinition("package_name", ColumnType.Text);
	
	/** アプリ名 */
	public static final ColumnDefinition APP_NAME = new ColumnDefinition("app_name", ColumnType.Text);
	
	/** カラム定義の一覧 */
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[]{
		UID,
		PACKAGE_NAME,
		APP_NAME
	};
	
	/**
	 * コンストラクタ
	 * @param c
	 */
	public ApkBackupHistoryDetailColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		// Returns the same static three-entry array on each call, with UID first even though it is
		// stored as Text.
		return COLUMNS;
	}

}
