/*
 * Base record for one unit of backup work. It holds a fixed entry type, a display name that
 * subclasses may rewrite, a planned total, and counts of processed, skipped and failed items plus
 * bytes handled.
 */
package jp.co.milarix.backup.logic.backup;

/**
 * バックアップ作業を構成する単位
 */
public abstract class BackupUnit {
	/**
	 * タイプ
	 */
	protected final int mDataEntryType;
	
	/**
	 * データ名
	 */
	protected String mDataName;
	
	/**
	 * 総作業量 
	 */
	protected int mTotal;
	protected int mProcessed = 0;
	protected int mSkipped = 0;
	protected int mErred = 0;
	protected long mSize = 0;

	protected BackupUnit(int dataEntryType,
			String name, int total) {
		mDataEntryType = dataEntryType;
		mDataName = name;
		mTotal = total;
	}
	
	public String getDataName() {
		return mDataName;
	}

	public final int getDataEntryType() {
		return mDataEntryType;
	}

	public int getTotal() {
		return mTotal;
	}
	
	/**
	 * Replaces the total and zeroes all counters and the size, so anything counted before this
	 * call is lost.
	 */
	public void started(int total) {
		mTotal = total;
		mProcessed = 0;
		mSkipped = 0;
		mErred = 0;
		mSize = 0;
	}
	
	public int getProcessed() {
		return mProcessed;
	}
	
	public void processed() {
		mProcessed++;
	}
	
	public int getSkipped() {
		return mSkipped;
	}

	public void skipped() {
		mSkipped++;
	}
	
	public int getErred() {
		return mErred;
	}
	
	public void erred() {
		mErred++;
	}
	
	public long getSize() {
		return mSize;
	}

	/**
	 * Adds to the running byte count; started is the only place it is reset.
	 */
	public void addSize(long size) {
		mSize += size;
	}
	
	public void finished() {
	}
	
	/**
	 * Placeholder unit with a total of zero and no work of its own.
	 */
	public static class EmptyBackupUnit extends BackupUnit {
		public EmptyBackupUnit(int dataEntryType, String name) {
			super(dataEntryType, name, 0);
		}
	}
}
