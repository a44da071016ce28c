/*
 * Internal-information database at schema version 21; after the step DDL it clears data for users
 * upgrading from old versions.
 */
package jp.co.milarix.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.backup.schema.BackupFileTable;

/**
 * 内部情報を記録するデータベース。
 */
public class InternalBackupDatabase extends DatabaseHelper {

	InternalBackupDatabase(Context context, String name) {
		super(context, name, 21);
	}

	@Override
	protected void onAfterUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs in the upgrade transaction after all step DDL and tests the original oldVersion, so
		// one jump such as 9 to 21 applies both the schedule wipe and the column reset below.
		if (oldVersion < 11) {
			db.delete("t_backup_schedule", null, null);
		}
		if (oldVersion < 17) {
			ContentValues fileValues = new ContentValues();
			fileValues.put(BackupFileTable.MetaFileColumns.CLEARED_ON_UPGRADE, "");
			db.update("t_meta_file", fileValues, null, null);
		}
	}
}
