/*
 * Lists the device's accounts with their authenticator's label and icon, and returns the type and
 * name of the account the user taps. onCreate creates the adapter and then registers
 * AccountsUpdateListener with an immediate first call. That listener fills the shared accounts
 * list and later refreshes it whenever accounts change. AccountListAdapter reads that list on each
 * notifyDataSetChanged. onDestroy unregisters the listener.
 */
package jp.co.milarix.backup.ui.activities.selector;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.OnAccountsUpdateListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.R;

public class SelectPhoneAccountActivity extends AbstractListSelectionActivity {
    /**
     * The extra keys are built from the class name, so callers should use these constants.
     */
    public static final String EXTRA_SELECTED_ACCOUNT_TYPE =
            SelectPhoneAccountActivity.class.getName() + ".EXTRA_SELECTED_ACCOUNT_TYPE";
    public static final String EXTRA_SELECTED_ACCOUNT_NAME =
            SelectPhoneAccountActivity.class.getName() + ".EXTRA_SELECTED_ACCOUNT_NAME";

    private final OnAccountsUpdateListener accountsUpdateListener = new AccountsUpdateListener(
            this);
    /**
     * Written only by the accounts listener and read by the adapter. Both run on the main thread
     * because the listener is registered with a null handler.
     */
    final List<AccountItem> accounts = new ArrayList<AccountItem>();

    AccountListAdapter accountAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before registration, because the immediate callback calls
        // notifyDataSetChanged on it.
        accountAdapter = new AccountListAdapter(this);
        mList.setAdapter(accountAdapter);
        
        // With updateImmediately true, the listener is called at once with the current accounts,
        // so the list is filled without a separate query.
        AccountManager.get(this).addOnAccountsUpdatedListener(
                this.accountsUpdateListener, null, true);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops account changes from reaching a destroyed activity through the
        // listener's activity reference.
        AccountManager.get(this).removeOnAccountsUpdatedListener(
                this.accountsUpdateListener);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition delegates to the adapter's getItem, which returns null outside the
        // list bounds. A null item leaves the screen open.
        AccountItem item = (AccountItem) parent.getItemAtPosition(position);
        if (item != null) {
            Intent result = new Intent();
            result.putExtra(EXTRA_SELECTED_ACCOUNT_TYPE, item.account.type);
            result.putExtra(EXTRA_SELECTED_ACCOUNT_NAME, item.account.name);
            setResult(RESULT_OK, result);
            finish();
        }
    }
    
    /**
     * Linear search that returns the first authenticator whose type equals the account type, or
     * null if none matches.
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

    /**
     * Rebuilds the list on every account change. Accounts whose type has no registered
     * authenticator are dropped, since the label and icon come from it. With no usable account
     * the screen finishes with RESULT_OK and no extras.
     */
    static final class AccountsUpdateListener implements OnAccountsUpdateListener {
        private final SelectPhoneAccountActivity activity;

        AccountsUpdateListener(SelectPhoneAccountActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAccountsUpdated(Account[] updated) {
            AuthenticatorDescription[] authenticators =
                    AccountManager.get(activity).getAuthenticatorTypes();
            List<AccountItem> items = new ArrayList<AccountItem>();
            for (Account account : updated) {
                AuthenticatorDescription authenticator =
                        findAuthenticator(account.type, authenticators);
                if (authenticator != null) {
                    items.add(new AccountItem(activity, account, authenticator));
                }
            }
            if (items.isEmpty()) {
                activity.setResult(RESULT_OK, new Intent());
                activity.finish();
            } else {
                // The list is cleared before the new items are added, so each update replaces the
                // list rather than appending to it.
                activity.accounts.clear();
                activity.accounts.addAll(items);
                activity.accountAdapter.notifyDataSetChanged();
            }
        }
    }

    /** An account with the label and icon of its authenticator. */
    static final class AccountItem {
        final Account account;
        final CharSequence typeLabel;
        final Drawable icon;

        AccountItem(SelectPhoneAccountActivity activity, Account account,
                AuthenticatorDescription authenticator) {
            PackageManager pm = activity.getPackageManager();
            this.account = account;
            CharSequence label = null;
            // A labelId of 0 means no label resource. If there is no id or the lookup returns
            // null, the label falls back to an empty string.
            if (authenticator.labelId != 0) {
                label = pm.getText(authenticator.packageName, authenticator.labelId, null);
            }
            this.typeLabel = label != null ? label : "";
            Drawable drawable = null;
            // Likewise, an iconId of 0 or a failed lookup falls back to the platform's default app
            // icon.
            if (authenticator.iconId != 0) {
                drawable = pm.getDrawable(authenticator.packageName, authenticator.iconId, null);
            }
            this.icon = drawable != null ? drawable
                    : activity.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        }
    }

    static final class AccountListAdapter extends BaseAdapter {
        private final SelectPhoneAccountActivity activity;

        AccountListAdapter(SelectPhoneAccountActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return activity.accounts.size();
        }

        @Override
        public Object getItem(int position) {
            // The bounds check lets onItemClick and getView receive null for a stale position
            // instead of an exception.
            return position >= 0 && position < activity.accounts.size()
                    ? activity.accounts.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, so selection relies on the position alone, as
            // onItemClick does.
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused when the list offers one; otherwise a new row is
            // inflated.
            View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(
                    R.layout.select_phone_account_row, parent, false);
            AccountItem item = (AccountItem) getItem(position);
            if (item != null) {
                ((ImageView) row.findViewById(R.id.icon)).setImageDrawable(item.icon);
                ((TextView) row.findViewById(R.id.type)).setText(item.typeLabel);
                ((TextView) row.findViewById(R.id.name)).setText(item.account.name);
            }
            return row;
        }
    }
}
