/*
 * Gives the push components one private preferences file, CTP_PREFS, from which onUnregistered
 * reads the deviceRegistrationID.
 */
package jp.co.milarix.backup.c2dm;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {

	/** Key for the account name preference. */
	public static final String KEY_ACCOUNT_NAME = "accountName";

	public static SharedPreferences get(Context context) {
		return context.getSharedPreferences("CTP_PREFS", Context.MODE_PRIVATE);
	}

}
