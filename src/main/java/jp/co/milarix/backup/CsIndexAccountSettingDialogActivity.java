/*
 * Offers two ways to obtain an index server account: creating a temporary account on the server,
 * or signing in through CsIndexAccountLoginDialogActivity. RequestAndSaveTempAccountTask requests
 * and activates the temporary account, stores it as account type 390 and authorizes the online
 * data store for type 300, carrying any failure back in an error extra. Both paths end this
 * activity with RESULT_OK when they succeed, while a failed temporary account shows dialog 8 and
 * leaves the activity open.
 */
package jp.co.milarix.backup;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import java.io.IOException;

import jp.co.milarix.backup.api.OnlineDataStoreFactory;
import jp.co.milarix.backup.process.indexserver.ErrorInIndexServerException;
import jp.co.milarix.backup.process.indexserver.IndexClient;
import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.backup.widget.JSDialogFragment;
import jp.co.milarix.security.AccountStore;
import jp.co.milarix.store.DataStoreSpi;
import jp.co.milarix.util.Pair;
import jp.co.milarix.util.Util;

/**
 * インデックスサーバーアカウント管理ダイアログ。
 */
public class CsIndexAccountSettingDialogActivity extends BaseCustomModeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cs_index_account_setting_dialog);
		
		ImageButton btnHelp = (ImageButton)findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showHelp(10);
			}
		});
		
		Button btnCreateTempIndexAccount = (Button)findViewById(R.id.btn_create_temp_index_account);
		btnCreateTempIndexAccount.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without network, dialog 6 from the base class is shown and no request is made.
				if (Util.isNetworkConnected(mContext)) {
					new RequestAndSaveTempAccountTask().execute((Void)null);
				} else {
					showMessageDialog(6);
				}
			}
		});

		Button btnLogin = (Button)findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Request code 10 is matched in onActivityResult, which shows this dialog again
				// when the login activity returns.
				hideMe();
				Intent intent 
					= new Intent(mContext, CsIndexAccountLoginDialogActivity.class);
				startActivityForResult(intent, 10);
			}
		});		
	}

	@Override
	protected boolean isDialogActivity() {
		return true;
	}

	@Override
	protected Builder onCreateMessageDialog(int dialogID, Bundle paramsBundle) {
		Builder builder;
		switch (dialogID) {
		// Same failure message as the login dialog, with the alert icon added; OK only closes the
		// message.
		case 8:
			builder = new Builder();
			builder.setCancelable(false);
			builder.setTitleResId(R.string.title_authorize_failed);
			builder.setMessageResId(R.string.message_authorize_failed);
			builder.setIncoresId(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton(R.string.button_ok, new OnDialogButtonClickListener() {
				public void onClick() {
				}
			});
			break;

		default:
			builder = super.onCreateMessageDialog(dialogID, paramsBundle);
			break;
		}
		return builder;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10:
			showMe();
			// Only RESULT_OK is passed on, without the returned Intent; a cancelled login leaves
			// this dialog open.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a new ResourceHelper on each call to map the numeric type to its stored name.
	 */
	private String getAccountTypeName(int accountType) {
		ResourceHelper rh = new ResourceHelper(this);
		return rh.getAccountTypeNameOf(accountType);
	}
	
	/**
	 * 一時アカウントを取得して保存する非同期処理。
	 */
	private class RequestAndSaveTempAccountTask extends AsyncTask<Void, Void, Intent> {
		/**
		 * Its presence alone marks failure: onPostExecute checks hasExtra, so even a null
		 * exception message counts as an error.
		 */
		static final String EXTRA_ERROR = "error";
		private JSDialogFragment dialog;
		
		@Override
		protected void onPreExecute() {
			JSDialogFragment.Builder builder
				= new JSDialogFragment.Builder();
			builder.setTitleResId(R.string.title_authorizing)
					.setSpinnerVisible(true)
					.setMessageResId(R.string.message_wait)
					.setCancelable(false);
			dialog = builder.create();
			dialog.show(getSupportFragmentManager(), TAG);
			
			hideMe();
		}
		
		@Override
		protected Intent doInBackground(Void... params) {
			// Always returned and never null; errors and the login pair are both reported through
			// extras on it.
			Intent result = new Intent();

			//一時ログイン取得処理
			Pair<String, String> account;
			IndexClient client = new IndexClient();
			try {
				account = client.requestTemporaryAccount(mContext);
			} catch (IOException e) {
				Log.e(TAG, "failed to request temporary account.", e);
				result.putExtra(EXTRA_ERROR, e.getLocalizedMessage());
				return result;
			} catch (ErrorInIndexServerException e) {
				Log.e(TAG, "failed to request temporary account.", e);
				result.putExtra(EXTRA_ERROR, e.getLocalizedMessage());
				return result;
			}
			
			//一時ログインを有効化
			try {
				// Activation runs only after the request succeeded, with the same pair; a failure
				// here leaves nothing saved.
				client.activateTempAccount(mContext, account);
			} catch (IOException e) {
				Log.e(TAG, "failed to activate temporary account.", e);
				result.putExtra(EXTRA_ERROR, e.getLocalizedMessage());
				return result;
			} catch (ErrorInIndexServerException e) {
				Log.e(TAG, "failed to activate temporary account.", e);
				result.putExtra(EXTRA_ERROR, e.getLocalizedMessage());
				return result;
			}
			
			//一時アカウントを保存
			SQLiteDatabase db 
				= BackupDbOpenHelper.getInstance("internal").getWritableDatabase();
			db.beginTransaction();
			try {
				saveAccount(
						db, getAccountTypeName(390), account.first, account.second);
				// saveAccount replaces any earlier type-390 row; if it throws, endTransaction
				// rolls back and the error is returned.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "failed to store temporary account.", e);
				result.putExtra(EXTRA_ERROR, e.getLocalizedMessage());
				return result;
			} finally {
				db.endTransaction();
			}
	
			// These extras are put on the result, though onPostExecute passes on only RESULT_OK.
			result.putExtra("login_id", account.first);
			result.putExtra("passwd", account.second);

			// After storing, the pair is also authorized with the online store created for type
			// 300; its return value is not checked, so the task reports success once the account
			// is saved.
			OnlineDataStoreFactory onlineStoreFactory = new OnlineDataStoreFactory(mContext, 300);
			DataStoreSpi dataStore = onlineStoreFactory.create();
			dataStore.authorize(account.first, account.second);
			return result;
		}

		@Override
		protected void onPostExecute(Intent result) {
			dialog.dismiss();
			showMe();
			// Success ends with RESULT_OK; on error this dialog is shown again with message 8, so
			// the user can retry or use the login button.
			if (!result.hasExtra(EXTRA_ERROR)) {
				setResult(RESULT_OK);
				finish();
			} else {
				showMessageDialog(8);
			}
		}

		/**
		 * Same replace-by-type logic as the login dialog: any existing row is deleted, then the
		 * new pair is created inside the caller's transaction.
		 */
		private void saveAccount(
				SQLiteDatabase db, String accountTypeName, String loginId, String passwd) {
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
	}
	
	private final static String TAG = "CsIndexAccountSettingDialogActivity";
}
