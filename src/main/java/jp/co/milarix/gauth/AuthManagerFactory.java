package jp.co.milarix.gauth;

import android.app.Activity;
import android.os.Bundle;

/**
 * {@link AuthManager} を作る。
 */
public class AuthManagerFactory {

	/**
	 * @param extras 使わない (null 可)
	 * @param invalidate ログインの前に前のトークンを無効にするか
	 * @param service 認証するサービス (例 "writely")
	 */
	public static AuthManager getAuthManager(Activity activity, Bundle extras, boolean invalidate, String service) {
		return new AuthManager(activity, invalidate, service);
	}
}
