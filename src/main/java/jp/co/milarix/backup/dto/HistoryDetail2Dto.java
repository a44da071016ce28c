package jp.co.milarix.backup.dto;

/**
 * Adds per-item restored and skipped counts to the inherited detail fields.
 */
public class HistoryDetail2Dto extends HistoryDetailDto {
    public int restoredCount;
    public int skippedCount;
    public int skippedDuplicateCount;
    public int skippedDataSaveBoxVirusCount;
}
