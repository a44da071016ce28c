/*
 * Plain mutable record of one backup entry with public fields and no logic. The integer fields
 * carry codes whose meanings this class does not define.
 */
package jp.co.milarix.backup.dto;

public class BackupDto {
    public long _id;
    public long backupId;
    public String fileName;
    public int storageType;
    public int backupType;
    public int useIndexServer;
    public long createDatetime;
    public int scheduleFlag;
    public String password;
    public String locale;
}
