package jp.co.milarix.gauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * 端末の Google アカウントを問い合わせる。
 */
public class GLoginServiceHelper {

	/**
	 * Google アカウント名を extras の "accounts" (String[]) に入れて callback に渡す。
	 * アカウントが無ければ RESULT_CANCELED。
	 *
	 * @param requireGoogle 使わない
	 * @param promptUser 使わない
	 */
	public static void getAccount(Context context, GLoginActionResult callback, boolean requireGoogle,
			boolean promptUser) {
		android.accounts.Account[] accounts = android.accounts.AccountManager.get(context)
				.getAccountsByType("com.google");
		Bundle extras = new Bundle();
		if (accounts.length == 0) {
			callback.deliver(Activity.RESULT_CANCELED, extras);
			return;
		}
		String[] names = new String[accounts.length];
		for (int i = 0; i < accounts.length; i++) {
			names[i] = accounts[i].name;
		}
		extras.putStringArray("accounts", names);
		callback.deliver(Activity.RESULT_OK, extras);
	}
}
