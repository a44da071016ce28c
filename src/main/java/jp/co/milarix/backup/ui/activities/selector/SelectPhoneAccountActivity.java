package jp.co.milarix.backup.ui.activities.selector;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.OnAccountsUpdateListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device accounts and returns the tapped account's type and name with RESULT_OK.
 */
public class SelectPhoneAccountActivity extends BaseSelectionActivity {
    public static final String EXTRA_SELECTED_ACCOUNT_TYPE =
            SelectPhoneAccountActivity.class.getName() + ".EXTRA_SELECTED_ACCOUNT_TYPE";
    public static final String EXTRA_SELECTED_ACCOUNT_NAME =
            SelectPhoneAccountActivity.class.getName() + ".EXTRA_SELECTED_ACCOUNT_NAME";

    private final OnAccountsUpdateListener accountsUpdateListener = new AccountsUpdateListener(
            this);
    final List<AccountItem> accounts = new ArrayList<AccountItem>();

    AccountListAdapter accountAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountAdapter = new AccountListAdapter(this);
        listView.setAdapter(accountAdapter);
        
        // Passing true fires the listener at once with the current accounts, so the list fills
        // without a separate query. A null handler delivers callbacks on the main thread.
        AccountManager.get(this).addOnAccountsUpdatedListener(
                this.accountsUpdateListener, null, true);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate, so AccountManager stops calling back into
        // a destroyed activity.
        AccountManager.get(this).removeOnAccountsUpdatedListener(
                this.accountsUpdateListener);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AccountItem item = (AccountItem) parent.getItemAtPosition(position);
        // A null item is ignored and the activity stays open without setting a result.
        if (item != null) {
            Intent result = new Intent();
            result.putExtra(EXTRA_SELECTED_ACCOUNT_TYPE, item.account.type);
            result.putExtra(EXTRA_SELECTED_ACCOUNT_NAME, item.account.name);
            setResult(RESULT_OK, result);
            finish();
        }
    }
    
    /**
     * Returns the first authenticator whose type equals accountType, or null if none matches.
     * authenticators must not be null.
     */
    static AuthenticatorDescription findAuthenticator(String accountType,
            AuthenticatorDescription[] authenticators) {
        for (AuthenticatorDescription authenticator : authenticators) {
            if (authenticator.type.equals(accountType)) {
                return authenticator;
            }
        }
        return null;
    }
}
