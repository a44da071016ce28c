/*
 * Adds packageName and displayName strings to the restore result fields of RestoreResultDto.
 */
package jp.co.milarix.backup.dto;

public class UserAppDataRestoreResultDto extends RestoreResultDto {
    public String packageName;
    public String displayName;
}
