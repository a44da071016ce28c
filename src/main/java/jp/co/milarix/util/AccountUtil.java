/*
 * Base type for listing accounts as (type, name) pairs. The static factory picks a subclass by SDK
 * level: the API5 version on level 5 or later, and the empty API4 version below it.
 */
package jp.co.milarix.util;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import java.util.List;

public abstract class AccountUtil {
	public abstract List<Pair<String, String>> getAccounts(Context context);

	public abstract List<Pair<String, String>> getAccounts(Context context,
			String accountType);

	public static AccountUtil get(Context context) {
		try {
			// The subclass is loaded by its built name rather than referenced directly, so the
			// android.accounts classes it uses are only touched on level 5 or later.
			return (Build.VERSION.SDK_INT >= 5) ? (AccountUtil) Class.forName(
					AccountUtil.class.getName() + "$API5").newInstance()
					: (AccountUtil) Class.forName(
							AccountUtil.class.getName() + "$API4")
							.newInstance();
		} catch (Exception e) {
			// Any reflection failure, such as a missing class or a constructor that is not
			// accessible, comes back as an unchecked exception, so callers never get null.
			throw new RuntimeException(e);
		}
	}
}
