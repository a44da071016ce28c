/*
 * Stands in for the account lister on devices below API level 5: both lookups ignore their
 * arguments and return a new, empty, mutable list.
 */
package jp.co.milarix.util;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

// Instantiated reflectively by AccountUtil.get on API levels below 5
@SuppressWarnings("unused")
class AccountUtil$API4 extends AccountUtil {
	public AccountUtil$API4() {
	}

	@Override
	public List<Pair<String, String>> getAccounts(Context context) {
		return new ArrayList<Pair<String, String>>();
	}

	@Override
	public List<Pair<String, String>> getAccounts(Context context,
			String accountType) {
		return new ArrayList<Pair<String, String>>();
	}
}
