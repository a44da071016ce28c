package jp.co.milarix.backup.util;

import android.content.Context;

/**
 * Dprofiler の利用可否。
 */
public class DprofilerSupport {

	private DprofilerSupport() {
	}

	/**
	 * Dprofilerが有効かを判定します。
	 * <p>QuatefenSdkManageService が SDK を使うかを決めるのと同じく、AccountErrorChecker.isAuthForbidden で判定します。
	 * 通信を伴うので、メインスレッドからは呼ばないこと。</p>
	 * @param context コンテキスト
	 * @return Dprofilerが有効な場合にtrue
	 */
	public static boolean isEnabled(Context context) {
		return AccountErrorChecker.isAuthForbidden(context);
	}
}
