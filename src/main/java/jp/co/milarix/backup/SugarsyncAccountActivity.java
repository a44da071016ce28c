/*
 * Supplies the Sugarsync values that the shared account screen asks for: the sign-up URI and link
 * text from string resources, and account type 202.
 */
package jp.co.milarix.backup;

import android.net.Uri;

public class SugarsyncAccountActivity extends AbstractAccountActivity {
	@Override
	protected Uri getCreateAccountUri() {
		return Uri.parse(getString(R.string.uri_account_sugarsync));
	}

	@Override
	protected int getAccountType() {
		return 202;
	}

	@Override
	protected String getCreateAccountText() {
		return getString(R.string.label_create_account_sugarsync);
	}
}
