package jp.co.milarix.backup.dto;

/**
 * スケジュールDTOクラスです。
 *
 */
public class BackupScheduleDto {

    /** スケジュールID */
    public long _id;

    /** スケジュール登録アプリID */
    public long backup_id;

    /** スケジュール日時(ミリ秒) */
    public long dtstart;

    /** スケジュールルール */
    public String rrule;

    /**
     * コンストラクタです。
     *
     * @param id スケジュールID
     * @param backupId スケジュール登録アプリのID
     * @param dtstart スケジュール日時
     * @param rrule スケジュールルール
     */
    public BackupScheduleDto(long id, long backupId, long dtstart, String rrule) {
        // Every argument is stored unchanged: dtstart's range and rrule's format are not checked,
        // and a null rrule is kept as null.
        this._id = id;
        this.backup_id = backupId;
        this.dtstart = dtstart;
        this.rrule = rrule;
    }
}
