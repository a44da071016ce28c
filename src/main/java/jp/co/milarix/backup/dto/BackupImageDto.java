package jp.co.milarix.backup.dto;

/**
 * バックアップ画像DTOクラスです。
 *
 */
public class BackupImageDto {

    /** ID */
    public long id;

    /** 画像ID */
    public long recordId;

    /** 画像パス */
    public String imagePath;

    /** 画像ファイル名 */
    public String displayName;

    /** サイズ */
    public Long size;

    /** タイトル */
    public String title;

    /** ボリューム名 */
    public String volumeName;

    /** 選択フラグ */
    public int selectedFlag;

    /** バックアップデータID */
    public long backupId;

}
