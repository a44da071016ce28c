/*
 * Progress bound to one restorer, with an explicit total; remaining is total minus completed, e.g.
 * 8 and 3 give 5.
 */
package jp.co.milarix.backup.logic.progress;

import jp.co.milarix.backup.process.restorer.Restorer;

public class RestorerProgress extends BaseProgress {

	private final Restorer restorer;

	public RestorerProgress(int type, String label, int total, Restorer restorer) {
		super(type, label, total);
		this.restorer = restorer;
	}

	public long remaining() {
		return total - completed;
	}

	public Restorer getRestorer() {
		return restorer;
	}
}
