/*
 * Tells whether any cloud account is signed in, from the authorization records that
 * MultiCloudUtil2 fetches.
 */
package jp.co.milarix.backup;

import android.content.Context;
import android.util.Log;

import jp.co.milarix.backup.api.jscloud.AuthPreference;
import jp.co.milarix.backup.util.MultiCloudUtil2;

/**
 * クラウドストレージの認証状態を確認する。
 */
public class CloudAuthChecker {

	private static final String TAG = "CloudAuthChecker";

	/**
	 * クラウドの認証情報のうち、サービスIDを持つものが一つでもあれば認証済み。
	 * 取得に失敗した場合は認証されていないものとする。
	 */
	public static boolean isAuthorized(Context context) {
		try {
			for (AuthPreference authPreference : MultiCloudUtil2.fetchAuthPreferences(context, true)) {
				if (authPreference.serviceId != null) {
					return true;
				}
			}
		} catch (Exception e) {
			// Any exception from the fetch or the loop is logged and treated as not authorized, so
			// callers get false rather than an error.
			Log.e(TAG, "", e);
		}
		return false;
	}
}
