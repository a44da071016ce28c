/*
 * Plain holder for a device account's settings, capacity and last backup time, kept in public
 * mutable fields with no logic; numeric fields are boxed, so each can be null when no value is
 * set.
 */
package jp.co.milarix.backup.api.js3.dto;

public class AccountDto {

    /** デバイスID */
    public String deviceId;
    /** デバイス名 */
    public String deviceName;
    /** デバイス種別 */
    public Integer deviceType;
    /** ロケール */
    public String locale;
    /** 登録デバイスID（GCM経由） */
    public String registrationId;
    /** 総容量（Byte） */
    public Long totalCapacity;
    /** バックアップ最終実行日時（Unix時間・ミリ秒） */
    public Long lastBackupDatetime;

}
