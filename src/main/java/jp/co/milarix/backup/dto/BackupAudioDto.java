package jp.co.milarix.backup.dto;

/**
 * バックアップ
 * オーディオDTOクラスです。
 *
 */
public class BackupAudioDto {

    /** ID */
    public long id;

    /** 音声ID */
    public long recordId;

    /** 音声ファイル名 */
    public String displayName;

    /** サイズ */
    public Long size;

    /** タイトル */
    public String title;

    /** アーティスト */
    public String artist;

    /** アルバム */
    public String album;

    /** ボリューム名 */
    public String volumeName;

    /** 選択フラグ */
    public int selectedFlag;

    /** バックアップデータID */
    public long backupId;

    /** オーディオパス */
    public String audioPath;
}
