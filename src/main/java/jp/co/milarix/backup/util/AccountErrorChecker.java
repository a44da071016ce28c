package jp.co.milarix.backup.util;

import android.content.Context;

import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.help.HelpClient;

/**
 * アカウントエラーのチェッククラス
 */
public class AccountErrorChecker {
	
	/**
	 * 認証エラーか
	 * @param c
	 * @return TRUEの場合、認証エラー
	 */
	public static boolean isAuthForbidden(Context c) {
		// Network and unexpected failures are swallowed and return false, so a failed call never
		// reads as an auth error.
		HelpClient helpClient = new HelpClient(c);
		try {
			// Only status 403 or 404 counts as an auth error. Any other status returns false.
			int code = helpClient.fetchAdStop().getCode();
			if (code == 403
					|| code == 404)
				// 認証エラー
				return true;
		} catch (Exception e) {
			// NetworkIOException and UnexpectedException come through HelpClient's @SneakyThrows.
			// サービス停止とは関係ないので、FALSEとする。
			if (!(e instanceof NetworkIOException) && !(e instanceof UnexpectedException)) {
				throw e;
			}
		}
		return false;
	}
	
	/**
	 * クォータエラーか
	 * @param c
	 * @return TRUEの場合、クォータエラー
	 */
	public static boolean isQuotaForbidden(Context c) {
		HelpClient helpClient = new HelpClient(c);
		try {
			// Same rule as isAuthForbidden, but judged from the license fetch.
			int code = helpClient.fetchLicense().getCode();
			if (code == 403
					|| code == 404)
				return true;
		} catch (Exception e) {
			// NetworkIOException and UnexpectedException come through HelpClient's @SneakyThrows.
			// サービス停止とは関係ないので、FALSEとする。
			if (!(e instanceof NetworkIOException) && !(e instanceof UnexpectedException)) {
				throw e;
			}
		}
		return false;
	}
}
