/*
 * Holds per-item counts, size and result fields; dataEmpty treats a null size as unknown, so count
 * alone decides.
 */
package jp.co.milarix.backup;

public class MyEntry3 {
	public int dataGroupType;
	public int dataType;
	public String packageName;
	public String displayName;
	public int count;
	public Long size;
	public boolean summaryExists;
	public int skipped = 0;
	public int processed = 0;
	public int resultFlag;
	public String resultMessage;

	public boolean dataEmpty() {
		return count <= 0 || (null != size && size <= 0);
	}
}
