/*
 * Lets the user pick one Google account from a list that AccountStore delivers through a Handler
 * callback, preselecting the account saved earlier in the internal database. onCreate binds the
 * views, reads the login_id and passwd extras and a read-only flag, loads the cached account, and
 * then requests the account list. Settling checks the network and then runs AuthManager's doLogin
 * and authResult as nested callbacks for "writely". On success it saves the chosen account in a
 * transaction and returns it to the caller as login_id with an empty passwd. Failures show either
 * an authorization dialog or a not-connected dialog.
 */
package jp.co.milarix.backup;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.accounts.Account;

import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.gauth.AuthManager;
import jp.co.milarix.gauth.AuthManagerFactory;
import jp.co.milarix.gauth.GLoginActionResult;
import jp.co.milarix.security.AccountStore;
import jp.co.milarix.util.Util;

public class GoogleAccountActivity extends AbstractAccountActivity {

    /**
     * Names delivered by the AccountStore callback, indexed by the list's checked position
     * wherever the chosen account is needed.
     */
    private String[] listAccounts;
    /**
     * Column 2 of the first stored row for this account type, or null if no row exists.
     */
    private String mCachedId;
    private ListView mLstAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.online_storage_account_google);

        mDbHelper = InternalBackupDatabase.getInstance("internal");
        mResHelper = new ResourceHelper(this);

        mEdtLoginId = (EditText) findViewById(R.id.login_id);
        mEdtPasswd = (EditText) findViewById(R.id.passwd);

        mTxtCreateAccount = (TextView) findViewById(R.id.create_account);
        mTxtAccountLabel = (TextView) findViewById(R.id.account_lable);
        mBtnSettle = (Button) findViewById(R.id.settle);
        mBtnCancel = (Button) findViewById(R.id.cancel);
        mLstAccount = (ListView) findViewById(R.id.lstAccount);
        mStubAdditional = (ViewStub) findViewById(R.id.stub_additional);
        mAccountPane = (LinearLayout) findViewById(R.id.account_pane);

        mBtnSettle.setOnClickListener(mOnClick);
        mBtnCancel.setOnClickListener(mOnClick);

        mTxtCreateAccount.setVisibility(View.GONE);

        final Intent intent = getIntent();
        mLoginId = intent.getStringExtra("login_id");
        mPasswd = intent.getStringExtra("passwd");
        // Defaults to false, so the screen is editable unless the caller passes the extra as true.
        if (getIntent().getBooleanExtra(
                "jp.co.milarix.backup.EXTRA_READONLY", false)) {
            setReadOnly(true);
        }

        // Runs before the account request, so mCachedId is already set when the callback compares
        // names.
        loadCachedAccount();

        AccountStore.getGoogleAccounts(this, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only messages with what == -1 are handled, and they carry the String[] in obj.
                // Returning false lets the Handler process the message further.
                if (msg.what == -1) {
                    listAccounts = (String[]) msg.obj;
                    AccountAdapter pad = new AccountAdapter(GoogleAccountActivity.this,
                            listAccounts);
                    mLstAccount.setAdapter(pad);
                    mLstAccount.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    mLstAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
                            ((ListView) parent).setItemChecked(position, true);
                        }
                    });
                    // For example, with accounts {a, b, c} and cached b, position 1 is checked.
                    // With a cached name that is not in the list, nothing matches and position 0
                    // is checked as a fallback.
                    if (mCachedId != null) {
                        int pos = 0;
                        for (String s : listAccounts) {
                            if (mCachedId.equals(s)) {
                                mLstAccount.setItemChecked(pos, true);
                            }
                            pos++;
                        }
                        if (mLstAccount.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                            mLstAccount.setItemChecked(0, true);
                        }
                    } else {
                        // With no saved account, the first entry is preselected.
                        mLstAccount.setItemChecked(0, true);
                    }
                }
                return false;
            }
        });
    }

    private View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.settle:
                onSettleClicked();
                break;
            case R.id.cancel:
                cancel();
                break;
            }
        }
    };

    @Override
    protected Uri getCreateAccountUri() {
        return Uri.parse(getString(R.string.uri_account_google));
    }

    @Override
    protected int getAccountType() {
        // This type id is mapped to an account type name by loadCachedAccount through
        // ResourceHelper.
        return 400;
    }

    @Override
    protected void onSettleClicked() {
        // Without a network, DIALOG_NOT_CONNECTED is shown before any login is attempted.
        if (!Util.isNetworkConnected(this)) {
            showDialog(DIALOG_NOT_CONNECTED);
            return;
        }

        try {

            final AuthManager auth = AuthManagerFactory.getAuthManager(this, null, false,
                    "writely");
            auth.doLogin(new GLoginActionResult() {
                @Override
                public void run() {
                    // A login that did not return RESULT_OK ends silently, without a dialog.
                    if (resultCode != RESULT_OK || auth == null) {
                        return;
                    }
                    final Bundle bundle = getExtras();
                    if (!auth.authResult(new GLoginActionResult() {
                        @Override
                        public void run() {
                            if (resultCode != RESULT_OK) {
                                showAuthError();
                                return;
                            }
                            // If saveAccount throws, endTransaction in the finally block runs
                            // without setTransactionSuccessful, so the save is rolled back.
                            SQLiteDatabase db = mDbHelper.getWritableDatabase();
                            db.beginTransaction();
                            try {
                                saveAccount(db, "com.google",
                                        listAccounts[mLstAccount.getCheckedItemPosition()], null);
                                db.setTransactionSuccessful();
                            } finally {
                                db.endTransaction();
                            }

                            Intent intent = new Intent();
                            intent.putExtra(
                                    "login_id",
                                    listAccounts[mLstAccount.getCheckedItemPosition()]);
                            // No password is returned, because the login goes through AuthManager
                            // and not through a typed password.
                            intent.putExtra("passwd", "");
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }, resultCode, bundle)) {
                        //エラー
                    }
                }
            }, new Account(listAccounts[mLstAccount.getCheckedItemPosition()],
                    "com.google"));
        } catch (Exception e) {
            // Any exception thrown while starting the login is printed and then reported through
            // showAuthError.
            e.printStackTrace();
            showAuthError();
        }
    }

    private void showAuthError() {
        // Connectivity is checked again here, so a dropped network shows DIALOG_NOT_CONNECTED
        // instead of the general error dialog DIALOG_AUTHORIZE_FAILED.
        if (Util.isNetworkConnected(this)) {
            showDialog(DIALOG_AUTHORIZE_FAILED);
        } else {
            showDialog(DIALOG_NOT_CONNECTED);
        }
    }

    /**
     * Finishes without setResult, so the caller receives a canceled result.
     */
    private void cancel() {
        finish();
    }

    /**
     * Maps getAccountType() to a name, queries AccountStore with it, and keeps only the first row.
     * The cursor is closed in finally even if reading fails.
     */
    private void loadCachedAccount() {
        int id = getAccountType();
        String accountName = mResHelper.getAccountTypeNameOf(id);
        Cursor c = AccountStore.get(mDbHelper.getReadableDatabase(), accountName);
        try {
            if (c.moveToFirst()) {
                mCachedId = c.getString(2);
            }
        } finally {
            c.close();
        }
    }

    /**
     * Shows each name in the platform single-choice row, whose root view is a CheckedTextView, so
     * the TextView casts in getView hold.
     */
    private class AccountAdapter extends ArrayAdapter<String> {

        private LayoutInflater mInflater;
        private String[] mEntry;

        public AccountAdapter(Context context, String[] entry) {
            super(context, android.R.layout.simple_list_item_single_choice, entry);
            this.mInflater = LayoutInflater.from(context);
            this.mEntry = entry;

        }

        /**
         * Reuses convertView when given and inflates a row only otherwise. It sets the text and
         * applies mStyle.textColor on every call, so recycled rows take the current color.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = mInflater.inflate(android.R.layout.simple_list_item_single_choice, null);
            }
            ((TextView) v).setText(mEntry[position]);
            ((TextView) v).setTextColor(mStyle.textColor);
            return v;
        }

        @Override
        public String getItem(int position) {
            // Reads from the same array passed to the superclass, so positions match the rows
            // shown.
            return mEntry[position];
        }
    }
}
