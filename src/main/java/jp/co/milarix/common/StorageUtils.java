/*
 * Asks whether external storage is removable, retrying when the call throws a RuntimeException.
 */
package jp.co.milarix.common;

import android.os.Environment;
import android.os.Process;

public class StorageUtils {
	
	public static boolean isStorageRemovable() {
		int retryCount = 0;
		while (true) {
			try {
				return Environment.isExternalStorageRemovable();
			} catch (RuntimeException e) {
				// The fourth consecutive failure ends the whole process instead of returning.
				if (retryCount > 2) {
					// kill myself
					Process.killProcess(Process.myPid());
					System.exit(1);
				} else {
					++retryCount;
				}
			}
		}
	}
}
