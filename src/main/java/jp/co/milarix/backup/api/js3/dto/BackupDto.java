/*
 * Describes one backup record in public fields, with its files nested as a list of BackupFileDto.
 * Each of those entries has its own backupId field, and nothing here keeps that field matched to
 * this record's backupId.
 */
package jp.co.milarix.backup.api.js3.dto;

import java.util.List;

public class BackupDto {

    /** バックアップID */
    public Long backupId;
    /** ユーザートークン */
    public String userToken;
    /** デバイスID */
    public String deviceId;
    /** バックアップ容量（Byte） */
    public Long backupCapacity;
    /** バックアップファイル数 */
    public Long backupFileCount;
    /**　有効期限　*/
    public Long expired;
    /** 本体登録日時 */
    public Long insertDatetime;
    /** バックアップファイル一覧 */
    public List<BackupFileDto> backupFileList;

}
