/*
 * Declares a per-context lookup returning an array of backup APK directories; create() always
 * returns a new BackupApkDirEnumerator11.
 */
package jp.co.milarix.backup.util;

import android.content.Context;

import java.io.File;

public abstract class BackupApkDirEnumerator {
	
	public abstract File[] getBackupApkDirs(Context context);
	
	public static BackupApkDirEnumerator create() {
		return new BackupApkDirEnumerator11();
	}
	
}
