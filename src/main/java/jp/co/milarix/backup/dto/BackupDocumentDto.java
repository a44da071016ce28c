package jp.co.milarix.backup.dto;

/**
 * ドキュメントDTOです。
 *
 */
public class BackupDocumentDto {

    /** ID */
    public long id;

    /** ドキュメントID */
    public long recordId;

    /** ドキュメント名 */
    public String displayName;

    /** ドキュメントサイズ */
    public Long size;

    /** タイトル */
    public String title;

    /** ボリューム名 */
    public String volumeName;

    /** 選択フラグ */
    public int selectedFlag;

    /** バックアップデータID */
    public long backupId;

    /** ドキュメントパス */
    public String documentPath;

}
