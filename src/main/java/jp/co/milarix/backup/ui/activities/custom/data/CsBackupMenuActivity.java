/*
 * Builds and launches a manual backup from a menu screen: the user picks destination, data,
 * password, file name and options for one backup record, which lives in the database and in the
 * shared MediaListCache lists. onCreate may first take the default SMS role. Then reloadSettings
 * deletes stale records, and a background task builds a record from the phone's data or from the
 * previous selection, after which refreshViews unlocks the buttons. Each row's screen reports back
 * to onActivityResult by request code. The start button checks size and free space, then starts
 * BackupService and the progress screen, and finish hands the SMS role back.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.co.milarix.backup.DatabaseHelper;
import jp.co.milarix.backup.DatabaseProvider;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.JsCloudServerClient;
import jp.co.milarix.backup.cloud.CloudAvailability;
import jp.co.milarix.backup.columns.BackupAccountColumns;
import jp.co.milarix.backup.columns.BackupAudioColumns;
import jp.co.milarix.backup.columns.BackupCloudStoragePriorityColumns;
import jp.co.milarix.backup.columns.BackupDocumentColumns;
import jp.co.milarix.backup.columns.BackupGroupStateColumns;
import jp.co.milarix.backup.columns.BackupImageColumns;
import jp.co.milarix.backup.columns.BackupStandardAppDataColumns;
import jp.co.milarix.backup.columns.BackupColumns;
import jp.co.milarix.backup.columns.BackupUserAppDataColumns;
import jp.co.milarix.backup.columns.BackupUserApplicationColumns;
import jp.co.milarix.backup.columns.BackupVideoColumns;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.ui.activities.BaseActivity;
import jp.co.milarix.backup.ui.activities.CommonBackupProgressDialogActivity;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.ui.activities.custom.data.CsBackupSelectionDialogActivity.SelectionChild;
import jp.co.milarix.backup.ui.activities.custom.data.CsBackupSelectionDialogActivity.SelectionParent;
import jp.co.milarix.backup.ui.activities.custom.data.CsBackupSelectionDialogActivity.SelectionGrandChild;
import jp.co.milarix.backup.ui.callback.CloudStorageCallback;
import jp.co.milarix.backup.ui.widget.DialogBuilder;
import jp.co.milarix.backup.ui.widget.JSDialogFragment;
import jp.co.milarix.backup.util.UploadTaskState;
import jp.co.milarix.backup.util.BackupDataTitles;
import jp.co.milarix.backup.util.BackupDatabaseNameResolver;
import jp.co.milarix.backup.util.AutoBackupScheduleUtil;
import jp.co.milarix.backup.util.BackupSizeCalculator;
import jp.co.milarix.backup.util.BackupWriter;
import jp.co.milarix.backup.util.BackupDataSelectState;
import jp.co.milarix.backup.util.BackupMenuUtil2;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.DocumentInfo;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.backup.util.DismissDialogClickListener;
import jp.co.milarix.backup.util.ImageCompressUtil;
import jp.co.milarix.backup.util.BackupItemInfo;
import jp.co.milarix.backup.util.MediaListCache;
import jp.co.milarix.backup.util.PreferenceCommitException;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.dao.BackupDao;
import jp.co.milarix.backup.util.UploadTaskInfo;
import jp.co.milarix.backup.util.FinishActivityClickListener;
import jp.co.milarix.util.PreferenceUtil;

public class CsBackupMenuActivity extends CustomBaseActivity implements CloudStorageCallback {

	private static final String TAG = "CsBackupMenuActivity";

	/**
	 * While false, dispatchKeyEvent swallows BACK presses. It turns true when PostReloadRunnable
	 * runs after a reload, when a retry restarts the service, or when a backup starts.
	 */
	boolean backKeyEnabled;
	/**
	 * Shown only by dialog 75, in megabytes after two divisions by 1024; 209715200 appears as 200.
	 */
	private long capacityLimit;
	/**
	 * Has three states. Null means the advanced screen has not returned a choice, and
	 * refreshOptionSummary then writes no Wi-Fi line; TRUE and FALSE pick one of two labels.
	 */
	Boolean enableUploadOnlyWifi;
	/**
	 * Number of standard app data generations kept, 0 meaning no limit. It is stored in the
	 * "save_limit" preference as a string, so it is parsed on load and turned back into text when
	 * the backup starts.
	 */
	int generations;
	/**
	 * Image compression after backup. refreshOptionSummary resets it to false unless the storage
	 * type is 14 on KitKat or later, and a recommended backup sets it back to true.
	 */
	boolean compression;
	/**
	 * Set from the launching intent. It forces compression on, skips the default SMS request,
	 * makes loadStorageType choose 14 without reading the database, and makes startBackup reset
	 * the cached selection.
	 */
	boolean compressionConfirm;
	/**
	 * Set from the launching intent and forces compression on. refreshViews consumes it, opening
	 * the location screen in image compression mode once when the destination is not 14.
	 */
	private boolean recommendedBackup;
	private Button backButton;
	Button startButton;
	private Button storageButton;
	private Button targetButton;
	private Button passwordButton;
	private Button filenameButton;
	private Button advancedButton;
	TextView filenameText;
	private TextView advancedText;
	String password;
	TextView storageText;
	private TextView targetText;
	TextView passwordText;
	/**
	 * Supplies display names for storage types, data types and data flags.
	 */
	private BackupDataTitles storageLabels;
	/**
	 * Id of the record stored under "default_settings", or -1 when there is none.
	 * deleteStaleBackups keeps this record, and the previous-selection builds copy its selection.
	 */
	Long prevBackupId;
	/**
	 * Storage type read from the previous default record by loadStorageType. It is 0 when that
	 * record was not found, which makes the screen fall back to type 1.
	 */
	int prevStorageType;
	/**
	 * The record the menu is editing. It is null until a build finishes, and the start button does
	 * nothing while it is null.
	 */
	Long backupId;
	/**
	 * The chosen destination. Types 8, 10 and 14 change behaviour in this class: 8 narrows data to
	 * the primary storage, 10 fixes the file name, 14 is the cloud. Type 1 is the fallback.
	 */
	int storageType;
	/**
	 * True while the password fields hold the placeholder text rather than anything typed; the
	 * focus and decision listeners clear it.
	 */
	boolean dummyPasswordShown;
	/**
	 * The helper behind every query and write in this screen.
	 */
	DatabaseHelper dbHelper = DatabaseProvider.getHelper(false);

	/**
	 * media scan receiver
	 */
	private MediaScanReceiver mediaScanReceiver = new MediaScanReceiver(this);

	/**
	 * Passed to BackupWriter.createBackup. onCreate and reloadSettings set it to 2; otherwise it
	 * changes only when restored from saved state.
	 */
	Integer backupType = 2;

	/**
	 * When this has a dialog showing, reloadSettings dismisses it before the rebuild starts.
	 */
	JSDialogFragment dialog = null;

	/** activity resume 中 */
	boolean activeWindow;

	/**
	 * for post task
	 */
	Handler handler = new Handler();

	/**
	 * pending dialog
	 */
	JSDialogFragment pendingDialog = null;

	/**
	 * Set by refreshViews when the storage label cannot be shown (dialog 58). onCreate returns
	 * before reading the intent extras when it is true.
	 */
	boolean hasError = false;
	private int counter = 0;
	/**
	 * Storage type the tutorial wants chosen, or -1 for none. It is read from the launching intent
	 * and cleared by refreshViews after its first use.
	 */
	private int tutorialStorage = -1;

	/**
	 * Wires the menu rows, with the action buttons disabled until refreshViews enables them after
	 * a record is built. When the activity is recreated, it stops after the wiring because
	 * onRestoreInstanceState brings the fields back. Otherwise it loads the defaults and starts
	 * the build, possibly after the default SMS app dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cs_backup_menu);

		storageLabels = new BackupDataTitles(mContext);

		// 戻るボタン
		backButton = (Button) findViewById(R.id.btn_back);
		// Disabled so the screen cannot be left before refreshViews runs; the BACK key is blocked
		// separately through backKeyEnabled.
		backButton.setEnabled(false);
		backButton.setOnClickListener(new BackButtonListener(this));

		// 開始ボタン
		startButton = (Button) findViewById(R.id.btn_start);
		startButton.setEnabled(false);
		startButton.setOnClickListener(new StartButtonListener(this));

		// 保存先の設定ボタン
		View storage = findViewById(R.id.menu_item_storage);
		// Each row is the same included layout, so its title, message and button are found by tag
		// rather than by id.
		TextView title = (TextView) storage.findViewWithTag("title");
		storageText = (TextView) storage.findViewWithTag("message");
		Button button = (Button) storage.findViewWithTag("button");
		storageButton = button;
		// Left disabled, like the target, password and file name buttons, until refreshViews
		// enables it.
		button.setEnabled(false);
		title.setText(getString(R.string.label_save_location));
		button.setOnClickListener(new StorageButtonListener(this));

		//バックアップ対象設定ボタンの設定
		View target = findViewById(R.id.menu_item_target);
		title = (TextView) target.findViewWithTag("title");
		button = (Button) target.findViewWithTag("button");
		targetButton = button;
		button.setEnabled(false);
		targetText = (TextView) target.findViewWithTag("message");
		title.setText(getString(R.string.word_backup_data));
		button.setOnClickListener(new TargetButtonListener(this));

		// パスワード設定ボタンの設定
		View passwd = findViewById(R.id.menu_item_password);
		title = (TextView) passwd.findViewWithTag("title");
		passwordText = (TextView) passwd.findViewWithTag("message");
		passwordText.setText(R.string.label_password_not_input);

		button = (Button) passwd.findViewWithTag("button");
		passwordButton = button;
		button.setEnabled(false);
		title.setText(getString(R.string.word_restore_passwd));
		button.setOnClickListener(new PasswordButtonListener(this));

		// ファイル名の設定ボタン
		View filename = findViewById(R.id.menu_item_filename);
		title = (TextView) filename.findViewWithTag("title");
		button = (Button) filename.findViewWithTag("button");
		filenameButton = button;
		button.setEnabled(false);
		filenameText = (TextView) filename.findViewWithTag("message");
		// A placeholder name of 14 digits: year, month, day, 24-hour hour, minutes and seconds.
		// The user can replace it through the file name dialog unless the storage type is 10.
		final SimpleDateFormat filenameFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		filenameText.setText(filenameFormat.format(new Date()));

		title.setText(getString(R.string.word_filename));
		button.setOnClickListener(new FilenameButtonListener(this));

		//詳細設定ボタン
		View advanced = findViewById(R.id.menu_item_advanced);
		title = (TextView) advanced.findViewWithTag("title");
		button = (Button) advanced.findViewWithTag("button");
		// Unlike the other rows' buttons, this one is not disabled here.
		advancedButton = button;
		advancedText = (TextView) advanced.findViewWithTag("message");
		title.setText(getString(R.string.word_advanced_option));
		button.setOnClickListener(new AdvancedButtonListener(this));

		// onRestoreInstanceState runs after onCreate and calls refreshViews when a record id was
		// saved, so returning here avoids building a second record.
		if (savedInstanceState != null) {
			return;
		}

		// 設定読み込み
		SharedPreferences pref = PreferenceUtil
				.getPreferences(mContext);
		// -1 when no backup has been stored as the default.
		prevBackupId = pref.getLong("default_settings", -1);
		// Stored as a string; a non-numeric value would make parseInt throw and end onCreate.
		generations = Integer.parseInt(pref.getString("save_limit", "0"));
		compression = ImageCompressUtil.isCompressionEnabled(mContext);

		// With no previous default, the screen starts on storage type 1 with backup type 2.
		if (prevBackupId == -1) {
			storageType = 1;
			backupType = 2;
		} else {
			// compressionConfirm is read from the intent only further down, so on this call
			// loadStorageType reads the database. reloadSettings calls it again once the flag is
			// known.
			loadStorageType();
			if (prevStorageType == 0) {
				storageType = 1;
				backupType = 2;
			}
		}

		if (hasError) {
			return;
		}

		// Both extras can only turn compression on; neither turns it off.
		Intent intent = this.getIntent();
		if (intent != null) {
			compressionConfirm = intent
					.getBooleanExtra("extra_compression_confirm", false);
			if (compressionConfirm) {
				compression = true;
			}
			recommendedBackup = intent.getBooleanExtra("extra_recommended_backup", false);
			if (recommendedBackup) {
				compression = true;
			}
		}

		// On Marshmallow and later, unless compression was confirmed, the screen asks to become
		// the default SMS app before building. If another app holds the role, its package is
		// stored first so finish can hand the role back. The system dialog then opens with request
		// 68, whose result either continues with startBackupOrRetry or closes the screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (compressionConfirm) {
				startBackupOrRetry();
			} else {
				String defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(mContext);
				// バックアップアプリがデフォルトじゃなかったら、デフォルトに設定する。
				if (getPackageName().equals(defaultSmsApp) || defaultSmsApp == null) {
					startBackupOrRetry();
				} else {
					// The previous package is saved before the switch is asked for; a failed
					// commit throws PreferenceCommitException and stops onCreate.
					if (!PreferenceUtil.getPreferences(mContext)
							.edit().putString("pref_default_sms_package", defaultSmsApp).commit()) throw new PreferenceCommitException();

					Intent defaultAppIntent = new Intent(
							Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
					defaultAppIntent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
							getPackageName());
					this.startActivityForResult(defaultAppIntent, 68);
				}
			}
		} else {
			startBackupOrRetry();
		}
	}

	/**
	 * Either restarts the backup directly from the launching intent or starts the normal rebuild.
	 * A retry reuses the intent's extras as the service arguments and builds no record.
	 */
	private void startBackupOrRetry() {
		Intent intent = getIntent();
		if (intent != null && intent.getBooleanExtra("retry_flg", false)) {
			Bundle args = intent.getExtras();
			// The confirmed-compression flag overrides whatever the extras carried under that key.
			args.putBoolean(BackupService.EXTRA_COMPRESSION, compressionConfirm);
			startBackupService(args);
			// Nothing posts PostReloadRunnable on this path, so the back key is enabled here.
			backKeyEnabled = true;
		} else {
			runAfterMediaScan(new ReloadSettingsRunnable(this));
		}

		// Read after the reload was posted but before it runs, so the refreshViews at the end of
		// the build sees it.
		if (intent != null) {
			tutorialStorage = intent.getIntExtra("key_tutorial_select_storage", -1);
		}
	}

	/**
	 * 設定を再取得する
	 */
	final void reloadSettings() {
		// Re-read before deleteStaleBackups, which spares only this id among the SCHEDULE_FLAG 0
		// records.
		prevBackupId = PreferenceUtil.getPreferences(mContext).getLong("default_settings", -1);

		// バックアップ情報削除
		deleteStaleBackups();

		// A dialog still shown from before is dismissed before the new build opens its own
		// progress dialog.
		if (dialog != null && dialog.getShownDialog() != null) {
			dialog.onDismiss(dialog.getShownDialog());
		}
		// With no previous default, or an unknown storage type for it, the screen falls back to
		// type 1 and builds from the phone's current data. Otherwise the stored type is reloaded
		// and the previous record's selection is copied.
		if (prevBackupId == -1 || prevStorageType == 0) {
			storageType = 1;
			backupType = 2;

			// The task's last step calls refreshViews and may show dialogs, so nothing is started
			// once the screen is closing.
			if (!isFinishing()) {
				new DefaultSettingsTask(this).execute(true);
			}
		} else {
			// Read again because compressionConfirm may now be set, in which case the type becomes
			// 14.
			loadStorageType();
			storageType = prevStorageType;
			if (!isFinishing()) {
				new PreviousSettingsTask(this).execute();
			}
		}
		// Runs on the main thread after this method returns, which may be before the background
		// build ends, so BACK works during the build.
		handler.post(new PostReloadRunnable(this));
	}

	/**
	 * パスワードを設定する。
	 */
	final void showPasswordDialog() {
		// The dialog does not show a stored password. When one is set, both fields hold the
		// literal text "password" and the button reads reset; focusing a field or pressing the
		// button clears them.
		View view = mInflater.inflate(R.layout.dialog_password, null);

		DialogBuilder builder = new DialogBuilder();
		builder.setView(view);
		final JSDialogFragment dialog = builder.build();

		final ImageButton btnHelp = (ImageButton) view
				.findViewById(R.id.btn_help);
		final EditText editPassword = (EditText) view
				.findViewById(R.id.edit_password);
		final EditText editPasswordConfirm = (EditText) view
				.findViewById(R.id.edit_password_confirm);
		final Button btnDecision = (Button) view.findViewById(R.id.btn_decision);
		final Button btnClose = (Button) view.findViewById(R.id.btn_close);

		if (TextUtils.isEmpty(password)) {
			editPassword.setText("");
			editPasswordConfirm.setText("");
			btnDecision.setText(R.string.button_decision);
			dummyPasswordShown = false;
		} else {
			editPassword.setText("password");
			editPasswordConfirm.setText("password");
			btnDecision.setText(R.string.button_reset);
			dummyPasswordShown = true;
		}
		// 「？」ボタン
		btnHelp.setOnClickListener(new PasswordHelpListener(this));
		// フォーカス変更
		editPassword.setOnFocusChangeListener(new PasswordFocusListener(this, editPassword, editPasswordConfirm, btnDecision));
		editPasswordConfirm.setOnFocusChangeListener(new PasswordConfirmFocusListener(this, editPassword, editPasswordConfirm, btnDecision));
		// 「閉じる」ボタン
		btnClose.setOnClickListener(new PasswordCloseListener(this, dialog));
		// 「決定」ボタン
		btnDecision.setOnClickListener(new PasswordDecisionListener(this, editPassword, editPasswordConfirm, btnDecision, dialog));

		dialog.show(getSupportFragmentManager(), TAG, true);
	}

	/**
	 * 開始
	 */
	final Long startBackup(int targetDialog, int backupType, boolean fromPhone) {
		// Creates the backup record inside one transaction and returns its id, with the phone's
		// app data rows when fromPhone (otherwise the previous selection writes them). If createBackup
		// throws, the transaction ends without success and the exception propagates. Under
		// compression confirmation the media selection is reset to images only.
		Long backupId;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// The current storage type arrives as targetDialog, and the id BackupWriter returns
			// becomes this method's result.
			backupId = BackupWriter.createBackup(db, targetDialog, backupType, null, 0, mContext, fromPhone, fromPhone, true);
			// resetSelections changes only the in-memory lists; the transaction wraps it together
			// with the record insert.
			if (compressionConfirm) {
				resetSelections();
			}
			db.setTransactionSuccessful();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
		return backupId;
	}

	/**
	 * Works on the shared MediaListCache lists, which the insert methods later copy into
	 * SELECTED_FLAG. Images get row type 1; audio, video and documents get 0. A null list is
	 * skipped.
	 */
	private void resetSelections() {
		List<BackupItemInfo> imageItems = MediaListCache.getImages();
		if (imageItems != null) {
			for (BackupItemInfo item : imageItems) {
				item.setRowType(1);
			}
		}

		List<UploadTaskInfo> videoItems = MediaListCache.getVideos();
		if (videoItems != null) {
			for (UploadTaskInfo item : videoItems) {
				item.setErrorCode(0);
			}
		}

		List<UploadTaskState> audioItems = MediaListCache.getAudio();
		if (audioItems != null) {
			for (UploadTaskState item : audioItems) {
				item.setErrorCode(0);
			}
		}

		List<DocumentInfo> docItems = MediaListCache.getDocuments();
		if (docItems != null) {
			for (DocumentInfo item : docItems) {
				item.setStatus(0);
			}
		}
	}

	/**
	 * 保存先情報と数量を更新
	 */
	final void refreshViews() {

		// The cloud label is built from the database on a background task that posts it to
		// storageText later; other types get their name at once. A failure shows dialog 58, whose
		// button closes the screen.
		try {
			if (storageType == 14) {
				new CloudStorageCheckTask(this).execute();
			} else {
				storageText.setText(storageLabels.getStorageName(storageType));
			}
		} catch (Exception e) {
			hasError = true;
			showMessageDialog(58);
		}

		// Built from the record's rows and the media lists, so it reflects the record last built
		// or edited.
		targetText.setText(buildStorageSummary());
		// Enabling these buttons is what unlocks the menu after a build.
		startButton.setEnabled(true);
		backButton.setEnabled(true);
		storageButton.setEnabled(true);
		targetButton.setEnabled(true);
		passwordButton.setEnabled(true);

		// Storage type 10 takes a fresh timestamp name on each refresh and cannot be renamed.
		if (storageType == 10) {
			final SimpleDateFormat filenameFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			filenameText.setText(filenameFormat.format(new Date()));
			filenameButton.setEnabled(false);
		} else {
			filenameButton.setEnabled(true);
		}

		refreshOptionSummary();

		// tutorial
		if (tutorialStorage != -1) {
			// A tutorial asking for type 1 while 1 is already chosen needs no screen. Any other
			// request opens the location screen once with request 2 and passes the tutorial type
			// on.
			if (tutorialStorage == 1 && tutorialStorage == storageType) {
				tutorialStorage = -1;
			} else {
				Intent i = new Intent(mContext, CsBackupLocationDialogActivity.class);
				i.putExtra("key_mode", "backup");
				i.putExtra("storage_type", storageType);
				i.putExtra("key_tutorial_select_storage", tutorialStorage);
				startActivityForResult(i, 2);
				tutorialStorage = -1;
			}
		}
		// A recommended backup not going to the cloud opens the location screen in image
		// compression mode, proposing type 14. The flag is cleared either way, so this happens
		// once.
		if (recommendedBackup && storageType != 14) {
			Intent i = new Intent(mContext, CsBackupLocationDialogActivity.class);
			i.putExtra("key_mode", "image_compression");
			i.putExtra("storage_type", 14);
			startActivityForResult(i, 2);
			recommendedBackup = false;
		} else {
			recommendedBackup = false;
		}

	}

	/**
	 * Persists the options, starts BackupService with the given arguments and opens the progress
	 * screen. The generations limit is saved first; a failed commit throws
	 * PreferenceCommitException before the service starts.
	 */
	private void startBackupService(Bundle args) {
		if (!PreferenceUtil
				.getPreferences(mContext).edit()
				.putString("save_limit", Integer.toString(generations)).commit()) {
			throw new PreferenceCommitException();
		}

		// Compression is stored as enabled only for the cloud; any other destination stores false
		// whatever the option says.
		if (storageType == 14) {
			ImageCompressUtil.setCompressionEnabled(mContext, compression);
		} else {
			ImageCompressUtil.setCompressionEnabled(mContext, false);
		}

		Intent service = new Intent(this, BackupService.class);
		service.putExtras(args);
		startService(service);

		// Posted so the progress screen opens after the current click or lifecycle callback
		// returns; it is started with request 23.
		new Handler().post(new ProgressStartRunnable(this, args));
	}

	/**
	 * Opens the rename dialog. The decision listener validates the name and, on error, shows a
	 * dialog whose button reopens this one.
	 */
	final void showFilenameDialog() {
		View view = mInflater.inflate(R.layout.dialog_filename, null);
		DialogBuilder builder = new DialogBuilder();
		builder.setView(view);
		final JSDialogFragment dialog = builder.build();
		ImageButton btnHelp = (ImageButton) view.findViewById(R.id.btn_help);
		final EditText editFilename = (EditText) view.findViewById(R.id.edit_filename);
		Button btnDecision = (Button) view.findViewById(R.id.btn_decision);
		Button btnClose = (Button) view.findViewById(R.id.btn_close);

		//「？」ボタン
		btnHelp.setOnClickListener(new FilenameHelpListener(this));
		//「閉じる」ボタン
		btnClose.setOnClickListener(new FilenameCloseListener(this, dialog));
		//「決定」ボタン
		btnDecision.setOnClickListener(new FilenameDecisionListener(this, editFilename, dialog));

		dialog.show(getSupportFragmentManager(), TAG, true);
	}

	/**
	 * Dispatches results by request code: 3 is target selection, 2 and 70 storage location, 23 the
	 * progress screen, 63 advanced options, 68 the default SMS app, and 57 a mode choice that
	 * opens a web page. The superclass always gets the result last.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 3:
			if (resultCode == RESULT_OK) {
				// The selection screen edited the record's rows, so only the display is refreshed.
				refreshViews();
			}
			break;
		case 2:
		case 70:

			if (resultCode == RESULT_OK) {
				// This local shadows the field of the same name; the field is assigned further
				// down through this.
				int prevStorageType = storageType;
				// An OK result is expected to carry data; a missing storage type becomes 0.
				storageType = data.getIntExtra("storage_type", 0);
				// When the same type is chosen, only the cloud needs work, refreshing its list.
				// Request 70, after a storage was added, also re-enables the start button through
				// CloudAddedTask.
				if (prevStorageType == storageType) {
					if (storageType == 14) {
						if (requestCode == 70) {
							new CloudAddedTask(this).execute();
						} else {
							new CloudStorageCheckTask(this).execute();
						}
					}
				} else {
					// Switching to 8 narrows the record in place. The cached media is filtered to
					// the primary storage, the eight standard data types listed in
					// deleteStandardAppData are removed from the record, and its storage type is
					// updated.
					if (storageType == 8) {
						filterSelections();
						deleteStandardAppData(backupId);

						BackupDao.updateStatus(dbHelper.getWritableDatabase(),
								backupId, storageType);
						refreshViews();
					} else if (prevStorageType != 8 && storageType != 8) {
						BackupDao.updateStatus(dbHelper.getWritableDatabase(),
								backupId, storageType);
						refreshViews();
					} else {
						// バックアップ情報削除
						deleteStaleBackups();

						// Leaving 8: the record had been narrowed to the primary storage, so stale
						// records are deleted and a new one is built on a worker thread rather
						// than updated. For example, going from 8 to 1 makes both tests above
						// false and lands here. The callback restores the old type if the build
						// fails.
						if (!isFinishing()) {
							if (prevBackupId == -1) {
								SdCardSwitchCallback callback = new SdCardSwitchCallback(this, prevStorageType);
								new SdCardSwitchThread(this, callback).start();
							} else {
								// Assigned before the build, so the field holds the new type while
								// the worker runs.
								this.prevStorageType = storageType;
								StorageSwitchCallback callback = new StorageSwitchCallback(this, prevStorageType);
								new StorageSwitchThread(this, callback).start();
							}
							// Runs now with the new type; refreshViews follows when the callback
							// runs.
							refreshOptionSummary();
						}
					}
				}

			} else if (resultCode == RESULT_CANCELED) {
				//  取り消された場合、クラウドストレージの設定が変更されている可能性がある
				if (this.storageType == 14 && data != null
						&& data.getBooleanExtra("extra_cloud_modify", true)) {
					new CloudStorageCheckTask(this).execute();
				}
			}
			break;
		case 23:
			// The start button was disabled when the backup started; it is re-enabled before the
			// finish below.
			startButton.setEnabled(true);
			// After a backup the result screen has asked to switch the default SMS app back, so
			// super.finish() skips this class's finish(); a progress screen closed without it (a
			// cancelled backup) leaves that to this class's finish().
			if (resultCode == RESULT_OK) {
				super.finish();
			} else {
				finish();
			}
			break;
		case 63:
			if (resultCode == RESULT_OK) {
				// Read as a Serializable extra, so a missing value leaves the field null and the
				// Wi-Fi line disappears from the summary.
				enableUploadOnlyWifi = (Boolean) data.getSerializableExtra(
						"jp.co.milarix.backup.ui.activities.custom.data.CsAdvancedDialogActivity.EXTRA_ENABLE_UPLOAD_ONLY_WIFI");
				generations = data.getIntExtra(
						"jp.co.milarix.backup.ui.activities.custom.data.CsAdvancedDialogActivity.EXTRA_GENERATIONS_OF_STANDARD_APPLICATION",
						0);
				compression = data.getBooleanExtra("jp.co.milarix.backup.ui.activities.custom.data.CsAdvancedDialogActivity.EXTRA_ENABLE_COMPRESSION", false);
				refreshOptionSummary();
			}
			break;
		case 68:
			// The system dialog for the default SMS app returned; only OK continues, and any other
			// result closes the screen.
			if (resultCode == RESULT_OK) {
				startBackupOrRetry();
			} else {
				finish();
			}
			break;
		case 57:
			// Mode 3 opens a fixed web page and mode 1 the cloud settings page from resources;
			// other modes and null data do nothing.
			if (data != null) {
				switch (data.getIntExtra("key_mode", -1)) {
				case 3:
					Uri uri = Uri.parse("http://www.ixvano.co.jp/smt/service/convenience/databox");
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);
					break;
				case 1:
					uri = Uri.parse(mContext.getString(R.string.data_save_box_cloud_settings_url));
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
					break;
				}
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Joins with ", " a title for each kind of data the current record will back up. Standard app
	 * data shows flag title 2 when no row has SELECTED_FLAG 0 and RESULT_FLAG 0, and otherwise one
	 * title per selected data type. Then come flag 64 for any selected user app, and flags 8, 16,
	 * 32 and 128 for non-empty image, audio, video and document lists. For example, no such
	 * standard row, one user app and some images give "title(2), title(64), title(8)". Errors are
	 * logged, and the text built so far is returned.
	 */
	private String buildStorageSummary() {
		Cursor standardAppCursor = null;
		Cursor appTypeCursor = null;
		Cursor userAppCursor = null;
		StringBuilder result = new StringBuilder();
		try {
			SQLiteDatabase db = this.dbHelper.getReadableDatabase();

			// 基本アプリ
			standardAppCursor = db.query(
					"t_backup_standard_app_data",
					new String[] { BackupStandardAppDataColumns.DATA_TYPE.name },
					BackupStandardAppDataColumns.SELECTED_FLAG.name + " = ? and " +
							BackupStandardAppDataColumns.RESULT_FLAG.name + " = ? and " +
							BackupStandardAppDataColumns.BACKUP_ID.name + " = ? ",
					new String[] { String.valueOf(0), String.valueOf(0),
							String.valueOf(backupId) }, null, null, null);
			// Only the row count below is used; this move affects nothing.
			standardAppCursor.moveToFirst();

			if (standardAppCursor.getCount() == 0) {
				if (result.length() == 0) {
					result.append(storageLabels.getFlagTitle(2));
				} else {
					result.append(", ")
							.append(storageLabels.getFlagTitle(2));
				}
			} else {
				// Grouped by data type, so each selected type appears once however many rows it
				// has.
				appTypeCursor = db.query(
						"t_backup_standard_app_data",
						new String[] { BackupStandardAppDataColumns.DATA_TYPE.name },
						BackupStandardAppDataColumns.SELECTED_FLAG.name
								+ " = ? and "
								+ BackupStandardAppDataColumns.BACKUP_ID.name + " = ?",
						new String[] { String.valueOf(1), String.valueOf(backupId) },
						BackupStandardAppDataColumns.DATA_TYPE.name, null, null);
				while (appTypeCursor.moveToNext()) {
					if (result.length() == 0) {
						result.append(storageLabels
								.getTypeTitle(appTypeCursor.getInt(0)));
					} else {
						result.append(", ").append(
								storageLabels
										.getTypeTitle(appTypeCursor.getInt(0)));
					}
				}
			}

			// Any selected user app row adds flag title 64 once.
			userAppCursor = db.query("t_backup_user_app_data",
					null, BackupUserAppDataColumns.SELECTED_FLAG.name + " = ? and "
							+ BackupUserAppDataColumns.BACKUP_ID.name
							+ " = ?",
					new String[] { String.valueOf(1), String.valueOf(backupId) }, null,
					null, null);

			if (userAppCursor.getCount() != 0) {
				if (result.length() == 0) {
					result.append(storageLabels.getFlagTitle(64));
				} else {
					result.append(", ").append(storageLabels.getFlagTitle(64));
				}
			}

			// The media parts come from the shared lists, not from the record's media tables.
			if (MediaListCache.hasImages()) {
				if (result.length() == 0) {
					result.append(storageLabels.getFlagTitle(8));
				} else {
					result.append(", ").append(storageLabels.getFlagTitle(8));
				}
			}
			if (MediaListCache.hasAudio()) {
				if (result.length() == 0) {
					result.append(storageLabels.getFlagTitle(16));
				} else {
					result.append(", ").append(storageLabels.getFlagTitle(16));
				}
			}
			if (MediaListCache.hasVideos()) {
				if (result.length() == 0) {
					result.append(storageLabels.getFlagTitle(32));
				} else {
					result.append(", ").append(storageLabels.getFlagTitle(32));
				}
			}
			if (MediaListCache.hasDocuments()) {
				if (result.length() == 0) {
					result.append(storageLabels.getFlagTitle(128));
				} else {
					result.append(", ").append(storageLabels.getFlagTitle(128));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (standardAppCursor != null) {
				standardAppCursor.close();
			}
			if (appTypeCursor != null) {
				appTypeCursor.close();
			}
			if (userAppCursor != null) {
				userAppCursor.close();
			}
		}

		return result.toString();
	}

	/**
	 * Runs the task on the main thread, first waiting for a media scan when the
	 * "pref_do_media_scan" preference is on. In that case the receiver is registered for the
	 * scanner broadcasts, and a media-mounted broadcast for external storage is sent to start a
	 * scan. The receiver posts the task when the scan finishes. If that broadcast is refused, the
	 * task is posted at once.
	 */
	private void runAfterMediaScan(Runnable runnable) {
		if (PreferenceUtil
				.getPreferences(mContext)
				.getBoolean("pref_do_media_scan", false)) {
			// Set before registering, so a finish broadcast arriving right away finds the task.
			mediaScanReceiver.pendingTask = runnable;

			IntentFilter intentFilter = new IntentFilter(
					Intent.ACTION_MEDIA_SCANNER_STARTED);
			intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
			intentFilter.addDataScheme("file");
			registerReceiver(mediaScanReceiver, intentFilter);

			try {
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
						.parse("file://" + Environment.getExternalStorageDirectory())));
			} catch (SecurityException e) {
				// Cleared first, so a later finish broadcast cannot run the task a second time.
				mediaScanReceiver.pendingTask = null;
				handler.post(runnable);
			}
		} else {
			handler.post(runnable);
		}
	}

	/**
	 * Removes every t_backup record whose SCHEDULE_FLAG is 0, except prevBackupId and the initial
	 * backup id, together with its rows in the per-backup tables. Child rows are deleted before
	 * the t_backup row. Each statement stands on its own, and an exception ends the loop and is
	 * only logged.
	 */
	private void deleteStaleBackups() {
		// The record the schedule runs is kept as well.
		SQLiteDatabase scheduleDb = dbHelper.getWritableDatabase();
		Long scheduledBackupId = AutoBackupScheduleUtil.loadSchedule(scheduleDb,
				AutoBackupScheduleUtil.findScheduleId(scheduleDb)).getStartMillis();
		long initializeBackupId = scheduledBackupId == null ? -1 : scheduledBackupId;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			// Only records with SCHEDULE_FLAG 0 are candidates; records with any other flag are
			// not touched.
			cursor = db.query("t_backup",
					new String[] { BackupColumns._ID.name },
					BackupColumns.SCHEDULE_FLAG.name + "=?",
					new String[] { Integer.toString(0) },
					null, null, null);
			boolean b = cursor.moveToFirst();
			while (b) {
				long tmpId = cursor.getLong(0);
				// For example, records 3, 5 and 9 with prevBackupId 5 and scheduled id 9 leave
				// only record 3 to delete.
				if (tmpId != prevBackupId
						&& tmpId != initializeBackupId) {
					db.execSQL("DELETE FROM t_backup_account where "
							+ BackupAccountColumns.BACKUP_ID.name
							+ " = ?", new Object[] { tmpId });
					db.execSQL("DELETE FROM t_backup_standard_app_data where "
							+ BackupStandardAppDataColumns.BACKUP_ID.name
							+ " = ?", new Object[] { tmpId });
					db.execSQL("DELETE FROM t_backup_user_application where "
							+ BackupUserApplicationColumns.BACKUP_ID.name
							+ " = ?", new Object[] { tmpId });
					db.execSQL("DELETE FROM t_backup_user_app_data where "
							+ BackupUserAppDataColumns.BACKUP_ID.name
							+ " = ?", new Object[] { tmpId });
					db.execSQL("DELETE FROM t_backup_image where "
							+ BackupImageColumns.BACKUP_ID.name
							+ " = ?", new Object[] { tmpId });
					db.execSQL("DELETE FROM t_backup_audio where "
							+ BackupAudioColumns.BACKUP_ID.name
							+ " = ?", new Object[] { tmpId });
					db.execSQL("DELETE FROM t_backup_video where "
							+ BackupVideoColumns.BACKUP_ID.name
							+ " = ?", new Object[] { tmpId });
					db.execSQL("DELETE FROM t_backup_document where "
							+ BackupDocumentColumns.BACKUP_ID.name
							+ " = ?", new Object[] { tmpId });
					db.execSQL("DELETE FROM t_backup where "
							+ BackupColumns._ID.name + " = ?",
							new Object[] { tmpId });
					// The group state rows are removed after the t_backup row.
					db.execSQL("DELETE FROM t_backup_group_state where "
							+ BackupGroupStateColumns.BACKUP_ID.name
							+ " = ?", new Object[] { tmpId });
				}
				b = cursor.moveToNext();
			}
			// Closed and nulled here, so the finally block closes it only when the loop threw.
			cursor.close();
			cursor = null;
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					// IGNORE
				}
				cursor = null;
			}
		}
	}

	/**
	 * SDカードに保存できない基本アプリのデータを対象から外す
	 */
	private void deleteStandardAppData(Long backupId) {
		// Removes the record's standard app rows of data types 3, 5, 6, 7, 9, 10, 11 and 12; the
		// placeholders take the record id and then those types in order. Any exception, including
		// the one from unboxing a null id, is dropped without a log.
		try {
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			if (backupId != -1) {
				StringBuilder sql = new StringBuilder();
				sql.append("DELETE FROM t_backup_standard_app_data")
						.append(" where ")
						.append(BackupStandardAppDataColumns.BACKUP_ID.name)
						.append(" = ?")
						.append(" and (")
						.append(BackupStandardAppDataColumns.DATA_TYPE.name)
						.append(" = ?")
						.append(" or ")
						.append(BackupStandardAppDataColumns.DATA_TYPE.name)
						.append(" = ?")
						.append(" or ")
						.append(BackupStandardAppDataColumns.DATA_TYPE.name)
						.append(" = ?")
						.append(" or ")
						.append(BackupStandardAppDataColumns.DATA_TYPE.name)
						.append(" = ?")
						.append(" or ")
						.append(BackupStandardAppDataColumns.DATA_TYPE.name)
						.append(" = ?")
						.append(" or ")
						.append(BackupStandardAppDataColumns.DATA_TYPE.name)
						.append(" = ?")
						.append(" or ")
						.append(BackupStandardAppDataColumns.DATA_TYPE.name)
						.append(" = ?")
						.append(" or ")
						.append(BackupStandardAppDataColumns.DATA_TYPE.name)
						.append(" = ?)");
				db.execSQL(
						sql.toString(),
						new Object[] { backupId, 3, 5, 6, 7, 9, 10, 11, 12 });
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sets prevStorageType. It becomes 14 when compression was confirmed, otherwise the stored
	 * type of prevBackupId's record, and 0 when the record is missing. A stored 14 becomes 1 when
	 * CloudAvailability reports the cloud unavailable.
	 */
	private void loadStorageType() {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		prevStorageType = 0;
		if (compressionConfirm) {
			prevStorageType = 14;
		} else {
			// バックアップ情報を取得
			Cursor cursor = db.query("t_backup",
					new String[] { BackupColumns.STORAGE_TYPE.name },
					BackupColumns._ID.name + " = " + prevBackupId, null, null,
					null, null);
			try {
				if (cursor.moveToFirst()) {
					prevStorageType = cursor.getInt(0);
					if (prevStorageType == 14 && !CloudAvailability.isAvailable(getApplicationContext())) {
						prevStorageType = 1;
					}
				}
				// Closed inside the try and nulled, so the finally block closes it only when
				// reading threw.
				try {
					cursor.close();
				} catch (Exception e) {
					Log.e(TAG, "", e);
				}
				cursor = null;
			} catch (Exception e) {
				Log.e(TAG, "", e);
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
					}
					cursor = null;
				}
			}
		}

	}

	/**
	 * Builds the message dialog for a numeric id; unknown ids go to the superclass. The button's
	 * listener decides what follows: most only close, 58 and 107 close the screen, and 8 reopens
	 * the password dialog. 10 to 13 reopen the file name dialog, 73 reloads the settings, 79 opens
	 * the cloud settings page and 156 continues the backup.
	 */
	@Override
	protected MessageDialog onCreateMessageDialog(int id, Bundle args) {
		switch (id) {
		case 5: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_confirm);
			dialog.setMessage(R.string.message_error_not_connection);
			dialog.setPositiveButton(R.string.button_close, new NotConnectionDialogListener(this));
			return dialog;
		}
		case 8: {
			MessageDialog dialog = new MessageDialog();
			dialog.setTitle(R.string.title_passwd_error);
			dialog.setMessage(R.string.message_wrong_password);
			dialog.setPositiveButton(R.string.button_ok, new WrongPasswordDialogListener(this));
			return dialog;
		}
		case 10: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.message_can_not_use_char_title);
			dialog.setMessage(getString(R.string.message_can_not_use_char_head, "."));
			dialog.setPositiveButton(android.R.string.ok, new CannotUseHeadCharDialogListener(this));
			return dialog;
		}
		case 11: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.message_can_not_use_char_title);
			// The refused character comes in args under "dialog_param", put there by
			// FilenameDecisionListener.check; 12 and 13 read the name from the same key.
			dialog.setMessage(getString(R.string.message_can_not_use_char_contain, args.getChar("dialog_param")));
			dialog.setPositiveButton(android.R.string.ok, new CannotUseCharDialogListener(this));
			return dialog;
		}
		case 12: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.message_already_exists_file_title);
			dialog.setMessage(getString(R.string.message_already_exists_file_message, args.getString("dialog_param")));
			dialog.setPositiveButton(android.R.string.ok, new FileExistsDialogListener(this));
			return dialog;
		}
		case 13: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_input_filename);
			dialog.setMessage(getString(R.string.message_invalid_file_name, args.getString("dialog_param")));
			dialog.setPositiveButton(android.R.string.ok, new InvalidFileNameDialogListener(this));
			return dialog;
		}
		case 46: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_backup_size_over);
			dialog.setMessage(R.string.message_restore_size_over);
			dialog.setPositiveButton(android.R.string.ok, new BackupSizeOverDialogListener(this));
			return dialog;
		}
		case 47: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_no_storage_type);
			dialog.setPositiveButton(android.R.string.ok, new NoStorageTypeDialogListener(this));
			return dialog;
		}
		case 48: {
			// Sizes are read again for the current storage type. pair.second, the figure the start
			// check compared with, is formatted into the message first, then pair.first.
			Pair pair = StorageUtil.getStorageSizes(StorageUtil.getStorageDirectory(storageType));
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_confirm);
			dialog.setMessage(getString(R.string.message_sdcard_over_size,
					AppUtil.formatFileSize(((Long) pair.second).longValue()),
					AppUtil.formatFileSize(((Long) pair.first).longValue())));
			dialog.setPositiveButton(R.string.button_close, new SdCardOverSizeDialogListener(this));
			return dialog;
		}
		case 49: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_not_selected);
			dialog.setPositiveButton(android.R.string.ok, new NotSelectedDialogListener(this));
			return dialog;
		}
		case 58: {
			MessageDialog dialog = new MessageDialog();
			dialog.setTitle(R.string.title_caution);
			dialog.setDismissible(false);
			dialog.setMessage(R.string.message_mismatch);
			dialog.setPositiveButton(android.R.string.ok, new MismatchDialogListener(this));
			return dialog;
		}
		case 59: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_no_save_sdcord);
			dialog.setPositiveButton(android.R.string.ok, new NoSaveSdCardDialogListener(this));
			return dialog;
		}
		case 60: {
			MessageDialog dialog = new MessageDialog();
			dialog.setTitle(R.string.title_caution);
			dialog.setDismissible(false);
			dialog.setMessage(R.string.message_failed_setting);
			dialog.setPositiveButton(android.R.string.ok, new FailedSettingDialogListener(this));
			return dialog;
		}
		case 62: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_storage_may_be_broken);
			dialog.setPositiveButton(android.R.string.ok, new StorageBrokenDialogListener(this));
			return dialog;
		}
		case 64: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_backup_size_over);
			dialog.setMessage(R.string.message_backup_size_over_for_data_save_box);
			dialog.setPositiveButton(R.string.button_close, new DataSaveBoxSizeOverDialogListener(this));
			return dialog;
		}
		case 65: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_authorize_failed);
			dialog.setMessage(R.string.message_error_data_save_box_login);
			dialog.setPositiveButton(R.string.button_close, new DataSaveBoxAuthFailedDialogListener(this));
			return dialog;
		}
		case 66: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_confirm);
			dialog.setMessage(R.string.message_error_cloud_settings_off);
			dialog.setPositiveButton(R.string.button_close, new CloudSettingsOffDialogListener(this));
			return dialog;
		}
		case 67: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_confirm);
			dialog.setMessage(R.string.message_error_data_save_box_login);
			dialog.setPositiveButton(R.string.button_close, new DataSaveBoxLoginDialogListener(this));
			return dialog;
		}
		case 68: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_error_data_save_box_connection_timeout);
			dialog.setPositiveButton(R.string.button_close, new ConnectionTimeoutDialogListener(this));
			return dialog;
		}
		case 69: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_error_data_save_box_other);
			dialog.setPositiveButton(R.string.button_close, new DataSaveBoxOtherErrorDialogListener(this));
			return dialog;
		}
		case 73: {
			MessageDialog dialog = new MessageDialog();
			dialog.setTitle(R.string.title_caution);
			dialog.setDismissible(false);
			dialog.setMessage(R.string.message_mismatch);
			dialog.setPositiveButton(android.R.string.ok, new MismatchRetryDialogListener(this));
			return dialog;
		}
		case 75: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_confirm);
			dialog.setMessage(getString(R.string.message_data_save_box_capacity_over, Long.valueOf(capacityLimit / 1024L / 1024L)));
			dialog.setPositiveButton(R.string.button_close, new CapacityOverDialogListener(this));
			return dialog;
		}
		case 78: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_confirm);
			dialog.setMessage(R.string.message_error_data_save_box_work_folder);
			dialog.setPositiveButton(R.string.button_close, new WorkFolderErrorDialogListener(this));
			return dialog;
		}
		case 79: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_confirm);
			dialog.setMessage(R.string.message_data_save_box_settings_assist);
			dialog.setPositiveButton(R.string.button_ok, new SettingsAssistDialogListener(this));
			return dialog;
		}
		case 80: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_not_enabled_any_browsers);
			// No listener is set here.
			dialog.setPositiveButton(R.string.button_ok, null);
			return dialog;
		}
		case 85: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_confirm);
			dialog.setMessage(R.string.message_error_data_save_box_no_sdcard);
			dialog.setPositiveButton(R.string.button_close, new NoSdCardDialogListener(this));
			return dialog;
		}
		case 107: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_restart_application_error);
			dialog.setPositiveButton(android.R.string.ok, new RestartErrorDialogListener(this));
			return dialog;
		}
		case 119: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_service_list_failed);
			dialog.setPositiveButton(android.R.string.ok, new ServiceListFailedDialogListener(this));
			return dialog;
		}
		case 122: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_confirm);
			dialog.setMessage(R.string.message_backuptype_no_selected);
			dialog.setPositiveButton(R.string.button_ok, new BackupTypeNotSelectedDialogListener(this));
			return dialog;
		}
		case 124: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_error_send_cloud_manager_by_metadata);
			dialog.setPositiveButton(android.R.string.ok, new MetadataErrorDialogListener(this));
			return dialog;
		}
		case 131: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_information);
			dialog.setMessage(R.string.message_data_save_box_old_account);
			dialog.setOkButton(R.string.button_ok);
			return dialog;
		}
		case 156: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_caution);
			dialog.setMessage(R.string.message_only_primary_external_storage);
			// The execute button continues the backup; cancel only closes.
			dialog.setPositiveButton(R.string.button_execute, new PrimaryStorageOnlyDialogListener(this));
			dialog.setNegativeButton(R.string.button_cancel);
			return dialog;
		}
		case 159: {
			MessageDialog dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_error);
			// The status code from args is appended in parentheses, so 500 gives the message
			// followed by "(500)".
			dialog.setMessage(getString(R.string.message_service_list_failed) + "(" + args.getInt("bundle_status_code") + ")");
			dialog.setPositiveButton(android.R.string.ok, new ServiceListStatusDialogListener(this));
			return dialog;
		}
		}
		return super.onCreateMessageDialog(id, args);
	}

	/**
	 * Runs on a worker thread because it reads the database; the decision comes back on the main
	 * thread.
	 */
	final void addCloudStorageFlowStart() {
		new addCloudStorageFlow(this).start();
	}

	/**
	 * クラウド情報を更新する
	 */
	final void startCloudRefresh() {
		new cloudSettingRefresh(this).start();
	}

	/**
	 * Writes the file name shown on screen into the record inside a transaction. It returns 0 when
	 * exactly one row was updated and 1 on any failure. With a null backupId the filter matches no
	 * row, so the result is 1.
	 */
	final int updateBackupFilename() {
		boolean error = false;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put(BackupColumns.FILE_NAME.name, filenameText.getText()
					.toString());
			if (db.update("t_backup", values,
					BackupColumns._ID.name + " = " + backupId, null) != 1) {
				throw new RuntimeException("failure updating backup.");
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			error = true;
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}

		if (error) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// activeWindow tracks whether the screen is between onResume and onPause; it is saved with
		// the instance state.
		activeWindow = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		activeWindow = true;
	}

	@Override
	protected void onDestroy() {
		// The receiver is registered only when a scan was requested, so unregistering may throw;
		// that is ignored.
		if (mediaScanReceiver != null) {
			try {
				unregisterReceiver(mediaScanReceiver);
			} catch (Exception e) {
				// IGNORE
			}
		}
		// Cleared only when the screen is closing for good; on a configuration change the lists
		// survive for the recreated screen.
		if (isFinishing()) {
			// Free resources.
			MediaListCache.clearCache();
		}
		super.onDestroy();
	}

	/**
	 * Closes the screen. On Marshmallow and later, it also gives the default SMS role back to the
	 * package saved in onCreate when this app still holds it. onActivityResult calls super.finish
	 * after a successful backup to skip the hand-back.
	 */
	@Override
	public void finish() {
		super.finish();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 一時的に切り替えた既定のSMSアプリを元に戻す
			String defaultSmsApp = PreferenceUtil.getPreferences(mContext)
					.getString("pref_default_sms_package", null);
			if (defaultSmsApp != null && getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(mContext))) {
				Intent defaultAppIntent = new Intent(
						Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
				defaultAppIntent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
						defaultSmsApp);
				this.startActivity(defaultAppIntent);
			}

		}
	}

	/**
	 * Adds up an estimate from the record's selected rows. Each standard row adds
	 * BackupSizeCalculator.estimateSize of its data type and COUNT, and each user app row adds
	 * COUNT times 128. For example, user app rows with counts 3 and 5 add 384 + 640 = 1024. Media
	 * lists are not counted, and a failing query throws to the caller.
	 */
	private long calculateBackupSize(long backupId) {
		long size = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		BackupSizeCalculator calculator = new BackupSizeCalculator(this, db);
		Cursor cursor = null;
		try {
			cursor = db.query(
					"t_backup_standard_app_data",
					new String[] {
							BackupStandardAppDataColumns._ID.name,
							BackupStandardAppDataColumns.DATA_TYPE.name,
							BackupStandardAppDataColumns.SELECTED_FLAG.name,
							BackupStandardAppDataColumns.DISPLAY_NAME.name,
							BackupStandardAppDataColumns.COUNT.name,
							BackupStandardAppDataColumns.RESULT_FLAG.name },
					BackupStandardAppDataColumns.BACKUP_ID.name + " = ? AND " +
							BackupStandardAppDataColumns.SELECTED_FLAG.name + " = ?",
					new String[] { Long.toString(backupId), Integer.toString(1) }, null, null,
					null);
			boolean b = cursor.moveToFirst();
			while (b) {
				int appType = cursor.getInt(1);
				// Index 4 is COUNT in the projection above.
				int calType = cursor.getInt(4);
				size += calculator.estimateSize(appType, calType);
				b = cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		try {
			// 7列目は件数ではなく固定値128を取得する
			cursor = db.query(
					"t_backup_user_app_data",
					new String[] {
							BackupUserAppDataColumns._ID.name,
							BackupUserAppDataColumns.PACKAGE_NAME.name,
							BackupUserAppDataColumns.SELECTED_FLAG.name,
							BackupUserAppDataColumns.DISPLAY_NAME.name,
							BackupUserAppDataColumns.COUNT.name,
							BackupUserAppDataColumns.RESULT_FLAG.name,
							"128" },
					BackupUserAppDataColumns.BACKUP_ID.name + " = ? AND " +
							BackupUserAppDataColumns.SELECTED_FLAG.name + " = ?", new String[] { Long.toString(backupId),
							Integer.toString(1) }, null, null, null);

			boolean b = cursor.moveToFirst();
			while (b) {
				int k = cursor.getInt(4);
				// Index 6 is the literal 128 selected in the projection, not a table column.
				int number = cursor.getInt(6);
				size += (long) (k * number);
				b = cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return size;
	}

	//キーダウン無効
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only BACK key-down events are swallowed; key-up and all other keys pass through.
		if (!backKeyEnabled && event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Saves the menu's fields in one nested bundle under the class name plus ".myState". Nullable
	 * fields are written only when set, so restoring leaves absent ones as they were.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		Bundle state = new Bundle();

		state.putBoolean("mBackKeyEnabled", backKeyEnabled);
		if (backupId != null) {
			state.putLong("mBackupId", backupId);
		}
		if (backupType != null) {
			state.putInt("mBackupType", backupType);
		}
		state.putBoolean("mIsActiveWindow", activeWindow);
		state.putBoolean("mIsShownDummyPassword", dummyPasswordShown);
		state.putString("mPassword", password);
		if (prevBackupId != null) {
			state.putLong("mPrevBackupId", prevBackupId);
		}
		state.putInt("mPrevStorageType", prevStorageType);
		state.putInt("mStorageType", storageType);
		state.putInt("mGenerations", generations);
		state.putBoolean("mCompression", compression);

		outState.putBundle(this.getClass().getName().concat(".myState"), state);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		// The same key as in onSaveInstanceState.
		Bundle state = savedInstanceState
				.getBundle(this.getClass().getName().concat(".myState"));
		if (state != null) {

			// Defaults to true when the key is absent.
			backKeyEnabled = state.getBoolean("mBackKeyEnabled", true);
			if (state.containsKey("mBackupId")) {
				backupId = state.getLong("mBackupId");
			}
			if (state.containsKey("mBackupType")) {
				backupType = state.getInt("mBackupType");
			}
			activeWindow = state.getBoolean("mIsActiveWindow");
			dummyPasswordShown = state.getBoolean("mIsShownDummyPassword");
			password = state.getString("mPassword");
			if (state.containsKey("mPrevBackupId")) {
				prevBackupId = state.getLong("mPrevBackupId");
			}
			prevStorageType = state.getInt("mPrevStorageType");
			storageType = state.getInt("mStorageType");
			generations = state.getInt("mGenerations");
			compression = state.getBoolean("mCompression");
			// onCreate skipped the load on recreation, so the screen is refreshed here from the
			// restored record; without a saved id the buttons stay disabled.
			if (backupId != null) {
				refreshViews();
			}

		}
	}

	/**
	 * Replaces the record's t_backup_group_state rows with one row per media category. Four groups
	 * (image 3, audio 4, video 5, document 7) are set up from one-row cursors, and each list's
	 * cached items are sorted into categories. Each category is written with state 1 when all its
	 * items are included, 2 when all are excluded and 3 otherwise. Runs inside the caller's
	 * transaction and reads the backupId field.
	 */
	final void saveGroupStates(final SQLiteDatabase db) {
		db.delete("t_backup_group_state",
				BackupGroupStateColumns.BACKUP_ID.name + " = ?",
				new String[] { String.valueOf(backupId) });
		String cols[] = { "_id", "group_type", "row_type", "selected", "display_name", "resultFlag", "etc1", "etc2",
				"size" };

		MatrixCursor image = new MatrixCursor(cols);
		MatrixCursor audio = new MatrixCursor(cols);
		MatrixCursor video = new MatrixCursor(cols);
		MatrixCursor document = new MatrixCursor(cols);
		SelectionParent imageGroup = null;
		SelectionParent audioGroup = null;
		SelectionParent videoGroup = null;
		SelectionParent documentGroup = null;
		try {
			// Each group row holds id 1, its group type, row type 1, not selected, its label,
			// result 0, no extras and count 0.
			image.addRow(new Object[] { 1, 3, 1, 0, getString(R.string.label_image_data), 0, null, null, 0 });
			audio.addRow(new Object[] { 1, 4, 1, 0, getString(R.string.label_audio_data), 0, null, null, 0 });
			video.addRow(new Object[] { 1, 5, 1, 0, getString(R.string.label_video_data), 0, null, null, 0 });
			document.addRow(new Object[] { 1, 7, 1, 0, getString(R.string.label_document_data), 0, null, null, 0 });
			if (image.moveToFirst()) {
				imageGroup = new SelectionParent();
				imageGroup.id = image.getString(0);
				imageGroup.groupType = image.getInt(1);
				imageGroup.rowType = image.getString(2);
				imageGroup.selected = image.getInt(3);
				imageGroup.displayName = image.getString(4);
				imageGroup.resultFlag = image.getInt(5);
				imageGroup.etc1 = image.getString(6);
				imageGroup.etc2 = image.getString(7);
				imageGroup.count = image.getInt(8);
			}
			if (audio.moveToFirst()) {
				audioGroup = new SelectionParent();
				audioGroup.id = audio.getString(0);
				audioGroup.groupType = audio.getInt(1);
				audioGroup.rowType = audio.getString(2);
				audioGroup.selected = audio.getInt(3);
				audioGroup.displayName = audio.getString(4);
				audioGroup.resultFlag = audio.getInt(5);
				audioGroup.etc1 = audio.getString(6);
				audioGroup.etc2 = audio.getString(7);
				audioGroup.count = audio.getInt(8);
			}
			if (video.moveToFirst()) {
				videoGroup = new SelectionParent();
				videoGroup.id = video.getString(0);
				videoGroup.groupType = video.getInt(1);
				videoGroup.rowType = video.getString(2);
				videoGroup.selected = video.getInt(3);
				videoGroup.displayName = video.getString(4);
				videoGroup.resultFlag = video.getInt(5);
				videoGroup.etc1 = video.getString(6);
				videoGroup.etc2 = video.getString(7);
				videoGroup.count = video.getInt(8);
			}
			if (document.moveToFirst()) {
				documentGroup = new SelectionParent();
				documentGroup.id = document.getString(0);
				documentGroup.groupType = document.getInt(1);
				documentGroup.rowType = document.getString(2);
				documentGroup.selected = document.getInt(3);
				documentGroup.displayName = document.getString(4);
				documentGroup.resultFlag = document.getInt(5);
				documentGroup.etc1 = document.getString(6);
				documentGroup.etc2 = document.getString(7);
				documentGroup.count = document.getInt(8);
			}
		} catch (Exception e) {
			documentGroup = null;
		} finally {
			if (image != null) {
				image.close();
			}
			if (audio != null) {
				audio.close();
			}
			if (video != null) {
				video.close();
			}
			if (document != null) {
				document.close();
			}
		}

		int count = 1;
		// Images fall into categories by their file's parent folder. For example, /a/x.jpg,
		// /a/y.jpg and /b/z.jpg make two categories, /a with count 2 and /b with count 1, and a
		// group count of 3. Item ids count up from 1 within each group.
		for (BackupItemInfo appInfo : MediaListCache.getImages()) {
			SelectionChild child = new SelectionChild();
			child.id = String.valueOf(count++);
			child.groupType = 3;
			child.rowType = String.valueOf(2);
			child.selected = appInfo.getRowType();
			child.displayName = appInfo.getLabel();
			child.resultFlag = 0;
			child.path = appInfo.getName();
			child.mediaId = Integer.toString(appInfo.getRowId());
			// Count and size both take the same value narrowed to int, the value insertImages
			// stores as SIZE.
			child.count = (int) appInfo.getCreatedAt();
			child.size = child.count;
			List<SelectionChild> category = imageGroup.children;
			boolean find = false;
			// A linear search over the existing categories; the first whose path equals the parent
			// folder takes the item.
			for (SelectionChild category_child : category) {
				File file = new File(child.path);
				if (file.getParentFile() != null && file.getParentFile().getAbsolutePath()
						.equals(category_child.path)) {
					category_child.size += child.size;
					category_child.count++;
					imageGroup.size = imageGroup.size + child.size;
					imageGroup.count++;
					SelectionGrandChild grandChild = new SelectionGrandChild(
							child);
					category_child.grandChildren.add(grandChild);
					find = true;
					break;
				}
			}

			if (find == false) {
				File file = new File(child.path);
				// A path with no parent folder joins no category and so gets no group state.
				if (file.getParentFile() != null) {
					SelectionChild category_child = new SelectionChild();
					// A new category's id comes from its identity hash.
					category_child.id = String.valueOf(category_child.hashCode());
					category_child.groupType = child.groupType;
					category_child.path = file.getParentFile().getAbsolutePath();
					category_child.displayName = file.getParentFile().getName();
					category_child.folderPath = file.getParentFile().getAbsolutePath();
					category.add(category_child);
					category_child.size += child.size;
					category_child.count++;
					imageGroup.size = imageGroup.size + child.size;
					imageGroup.count++;
					SelectionGrandChild grandChild = new SelectionGrandChild(
							child);
					category_child.grandChildren.add(grandChild);
				}
			}
		}

		// Audio is grouped by groupName, filled from getRemoteFolder, instead of by folder.
		count = 1;
		for (UploadTaskState appInfo : MediaListCache.getAudio()) {
			SelectionChild child = new SelectionChild();
			child.id = String.valueOf(count++);
			child.groupType = 4;
			child.rowType = String.valueOf(2);
			child.selected = appInfo.getErrorCode();
			child.displayName = appInfo.getFilePath();
			child.resultFlag = 0;
			child.path = appInfo.getFileId();
			child.mediaId = Integer.toString(appInfo.getUploadState());
			child.groupName = appInfo.getRemoteFolder();
			child.count = (int) appInfo.getFileSize();
			child.size = child.count;
			List<SelectionChild> category = audioGroup.children;
			boolean find = false;
			for (SelectionChild category_child : category) {
				// An item with a null groupName matches no existing category.
				if (child.groupName != null && child.groupName.equals(category_child.path)) {
					SelectionGrandChild grandChild = new SelectionGrandChild(
							child);
					category_child.grandChildren.add(grandChild);
					category_child.size += child.size;
					category_child.count++;
					audioGroup.size = audioGroup.size + child.size;
					audioGroup.count++;
					find = true;
					break;
				}
			}
			// グループが一つもない場合はアルバム名が無くてもグループを作る
			if (find == false && (child.groupName != null || category.isEmpty())) {
				// A null groupName opens a category only when none exists yet. For example, two
				// items without an album give one category with a null path holding the first; the
				// second finds the list not empty and is left out.
				SelectionChild category_child = new SelectionChild();
				category_child.id = String.valueOf(category_child.hashCode());
				category_child.groupType = child.groupType;
				category_child.path = child.groupName;
				category_child.displayName = category_child.path;
				category_child.folderPath = category_child.path;
				category.add(category_child);
				category_child.size += child.size;
				category_child.count++;
				audioGroup.size = audioGroup.size + child.size;
				audioGroup.count++;

				SelectionGrandChild grandChild = new SelectionGrandChild(
						child);
				category_child.grandChildren.add(grandChild);
			}
		}

		count = 1;
		// Video follows the image rules, with the path from getFileId.
		for (UploadTaskInfo appInfo : MediaListCache.getVideos()) {
			SelectionChild child = new SelectionChild();
			child.id = String.valueOf(count++);
			child.groupType = 5;
			child.rowType = String.valueOf(2);
			child.selected = appInfo.getErrorCode();
			child.displayName = appInfo.getFilePath();
			child.resultFlag = 0;
			child.path = appInfo.getFileId();
			child.mediaId = Integer.toString(appInfo.getUploadState());
			child.count = (int) appInfo.getFileSize();
			child.size = child.count;
			List<SelectionChild> category = videoGroup.children;
			boolean find = false;
			for (SelectionChild category_child : category) {
				File file = new File(child.path);
				if (file.getParentFile() != null && file.getParentFile().getAbsolutePath()
						.equals(category_child.path)) {
					category_child.size += child.size;
					category_child.count++;
					videoGroup.size = videoGroup.size + child.size;
					videoGroup.count++;
					SelectionGrandChild grandChild = new SelectionGrandChild(
							child);
					category_child.grandChildren.add(grandChild);
					find = true;
					break;
				}
			}

			if (find == false) {
				File file = new File(child.path);
				if (file.getParentFile() != null) {
					SelectionChild category_child = new SelectionChild();
					category_child.id = String.valueOf(category_child.hashCode());
					category_child.groupType = child.groupType;
					category_child.path = file.getParentFile().getAbsolutePath();
					category_child.displayName = file.getParentFile().getName();
					category_child.folderPath = file.getParentFile().getAbsolutePath();
					category.add(category_child);
					category_child.size += child.size;
					category_child.count++;
					videoGroup.size = videoGroup.size + child.size;
					videoGroup.count++;
					SelectionGrandChild grandChild = new SelectionGrandChild(
							child);
					category_child.grandChildren.add(grandChild);
				}
			}
		}

		count = 1;
		// Documents follow the image rules, with the path from getPath.
		for (DocumentInfo appInfo : MediaListCache.getDocuments()) {
			SelectionChild child = new SelectionChild();
			child.id = String.valueOf(count++);
			child.groupType = 7;
			child.rowType = String.valueOf(2);
			child.selected = appInfo.getStatus();
			child.displayName = appInfo.getMimeType();
			child.resultFlag = 0;
			child.path = appInfo.getPath();
			child.mediaId = Integer.toString(appInfo.getKind());
			// The size comes from getLastModified, the same value insertDocuments stores as SIZE.
			child.count = (int) appInfo.getLastModified();
			child.size = child.count;
			List<SelectionChild> category = documentGroup.children;
			boolean find = false;
			for (SelectionChild category_child : category) {
				File file = new File(child.path);
				if (file.getParentFile() != null && file.getParentFile().getAbsolutePath()
						.equals(category_child.path)) {
					category_child.size += child.size;
					category_child.count++;
					documentGroup.size = documentGroup.size + child.size;
					documentGroup.count++;
					SelectionGrandChild grandChild = new SelectionGrandChild(
							child);
					category_child.grandChildren.add(grandChild);
					find = true;
					break;
				}
			}

			if (find == false) {
				File file = new File(child.path);
				if (file.getParentFile() != null) {
					SelectionChild category_child = new SelectionChild();
					category_child.id = String.valueOf(category_child.hashCode());
					category_child.groupType = child.groupType;
					category_child.path = file.getParentFile().getAbsolutePath();
					category_child.displayName = file.getParentFile().getName();
					category_child.folderPath = file.getParentFile().getAbsolutePath();
					category.add(category_child);
					category_child.size += child.size;
					category_child.count++;
					documentGroup.size = documentGroup.size + child.size;
					documentGroup.count++;
					SelectionGrandChild grandChild = new SelectionGrandChild(
							child);
					category_child.grandChildren.add(grandChild);
				}
			}
		}

		// The four write loops are identical apart from the group they read.
		for (SelectionChild child : imageGroup.children) {
			ContentValues values = new ContentValues();
			values.put(BackupGroupStateColumns.BACKUP_ID.name, backupId);
			values.put(BackupGroupStateColumns.FOLDER_PATH.name, child.folderPath);
			Log.d(TAG, child.folderPath != null ? child.folderPath : "");
			values.put(BackupGroupStateColumns.GROUP_TYPE.name, child.groupType);
			// Included is tested first, so a category meeting both tests gets state 1.
			if (child.isAllIncluded()) {
				values.put(BackupGroupStateColumns.STATE.name, 1);
			} else if (child.isAllExcluded()) {
				values.put(BackupGroupStateColumns.STATE.name, 2);
			} else {
				values.put(BackupGroupStateColumns.STATE.name, 3);
			}
			Log.d(TAG, "BackupGroupState = " + values.getAsString(BackupGroupStateColumns.STATE.name));
			db.insert("t_backup_group_state", null, values);
		}

		for (SelectionChild child : audioGroup.children) {
			ContentValues values = new ContentValues();
			values.put(BackupGroupStateColumns.BACKUP_ID.name, backupId);
			values.put(BackupGroupStateColumns.FOLDER_PATH.name, child.folderPath);
			Log.d(TAG, child.folderPath != null ? child.folderPath : "");
			values.put(BackupGroupStateColumns.GROUP_TYPE.name, child.groupType);
			if (child.isAllIncluded()) {
				values.put(BackupGroupStateColumns.STATE.name, 1);
			} else if (child.isAllExcluded()) {
				values.put(BackupGroupStateColumns.STATE.name, 2);
			} else {
				values.put(BackupGroupStateColumns.STATE.name, 3);
			}
			Log.d(TAG, "BackupGroupState = " + values.getAsString(BackupGroupStateColumns.STATE.name));
			db.insert("t_backup_group_state", null, values);
		}

		for (SelectionChild child : videoGroup.children) {
			ContentValues values = new ContentValues();
			values.put(BackupGroupStateColumns.BACKUP_ID.name, backupId);
			values.put(BackupGroupStateColumns.FOLDER_PATH.name, child.folderPath);
			Log.d(TAG, child.folderPath != null ? child.folderPath : "");
			values.put(BackupGroupStateColumns.GROUP_TYPE.name, child.groupType);
			if (child.isAllIncluded()) {
				values.put(BackupGroupStateColumns.STATE.name, 1);
			} else if (child.isAllExcluded()) {
				values.put(BackupGroupStateColumns.STATE.name, 2);
			} else {
				values.put(BackupGroupStateColumns.STATE.name, 3);
			}
			Log.d(TAG, "BackupGroupState = " + values.getAsString(BackupGroupStateColumns.STATE.name));
			db.insert("t_backup_group_state", null, values);
		}

		for (SelectionChild child : documentGroup.children) {
			ContentValues values = new ContentValues();
			values.put(BackupGroupStateColumns.BACKUP_ID.name, backupId);
			values.put(BackupGroupStateColumns.FOLDER_PATH.name, child.folderPath);
			Log.d(TAG, child.folderPath != null ? child.folderPath : "");
			values.put(BackupGroupStateColumns.GROUP_TYPE.name, child.groupType);
			if (child.isAllIncluded()) {
				values.put(BackupGroupStateColumns.STATE.name, 1);
			} else if (child.isAllExcluded()) {
				values.put(BackupGroupStateColumns.STATE.name, 2);
			} else {
				values.put(BackupGroupStateColumns.STATE.name, 3);
			}
			Log.d(TAG, "BackupGroupState = " + values.getAsString(BackupGroupStateColumns.STATE.name));
			db.insert("t_backup_group_state", null, values);
		}
	}

	/**
	 * Returns the version code of a fixed package, or null when that package is not installed.
	 */
	private Integer getCloudSetVersion(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(
					"com.ixvano.android.cloudset", 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException exception) {
			return null;
		}
	}

	/**
	 * Writes one t_backup_image row per cached image into the given record: SELECTED_FLAG from
	 * getRowType, SIZE from getCreatedAt and TITLE from getSummary. Type 8 adds the primary
	 * storage filter.
	 */
	final void insertImages(SQLiteDatabase db, long backupId, int storageType) {
		// Paths of storage types 6 and 1, or empty when unavailable; they feed only the type 8
		// filter.
		String primaryExternalStorage = StorageUtil.getStorageDirectory(6) == null ? "" : StorageUtil.getStorageDirectory(6).getAbsolutePath();
		String backupStorage = StorageUtil.getStorageDirectory(1) == null ? "" : StorageUtil.getStorageDirectory(1).getAbsolutePath();
		List<BackupItemInfo> itemList = MediaListCache.getImages();
		ContentValues values = new ContentValues();
		for (BackupItemInfo item : itemList) {
			// One ContentValues is reused, and clearing it keeps the previous item's fields out.
			values.clear();
			values.put(BackupImageColumns.BACKUP_ID.name, backupId);
			values.put(BackupImageColumns.VOLUME_NAME.name, "external");
			values.put(BackupImageColumns.RECORD_ID.name, item.getRowId());
			values.put(BackupImageColumns.SELECTED_FLAG.name, item.getRowType());
			String displayName = item.getLabel();
			String path = item.getName();
			displayName = MediaListCache.pickFileName(displayName, path);
			// An item whose name cannot be picked is not inserted at all.
			if (!TextUtils.isEmpty(displayName)) {
				values.put(BackupImageColumns.DISPLAY_NAME.name, displayName);
				values.put(BackupImageColumns.SIZE.name, item.getCreatedAt());
				values.put(BackupImageColumns.TITLE.name, item.getSummary());
				values.put(BackupImageColumns.IMAGE_PATH.name, path);
				// IMAGE_PATH was already put, so a null path is stored as null; the empty
				// replacement only feeds the filter.
				if (path == null) path = "";

				// Type 8 keeps an item only when its path is empty, or when it lies under the
				// primary storage and not under the backup directory. With backup directory B
				// inside primary storage P, P/DCIM/a.jpg is kept, while B/a.jpg and a path on
				// another volume are skipped.
				if (storageType == 8) {
					if (path.length() != 0 && !(path.contains(primaryExternalStorage) && !path.contains(backupStorage))) {
						continue;
					}

					// A failing insert throws. buildBackupRecord logs and rethrows it, and its
					// transaction ends without success.
					if (db.insertOrThrow("t_backup_image", null, values) < 0) {
						throw new SQLiteException("insertOrThrow return -1 Or less");
					}

				} else {
					if (db.insertOrThrow("t_backup_image", null,
							values) < 0) {
						throw new SQLiteException("insertOrThrow return -1 Or less");
					}
				}
			}
		}
	}

	final void insertAudio(SQLiteDatabase db, long backupId, int backupStorageType) {
		// For storage type 11, no audio rows are written at all.
		if (backupStorageType != 11) {
			String primaryExternalStorage = StorageUtil.getStorageDirectory(6) == null ? "" : StorageUtil.getStorageDirectory(6).getAbsolutePath();
			String backupStorage = StorageUtil.getStorageDirectory(1) == null ? "" : StorageUtil.getStorageDirectory(1).getAbsolutePath();
			List<UploadTaskState> itemList = MediaListCache.getAudio();
			ContentValues values = new ContentValues();
			for (UploadTaskState item : itemList) {
				values.clear();
				values.put(BackupAudioColumns.BACKUP_ID.name, backupId);
				values.put(BackupAudioColumns.VOLUME_NAME.name, "external");
				// RECORD_ID takes getUploadState. The columns below take the name from
				// getFilePath, TITLE from getFileHash, ARTIST from getRemoteName and ALBUM from
				// getRemoteFolder; saveGroupStates reads the same getters.
				values.put(BackupAudioColumns.RECORD_ID.name, item.getUploadState());
				values.put(BackupAudioColumns.SELECTED_FLAG.name, item.getErrorCode());
				String displayName = item.getFilePath();
				String path = item.getFileId();
				displayName = MediaListCache.pickFileName(displayName, path);
				if (!TextUtils.isEmpty(displayName)) {
					values.put(BackupAudioColumns.DISPLAY_NAME.name, displayName);
					values.put(BackupAudioColumns.SIZE.name, item.getFileSize());
					values.put(BackupAudioColumns.TITLE.name, item.getFileHash());
					values.put(BackupAudioColumns.ARTIST.name, item.getRemoteName());
					values.put(BackupAudioColumns.ALBUM.name, item.getRemoteFolder());
					values.put(BackupAudioColumns.AUDIO_PATH.name, path);
					if (path == null) path = "";

					// The same type 8 filter as in insertImages.
					if (backupStorageType == 8) {
						if (path.length() != 0 && !(path.contains(primaryExternalStorage) && !path.contains(backupStorage))) {
							continue;
						}

						if (db.insertOrThrow("t_backup_audio", null, values) < 0) {
							throw new SQLiteException("insertOrThrow return -1 Or less");
						}

					} else {
						if (db.insertOrThrow("t_backup_audio", null,
								values) < 0) {
							throw new SQLiteException("insertOrThrow return -1 Or less");
						}

					}

				}
			}
		}
	}

	/**
	 * Works like insertImages for video; CATEGORY comes from getRemoteOwner.
	 */
	final void insertVideo(SQLiteDatabase db, long backupId, int storageType) {
		String primaryExternalStorage = StorageUtil.getStorageDirectory(6) == null ? "" : StorageUtil.getStorageDirectory(6).getAbsolutePath();
		String backupStorage = StorageUtil.getStorageDirectory(1) == null ? "" : StorageUtil.getStorageDirectory(1).getAbsolutePath();
		List<UploadTaskInfo> itemList = MediaListCache.getVideos();
		ContentValues values = new ContentValues();
		for (UploadTaskInfo item : itemList) {
			values.clear();
			values.put(BackupVideoColumns.BACKUP_ID.name, backupId);
			values.put(BackupVideoColumns.VOLUME_NAME.name, "external");
			values.put(BackupVideoColumns.RECORD_ID.name, item.getUploadState());
			values.put(BackupVideoColumns.SELECTED_FLAG.name, item.getErrorCode());
			String displayName = item.getFilePath();
			String path = item.getFileId();
			displayName = MediaListCache.pickFileName(displayName, path);
			if (!TextUtils.isEmpty(displayName)) {
				values.put(BackupVideoColumns.DISPLAY_NAME.name, displayName);
				values.put(BackupVideoColumns.SIZE.name, item.getFileSize());
				values.put(BackupVideoColumns.TITLE.name, item.getFileHash());
				values.put(BackupVideoColumns.ALBUM.name, item.getRemoteFolder());
				values.put(BackupVideoColumns.ARTIST.name, item.getRemoteName());
				values.put(BackupVideoColumns.CATEGORY.name, item.getRemoteOwner());
				values.put(BackupVideoColumns.VIDEO_PATH.name, path);
				if (path == null) path = "";

				if (storageType == 8) {
					if (path.length() != 0 && !(path.contains(primaryExternalStorage) && !path.contains(backupStorage))) {
						continue;
					}

					if (db.insertOrThrow("t_backup_video", null, values) < 0) {
						throw new SQLiteException("insertOrThrow return -1 Or less");
					}

				} else {
					if (db.insertOrThrow("t_backup_video", null, values) < 0) {
						throw new SQLiteException("insertOrThrow return -1 Or less");
					}

				}
			}
		}
	}

	/**
	 * Works like insertImages for documents; the display name and title pass through
	 * PreferenceUtil.normalize.
	 */
	final void insertDocuments(SQLiteDatabase db, long backupId, int storageType) {
		String primaryExternalStorage = StorageUtil.getStorageDirectory(6) == null ? "" : StorageUtil.getStorageDirectory(6).getAbsolutePath();
		String backupStorage = StorageUtil.getStorageDirectory(1) == null ? "" : StorageUtil.getStorageDirectory(1).getAbsolutePath();
		List<DocumentInfo> itemList = MediaListCache.getDocuments();
		ContentValues values = new ContentValues();
		for (DocumentInfo item : itemList) {
			values.clear();
			values.put(BackupDocumentColumns.BACKUP_ID.name, backupId);
			values.put(BackupDocumentColumns.VOLUME_NAME.name, "external");
			values.put(BackupDocumentColumns.RECORD_ID.name, item.getKind());
			values.put(BackupDocumentColumns.SELECTED_FLAG.name, item.getStatus());
			String displayName = item.getMimeType();
			String path = item.getPath();
			displayName = MediaListCache.pickFileName(displayName, path);
			if (!TextUtils.isEmpty(displayName)) {
				values.put(BackupDocumentColumns.DISPLAY_NAME.name, PreferenceUtil.normalize(displayName));
				values.put(BackupDocumentColumns.SIZE.name, item.getLastModified());
				values.put(BackupDocumentColumns.TITLE.name, PreferenceUtil.normalize(item.getMimeType()));
				values.put(BackupDocumentColumns.DOCUMENT_PATH.name, path);
				if (path == null) path = "";

				if (storageType == 8) {

					if (path.length() != 0 && !(path.contains(primaryExternalStorage) && !path.contains(backupStorage))) {
						continue;
					}

					if (db.insertOrThrow("t_backup_document", null, values) < 1) {
						throw new SQLiteException("insertOrThrow return -1 Or less");
					}

				} else {

					if (db.insertOrThrow("t_backup_document", null, values) < 1) {
						throw new SQLiteException("insertOrThrow return -1 Or less");
					}
				}
			}
		}

	}

	/**
	 * Narrows the shared lists for storage type 8. Images, audio and video keep only items whose
	 * path is empty, or is under the primary storage and not under the backup directory, the same
	 * rule the insert methods apply. The document list becomes empty. New lists replace the cached
	 * ones.
	 */
	private void filterSelections() {
		ArrayList<BackupItemInfo> images = new ArrayList<BackupItemInfo>();
		ArrayList<UploadTaskState> audioItems = new ArrayList<UploadTaskState>();
		ArrayList<UploadTaskInfo> videoItems = new ArrayList<UploadTaskInfo>();

		// プライマリ外部ストレージ上でバックアップ先以外にあるものだけを残す
		String primaryExternalStorage = StorageUtil.getStorageDirectory(6) == null ? "" : StorageUtil.getStorageDirectory(6).getAbsolutePath();
		String backupStorage = StorageUtil.getStorageDirectory(1) == null ? "" : StorageUtil.getStorageDirectory(1).getAbsolutePath();

		for (BackupItemInfo item : MediaListCache.getImages()) {
			String path = item.getName();
			if (path.length() != 0 && (!path.contains(primaryExternalStorage) || path.contains(backupStorage))) {
				continue;
			}
			images.add(item);
		}
		for (UploadTaskState item : MediaListCache.getAudio()) {
			String path = item.getFileId();
			if (path.length() != 0 && (!path.contains(primaryExternalStorage) || path.contains(backupStorage))) {
				continue;
			}
			audioItems.add(item);
		}
		for (UploadTaskInfo item : MediaListCache.getVideos()) {
			String path = item.getFileId();
			if (path.length() != 0 && (!path.contains(primaryExternalStorage) || path.contains(backupStorage))) {
				continue;
			}
			videoItems.add(item);
		}

		MediaListCache.setImages(images);
		MediaListCache.setAudio(audioItems);
		MediaListCache.setVideos(videoItems);
		MediaListCache.setDocuments(new ArrayList<DocumentInfo>());
	}

	/**
	 * Returns true when the record has a selected user app row or any media list is non-empty.
	 * Standard app data is not examined; the start button pairs this with calculateBackupSize,
	 * which covers it. Errors are logged and give false.
	 */
	final boolean hasBackupItems() {
		// ユーザアプリとしてDB内に情報が存在すればtrue
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			cursor = db.query(
					"t_backup_user_app_data",
					null,
					BackupUserAppDataColumns.SELECTED_FLAG.name + " = ? and "
							+ BackupUserAppDataColumns.BACKUP_ID.name + " = ?",
					new String[] { String.valueOf(1), String.valueOf(backupId) },
					null, null, null);
			if (cursor.getCount() != 0) {
				return true;
			}

			if (MediaListCache.hasImages()) {
				return true;
			}
			if (MediaListCache.hasAudio()) {
				return true;
			}
			if (MediaListCache.hasVideos()) {
				return true;
			}
			if (MediaListCache.hasDocuments()) {
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return false;
	}

	/**
	 * Sends the exception to CrashReporter before buildBackupRecord rethrows it.
	 */
	private void logInsertFailure(Exception e) {
		HashMap<String, Object> metrixValues = new HashMap<String, Object>();
		metrixValues.put("insert", "failed");
		CrashReporter.recordException(e);
	}

	/**
	 * Rebuilds the advanced options text as bullet lines: the Wi-Fi choice when one is set, the
	 * generations limit (0 shown as no limit) and, for type 14 on KitKat or later, the compression
	 * choice. It also forces compression off for other types, then back on for a recommended
	 * backup. For example, no Wi-Fi choice, 3 generations and type 1 give one line ending in 3,
	 * and compression becomes false.
	 */
	private void refreshOptionSummary() {
		StringBuilder sb = new StringBuilder();
		if (Boolean.TRUE.equals(enableUploadOnlyWifi)) {
			sb.append(getString(R.string.word_bullet_point))
					.append(getString(R.string.label_enable_upload_only_wifi));

		} else if (Boolean.FALSE.equals(enableUploadOnlyWifi)) {
			sb.append(getString(R.string.word_bullet_point))
					.append(getString(R.string.label_enable_upload_even_if_is_not_wifi));
		}
		if (sb.length() > 0) {
			sb.append('\n');
		}
		sb.append(getString(R.string.word_bullet_point))
				.append(getString(R.string.label_generations_of_standard_application))
				.append(getString(R.string.word_separator_backup_item_info));
		if (generations == 0) {
			sb.append(getString(R.string.label_generations_of_standard_application_not_limit));
		} else {
			sb.append(generations);
		}
		// This ties compression to the cloud destination, so a compression choice returned by the
		// advanced screen for another type is dropped here.
		if (storageType != 14 || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			compression = false;
		} else {
			sb.append('\n')
					.append(getString(R.string.word_bullet_point));
			if (compression) {
				sb.append(getString(R.string.label_do_compression_image_after_backup));
			} else {
				sb.append(getString(R.string.label_do_not_compression_image_after_backup));
			}
		}

		// Applied after the reset, so a recommended backup keeps compression on whatever the
		// storage type.
		if (recommendedBackup) {
			compression = true;
		}

		advancedText.setText(sb);
	}

	/**
	 * クラウドストレージの一覧を取得し、表示用の文字列を画面に反映する。
	 */
	final void updateCloudStorageSummary() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Ensures the tables the name lookups need before anything is read.
		BackupDatabaseNameResolver.ensureTables(db, getApplicationContext());

		JsCloudClient jscloud = new JsCloudClient(getApplicationContext());

		Cursor cur = null;
		try {
			StringBuilder sb = new StringBuilder();
			// Called with the refresh flag before the priority table is read.
			jscloud.getAuthPreferences(JsCloudServerClient.REFRESH_FLG_EXECUTION, true);
			// Ordered by priority, so the two named lines are the highest priorities.
			cur = db.query("t_backup_cloud_storage_priority", null,
					null, null, null, null, BackupCloudStoragePriorityColumns.PRIORITY.name);

			int count = 0;
			while (cur.moveToNext()) {

				Long storageId = cur.getLong(cur.getColumnIndex(BackupCloudStoragePriorityColumns.SERVICE_ID.name));

				if (storageId == null) {
					continue;
				}

				String cloudStorageId = BackupDatabaseNameResolver.getServiceSubtitle(storageId, getApplicationContext(), false);
				String storageName = BackupDatabaseNameResolver.getServiceName(storageId, getApplicationContext());

				// Only the first two storages are named, each with its subtitle in parentheses
				// unless its name equals one particular label. For example, four storages show two
				// lines and then the "other" label with 2.
				if (count < 2) {
					if (sb.length() > 0) {
						sb.append("\n");
					}
					sb.append(storageName);
					if (!getString(R.string.label_storage_type_data_save_box_jsbackup_format).equals(storageName)) {
						sb.append("(").append(cloudStorageId).append(")");
					}
				}
				++count;
			}
			if (count > 2) {
				sb.append("\n");
				sb.append(getString(R.string.label_other_number, count - 2));
			}

			// This method runs off the main thread, so the text is handed to the UI thread.
			runOnUiThread(new CloudSummaryRunnable(this, sb));
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * A non-dismissible dialog: how-to opens the cloud settings page, and the other button only
	 * closes it.
	 */
	final void showMultiDeviceConfirm() {
		DialogBuilder dialogBuilder = new DialogBuilder();
		View view = super.mInflater.inflate(R.layout.dialog_dbox_multi_device_confirm, null);
		dialogBuilder.setView(view);
		dialogBuilder.setDismissible(false);
		final JSDialogFragment dialog = dialogBuilder.build();
		view.findViewById(R.id.button_how_to).setOnClickListener(new MultiDeviceHowToListener(this, dialog));
		view.findViewById(R.id.button_not_use).setOnClickListener(new MultiDeviceNotUseListener(this, dialog));

		dialog.show(getSupportFragmentManager(), CsBackupLocationDialogActivity.class.getSimpleName(), true);
	}

	/**
	 * Previous only closes; continue starts the backup as the start button's last step would.
	 */
	final void showMultiAccountConfirm() {
		DialogBuilder dialogBuilder = new DialogBuilder();
		View view = super.mInflater.inflate(R.layout.dialog_dbox_multi_account_confirm, null);
		dialogBuilder.setView(view);
		dialogBuilder.setDismissible(false);
		final JSDialogFragment dialog = dialogBuilder.build();
		view.findViewById(R.id.button_previous).setOnClickListener(new MultiAccountPreviousListener(this, dialog));
		view.findViewById(R.id.button_continue).setOnClickListener(new MultiAccountContinueListener(this, dialog));

		dialog.show(getSupportFragmentManager(), CsBackupLocationDialogActivity.class.getSimpleName(), true);
	}

	/**
	 * Returns every service id in the priority table, unordered; an empty list means no cloud
	 * storage is registered.
	 */
	static ArrayList<Long> getCloudStoragePriorities(SQLiteDatabase db) {
		ArrayList<Long> ids = new ArrayList<Long>();
		Cursor cursor = null;
		try {
			cursor = db.query(
					"t_backup_cloud_storage_priority",
					new String[] { BackupCloudStoragePriorityColumns.SERVICE_ID.name },
					null, null, null, null, null);
			while (cursor.moveToNext()) {
				ids.add(cursor.getLong(0));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ids;
	}

	/**
	 * Opens the location screen in add mode; the result comes back as request 70.
	 */
	@Override
	public void addCloudStorage() {
		Intent cloudSelectIntent = new Intent(mContext,
				CsBackupLocationDialogActivity.class);
		cloudSelectIntent.putExtra("key_mode", "backup_add_cloud_id");
		cloudSelectIntent.putExtra("storage_type", storageType);
		startActivityForResult(cloudSelectIntent, 70);
	}

	@Override
	public void onCloudAddCancelled() {
	}

	/**
	 * True when exactly one external files directory is available, that is, no second volume is
	 * mounted. With a memory card present the array holds two non-null entries and the result is
	 * false. Needs KitKat, which the start check tests first.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	final boolean isOnlyPrimaryStorage() {
		File[] fss = getExternalFilesDirs(null);
		int unUsekb = 0;
		for (File fs : fss) {
			if (fs != null) {
				unUsekb += 1;
			}
		}
		if (1 == unUsekb) {
			return true;
		} else {
			return false;
		}
	}


	/** The backup record as it stands, a progress spinner while it is built. */
	final JSDialogFragment showBuildingDialog() {
		// The calling task dismisses it when the build ends.
		JSDialogFragment progress = new DialogBuilder().setIndeterminate(true)
				.setMessage(R.string.message_extracting_backup_targets).setDismissible(false).build();
		progress.show(getSupportFragmentManager(), TAG, true);
		return progress;
	}

	/**
	 * Builds a new backup record of the current storage and type from the phone's data as it is
	 * now (its items not yet selected), or, with {@code previousId}, with the selection of that earlier
	 * record; the media rows and their folder states follow the media lists. Runs off the UI thread.
	 */
	final Long buildBackupRecord(Long previousId) {
		Context context = getApplicationContext();
		// The media lists are read again before the record is created, so the record and its group
		// states match the phone's media at this moment.
		MediaListCache.setImages(MediaListCache.listImages(context, 1));
		MediaListCache.setAudio(MediaListCache.listAudio(context, 1));
		MediaListCache.setVideos(MediaListCache.listVideos(context, 1));
		MediaListCache.setDocuments(MediaListCache.listDocuments(context, 1));
		// startBackup commits in its own transaction, so a failure further down leaves that
		// t_backup record in place.
		Long id = startBackup(storageType, backupType, previousId == null);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			if (previousId != null) {
				// Standard and user app state is copied into the new record. The media calls get
				// only previousId and run before the media lists are written into the record
				// below.
				BackupDataSelectState previous = new BackupDataSelectState(2, 3);
				BackupMenuUtil2.applyStandardAppState(context, db, id, previousId, previous);
				BackupMenuUtil2.applyUserAppState(context, db, id, previousId, previous);
				BackupMenuUtil2.applyImageState(context, db, previousId, previous);
				BackupMenuUtil2.applyAudioState(context, db, previousId, previous);
				BackupMenuUtil2.applyVideoState(context, db, previousId, previous);
				BackupMenuUtil2.applyDocumentState(context, db, previousId, previous);
			}
			// Set before the inserts because saveGroupStates reads the field rather than a
			// parameter.
			backupId = id;
			insertImages(db, id, storageType);
			insertAudio(db, id, storageType);
			insertVideo(db, id, storageType);
			insertDocuments(db, id, storageType);
			// Runs after the inserts and in the same transaction, so the group states cover the
			// same items.
			saveGroupStates(db);
			db.setTransactionSuccessful();
		} catch (RuntimeException e) {
			logInsertFailure(e);
			throw e;
		} finally {
			db.endTransaction();
		}
		return id;
	}

	/** Checks the selection and the room on the destination, then starts the backup. */
	static final class StartButtonListener implements View.OnClickListener {
		private final CsBackupMenuActivity activity;

		StartButtonListener(CsBackupMenuActivity activity) {
			this.activity = activity;
		}

		/**
		 * Checks in order and stops at the first failure: nothing selected (49), size at or above
		 * Integer.MAX_VALUE (46), and no network for the cloud (5). Then come no storage directory
		 * (59), a second size of 0 (47), too little room (48), and a second volume for type 8 on
		 * KitKat or later (156, whose execute button continues). For example, a size of 2147483648
		 * stops at 46.
		 */
		@Override
		public void onClick(View v) {
			if (activity.backupId == null) {
				return;
			}
			long size = activity.calculateBackupSize(activity.backupId);
			// Media items add nothing to the size, so 0 alone does not mean an empty selection.
			if (size == 0 && !activity.hasBackupItems()) {
				activity.showMessageDialog(49);
				return;
			}
			if (size >= Integer.MAX_VALUE) {
				activity.showMessageDialog(46);
				return;
			}
			// The cloud skips the local space checks; the cloud flow decides between adding a
			// storage and starting.
			if (activity.storageType == 14) {
				if (!PreferenceUtil.isNetworkConnected(activity.mContext)) {
					activity.showMessageDialog(5);
					return;
				}
				activity.addCloudStorageFlowStart();
				return;
			}
			File root = StorageUtil.getStorageDirectory(activity.storageType);
			if (root == null) {
				activity.showMessageDialog(59);
				return;
			}
			Pair<Long, Long> space = StorageUtil.getStorageSizes(root);
			if (space.second == 0) {
				activity.showMessageDialog(47);
			} else if (size >= space.second) {
				activity.showMessageDialog(48);
			} else if (activity.storageType == 8 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
					&& !activity.isOnlyPrimaryStorage()) {
				activity.showMessageDialog(156);
			} else {
				execute(activity);
			}
		}

		/** Keeps the file name and the record as the next default, and starts the service. */
		static void execute(CsBackupMenuActivity activity) {
			// The name is written before anything else; if that fails, dialog 60 shows and nothing
			// is started.
			if (activity.updateBackupFilename() != 0) {
				activity.showMessageDialog(60);
				return;
			}
			// Makes this record the default the next time the menu opens.
			BackupUtils.setDefaultSettingsId(activity.mContext, activity.backupId);
			// Stays disabled until the progress screen returns.
			activity.startButton.setEnabled(false);
			Bundle args = new Bundle();
			args.putLong("backup_id", activity.backupId);
			args.putString("passwd", activity.password);
			args.putInt("storage_type", activity.storageType);
			args.putBoolean(BackupService.EXTRA_MANUAL_MODE, true);
			args.putBoolean(BackupService.EXTRA_RETRYABLE, true);
			args.putBoolean(BackupService.EXTRA_COMPRESSION, activity.compression);
			activity.backKeyEnabled = true;
			activity.startBackupService(args);
		}
	}

	/** Opens the backup progress screen for the backup just started. */
	static final class ProgressStartRunnable implements Runnable {
		private final CsBackupMenuActivity activity;
		private final Bundle args;

		ProgressStartRunnable(CsBackupMenuActivity activity, Bundle args) {
			this.activity = activity;
			this.args = args;
		}

		@Override
		public void run() {
			Intent intent = new Intent(activity.mContext, CommonBackupProgressDialogActivity.class);
			intent.putExtras(args);
			// Request 23; both outcomes of its result close this screen.
			activity.startActivityForResult(intent, 23);
		}
	}

	/** Builds the record from the phone's data as it is now. */
	static class DefaultSettingsTask extends AsyncTask<Boolean, Void, Long> {
		/**
		 * Builds the record on a background thread behind a spinner, then refreshes the menu. If
		 * the build threw, it shows dialog 107, which closes the screen. previousId chooses the
		 * source, and null here means the phone's current data.
		 */
		final CsBackupMenuActivity activity;
		private JSDialogFragment progress;

		DefaultSettingsTask(CsBackupMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			progress = activity.showBuildingDialog();
		}

		@Override
		protected Long doInBackground(Boolean... params) {
			// A RuntimeException gives null, which onPostExecute turns into dialog 107.
			try {
				return activity.buildBackupRecord(previousId());
			} catch (RuntimeException e) {
				Log.e(TAG, "", e);
				return null;
			}
		}

		/**
		 * Hook that PreviousSettingsTask overrides to copy the previous record's selection.
		 */
		Long previousId() {
			return null;
		}

		@Override
		protected void onPostExecute(Long id) {
			// The spinner is dismissed even when the screen is closing.
			if (progress.getShownDialog() != null) {
				progress.onDismiss(progress.getShownDialog());
			}
			if (activity.isFinishing()) {
				return;
			}
			if (id == null) {
				activity.showMessageDialog(107);
			} else {
				activity.refreshViews();
			}
		}
	}

	/** Builds the record with the selection of the previous backup. */
	static final class PreviousSettingsTask extends AsyncTask<Void, Void, Long> {
		/**
		 * Wraps a DefaultSettingsTask whose previousId returns prevBackupId and calls its three
		 * steps directly. The wrapped task is never executed itself, so its work runs on this
		 * task's threads.
		 */
		private final DefaultSettingsTask task;

		PreviousSettingsTask(final CsBackupMenuActivity activity) {
			task = new DefaultSettingsTask(activity) {
				@Override
				Long previousId() {
					// Read when the background step runs, not when the task is created.
					return activity.prevBackupId;
				}
			};
		}

		@Override
		protected void onPreExecute() {
			task.onPreExecute();
		}

		@Override
		protected Long doInBackground(Void... params) {
			return task.doInBackground();
		}

		@Override
		protected void onPostExecute(Long id) {
			task.onPostExecute(id);
		}
	}

	/**
	 * Leaving storage type 8 rebuilds the record from the phone's data on a worker thread; the
	 * callback shows it, or goes back to the old type when it fails.
	 */
	static class SdCardSwitchThread extends Thread {
		final CsBackupMenuActivity activity;
		private final SdCardSwitchCallback callback;

		SdCardSwitchThread(CsBackupMenuActivity activity, SdCardSwitchCallback callback) {
			this.activity = activity;
			this.callback = callback;
		}

		Long previousId() {
			return null;
		}

		/**
		 * Builds off the main thread and posts the callback with the new id, or null on failure.
		 */
		@Override
		public void run() {
			Long id;
			try {
				id = activity.buildBackupRecord(previousId());
			} catch (RuntimeException e) {
				Log.e(TAG, "", e);
				id = null;
			}
			// Handed over through the field before the callback is posted to the main thread.
			callback.id = id;
			activity.runOnUiThread(callback);
		}
	}

	/** As {@link SdCardSwitchThread}, with the selection of the previous backup. */
	static final class StorageSwitchThread extends SdCardSwitchThread {
		StorageSwitchThread(CsBackupMenuActivity activity, StorageSwitchCallback callback) {
			super(activity, callback);
		}

		@Override
		Long previousId() {
			return activity.prevBackupId;
		}
	}

	/**
	 * Runs on the main thread after a storage switch build. With no id, the storage type goes back
	 * to the one before the switch and dialog 60 shows; the menu is refreshed in both cases.
	 */
	static class SdCardSwitchCallback implements Runnable {
		private final CsBackupMenuActivity activity;
		private final int oldStorageType;
		Long id;

		SdCardSwitchCallback(CsBackupMenuActivity activity, int oldStorageType) {
			this.activity = activity;
			this.oldStorageType = oldStorageType;
		}

		@Override
		public void run() {
			if (id == null) {
				activity.storageType = oldStorageType;
				activity.showMessageDialog(60);
			}
			activity.refreshViews();
		}
	}

	/**
	 * Adds nothing to its parent; it pairs with StorageSwitchThread.
	 */
	static final class StorageSwitchCallback extends SdCardSwitchCallback {
		StorageSwitchCallback(CsBackupMenuActivity activity, int oldStorageType) {
			super(activity, oldStorageType);
		}
	}

	/** Shows the cloud storages backed up to (storage type 14). */
	static class CloudStorageCheckTask extends AsyncTask<Void, Void, Boolean> {
		final CsBackupMenuActivity activity;

		CloudStorageCheckTask(CsBackupMenuActivity activity) {
			this.activity = activity;
		}

		/**
		 * Builds the cloud summary in the background; the text reaches the screen through
		 * CloudSummaryRunnable.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				activity.updateCloudStorageSummary();
				return true;
			} catch (RuntimeException e) {
				Log.e(TAG, "", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean done) {
			// A failure shows dialog 119 unless the screen is closing.
			if (!done && !activity.isFinishing()) {
				activity.showMessageDialog(119);
			}
		}
	}

	/** After a cloud storage was added: its summary, and the backup goes on. */
	static final class CloudAddedTask extends CloudStorageCheckTask {
		CloudAddedTask(CsBackupMenuActivity activity) {
			super(activity);
		}

		@Override
		protected void onPostExecute(Boolean done) {
			// Re-enables start whether or not the summary worked.
			super.onPostExecute(done);
			activity.startButton.setEnabled(true);
		}
	}

	static final class CloudSummaryRunnable implements Runnable {
		private final CsBackupMenuActivity activity;
		private final CharSequence summary;

		CloudSummaryRunnable(CsBackupMenuActivity activity, CharSequence summary) {
			this.activity = activity;
			this.summary = summary;
		}

		@Override
		public void run() {
			activity.storageText.setText(summary);
		}
	}

	/**
	 * The backup to the cloud: with no cloud storage registered the user is asked to add one,
	 * otherwise the backup starts.
	 */
	static final class addCloudStorageFlow extends Thread {
		private final CsBackupMenuActivity activity;

		addCloudStorageFlow(CsBackupMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Read on this worker thread and held in a final local, so the UI runnable can use it.
			final boolean none = getCloudStoragePriorities(activity.dbHelper.getReadableDatabase()).isEmpty();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (none) {
						activity.addCloudStorage();
					} else {
						StartButtonListener.execute(activity);
					}
				}
			});
		}
	}

	/** Reads the cloud storages again and shows them. */
	static final class cloudSettingRefresh extends Thread {
		private final CsBackupMenuActivity activity;

		cloudSettingRefresh(CsBackupMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Failures are only logged; nothing is shown.
			try {
				activity.updateCloudStorageSummary();
			} catch (RuntimeException e) {
				Log.e(TAG, "", e);
			}
		}
	}

	static final class ReloadSettingsRunnable implements Runnable {
		private final CsBackupMenuActivity activity;

		ReloadSettingsRunnable(CsBackupMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Skipped when the screen is already closing.
			if (!activity.isFinishing()) {
				activity.reloadSettings();
			}
		}
	}

	/** Once the settings are loading, the back key closes the screen again. */
	static final class PostReloadRunnable implements Runnable {
		private final CsBackupMenuActivity activity;

		PostReloadRunnable(CsBackupMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.backKeyEnabled = true;
		}
	}

	/** Runs the pending task once the media scan has finished. */
	static final class MediaScanReceiver extends BroadcastReceiver {
		private final CsBackupMenuActivity activity;
		Runnable pendingTask;

		MediaScanReceiver(CsBackupMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The scanner-started broadcast is ignored; the task runs once, on finish, and is then
			// cleared.
			if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction()) && pendingTask != null) {
				activity.handler.post(pendingTask);
				pendingTask = null;
			}
		}
	}

	static final class BackButtonListener extends FinishActivityClickListener {
		BackButtonListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	static final class StorageButtonListener implements View.OnClickListener {
		private final CsBackupMenuActivity activity;

		StorageButtonListener(CsBackupMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Opens the location screen in backup mode with the current type; the result comes
			// back as request 2.
			Intent intent = new Intent(activity.mContext, CsBackupLocationDialogActivity.class);
			intent.putExtra("key_mode", "backup");
			intent.putExtra("storage_type", activity.storageType);
			activity.startActivityForResult(intent, 2);
		}
	}

	/** The data to back up: the selection screen of the backup record. */
	static final class TargetButtonListener implements View.OnClickListener {
		private final CsBackupMenuActivity activity;

		TargetButtonListener(CsBackupMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Passes the record id, which may be null before the first build, but the button is
			// enabled only after refreshViews ran. The result comes back as request 3.
			Intent intent = new Intent(activity.mContext, jp.co.milarix.backup.CsBackupSelectionDialogActivity.class);
			intent.putExtra("backup_id", activity.backupId);
			activity.startActivityForResult(intent, 3);
		}
	}

	static final class PasswordButtonListener implements View.OnClickListener {
		private final CsBackupMenuActivity activity;

		PasswordButtonListener(CsBackupMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showPasswordDialog();
		}
	}

	static final class FilenameButtonListener implements View.OnClickListener {
		private final CsBackupMenuActivity activity;

		FilenameButtonListener(CsBackupMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showFilenameDialog();
		}
	}

	static final class AdvancedButtonListener implements View.OnClickListener {
		private final CsBackupMenuActivity activity;

		AdvancedButtonListener(CsBackupMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Extra names are this screen's class name plus a suffix, matching the names read back
			// for request 63.
			String prefix = CsAdvancedDialogActivity.class.getName();
			Intent intent = new Intent(activity.mContext, CsAdvancedDialogActivity.class);
			intent.putExtra(prefix + ".EXTRA_ENABLE_UPLOAD_ONLY_WIFI", activity.enableUploadOnlyWifi);
			intent.putExtra(prefix + ".EXTRA_GENERATIONS_OF_STANDARD_APPLICATION", activity.generations);
			intent.putExtra(prefix + ".EXTRA_ENABLE_COMPRESSION", activity.compression);
			intent.putExtra(prefix + ".EXTRA_STORAGE_TYPE", activity.storageType);
			activity.startActivityForResult(intent, 63);
		}
	}

	static final class PasswordHelpListener implements View.OnClickListener {
		private final CsBackupMenuActivity activity;

		PasswordHelpListener(CsBackupMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Help page 4 covers the password; the file name uses page 3.
			activity.showHelp(4);
		}
	}

	static final class FilenameHelpListener implements View.OnClickListener {
		private final CsBackupMenuActivity activity;

		FilenameHelpListener(CsBackupMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showHelp(3);
		}
	}

	/** Focus on a field that shows the placeholder clears both fields for a new password. */
	static class PasswordFocusListener implements View.OnFocusChangeListener {
		final CsBackupMenuActivity activity;
		final EditText password;
		final EditText confirm;
		private final Button decision;

		PasswordFocusListener(CsBackupMenuActivity activity, EditText password, EditText confirm, Button decision) {
			this.activity = activity;
			this.password = password;
			this.confirm = confirm;
			this.decision = decision;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Acts only when focus arrives while the placeholder is shown, so typed text is not
			// cleared.
			if (hasFocus && activity.dummyPasswordShown) {
				password.setText("");
				confirm.setText("");
				activity.dummyPasswordShown = false;
				decision.setText(R.string.button_decision);
			}
		}
	}

	/**
	 * Gives the confirmation field the same clearing.
	 */
	static final class PasswordConfirmFocusListener extends PasswordFocusListener {
		PasswordConfirmFocusListener(CsBackupMenuActivity activity, EditText password, EditText confirm, Button decision) {
			super(activity, password, confirm, decision);
		}
	}

	static final class PasswordCloseListener extends DismissDialogClickListener {
		PasswordCloseListener(CsBackupMenuActivity activity, JSDialogFragment dialog) {
			super(dialog);
		}
	}

	/**
	 * Over the placeholder the button clears the fields; otherwise the two entries must agree
	 * (dialog 8 when not), and the password is kept, or dropped when empty.
	 */
	static final class PasswordDecisionListener extends PasswordFocusListener implements View.OnClickListener {
		private final JSDialogFragment dialog;

		PasswordDecisionListener(CsBackupMenuActivity activity, EditText password, EditText confirm,
				Button decision, JSDialogFragment dialog) {
			super(activity, password, confirm, decision);
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			if (activity.dummyPasswordShown) {
				// Pressing the button over the placeholder clears the fields and keeps the dialog
				// open.
				onFocusChange(v, true);
				return;
			}
			String entered = entered(password, confirm);
			if (entered == null) {
				activity.showMessageDialog(8);
			} else {
				activity.password = entered;
				activity.passwordText.setText(entered.length() == 0
						? R.string.label_password_not_input : R.string.label_password_already_input);
			}
			// The dialog closes after either outcome, and dialog 8's button reopens it. For
			// example, "abc" and "abd" differ and show 8, while two empty fields drop the password
			// and show the not-entered label.
			dialog.onDismiss(dialog.getShownDialog());
		}

		/** The password entered, "" for none, or null when the two entries differ. */
		static String entered(EditText password, EditText confirm) {
			// Compared as plain text, so leading or trailing spaces count.
			String first = password.getText().toString();
			return TextUtils.equals(first, confirm.getText().toString()) ? first : null;
		}
	}

	static final class FilenameCloseListener extends DismissDialogClickListener {
		FilenameCloseListener(CsBackupMenuActivity activity, JSDialogFragment dialog) {
			super(dialog);
		}
	}

	/**
	 * The name may not start with '.' (dialog 10), hold a character a file name can't (11), name
	 * a backup that is there already (12) or be refused by the storage (13).
	 */
	static final class FilenameDecisionListener implements View.OnClickListener {
		/**
		 * Characters refused anywhere in the name, checked in array order; the first one found is
		 * reported.
		 */
		private static final char[] INVALID = { ':', ';', '/', '\\', '|', ',', '*', '?', '"', '<', '>', '¥', '￥', '@', '^' };
		private final CsBackupMenuActivity activity;
		private final EditText filename;
		private final JSDialogFragment dialog;

		FilenameDecisionListener(CsBackupMenuActivity activity, EditText filename, JSDialogFragment dialog) {
			this.activity = activity;
			this.filename = filename;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			String name = filename.getText().toString();
			// Closed before checking; each error dialog's button reopens it.
			dialog.onDismiss(dialog.getShownDialog());
			Bundle params = new Bundle();
			int error = check(activity.storageType, name, params);
			if (error != 0) {
				activity.showMessageDialog(error, params);
			} else {
				activity.filenameText.setText(name);
			}
		}

		/** The dialog that refuses the name, with its parameter in {@code params}, or 0 when it is good. */
		static int check(int storageType, String name, Bundle params) {
			// For example, ".bak" is refused with 10; an empty name passes this test.
			if (name.length() > 0 && name.charAt(0) == '.') {
				return 10;
			}
			for (char c : INVALID) {
				if (name.indexOf(c) >= 0) {
					params.putChar("dialog_param", c);
					return 11;
				}
			}
			// The two files the backup would create for this storage type and name.
			File app = AppUtil.getLocalAppFile(storageType, name);
			File media = AppUtil.getLocalMediaFile(storageType, name);
			params.putString("dialog_param", name);
			// If either file already exists, the result is 12.
			if (app.exists() || media.exists()) {
				return 12;
			}
			// Each file is created and then deleted again to learn whether the storage accepts the
			// name; a refusal gives 13. Parent folders made by mkdirs remain.
			for (File file : new File[] { app, media }) {
				try {
					file.getParentFile().mkdirs();
					if (!file.createNewFile()) {
						throw new IOException(file.getPath());
					}
				} catch (IOException e) {
					Log.e(TAG, "invalid file name - " + name, e);
					return 13;
				} finally {
					file.delete();
				}
			}
			return 0;
		}
	}

	/** A dialog's button that only closes it. */
	static class CloseDialogListener implements BaseActivity.OnDialogButtonClickListener {
		/**
		 * Base of the message dialog listeners; its onClick does nothing of its own.
		 */
		final CsBackupMenuActivity activity;

		CloseDialogListener(CsBackupMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick() {
		}
	}

	/** A dialog's button that closes the screen. */
	static class FinishDialogListener extends CloseDialogListener {
		FinishDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick() {
			// Goes through this class's finish, so the default SMS app is handed back.
			activity.finish();
		}
	}

	/** After a wrong password, the password dialog again. */
	static final class WrongPasswordDialogListener extends CloseDialogListener {
		WrongPasswordDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick() {
			// Reopens the password dialog after the mismatch message.
			activity.showPasswordDialog();
		}
	}

	/** After a refused file name, the file name dialog again. */
	static class CannotUseHeadCharDialogListener extends CloseDialogListener {
		CannotUseHeadCharDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick() {
			// Reopens the file name dialog; the three subclasses below reuse this for dialogs 11,
			// 12 and 13.
			activity.showFilenameDialog();
		}
	}

	static final class CannotUseCharDialogListener extends CannotUseHeadCharDialogListener {
		CannotUseCharDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	static final class FileExistsDialogListener extends CannotUseHeadCharDialogListener {
		FileExistsDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	static final class InvalidFileNameDialogListener extends CannotUseHeadCharDialogListener {
		InvalidFileNameDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	/** Only the primary storage is backed up: the backup goes on. */
	static final class PrimaryStorageOnlyDialogListener extends CloseDialogListener {
		PrimaryStorageOnlyDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick() {
			// Dialog 156's execute button continues the backup past the primary storage warning.
			StartButtonListener.execute(activity);
		}
	}

	/** The settings could not be read: they are read again. */
	static final class MismatchRetryDialogListener extends CloseDialogListener {
		MismatchRetryDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick() {
			// Dialog 73's button deletes stale records and builds the record again.
			activity.reloadSettings();
		}
	}

	/** The data save box's settings page in the browser. */
	static final class SettingsAssistDialogListener extends CloseDialogListener {
		SettingsAssistDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick() {
			Uri uri = Uri.parse(activity.getString(R.string.data_save_box_cloud_settings_url));
			// With no app to open the page, dialog 80 shows instead.
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
				activity.showMessageDialog(80);
			}
		}
	}

	static final class NotConnectionDialogListener extends CloseDialogListener {
		NotConnectionDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	static final class BackupSizeOverDialogListener extends CloseDialogListener {
		BackupSizeOverDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	static final class NoStorageTypeDialogListener extends CloseDialogListener {
		NoStorageTypeDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	static final class SdCardOverSizeDialogListener extends CloseDialogListener {
		SdCardOverSizeDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	static final class NotSelectedDialogListener extends CloseDialogListener {
		NotSelectedDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	static final class NoSaveSdCardDialogListener extends CloseDialogListener {
		NoSaveSdCardDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	static final class FailedSettingDialogListener extends CloseDialogListener {
		FailedSettingDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	static final class StorageBrokenDialogListener extends CloseDialogListener {
		StorageBrokenDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	static final class DataSaveBoxSizeOverDialogListener extends CloseDialogListener {
		DataSaveBoxSizeOverDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	static final class DataSaveBoxAuthFailedDialogListener extends CloseDialogListener {
		DataSaveBoxAuthFailedDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	static final class CloudSettingsOffDialogListener extends CloseDialogListener {
		CloudSettingsOffDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	static final class DataSaveBoxLoginDialogListener extends CloseDialogListener {
		DataSaveBoxLoginDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	static final class ConnectionTimeoutDialogListener extends CloseDialogListener {
		ConnectionTimeoutDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	static final class DataSaveBoxOtherErrorDialogListener extends CloseDialogListener {
		DataSaveBoxOtherErrorDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	static final class CapacityOverDialogListener extends CloseDialogListener {
		CapacityOverDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	static final class WorkFolderErrorDialogListener extends CloseDialogListener {
		WorkFolderErrorDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	static final class NoSdCardDialogListener extends CloseDialogListener {
		NoSdCardDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	static final class ServiceListFailedDialogListener extends CloseDialogListener {
		ServiceListFailedDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	static final class ServiceListStatusDialogListener extends CloseDialogListener {
		ServiceListStatusDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	static final class BackupTypeNotSelectedDialogListener extends CloseDialogListener {
		BackupTypeNotSelectedDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	static final class MetadataErrorDialogListener extends CloseDialogListener {
		MetadataErrorDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	/**
	 * Dialog 58's button closes the screen.
	 */
	static final class MismatchDialogListener extends FinishDialogListener {
		MismatchDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	static final class RestartErrorDialogListener extends FinishDialogListener {
		RestartErrorDialogListener(CsBackupMenuActivity activity) {
			super(activity);
		}
	}

	/** The how-to page of using the data save box from several devices. */
	static final class MultiDeviceHowToListener implements View.OnClickListener {
		private final CsBackupMenuActivity activity;
		private final JSDialogFragment dialog;

		MultiDeviceHowToListener(CsBackupMenuActivity activity, JSDialogFragment dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Closes this dialog first, then does what dialog 79's button does.
			dialog.onDismiss(dialog.getShownDialog());
			new SettingsAssistDialogListener(activity).onClick();
		}
	}

	static final class MultiDeviceNotUseListener extends DismissDialogClickListener {
		MultiDeviceNotUseListener(CsBackupMenuActivity activity, JSDialogFragment dialog) {
			super(dialog);
		}
	}

	static final class MultiAccountPreviousListener extends DismissDialogClickListener {
		MultiAccountPreviousListener(CsBackupMenuActivity activity, JSDialogFragment dialog) {
			super(dialog);
		}
	}

	static final class MultiAccountContinueListener implements View.OnClickListener {
		private final CsBackupMenuActivity activity;
		private final JSDialogFragment dialog;

		MultiAccountContinueListener(CsBackupMenuActivity activity, JSDialogFragment dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Closes the dialog, then starts the backup through the start button's last step.
			dialog.onDismiss(dialog.getShownDialog());
			StartButtonListener.execute(activity);
		}
	}
}
