package jp.co.milarix.backup;

import java.io.File;

/**
 * A backup file whose password the scan is waiting for: LocalBackupFileScanner's request, under
 * the names the v3 screens use. Exactly one of submit, cancel or release answers it.
 */
public class BackupFileInfo {

	private final LocalBackupFileScanner.PasswordListener.PasswordCallback request;

	public BackupFileInfo(LocalBackupFileScanner.PasswordListener.PasswordCallback request) {
		this.request = request;
	}

	public File getFile() {
		return request.getFile();
	}

	/** How many times the password of this file has been asked, counting this one. */
	public int getAttemptCount() {
		return request.getAttempt();
	}

	/** Goes on scanning the file with this password. */
	public void submit(String password) {
		request.onPassword(password);
	}

	/** Skips this file. */
	public void cancel() {
		request.onCancel();
	}

	/** Skips this file, when the screen asking for it goes away. */
	public void release() {
		request.onCancel();
	}
}
