/*
 * Zip backup unit for one media type that keeps the extractor class to use and reports how much
 * work is left.
 */
package jp.co.milarix.backup.logic.backup;

import jp.co.milarix.backup.process.extractor.MediaExtractor;

public class MediaBackupToZipUnit extends BackupUnit {

	private final Class<? extends MediaExtractor> mExtractorClass;

	public MediaBackupToZipUnit(int dataEntryType, String dataName, int total,
			Class<? extends MediaExtractor> extractorClass) {
		super(dataEntryType, dataName, total);
		
		mExtractorClass = extractorClass;
	}

	/**
	 * With a total of 10 and 4 processed, 1 skipped and 1 erred, this gives 4. Nothing clamps the
	 * result, so it goes negative if the counters pass the total.
	 */
	public long getRemainingWork() {
		return mTotal - mProcessed - mSkipped - mErred;
	}
	
	public Class<? extends MediaExtractor> getExtractorClass() {
		return mExtractorClass;
	}
}
