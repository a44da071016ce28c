/*
 * Lets the user choose a device account for restoring contacts and returns it as an Account under
 * EXTRA_ACCOUNT. An AccountManager listener, registered in onCreate with an immediate first call,
 * rebuilds the list from the current accounts. It keeps only accounts whose type has an
 * authenticator description, which supplies the label and icon. An empty list returns RESULT_OK
 * without the extra, a single account is returned at once, and several accounts wait for the user
 * to choose. onDestroy removes the listener.
 */
package jp.co.milarix.backup.ui.activities.galapagos;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.RestoreContactAccountSelectItemBinding;
import jp.co.milarix.backup.databinding.RestoreGalapagosContactAccountBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

public class RestoreGalapagosDataSelectContactAccountActivity extends BaseDialogActivity2 {

    private RestoreGalapagosContactAccountBinding binding;

    /**
     * Runs on every account change: it clears the list and resets the selection to 0, then refills
     * and re-decides the outcome.
     */
    private final OnAccountsUpdateListener accountsListener = new OnAccountsUpdateListener() {
        @Override
        public void onAccountsUpdated(Account[] accounts) {
            AccountAdapter adapter = (AccountAdapter) binding.list.getAdapter();
            adapter.clearItems();

            AccountManager am = AccountManager.get(context);
            AuthenticatorDescription[] descriptions = am.getAuthenticatorTypes();
            // Accounts whose type has no registered authenticator description are skipped.
            for (Account account : accounts) {
                AuthenticatorDescription description =
                        findDescription(account.type, descriptions);
                if (description != null) {
                    adapter.addItem(new AccountItem(context, account, description));
                }
            }

            // The same three-way outcome as finishWithAccount: no accounts returns no extra, one
            // is returned at once, and several refresh the list.
            if (adapter.isEmpty()) {
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
            } else if (adapter.getCount() == 1) {
                finishWithAccount();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = DataBindingUtil.setContentView(this, R.layout.restore_galapagos_data_select_contact_account_activity);
        this.binding.setActivity(this);

        setupToolbar(R.string.title_select_phone_account, true);

        // A null handler delivers callbacks on the main thread; true requests an initial call with
        // the current accounts, and that call is what first fills the list.
        AccountManager.get(this).addOnAccountsUpdatedListener(accountsListener, null, true);

        final AccountAdapter adapter = new AccountAdapter();
        binding.list.setAdapter(adapter);
        binding.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.selectedPosition = position;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * With an empty list, returns RESULT_OK with no extra; otherwise puts the Account at
     * selectedPosition under EXTRA_ACCOUNT.
     */
    public void finishWithAccount() {
        Intent data = new Intent();

        AccountAdapter adapter = (AccountAdapter) binding.list.getAdapter();
        if (adapter.isEmpty()) {
            setResult(RESULT_OK, data);
            finish();
        } else {
            Account account = adapter.getItemAt(adapter.selectedPosition).account;
            data.putExtra("EXTRA_ACCOUNT", account);

            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering stops AccountManager from calling into the destroyed activity and from
        // keeping a reference to it.
        AccountManager.get(this).removeOnAccountsUpdatedListener(accountsListener);
    }

    /**
     * Linear search by account type that returns the first match, or null when no authenticator of
     * that type exists.
     */
    private static AuthenticatorDescription findDescription(
            String type, AuthenticatorDescription[] descriptions) {
        for (AuthenticatorDescription description : descriptions) {
            if (description.type.equals(type)) {
                return description;
            }
        }
        return null;
    }

    private static class AccountItem {
        private final Account account;
        private final CharSequence label;
        private final Drawable icon;

        private AccountItem(Context context, Account account, AuthenticatorDescription description) {
            this.account = account;
            this.label = loadLabel(context, description);
            this.icon = loadIcon(context, description);
        }

        private static CharSequence loadLabel(Context context, AuthenticatorDescription description) {
            // A labelId of 0 means the authenticator declares no label, so the row shows no label
            // text.
            return description.labelId == 0 ? null : context.getPackageManager().getText(
                    description.packageName, description.labelId, null);
        }

        private static Drawable loadIcon(Context context, AuthenticatorDescription description) {
            // Falls back to the platform default app icon when there is no iconId or the package
            // manager cannot load the icon.
            if (description.iconId != 0) {
                Drawable icon = context.getPackageManager().getDrawable(
                        description.packageName, description.iconId, null);
                if (icon != null) {
                    return icon;
                }
            }
            return ContextCompat.getDrawable(context, android.R.drawable.sym_def_app_icon);
        }
    }

    /**
     * In-memory single-choice list of accounts; selectedPosition starts at 0 and is reset by
     * clearItems.
     */
    private class AccountAdapter extends BaseAdapter {
        private final List<AccountItem> items;

        private int selectedPosition;

        private AccountAdapter() {
            items = new ArrayList<AccountItem>();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public void clearItems() {
            items.clear();
            selectedPosition = 0;
        }

        public void addItem(AccountItem item) {
            items.add(item);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public AccountItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids because the list is rebuilt wholesale on each account change.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RestoreContactAccountSelectItemBinding binding;

            View view;
            // Recycled rows reuse the binding already attached to convertView instead of inflating
            // again.
            if (convertView == null) {
                binding = RestoreContactAccountSelectItemBinding.inflate(getLayoutInflater(), parent, false);
                view = binding.getRoot();
            } else {
                view = convertView;
                binding = DataBindingUtil.getBinding(convertView);
            }

            AccountItem item = getItemAt(position);
            
            binding.authenticatorIcon.setImageDrawable(item.icon);
            binding.authenticatorLabel.setText(item.label);
            binding.accountNameView.setText(item.account.name);

            if (position == selectedPosition) {
                binding.checkImage.setImageResource(R.drawable.chk_on_normal_blue);
            } else {
                binding.checkImage.setImageResource(R.drawable.chk_off_normal_blue);
            }

            return view;
        }
    }
}
