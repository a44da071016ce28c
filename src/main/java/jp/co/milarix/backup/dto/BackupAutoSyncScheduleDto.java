package jp.co.milarix.backup.dto;

/**
 * 自動同期スケジュールDTOクラスです。
 *
 */
public class BackupAutoSyncScheduleDto {

	/** ID */
	public long id;

	/** 自動同期のスケジュール開始日 */
	public Long dtstart;

	/**
	 * 自動同期スケジュールのイベント開催頻度
	 */
	public String rrule;

	/**
	 * 自動同期で接続可能なサービスを示す識別子
	 */
	public String ssid;

	/** 自動同期対象のフォルダ */
	public String syncpath;

	/**
	 * 自動同期時のスケジュール日時
	 */
	public Integer timeAfter;

	/** 自動同期選択時のバックアップ先 */
	public Integer storagetype;
}
