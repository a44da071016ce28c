/*
 * Holds the progress counters for one restore step: a fixed type, a label, a total and five
 * counts. The counts start at zero and change only through the increment methods, or go back to
 * zero through reset.
 */
package jp.co.milarix.backup.logic.progress;

public abstract class BaseProgress {

	protected final int type;

	protected String label;

	protected int total;

	protected int completed = 0;

	protected int failed = 0;

	protected int skipped = 0;

	protected int retried = 0;

	protected int ignored = 0;

	protected BaseProgress(int type, String label, int total) {
		super();
		this.type = type;
		this.label = label;
		this.total = total;
	}

	public final int getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

	public int getTotal() {
		return total;
	}

	/**
	 * Sets a new total and zeroes every counter, while type and label stay as they were. No
	 * increment checks against total, so a count can exceed it.
	 */
	public void reset(int total_) {
		this.total = total_;
		completed = 0;
		failed = 0;
		skipped = 0;
		retried = 0;
		ignored = 0;
	}

	public int getCompleted() {
		return completed;
	}

	public void incrementCompleted() {
		++completed;
	}

	public int getFailed() {
		return failed;
	}

	public void incrementFailed() {
		++failed;
	}

	public int getSkipped() {
		return skipped;
	}

	public void incrementSkipped() {
		++skipped;
	}

	public int getRetried() {
		return retried;
	}

	public void incrementRetried() {
		++retried;
	}

	public int getIgnored() {
		return ignored;
	}

	public void incrementIgnored() {
		++ignored;
	}
}
