/*
 * Restore unit over a list of item sizes: the list length becomes the total, and remaining work
 * adds up the sizes not yet processed.
 */
package jp.co.milarix.backup.logic.restore;

import java.util.List;

public class MediaRestoreFromCloudUnit extends RestoreUnit {
	private final List<Long> sizeList;

	public MediaRestoreFromCloudUnit(int dataEntryType, String dataName, List<Long> sizeList) {
		super(dataEntryType, dataName, sizeList.size());
		this.sizeList = sizeList;
	}

	@Override
	public long getRemainingWork() {
		long powerLine = 0;
		// This skips the first mProcessed entries, so items count as done in list order; sizes
		// [5,7,3] with mProcessed 1 give 10.
		for (int i = mProcessed; i < sizeList.size(); i++) {
			powerLine += sizeList.get(i);
		}
		return powerLine;
	}

}
