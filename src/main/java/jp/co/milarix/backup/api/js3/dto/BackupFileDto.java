/*
 * Public-field record for a single backed-up file: its ids, name, hash, size and content type.
 * There is no validation, and the boxed Long fields stay null until assigned.
 */
package jp.co.milarix.backup.api.js3.dto;

public class BackupFileDto {

    /** バックアップファイルID */
    public Long backupFileId;
    /** バックアップID */
    public Long backupId;
    /** ファイル名 */
    public String fileName;
    /** ファイルハッシュ値 */
    public String fileHash;
    /** ファイルサイズ */
    public Long fileSize;
    /** コンテントタイプ */
    public String contentType;

}
