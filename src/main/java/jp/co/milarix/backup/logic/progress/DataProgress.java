/*
 * Progress for one restore item, with the type fixed at 64 and a label formatted from the
 * format_data resource with name. Its total comes from the restorer's count, not from the count
 * argument.
 */
package jp.co.milarix.backup.logic.progress;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.restorer.UserAppDataPluginRestorer;

public class DataProgress extends BaseProgress {

	private final int index;

	private final String name;

	private final String title;

	private final int count;

	private final UserAppDataPluginRestorer source;

	public DataProgress(RestoreContext task, int index, String title, String name,
			int count, UserAppDataPluginRestorer source) {
		super(64, task.getString(
				R.string.format_data, name), countSourceItems(task, source));
		this.index = index;
		this.title = title;
		this.name = name;
		this.count = count;
		this.source = source;
	}

	/**
	 * Runs before the fields are set, because super needs the total; a null source gives a total
	 * of 0.
	 */
	private static int countSourceItems(RestoreContext task,
			UserAppDataPluginRestorer source) {
		return source == null ? 0 : source.count(task);
	}

	/**
	 * Retried and ignored are not subtracted, so total 10, completed 4, skipped 1 and failed 2
	 * give 3.
	 */
	public long remainingExcludingFailures() {
		return total - completed - skipped - failed;
	}

	public int getIndex() {
		return index;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public UserAppDataPluginRestorer getSource() {
		return source;
	}
}
