package jp.co.milarix.backup.dto;

/**
 * バックアップビデオをDTOします。
 *
 */
public class BackupVideoDto {

    /** ID */
    public long id;

    /** 動画ID */
    public long recordId;

    /** 動画ファイル名 */
    public String displayName;

    /** サイズ */
    public Long size;

    /** タイトル */
    public String title;

    /** アーティスト */
    public String artist;

    /** アルバム */
    public String album;

    /** カテゴリ */
    public String category;

    /** ボリューム名 */
    public String volumeName;

    /** 選択フラグ */
    public int selectedFlag;

    /** バックアップデータID */
    public long backupId;

    /** 動画パス */
    public String videoPath;
}
