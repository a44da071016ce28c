/*
 * Describes the t_backup_autosync_schedule table as seven typed columns. Each schedule row holds
 * an SSID, a start time, a repeat rule, a wait time, a target path and a storage type. The
 * constructor is protected, so instances come only from subclasses or from code in this package.
 * getDefinitions returns the static COLUMNS array.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class BackupAutoSyncScheduleColumns extends ColumnDefinitions {
	/** テーブル名 */
	public final static String TABLE_NAME = "t_backup_autosync_schedule";
	
	/**
	 * ローカル データ ID
	 */
	public static final ColumnDefinition _ID = new ColumnDefinition("_id", ColumnType.Long);
	
	/**
	 * SSID
	 */
	public static final ColumnDefinition SSID = new ColumnDefinition("ssid", ColumnType.Text);

	/** 開始日時 */
	public static final ColumnDefinition DTSTART = new ColumnDefinition("dtstart", ColumnType.Long);

	/** 繰り返しルール */
	public static final ColumnDefinition RRULE = new ColumnDefinition("rrule", ColumnType.Text);

	/** 実行までの待機時間 */
	public static final ColumnDefinition TIMEAFTER = new ColumnDefinition("timeafter", ColumnType.Integer);

	/** 保存先ディレクトリ */
	public static final ColumnDefinition SYNCPATH = new ColumnDefinition("syncpath", ColumnType.Text);
	
	/** 保存先サービス種別 */
	public static final ColumnDefinition STORAGETYPE = new ColumnDefinition("storagetype", ColumnType.Integer);	
	
	/**
	 * カラム定義の一覧
	 */
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
		_ID,
		SSID,
		DTSTART,
		RRULE,
		TIMEAFTER,
		SYNCPATH,
		STORAGETYPE
	};
	
	/**
	 * 自動同期スケジュールテーブル
	 * @param cursor カーソル
	 */
	protected BackupAutoSyncScheduleColumns(Cursor cursor) {
		super(cursor);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		// Returns the shared array in declaration order, _ID through STORAGETYPE; DTSTART is Long,
		// while TIMEAFTER and STORAGETYPE are Integer.
		return COLUMNS;
	}
}
