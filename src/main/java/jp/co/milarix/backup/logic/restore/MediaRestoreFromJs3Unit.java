/*
 * Restore unit built from per-item sizes, whose count becomes the total and whose unprocessed tail
 * is summed as remaining work.
 */
package jp.co.milarix.backup.logic.restore;

import java.util.List;

public class MediaRestoreFromJs3Unit extends RestoreUnit {
	private final List<Long> mSizeList;
	
	public MediaRestoreFromJs3Unit(int dateEntryType, String fileName,
			List<Long> sizeList) {
		super(dateEntryType, fileName, sizeList.size());
		mSizeList = sizeList;
	}

	@Override
	public long getRemainingWork() {
		long powerLine = 0;
		// Entries before index mProcessed are treated as finished; sizes [4,6] with mProcessed 0
		// give 10.
		for (int i = mProcessed; i < mSizeList.size(); i++) {
			powerLine += mSizeList.get(i);
		}
		return powerLine;
	}

}
