package jp.co.milarix.backup.dto;

/**
 * Adds app identity to the restored and skipped counts.
 */
public class UserAppDataHistoryDetail2Dto extends HistoryDetail2Dto {
    public String packageName;
    public String displayName;
}
