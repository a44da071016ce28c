/*
 * Progress for a group of restorers, whose total is the sum of their counts. The base type is
 * always 2, and the constructor's type argument is kept as level.
 */
package jp.co.milarix.backup.logic.progress;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.restorer.CountingRestorer;
import jp.co.milarix.backup.process.restorer.Restorer;

public class GroupProgress extends BaseProgress {

	private final int level;

	private final CountingRestorer[] handlers;

	private final long unitWeight = 1;

	public GroupProgress(RestoreContext task, int type, String label,
			CountingRestorer... handlers) {
		super(2, label, countItems(task, handlers));
		level = type;
		this.handlers = handlers;
	}

	/**
	 * Null handlers are skipped, and an empty array gives 0.
	 */
	private static int countItems(RestoreContext task,
			CountingRestorer[] handlers) {
		int total = 0;
		for (CountingRestorer r : handlers) {
			if (r != null) {
				total += r.count(task);
			}
		}
		return total;
	}

	public int getLevel() {
		return level;
	}

	public Restorer[] getHandlers() {
		return handlers;
	}

	/**
	 * unitWeight is 1, so this is total minus completed computed as a long; for example, 5 and 2
	 * give 3.
	 */
	public long remaining() {
		return total - completed * unitWeight;
	}
}
