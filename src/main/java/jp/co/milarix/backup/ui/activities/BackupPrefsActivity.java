/*
 * Runs the backup settings screen: it loads the preference XML, registers this activity as the
 * change listener, and keeps the index-server, overwrite/save-limit, opt-in and C2DM push controls
 * in step with SharedPreferences. Clicks go through onPreferenceTreeClick and value changes
 * through onPreferenceChange. Changes to backed-up settings call mReAuth.reAuthenticate(), whose
 * callbacks start SendAppsettingTask to send settings to the index server behind a progress
 * dialog. C2DM connect or disconnect calls C2DMessaging and then waits for an UPDATE_UI_ACTION
 * broadcast, whose Status extra decides the outcome, stored as the "c2dm_status" int. Both
 * receivers are registered in onCreate and unregistered in onDestroy, so the two must stay paired.
 */
package jp.co.milarix.backup.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.util.Linkify;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.c2dm.C2DMessaging;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.IndexReAuthenticator;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.ZipEncodePreference;
import jp.co.milarix.backup.c2dm.DeviceRegistrar;
import jp.co.milarix.backup.c2dm.Prefs;
import jp.co.milarix.backup.process.indexserver.AuthenticationFailedException;
import jp.co.milarix.backup.process.indexserver.ErrorInIndexServerException;
import jp.co.milarix.backup.process.indexserver.IndexClient;
import jp.co.milarix.backup.process.indexserver.NotAuthenticatedException;
import jp.co.milarix.backup.process.restorer.BookmarksRestorer;
import jp.co.milarix.backup.process.restorer.RestorerManager;
import jp.co.milarix.backup.ui.activities.custom.CsIndexAccountSettingDialogActivity;
import jp.co.milarix.backup.ui.activities.selector.SelectSDCardPathActivity;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.StorageHelper;
import jp.co.milarix.security.AccountsColumns;
import jp.co.milarix.util.AccountUtil;
import android.util.Pair;
import jp.co.milarix.util.Util;
import jp.co.milarix.backup.IndexTempAccountActivity;

/**
 * One onPreferenceChange handles every preference registered in onCreate, and it always returns
 * true, so each new value is stored even when a confirmation dialog follows.
 */
public class BackupPrefsActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	
	private static final String TAG = "BackupPrefsActivity";

	private PreferenceCategory mCatServers;
	private Preference mPrefIndexServerDescription;
	private Preference mPrefIndexServerUrl;
	private Preference mPrefConfirmIndexServerAccount;
	private Preference mPrefTransitionIndexServerAccount;
	private CheckBoxPreference mChkOverWritePref;
	private CheckBoxPreference mChkOverWriteMediaPref;
	private ListPreference mListSaveLimitPref;
	private Preference mListSdCardPathPref;

    /**
     * Stored save_limit value meaning no limit; both onPreferenceChange and setupOverWrite show
     * the no-limit text for it instead of a file count.
     */
    private static final String PREF_SAVE_LIMIT_NOTHING = "0";
	
	/**
	 * Ids for showDialog/onCreateDialog; together with DIALOG_PASSWD_CLEAR_CONFIRM (1) and
	 * DIALOG_PROGRESS_SENDSETTING (7) they must stay distinct, since a managed dialog is cached
	 * per id.
	 */
	private static final int DIALOG_C2DM_SELECT_ACCOUNT = 2;
	private static final int DIALOG_C2DM_PROGRESS_CONNECT = 3;
	private static final int DIALOG_C2DM_PROGRESS_DISCONNECT = 4;
	private static final int DIALOG_C2DM_CONNECTION_FAILED = 5;
	private static final int DIALOG_C2DM_DISCONNECTION_FAILED = 6;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult also switches on the literals 14
	 * (account setting) and 43 (opt-in screen), so new codes must not reuse any of these values.
	 */
	private static final int REQUEST_INDEX_SERVER_DESCRIPTION = 1;
	private static final int REQUEST_FOLDER_SELECT = 4;
	private static final int REQUEST_INDEX_SERVER_ACCOUNT = 2;
	private static final int REQUEST_INDEX_SERVER_TRANSITION = 3;

	/**
	 * Set when mAuthPermissionReceiver launches an account-permission screen; onResume clears it
	 * and retries C2DM registration once the user comes back.
	 */
	private boolean mPendingAuth = false;

    /**
     * Copy of the stored "use_indexserver" flag, re-read at the start of each click and change
     * handler; it decides whether reAuthenticate runs.
     */
    boolean mUseIndexServer = false;
	private CheckBoxPreference mChkIndexPref;

	private CheckBoxPreference mChkMediaScanPref;

    private CheckBoxPreference mChkOptinAgreement;

    /**
     * Action whose broadcast carries an "AccountManagerBundle" extra holding the permission
     * Intent; handled by mAuthPermissionReceiver.
     */
    public static final String AUTH_PERMISSION_ACTION = "com.google.ctp.AUTH_PERMISSION";

    /**
     * Action whose broadcast carries an int "Status" extra; handled by mUpdateUIReceiver.
     */
    public static final String UPDATE_UI_ACTION = "com.google.ctp.UPDATE_UI";

    /**
     * Assigned only when isC2DMAvailable() is true; otherwise the C2DM category is removed and
     * this stays null.
     */
    private Preference mC2dmConnection;

    /**
	 * バックアップのパスワードをクリアする確認ダイアログ
	 */
	public static final int DIALOG_PASSWD_CLEAR_CONFIRM = 1;
	/** index-serverデータの再同期の進捗ダイアログ */
	private static final int DIALOG_PROGRESS_SENDSETTING = 7;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every key looked up below must exist in this XML; findPreference returns null for a
		// missing key and the later casts and listener calls would then fail.
		addPreferencesFromResource(R.xml.pref_passwd);

		// 設定項目のセットアップ
		mCatServers = (PreferenceCategory)findPreference("category_servers");
		mChkIndexPref = (CheckBoxPreference) findPreference("use_indexserver");
		mPrefIndexServerDescription = findPreference("show_index_server_description");
		mPrefIndexServerUrl = findPreference("show_index_server_url");
		mPrefConfirmIndexServerAccount = findPreference("check_indexserver_account");
		mPrefTransitionIndexServerAccount = findPreference("transition_indexserver_account");
		mChkOverWritePref = (CheckBoxPreference) findPreference("overwrite_backupfile");
		mChkOverWriteMediaPref = (CheckBoxPreference) findPreference("pref_only_save_latest_mediazip");
		mListSaveLimitPref = (ListPreference) findPreference("save_limit");
		mListSdCardPathPref = findPreference("sdcard_path");
		
		// The external storage path is shown as the summary, and that summary is later passed to
		// the folder picker as its starting folder.
		File file = StorageHelper.getExternalDir();
		String filePath = file.getPath();
		
		mListSdCardPathPref.setSummary(filePath);
		
		mChkMediaScanPref = (CheckBoxPreference)findPreference("pref_do_media_scan");

		// プライバシーポリシー同意のチェックボックス
		mChkOptinAgreement = (CheckBoxPreference) findPreference("optin_agreement");

		mChkIndexPref.setOnPreferenceChangeListener(this);
		mChkOverWritePref.setOnPreferenceChangeListener(this);
		mListSaveLimitPref.setOnPreferenceChangeListener(this);
		mListSdCardPathPref.setOnPreferenceChangeListener(this);
		mChkOverWriteMediaPref.setOnPreferenceChangeListener(this);
		mChkOptinAgreement.setOnPreferenceChangeListener(this);
		mChkMediaScanPref.setOnPreferenceChangeListener(this);
		
		// The account summary and the server category are built from the current index account
		// type before the overwrite state sets up the save-limit list.
		showCurrentIndexServerAccount();

		setupServerPrefs();

		// setupOverWrite(true) clears the stored save_limit and disables its list; false restores
		// the list from the stored value.
		if (mChkOverWritePref.isChecked() == true) {
			setupOverWrite(true);
		} else {
			setupOverWrite(false);
		}

		PreferenceCategory category = (PreferenceCategory) findPreference("category_c2dm");
		// The whole C2DM category is removed when there is no Google account, no bookmarks
		// restorer, or C2DMessaging.canRegister is false.
		if (isC2DMAvailable()) {
			mC2dmConnection = findPreference("c2dm_connection");
			updateC2dmConnection();
		} else {
			getPreferenceScreen().removePreference(category);
		}

		SharedPreferences pref = Util.getPref(this);

		// 「プライバシーポリシー同意」にチェックが入っているかどうか？
		if (pref.contains("optin_agreement_ver")
				&& pref.getInt("optin_agreement_ver", 0) == 1) {
			// The checkbox shows checked only when optin_agreement_ver is stored as 1; any other
			// value, including the 0 written when the user unchecks, shows it unchecked.
			mChkOptinAgreement.setChecked(true);
		} else {
			mChkOptinAgreement.setChecked(false);
		}

		// C2Dmステータス更新レシーバーの設定。
		registerReceiver(mUpdateUIReceiver, new IntentFilter(
				UPDATE_UI_ACTION));
		
		// C2DMアカウント認証レシーバーの設定
		registerReceiver(mAuthPermissionReceiver, new IntentFilter(BackupPrefsActivity.AUTH_PERMISSION_ACTION)) ;
	}

	/**
	 * Runs on every resume, but does the C2DM work only right after the permission screen started
	 * by the auth receiver returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// アカウント認証を求められていたら
		if (mPendingAuth) {
			// 認証してもらえたので、もし必要があったらｃ2ｄｍに接続する
			mPendingAuth = false;
				
			String currentDeviceId = C2DMessaging.getRegistrationId(this);
			// A null or empty registration id means the device never registered, so a fresh
			// registration starts; otherwise the existing id is sent to the app's server again.
			if (currentDeviceId == null || "".equals(currentDeviceId)) {
				C2DMessaging.register(this, "c2dm-sender@backup.example");
			} else {
				// サーバの情報書き換え
				DeviceRegistrar.registerWithServer(this, currentDeviceId);
			}

		}
	}

	/**
	 * Limits the permission screen to one launch per account selection: the first auth broadcast
	 * launches it and sets this; a second one in a row clears it and dismisses the connect
	 * progress instead. Reset each time the account dialog opens.
	 */
	private boolean mAlreadyAsked = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Consent screen result: anything but OK unchecks the box and stores index_server_enabled
		// as false, so the next click shows consent again; OK goes on to account setup, whose
		// result comes back as 14.
		case REQUEST_INDEX_SERVER_DESCRIPTION: {
			// 同意画面の結果
			SharedPreferences.Editor editor = mChkIndexPref.getEditor();
			if (resultCode != RESULT_OK) {
				mChkIndexPref.setChecked(false);
				editor.putBoolean("index_server_enabled", false).commit();
				return;
			}
			// アカウント設定を開始する。
			startIndexAccount();
			return;
		}
		case REQUEST_FOLDER_SELECT:
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The picked folder only updates the summary here; on the next click that
					// summary becomes the picker's starting folder.
					String strFolderPath = extras.getString(SelectSDCardPathActivity.EXTRA_SELECTED_FOLDER_PATH);
					mListSdCardPathPref.setSummary(strFolderPath);
				}
			}
			break;
		// The transition screen may change the account type, so the summary and the server
		// category are rebuilt.
		case REQUEST_INDEX_SERVER_TRANSITION:
			showCurrentIndexServerAccount();
			setupServerPrefs();
			break;
		// Account setting result. On OK the activity finishes and starts a fresh copy so the whole
		// screen is rebuilt; finish() returns normally, so the lines after the if/else still run
		// in both cases.
		case 14: {
			// index-serverアカウント設定画面の結果
			SharedPreferences.Editor editor = mChkIndexPref.getEditor();
			if (resultCode != RESULT_OK) {
				mChkIndexPref.setChecked(false);	
				editor.putBoolean("use_indexserver", false).commit();
			} else {
				editor.putBoolean("use_indexserver", true).commit();
				finish();
				Intent intent = new Intent(this, BackupPrefsActivity.class);
				startActivity(intent);
			}
			editor.putBoolean("first_backp", false).commit();
			showCurrentIndexServerAccount();
			setupServerPrefs();
			break;
		}
		// Opt-in screen result; only a non-OK result is handled here, by unchecking the box that
		// onPreferenceChange already accepted.
		case 43:
			// 1.同意するボタン→resultCode=-1(RESULT_OK)
			// 2.キャンセル→resultCode=0(RESULT_CANCELED)
			if (resultCode != RESULT_OK) {
				// 「プライバシーポリシー同意」欄をチェックなしに戻す。
				mChkOptinAgreement.setChecked(false);
			}
			break;
        }
    }

    /**
     * Managed dialogs: each id is built by the first showDialog call and reused by later calls.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {

		// Not cancelable, so it stays up until onPostAuthentication or
		// SendAppsettingTask.onPostExecute dismisses it.
		case DIALOG_PROGRESS_SENDSETTING: {
			ProgressDialog pg = new ProgressDialog(this);
			pg.setTitle(R.string.title_connect_server);
			pg.setMessage(getString(R.string.message_wait));
			pg.setCancelable(false);
			return pg;
		}
		// Dismissed by handleC2dmConnectingUpdate or by the auth receiver, both inside try blocks,
		// since it may not be showing then.
		case DIALOG_C2DM_PROGRESS_CONNECT: {
			ProgressDialog pg = new ProgressDialog(this);
			pg.setCancelable(true);
			pg.setTitle(R.string.c2dm_connecting_text);
			pg.setMessage(getString(R.string.message_wait));
			return pg;
		}
		case DIALOG_C2DM_PROGRESS_DISCONNECT: {
			ProgressDialog pg = new ProgressDialog(this);
			pg.setCancelable(true);
			pg.setTitle(R.string.c2dm_disconnecting_text);
			pg.setMessage(getString(R.string.message_wait));
			return pg;
		}
		case DIALOG_C2DM_CONNECTION_FAILED: {
			return new AlertDialog.Builder(this).setCancelable(true)
					.setTitle(R.string.title_pref_c2dm_connect)
					.setMessage(R.string.c2dm_connect_error_text).create();
		}
		case DIALOG_C2DM_DISCONNECTION_FAILED: {
			return new AlertDialog.Builder(this).setCancelable(true)
					.setTitle(R.string.title_pref_c2dm_disconnect)
					.setMessage(R.string.c2dm_disconnect_error_text).create();
		}
		// Lists the second element of each account pair; the tapped index maps back into the same
		// list, so with two accounts tapping the second entry registers accounts.get(1).
		case DIALOG_C2DM_SELECT_ACCOUNT: {
			final List<Pair<String, String>> allAccounts = AccountUtil.get(this)
					.getAccounts(this, "com.google");
			final ArrayList<String> accounts = new ArrayList<String>(allAccounts.size());
			for (Pair<String, String> account : allAccounts) {
				accounts.add(account.second);
			}
			Dialog dialog = new AlertDialog.Builder(this)
					.setCancelable(true)
					.setTitle(R.string.title_pref_c2dm_connect)
					.setItems(
							accounts.toArray(new String[] {}),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									c2dmRegister(accounts.get(which));
									dialog.dismiss();
								}
							}).create();
			return dialog;
		}
		}
		// Ids not built here, such as DIALOG_PASSWD_CLEAR_CONFIRM, fall through to the platform
		// default.
		return super.onCreateDialog(id);
	}

	/**
	 * The result arrives in onActivityResult under request code 14.
	 */
	private void startIndexAccount() {
		final Intent intent = new Intent(this, CsIndexAccountSettingDialogActivity.class);
		startActivityForResult(intent, 14); // index-serverアカウント設定画面
	
	}

	/**
	 * Dispatches on the clicked preference's key; most branches open a dialog or screen and then
	 * defer to super, while the index-server branch can return early.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
        mUseIndexServer = Util.getPref(getApplicationContext()).getBoolean("use_indexserver", false);
		SharedPreferences pref = Util.getPref(this);

		String key = preference.getKey();
		if ("use_indexserver".equals(key)) {
			// 同期サーバの利用チェックボックスを設定する。
			// 既に履歴管理サーバーが利用可能かチェックする。
			Integer accType = AppUtil.getCurrentIndexAccountType(BackupPrefsActivity.this);
			// For account type 390 the click is consumed and nothing else happens.
			if (accType != null && accType.intValue() == 390) {
				return true;
			}
			// Until consent is stored as index_server_enabled, the click opens the consent screen
			// and returns false; the flags bring an existing instance forward instead of stacking
			// a new one.
			if (!pref.getBoolean("index_server_enabled", false)) {
				final Intent intent = new Intent(getApplicationContext(),
						ConsentAgreementActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("type", "history_server");
				startActivityForResult(intent, REQUEST_INDEX_SERVER_DESCRIPTION); // 同意画面
				return false;
			}

			// Account setup starts only when the stored flag is true at click time.
			if (pref.getBoolean("use_indexserver", false)) {
				startIndexAccount();
			}
		} else if ("show_index_server_url".equals(key)) {
			Uri uri = Uri.parse(getString(R.string.uri_jsbackup_web));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			startActivity(intent);
		} else if ("show_index_server_description".equals(key)) {
			// The consent text is read from the "consent/" asset folder, with web and mail links
			// made clickable, inside a ScrollView so long text can scroll.
			String s = AppUtil.getTextFromAssetFile(getAssets(), "consent/" +
					AppUtil.getHistoryServerConsentAgreementTextFileName(this));
			final TextView t = new TextView(this);
			t.setText(s);
			Linkify.addLinks(t, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
			ScrollView root = new ScrollView(this);
			root.addView(t);

			Dialog d = new AlertDialog.Builder(this)
					.setTitle(R.string.title_index_server_description)
					.setView(root)
					.setPositiveButton(android.R.string.ok, null)
					.create();
			d.show();
		} else if ("sdcard_path".equals(key)) {
			// SD カード選択画面表示
			Intent intent = new Intent(this,
					SelectSDCardPathActivity.class);
			// The current summary, which is the path shown to the user, becomes the picker's
			// starting folder.
			intent.putExtra(SelectSDCardPathActivity.EXTRA_INITIAL_FOLDER_PATH,
					mListSdCardPathPref.getSummary().toString());
			startActivityForResult(intent, REQUEST_FOLDER_SELECT);
		} else if ("show_about_jsbackup".equals(key)) {
			String s = AppUtil.getTextFromAssetFile(getAssets(),
					"about/" + AppUtil.getAboutJSBackupTextFileName(this));
			final TextView t = new TextView(this);
			t.setText(s);
			Linkify.addLinks(t, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
			ScrollView root = new ScrollView(this);
			root.addView(t);

			Dialog d = new AlertDialog.Builder(this)
					.setTitle(R.string.title_about_jsbackup)
					.setView(root)
					.setPositiveButton(android.R.string.ok, null)
					.create();

			d.show();
		} else if ("show_help".equals(key)) {
			// The base URL points at the asset "html/" folder so relative links and images in the
			// help page load from there.
			WebView view = new WebView(this);
			view.loadDataWithBaseURL("file:///android_asset/html/",
					AppUtil.getTextFromAsset(getAssets(), "help/" +
					AppUtil.getHelpFileName(this, 10)),
					"text/html", "utf-8", null);

			Dialog d = new AlertDialog.Builder(this)
					.setTitle(R.string.title_help)
					.setView(view)
					.setPositiveButton(android.R.string.ok, null)
					.create();
			d.show();
		} else if ("show_version_info".equals(key)) {
			// If the package lookup fails, versionName stays null and the dialog shows "Version:
			// null".
			String versionName = null;
			try {
				PackageInfo pi = getPackageManager().getPackageInfo(
						getPackageName(), PackageManager.GET_ACTIVITIES);
				versionName = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			Dialog d = new AlertDialog.Builder(this).setTitle(
					R.string.title_version_info).setMessage(
					"Version: " + versionName).setPositiveButton(
					android.R.string.ok, null).create();
			d.show();
		} else if ("check_indexserver_account".equals(key)) {
			// 履歴管理サーバーアカウントの確認画面
			Intent i = new Intent(this, IndexTempAccountActivity.class);
			startActivity(i);
		} else if ("transition_indexserver_account".equals(key)) {
			// サーバー間アカウント引き継ぎ画面
			final Intent i = new Intent(this, TransitionAccountActivity.class);
			startActivityForResult(i,
					REQUEST_INDEX_SERVER_TRANSITION);
		} else if ("delete_default_settings".equals(key)) {
			// デフォルト設定削除確認ダイアログ表示
			new AlertDialog.Builder(this).setTitle(
					getString(R.string.label_delete_default_settings))
					.setMessage(
							getString(R.string.label_delete_the_default_settings))
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// デフォルト設定の削除
									SharedPreferences pref = Util.getPref(getApplicationContext());
									SharedPreferences.Editor edit = pref
											.edit();
									edit.remove("default_settings");
									edit.commit();
								}
							})
					.setNegativeButton(getString(R.string.button_cancel), null)
					.create().show();
		} else if ("show_temporary_file_description".equals(key)) {
			String s = getString(R.string.message_about_temporary_file);
			final TextView t = new TextView(this);
			t.setText(s);
			Linkify.addLinks(t, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
			ScrollView root = new ScrollView(this);
			root.addView(t);

			Dialog d = new AlertDialog.Builder(this)
					.setTitle(R.string.title_temporary_file_description)
					.setView(root)
					.setPositiveButton(android.R.string.ok, null)
					.create();
			d.show();
		} else if (preference == mC2dmConnection) {
			if (c2dmIsConnected()) {
				c2dmUnregister();
			} else {
				// C2DMアカウント選択ダイアログ表示
				mAlreadyAsked = false;
				showDialog(DIALOG_C2DM_SELECT_ACCOUNT);
			}
		} else if ("send_indexdata".equals(key) ||
				"send_indexdata_bookmark".equals(key) || "limit_apk_one".equals(key) ||
				"not_leave_temporary".equals(key)) {
			if (mUseIndexServer) {
                // 履歴管理サーバーが利用可、かつ、対象の項目であれば再認証を実行
                mReAuth.reAuthenticate();
			}
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * Every branch leaves result true, so the new value is always stored; where a confirmation
	 * dialog follows, its cancel button unchecks the box by hand.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean result = true;
        mUseIndexServer = Util.getPref(getApplicationContext()).getBoolean("use_indexserver", false);
		
		String key = preference.getKey();
		if (key.equals("zip_encoding")) {
			ZipEncodePreference pZipEncoding = (ZipEncodePreference) preference;
			preference.setSummary(pZipEncoding.makeSummary(newValue.toString()));
		} else if (key.equals("use_indexserver")) {
			showCurrentIndexServerAccount();
		} else if (key.equals("overwrite_backupfile")) {
			// Turning overwrite on asks first: OK runs setupOverWrite(true) and re-authenticates,
			// cancel unchecks. Turning it off applies at once.
			if ((Boolean) newValue) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(getString(R.string.title_over_write));
				dialog.setMessage(getString(R.string.message_over_write_confirmation));
				dialog.setCancelable(false);
				dialog
						.setPositiveButton(
								android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										setupOverWrite(true);
										if (mUseIndexServer) {
			                                // 履歴管理サーバーが利用可、かつ、対象の項目であれば再認証を実行
			                                mReAuth.reAuthenticate();
										}

									}
								});
				dialog.setNegativeButton(getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mChkOverWritePref.setChecked(false);
							}
						});
				dialog.create().show();
			} else {

				setupOverWrite(false);
				if (mUseIndexServer) {
	                // 履歴管理サーバーが利用可、かつ、対象の項目であれば再認証を実行
	                mReAuth.reAuthenticate();
				}

			}
		} else if (key.equals("pref_do_media_scan")) {
			// The toast shows only on API levels 8 to 10 and only when scanning is being turned
			// on.
			if (Build.VERSION.SDK_INT >= 8 && Build.VERSION.SDK_INT <= 10) {
				if ((Boolean)newValue) {
					Toast.makeText(this,R.string.message_do_media_scan_on,Toast.LENGTH_LONG).show();
				}
			}
		} else if (key.equals("save_limit")) {
            // The summary is built from the new value: "0" gives the no-limit text, while "5"
            // gives "5 " followed by the file label.
            String toastMessage;
            if (PREF_SAVE_LIMIT_NOTHING.equals(newValue)) {
                toastMessage = getResources().getString(R.string.messafe_save_limit_backup_Do_not_Limit);
            }
            else{
                toastMessage = newValue + " " + getResources().getString(R.string.label_file);
            }

            // デバイスのサマリーを変更
            preference.setSummary(toastMessage);

			if (mUseIndexServer) {
                // 履歴管理サーバーが利用可、かつ、対象の項目であれば再認証を実行
                mReAuth.reAuthenticate();
			}
        } else if (key.equals("pref_only_save_latest_mediazip")) {
			// Same confirmation as overwrite_backupfile, but OK only re-authenticates and does not
			// touch the save-limit list.
			if ((Boolean) newValue) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(R.string.title_over_write);
				dialog.setMessage(R.string.message_over_write_confirmation);
				dialog.setCancelable(false);
				dialog
						.setPositiveButton(
								android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (mUseIndexServer) {
							                // 履歴管理サーバーが利用可、かつ、対象の項目であれば再認証を実行
							                mReAuth.reAuthenticate();
										}

									}
								});
				dialog.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mChkOverWriteMediaPref.setChecked(false);
							}

						});
				dialog.create().show();
			} else {
				
				if (mUseIndexServer) {
	                // 履歴管理サーバーが利用可、かつ、対象の項目であれば再認証を実行
	                mReAuth.reAuthenticate();
				}
			
			}
		} else if (key.equals("optin_agreement")) {
			// 「プライバシーポリシー同意」がチェックされた場合はポリシー画面を表示
			// 「キャンセル」、「同意しない」を選択した場合はチェックなしのまま
			if ((Boolean) newValue == true) {
				Intent i;
				i = new Intent(this, OptinActivity.class);
				startActivityForResult(i, 43);
			} else {
				// 「なし」に設定
				SharedPreferences pref = Util.getPref(getApplicationContext());
				pref.edit().putInt("optin_agreement_ver", 0).commit();

				// 「同意しない」と設定されたとトーストで表示
				Toast.makeText(this,
						getString(R.string.message_optin_agreement_not_apply),
						Toast.LENGTH_LONG).show();

			}
		}
		return result;
	}
	/**
	 * ウィジットの表示有無を設定する。
	 */
	private void setupServerPrefs() {
		final Integer accountType = AppUtil.getCurrentIndexAccountType(this);
		mCatServers.removeAll();
		if (accountType == null) {
			mCatServers.addPreference(mChkIndexPref);
			mCatServers.addPreference(mPrefIndexServerDescription);
			return;
		}
		switch (accountType) {
		case 300:
			mCatServers.addPreference(mChkIndexPref);
			mCatServers.addPreference(mPrefIndexServerDescription);
			mCatServers.addPreference(mPrefIndexServerUrl);
			break;
		case 390:
			mCatServers.addPreference(mChkIndexPref);
			mCatServers.addPreference(mPrefIndexServerDescription);
			mCatServers.addPreference(mPrefConfirmIndexServerAccount);
			mCatServers.addPreference(mPrefTransitionIndexServerAccount);
			mCatServers.addPreference(mPrefIndexServerUrl);
			break;
		default:
			throw new InternalError(String.format("unknown account type of index server. - %d", accountType));
		}
	}
	/**
	 * サマリーに利用中のアカウント名を表示する。
	 */
	private void showCurrentIndexServerAccount() {
		Integer type = AppUtil.getCurrentIndexAccountType(this);
		if (type == null || type.intValue() != 300) {
			mChkIndexPref.setSummary(null);
			return;
		}
		List<ContentValues> accounts = AppUtil.getIndexAccounts(this);
		if (!accounts.isEmpty()) {
			final ContentValues account = accounts.get(0);
			mChkIndexPref.setSummary(account.getAsString(AccountsColumns.LOGIN_ID.name));
		} else {
			mChkIndexPref.setSummary(null);
		}
	}
	/**
	 * Overwrite on removes save_limit from prefs and empties and disables the list. Off reads
	 * save_limit: null or "0" stores "0" with the no-limit text, while "3" keeps "3" with the
	 * summary "3 " plus the file label, and the list is enabled again.
	 */
	private void setupOverWrite(boolean isValue) {
		SharedPreferences pref = Util.getPref(getApplicationContext());
		if (isValue) {
			mChkOverWritePref.setSummary(getResources().getString(
					R.string.message_always_overwrite_backup_true));
			SharedPreferences.Editor edit = pref.edit();
			edit.remove("save_limit");
			edit.commit();

			mListSaveLimitPref.setValue(null);
			mListSaveLimitPref.setSummary(null);
			mListSaveLimitPref.setEnabled(false);

		} else {
            mChkOverWritePref.setSummary(getResources().getString(
                    R.string.message_always_overwrite_backup_false));
            String toastMessage = PREF_SAVE_LIMIT_NOTHING;
            toastMessage = pref.getString("save_limit", null);
            if (toastMessage == null || toastMessage.equals("0")) {
                mListSaveLimitPref.setValue(PREF_SAVE_LIMIT_NOTHING);
                toastMessage =  getResources().getString(R.string.messafe_save_limit_backup_Do_not_Limit);
            }else{
                mListSaveLimitPref.setValue(toastMessage);
                toastMessage += " "+ getResources().getString(R.string.label_file);
            }

            mListSaveLimitPref.setSummary(toastMessage);
            mListSaveLimitPref.setEnabled(true);

        }
    }

	/**
	 * The account name is committed before registering so updateC2dmConnection can show it later;
	 * the outcome comes back through the UPDATE_UI_ACTION broadcast.
	 */
	private void c2dmRegister(String account) {
		showDialog(DIALOG_C2DM_PROGRESS_CONNECT);
		
		SharedPreferences prefs = Prefs.get(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("accountName", account);
		editor.commit();
		C2DMessaging.register(this, "c2dm-sender@backup.example");
	}

	private void c2dmUnregister() {
		showDialog(DIALOG_C2DM_PROGRESS_DISCONNECT);
		C2DMessaging.unregister(this);
	}

	/**
	 * 
	 * @param status C2DMステータス更新で通知されたステータス
	 */
	private void handleC2dmConnectingUpdate(int status) {
		try {dismissDialog(DIALOG_C2DM_PROGRESS_CONNECT);}catch(Exception e){}
		if (status == 1) {
			setC2dmConnected(true);
		} else {
			showDialog(DIALOG_C2DM_CONNECTION_FAILED);
		}
		updateC2dmConnection();
	}

	/**
	 * Status 3 marks the connection as ended; any other status shows the failure dialog.
	 */
	private void handleC2dmDisconnectingUpdate(int status) {
		try {dismissDialog(DIALOG_C2DM_PROGRESS_DISCONNECT);}catch(Exception e){}
		if (status == 3) {
			setC2dmConnected(false);
		} else {
			showDialog(DIALOG_C2DM_DISCONNECTION_FAILED);
		}
		updateC2dmConnection();
	}

	/**
	 * The stored status decides which operation was pending: not connected means a connect. A
	 * missing Status extra defaults to 4, which matches neither 1 nor 3, so it is reported as a
	 * failure.
	 */
	private final BroadcastReceiver mUpdateUIReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!c2dmIsConnected()) {
				handleC2dmConnectingUpdate(intent.getIntExtra("Status", 4));
			} else {
				handleC2dmDisconnectingUpdate(intent.getIntExtra("Status", 4));
			}
		}
	};
	
	/**
	 * Launches the permission Intent carried in the account bundle, but only when it resolves to
	 * an activity outside this package. The read and write URI grant flags are cleared first, so
	 * the launch passes on no URI permissions.
	 */
	private final BroadcastReceiver mAuthPermissionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getBundleExtra("AccountManagerBundle") ;
			if (extras == null) {
				return ;
			}

			Object extraIntent = extras.get("intent");
			if (!(extraIntent instanceof Intent)) {
				return ;
			}
			Intent authIntent = (Intent) extraIntent;
			ComponentName component = authIntent.resolveActivity(getPackageManager());
			if (component == null || getPackageName().equals(component.getPackageName())) {
				return ;
			}
			authIntent.setComponent(component);
			authIntent.setFlags(authIntent.getFlags()
					& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

			if (mAlreadyAsked) {
				mAlreadyAsked = false ;
				try{dismissDialog(DIALOG_C2DM_PROGRESS_CONNECT);}catch(Exception e){}
			} else {
				mAlreadyAsked = true ;
				mPendingAuth = true;
				startActivity(authIntent);
			}
		}
	};

	/**
	 * Unregisters both receivers registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(mUpdateUIReceiver);
		unregisterReceiver(mAuthPermissionReceiver);
		super.onDestroy();
	}

	/**
	 * Shows the progress dialog, then in the background sends the app settings for the first index
	 * account's login id; this only happens when mSyncIndex is true and an account exists.
	 * Exceptions are printed, not rethrown, so onPostExecute always dismisses the dialog.
	 */
	class SendAppsettingTask extends AsyncTask<Void, Void, Void> {

		final boolean mSyncIndex;

		SendAppsettingTask(boolean syncIndex) {
			mSyncIndex = syncIndex;
		}

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_PROGRESS_SENDSETTING);
		}

		@Override
		protected Void doInBackground(Void... params) {
			IndexClient client = new IndexClient();
			// Uses the "internal" database both to read the accounts and to send the settings.
			SQLiteDatabase db = BackupDbOpenHelper.getInstance("internal").getWritableDatabase();
			final List<ContentValues> accounts = AppUtil.getIndexAccounts(BackupPrefsActivity.this, db);
			if (mSyncIndex && !accounts.isEmpty()) {
				Log.i(TAG, "send user-appsetting with index-server.");
                try {
                    client.sendUserAppsettingData(
                    		BackupPrefsActivity.this,
                    		db, accounts.get(0).getAsString(AccountsColumns.LOGIN_ID.name));
                } catch (NotAuthenticatedException e) {
                	e.printStackTrace(System.err);
                } catch (AuthenticationFailedException e) {
                	e.printStackTrace(System.err);
                } catch (ErrorInIndexServerException e) {
                	e.printStackTrace(System.err);
                } catch (Exception e) {
                	e.printStackTrace(System.err);
                }
            } else {
                Log.w(TAG, "no account for index-server. we don't send user-appsetting.");
            }
            if(mSendAppsettingTask == null) {
            	
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
        	dismissDialog(DIALOG_PROGRESS_SENDSETTING);
            if(mSendAppsettingTask != null) {
                mSendAppsettingTask = null;
            }
        }
    }

	/**
	 * Holds the task most recently started by mReAuth; onPostExecute clears it.
	 */
	private SendAppsettingTask mSendAppsettingTask;

	/**
	 * Re-authentication callbacks: the pre and post hooks show and hide the progress dialog.
	 * Success starts a sending task, and a server failure starts one with false, which only logs
	 * and shows and dismisses the dialog.
	 */
	IndexReAuthenticator mReAuth = new IndexReAuthenticator(this) {

        @Override
        protected void onPreAuthentication() {
            showDialog(DIALOG_PROGRESS_SENDSETTING);
        }

		@Override
        protected void onPostAuthentication() {
            dismissDialog(DIALOG_PROGRESS_SENDSETTING);
        }

		@Override
		protected void onNeedToUpdateAccount() {
		}

		@Override
		protected void onReAuthenticationCompleted() {
			mSendAppsettingTask = new SendAppsettingTask(true);
			mSendAppsettingTask.execute((Void) null);
		}

		@Override
		protected void onFailedToAccessServer(Exception ex) {
			if (ex != null)
				ex.printStackTrace(System.err);
			mSendAppsettingTask = new SendAppsettingTask(false);
			mSendAppsettingTask.execute((Void) null);
		}
	};

	/**
	 * C2DM needs at least one "com.google" account, a BookmarksRestorer from RestorerManager, and
	 * C2DMessaging.canRegister to return true.
	 */
	private boolean isC2DMAvailable() {
		final List<Pair<String, String>> allAccounts = AccountUtil.get(this)
			.getAccounts(this, "com.google");

		if (allAccounts.isEmpty()) {
			return false;
		}
		
		RestoreContext context = RestoreContext.create(getApplicationContext());
		BookmarksRestorer bookmarksRestorer = 
				RestorerManager.getRestorer(context, BookmarksRestorer.class);
		if (bookmarksRestorer != null && C2DMessaging.canRegister(getApplicationContext())){
			return true;			
		}
		return false;
	}

	/**
	 * When connected, the saved account name is filled into the disconnect summary; otherwise the
	 * generic connect text is shown.
	 */
	private void updateC2dmConnection() {
		if (c2dmIsConnected()) {
			String account = Prefs.get(this).getString("accountName", null);
			mC2dmConnection.setTitle(R.string.title_pref_c2dm_disconnect);
			mC2dmConnection.setSummary(getString(R.string.message_pref_c2dm_disconnect, account));
		} else {
			mC2dmConnection.setTitle(R.string.title_pref_c2dm_connect);
			mC2dmConnection.setSummary(R.string.message_pref_c2dm_connect);
		}
	}

	/**
	 * "c2dm_status" is kept in the default shared preferences; only 1 counts as connected, and an
	 * unset value reads as 0.
	 */
	private boolean c2dmIsConnected() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		return prefs.getInt("c2dm_status", 0) == 1;
	}

	/**
	 * Writes 1 or 0 with commit, so the next c2dmIsConnected call sees the new state at once.
	 */
	private void setC2dmConnected(boolean flag) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit()
				.putInt("c2dm_status",
						flag ? 1 : 0)
				.commit();
	}

}
