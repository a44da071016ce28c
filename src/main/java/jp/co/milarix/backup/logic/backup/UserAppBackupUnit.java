/*
 * Backup unit for one user app, identified by its package name. The entry type is fixed at 64, and
 * the name comes from the format_data string filled with the display name.
 */
package jp.co.milarix.backup.logic.backup;

import android.content.Context;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.process.extractor.UserAppDataExtractor;

public class UserAppBackupUnit extends BackupUnit {

	private final UserAppDataExtractor mUserAppDataExtractor;

	private final String mPackageName;
	private final String mDisplayName;

	public UserAppBackupUnit(Context context, String packageName,
			String displayName, UserAppDataExtractor userAppDataExtractor) {
		// The total is the extractor's count(context), taken once at construction. It is 0 when no
		// extractor is given, so such a unit has nothing to do.
		super(64, context.getString(
				R.string.format_data, displayName),
				getTempTotal(context, userAppDataExtractor));

		mUserAppDataExtractor = userAppDataExtractor;
		mPackageName = packageName;
		mDisplayName = displayName;
	}

	private static int getTempTotal(Context context,
			UserAppDataExtractor extractor) {
		return null != extractor ? extractor.count(context) : 0;
	}

	public UserAppDataExtractor getExtractor() {
		return mUserAppDataExtractor;
	}

	/**
	 * Total minus the counters, with no lower bound.
	 */
	public long getRemainingWork() {
		return mTotal - mProcessed - mErred - mSkipped;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}
}
