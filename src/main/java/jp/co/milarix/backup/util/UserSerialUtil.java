/*
 * Tells whether the app runs as the primary device user by comparing the process user's serial
 * number from UserManager with 0; on SDK 16 and below it always returns true.
 */
package jp.co.milarix.backup.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.os.UserManager;

/**
 * ユーザーserial関係のユーティリティ。
 *
 */
public class UserSerialUtil {

	/**
	 * UserManager#getSerialNumberForUser()を呼び出す。
	 * このアプリのプロセス所有者のユーザーを対象にする。
	 * 例外が発生した場合はリトライする。
	 * @param context コンテキスト
	 * @return ユーザーのシリアル番号
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static long getSerialNumberSafe(Context context) {
		try {
			// A call that fails with NullPointerException or NoClassDefFoundError is retried once,
			// and a second failure propagates to the caller.
			return getSerialNumber(context);
		} catch (NullPointerException e) {
		} catch (NoClassDefFoundError e) {
		}
		return getSerialNumber(context);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static long getSerialNumber(Context context) {
		UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
		return um.getSerialNumberForUser(Process.myUserHandle());
	}

	/**
	 * 現在のユーザーがプライマリユーザーかどうか判定する。
	 * @param context コンテキスト
	 * @return プライマリユーザーならtrue
	 */
	public static boolean isPrimaryUser(Context context) {
		if (Build.VERSION.SDK_INT <= 16) {
			return true;
		}
		return getSerialNumberSafe(context) == 0;
	}
	
}
