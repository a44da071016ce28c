package jp.co.milarix.backup.dto;

/**
 * クラウドストレージ選択優先順位テーブルDTOです。
 */
public class BackupCloudStoragePriorityDto {

    /** サービスID */
    public long serviceId;

    /** サービスタイプ */
    public String serviceType;

    /** アカウント名 */
    public String accountName;

    /** 優先順位 */
    public int priority;

}
