/*
 * Plain mutable record of one restore outcome: the data group and type, the item count, a result
 * flag and message, and the restored and skipped counts.
 */
package jp.co.milarix.backup.dto;

public class RestoreResultDto {
    public int dataGroupType;
    public int dataType;
    public int dataCount;
    public int resultFlag;
    public int restoredCount;
    public int skippedCount;
    public int skippedDuplicateCount;
    public int skippedDatasaveboxVirusCount;
    public String resultMessage;
}
