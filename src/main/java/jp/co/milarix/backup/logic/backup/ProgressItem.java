/*
 * Base progress state for one backup step: a fixed type, a mutable title and total, and counters
 * for done, skipped and failed items plus bytes done. Subclasses change the title in onPrepare or
 * reset. reset sets a new total and zeroes every counter, including bytes.
 */
package jp.co.milarix.backup.logic.backup;

/**
 * 進捗表示の情報<br>
 */
public abstract class ProgressItem {

	protected final int storageType;

	protected int doneCount = 0;

	protected int skippedCount = 0;

	protected int errorCount = 0;

	protected long doneBytes = 0;

	protected String title;

	protected int total;

	protected ProgressItem(int storageType, String title, int countTotal) {
		this.storageType = storageType;
		this.title = title;
		this.total = countTotal;
	}

	public String getTitle() {
		return title;
	}

	public final int getType() {
		return storageType;
	}

	public int getTotal() {
		return total;
	}

	public void onPrepare() {

	}

	public void reset(int aTotal) {
		total = aTotal;
		doneCount = 0;
		skippedCount = 0;
		errorCount = 0;
		doneBytes = 0;
	}

	public int getDoneCount() {
		return doneCount;
	}

	public void incDone() {
		doneCount++;
	}

	public int getSkippedCount() {
		return skippedCount;
	}

	public void incSkipped() {
		skippedCount++;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public void incErrors() {
		errorCount++;
	}

	public long getDoneBytes() {
		return doneBytes;
	}

	public void addBytes(long bytes) {
		doneBytes += bytes;
	}

	/**
	 * Concrete item for steps that need only a type and a title; its total starts at 0.
	 */
	public static class SimpleProgressItem extends ProgressItem {

		public SimpleProgressItem(int type, String title) {
			super(type, title, 0);
		}

	}
}
