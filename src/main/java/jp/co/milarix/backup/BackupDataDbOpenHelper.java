/*
 * Binds BackupDbOpenHelper to the "backupdata" database at version 3.
 */
package jp.co.milarix.backup;

/**
 * データベースを管理するクラス。<br>
 * 
 */
class BackupDataDbOpenHelper extends BackupDbOpenHelper {

	BackupDataDbOpenHelper(BackupApplication application) {
		super(application, "backupdata", 3);
	}

}
