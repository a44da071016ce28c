/*
 * Static wrappers over android.util.Log for the data-migration process: enter and exit log a
 * method name prefixed with "enter " or "exit " at debug level, trace logs at verbose level, and
 * warning can attach a throwable.
 */
package jp.co.milarix.backup.docomobackup.stub;

import android.util.Log;

/**
 * データ移行処理のログ出力。メソッドの出入りと詳細はデバッグレベル、警告は警告レベルで出す。
 */
public class DcmLog {

	/**
	 * Private, so the class is only used through its static methods.
	 */
	private DcmLog() {
	}

	public static void enter(String tag, String method) {
		Log.d(tag, "enter " + method);
	}

	public static void exit(String tag, String method) {
		Log.d(tag, "exit " + method);
	}

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void trace(String tag, String message) {
		Log.v(tag, message);
	}

	public static void warning(String tag, String message) {
		Log.w(tag, message);
	}

	public static void warning(String tag, String message, Throwable e) {
		Log.w(tag, message, e);
	}
}
