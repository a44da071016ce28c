/*
 * Lets the user sign in to the index server by hand and, when no index account was stored before
 * the dialog opened, then pulls the user's app settings from the server. onCreate fills the fields
 * from the cached account. The decision button starts MyAuthTask, which authorizes off the UI
 * thread, stores the pair as the single account of type 300 inside a transaction and returns the
 * login Intent. On success the activity finishes with RESULT_OK, or it first runs
 * RequestAndSaveIniModelTask, whose outcome decides between confirmation dialog 10 and a plain
 * finish.
 */
package jp.co.milarix.backup;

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

import jp.co.milarix.backup.api.IndexDataStore;
import jp.co.milarix.backup.process.indexserver.ErrorInIndexServerException;
import jp.co.milarix.backup.process.indexserver.IndexClient;
import jp.co.milarix.backup.process.indexserver.NotAuthenticatedException;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.backup.widget.JSDialogFragment;
import jp.co.milarix.security.AccountStore;
import jp.co.milarix.security.AccountsColumns;
import jp.co.milarix.util.Util;

/**
 * インデックスサーバーログインダイアログ。
 */
public class CsIndexAccountLoginDialogActivity extends BaseCustomModeActivity {
	/**
	 * Helper for the "internal" database, read by loadCachedAccount and written by MyAuthTask.
	 */
	private SQLiteOpenHelper mDbHelper;
	private ResourceHelper mResHelper;

	private EditText mEdtAccount;
	private EditText mEdtPassword;
	/**
	 * Set once in onCreate when no index account is stored yet, so that MyAuthTask chains the
	 * settings download after a successful login. It is not re-evaluated after the login stores an
	 * account.
	 */
	private boolean mLoadIniModel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cs_index_account_login_dialog);
		
		mDbHelper = InternalDbOpenHelper.getInstance("internal");
		mResHelper = new ResourceHelper(mContext);
		
		mEdtAccount = (EditText)findViewById(R.id.edt_account);
		mEdtPassword = (EditText)findViewById(R.id.edt_password);

		Button btnCancel = (Button)findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		Button btnDecision = (Button)findViewById(R.id.btn_decision);
		btnDecision.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The network is checked before the task starts; without it, dialog 6 from the
				// base class's onCreateMessageDialog is shown and nothing is sent.
				if(Util.isNetworkConnected(mContext)) {
					new MyAuthTask().execute();
				} else {
					showMessageDialog(6);
				}
			}
		});

		// The cached account is loaded first so the fields are prefilled; the account list is then
		// read only to decide mLoadIniModel.
		loadCachedAccount();
		List<ContentValues> accounts = AppUtil.getIndexAccounts(mContext);
		if (accounts.isEmpty()) {
			mLoadIniModel = true;
		}
	}

	@Override
	protected boolean isDialogActivity() {
		return true;
	}
	
	@Override
	protected Builder onCreateMessageDialog(int dialogID, Bundle paramsBundle) {
		Builder builder;
		switch (dialogID) {
		// Shown after a failed login while the network is up; OK does nothing beyond closing the
		// message.
		case 8:
			builder = new Builder();
			builder.setCancelable(false);
			builder.setTitleResId(R.string.title_authorize_failed);
			builder.setMessageResId(R.string.message_authorize_failed);
			builder.setPositiveButton(R.string.button_ok, new OnDialogButtonClickListener() {
				public void onClick() {
				}
			});
			break;
			
		// Shown after the settings were copied into preferences; only its OK button ends the
		// activity, with RESULT_OK.
		case 10:
			builder = new Builder();
			builder.setTitleResId(R.string.title_confirm);
			builder.setMessageResId(R.string.message_finish_load_inimodel);
			builder.setPositiveButton(android.R.string.ok, new OnDialogButtonClickListener() {
				public void onClick() {
					setResult(RESULT_OK);
					finish();
				}
			});
			break;

		default:
			builder = super.onCreateMessageDialog(dialogID, paramsBundle);
			break;
		}
		return builder;
	}

	/**
	 * Reads the account stored for type 300 and copies columns 2 and 3 into the login and password
	 * fields. The password field is left as laid out when the stored value is null or empty, and
	 * with no row both fields stay untouched. The cursor is closed in finally even if reading
	 * fails.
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
	 * Keeps at most one row per account type by deleting any existing row before creating the new
	 * pair, so both branches end in create. It runs inside the caller's transaction, so the delete
	 * and the create commit or roll back together.
	 */
	private void saveAccount(SQLiteDatabase db, 
			String accountTypeName, String loginId, String passwd) {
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

	/**
	 * 手動認証。
	 */
	class MyAuthTask extends AsyncTask<Void, Void, Intent> {
		/**
		 * Progress dialog opened in onPreExecute and dismissed in onPostExecute.
		 */
		JSDialogFragment mmDialogFragment;

		protected void onPreExecute() {
			JSDialogFragment.Builder builder
				= new JSDialogFragment.Builder();
			builder.setTitleResId(R.string.title_authorizing)
					.setSpinnerVisible(true)
					.setMessageResId(R.string.message_wait)
					.setCancelable(false);
			mmDialogFragment = builder.create();
			mmDialogFragment.show(getSupportFragmentManager(), TAG);

			hideMe();
		}

		@Override
		protected Intent doInBackground(Void... params) {
			// Credentials are read as typed, with no trimming, so an empty account still goes to
			// authorize.
			String account = mEdtAccount.getText().toString();
			String password = mEdtPassword.getText().toString();
			String accountTypeName = mResHelper.getAccountTypeNameOf(300);
			IndexDataStore indexDataStore = new IndexDataStore(mContext);
			try {
				// Only a true result stores anything; a false result or any exception falls
				// through to null, which onPostExecute treats as failure.
				if (indexDataStore.authorize(account, password)) {
					SQLiteDatabase db = mDbHelper.getWritableDatabase();
					db.beginTransaction();
					try {
						saveAccount(db, accountTypeName, account, password);
						
						// Marked successful only after saveAccount returns. endTransaction in
						// finally then commits, or rolls back if saveAccount threw, in which case
						// the exception is logged and null returned.
						db.setTransactionSuccessful();
						
						Intent intent = new Intent();
						intent.putExtra("login_id", account);
						intent.putExtra("passwd", password);
						return intent;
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
		protected void onPostExecute(Intent result) {
			if (mmDialogFragment != null) {
				mmDialogFragment.onDismiss(mmDialogFragment.getDialog());
			}
			
			// RESULT_OK with login_id and passwd is set before deciding whether to load the
			// settings, so the caller receives RESULT_OK even when that later load fails and the
			// activity just finishes.
			if (result != null) {
				setResult(RESULT_OK, result);
				if (mLoadIniModel) {
					new RequestAndSaveIniModelTask().execute((Void) null);
				} else {
					finish();
				}
			} else {
				// A failure is reported as dialog 8 only when the network is still up; otherwise
				// dialog 6 from the base class is shown.
				if (Util.isNetworkConnected(mContext)) {
					showMessageDialog(8);
				} else {
					showMessageDialog(6);
				}
			}
		}
		
	}

	/**
	 * 初期モデルを要求して保存する非同期処理。
	 *
	 */
	class RequestAndSaveIniModelTask extends AsyncTask<Void, Void, Intent> {
		JSDialogFragment mmDialogFragment;

		protected void onPreExecute() {
			JSDialogFragment.Builder builder
				= new JSDialogFragment.Builder();
			builder.setTitleResId(R.string.title_load_inimodel)
					.setSpinnerVisible(true)
					.setMessageResId(R.string.message_wait)
					.setCancelable(false);
			mmDialogFragment = builder.create();
			mmDialogFragment.show(getSupportFragmentManager(), TAG);
		}

		@Override
		protected Intent doInBackground(Void... arg0) {
			// An empty Intent serves only as a non-null success marker for onPostExecute.
			Intent result = new Intent();

			SQLiteDatabase db = mDbHelper.getReadableDatabase();

			IndexClient client = new IndexClient();
			Map<String, String> settingMap = new HashMap<String, String>();
			// Reads the stored index accounts through the readable database; the first row's login
			// id is sent to the server. An empty list throws instead of returning null.
			List<ContentValues> accounts = AppUtil.getIndexAccounts(mContext, db);
			if (accounts.isEmpty()) {
				throw new RuntimeException("cannot get account.");
			}

			// Each of the three server error types is logged and turned into null, so
			// onPostExecute finishes without the confirmation dialog.
			try {
				settingMap 
					= client.requestUserAppsetting(mContext, accounts.get(0).getAsString(AccountsColumns.LOGIN_ID.name));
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
				// Only the seven known keys are copied into the shared preferences, each with its
				// own commit, and any other key is skipped. Boolean values go through
				// Boolean.valueOf, so only "true" in any letter case becomes true: "TRUE" gives
				// true, "1" gives false. save_limit is kept as the raw string.
				if (settingMap.size()>0) {
					for (Iterator<Map.Entry<String, String>> it = settingMap.entrySet().iterator();it.hasNext();) {
						Map.Entry pares = it.next();
						String key = pares.getKey().toString();
						String value = pares.getValue().toString();
						
						if (key.equals("limit_apk_one")) {
							Util.getPref(getApplicationContext()).edit()
								.putBoolean("limit_apk_one", Boolean.valueOf(value))
								.commit();
						} else if (key.equals("overwrite_backupfile")) {
							Util.getPref(getApplicationContext()).edit()
								.putBoolean("overwrite_backupfile", Boolean.valueOf(value))
								.commit();
						} else if (key.equals("send_indexdata")) {
							Util.getPref(getApplicationContext()).edit()
								.putBoolean("send_indexdata", Boolean.valueOf(value))
								.commit();
						} else if (key.equals("save_limit")) {
							Util.getPref(getApplicationContext()).edit()
								.putString("save_limit", value)
								.commit();
						} else if (key.equals("pref_mediazip_to_onlinestorage")) {
							Util.getPref(getApplicationContext()).edit()
								.putBoolean("pref_mediazip_to_onlinestorage", Boolean.valueOf(value))
								.commit();
						} else if (key.equals("pref_only_save_latest_mediazip")) {
							Util.getPref(getApplicationContext()).edit()
								.putBoolean("pref_only_save_latest_mediazip", Boolean.valueOf(value))
								.commit();
						} else if (key.equals("not_leave_temporary")) {
							Util.getPref(getApplicationContext()).edit()
								.putBoolean("not_leave_temporary", Boolean.valueOf(value))
								.commit();
						}
					}
				} else {
					// An empty settings map counts as failure, so no confirmation dialog appears.
					return null;
				}
			} catch ( Exception e ) {
				// Any failure while writing preferences, including a null key or value, is logged
				// and ends in null; keys handled before it stay written.
				Log.e(TAG, "", e);
				return null;
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Intent result) {
			if (mmDialogFragment != null) {
				mmDialogFragment.onDismiss(mmDialogFragment.getDialog());
			}
			
			// Confirmation dialog 10 finishes the activity from its OK button; on failure the
			// activity finishes at once, keeping the result set after login.
			if (result != null) {
				showMessageDialog(10);
			} else {
				finish();
			}
		}

	}

	private static final String TAG = "CsIndexAccountLoginDialogActivity";

}
