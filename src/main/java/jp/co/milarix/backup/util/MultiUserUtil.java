/*
 * Looks up the current process user's serial number through UserManager.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

public class MultiUserUtil {
	/**
	 * The serial number of the current user.
	 */
	public static long getSerialNumber(final Context context) {
		final UserManager userManager = (UserManager) context.getSystemService(
				Context.USER_SERVICE);
		final UserHandle user = android.os.Process.myUserHandle();
		return userManager.getSerialNumberForUser(user);
	}
}
