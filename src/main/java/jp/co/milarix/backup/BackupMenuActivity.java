/*
 * Runs the backup menu: the user picks a storage target, can turn on the index server and a
 * backup-file password, and then starts a full or a selected backup. Starting a backup walks a
 * chain of steps: index-server consent, an account check or re-authentication, the password
 * dialog, and a forced media scan whose finish broadcast launches CollectTargetFilesTask. The
 * steps hand off through activity results and callbacks, which read the shared fields mBackupType
 * and mStorageType. The task rebuilds the t_backup tables in one transaction, and the new id opens
 * the confirm or selection screen. When that screen returns OK, the id and the stored password go
 * back to the caller.
 */
package jp.co.milarix.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.columns.BackupAccountColumns;
import jp.co.milarix.backup.columns.BackupAudioColumns;
import jp.co.milarix.backup.columns.BackupColumns;
import jp.co.milarix.backup.columns.BackupImageColumns;
import jp.co.milarix.backup.columns.BackupStandardAppDataColumns;
import jp.co.milarix.backup.columns.BackupUserAppDataColumns;
import jp.co.milarix.backup.columns.BackupUserApplicationColumns;
import jp.co.milarix.backup.columns.BackupVideoColumns;
import jp.co.milarix.backup.plugin.PluginManager;
import jp.co.milarix.backup.process.extractor.AlarmsExtractor;
import jp.co.milarix.backup.process.extractor.BookmarksExtractor;
import jp.co.milarix.backup.process.extractor.CalendarsExtractor;
import jp.co.milarix.backup.process.extractor.CallLogsExtractor;
import jp.co.milarix.backup.process.extractor.ContactsExtractor;
import jp.co.milarix.backup.process.extractor.CountableExtractor;
import jp.co.milarix.backup.process.extractor.ExtractorManager;
import jp.co.milarix.backup.process.extractor.HomeShortcutsExtractor;
import jp.co.milarix.backup.process.extractor.MediaExtractor;
import jp.co.milarix.backup.process.extractor.MusicPlaylistsExtractor;
import jp.co.milarix.backup.process.extractor.SettingsSystemExtractor;
import jp.co.milarix.backup.process.extractor.SmsExtractor;
import jp.co.milarix.backup.process.extractor.UserAppDataExtractor;
import jp.co.milarix.backup.process.extractor.UserDictionaryExtractor;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.BackupDestination;
import jp.co.milarix.backup.util.CountSizeHelper;
import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.backup.util.StorageHelper;
import jp.co.milarix.security.AccountsColumns;
import jp.co.milarix.util.IOUtil;
import jp.co.milarix.util.Pair;
import jp.co.milarix.util.Util;
import jp.co.milarix.backup.ui.dialog.PasswdDialog;
import jp.co.milarix.backup.ui.activities.ConsentAgreementActivity;

/**
 * Holds one in-progress backup setup at a time. Storage, credentials, backup type and
 * default-setting state live in fields, because the steps of the start chain run in separate
 * callbacks.
 */
public class BackupMenuActivity extends AbstractActivity {
	private static final String TAG = BackupMenuActivity.class.getSimpleName();

	/**
	 * The debug menu item reuses this group value as its item id, so MENU_ID_BACKUP and
	 * MENU_GROUP_A are both Menu.FIRST.
	 */
	private static final int MENU_GROUP_A = Menu.FIRST;

	private static final int MENU_ID_BACKUP = MENU_GROUP_A;

	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them, so each must
	 * stay distinct from the others.
	 */
	private static final int REQUEST_SELECTED_STORAGE = 1;

	private static final int REQUEST_BACKUP_CONFIRM = 2;

	/**
	 * Result of the consent screen started when the index-server checkbox is first checked. A
	 * non-OK result unchecks the box again.
	 */
	private static final int REQUEST_INDEX_SERVER_DESCRIPTION = 100;

	/**
	 * Used both for the index account screen and, in onActivityResult, for the cancel handling
	 * that unchecks the index-server box.
	 */
	private static final int REQUEST_INDEX_SERVER_ACCOUNT = 3;

	/**
	 * Dialog ids for showDialog and onCreateDialog. Only their uniqueness matters, not their
	 * numeric values.
	 */
	private static final int DIALOG_WAIT_SCAN_MEDIA = 2;

	private static final int DIALOG_NO_STORAGE_TYPE = 1;

	private static final int DIALOG_PROGRESS_AUTHORIZE = 3;

	/**
	 * Result of BackupDefaultSettingActivity, which onCreate posts when a default-setting backup
	 * exists and the launch is not scheduled.
	 */
	private static final int REQUEST_DEFAULT_SETTING = 4;

	private TextView mTxtOnlineExp;

	private TableRow mRowSizeNum;

	private TextView mTxtSizeNum;

	private ProgressBar mProSizeGauge;

	private TextView mTxtSizePar;

	private ResourceHelper mResourceHelper;

	private Button mBtnSelectStorage;

	private Button mBtnBackupFull;

	private Button mBtnBackupSelected;

	private CheckBox mChkImportance;

	private CheckBox mChkEnablePassword;

	private CheckBox mChkSaveIndexInfo;

	private TableRow mRowSizeGauge;

	/**
	 * Intent extra name. collectTargetFilesTaskCompleted writes the same literal string directly
	 * rather than using this constant.
	 */
	public static final String DEFAULT_SETTING = "default_setting";

	/**
	 * Id of the saved default-setting backup row, read from the preference "default_settings". The
	 * value -1 means none; deleteOld spares this row, and the updateChecked methods read their
	 * selections from it.
	 */
	private Long mPrefBackupId = null;

	/**
	 * Backup row being worked on. It comes from the launching intent when the launch is scheduled,
	 * or from collectTargetFilesTaskCompleted after the task finishes. It is returned to the
	 * caller on REQUEST_BACKUP_CONFIRM.
	 */
	private Long backupId = null;

	/**
	 * Null until a storage is chosen or loaded from a stored backup. While it is null, the click
	 * listener ignores the backup buttons and onStorageTypeChanged disables them.
	 */
	private Integer mStorageType = null;

	/**
	 * Taken from the intent extra "scheduleFlag" with a default of 0. Only 1 triggers loading of
	 * backup_id, and the value is written into the new row's schedule flag.
	 */
	private Integer mScheduleFlag = null;

	/**
	 * Login id for storage types 4, 5 and 7. It is set from the storage selection result or from
	 * t_backup_account, and copied by insertBackupAccount.
	 */
	private String mLoginId = null;

	/**
	 * Password paired with mLoginId, with the same sources and the same single consumer.
	 */
	private String mLoginPasswd = null;

	/**
	 * Password stored on a loaded backup row. Here it only decides whether the password checkbox
	 * starts checked.
	 */
	private String mBackupPasswd = null;

	/**
	 * Backup type of the default-setting row, set by loadBackupScheduleOff. It stays null
	 * otherwise, and null turns off the selection copy in doInBackground.
	 */
	private Integer mPrefBackupType = null;

	/**
	 * One-shot flag. It is set when a backup starts from the default-setting screen, and cleared
	 * after it is sent as the "default_setting" extra.
	 */
	private Boolean isDefaultSetting = false;

	/**
	 * Shared helper for the "internal" database that holds every t_backup table used here. The
	 * task thread uses it as well.
	 */
	private BackupDbOpenHelper mDbHelper = BackupDbOpenHelper
			.getInstance("internal");
	/**
	 * Receiver for media scanner broadcasts. Its cont field carries the work to run once the scan
	 * finishes.
	 */
	private MyReceiver mScanFinishReceiver;

	/**
	 * The value 1 means full and 2 means selected. It is stored in a field because the
	 * re-authentication callbacks and onActivityResult continue the start chain without being
	 * given the type.
	 */
	private int mBackupType;

	/**
	 * Re-authentication with the index server. The progress dialog is shown before the attempt and
	 * dismissed after it, and each outcome resumes the start chain at the right step.
	 */
	private IndexReAuthenticator mReAuth = new IndexReAuthenticator(this) {
		@Override
		protected void onPreAuthentication() {
			showDialog(DIALOG_PROGRESS_AUTHORIZE);
		}

		@Override
		protected void onPostAuthentication() {
			dismissDialog(DIALOG_PROGRESS_AUTHORIZE);
		}

		@Override
		protected void onReAuthenticationCompleted() {
			// Resumes the chain after the index-server step. The password dialog comes next if
			// that box is checked, otherwise the media scan.
			if (mChkEnablePassword.isChecked()) {
				showBackupPasswd(mBackupType);
			} else {
				startScanMedia(mBackupType, null);
			}
		}

		@Override
		protected void onNeedToUpdateAccount() {
			// The stored account no longer works, so the user is sent to the account screen.
			// REQUEST_INDEX_SERVER_ACCOUNT then continues the chain.
			showIndexAccount(mBackupType);
		}

		@Override
		protected void onFailedToAccessServer(Exception occured) {
			if (occured != null) {
				occured.printStackTrace(System.err);
			}
			// オフライン状態でも再認証は通す
			onReAuthenticationCompleted();
		};
	};

	/**
	 * Setup order matters. The receiver and resource helper are created before any path can use
	 * them, mChkEnablePassword is found before loadBackup sets it, and onStorageTypeChanged runs
	 * last so the UI matches whatever storage was loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mScanFinishReceiver = new MyReceiver();

		mResourceHelper = new ResourceHelper(this);

		setContentView(R.layout.backup_menu);

		Intent intent = getIntent();
		// A missing extra yields 0. Only a scheduled launch with a non-negative backup_id keeps
		// backupId, and -1 is turned back into null.
		mScheduleFlag = intent.getIntExtra("scheduleFlag", 0);
		if (mScheduleFlag == 1) {
			backupId = intent.getLongExtra("backup_id", -1);
			if (backupId < 0) {
				backupId = null;
			}
		}

		mTxtOnlineExp = (TextView) findViewById(R.id.txtOnlineExp);

		mRowSizeNum = (TableRow) findViewById(R.id.group_size_num);
		mRowSizeGauge = (TableRow) findViewById(R.id.group_size_gauge);
		mTxtSizeNum = (TextView) findViewById(R.id.size_num);
		// 使用容量と全体容量が表示される
		mProSizeGauge = (ProgressBar) findViewById(R.id.size_gauge);
		mTxtSizePar = (TextView) findViewById(R.id.size_par);
		// 使用容量を%表示

		mBtnSelectStorage = (Button) findViewById(R.id.storage);
		mBtnSelectStorage.setOnClickListener(mOnClickListener);

		mBtnBackupFull = (Button) findViewById(R.id.btnBackupFull);
		mBtnBackupFull.setOnClickListener(mOnClickListener);

		mBtnBackupSelected = (Button) findViewById(R.id.btnBackupSelected);
		mBtnBackupSelected.setOnClickListener(mOnClickListener);

		mChkImportance = (CheckBox) findViewById(R.id.chkImportance);
		mChkSaveIndexInfo = (CheckBox) findViewById(R.id.chkSaveIndexInfo);
		// The checkbox states are restored before the listeners are attached, so these setChecked
		// calls neither write preferences nor open the consent screen.
		final SharedPreferences preference = Util.getPref(this);
		mChkImportance.setChecked(preference.getBoolean("use_indexserver",
				false));

		mChkSaveIndexInfo.setChecked(preference.getBoolean("send_indexdata",
				false));
		mChkImportance
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						SharedPreferences pref = Util
								.getPref(BackupMenuActivity.this);

						// Consent is asked only while "index_server_enabled" is false.
						// "use_indexserver" is still saved as checked, and a cancelled consent
						// unchecks the box in onActivityResult, which fires this listener again
						// and saves false.
						if (isChecked
								&& !pref.getBoolean("index_server_enabled",
										false)) {
							Intent intent = new Intent(BackupMenuActivity.this,
									ConsentAgreementActivity.class);
							intent.putExtra("type", "history_server");
							startActivityForResult(intent,
									REQUEST_INDEX_SERVER_DESCRIPTION);
						}

						SharedPreferences.Editor editor = pref.edit();

						editor.putBoolean("use_indexserver", isChecked);
						editor.commit();
					}
				});
		mChkSaveIndexInfo
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferences pref = Util
								.getPref(BackupMenuActivity.this);
						SharedPreferences.Editor editor = pref.edit();
						editor.putBoolean("send_indexdata", isChecked);
						editor.commit();
					}
				});
		mChkEnablePassword = (CheckBox) findViewById(R.id.chkEnablePassword);

		// Scheduled launch with a known row: its storage type, credentials and password state are
		// restored before the default-setting check.
		if (backupId != null) {
			loadBackup();
		}
		// デフォルト設定読み込み
		mPrefBackupId = Util.getPref(this).getLong("default_settings", -1);

		// Only a normal launch with a saved default offers the default-setting screen. Posting it
		// through a Handler starts it after onCreate has finished.
		if (mScheduleFlag == 0
				&& mPrefBackupId != -1) {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					Intent intentDefault = new Intent(BackupMenuActivity.this,
							BackupDefaultSettingActivity.class);
					startActivityForResult(intentDefault,
							REQUEST_DEFAULT_SETTING);
				}
			});
		}

		// In the scheduled path loadBackup has already called this once. The second call is
		// harmless and redraws the same state.
		onStorageTypeChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

	@Override
	protected void onDestroy() {
		// The receiver unregisters itself when a scan finishes and may never have been registered,
		// so the IllegalArgumentException for "not registered" is expected here.
		try {
			unregisterReceiver(mScanFinishReceiver);
		} catch (IllegalArgumentException e) {
			// not registered
		}
		super.onDestroy();
	}

	/**
	 * Shared listener for the storage button and both backup buttons. Any other view id throws,
	 * which is how a wrongly wired view shows up.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();

			// ストレージ未選択時はストレージ選択以外何もしない
			if (id != R.id.storage && mStorageType == null) {
				return;
			}

			switch (id) {
			case R.id.storage:
				Intent intent = new Intent(BackupMenuActivity.this,
						BackupStorageSelectionActivity.class);
				startActivityForResult(intent, REQUEST_SELECTED_STORAGE);
				break;
			case R.id.btnBackupFull:
			case R.id.btnBackupSelected:
				// The full button maps to 1 and the selected button to 2. The chain that follows
				// is index server, then password, then media scan, and each enabled step hands on
				// to the next.
				mBackupType = id == R.id.btnBackupFull ? 1 : 2;
				if (mChkImportance.isChecked()) {
					// A usable stored account goes through re-authentication, otherwise the
					// account screen is opened first. Both paths come back to the password or scan
					// step.
					if (isIndexAccountCompleted()) {
						mReAuth.reAuthenticate();
					} else {
						showIndexAccount(mBackupType);
					}
				} else if (mChkEnablePassword.isChecked()) {
					showBackupPasswd(mBackupType);
				} else {
					startScanMedia(mBackupType, null);
				}
				break;
			default:
				throw new RuntimeException("id is not found. [" + id + "]");
			}
		}
	};

	/**
	 * Results from the consent, account, storage, default-setting and confirm screens, each
	 * continuing or ending the start chain.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult:" + resultCode);
		// Any non-OK result stops here. Only the consent and account screens roll back the
		// index-server checkbox; other cancels leave the state as it was.
		if (resultCode != RESULT_OK) {
			switch (requestCode) {
			case REQUEST_INDEX_SERVER_DESCRIPTION:
				// fall-through
			case REQUEST_INDEX_SERVER_ACCOUNT:
				mChkImportance.setChecked(false);
				break;
			}
			return;
		}

		switch (requestCode) {
		// A result must carry "storage_type". Types 4, 5 and 7 must also carry login_id and
		// passwd, otherwise a RuntimeException is thrown.
		case REQUEST_SELECTED_STORAGE: {
			Bundle extras = data.getExtras();
			if (extras == null) {
				throw new RuntimeException("invalid parameter");
			}

			if (!extras.containsKey("storage_type")) {
				throw new RuntimeException("invalid parameter");
			}
			mStorageType = extras.getInt("storage_type");
			if (mStorageType == 4
					|| mStorageType == 5
					|| mStorageType == 7) {
				if (!extras.containsKey("login_id")
						|| !extras.containsKey("passwd")) {
					throw new RuntimeException("invalid parameter");
				}
			}
			// For other storage types these extras are normally absent, so getString yields null
			// and clears any credentials from an earlier selection.
			mLoginId = extras.getString("login_id");
			mLoginPasswd = extras.getString("passwd");

			onStorageTypeChanged();
		}
			break;
		// Once the confirmation or selection screen returns OK, the backup id and its password are
		// passed back to the caller and this menu closes.
		case REQUEST_BACKUP_CONFIRM:
			Log.d(TAG, "onActivityResult:finish");
			Intent output = new Intent();
			output.putExtra("backup_id", backupId);
			// The password is read back from the t_backup row of backupId rather than from the
			// dialog, so the caller receives exactly what the task stored, including null when
			// none was set.
			output.putExtra("passwd", android.database.DatabaseUtils.stringForQuery(mDbHelper.getReadableDatabase(),
					"SELECT " + BackupColumns.PASSWORD.name + " FROM t_backup WHERE _id = ?", new String[] { String.valueOf(backupId) }));
			setResult(RESULT_OK, output);
			finish();
			break;
		// The user saved an index account, so re-authentication is skipped and the chain goes
		// straight to the password or scan step.
		case REQUEST_INDEX_SERVER_ACCOUNT:
			if (mChkEnablePassword.isChecked()) {
				showBackupPasswd(mBackupType);
			} else {
				startScanMedia(mBackupType, null);
			}
			break;
		// Starting from the default setting: the saved row's storage, credentials and password
		// state are loaded, mBackupType is taken from that row, and then the same chain as a
		// button press runs.
		case REQUEST_DEFAULT_SETTING:
			if (resultCode == RESULT_OK) {
				mPrefBackupId = Util.getPref(this).getLong(
						"default_settings", -1);
				if (mPrefBackupId != -1) {
					loadBackupScheduleOff();
					SQLiteDatabase db = mDbHelper.getReadableDatabase();
					// When the query finds no row, mBackupType keeps whatever value it had before.
					String[] BACKUP_PROJECTION = {BackupColumns.BAKCKUP_TYPE.name};
					String SELECTION = BackupColumns._ID.name + " = "
							+ mPrefBackupId;
					Cursor c = db.query("t_backup", BACKUP_PROJECTION,
							SELECTION, null, null, null, null);
					try {
						if (c.moveToFirst()) {
							mBackupType = c.getInt(0);
						}
					} finally {
						c.close();
					}

					// Tells collectTargetFilesTaskCompleted to pass "default_setting" to the next
					// screen.
					isDefaultSetting = true;

					if (mChkImportance.isChecked()) {
						if (isIndexAccountCompleted()) {
							mReAuth.reAuthenticate();
						} else {
							showIndexAccount(mBackupType);
						}
					} else if (mChkEnablePassword.isChecked()) {
						showBackupPasswd(mBackupType);
					} else {
						startScanMedia(mBackupType, null);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the dialogs used through showDialog. Any other id is passed on to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_NO_STORAGE_TYPE: {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.message_no_storage_type)
					.setPositiveButton(android.R.string.ok, listener).create();
			break;
		}
		// This dialog cannot be cancelled, so it stays until MyReceiver dismisses it when the scan
		// finishes.
		case DIALOG_WAIT_SCAN_MEDIA: {
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.title_scan_media)
					.setMessage(R.string.message_wait).setCancelable(false)
					.create();
			break;
		}
		// Shown and dismissed by mReAuth around each re-authentication attempt.
		case DIALOG_PROGRESS_AUTHORIZE: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setTitle(R.string.title_authorizing);
			progressDialog.setMessage(getString(R.string.message_wait));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu entry exists only when the app is built debuggable. It calls
		// BackupDbOpenHelper.backupAll.
		boolean isDebugMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;

		if (isDebugMode) {
			menu.add(MENU_GROUP_A, MENU_ID_BACKUP, Menu.NONE, "DB出力")
					.setIcon(R.drawable.icon);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case MENU_ID_BACKUP: {
			BackupDbOpenHelper.backupAll();
			result = true;
			break;
		}
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * True only when the first index account from AppUtil.getIndexAccounts has a non-empty login
	 * id and password. An empty list or any exception gives false, which sends the user to the
	 * account screen.
	 */
	private boolean isIndexAccountCompleted() {
		boolean result = false;

		try {
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			List<ContentValues> accounts = AppUtil.getIndexAccounts(this, db);
			if (!accounts.isEmpty()) {
				String loginId = accounts.get(0).getAsString(
						AccountsColumns.LOGIN_ID.name);
				String passwd = accounts.get(0).getAsString(
						AccountsColumns.PASSWD.name);
				if (!TextUtils.isEmpty(loginId) && !TextUtils.isEmpty(passwd)) {
					result = true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return result;
	}

	/**
	 * The backupType argument is not read. The chain continues from the
	 * REQUEST_INDEX_SERVER_ACCOUNT result, using mBackupType.
	 */
	private void showIndexAccount(int backupType) {
		Intent i = new Intent(this, IndexAccountActivity.class);
		startActivityForResult(i, REQUEST_INDEX_SERVER_ACCOUNT);
	}

	private void showBackupPasswd(final int backupType) {

		// The preference key depends on the storage: storage type 1 uses "backup_password1", so
		// each storage keeps its own saved password.
		final String key = "backup_password" + mStorageType;

		PasswdDialog passwdDialog;
		passwdDialog = new PasswdDialog(this, key, 1);

		passwdDialog.setHeaderTitle(R.string.title_passwd_backupfile);

		passwdDialog
				.setOnSetPasswordListener(new PasswdDialog.OnSetPasswordListener() {
					@Override
					public void onSetPassword(final String passwd,
							boolean isSaveToPref) {
						// The password is written to preferences only when the dialog asks for it
						// to be saved. It is passed to startScanMedia either way.
						if (isSaveToPref) {
							SharedPreferences pref = Util
									.getPref(BackupMenuActivity.this);
							SharedPreferences.Editor editor = pref.edit();
							editor.putString(key, passwd);
							editor.commit();
						}
						startScanMedia(backupType, passwd);
					}
				});

		passwdDialog.show();
	}

	/**
	 * Restores a scheduled backup row: storage type and password from t_backup, plus login
	 * credentials from t_backup_account for types 4, 5 and 7. It then refreshes the UI and checks
	 * the password box when a password is stored.
	 */
	private void loadBackup() {

		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		String[] BACKUP_PROJECTION = {BackupColumns.STORAGE_TYPE.name,BackupColumns.PASSWORD.name};
		String SELECTION = BackupColumns._ID.name + "=" + backupId;
		Cursor c = db.query("t_backup", BACKUP_PROJECTION, SELECTION, null,
				null, null, null);
		try {
			if (c.moveToFirst()) {
				mStorageType = c.getInt(0);
				mBackupPasswd = c.getString(1);
			}
		} finally {
			c.close();
		}

		// Only these storage types have an account row. For the others, mLoginId and mLoginPasswd
		// keep their previous values.
		switch (mStorageType) {
		case 4:
		case 5:
		case 7:
			String[] ACCOUNT_PROJECTION = {BackupAccountColumns.LOGIN_ID.name,BackupAccountColumns.PASSWD.name};
			String ACCOUNT_SELECTION = BackupAccountColumns.BACKUP_ID.name + "="
					+ backupId;
			c = db.query("t_backup_account", ACCOUNT_PROJECTION,
					ACCOUNT_SELECTION, null, null, null, null);
			try {
				if (c.moveToFirst()) {
					mLoginId = c.getString(0);
					mLoginPasswd = c.getString(1);
				}
			} finally {
				c.close();
			}
			break;
		}

		onStorageTypeChanged();

		mChkEnablePassword.setChecked(mBackupPasswd != null);
	}

	/**
	 * Same restore as loadBackup, but for the default-setting row mPrefBackupId. It also records
	 * that row's backup type in mPrefBackupType, which later controls the selection copy.
	 */
	private void loadBackupScheduleOff() {

		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		String[] BACKUP_PROJECTION = {BackupColumns.STORAGE_TYPE.name,BackupColumns.PASSWORD.name,BackupColumns.BAKCKUP_TYPE.name};
		String SELECTION = BackupColumns._ID.name + " = " + mPrefBackupId;
		Cursor c = db.query("t_backup", BACKUP_PROJECTION, SELECTION, null,
				null, null, null);
		try {
			if (c.moveToFirst()) {
				mStorageType = c.getInt(0);
				mBackupPasswd = c.getString(1);
				mPrefBackupType = c.getInt(2);
			}
		} finally {
			c.close();
		}

		switch (mStorageType) {
		case 4:
		case 5:
		case 7:
			String[] ACCOUNT_PROJECTION = {BackupAccountColumns.LOGIN_ID.name,BackupAccountColumns.PASSWD.name};
			String ACCOUNT_SELECTION = BackupAccountColumns.BACKUP_ID.name + "="
					+ mPrefBackupId;
			c = db.query("t_backup_account", ACCOUNT_PROJECTION,
					ACCOUNT_SELECTION, null, null, null, null);
			try {
				if (c.moveToFirst()) {
					mLoginId = c.getString(0);
					mLoginPasswd = c.getString(1);
				}
			} finally {
				c.close();
			}
			break;
		}

		onStorageTypeChanged();

		mChkEnablePassword.setChecked(mBackupPasswd != null);
	}

	/**
	 * Shows the "no storage type" dialog when none is chosen. The scan continuation calls this so
	 * that no task starts without a storage type.
	 */
	private boolean isStorageTypeSelected() {
		boolean result = true;

		if (mStorageType == null) {
			showDialog(DIALOG_NO_STORAGE_TYPE);
			result = false;
		}

		return result;
	}

	/**
	 * With no storage, the size rows are hidden, the explanation is shown and both backup buttons
	 * are disabled. With a storage, the buttons are enabled, the button shows the storage label,
	 * and updateSize may hide the size rows again for storage types without a local directory.
	 */
	private void onStorageTypeChanged() {
		if (mStorageType == null) {
			mRowSizeNum.setVisibility(View.GONE);
			mRowSizeGauge.setVisibility(View.GONE);
			mTxtOnlineExp.setVisibility(View.VISIBLE);
			mBtnBackupFull.setEnabled(false);
			mBtnBackupSelected.setEnabled(false);
			mBtnSelectStorage.setText(R.string.label_select_storage);
		} else {
			mRowSizeNum.setVisibility(View.VISIBLE);
			mRowSizeGauge.setVisibility(View.VISIBLE);
			mTxtOnlineExp.setVisibility(View.GONE);
			mBtnBackupFull.setEnabled(true);
			mBtnBackupSelected.setEnabled(true);
			String storageText = StorageHelper.getDisplayText(this,
					mStorageType);
			mBtnSelectStorage.setText(storageText);
			updateSize();
		}
	}

	private void updateSize() {
		File dir = null;
		// Type 1 tries the external directory and falls through. Type 6, and type 1 when that
		// directory is null, uses the fixed external directory. Every other type hides the gauge.
		switch (mStorageType) {
		case 1:
			dir = StorageHelper.getExternalDir();
			// 次の case へ続く
		case 6:
			if (dir == null)
				dir = StorageHelper.getFixedExternalDir();

			Pair<Long, Long> size = IOUtil.getMediaSize(dir);
			// The pair's first value is used as the total and the second as the free part. For
			// example, a total of 8000 with 2000 free gives 6000 used.
			long usedSize = size.first - size.second;

			mTxtSizeNum.setText(getString(R.string.format_now_using,
					AppUtil.formatFileSize(usedSize),
					AppUtil.formatFileSize(size.first)));
			// The percentage is truncated to an int: 6000 of 8000 gives 75, and 1 of 3 gives 33.
			int par = (int)((double)usedSize / (double)size.first * 100);

			mProSizeGauge.setMax(100);
			mProSizeGauge.setProgress(par);

			mTxtSizePar.setText(getString(R.string.format_parsent, par));
			mRowSizeGauge.setVisibility(View.VISIBLE);
			mRowSizeNum.setVisibility(View.VISIBLE);
			mTxtOnlineExp.setVisibility(View.GONE);
			break;

		default:
			mRowSizeGauge.setVisibility(View.GONE);
			mRowSizeNum.setVisibility(View.GONE);
			mTxtOnlineExp.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Called by CollectTargetFilesTask on the UI thread. A null id means the collection failed and
	 * only a toast appears; otherwise type 1 opens the confirm screen and other types open the
	 * selection screen.
	 */
	public void collectTargetFilesTaskCompleted(Long backupId, int backupType) {
		if (backupId == null) {
			Toast toast = Toast.makeText(this,
					getString(R.string.message_failed_to_extract_backup_targets),
					Toast.LENGTH_LONG);
			toast.show();
		} else {
			this.backupId = backupId;

			Intent intent;
			if (backupType == 1) {
				intent = new Intent(this, BackupConfirmActivity.class);
			} else {
				intent = new Intent(this, BackupSelectionActivity.class);
			}
			intent.putExtra("backup_id", this.backupId);
			// Sent once and then cleared, so a later manual backup does not carry the
			// default-setting marker.
			if (isDefaultSetting) {
				intent.putExtra("default_setting", true);
				isDefaultSetting = false;
			}
			startActivityForResult(intent, REQUEST_BACKUP_CONFIRM);
		}
	}

	/**
	 * Sets the continuation before registering, so the finish broadcast always finds work to run.
	 * It then asks for a scan of the external storage and defers CollectTargetFilesTask until the
	 * scanner reports that it is finished.
	 */
	private void startScanMedia(final int backupType, final String password) {

		mScanFinishReceiver.cont = new Runnable() {
			@Override
			public void run() {
				// The storage type is checked again when the scan finishes. If none is set, the
				// dialog is shown and no task starts.
				if (isStorageTypeSelected()) {
					CollectTargetFilesTask task = new CollectTargetFilesTask(
							BackupMenuActivity.this, mStorageType, backupType,
							password);
					task.execute((Void) null);
				}
			}
		};

		// ＳＤカードのスキャンが終了したことを受け取る
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// Scanner broadcasts carry a file: URI, so without this data scheme the filter would match
		// neither action.
		intentFilter.addDataScheme("file");
		registerReceiver(mScanFinishReceiver, intentFilter);

		// メディアスキャンの実行
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
				.parse("file://" + Environment.getExternalStorageDirectory())));
	}

	/**
	 * Turns scanner broadcasts into UI steps. The wait dialog opens on start; on finish the
	 * receiver unregisters itself, closes the dialog and runs cont once.
	 */
	class MyReceiver extends BroadcastReceiver {
		final Object LOCK = new Object();
		/**
		 * One-shot continuation. It is cleared under LOCK once posted, so a repeated finish
		 * broadcast does not start a second task.
		 */
		Runnable cont;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
				showDialog(DIALOG_WAIT_SCAN_MEDIA);
			} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
				// Unregistering first stops later scans from reaching this receiver. The finished
				// event may arrive without a started event, so a failed dismissDialog is ignored.
				unregisterReceiver(this);
				try {
					dismissDialog(DIALOG_WAIT_SCAN_MEDIA);
				} catch (Exception e) {

				}
				synchronized (LOCK) {
					if (cont != null) {
						// Posting lets the task start after onReceive returns, on the thread that
						// owns this Handler.
						new Handler().post(cont);
						cont = null;
					}
				}
			}
		}
	};

	/**
	 * Builds a new backup record and its candidate rows on a background thread. It returns the new
	 * id, or null when any step failed.
	 */
	class CollectTargetFilesTask extends
			AsyncTask<Void, Void, Long> {

		private final static String TAG = "CollectTargetFilesTask";

		private BackupMenuActivity activity;

		private int storageType;

		private int backupType;

		private ProgressDialog progressDialog = null;

		private String password;

		public CollectTargetFilesTask(BackupMenuActivity activity,
				int storageType, int backupType, String password) {
			this.activity = activity;
			this.storageType = storageType;
			this.backupType = backupType;
			this.password = password;
		}

		/**
		 * Every write runs in one transaction, which commits only if setTransactionSuccessful is
		 * reached. Any exception rolls everything back, including deleteOld's deletions, and
		 * returns null.
		 */
		@Override
		protected Long doInBackground(Void... params) {
			Long backupId = null;
			SQLiteDatabase db = null;

			SharedPreferences pref = Util.getPref(activity);
			// A default-setting id of -1 turns off the selection copy further down.
			Long prefBackupId = pref.getLong("default_settings",-1);

			try {
				db = mDbHelper.getWritableDatabase();
				db.beginTransaction();
				deleteOld(db);

				// insert backup
				backupId = insertBackup(db, storageType, backupType, password);
				
				// 検出したパスワードを保持しておく
				SharedPreferences.Editor editor = pref.edit();
				// This preference write is outside the database transaction, so it is kept even if
				// the transaction later rolls back.
				editor.putString("prevPasswd" + storageType, password);
				editor.commit();
				

				// insert backup account
				switch (storageType) {
				case 4:
				case 5:
				case 7:
					insertBackupAccount(db, backupId);
					break;
				}

				// insert data
				boolean isFullBackUp = (backupType == 1);
				// This context is passed only to ExtractorManager.getExtractor and count. Every
				// accessor returns null or Integer.MIN_VALUE, so those calls must not depend on a
				// database, backup id, metadata or destination.
				BackupContext dummyContext = new BackupContext(
						BackupMenuActivity.this) {

					@Override
					public SQLiteDatabase getInternalDatabase() {
						return null;
					}

					@Override
					public SQLiteDatabase getTemporaryDatabase() {
						return null;
					}

					@Override
					public Long getBackupId() {
						return null;
					}

					@Override
					public BackupMetadata getMetadata() {
						return null;
					}

					@Override
					public BackupDestination getMediaDestination() {
						return null;
					}
					@Override
					public BackupDestination getAppDestination() {
						return null;
					}
					@Override
					public int getOperationType() {
						return Integer.MIN_VALUE;
					}
					@Override
					public int getDestination() {
						return Integer.MIN_VALUE;
					}
				};
				// Data types 1 to 10 each get exactly one t_backup_standard_app_data row, even
				// when no extractor exists for that type.
				insertSystemApplication(db, backupId, 1,
						isFullBackUp, dummyContext);
				insertSystemApplication(db, backupId, 2,
						isFullBackUp, dummyContext);
				insertSystemApplication(db, backupId, 3,
						isFullBackUp, dummyContext);
				insertSystemApplication(db, backupId, 4,
						isFullBackUp, dummyContext);
				insertSystemApplication(db, backupId, 5,
						isFullBackUp, dummyContext);
				insertSystemApplication(db, backupId, 6,
						isFullBackUp, dummyContext);
				insertSystemApplication(db, backupId, 7,
						isFullBackUp, dummyContext);
				insertSystemApplication(db, backupId, 8,
						isFullBackUp, dummyContext);
				insertSystemApplication(db, backupId, 9,
						isFullBackUp, dummyContext);
				insertSystemApplication(db, backupId, 10,
						isFullBackUp, dummyContext);

				// A plugin failure is logged and swallowed, and this includes a RuntimeException
				// from insertUserAppData. The standard rows and any plugin rows already inserted
				// stay in the transaction.
				try {
					PluginManager plugin = new PluginManager(BackupMenuActivity.this);
					List<ResolveInfo> infos = plugin.queryPluginPackages();
					for (ResolveInfo info : infos) {
						insertUserAppData(db, backupId, isFullBackUp,
								dummyContext, plugin, info);
					}
				} catch (Exception e) {
					Log.e(TAG, "FAILED TO ACCESS BACKUP PLUGIN.", e);
				}

				// Media rows are collected only for a selected backup and for storage types other
				// than 4, 5 and 7. A full backup gets no image, audio or video rows.
				if (!isFullBackUp
						&& mStorageType != 4
						&& mStorageType != 5
						&& mStorageType != 7) {
					insertImage(db, backupId,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"external");// 画像
					insertAudio(db, backupId,
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							"external");// オーディオ
					insertVideo(db, backupId,
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							"external");// 動画
				}

				// デフォルト設定からだったら、前回の選択状態を反映する
				if (prefBackupId != -1
						&& mPrefBackupType != null
						&& mBackupType != 1) {
					int backupType = -1;
					String[] BACKUP_PROJECTION = { BackupColumns.BAKCKUP_TYPE.name };
					String SELECTION = BackupColumns._ID.name + " = "
							+ mPrefBackupId;
					Cursor c = db.query("t_backup", BACKUP_PROJECTION,
							SELECTION, null, null, null, null);
					try {
						if (c.moveToFirst()) {
							backupType = c.getInt(0);
						}
					} finally {
						c.close();
					}

					if (backupType == 2) {
						updateCheckedStandardAppData(db, backupId);
						updateCheckedUserAppData(db, backupId);
						updateCheckedApplication(db, backupId);
						updateCheckedImage(db, backupId);
						updateCheckedAudio(db, backupId);
						updateCheckedVideo(db, backupId);
					}
				}
				// Reached only after every insert and update succeeded, which lets endTransaction
				// commit instead of rolling back.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				backupId = null;
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}

			return backupId;
		}

		/**
		 * Runs on the UI thread. The spinner is closed before the activity chooses the next
		 * screen.
		 */
		@Override
		protected void onPostExecute(Long result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			activity.collectTargetFilesTaskCompleted(result, backupType);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(activity);
			progressDialog
					.setMessage(getString(R.string.message_extracting_backup_targets));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}
	}

	/**
	 * Deletes every unscheduled backup (schedule flag 0) except the default-setting one, child
	 * tables first and t_backup last. For example, unscheduled rows 3, 5 and 8 with a default of 5
	 * lose 3 and 8.
	 */
	protected void deleteOld(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			cursor = db.query(
					"t_backup",
					new String[] { BackupColumns._ID.name },
					BackupColumns.SCHEDULE_FLAG.name + "=?",
					new String[] { Integer
							.toString(0) },
					null, null, null);
			for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor
					.moveToNext()) {
				long backupId = cursor.getLong(0);

				// insertBackup rejects negative ids, so a default of -1 matches no row and every
				// unscheduled backup is deleted.
				if (backupId != (long) mPrefBackupId) {

					Object[] bindArgs = new Object[] { backupId };
					SQLiteDatabase writableDatabase = mDbHelper
							.getWritableDatabase();

					writableDatabase.execSQL("DELETE FROM "
							+ "t_backup_account" + " where "
							+ BackupAccountColumns.BACKUP_ID.name + " = ?",
							bindArgs);
					writableDatabase.execSQL(
							"DELETE FROM " + "t_backup_standard_app_data"
									+ " where "
									+ BackupStandardAppDataColumns.BACKUP_ID.name + " = ?",
							bindArgs);
					writableDatabase.execSQL("DELETE FROM "
							+ "t_backup_user_application" + " where "
							+ BackupUserApplicationColumns.BACKUP_ID.name + " = ?",
							bindArgs);
					writableDatabase.execSQL("DELETE FROM "
							+ "t_backup_user_app_data" + " where "
							+ BackupUserAppDataColumns.BACKUP_ID.name + " = ?",
							bindArgs);
					writableDatabase.execSQL("DELETE FROM " + "t_backup_image"
							+ " where " + BackupImageColumns.BACKUP_ID.name + " = ?",
							bindArgs);
					writableDatabase.execSQL("DELETE FROM " + "t_backup_audio"
							+ " where " + BackupAudioColumns.BACKUP_ID.name + " = ?",
							bindArgs);
					writableDatabase.execSQL("DELETE FROM " + "t_backup_video"
							+ " where " + BackupVideoColumns.BACKUP_ID.name + " = ?",
							bindArgs);
					writableDatabase.execSQL("DELETE FROM " + "t_backup"
							+ " where " +BackupColumns._ID.name + " = ?",
							bindArgs);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Writes the t_backup row. The schedule flag defaults to 0, and the creation time is in
	 * milliseconds. The password may be null.
	 */
	protected long insertBackup(SQLiteDatabase db, int storageType,
			int backupType, String password) {
		int scheduleFlag = 0;
		if (mScheduleFlag != null) {
			scheduleFlag = mScheduleFlag;
		}

		ContentValues cv = new ContentValues();
		cv.put(BackupColumns.STORAGE_TYPE.name, storageType);
		cv.put(BackupColumns.BAKCKUP_TYPE.name, backupType);
		cv.put(BackupColumns.SCHEDULE_FLAG.name, scheduleFlag);
		cv.put(BackupColumns.CREATED_DATETIME.name, System.currentTimeMillis());
		cv.put(BackupColumns.LOCALE.name, Locale.getDefault().toString());
		cv.put(BackupColumns.PASSWORD.name, password);

		// Bit mask: 1 for the index-server box and 2 for the save-index-info box. Both checked
		// gives 3.
		int useIndexServer = 0;
		if (mChkImportance.isChecked()) {
			useIndexServer |= 1;
		}
		if (mChkSaveIndexInfo.isChecked()) {
			useIndexServer |= 2;
		}
		cv.put(BackupColumns.USE_INDEX_SERVER.name, useIndexServer);

		// db.insert returns -1 on failure. The exception aborts the task and rolls back the whole
		// transaction.
		long backupId = db.insert("t_backup", null, cv);
		if (backupId < 0) {
			throw new RuntimeException(
					getString(R.string.message_failed_to_create_backup_record));
		}

		return backupId;
	}

	/**
	 * Stores the login id and password chosen for storage types 4, 5 and 7 against the new backup
	 * id. A failed insert aborts the task the same way insertBackup does.
	 */
	protected long insertBackupAccount(SQLiteDatabase db, long backupId) {

		ContentValues cv = new ContentValues();
		cv.put(BackupAccountColumns.BACKUP_ID.name, backupId);
		cv.put(BackupAccountColumns.LOGIN_ID.name, mLoginId);
		cv.put(BackupAccountColumns.PASSWD.name, mLoginPasswd);

		long id = db.insert("t_backup_account", null, cv);
		if (id < 0) {
			throw new RuntimeException(
					getString(R.string.message_failed_to_create_backup_record));
		}

		return id;
	}

	/**
	 * Maps a data type to its extractor and records its item count. Types 1 to 10 are contacts,
	 * call logs, SMS, bookmarks, system settings, home shortcuts, alarms, user dictionary,
	 * calendars and music playlists; any other value throws.
	 */
	protected void insertSystemApplication(SQLiteDatabase db, long backupId,
			int dataType, boolean isFullBackUp, BackupContext context) {
		long count = 0;
		CountableExtractor countable = null;
		boolean isExistExtractor = false;
		switch (dataType) {
		case 1:
			countable = ExtractorManager.getExtractor(context,
					ContactsExtractor.class);
			break;
		case 2:
			countable = ExtractorManager.getExtractor(context,
					CallLogsExtractor.class);
			break;
		case 3:
			countable = ExtractorManager.getExtractor(context,
					SmsExtractor.class);
			break;
		case 4:
			countable = ExtractorManager.getExtractor(context,
					BookmarksExtractor.class);
			break;
		case 5:
			countable = ExtractorManager.getExtractor(context,
					SettingsSystemExtractor.class);
			break;
		case 6:
			countable = ExtractorManager.getExtractor(context,
					HomeShortcutsExtractor.class);
			break;
		case 7:
			countable = ExtractorManager.getExtractor(context,
					AlarmsExtractor.class);
			break;
		case 8:
			countable = ExtractorManager.getExtractor(context,
					UserDictionaryExtractor.class);
			break;
		case 9:
			countable = ExtractorManager.getExtractor(context,
					CalendarsExtractor.class);
			break;
		case 10:
			countable = ExtractorManager.getExtractor(context,
					MusicPlaylistsExtractor.class);
			if (countable != null) {
				((MediaExtractor) countable).setVolume("external");
			}
			break;
		default:
			throw new RuntimeException("invalid dataType . [" + dataType + "]");
		}
		
		if (countable != null) {
			count = countable.count(context);
			isExistExtractor = true;
		}

		// Selected only for a full backup that has an extractor. A full backup without an SMS
		// extractor, for example, stores selected 0, count 0 and result flag 1.
		int flag = 0;
		if (isFullBackUp) {
			flag = 1;
		}
		if (!isExistExtractor) {
			flag = 0;
		}
		ContentValues cv = new ContentValues();
		cv.put(BackupStandardAppDataColumns.BACKUP_ID.name, backupId);
		cv.put(BackupStandardAppDataColumns.DATA_TYPE.name, dataType);
		cv.put(BackupStandardAppDataColumns.SELECTED_FLAG.name, flag);
		cv.put(BackupStandardAppDataColumns.DISPLAY_NAME.name,
				mResourceHelper.getSystemAppName(dataType));
		cv.put(BackupStandardAppDataColumns.COUNT.name, count);
		cv.put(BackupStandardAppDataColumns.RESULT_FLAG.name,
				isExistExtractor ? 0 : 1);

		long id = db.insert("t_backup_standard_app_data", null, cv);
		if (id < 0) {
			throw new RuntimeException();
		}
	}

	/**
	 * Adds a row for one plugin package only when its extractor reports more than zero items.
	 * Because count stays 0 without an extractor, every inserted row has result flag 0.
	 */
	protected void insertUserAppData(SQLiteDatabase db, long backupId,
			boolean isFullBackUp, BackupContext context, PluginManager pm,
			ResolveInfo info) {
		String pkgName = info.activityInfo.packageName;
		String receierName = info.activityInfo.name;
		String displayName = info.activityInfo.applicationInfo.loadLabel(
				getPackageManager()).toString();

		UserAppDataExtractor extractor = ExtractorManager.getExtractor(context,
				UserAppDataExtractor.class, pkgName);
		boolean isExistExtractor = extractor != null ? true : false;
		long count = 0;
		if (isExistExtractor) {
			extractor.setPackageName(pkgName);
			count = extractor.count(context);
		}

		if(count > 0){
			int flag = 0;
			if (isFullBackUp) {
				flag = 1;
			}
	
			ContentValues cv = new ContentValues();
			cv.put(BackupUserAppDataColumns.BACKUP_ID.name, backupId);
			cv.put(BackupUserAppDataColumns.PACKAGE_NAME.name, pkgName);
			cv.put(BackupUserAppDataColumns.RECEIVER_NAME.name, receierName);
			cv.put(BackupUserAppDataColumns.SELECTED_FLAG.name, flag);
			cv.put(BackupUserAppDataColumns.DISPLAY_NAME.name, displayName);
			cv.put(BackupUserAppDataColumns.COUNT.name, count);
			cv.put(
					BackupUserAppDataColumns.RESULT_FLAG.name,
					isExistExtractor ? 0 : 1);
	
			long id = db.insert("t_backup_user_app_data", null, cv);
			if (id < 0) {
				throw new RuntimeException();
			}
		}
	}

	/**
	 * Adds every standard installed application with its APK size, unselected. An insert id below
	 * 1 is treated as a failure.
	 */
	protected void insertUserApplication(SQLiteDatabase db, long backupId) {
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> apps = AppUtil
				.getInstalledStandardApplications(pm);
		for (ApplicationInfo app : apps) {
			if (app.metaData != null) {
				System.out.println(app.metaData.keySet());
			}

			long sz = CountSizeHelper.getApkFileSize(app);
			ContentValues cv = new ContentValues();
			cv.put(BackupUserApplicationColumns.BACKUP_ID.name, backupId);
			cv.put(BackupUserApplicationColumns.PACKAGE_NAME.name,
					app.packageName);
			cv.put(BackupUserApplicationColumns.SELECTED_FLAG.name, 0);
			cv.put(BackupUserApplicationColumns.DISPLAY_NAME.name, app
					.loadLabel(pm).toString());
			cv.put(BackupUserApplicationColumns.FILE_SIZE.name, sz);

			long id = db.insert("t_backup_user_application", null, cv);
			if (id < 1) {
				throw new RuntimeException();
			}
		}
	}

	/**
	 * Copies every image from the given MediaStore URI as an unselected row tagged with the volume
	 * name. IMAGE_PATH from DATA is the key updateCheckedImage matches on.
	 */
	protected void insertImage(SQLiteDatabase db, long backupId, Uri uri,
			String volumeName) {
		Cursor cursor = null;
		try {
			cursor = getContentResolver()
					.query(uri,
							new String[] { MediaStore.Images.ImageColumns._ID,
									MediaStore.Images.ImageColumns.DISPLAY_NAME,
									MediaStore.Images.ImageColumns.SIZE,
									MediaStore.Images.ImageColumns.TITLE,
									MediaStore.Images.ImageColumns.DATA },
							null, null, null);
			for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor
					.moveToNext()) {
				ContentValues cv = new ContentValues();
				cv.put(BackupImageColumns.BACKUP_ID.name, backupId);
				cv.put(BackupImageColumns.VOLUME_NAME.name, volumeName);
				cv.put(BackupImageColumns.RECORD_ID.name, cursor.getInt(0));
				cv.put(BackupImageColumns.SELECTED_FLAG.name, 0);
				cv.put(BackupImageColumns.DISPLAY_NAME.name, cursor.getString(1));
				cv.put(BackupImageColumns.SIZE.name, cursor.getLong(2));
				cv.put(BackupImageColumns.TITLE.name, cursor.getString(3));
				cv.put(BackupImageColumns.IMAGE_PATH.name, cursor.getString(4));

				long id = db.insert("t_backup_image", null, cv);
				if (id < 0) {
					throw new RuntimeException();
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Copies every audio item from the URI as an unselected row, with values taken by projection
	 * position. AUDIO_PATH is the key used by updateCheckedAudio.
	 */
	protected void insertAudio(SQLiteDatabase db, long backupId, Uri uri,
			String volumeName) {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(
					uri,
					new String[] {
							MediaStore.Audio.AudioColumns._ID,
							MediaStore.Audio.AudioColumns.TITLE,
							MediaStore.Audio.AudioColumns.SIZE,
							MediaStore.Audio.AudioColumns.TITLE,
							MediaStore.Audio.AudioColumns.ALBUM,
							MediaStore.Audio.AudioColumns.ARTIST,
							MediaStore.Audio.AudioColumns.DATA }, null, null,
					null);
			for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor
					.moveToNext()) {
				ContentValues cv = new ContentValues();
				cv.put(BackupAudioColumns.BACKUP_ID.name, backupId);
				cv.put(BackupAudioColumns.VOLUME_NAME.name, volumeName);
				cv.put(BackupAudioColumns.RECORD_ID.name, cursor.getInt(0));
				cv.put(BackupAudioColumns.SELECTED_FLAG.name, 0);
				cv.put(BackupAudioColumns.DISPLAY_NAME.name, cursor.getString(1));
				cv.put(BackupAudioColumns.SIZE.name, cursor.getLong(2));
				cv.put(BackupAudioColumns.TITLE.name, cursor.getString(3));
				cv.put(BackupAudioColumns.ALBUM.name, cursor.getString(4));
				cv.put(BackupAudioColumns.ARTIST.name, cursor.getString(5));
				cv.put(BackupAudioColumns.AUDIO_PATH.name, cursor.getString(6));

				long id = db.insert("t_backup_audio", null, cv);
				if (id < 1) {
					throw new RuntimeException();
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Copies every video item from the URI as an unselected row, with values taken by projection
	 * position. VIDEO_PATH is the key used by updateCheckedVideo.
	 */
	protected void insertVideo(SQLiteDatabase db, long backupId, Uri uri,
			String volumeName) {
		Cursor cursor = null;
		try {
			cursor = getContentResolver()
					.query(uri,
							new String[] { MediaStore.Video.VideoColumns._ID,
									MediaStore.Video.VideoColumns.DISPLAY_NAME,
									MediaStore.Video.VideoColumns.SIZE,
									MediaStore.Video.VideoColumns.TITLE,
									MediaStore.Video.VideoColumns.ALBUM,
									MediaStore.Video.VideoColumns.ARTIST,
									MediaStore.Video.VideoColumns.CATEGORY,
									MediaStore.Video.VideoColumns.DATA }, null,
							null, null);
			for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor
					.moveToNext()) {
				ContentValues cv = new ContentValues();
				cv.put(BackupVideoColumns.BACKUP_ID.name, backupId);
				cv.put(BackupVideoColumns.VOLUME_NAME.name, volumeName);
				cv.put(BackupVideoColumns.RECORD_ID.name, cursor.getInt(0));
				cv.put(BackupVideoColumns.SELECTED_FLAG.name, 0);
				cv.put(BackupVideoColumns.DISPLAY_NAME.name, cursor.getString(1));
				cv.put(BackupVideoColumns.SIZE.name, cursor.getLong(2));
				cv.put(BackupVideoColumns.TITLE.name, cursor.getString(3));
				cv.put(BackupVideoColumns.ALBUM.name, cursor.getString(4));
				cv.put(BackupVideoColumns.ARTIST.name, cursor.getString(5));
				cv.put(BackupVideoColumns.CATEGORY.name, cursor.getString(6));
				cv.put(BackupVideoColumns.VIDEO_PATH.name, cursor.getString(7));

				long id = db.insert("t_backup_video", null, cv);
				if (id < 1) {
					throw new RuntimeException();
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * デフォルト設定で選択済みの情報を反映させる
	 */
	protected void updateCheckedStandardAppData(SQLiteDatabase db, Long backupId) {
		// Reads the display names selected in the default-setting row, then sets selected on rows
		// of the new backup with the same name. Unlike the other copy methods, this one does not
		// look at mPrefBackupType.
		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery("select "
							+ BackupStandardAppDataColumns.DISPLAY_NAME.name
							+ " from " + "t_backup_standard_app_data"
							+ " where "
							+ BackupStandardAppDataColumns.BACKUP_ID.name
							+ " = ?  and "
							+ BackupStandardAppDataColumns.SELECTED_FLAG.name
							+ " = ?",
							new String[] {
									String.valueOf(mPrefBackupId),
									String.valueOf(1) });

			// A name with no match in the new backup changes nothing, so data types that have
			// disappeared are skipped without error.
			while (cursor.moveToNext()) {
				String displayName = cursor.getString(0);
				db.execSQL("update " + "t_backup_standard_app_data"
						+ " set "
						+ BackupStandardAppDataColumns.SELECTED_FLAG.name + " = 1"
						+ " where "
						+ BackupStandardAppDataColumns.DISPLAY_NAME.name
						+ " = ?" + " and "
						+ BackupStandardAppDataColumns.BACKUP_ID.name + " = ?",
						new Object[] { displayName, String.valueOf(backupId) });
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * デフォルト設定で選択済みの情報を反映させる
	 */
	protected void updateCheckedUserAppData(SQLiteDatabase db, Long backupId) {
		// Selected plugin data of the default-setting row is matched to the new backup by display
		// name.
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"select " + BackupUserAppDataColumns.DISPLAY_NAME.name
							+ " from " + "t_backup_user_app_data"
							+ " where "
							+ BackupUserAppDataColumns.BACKUP_ID.name
							+ " = ?  and "
							+ BackupUserAppDataColumns.SELECTED_FLAG.name
							+ " = ?", new String[] {
							String.valueOf(mPrefBackupId),
							String.valueOf(1) });
			if (mPrefBackupType == 2) {
				while (cursor.moveToNext()) {
					String displayName = cursor.getString(0);
					db.execSQL("update " + "t_backup_user_app_data"
							+ " set "
							+ BackupUserAppDataColumns.SELECTED_FLAG.name + " = 1"
							+ " where "
							+ BackupUserAppDataColumns.DISPLAY_NAME.name + " = ?"
							+ " and "
							+ BackupUserAppDataColumns.BACKUP_ID.name + " = ?",
							new Object[] { displayName, String.valueOf(backupId) });
				}
			} else {
				db.execSQL("update " + "t_backup_user_app_data" + " set "
						+ BackupUserAppDataColumns.SELECTED_FLAG.name + " = 1");
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * デフォルト設定で選択済みの情報を反映させる
	 */
	protected void updateCheckedApplication(SQLiteDatabase db, Long backupId) {
		// Selected applications of the default-setting row are matched to the new backup by
		// package name.
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select "
					+ BackupUserApplicationColumns.PACKAGE_NAME.name + " from "
					+ "t_backup_user_application" + " where "
					+ BackupUserApplicationColumns.BACKUP_ID.name + " = ?  and "
					+ BackupUserApplicationColumns.SELECTED_FLAG.name + " = ?",
					new String[] {
							String.valueOf(mPrefBackupId),
							String.valueOf(1) });
			if (mPrefBackupType == 2) {
				while (cursor.moveToNext()) {
					String packageName = cursor.getString(0);
					db.execSQL("update " + "t_backup_user_application"
							+ " set "
							+ BackupUserApplicationColumns.SELECTED_FLAG.name
							+ " = 1"
							+ " where "
							+ BackupUserApplicationColumns.PACKAGE_NAME.name
							+ " = ?" + " and "
							+ BackupUserApplicationColumns.BACKUP_ID.name + " = ?",
							new Object[] { packageName, String.valueOf(backupId) });
				}
			} else {
				db.execSQL("update " + "t_backup_user_application"
						+ " set "
						+ BackupUserApplicationColumns.SELECTED_FLAG.name + " = 1");
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * デフォルト設定で選択済みの情報を反映させる
	 */
	protected void updateCheckedVideo(SQLiteDatabase db, Long backupId) {
		// Selected videos of the default-setting row are matched to the new backup by file path. A
		// file that was moved or renamed stays unselected.
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select "
					+ BackupVideoColumns.VIDEO_PATH.name + " from "
					+ "t_backup_video" + " where "
					+ BackupVideoColumns.BACKUP_ID.name + " = ?  and "
					+ BackupVideoColumns.SELECTED_FLAG.name + " = ?",
					new String[] {
							String.valueOf(mPrefBackupId),
							String.valueOf(1) });
			if (mPrefBackupType == 2) {
				while (cursor.moveToNext()) {
					String filePath = cursor.getString(0);
					db.execSQL("update " + "t_backup_video" + " set "
							+ BackupVideoColumns.SELECTED_FLAG.name + " = 1"
							+ " where " + BackupVideoColumns.VIDEO_PATH.name
							+ " = ?" + " and "
							+ BackupVideoColumns.BACKUP_ID.name + " = ?",
							new Object[] { filePath, String.valueOf(backupId) });
				}
			} else {
				db.execSQL("update " + "t_backup_video" + " set "
						+ BackupVideoColumns.SELECTED_FLAG.name + " = 1");
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * デフォルト設定で選択済みの情報を反映させる
	 */
	protected void updateCheckedAudio(SQLiteDatabase db, Long backupId) {
		// Selected audio files of the default-setting row are matched to the new backup by file
		// path.
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select "
					+ BackupAudioColumns.AUDIO_PATH.name + " from "
					+ "t_backup_audio" + " where "
					+ BackupAudioColumns.BACKUP_ID.name + " = ?  and "
					+ BackupAudioColumns.SELECTED_FLAG.name + " = ?",
					new String[] {
							String.valueOf(mPrefBackupId),
							String.valueOf(1) });
			if (mPrefBackupType == 2) {
				while (cursor.moveToNext()) {
					String filePath = cursor.getString(0);
					db.execSQL("update " + "t_backup_audio" + " set "
							+ BackupAudioColumns.SELECTED_FLAG.name + " = 1"
							+ " where " + BackupAudioColumns.AUDIO_PATH.name
							+ " = ?" + " and "
							+ BackupAudioColumns.BACKUP_ID.name + " = ?",
							new Object[] { filePath, String.valueOf(backupId) });
				}
			} else {
				db.execSQL("update " + "t_backup_audio" + " set "
						+ BackupAudioColumns.SELECTED_FLAG.name + " = 1");
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * デフォルト設定で選択済みの情報を反映させる
	 */
	protected void updateCheckedImage(SQLiteDatabase db, Long backupId) {
		// Selected images of the default-setting row are matched to the new backup by file path.
		// Each matched path is logged at debug level.
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"select " + BackupImageColumns.IMAGE_PATH.name + " from "
							+ "t_backup_image" + " where "
							+ BackupImageColumns.BACKUP_ID.name + " = ?  and "
							+ BackupImageColumns.SELECTED_FLAG.name + " = ?",
					new String[] {
							String.valueOf(mPrefBackupId),
							String.valueOf(1) });
			if (mPrefBackupType == 2) {
				while (cursor.moveToNext()) {
					String filePath = cursor.getString(0);
					Log.d("filePath", filePath);
					db.execSQL("update " + "t_backup_image" + " set "
							+ BackupImageColumns.SELECTED_FLAG.name + " = 1"
							+ " where " + BackupImageColumns.IMAGE_PATH.name
							+ " = ?" + " and "
							+ BackupImageColumns.BACKUP_ID.name + " = ?",
							new Object[] { filePath, String.valueOf(backupId) });
				}
			} else {
				db.execSQL("update " + "t_backup_image" + " set "
						+ BackupImageColumns.SELECTED_FLAG.name + " = 1");
			}
		} finally {
			cursor.close();
		}
	}
	
}
