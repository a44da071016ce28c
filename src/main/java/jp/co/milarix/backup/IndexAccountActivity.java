/*
 * Registers an index-server account of type 300 and can instead issue a temporary account. When
 * the intent asks for it, or no registered index account exists, a checkbox is inflated that hides
 * the login form while checked. Settling with the box checked runs RequestAndSaveTempAccountTask
 * in the background. It requests a temporary account, activates it, stores it as type 390 in one
 * transaction, turns on the index_server_enabled preference, and returns the login ID and password
 * flagged with EXTRA_USE_TEMP_ACCOUNT. requestAndSaveIniModel fetches app settings for the first
 * stored account and copies known keys into preferences; mLoadIniModel is set when no account
 * existed at creation.
 */
package jp.co.milarix.backup;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.process.indexserver.ErrorInIndexServerException;
import jp.co.milarix.backup.process.indexserver.IndexClient;
import jp.co.milarix.backup.process.indexserver.NotAuthenticatedException;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.security.AccountsColumns;
import jp.co.milarix.util.Pair;
import jp.co.milarix.util.Util;

/**
 * バックアップサービスのアカウント登録Activity
 */
public class IndexAccountActivity extends AbstractAccountActivity {
	private static final String tag = IndexAccountActivity.class.getSimpleName();
	
	/**
	 * インテントに設定すると新しい仮アカウントの発行を行うフラグ。
	 */
	public static final String EXTRA_ASK_TEMP_ACCOUNT = "jp.co.milarix.backup.IndexAccountActivity.EXTRA_ASK_TEMP_ACCOUNT";
	
	/**
	 * インテントから返される、仮アカウントを使用するかどうかのフラグ。
	 * 返される場合は必ずtrue。
	 */
	public static final String EXTRA_USE_TEMP_ACCOUNT = "jp.co.milarix.backup.IndexAccountActivity.EXTRA_USE_TEMP_ACCOUNT";
	
	/**
	 * 仮アカウントを使用するかどうかのフラグ。
	 */
	protected CheckBox mChkUseTempAccount;
	
	/**
	 * 「登録済みのアカウントは〜」、「アカウントの登録はここをタップ」の区切り線。
	 */
	protected LinearLayout mAdditionalSeparator;

	/**
	 * Called when the activity is first created.
	 * @param savedInstanceState If the activity is being re-initialized after 
     * previously being shut down then this Bundle contains the data it most 
     * recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTxtAccountLabel.setText(R.string.label_account);
		
		// Temporary-account mode is entered either by the intent flag or, below, by the absence of
		// any registered index account.
		boolean askTempAccount = getIntent().getBooleanExtra(EXTRA_ASK_TEMP_ACCOUNT, false);
		if (!askTempAccount) {
			List<ContentValues> accounts = AppUtil.getIndexAccounts(this);
			if (accounts.isEmpty()) {
				// インデックスサーバへの本登録が一つもなければ、仮アカウントを作成する。
				askTempAccount = true;
			}
		}
		
		if (askTempAccount) {
			mStubAdditional.setLayoutResource(R.layout.account_select_use_temp_account);
			// The stub is replaced by the temporary-account layout; the branch at the end of this
			// method relies on the layout resource set just above.
			View fragment = mStubAdditional.inflate();
			applyStyle(fragment, null);
			mAdditionalSeparator = (LinearLayout)fragment.findViewById(R.id.separator);
			mChkUseTempAccount = (CheckBox)fragment.findViewById(R.id.use_temp_account);
			mChkUseTempAccount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						mAdditionalSeparator.setVisibility(View.GONE);
						mAccountPane.setVisibility(View.GONE);
						mTxtCreateAccount.setVisibility(View.GONE);
						mBtnSettle.requestFocusFromTouch();
					} else {
						mAdditionalSeparator.setVisibility(View.VISIBLE);
						mAccountPane.setVisibility(View.VISIBLE);
						mTxtCreateAccount.setVisibility(View.VISIBLE);
						mEdtLoginId.requestFocusFromTouch();
					}
					
					findViewById(R.id.temp_account_description2)
						.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				}
			});
			
			// Checked by default; the listener runs when the state changes, hiding the account
			// pane and the create-account link.
			mChkUseTempAccount.setChecked(true);
			
			((TextView)findViewById(R.id.temp_account_description2))
				.setTextColor(mStyle.errorColor);
			findViewById(R.id.temp_account_description2)
				.setVisibility(mChkUseTempAccount.isChecked() ? View.VISIBLE : View.GONE);
		}
		
		// When only a registered account is allowed, unchecking restores the login form through
		// the listener and the temporary option is hidden entirely.
		if (mAuthAccountOnly && mChkUseTempAccount != null) {
			mChkUseTempAccount.setChecked(false);
			mChkUseTempAccount.setVisibility(View.GONE);
			findViewById(R.id.temp_account_description).setVisibility(View.GONE);
			findViewById(R.id.temp_account_description2).setVisibility(View.GONE);
			findViewById(R.id.temp_account_description_auth).setVisibility(View.VISIBLE);
			findViewById(R.id.separator).setVisibility(View.GONE);
		} else if (mStubAdditional.getLayoutResource() == R.layout.account_select_use_temp_account) {
			findViewById(R.id.temp_account_description_auth).setVisibility(View.GONE);
		}
		
		Util.getPref(this);
		List<ContentValues> accounts = AppUtil.getIndexAccounts(this);
		// getAccountType always returns 300 here, so the flag is set whenever no index account is
		// stored.
		if (getAccountType() == 300
				&& accounts.isEmpty()) {
			mLoadIniModel = true;
		}
	}
	
	@Override
	protected Uri getCreateAccountUri() {
		return Uri.parse(getString(R.string.uri_account_index));
	}

	@Override
	protected int getAccountType() {
		return 300;
	}

	@Override
	protected String getCreateAccountText() {
		return getString(R.string.label_create_account);
	}
	
	@Override
	protected void onSettleClicked() {
		// The checkbox is null unless temporary-account mode inflated it, so the normal
		// registration path is taken then.
		if (mChkUseTempAccount != null 
				&& mChkUseTempAccount.isChecked()) {
			requestAndSaveTempAccount();
		} else {
			super.onSettleClicked();
		}
	}
	
	/**
	 * 新しい仮アカウントの通信発行の開始
	 */
	protected void requestAndSaveTempAccount() {
		// Without a network connection the task is not started and DIALOG_NOT_CONNECTED is shown
		// instead.
		if (Util.isNetworkConnected(this)) {
			new RequestAndSaveTempAccountTask().execute(new Void[]{null});
		} else {
			showDialog(DIALOG_NOT_CONNECTED);
		}
	}
	
	@Override
	protected void onAccountSaved(String loginId, String passwd) {
		Util.getPref(this).edit()
		.putBoolean("index_server_enabled", true)
		.commit();
	}
	
	@Override
	protected Intent requestAndSaveIniModel() {
		Intent result = new Intent();
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		IndexClient client = new IndexClient();
		Map<String, String> res=new HashMap<String, String>();
		List<ContentValues> accounts = AppUtil.getIndexAccounts(this, db);
		// Settings are requested for the first stored account's login ID; with no account this
		// throws rather than returning null.
		if (accounts.isEmpty()) {
			throw new RuntimeException("cannot get account.");
		}
		
		try {
			// Each of the three request failures is logged and yields null instead of an intent.
			res = client.requestUserAppsetting(this,
					accounts.get(0).getAsString(AccountsColumns.LOGIN_ID.name));
		} catch (IOException e) {
			Log.e(tag, "failed to request user appsetting.", e);
			return null;
		} catch (NotAuthenticatedException e) {
			Log.e(tag, "failed to request user appsetting.", e);
			return null;
		} catch (ErrorInIndexServerException e) {
            Log.e(tag, "failed to request user appsetting.", e);
            return null;
		}	
		try {
			// An empty settings map yields null; otherwise each known key is written to
			// preferences and unknown keys are ignored. Boolean.valueOf gives true only for "true"
			// in any case, so any other value stores false; save_limit is kept as a string.
			if (res.size()>0) {
				for (Iterator<Map.Entry<String, String>> iterator = res.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry<String, String> item = iterator.next();
					String key=item.getKey().toString();
					String value= item.getValue().toString();
					if (key.equals("limit_apk_one")) {
						Util.getPref(getApplicationContext()).edit()
						.putBoolean("limit_apk_one",  Boolean.valueOf(value))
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
				// Success returns an empty intent; only null marks failure.
				return result;
			} else {
				return null;
			}	
		} catch (Exception e) {
			return null;
		}
	}
	
	protected class RequestAndSaveTempAccountTask 
		extends AsyncTask<Void, Void, Intent> {
		
		/**
		 * Its presence in the result intent marks failure, even when the stored message is null.
		 */
		static final String EXTRA_ERROR = "error";
		
		@Override
		protected void onPreExecute() {
			// DIALOG_PROGRESS_AUTHORIZE stays up until onPostExecute dismisses it, on success and on failure alike.
			showDialog(DIALOG_PROGRESS_AUTHORIZE);
		}

		@Override
		protected Intent doInBackground(Void... v) {
			// Each failed stage returns this intent early with EXTRA_ERROR set, so later stages
			// never run.
			Intent result = new Intent();
			IndexClient client = new IndexClient();
			
			// インデックスサーバに仮アカウント発行依頼。
			Pair<String, String> account = null;
			try {
				account = client.requestTemporaryAccount(IndexAccountActivity.this);
			} catch (IOException e) {
				Log.e(tag, "failed to request temporary account.", e);
				result.putExtra(EXTRA_ERROR, e.getLocalizedMessage());
				return result;
			} catch (ErrorInIndexServerException e) {
	            Log.e(tag, "failed to request temporary account.", e);
	            result.putExtra(EXTRA_ERROR, e.getLocalizedMessage());
	            return result;
	        }
			
			// インデックスサーバにアクティベート。
			try {
				// Activation uses the pair just issued; the account is stored only if this call
				// succeeds.
				client.activateTempAccount(IndexAccountActivity.this, account);
			} catch (IOException e) {
				Log.e(tag, "failed to activate temporary account.", e);
				result.putExtra(EXTRA_ERROR, e.getLocalizedMessage());
				return result;
			} catch (ErrorInIndexServerException e) {
	            Log.e(tag, "failed to activate temporary account.", e);
	            result.putExtra(EXTRA_ERROR, e.getLocalizedMessage());
	            return result;
	        }
			
			SQLiteDatabase db = BackupDbOpenHelper.getInstance("internal").getWritableDatabase();
			// setTransactionSuccessful is reached only if saveAccount does not throw, so
			// endTransaction in finally commits the account or rolls it back.
			db.beginTransaction();
			try {
				// 取得したアカウントを保存。
				saveAccount(db, getAccountTypeName(390), 
						account.first, account.second);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(tag, "failed to store temporary account.", e);
				result.putExtra(EXTRA_ERROR, e.getLocalizedMessage());
				return result;
			} finally {
				db.endTransaction();
			}
			
			// インデックスサーバ利用。
			Util.getPref(getApplicationContext()).edit()
			.putBoolean("index_server_enabled", true)
			.commit();
			
			// Credentials go back to the caller only after they were stored and the preference was
			// set.
			result.putExtra("login_id", account.first);
			result.putExtra("passwd", account.second);
			
			return result;
		}

		@Override
		protected void onPostExecute(Intent result) {
			dismissDialog(DIALOG_PROGRESS_AUTHORIZE);
			String error = result.getStringExtra(EXTRA_ERROR);
			// getLocalizedMessage can be null, so hasExtra is checked as well; an error with no
			// message still counts as failure.
			if (error == null && !result.hasExtra(EXTRA_ERROR)) {
				result.putExtra(EXTRA_USE_TEMP_ACCOUNT, true);
				setResult(RESULT_OK, result);
				finish();
			} else {
				// On failure the activity stays open and shows DIALOG_AUTHORIZE_FAILED.
				result.removeExtra(EXTRA_ERROR);
				showDialog(DIALOG_AUTHORIZE_FAILED);
			}
		}
	}
}
