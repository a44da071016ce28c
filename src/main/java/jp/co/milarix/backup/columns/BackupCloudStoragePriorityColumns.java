/*
 * Describes the t_backup_cloud_storage_priority table: a Long service id, an Integer priority, and
 * the service type and account name as Text. The constructor passes a Cursor to ColumnDefinitions,
 * and getDefinitions returns the four definitions as the static COLUMNS array.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class BackupCloudStoragePriorityColumns extends ColumnDefinitions {

	/** テーブル名 */
	public final static String TABLE = "t_backup_cloud_storage_priority";
	
	/** クラウドストレージID */
	public static final ColumnDefinition SERVICE_ID = new ColumnDefinition("service_id", ColumnType.Long);

	/** 保存先優先順位 */
	public static final ColumnDefinition PRIORITY = new ColumnDefinition("priority", ColumnType.Integer);

	/** クラウドストレージサービス種別 */
	public static final ColumnDefinition SERVICE_TYPE = new ColumnDefinition("service_type", ColumnType.Text);
	
	/** アカウント名 */
	public static final ColumnDefinition ACCOUNT_NAME = new ColumnDefinition("account_name", ColumnType.Text);
	
	/** カラム定義の一覧 */
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[]{
		SERVICE_ID,
		PRIORITY,
		SERVICE_TYPE,
		ACCOUNT_NAME
	};
	
	/**
	 * コンストラクタ
	 * @param c
	 */
	public BackupCloudStoragePriorityColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		// SERVICE_TYPE is declared Text here, whereas STORAGE_TYPE in t_account_data_cache is an
		// Integer column, so values cannot be copied between them unchanged.
		return COLUMNS;
	}

}
