/*
 * Progress for a group of countable extractors, always typed 2. Its total is the sum of the
 * extractors' counts when includeCounts is set, and 0 otherwise.
 */
package jp.co.milarix.backup.logic.backup;

import android.content.Context;

import jp.co.milarix.backup.process.extractor.CountableExtractor;
import jp.co.milarix.backup.process.extractor.Extractor;

/**
 * バックアップの進捗情報<br>
 */
public class ExtractorArrayItem extends ProgressItem {

	private final boolean includeCounts;
	
	private final CountableExtractor[] extractors;
	
	private final int priority;

	/**
	 * Counts are taken once here, by calling count on each extractor.
	 */
	public ExtractorArrayItem(Context context, boolean includeCounts, int priority, String title, CountableExtractor... extractors) {
		super(2, title, countItems(context, includeCounts, extractors));
		this.includeCounts = includeCounts;
		this.priority = priority;
		this.extractors = extractors;
	}
	
	private static int countItems(Context context, boolean includeCounts, CountableExtractor[] extractors) {
		if (includeCounts) {
			int sum = 0;
			for (CountableExtractor e: extractors) {
				// Null slots in the extractor array are skipped rather than counted.
				if (e != null) {
					sum += e.count(context);
				}
			}
			return sum;
		}
		return 0;
	}
	
	public boolean isIncludeCounts() {
		return this.includeCounts;
	}
	
	public int getPriority() {
		return priority;
	}
	
	/**
	 * Returns the constructor's array itself; each element is a CountableExtractor.
	 */
	public Extractor[] getExtractors() {
		return this.extractors;
	}
	
	public long getRemainingCount() {
		return this.total - this.doneCount - this.errorCount
				- this.skippedCount;
	}

}
