package jp.co.milarix.backup.process.dataaccess.def;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

/**
 * Contact(API4): 同期用カラム定義。<br>
 * 連絡先の各テーブルが持つ同期情報のカラム(android.provider.SyncConstValue)。
 */
public interface SyncColumns4 {
	/** _sync_account */
	ColumnDefinition _SYNC_ACCOUNT = new ColumnDefinition("_sync_account", ColumnType.Text);

	/** _sync_account_type */
	ColumnDefinition _SYNC_ACCOUNT_TYPE = new ColumnDefinition("_sync_account_type", ColumnType.Text);

	/** _sync_id */
	ColumnDefinition _SYNC_ID = new ColumnDefinition("_sync_id", ColumnType.Text);

	/** _sync_version */
	ColumnDefinition _SYNC_VERSION = new ColumnDefinition("_sync_version", ColumnType.Text);

	/** _sync_time */
	ColumnDefinition _SYNC_TIME = new ColumnDefinition("_sync_time", ColumnType.Text);

	/** _sync_local_id */
	ColumnDefinition _SYNC_LOCAL_ID = new ColumnDefinition("_sync_local_id", ColumnType.Long);

	/** _sync_dirty */
	ColumnDefinition _SYNC_DIRTY = new ColumnDefinition("_sync_dirty", ColumnType.Integer);

	/** 同期用の全カラム */
	ColumnDefinition[] SYNC_COLUMNS = new ColumnDefinition[] {
			_SYNC_ACCOUNT, _SYNC_ACCOUNT_TYPE, _SYNC_ID, _SYNC_VERSION, _SYNC_TIME,
			_SYNC_LOCAL_ID, _SYNC_DIRTY };
}
