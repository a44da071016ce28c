/*
 * Gets an auth token for one service from the platform AccountManager using a Google account.
 * doLogin can first invalidate the token held from before, then requests a new one and hands the
 * raw result Bundle to a GLoginActionResult. authResult takes the token out of such a Bundle,
 * keeps it for getAuthToken and forwards the outcome. doLogin does not store the token itself, so
 * getAuthToken stays null until authResult has been called with a successful result.
 */
package jp.co.milarix.gauth;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;

import com.google.android.accounts.Account;

/**
 * 端末の Google アカウントでサービスの認証トークンを得る。
 */
public class AuthManager {

	private static final String GOOGLE_TYPE = "com.google";

	private final Activity mActivity;
	private final String mService;
	private final boolean mInvalidate;
	/**
	 * volatile, so a token stored on one thread is visible to getAuthToken on another.
	 */
	private volatile String mAuthToken;

	AuthManager(Activity activity, boolean invalidate, String service) {
		mActivity = activity;
		mInvalidate = invalidate;
		mService = service;
	}

	/**
	 * 得た認証トークン。まだ無ければ null。
	 */
	public String getAuthToken() {
		return mAuthToken;
	}

	/**
	 * 端末の最初の Google アカウントでログインする。
	 */
	public void doLogin(GLoginActionResult result) {
		android.accounts.Account[] accounts = android.accounts.AccountManager.get(mActivity)
				.getAccountsByType(GOOGLE_TYPE);
		// With no Google account the result is RESULT_CANCELED with an empty Bundle; otherwise the
		// first account listed is used.
		if (accounts.length == 0) {
			result.deliver(Activity.RESULT_CANCELED, new Bundle());
			return;
		}
		doLogin(result, new Account(accounts[0].name, accounts[0].type));
	}

	/**
	 * アカウントでログインし、結果 (extras にトークン) を result に渡す。
	 */
	public void doLogin(final GLoginActionResult result, Account account) {
		final android.accounts.AccountManager manager = android.accounts.AccountManager.get(mActivity);
		// Invalidation happens only when a token is already held. Dropping it means getAuthToken
		// returns null until a new token is stored.
		if (mInvalidate && mAuthToken != null) {
			manager.invalidateAuthToken(GOOGLE_TYPE, mAuthToken);
			mAuthToken = null;
		}
		manager.getAuthToken(new android.accounts.Account(account.name, account.type), mService, null, mActivity,
				new AccountManagerCallback<Bundle>() {
					@Override
					public void run(AccountManagerFuture<Bundle> future) {
						try {
							// getResult throws when the request failed or was cancelled, and any
							// such exception becomes RESULT_CANCELED with an empty Bundle.
							result.deliver(Activity.RESULT_OK, future.getResult());
						} catch (Exception e) {
							result.deliver(Activity.RESULT_CANCELED, new Bundle());
						}
					}
				}, null);
	}

	/**
	 * ログインの結果からトークンを取り出して保持し、callback に渡す。
	 *
	 * @return トークンを得られたか
	 */
	public boolean authResult(GLoginActionResult callback, int resultCode, Bundle results) {
		String token = results == null ? null : results.getString(android.accounts.AccountManager.KEY_AUTHTOKEN);
		// Success needs both RESULT_OK and a KEY_AUTHTOKEN entry; on failure the token held from
		// before stays as it was.
		if (resultCode != Activity.RESULT_OK || token == null) {
			callback.deliver(Activity.RESULT_CANCELED, results);
			return false;
		}
		mAuthToken = token;
		callback.deliver(Activity.RESULT_OK, results);
		return true;
	}
}
