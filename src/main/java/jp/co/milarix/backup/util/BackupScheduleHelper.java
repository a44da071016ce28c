package jp.co.milarix.backup.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The summary the v3 schedule menu shows of what its backup record backs up.
 */
public final class BackupScheduleHelper {

	/** The data groups in the order the menus list them: standard apps, user apps, images, audio, video, documents. */
	private static final int[] GROUPS = { 2, 64, 8, 16, 32, 128 };

	private BackupScheduleHelper() {
	}

	/**
	 * The titles of the data groups of which the record backs up at least a part, joined by ", ";
	 * empty while there is no record.
	 */
	public static String getBackupDataSummary(Context context, SQLiteDatabase db, Long backupId) {
		StringBuilder summary = new StringBuilder();
		if (backupId == null) {
			return "";
		}
		BackupDataTitles titles = new BackupDataTitles(context);
		for (int group : GROUPS) {
			// 1 is "nothing selected" (0 all, 2 a part).
			if (BackupMenuUtil2.getSelectionStatus(db, group, backupId) != 1) {
				if (summary.length() > 0) {
					summary.append(", ");
				}
				summary.append(titles.getFlagTitle(group));
			}
		}
		return summary.toString();
	}
}
