/*
 * Unlike the other DTOs, the two account-ID fields are primitive long, so they hold 0 rather than
 * null when never set, and a 0 cannot be told apart from a real ID of 0.
 */
package jp.co.milarix.backup.api.js3.dto;

public class ProvAccountDto {

    /**BackupスペースパックアカウントID */
    public long provChargeAccountId;
    /**BackupスペースパックデバイスID */
    public String provDeviceId;
    /** QuatefenBackupアカウントID*/
    public long jsbvAccountId;
}
