/*
 * Lists the device's accounts from Android's AccountManager as (type, name) pairs, optionally
 * keeping only those whose type equals a given string. The one-argument form delegates to the
 * filtering form with a private sentinel that means no filter.
 */
package jp.co.milarix.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

class AccountUtil$API5 extends AccountUtil {
	// Compared by identity to mean "no type filter"
	private static final String NOFILTER = new String();

	public AccountUtil$API5() {
	}

	@Override
	public List<Pair<String, String>> getAccounts(Context context) {
		return getAccounts(context, NOFILTER);
	}

	@Override
	public List<Pair<String, String>> getAccounts(Context context,
			String accountType) {
		Account[] accounts = AccountManager.get(context).getAccounts();
		// Sized for every account, since at most all of them pass the filter.
		List<Pair<String, String>> accountList = new ArrayList<Pair<String, String>>(
				accounts.length);
		for (Account acc : accounts) {
			// The identity test on the sentinel runs first, so the unfiltered call never reaches
			// equals; a caller's own empty string is a different object and still filters by type.
			if (accountType == NOFILTER || accountType.equals(acc.type)) {
				accountList.add(new Pair<String, String>(acc.type,
						acc.name));
			}
		}
		return accountList;
	}
}
