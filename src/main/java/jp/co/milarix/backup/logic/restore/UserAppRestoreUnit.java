/*
 * Restore unit for one user app's data. Its display name comes from a format string resource
 * filled with the app's display name. Its provisional total comes from the UserAppDataRestorer's
 * count, while the package name, display name and count are only stored for callers.
 */
package jp.co.milarix.backup.logic.restore;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.restorer.UserAppDataRestorer;

public class UserAppRestoreUnit extends RestoreUnit {

	/**
	 * バックアップ種類
	 */
	private final int dataType;
	
	private final String packageName;
	
	private final String displayName;
	
	private final int count;
	
	private final UserAppDataRestorer userAppDataRestorer;
	
	public UserAppRestoreUnit(RestoreContext context, int dataType,
			String packageName, String displayName, int count,
			UserAppDataRestorer userAppDataRestorer) {
		// The entry type is always 64 here, and a null restorer gives a total of 0 instead of
		// failing.
		super(64, 
				context.getString(R.string.format_data, displayName),
				getTempTotal(context, userAppDataRestorer));
		this.dataType = dataType;
		this.packageName = packageName;
		this.displayName = displayName;
		this.count = count;
		this.userAppDataRestorer = userAppDataRestorer;
	}
	
	private static int getTempTotal(RestoreContext context, UserAppDataRestorer userAppDataRestorer) {
		if (userAppDataRestorer == null) {
			return 0;
		} else {
			return userAppDataRestorer.count(context);
		}
	}

	@Override
	public long getRemainingWork() {
		// Unlike the media units, erred and skipped items also reduce the remainder: a total of 10
		// with 6 processed, 1 erred and 1 skipped leaves 2.
		return mTotal - mProcessed - mErred - mSkipped;
	}

	public int getDataType() {
		return dataType;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getCount() {
		return count;
	}

	public UserAppDataRestorer getUserAppDataRestorer() {
		return userAppDataRestorer;
	}

}
