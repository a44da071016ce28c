/*
 * Restore unit that carries the Restorer doing the work and measures remaining work as a plain
 * item count.
 */
package jp.co.milarix.backup.logic.restore;

import jp.co.milarix.backup.process.restorer.Restorer;

/**
 * メディアデータリストア処理単位。
 *
 */
public class MediaRestoreFromZipUnit extends RestoreUnit {

	private final Restorer restorer;
	
	public MediaRestoreFromZipUnit(int dataEntryType, String fileName, int total, Restorer restorer) {
		super(dataEntryType, fileName, total);
		this.restorer = restorer;
	}

	@Override
	public long getRemainingWork() {
		// This counts items, not sizes: a total of 10 with 4 processed leaves 6, and skipped and
		// erred items are not subtracted.
		return mTotal - mProcessed;
	}
	
	public Restorer getRestorer() {
		return restorer;
	}
}
