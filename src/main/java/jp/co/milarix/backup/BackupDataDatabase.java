/*
 * Helper for the database named "backupdata" at schema version 5, registered like every other
 * helper.
 */
package jp.co.milarix.backup;

import android.content.Context;

public class BackupDataDatabase extends BackupDbOpenHelper {

	BackupDataDatabase(Context context) {
		super(context, "backupdata", 5);
	}

}
