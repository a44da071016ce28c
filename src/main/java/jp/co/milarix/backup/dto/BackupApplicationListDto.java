package jp.co.milarix.backup.dto;

/**
 * バックアップアプリケーション一覧DTOクラスです。
 *
 */
public class BackupApplicationListDto {

    /** アプリアイコン */
    public String appIcon;

    /** アプリ名 */
    public String appName;

    /** アプリパッケージ名 */
    public String packageName;

    /** 最終更新日時 */
    public long lastUpdateDate;

    /** アプリサイズ（t_backup_application_list に列がないので、queryAll では 0 のまま） */
    public long size;

}
