/*
 * Groups one device's charge data with two nested lists, BackupDto records and BackupMediaFileDto
 * entries, in public fields with no logic.
 */
package jp.co.milarix.backup.api.js3.dto;

import java.util.List;

public class ChargeBackupDto {

    public String chargeId;
    public String deviceId;
    public String deviceName;
    public Long accountId;
    /**　有効期限　*/
    public Long expired;
    /**
     * Neither list is initialised here, so both are null until assigned.
     */
    public List<BackupDto> backupList;
    public List<BackupMediaFileDto> backupMediaFileList;

}
