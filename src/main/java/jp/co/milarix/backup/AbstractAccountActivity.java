/*
 * Collects an online storage login ID and password, checks them against the online data store in
 * the background, and on success stores them in the internal database and returns them to the
 * caller. onCreate fills the fields from the "login_id" extra or from the cached account row. The
 * settle button checks connectivity and then runs MyAuthTask, whose onPostExecute sets RESULT_OK
 * and either finishes or, when mLoadIniModel is set, runs RequestAndSaveIniModelTask. Subclasses
 * supply the account type and the sign-up URI, and may hook onAccountSaved and
 * requestAndSaveIniModel. Dialogs are built lazily in onCreateDialog from the DIALOG_ ids passed
 * to showDialog.
 */
package jp.co.milarix.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.api.OnlineDataStoreFactory;
import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.security.AccountStore;
import jp.co.milarix.store.DataStoreSpi;
import jp.co.milarix.util.Util;

public abstract class AbstractAccountActivity extends AbstractActivity {
	/**
	 * Boolean extra; when true, onCreate calls setReadOnly(true) after the fields are filled, so
	 * the values stay visible but cannot be edited and only an OK button remains.
	 */
	public static final String EXTRA_READONLY =
			"jp.co.milarix.backup.EXTRA_READONLY";
	
	/**
	 * Ids for showDialog and dismissDialog; onCreateDialog maps each to its dialog, and any other
	 * id goes to the superclass.
	 */
	protected static final int DIALOG_AUTHORIZE_FAILED = 1;
	protected static final int DIALOG_PROGRESS_AUTHORIZE = 2;
	protected static final int DIALOG_NOT_CONNECTED = 3;
	protected static final int DIALOG_PROGRESS_LOAD_INIMODEL = 4;
	protected static final int DIALOG_FINISH_LOAD_INIMODEL = 5;
	
	/**
	 * One listener serves both buttons and dispatches on the clicked view's id.
	 */
	private View.OnClickListener mOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel:
				cancel();
				break;
			case R.id.settle:
				onSettleClicked();
				break;
			}
		}

	};
	
	protected SQLiteOpenHelper mDbHelper;
	protected EditText mEdtLoginId;
	protected EditText mEdtPasswd;
	protected TextView mTxtCreateAccount;
	protected TextView mTxtAccountLabel;
	protected Button mBtnSettle;
	protected Button mBtnCancel;
	protected ResourceHelper mResHelper;
	/**
	 * Set from the "login_id" extra; a non-empty value is shown in a disabled ID field instead of
	 * loading the cached account.
	 */
	protected String mLoginId;
	protected String mPasswd;
	protected ViewStub mStubAdditional;
	protected LinearLayout mAccountPane;
	protected boolean mAuthAccountOnly;
	/**
	 * When true, a successful authorization is followed by RequestAndSaveIniModelTask instead of
	 * finishing at once.
	 */
	protected boolean mLoadIniModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_storage_account);
		
		// The same helper is used to read the cached account and to save the authorized one.
		mDbHelper = InternalBackupDatabase.getInstance("internal");
		mResHelper = new ResourceHelper(this);

		mEdtLoginId = (EditText)findViewById(R.id.login_id);
		mEdtPasswd = (EditText)findViewById(R.id.passwd);
		mTxtCreateAccount = (TextView)findViewById(R.id.create_account);
		mTxtAccountLabel = (TextView)findViewById(R.id.account_lable);
		mBtnSettle = (Button)findViewById(R.id.settle);
		mBtnCancel = (Button)findViewById(R.id.cancel);
		mStubAdditional = (ViewStub)findViewById(R.id.stub_additional);
		mAccountPane = (LinearLayout)findViewById(R.id.account_pane);

		mBtnSettle.setOnClickListener(mOnClick);
		mBtnCancel.setOnClickListener(mOnClick);

		// getCreateAccountText reads mTxtCreateAccount by default, so it must run after
		// findViewById; the text is wrapped in an anchor to the subclass URI, and
		// LinkMovementMethod makes it clickable.
		String text = getCreateAccountText();
		String link = "<a href=\"" + getCreateAccountUri().toString() + "\">"
				+ text + "</a>";
		Spanned span = Html.fromHtml(link);
		mTxtCreateAccount.setText(span);
		mTxtCreateAccount.setMovementMethod(LinkMovementMethod.getInstance());
		
		Intent intent = getIntent();
		mLoginId = intent.getStringExtra("login_id");
		mPasswd = intent.getStringExtra("passwd");

		if ("L-01D".equals(Build.MODEL)) {
			mEdtLoginId.setTextColor(Color.BLACK);
			mEdtPasswd.setTextColor(Color.BLACK);
		}
		
		// Both fields are cleared first, so the password stays empty unless the cached row holds
		// one.
		mEdtLoginId.setText("");
		mEdtPasswd.setText("");
		if (TextUtils.isEmpty(mLoginId)) {
			loadCachedAccount();
		} else {
			mEdtLoginId.setText(mLoginId);
			mEdtLoginId.setEnabled(false);
		}
		
		// Applied last so the read-only state overrides the enabled state set above.
		if (getIntent().getBooleanExtra(EXTRA_READONLY, false)) {
			setReadOnly(true);
		}
	}

	/**
	 * Only the first row for this account type name is used; columns 2 and 3 hold the login ID and
	 * password, and an empty password leaves the field blank.
	 */
	private void loadCachedAccount() {
		int accountType = getAccountType();
		String accountTypeName = mResHelper.getAccountTypeNameOf(accountType);

		Cursor c = AccountStore.get(mDbHelper.getReadableDatabase(), accountTypeName);
		try {
			if (c.moveToFirst()) {
				// キャッシュ済みの情報をセット
				String loginId = c.getString(2);
				String passwd = c.getString(3);
				mEdtLoginId.setText(loginId);
				if (!TextUtils.isEmpty(passwd)) {
					mEdtPasswd.setText(passwd);
				}
			} else {
				// キャッシュはない
				mEdtLoginId.setText("");
			}
		} finally {
			// The cursor is closed even if reading a column throws.
			c.close();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_AUTHORIZE_FAILED:
			dialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.title_authorize_failed)
			.setMessage(R.string.message_authorize_failed)
			.setPositiveButton(android.R.string.ok, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
			.create();
			break;
		case DIALOG_PROGRESS_AUTHORIZE:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setTitle(R.string.title_authorizing);
			((ProgressDialog)dialog).setMessage(getString(R.string.message_wait));
			break;
		case DIALOG_NOT_CONNECTED:
			dialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.title_error)
			.setMessage(R.string.message_network_not_connected)
			.setPositiveButton(android.R.string.ok, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
			.create();
			break;
		case DIALOG_PROGRESS_LOAD_INIMODEL:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setTitle(R.string.title_load_inimodel);
			((ProgressDialog)dialog).setMessage(getString(R.string.message_wait));
			// Not cancelable, so the back key cannot dismiss it while the task runs; onPostExecute
			// dismisses it.
			dialog.setCancelable(false);
			break;
		case DIALOG_FINISH_LOAD_INIMODEL:
			dialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(R.string.title_confirm)
			.setMessage(R.string.message_finish_load_inimodel)
			.setPositiveButton(android.R.string.ok, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Finishing only from this OK button means the result set earlier is
							// delivered after the user acknowledges the load.
							finish();
						}
					})
			.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	protected void onSettleClicked() {
		saveAccountAndFinishIfAutholized();
	}
	
	private void saveAccountAndFinishIfAutholized() {

		// Connectivity is checked before starting the task, so no progress dialog appears while
		// offline.
		if (Util.isNetworkConnected(this)) {
			new MyAuthTask(this).execute(new Void[0]);
		} else {
			showDialog(DIALOG_NOT_CONNECTED);
		}
	}

	/**
	 * アカウントタイプコードから、アカウントタイプ名を取得する。
	 * @param accountType アカウントタイプコード
	 * @return アカウントタイプ名。
	 */
	protected String getAccountTypeName(int accountType) {
		// Uses the same lookup as loadCachedAccount, so saved and loaded rows share one key.
		ResourceHelper rh = new ResourceHelper(this);
		return rh.getAccountTypeNameOf(accountType);
	}
	
	/**
	 * Runs authorization off the UI thread; the given context is passed to OnlineDataStoreFactory
	 * to build the data store.
	 */
	protected class MyAuthTask extends AsyncTask<Void, Void, Intent> {

		private Context self;

		public MyAuthTask(Context context) {
			self = context;
		}

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_PROGRESS_AUTHORIZE);
		}
		
		@Override
		protected Intent doInBackground(Void... params) {
			// Returns an Intent holding "login_id" and "passwd" on success, and null when
			// authorization is refused or any exception is thrown.
			String loginId = mEdtLoginId.getText().toString();
			String passwd = mEdtPasswd.getText().toString();

			int accountType = getAccountType();
			String accountTypeName = getAccountTypeName(accountType);

			DataStoreSpi dataStore = new OnlineDataStoreFactory(self, accountType).create();
			
			try {
				if (dataStore.authorize(loginId, passwd)) {
					// 認証できたらローカルに保存
					SQLiteDatabase db = mDbHelper.getWritableDatabase();
					
					// The transaction is marked successful before onAccountSaved runs, so an
					// exception from that hook still commits the row but makes the task return
					// null.
					db.beginTransaction();
					try {
						saveAccount(db, accountTypeName, loginId, passwd);
						db.setTransactionSuccessful();
						
						onAccountSaved(loginId, passwd);
						
						Intent result = new Intent();
						result.putExtra("login_id", loginId);
						result.putExtra("passwd", passwd);
						return result;
					} finally {
						// Commits if marked successful, otherwise rolls back.
						db.endTransaction();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Intent result) {
			dismissDialog(DIALOG_PROGRESS_AUTHORIZE);
			if (result != null) {
				// The result is set before the ini-model step, so the caller gets RESULT_OK
				// whatever that step returns.
				setResult(RESULT_OK, result);
				if (mLoadIniModel) {
					new RequestAndSaveIniModelTask().execute(new Void[]{null});
				} else {
					finish();
				}
			} else {
				// Connectivity is rechecked to tell a lost network from refused credentials.
				if (Util.isNetworkConnected(AbstractAccountActivity.this)) {
					showDialog(DIALOG_AUTHORIZE_FAILED);
				} else {
					showDialog(DIALOG_NOT_CONNECTED);
				}
			}
		}
	}

	/**
	 * Runs the requestAndSaveIniModel hook off the UI thread; a non-null result shows the
	 * completion dialog, and null finishes at once, which is the outcome with the default hook.
	 */
	protected class RequestAndSaveIniModelTask extends AsyncTask<Void, Void, Intent> {

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_PROGRESS_LOAD_INIMODEL);
		}
		
		@Override
		protected Intent doInBackground(Void... params) {
			Intent result = new Intent();
			return requestAndSaveIniModel();
		}

		@Override
		protected void onPostExecute(Intent result) {
			dismissDialog(DIALOG_PROGRESS_LOAD_INIMODEL);
			if (result != null) {
				showDialog(DIALOG_FINISH_LOAD_INIMODEL);
			} else {
				finish();
			}
		}
		
	}

	private void cancel() {
		finish();
	}

	/**
	 * アカウント情報を保存する。既存の場合は上書きする。
	 * @param db
	 * @param accountTypeName
	 * @param loginId
	 * @param passwd
	 */
	protected void saveAccount(SQLiteDatabase db, String accountTypeName,
			String loginId, String passwd) {
		// An existing row is deleted and recreated rather than updated, so loadCachedAccount reads
		// back the newest credentials.
		Cursor c = AccountStore.get(db, accountTypeName);
		try {
			if (c.moveToFirst()) {
				// 上書き
				AccountStore.delete(db, accountTypeName);
				AccountStore.create(db, accountTypeName, loginId, passwd);
			} else {
				// 新規作成
				AccountStore.create(db, accountTypeName, loginId, passwd);
			}
		} finally {
			c.close();
		}
	}
	
	protected void setReadOnly(boolean readonly) {
		// IDもパスワードも触らせない
		mEdtLoginId.setFocusable(false);
		mEdtLoginId.setFocusableInTouchMode(false);
		mEdtPasswd.setFocusable(false);
		mEdtPasswd.setFocusableInTouchMode(false);
		
		if (readonly) {
			mBtnSettle.setText(R.string.button_ok);
			mBtnCancel.setVisibility(View.GONE);
			mBtnSettle.requestFocusFromTouch();
		} else {
			mBtnSettle.setText(R.string.button_settle);
			mBtnCancel.setVisibility(View.VISIBLE);
			mEdtLoginId.requestFocusFromTouch();
		}
		mEdtLoginId.setEnabled(!readonly);
		mEdtPasswd.setEnabled(!readonly);
	}
	
	/**
	 * This code picks both the online data store and the account type name used as the database
	 * key.
	 */
	protected abstract int getAccountType();
	
	protected abstract Uri getCreateAccountUri();
	
	/**
	 * Called on the background thread inside the open transaction, after the row is written.
	 */
	protected void onAccountSaved(String loginId, String passwd) {
	}

	/** 
	 * アカウント作成リンクに表示するテキストを返す。
	 */
	protected String getCreateAccountText() {
		// Returns the link text defined in the layout unless overridden.
		return mTxtCreateAccount.getText().toString();
	}
	
	/**
	 * Called on a worker thread; the default null makes the activity finish without the completion
	 * dialog.
	 */
	protected Intent requestAndSaveIniModel() {
		return null;
	}
}
