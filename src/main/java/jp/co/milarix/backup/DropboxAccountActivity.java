/*
 * Supplies AbstractAccountActivity with the Dropbox account-creation URI and label from string
 * resources, and reports account type 201.
 */
package jp.co.milarix.backup;

import android.net.Uri;

public class DropboxAccountActivity extends AbstractAccountActivity {
    @Override
    protected Uri getCreateAccountUri() {
        return Uri.parse(getString(R.string.uri_account_dropbox));
    }

    @Override
    protected int getAccountType() {
        return 201;
    }

    @Override
    protected String getCreateAccountText() {
        return getString(R.string.label_create_account_dropbox);
    }
}
