/*
 * Tracks a list of sizes; remainingBytes sums the entries from index completed onward, so [10, 20,
 * 30] with completed 1 gives 50.
 */
package jp.co.milarix.backup.logic.progress;

import java.util.List;

public class ListBytesProgress extends BaseProgress {

	private final List<Long> sizes;

	public ListBytesProgress(int type, String label, List<Long> sizes) {
		super(type, label, sizes.size());
		this.sizes = sizes;
	}

	public long remainingBytes() {
		long size = 0;
		for (int i = completed; i < sizes.size(); ++i) {
			size += sizes.get(i);
		}
		return size;
	}
}
