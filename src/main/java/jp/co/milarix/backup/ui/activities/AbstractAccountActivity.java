/*
 * Runs the shared login screen for an online storage account, and subclasses supply the account
 * type and the account-creation link. onCreate builds the form and fills the login ID either from
 * the intent or from the stored account for that type. Pressing settle checks the network, then
 * MyAuthTask authorizes against a data store made for the account type. On success it saves the
 * account in a transaction, calls onAccountSaved, and sets RESULT_OK with the credentials. After a
 * successful login the activity either finishes, or, when mLoadIniModel is set, first runs
 * RequestAndSaveIniModelTask, which calls the requestAndSaveIniModel hook. Progress and error
 * messages go through showDialog with the dialog ids, and onCreateDialog builds them.
 */
package jp.co.milarix.backup.ui.activities;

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
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.OnlineDataStoreFactory;
import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.security.AccountStore;
import jp.co.milarix.store.DataStoreSpi;
import jp.co.milarix.util.Util;

public abstract class AbstractAccountActivity extends AbstractActivity {

	/**
	 * Ids for showDialog and dismissDialog, and onCreateDialog builds the matching dialog for
	 * each.
	 */
	protected static final int DIALOG_AUTHORIZE_FAILED = 1;
	protected static final int DIALOG_PROGRESS_AUTHORIZE = 2;
	protected static final int DIALOG_NOT_CONNECTED = 3;
	protected static final int DIALOG_PROGRESS_LOAD_INIMODEL = 4;
	protected static final int DIALOG_FINISH_LOAD_INIMODEL = 5;

	/**
	 * When this extra is true, onCreate calls setReadOnly(true).
	 */
	public static final String EXTRA_READONLY = "jp.co.milarix.backup.EXTRA_READONLY";

	protected boolean mAuthAccountOnly;
	/**
	 * When true, a successful login starts the ini-model task and the activity is not finished
	 * directly.
	 */
	protected boolean mLoadIniModel;

	/**
	 * データベースヘルパ
	 */
	protected SQLiteOpenHelper mDbHelper;

	/** リソースヘルパ */
	protected ResourceHelper mResHelper;

	/** ログインIDエディットテキスト */
	protected EditText mEdtLoginId;

	/** パスワードエディットテキスト */
	protected EditText mEdtPasswd;

	/** アカウント作成リンクテキスト */
	protected TextView mTxtCreateAccount;

	/** アカウント名ラベル */
	protected TextView mTxtAccountLabel;

	/** 設定ボタン */
	protected Button mBtnSettle;

	/** キャンセルボタン */
	protected Button mBtnCancel;

	/** ログインID */
	protected String mLoginId;

	/** パスワード */
	protected String mPasswd;

	/** 追加情報用 スタブビュー */
	protected ViewStub mStubAdditional;

	protected LinearLayout mAccountPane;
	
    /**
     * A single listener serves both buttons and tells them apart by view id.
     */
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
    
	/**
	 * CreateのOverride
	 *
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.online_storage_account);

		mDbHelper = BackupDbOpenHelper.getInstance("internal");
		mResHelper = new ResourceHelper(this);

		mEdtLoginId = (EditText) findViewById(R.id.login_id);
		mEdtPasswd = (EditText) findViewById(R.id.passwd);
		mTxtCreateAccount = (TextView) findViewById(R.id.create_account);
		mTxtAccountLabel = (TextView) findViewById(R.id.account_lable);
		mBtnSettle = (Button) findViewById(R.id.settle);
		mBtnCancel = (Button) findViewById(R.id.cancel);
		mStubAdditional = (ViewStub) findViewById(R.id.stub_additional);
		mAccountPane = (LinearLayout) findViewById(R.id.account_pane);

		mBtnSettle.setOnClickListener(mOnClick);
		mBtnCancel.setOnClickListener(mOnClick);

		String text = getCreateAccountText();
		// The text is wrapped in an HTML anchor to the subclass URI, and LinkMovementMethod makes
		// it open when tapped.
		String link = "<a href=\"" + getCreateAccountUri().toString() + "\">" + text + "</a>";
		Spanned span = Html.fromHtml(link);
		mTxtCreateAccount.setText(span);
		mTxtCreateAccount.setMovementMethod(LinkMovementMethod.getInstance());

		// インテントからログイン ID とパスワードを取得してみて，
		// 空なら AccountStore からアカウント情報を取得
		Intent intent = getIntent();
		// A login ID from the intent is shown and locked, and the password field stays empty even
		// when the intent carries one.
		mLoginId = intent.getStringExtra("login_id");
		mPasswd = intent.getStringExtra("passwd");

		// On one device model the field text color is forced to black.
		if ("L-01D".equals(Build.MODEL)) {
			mEdtLoginId.setTextColor(Color.BLACK);
			mEdtPasswd.setTextColor(Color.BLACK);
		}

		// Both fields are cleared first, so the only values shown come from the intent or the
		// stored account.
		mEdtLoginId.setText("");
		mEdtPasswd.setText("");
		if (TextUtils.isEmpty(mLoginId)) {
			loadCachedAccount();
		} else {
			mEdtLoginId.setText(mLoginId);
			mEdtLoginId.setEnabled(false);
		}

		// setReadOnly runs after the fields are filled, so it also disables a login field filled
		// from storage.
		if (getIntent().getBooleanExtra(EXTRA_READONLY, false)) {
			setReadOnly(true);
		}
	}

	/**
	 * Looks up the stored account by type name and reads column 2 as the login ID and column 3 as
	 * the password, filling the password only when it is non-empty; the cursor is closed in
	 * finally.
	 */
	private void loadCachedAccount() {
        int accountType = getAccountType();
        String accountTypeName = mResHelper.getAccountTypeNameOf(accountType);

        Cursor c = AccountStore.get(mDbHelper.getReadableDatabase(), accountTypeName);
		try {
			if (c.moveToFirst()) {
				String loginId = c.getString(2);
				String passwd = c.getString(3);

				mEdtLoginId.setText(loginId);
				if (!TextUtils.isEmpty(passwd)) {
					mEdtPasswd.setText(passwd);
				}

			} else {
				mEdtLoginId.setText("");
			}
		} finally {
			c.close();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;

		switch (id) {
		case DIALOG_AUTHORIZE_FAILED:
			result = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.title_authorize_failed)
					.setMessage(R.string.message_authorize_failed)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			break;

		case DIALOG_PROGRESS_AUTHORIZE:
			ProgressDialog progressDialog;
			result = progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(R.string.title_authorizing);
			progressDialog.setMessage(getString(R.string.message_wait));
			break;

		case DIALOG_NOT_CONNECTED:
			result = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.title_error)
					.setMessage(R.string.message_network_not_connected)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			break;

		case DIALOG_PROGRESS_LOAD_INIMODEL:
			result = progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(R.string.title_load_inimodel);
			progressDialog.setMessage(getString(R.string.message_wait));
			// Loading cannot be cancelled with the back key, so the task's onPostExecute is always
			// the one to dismiss it.
			progressDialog.setCancelable(false);
			break;

		case DIALOG_FINISH_LOAD_INIMODEL:
			result = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.title_confirm)
					.setMessage(R.string.message_finish_load_inimodel)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Confirming the load-finished message also finishes the activity.
							finish();
						}
					}).create();
			break;

		default:
			result = super.onCreateDialog(id);
			break;
		}

		return result;
	}

	/**
	 * Subclasses may override this to run their own steps before or instead of the login.
	 */
	protected void onSettleClicked() {
		saveAccountAndFinishIfAutholized();
	}

	private void saveAccountAndFinishIfAutholized() {
		// Network is checked before starting the task, and when it is down the task is never
		// started.
		if (Util.isNetworkConnected(this)) {
			new MyAuthTask(this).execute();
		} else {
			showDialog(DIALOG_NOT_CONNECTED);
		}
	}

	/**
	 * 認証の際に非同期で行なうタスクのクラス
	 */
	protected class MyAuthTask extends AsyncTask<Void, Void, Intent> {

		/** コンテキスト */
		private Context self;

		/**
		 * コンストラクタ
		 *
		 * @param context コンテキスト
		 */
		public MyAuthTask(Context context) {
			self = context;
		}

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_PROGRESS_AUTHORIZE);
		}

		@Override
		protected Intent doInBackground(Void... params) {
			String loginId = mEdtLoginId.getText().toString();
			String passwd = mEdtPasswd.getText().toString();
			int accountType = getAccountType();
			String accountTypeName = getAccountTypeName(accountType);

			// The factory builds the data store for the account type, and its authorize result
			// decides whether anything is saved.
			OnlineDataStoreFactory factory = new OnlineDataStoreFactory(self, accountType);
			DataStoreSpi dataStore = factory.create();

			Intent intent;

			try {
				if (dataStore.authorize(loginId, passwd)) {
					final SQLiteDatabase db = mDbHelper.getWritableDatabase();
					// The account is saved and the hook is run inside one transaction. Since it is
					// marked successful before onAccountSaved, an exception from the hook still
					// commits the save, and the catch below then returns null.
					db.beginTransaction();
					try {
						saveAccount(db, accountTypeName, loginId, passwd);
						db.setTransactionSuccessful();
						onAccountSaved(loginId, passwd);
						intent = new Intent();
						intent.putExtra("login_id", loginId);
						intent.putExtra("passwd", passwd);
					} finally {
						db.endTransaction();
					}
				} else {
					intent = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				intent = null;
			}

			return intent;
		}

		@Override
		protected void onPostExecute(Intent result) {
			// A null result means failure, and the network is checked again to choose between the
			// login-failed and not-connected dialogs.
			dismissDialog(DIALOG_PROGRESS_AUTHORIZE);
			if (result != null) {
				AbstractAccountActivity.this.setResult(RESULT_OK, result);
				if (mLoadIniModel) {
					new RequestAndSaveIniModelTask().execute(new Void[] {null});
				} else {
					finish();
				}
			} else {
				if (Util.isNetworkConnected(AbstractAccountActivity.this)) {
					showDialog(DIALOG_AUTHORIZE_FAILED);
				} else {
					showDialog(DIALOG_NOT_CONNECTED);
				}
			}
		}
	}

	/**
	 * A non-null result from requestAndSaveIniModel shows the finish dialog, whose OK then
	 * finishes the activity, while null finishes at once.
	 */
	protected class RequestAndSaveIniModelTask extends AsyncTask<Void, Void, Intent> {

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_PROGRESS_LOAD_INIMODEL);
		}

		@Override
		protected Intent doInBackground(Void... params) {
			new Intent();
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
	 * @return 設定ボタンがクリックされたときのアカウントタイプ
	 */
	protected abstract int getAccountType();

	/**
	 * @param accountType
	 * @return アカウントタイプを DataStore 上での文字列表現に変換して返すメソッド
	 */
	protected String getAccountTypeName(int accountType) {
		ResourceHelper rh = new ResourceHelper(this);
		return rh.getAccountTypeNameOf(accountType);
	}

	/**
	 * @return アカウント作成への URI
	 */
	protected abstract Uri getCreateAccountUri();

	/**
	 * アカウント作成用のリンクメッセージに表示するテキストを返します.
	 *
	 * @return アカウント作成用のリンクメッセージに表示するテキスト
	 */
	protected String getCreateAccountText() {
		return getString(R.string.label_create_account);
	}

	/**
	 * Any row already stored for the type is deleted before the new one is created, so each type
	 * name keeps a single account row, and the caller's transaction covers both steps.
	 */
	protected void saveAccount(SQLiteDatabase db, String accountTypeName, String loginId, String passwd) {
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

	protected void setReadOnly(boolean readonly) {
		// Focus is turned off for both fields whatever the argument, and only the enabled state
		// and the button setup depend on it.
		mEdtLoginId.setFocusable(false);
		mEdtLoginId.setFocusableInTouchMode(false);
		mEdtPasswd.setFocusable(false);
		mEdtPasswd.setFocusableInTouchMode(false);
		if (readonly) {
			// In read-only mode the settle button is relabeled as OK and cancel is hidden, but the
			// button still starts a login when pressed.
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
	 * Hook that runs on the background thread inside the save transaction, and the base version
	 * does nothing.
	 */
	protected void onAccountSaved(String loginId, String passwd) {
	}

	/**
	 * The base version returns null, so the ini-model task finishes the activity without showing
	 * the finish dialog.
	 */
	protected Intent requestAndSaveIniModel() {
		return null;
	}
}
