/*
 * Progress for one app-data plugin extractor, always typed 64. The title is built by formatting
 * the label into a string resource, and the total is the extractor's own count, or 0 when no
 * extractor is given. The name and label are kept for callers alongside the extractor.
 */
package jp.co.milarix.backup.logic.backup;

import android.content.Context;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.process.extractor.UserAppDataPluginExtractor;

/**
 * バックアップの進捗情報<br>
 */
public class ExtractorItem extends ProgressItem {

	private final UserAppDataPluginExtractor extractor;
	private final String name;
	private final String label;


	public ExtractorItem(Context context, String name, String label, UserAppDataPluginExtractor extractor) {
		super(64, context.getString(R.string.format_data, label), countItems(context, extractor));
		this.extractor = extractor;
		this.name = name;
		this.label = label;
	}
	
	private static int countItems(Context context, UserAppDataPluginExtractor extractor) {
		if (extractor != null) {
			return extractor.count(context);
		}
		return 0;
	}
	
	public UserAppDataPluginExtractor getExtractor() {
		return this.extractor;
	}
	
	/**
	 * Remaining is total minus errors minus skipped, e.g. 10 − 6 − 1 − 1 = 2.
	 */
	public long getRemainingCount() {
		return this.total - this.doneCount - this.errorCount
				- this.skippedCount;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}
}
