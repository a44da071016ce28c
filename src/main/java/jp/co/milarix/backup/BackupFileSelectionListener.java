package jp.co.milarix.backup;

/**
 * A screen that scans backup files with LocalBackupFileScanner and asks the user for the password
 * of an encrypted one: the scanner's request arrives as {@link #onBackupFileSelected}.
 */
public interface BackupFileSelectionListener extends LocalBackupFileScanner.PasswordListener {

	/** The scan waits for the password of this file. */
	void onBackupFileSelected(BackupFileInfo file);

	@Override
	default void requestPassword(PasswordCallback callback) {
		onBackupFileSelected(callback == null ? null : new BackupFileInfo(callback));
	}
}
