/*
 * System-app backup unit whose entry type is always 2 and whose planned total is counted in
 * advance from its extractors.
 */
package jp.co.milarix.backup.logic.backup;

import android.content.Context;

import jp.co.milarix.backup.process.extractor.CountableExtractor;
import jp.co.milarix.backup.process.extractor.Extractor;

/**
 * システムアプリのバックアップ作業の単位
 */
public class SystemAppBackupUnit extends BackupUnit {
	private final boolean mEnabled;
	private final int mDataType;
	private final CountableExtractor[] mExtractors;

	public SystemAppBackupUnit(Context context, boolean enabled, int dataType,
			String dataName, CountableExtractor... extractors) {
		// When enabled, the total is the sum of count(context) over the non-null extractors. When
		// disabled it is 0 and no extractor is queried.
		super(2, dataName, getTempTotal(context,
				enabled, extractors));
		mEnabled = enabled;
		mDataType = dataType;
		mExtractors = extractors;
	}

	private static int getTempTotal(Context context, boolean enabled,
			CountableExtractor[] extractors) {
		if (enabled) {
			int total = 0;
			for (CountableExtractor extractor : extractors) {
				if (extractor != null) {
					total += extractor.count(context);
				}
			}
			return total;
		} else {
			return 0;
		}
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public int getDataType() {
		return mDataType;
	}

	/**
	 * Returns the stored array itself, typed as Extractor[].
	 */
	public Extractor[] getExtractors() {
		return mExtractors;
	}

	/**
	 * Total minus all three counters, with no lower bound.
	 */
	public long getRemainingWork() {
		return mTotal - mProcessed - mErred - mSkipped;
	}
}
