/*
 * Asks for the formal index account (type 300) and checks it against the server. onCreate prefills
 * the fields from the stored type-300 account. It also sets mLoadIniModel when no index accounts
 * are stored yet. The decision button runs MyAuthTask only when a network is connected. MyAuthTask
 * authorizes through IndexDataStore, saves the credentials in a transaction and returns an Intent
 * with login_id and passwd. Its onPostExecute sets that as the result, then either finishes or
 * chains RequestAndSaveIniModelTask. That task copies known user app settings from the server into
 * preferences and ends with confirmation dialog 10.
 */
package jp.co.milarix.backup.ui.activities.custom;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.IndexDataStore;
import jp.co.milarix.backup.process.indexserver.ErrorInIndexServerException;
import jp.co.milarix.backup.process.indexserver.IndexClient;
import jp.co.milarix.backup.process.indexserver.NotAuthenticatedException;
import jp.co.milarix.backup.ui.widget.JSDialogFragment;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.security.AccountStore;
import jp.co.milarix.security.AccountsColumns;
import jp.co.milarix.util.Util;

/**
 * ログインダイアログ.
 *
 */
public class CsIndexAccountLoginDialogActivity extends BaseCustomModeActivity {

    /**
     * Used both as the log tag and as the fragment tag for the progress dialogs.
     */
    private static final String TAG = "CsIndexAccountLoginDialogActivity";

    private EditText mEdtAccount;
    private EditText mEdtPassword;

    private SQLiteOpenHelper mDbHelper;
    private ResourceHelper mResHelper;

    /**
     * Read in MyAuthTask.onPostExecute to decide whether to chain RequestAndSaveIniModelTask after
     * a successful login.
     */
    private boolean mLoadIniModel = false;

    /**
     * Result data holding the login id and password, kept for the confirmation dialog.
     */
    private Intent mResultData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cs_index_account_login_dialog);

        // One shared helper is used by loadCachedAccount, saveAccount and both tasks.
        mDbHelper = BackupDbOpenHelper.getInstance("internal");
        mResHelper = new ResourceHelper(mContext);

        mEdtAccount = (EditText) findViewById(R.id.edt_account);
        mEdtPassword = (EditText) findViewById(R.id.edt_password);

        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btnDecision = (Button) findViewById(R.id.btn_decision);
        btnDecision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the task is not started; message dialog 6 is shown instead.
                if (Util.isNetworkConnected(mContext)) {
                    new MyAuthTask().execute();
                } else {
                    showMessageDialog(6);
                }
            }
        });

        // Runs after the EditTexts are bound, since it writes into them.
        loadCachedAccount();

        // Checked once here, before any login on this screen saves an account, so the flag
        // reflects the state at launch.
        List<ContentValues> accounts = AppUtil.getIndexAccounts(mContext);
        if (accounts.isEmpty()) {
            mLoadIniModel = true; //最初の認証時にiniモデルを読み込む
        }
    }

    @Override
    protected boolean isDialogActivity() {
        return true;
    }

    @Override
    protected Builder onCreateMessageDialog(int dialogID, Bundle dialogArgs) {
        switch (dialogID) {
        // The OK listener is empty, so after a failed login the user stays on the form to retry.
        case 8:
            Builder builder = new Builder();
            builder.setCancelable(false);
            builder.setTitleResId(R.string.title_authorize_failed);
            builder.setMessageResId(R.string.message_authorize_failed);
            builder.setPositiveButton(R.string.button_ok, new OnDialogButtonClickListener() {
                @Override
                public void onClick() {
                }
            });
            return builder;
        // Shown only after RequestAndSaveIniModelTask succeeds; its OK ends the activity.
        case 10:
            Builder builder2 = new Builder();
            builder2.setTitleResId(R.string.title_confirm);
            builder2.setMessageResId(R.string.message_finish_load_inimodel);
            builder2.setPositiveButton(android.R.string.ok, new OnDialogButtonClickListener() {
                @Override
                public void onClick() {
                    // The intent set after login is passed again so the caller keeps its extras.
                    setResult(RESULT_OK, mResultData);
                    finish();
                }
            });
            return builder2;
        default:
            // Every other id, including 6, is built by the superclass.
            return super.onCreateMessageDialog(dialogID, dialogArgs);
        }
    }

    /**
     * Reads columns 2 and 3 of the first stored type-300 row into the fields. An empty password
     * leaves the password field as it is. The cursor is closed in finally even if reading throws.
     */
    private void loadCachedAccount() {
        String accountTypeName = mResHelper.getAccountTypeNameOf(300);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = AccountStore.get(db, accountTypeName);
        try {
            if (c.moveToFirst()) {
                String loginId = c.getString(2);
                String passwd = c.getString(3);
                mEdtAccount.setText(loginId);
                if (!TextUtils.isEmpty(passwd)) {
                    mEdtPassword.setText(passwd);
                }
            }
        } finally {
            c.close();
        }
    }

    /**
     * Replaces any existing row for the type by deleting and then creating it. The caller supplies
     * the transaction, so both steps commit together or not at all.
     */
    private void saveAccount(SQLiteDatabase db, String accountTypeName, String loginId, String passwd) {
        Cursor c = AccountStore.get(db, accountTypeName);
        try {
            if (c.moveToFirst()) {
                AccountStore.delete(db, accountTypeName);
                AccountStore.create(db, accountTypeName, loginId, passwd);
            } else {
                AccountStore.create(db, accountTypeName, loginId, passwd);
            }
        } finally {
            c.close();
        }
    }

    class MyAuthTask extends AsyncTask<Void, Void, Intent> {

        /**
         * Kept so onPostExecute can dismiss the progress dialog it showed.
         */
        JSDialogFragment dialogFragment;

        @Override
        protected void onPreExecute() {
            JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
            builder.setTitleResId(R.string.title_authorizing)
            .setSpinnerVisible(true)
            .setMessageResId(R.string.message_wait)
            .setCancelable(false);
            dialogFragment = builder.build();
            dialogFragment.show(getSupportFragmentManager(), TAG, true);

            hideMe();
        }

        @Override
        protected Intent doInBackground(Void... params) {
            String account = mEdtAccount.getText().toString();
            String password = mEdtPassword.getText().toString();
            String accountTypeName = mResHelper.getAccountTypeNameOf(300);

            IndexDataStore indexDataStore = new IndexDataStore(mContext);

            try {
                // A false authorize result and any exception both end in null. onPostExecute then
                // only uses the network state to choose which dialog to show.
                if (indexDataStore.authorize(account, password)) {
                    SQLiteDatabase db = mDbHelper.getWritableDatabase();
                    db.beginTransaction();
                    try {
                        // Credentials are saved only after authorize succeeds. endTransaction in
                        // finally commits before the Intent reaches onPostExecute.
                        saveAccount(db, accountTypeName, account, password);
                        db.setTransactionSuccessful();

                        Intent ret = new Intent();
                        ret.putExtra("login_id", account);
                        ret.putExtra("passwd", password);
                        return ret;
                    } finally {
                        db.endTransaction();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "failed to authenticate index", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Intent intent) {
            if (dialogFragment != null) {
                dialogFragment.onDismiss(dialogFragment.getDialog());
            }

            if (intent != null) {
                mResultData = intent;
                // The result is set before chaining. If the settings task then fails and simply
                // finishes, the caller still receives RESULT_OK with the credentials.
                setResult(RESULT_OK, intent);
                if (mLoadIniModel) {
                    new RequestAndSaveIniModelTask().execute((Void) null);
                } else {
                    finish();
                }
            } else {
                // With a network the failure is reported as an authorization failure (8); without
                // one, dialog 6 is shown.
                if (Util.isNetworkConnected(mContext)) {
                    showMessageDialog(8);
                } else {
                    showMessageDialog(6);
                }
            }
        }
    }

    /**
     * Returns an empty Intent purely as a success signal and null for any failure.
     */
    class RequestAndSaveIniModelTask extends AsyncTask<Void, Void, Intent> {

        JSDialogFragment dialogFragment;

        @Override
        protected void onPreExecute() {
            JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
            builder.setTitleResId(R.string.title_load_inimodel)
            .setSpinnerVisible(true)
            .setMessageResId(R.string.message_wait)
            .setCancelable(false);
            dialogFragment = builder.build();
            dialogFragment.show(getSupportFragmentManager(), TAG, true);
        }

        @Override
        protected Intent doInBackground(Void... params) {
            Intent ret = new Intent();

            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            IndexClient client = new IndexClient();
            Map<String, String> settings = new HashMap<String, String>();
            // Reads the index account that MyAuthTask has just saved. An empty list throws a
            // RuntimeException out of doInBackground rather than returning null.
            List<ContentValues> accounts = AppUtil.getIndexAccounts(mContext, db);
            if (accounts.isEmpty()) {
                throw new RuntimeException("cannot get account.");
            }
            // Each of the three checked exceptions is logged and yields null, so onPostExecute
            // finishes without the confirmation dialog.
            try {
                settings = client.requestUserAppsetting(mContext,
                        accounts.get(0).getAsString(AccountsColumns.LOGIN_ID.name));
            } catch (IOException e) {
                Log.e(TAG, "failed to request user appsetting.", e);
                return null;
            } catch (NotAuthenticatedException e) {
                Log.e(TAG, "failed to request user appsetting.", e);
                return null;
            } catch (ErrorInIndexServerException e) {
                Log.e(TAG, "failed to request user appsetting.", e);
                return null;
            }

            try {
                // An empty settings map counts as a failure and returns null.
                if (settings.size() > 0) {
                    Iterator<Map.Entry<String, String>> it = settings.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> next = it.next();
                        // A null value makes toString throw. The catch below turns that into a
                        // null result, after any earlier keys have already been committed.
                        String key = next.getKey().toString();
                        String value = next.getValue().toString();

                        // Only the seven listed keys are copied; any other keys are ignored.
                        // Boolean.valueOf is true only for "true" in any case, so "1" becomes
                        // false. save_limit is stored as the raw string. Each put is committed on
                        // its own, synchronously on this background thread.
                        if (key.equals("limit_apk_one")) {
                            Util.getPref(getApplicationContext()).edit().putBoolean("limit_apk_one", Boolean.valueOf(value)).commit();
                        } else if (key.equals("overwrite_backupfile")) {
                            Util.getPref(getApplicationContext()).edit().putBoolean("overwrite_backupfile", Boolean.valueOf(value)).commit();
                        } else if (key.equals("send_indexdata")) {
                            Util.getPref(getApplicationContext()).edit().putBoolean("send_indexdata", Boolean.valueOf(value)).commit();
                        } else if (key.equals("send_indexdata_bookmark")) {
                            Util.getPref(getApplicationContext()).edit().putBoolean("send_indexdata_bookmark", Boolean.valueOf(value)).commit();
                        } else if (key.equals("save_limit")) {
                            Util.getPref(getApplicationContext()).edit().putString("save_limit", value).commit();
                        } else if (key.equals("pref_only_save_latest_mediazip")) {
                            Util.getPref(getApplicationContext()).edit().putBoolean("pref_only_save_latest_mediazip", Boolean.valueOf(value)).commit();
                        } else if (key.equals("not_leave_temporary")) {
                            Util.getPref(getApplicationContext()).edit().putBoolean("not_leave_temporary", Boolean.valueOf(value)).commit();
                        }
                    }
                } else {
                    return null;
                }
            } catch (Exception ex) {
                Log.e(TAG, "", ex);
                return null;
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Intent intent) {
            if (dialogFragment != null) {
                dialogFragment.onDismiss(dialogFragment.getDialog());
            }

            // On success, dialog 10 later finishes with mResultData. On failure the activity
            // finishes at once, keeping the result MyAuthTask already set.
            if (intent != null) {
                showMessageDialog(10);
            } else {
                finish();
            }
        }
    }
}
