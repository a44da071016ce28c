/*
 * Lets the user pick one account on the phone and returns its type and name under
 * EXTRA_SELECTED_ACCOUNT_TYPE and EXTRA_SELECTED_ACCOUNT_NAME. onCreate attaches
 * AccountEntryAdapter and registers mAccountListener with AccountManager. Because
 * updateImmediately is true, the listener also runs once right away with the current accounts.
 * Each run rebuilds mAccounts from the accounts whose type has an authenticator description,
 * resolving a label and icon for each, and finishes with an empty OK result if none qualify.
 * onDestroy unregisters the listener, so updates stop with the activity.
 */
package jp.co.milarix.backup;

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
import jp.co.milarix.backup.ui.activities.selector.AbstractListSelectionActivity;

public class SelectPhoneAccountActivity extends AbstractListSelectionActivity {
	public static final String EXTRA_SELECTED_ACCOUNT_TYPE =
			SelectPhoneAccountActivity.class.getName() + ".EXTRA_SELECTED_ACCOUNT_TYPE";
	public static final String EXTRA_SELECTED_ACCOUNT_NAME =
			SelectPhoneAccountActivity.class.getName() + ".EXTRA_SELECTED_ACCOUNT_NAME";

	private AccountEntryAdapter mAdapter;
	
	/**
	 * Called on the main thread because no handler is given at registration, so it can touch
	 * mAccounts and the adapter directly.
	 */
	private final OnAccountsUpdateListener mAccountListener =
			new OnAccountsUpdateListener() {
				@Override
				public void onAccountsUpdated(final Account[] accounts) {
					final AccountManager accountMgr = AccountManager.get(SelectPhoneAccountActivity.this);
					final AuthenticatorDescription[] descriptions =
							accountMgr.getAuthenticatorTypes();
					
					final ArrayList<AccountEntry> entries = new ArrayList<AccountEntry>();
					// Accounts whose type has no matching authenticator are dropped, because
					// AccountEntry needs the description for its label and icon.
					for (final Account account : accounts) {
						final AuthenticatorDescription description =
								findDescription(account.type, descriptions);
						if (description != null) {
							final AccountEntry entry = new AccountEntry(account, description);
							
							entries.add(entry);
						}
					}
					
					if (entries.isEmpty()) {
						final Intent data = new Intent();
						setResult(RESULT_OK, data);
						finish();
					} else {
						// The list is replaced wholesale on every update, so removed accounts
						// disappear, and a later update with none left closes the screen.
						mAccounts.clear();
						mAccounts.addAll(entries);
						mAdapter.notifyDataSetChanged();
					}
				}
			};
	
	/**
	 * Declared after the listener but still usable inside it, since all field initializers run
	 * before onCreate registers the listener.
	 */
	private final List<AccountEntry> mAccounts = new ArrayList<AccountEntry>();
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAdapter = new AccountEntryAdapter();
		mList.setAdapter(mAdapter);

		final AccountManager accountMgr = AccountManager.get(this);
		// Must follow setAdapter, because the immediate callback calls
		// mAdapter.notifyDataSetChanged, which would fail on a null adapter.
		accountMgr.addOnAccountsUpdatedListener(mAccountListener, null ,true);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		final AccountManager accountMgr = AccountManager.get(this);
		accountMgr.removeOnAccountsUpdatedListener(mAccountListener);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// getItemAtPosition goes through the adapter's bounds-checked getItem, so an out-of-range
		// position yields null and the click is ignored.
		final AccountEntry entry = (AccountEntry)parent.getItemAtPosition(position);
		
		if (entry != null) {
			final Intent data = new Intent();
			data.putExtra(EXTRA_SELECTED_ACCOUNT_TYPE, entry.mAccount.type);
			data.putExtra(EXTRA_SELECTED_ACCOUNT_NAME, entry.mAccount.name);
			
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
	/**
	 * Linear scan returning the first description whose type equals the account type, or null when
	 * none does.
	 */
	private static AuthenticatorDescription findDescription(final String type,
			final AuthenticatorDescription[] descriptions) {
		for (final AuthenticatorDescription description : descriptions) {
			if (description.type.equals(type)) {
				return description;
			}
		}
		
		return null;
	}
	
	private class AccountEntry {
		final Account mAccount;
		final CharSequence mTypeLabel;
		final Drawable mIcon;
		
		AccountEntry(final Account account, final AuthenticatorDescription description) {
			final PackageManager packageMgr = getPackageManager();
			
			mAccount = account;
			
			CharSequence typeLabel = null;
			// A zero resource id means no label was declared, so the lookup is skipped. A skipped
			// or failed lookup falls back to an empty string.
			if (description.labelId != 0) {
				typeLabel = packageMgr.getText(description.packageName,
						description.labelId, null);
			}
			if (typeLabel == null) {
				typeLabel = "";
			}
			mTypeLabel = typeLabel;
			
			Drawable icon = null;
			// Uses the same pattern for the icon, falling back to the platform default app icon so
			// every entry has a drawable.
			if (description.iconId != 0) {
				icon = packageMgr.getDrawable(description.packageName,
						description.iconId, null);
			}
			if (icon == null) {
				icon = getResources().getDrawable(android.R.drawable.sym_def_app_icon);
			}
			mIcon = icon;
 		}
	}
	
	private class AccountEntryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mAccounts.size();
		}
		@Override
		public Object getItem(final int position) {
			return (position >= 0 && position < mAccounts.size() ? mAccounts.get(position) : null);
		}
		@Override
		public long getItemId(final int position) {
			// Rows have no stable id; every position reports -1.
			return -1;
		}
		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			final View row;
			if (convertView == null) {
				row = getLayoutInflater().inflate(R.layout.select_phone_account_row, parent, false);
			} else {
				row = convertView;
			}
			
			final ImageView icon = (ImageView)row.findViewById(R.id.icon);
			final TextView type = (TextView)row.findViewById(R.id.type);
			final TextView name = (TextView)row.findViewById(R.id.name);
			
			final AccountEntry entry = (AccountEntry)getItem(position);
			// getItem can return null, in which case a recycled row keeps whatever it showed
			// before.
			if (entry != null) {
				icon.setImageDrawable(entry.mIcon);
				type.setText(entry.mTypeLabel);
				name.setText(entry.mAccount.name);
			}
			
			return row;
		}
	}
}
