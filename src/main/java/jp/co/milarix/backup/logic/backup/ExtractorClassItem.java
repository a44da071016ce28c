/*
 * Progress for backing up media through one MediaExtractor class, using the caller's type, title
 * and total; the remaining count is total minus done, skipped and failed items.
 */
package jp.co.milarix.backup.logic.backup;

import jp.co.milarix.backup.process.extractor.MediaExtractor;

/**
 * 指定したExtractorのバックアップの進捗情報<br>
 */
public class ExtractorClassItem extends ProgressItem {

	private final Class<? extends MediaExtractor> extractorClass;
	
	public ExtractorClassItem(int storageType, String title, int total,
			Class<? extends MediaExtractor> cls) {
		super(storageType, title, total);
		this.extractorClass = cls;
	}
	
	public long getRemainingCount() {
		return this.total - this.doneCount - this.skippedCount - this.errorCount;
	}
	
	public Class<? extends MediaExtractor> getExtractorClass() {
		return this.extractorClass;
	}

}
