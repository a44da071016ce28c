package jp.co.milarix.backup.dto;

/**
 * Outcome of restoring one data type: counts of the processed items and the result code.
 */
public class ResultDto {
	public int type;
	public int dataType;
	public int total;
	public int successCount;
	public int failedCount;
	public int retriedCount;
	public int ignoredCount;
	public int result;
	public String message;
}
