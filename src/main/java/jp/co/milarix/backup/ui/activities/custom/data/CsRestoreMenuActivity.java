/*
 * Runs the restore menu. It picks a backup source, loads that backup's content into the
 * t_restore_* tables, shows what will be restored, and then hands off to RestoreStartupActivity or
 * to the Foma import screen. A source can be a local backup folder, Foma data, a file named by a
 * PC connection, or the cloud. Loading runs restoreBackupData off the UI thread, through
 * BackupLoadTask or SelectedBackupLoadThread, and then runs applyBackupEncoding and refreshMenu on
 * it; a cloud source first passes through CloudBackupLoadTask and CloudBackupDownload. Each
 * sub-screen reports back to onActivityResult by request code, which updates storageType, uid,
 * appFile, mediaFile and ignoreMediaSet and then lets updateMenuVisibility settle which rows show.
 * A restore starts through the Start listener, an optional Wi‑Fi question, SyncAccountCheckTask
 * (skipped when synced data are restored), the DLG_RESTORE_CONFIRM dialog and the default-SMS
 * check, in that order.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.BackupFileInfo;
import jp.co.milarix.backup.BackupFileSelectionListener;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.DatabaseHelper;
import jp.co.milarix.backup.DatabaseProvider;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.LocalBackupFileScanner;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.JsCloudServerClient;
import jp.co.milarix.backup.api.jscloud.MetaFile;
import jp.co.milarix.backup.columns.BackupCloudStoragePriorityColumns;
import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.columns.HistoryDetailColumns;
import jp.co.milarix.backup.columns.MetaFileColumns;
import jp.co.milarix.backup.columns.RestoreAudioColumns;
import jp.co.milarix.backup.columns.RestoreDocumentColumns;
import jp.co.milarix.backup.columns.RestoreImageColumns;
import jp.co.milarix.backup.columns.SelectableColumns;
import jp.co.milarix.backup.columns.RestoreStandardAppDataColumns;
import jp.co.milarix.backup.columns.RestoreUserAppDataColumns;
import jp.co.milarix.backup.columns.RestoreUserApplicationColumns;
import jp.co.milarix.backup.columns.RestoreVideoColumns;
import jp.co.milarix.backup.dto.RestorePatternDto;
import jp.co.milarix.backup.pc.provider.JsBackupPcProvider;
import jp.co.milarix.backup.process.foma.FomaDataDetector;
import jp.co.milarix.backup.process.foma.FomaDataFiles;
import jp.co.milarix.backup.process.foma.FomaDataFiles.FomaBackupType;
import jp.co.milarix.backup.ui.activities.BaseActivity;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.ui.activities.RestoreStartupActivity;
import jp.co.milarix.backup.ui.activities.custom.CsConfirmDataSaveBoxActivity;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.ui.activities.foma.FomaModeSelectDialogActivity;
import jp.co.milarix.backup.ImportFomaProgressActivity;
import jp.co.milarix.backup.ui.activities.foma.SelectFomaDataActivity;
import jp.co.milarix.backup.ui.activities.selector.SelectCalendarActivity;
import jp.co.milarix.backup.ui.activities.selector.SelectPhoneAccountActivity;
import jp.co.milarix.backup.ui.dialog.SyncAccountRestoreConfirmDialogActivity;
import jp.co.milarix.backup.ui.widget.DialogBuilder;
import jp.co.milarix.backup.ui.widget.JSDialogFragment;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.CsvBackupUtils;
import jp.co.milarix.backup.util.BackupDataTitles;
import jp.co.milarix.backup.util.BackupDatabaseNameResolver;
import jp.co.milarix.backup.util.ImageCompressUtil;
import jp.co.milarix.backup.util.LocalZipSource;
import jp.co.milarix.backup.util.DismissDialogClickListener;
import jp.co.milarix.backup.util.ExclusiveCheckedChangeListener;
import jp.co.milarix.backup.util.MultiCloudMetaUtil;
import jp.co.milarix.backup.util.OnlineStorageFileInfo;
import jp.co.milarix.backup.util.PreferenceCommitException;
import jp.co.milarix.backup.util.RestoreMode;
import jp.co.milarix.backup.util.RestoreMenuUtil;
import jp.co.milarix.backup.util.RestoreSelectionStore;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.common.StringUtils;
import jp.co.milarix.backup.util.ToggleCheckBoxClickListener;
import jp.co.milarix.backup.util.ZipFilePair;
import jp.co.milarix.backup.util.CloudServiceUtil;
import jp.co.milarix.backup.util.MultiCloudRestoreUtil;
import jp.co.milarix.backup.util.FinishActivityClickListener;
import net.lingala.zip4j.exception.ZipException;
import jp.co.milarix.util.PreferenceUtil;

/**
 * Implements BackupFileSelectionListener because LocalBackupFileScanner is built with this
 * activity and calls onBackupFileSelected when a backup file's password is needed.
 */
public class CsRestoreMenuActivity extends CustomBaseActivity implements BackupFileSelectionListener {
	/* 定数 */
	private static final int REQ_SELECT_FILE = 2;
	/**
	 * REQ_SELECT_FILE and these codes tag the sub-screens started for a result. onActivityResult
	 * and updateMenuVisibility switch on them, so each value must stay distinct from the others
	 * and from the plain codes 1, 6 and 12 that those methods also test.
	 */
	private static final int REQ_SELECT_RESTORE_OPTION = 25;
	private static final int REQ_SELECT_BACKUP_FILE = 26;
	private static final int REQ_SELECT_RESTORE_TARGET = 27;
	private static final int REQ_AFTER_RESTORE = 29;
	private static final int REQ_CONFIRM_RESTORE = 30;
	private static final int REQ_SELECT_FOMA_MODE = 32;
	private static final int REQ_RESELECT_FOMA_MODE = 35;
	private static final int REQ_SELECT_PHONE_ACCOUNT = 36;
	private static final int REQ_SELECT_CALENDAR = 37;
	private static final int REQ_SELECT_IMPORT_FILE = 38;
	private static final int REQ_CONFIRM_DSB = 57;
	private static final int REQ_CONFIRM_DEFAULT_APP = 68;

	/**
	 * The values fomaMode can take besides 0. FomaModeSelectDialogActivity returns the chosen mode
	 * as its result code, which updateMenuVisibility reads, so these values must differ from
	 * RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	private static final int FOMA_MODE_ALL = 33;
	private static final int FOMA_MODE_INDIVIDUALLY = 34;

	/**
	 * Ids for showMessageDialog, each built in onCreateMessageDialog; an id that method does not
	 * know goes to the base class. The two "not selected" ids further down go through
	 * showExclamationDialog instead.
	 */
	private static final int DLG_NO_SDCARD = 1;
	private static final int DLG_ERROR_FAILED_SET = 2;
	private static final int DLG_NOT_CONNECTED = 5;
	private static final int DLG_CLOUD_AUTH_FAILED = 7;
	private static final int DLG_DC_DOWNLOAD_FAILED_DOWNLOAD = 31;
	private static final int DLG_ERROR_FILE = 32;
	private static final int DLG_ERROR_NOT_CONNECTED_TO_WIFI = 33;
	private static final int DLG_RESTORED_FILE_BROKEN = 34;
	private static final int DLG_RESTORED_APP_FILE_BROKEN = 35;
	private static final int DLG_DIFFERENT_CONTENT_VERSION = 36;
	private static final int DLG_DIFFERENT_CONTENT_MODEL = 37;
	private static final int DLG_RESTORE_CONFIRM = 38;
	private static final int DLG_DOCOMO_BACKUP_UNAVAILABLE = 42;
	private static final int DLG_ERROR_NOT_SELECT_RESTORE_FILE = 44;
	private static final int DLG_ERROR_NOT_SELECT_RESTORE_TARGET = 45;
	private static final int DLG_START_IMPORT = 51;
	private static final int DLG_IMPORT_CALENDAR_NOT_FOUND = 52;
	private static final int DLG_MISMATCH = 58;

	/**
	 * Dialogs for data save box failures, chosen by handleDataSaveBoxError from the error code it
	 * receives.
	 */
	private static final int DLG_DSB_AUTH_FAILED = 65;
	private static final int DLG_DSB_OFF = 66;
	private static final int DLG_DSB_LOGIN_ERROR = 67;
	private static final int DLG_DSB_DOWNLOAD_FAILED_CONNECTION = 68;
	private static final int DLG_DSB_DOWNLOAD_FAILED_OTHER = 69;
	private static final int DLG_DSB_RESTORE_NOT_FOUND = 70;
	private static final int DLG_DSB_DOWNLOAD_FAILED_WORK_FOLDER = 78;
	private static final int DLG_DSB_MESSAGE_HOWTO = 79;
	private static final int DLG_BROWSER_NOT_ENABLED = 80;

	/**
	 * Dialogs for HTTP statuses from Dropbox and Google Drive, chosen by showCloudErrorDialog and
	 * showGoogleDriveErrorDialog.
	 */
	private static final int DLG_BAD_REQUEST_FOR_DROPBOX = 89;
	private static final int DLG_UNAUTHORIZED_FOR_DROPBOX = 90;
	private static final int DLG_NOT_FOUND_FOR_DROPBOX = 91;
	private static final int DLG_REQUEST_LIMIT_FOR_DROPBOX = 92;
	private static final int DLG_SERVICE_UNAVAILABLE_FOR_DROPBOX = 93;
	private static final int DLG_INSUFFICIENT_STORAGE_FOR_DROPBOX = 94;
	private static final int DLG_OTHER_ERROR_FOR_DROPBOX = 95;
	private static final int DLG_ERROR_FROM_GOOGLE = 96;
	private static final int DLG_ERROR_AUTHENTICATION_FOR_GOOGLE = 97;
	private static final int DLG_NOT_FOUND_FOR_GOOGLE = 98;
	private static final int DLG_SERVICE_UNAVAILABLE_FOR_GOOGLE = 99;
	private static final int DLG_ERROR_ETC_FOR_GOOGLE = 100;

	private static final int DLG_DSB_FAILURE = 109;
	private static final int DLG_CANT_GET_SERVICES_LIST = 119;
	private static final int DLG_HISTORY_ERROR = 129;
	private static final int DLG_ERROR_BROKEN_ZIP_FILE = 130;
	private static final int DLG_DSB_OLD_ACCOUNT = 131;
	private static final int DLG_CANT_GET_SERVICES_LIST_WITH_STATUS = 159;

	/**
	 * Serves as the log tag and as the fragment tag of every dialog this screen shows itself.
	 */
	private static final String CLASS_NAME = "CsRestoreMenuActivity";

	/* フィールド変数 */
	/** データベースヘルパー */
	DatabaseHelper dbHelper = DatabaseProvider.getHelper(false);
	/** 選択中保存メディア種別 */
	int storageType = 1;
	/** 初期選択バックアップ */
	String initialSelectedUid;
	/** 選択バックアップID */
	String uid;
	/** バックアップメタデータ */
	private BackupMetadata backupMetadata;
	/** 選択デバイスID */
	String deviceId;
	/** 選択デバイス名 */
	String deviceName;
	/** ファイルが選択されたかどうかのフラグ */
	boolean isFileSelected = true;
	/**
	 * 0 until a Foma mode is chosen. updateMenuVisibility sets it, and resets it to 0 for any
	 * non-Foma storage. The Start listener starts the full import only when it equals
	 * FOMA_MODE_ALL.
	 */
	private int fomaMode;
	/** FOMAインポート用インテント */
	Intent fomaIntentForImport = null;

	/**
	 * The password dialog now on screen. Each open of a password dialog replaces it, and the
	 * dialog's own listeners close it through this field, so they always close the newest one.
	 */
	JSDialogFragment confirmDialog;
	/** バックアップ時の機種 */
	private String model;
	/**
	 * With model, copied from the backup's metadata by applyBackupEncoding; refreshMenu compares
	 * them with Build.MODEL and Build.VERSION.RELEASE to warn about a backup made on another model
	 * or release.
	 */
	private String sdkRelease;
	/**
	 * Set by either password cancel listener and cleared each time onBackupFileSelected asks
	 * again. While it is set, BackupLoadTask skips the media file, fails the load, and shows no
	 * broken-file dialog.
	 */
	boolean passwordInputCancelled;

	/** PC接続からの呼び出しかどうかのフラグ */
	boolean isPcConnection = false;
	/** PC接続時のアプリファイルパス */
	String pcAppPath;
	/** PC接続時のメディアファイルパス */
	private String pcMediaPath;
	/** PC接続時のアプリデータ復元フラグ */
	private boolean pcRestoreAppData;
	/** PC接続時のユーザーアプリデータ復元フラグ */
	private boolean pcRestoreUserAppData;
	/** PC接続時のファイルUID */
	String pcFileUid;

	Handler handler = new Handler();

	JSDialogFragment messageDialog = null;

	/**
	 * While false, refreshMenu skips the model and release check once and then sets this back to
	 * true.
	 */
	boolean isShowDialog = true;

	/**
	 * Turns storage types, data types and group flags into display titles. Its getStorageName can
	 * throw; every caller turns that into DLG_MISMATCH, shown once.
	 */
	private BackupDataTitles storageNameResolver;
	/** 同期アカウントデータ */
	ArrayList<RestorePatternDto> syncAccountDataList;

	// Field ------------------------------------------------
	boolean isActiveWindow;
	/**
	 * Keeps DLG_MISMATCH to one showing per screen. After it is set, later getStorageName failures
	 * go on silently; refreshMenu and updateFomaMenu then carry on instead of returning.
	 */
	boolean hasShownDbError = false;

	/**
	 * With mediaFile, the zips picked in the file list. While both are null, getAppFile and
	 * getMediaFile derive local files from the folder id and backup name instead. Each
	 * REQ_SELECT_FILE result clears both.
	 */
	File appFile = null;

	File mediaFile = null;

	/**
	 * Bits 0 to 3 leave the cloud's images, audio, video and documents out of the restore. The
	 * target screen receives and returns it, and the Wi‑Fi dialog's media-free choice sets all
	 * four bits. restoreBackupData clears it for every cloud load.
	 */
	BitSet ignoreMediaSet = new BitSet(4);

	/**
	 * Assigned to BackupApplication.archivePassword when the file list closes without a pick.
	 */
	static String blankString = "";

	/**
	 * Recomputed by each refreshMenu: true when a selected standard row has data type 3 or 11.
	 * RestoreConfirmOkListener asks to become the default SMS app only while it is true.
	 */
	boolean hasSmsData = false;

	// Widget ------------------------------------------------
	TextView storageMessageView;
	private TextView backupInfoView;
	TextView targetMessageView;
	private TextView optionMessageView;
	private TextView fomaLumpsMessageView;

	private Button storageButton;
	private Button dateButton;
	private Button targetButton;
	private Button optionButton;
	/**
	 * Invisible but still used: findLocalBackup stores in its tag a Boolean saying whether a full
	 * import was detected, and updateFomaMenu reads it back. The four individual buttons carry a
	 * FomaImportTag instead.
	 */
	Button fomaImportAllButton;
	private ImageButton fomaImportAllHelpButton;
	private Button importContactsButton;
	private Button importSchedulesButton;
	private Button importBookmarksButton;
	private Button importMailsButton;
	private ImageButton fomaIndividualHelpButton;
	private TextView smsAppChangeText;
	private Button backButton;
	/**
	 * Start's drawable, not its enabled state, shows whether a backup is chosen; resetMenuState
	 * only swaps the drawable. The click listener itself checks isFileSelected and uid.
	 */
	Button startButton;

	/** FOMAからインポートボタンリスト */
	private Button[] fomaImportButtons;

	// View ------------------------------------------------
	View selectedButtonView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BackupApplication.initialize();
		setContentView(R.layout.cs_restore_menu);

		// バックアップデータ名取得ソース作成
		storageNameResolver = new BackupDataTitles(mContext);

		// 保存場所
		View storageItem = findViewById(R.id.menu_item_storage);
		// Each menu row is an included layout whose children are found by the tags title, message
		// and button, so every row must keep those tags.
		TextView storageHeader = (TextView) storageItem.findViewWithTag("title");
		storageMessageView = (TextView) storageItem.findViewWithTag("message");
		storageButton = (Button) storageItem.findViewWithTag("button");
		storageHeader.setText(getString(R.string.label_save_location));
		storageButton.setOnClickListener(new StorageButtonClickListener(this));

		// 復元ファイル
		View dateItem = findViewById(R.id.menu_item_date);
		TextView dateHeader = (TextView) dateItem.findViewWithTag("title");
		backupInfoView = (TextView) dateItem.findViewWithTag("message");
		dateButton = (Button) dateItem.findViewWithTag("button");
		dateHeader.setText(getString(R.string.word_restore_file));
		dateButton.setOnClickListener(new DateButtonClickListener(this));

		// 復元データ
		View targetItem = findViewById(R.id.menu_item_target);
		TextView targetHeader = (TextView) targetItem.findViewWithTag("title");
		targetMessageView = (TextView) targetItem.findViewWithTag("message");
		targetButton = (Button) targetItem.findViewWithTag("button");
		targetHeader.setText(getString(R.string.word_restore_data));
		targetButton.setOnClickListener(new TargetButtonClickListener(this));

		// オプション情報
		View optionItem = findViewById(R.id.menu_item_restore_option);
		TextView optionHeader = (TextView) optionItem.findViewWithTag("title");
		optionMessageView = (TextView) optionItem.findViewWithTag("message");
		optionButton = (Button) optionItem.findViewWithTag("button");
		optionHeader.setText(getString(R.string.word_advanced_option));
		optionButton.setOnClickListener(new OptionButtonClickListener(this));

		// foma一括取込
		View fomaImportAllItem = findViewById(R.id.menu_item_foma_import_all);
		TextView fomaImportAllHeader = (TextView) fomaImportAllItem.findViewWithTag("title");
		fomaLumpsMessageView = (TextView) fomaImportAllItem.findViewWithTag("message");
		fomaImportAllButton = (Button) fomaImportAllItem.findViewWithTag("button");
		fomaImportAllHeader.setText("FOMA全件取込");
		// The button never shows, yet it must keep its tag for updateFomaMenu. Only the row itself
		// is shown, through updateMenuVisibility.
		fomaImportAllButton.setVisibility(View.INVISIBLE);
		fomaImportAllHelpButton = (ImageButton) fomaImportAllItem.findViewWithTag("help");
		fomaImportAllHelpButton.setOnClickListener(new FomaImportAllHelpClickListener(this));

		// foma復元項目取込
		View fomaIndividuallyItem = findViewById(R.id.menu_item_foma_import_individually);
		TextView fomaIndividuallyHeader = (TextView) fomaIndividuallyItem.findViewWithTag("title");
		fomaIndividuallyHeader.setText("FOMAデータ復元項目");
		fomaIndividualHelpButton = (ImageButton) fomaIndividuallyItem.findViewWithTag("help");
		fomaIndividualHelpButton.setOnClickListener(new FomaIndividualHelpClickListener(this));

		// 復元する項目のボタン＆クリック処理
		importContactsButton = (Button) findViewById(R.id.btn_foma_import_contacts);
		importContactsButton.setOnClickListener(new ImportContactsClickListener(this));

		importSchedulesButton = (Button) findViewById(R.id.btn_foma_import_schedules);
		importSchedulesButton.setOnClickListener(new ImportSchedulesClickListener(this));

		importBookmarksButton = (Button) findViewById(R.id.btn_foma_import_bookmarks);
		importBookmarksButton.setOnClickListener(new ImportBookmarksClickListener(this));

		importMailsButton = (Button) findViewById(R.id.btn_foma_import_mails);
		importMailsButton.setOnClickListener(new ImportMailsClickListener(this));

		// Both Foma rows start hidden. updateMenuVisibility shows one of them once a mode comes
		// back from the mode chooser.
		fomaImportAllItem.setVisibility(View.GONE);
		fomaIndividuallyItem.setVisibility(View.GONE);

		// startFomaImport and updateFomaMenu walk this array and cast each tag to FomaImportTag,
		// so these four buttons need tags from findLocalBackup before a Foma import can run.
		fomaImportButtons = new Button[] {
			importContactsButton, importSchedulesButton, importBookmarksButton, importMailsButton
		};

		// SMSをデフォルトSMSアプリに変更のテキスト
		smsAppChangeText = (TextView) findViewById(R.id.txt_change_default_sms_app_for_restore_sms);

		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new BackButtonClickListener(this));

		startButton = (Button) findViewById(R.id.btn_start);
		startButton.setOnClickListener(new StartButtonClickListener(this));

		// PCから呼び出されたかどうかのチェック
		isPcConnection = getIntent().getBooleanExtra("pc_connection", false);
		// 復元対象アプリデータファイルパス
		pcAppPath = getIntent().getStringExtra("pc_app_path");
		// 復元対象メディアデータファイルパス
		pcMediaPath = getIntent().getStringExtra("pc_media_path");
		// アプリデータ復元フラグ
		pcRestoreAppData = getIntent().getBooleanExtra("pc_restore_app_data", true);
		// ユーザーアプリデータ復元フラグ
		pcRestoreUserAppData = getIntent().getBooleanExtra("pc_restore_user_app_data", true);
		// 復元ソースを読み込み
		// A recreated screen leaves this to onRestoreInstanceState.
		if (savedInstanceState == null) {
			// On a fresh start the source is picked in this order: PC file, image-restore arrival,
			// last cloud use, newest local backup.
			loadBackupSource();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles each sub-screen's answer by request code. Unless the code is 12,
		// updateMenuVisibility then settles which rows show. The base class sees the result last,
		// except after result code 2 of the target screen.
		switch (requestCode) {
		default:
			break;
		// The location screen's answer. Storage 14 is the cloud path throughout this class: it
		// loads through CloudBackupLoadTask, and its storage row lists the cloud services.
		case REQ_SELECT_FILE:
			if (resultCode == RESULT_OK) {
				// アプリ内選択ファイルをクリア
				appFile = mediaFile = null;
				// 保存場所
				int newStorageType = data.getIntExtra("storage_type", 0);
				// The picked zips were cleared above even when the storage stays, so getAppFile
				// falls back to folder-derived files. With the same storage the loaded backup is
				// kept, and only the cloud's service list is redrawn.
				if (storageType == newStorageType) {
					// 保存場所変更なし
					if (storageType == 14) {
						new CloudFileCheckTask(this).execute(true);
					}
					break;
				}
				// A new storage drops the earlier backup's initial uid and device, so a cloud
				// backup's device name cannot show for another storage.
				initialSelectedUid = null;
				deviceId = null;
				deviceName = null;
				// 保存場所変更あり
				storageType = newStorageType;
				// Storage 8 shows only its storage row and is refused at Start with
				// DLG_DOCOMO_BACKUP_UNAVAILABLE. Any type other than 8, 9, 14 and 1 throws
				// IllegalStateException.
				if (storageType == 8) {
					resetToStorageOnly();
				} else if (storageType == 9) {
					// findFomaBackup returns null unless Foma data were detected (detect state 2),
					// and then the empty menu shows. Otherwise updateFomaMenu opens the mode
					// chooser, whose answer arrives as REQ_SELECT_FOMA_MODE.
					if (findFomaBackup() == null) {
						resetMenuState();
					} else {
						updateFomaMenu();
						startButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.sel_btn_positive));
						this.isFileSelected = true;
					}
				} else if (storageType == 14) {
					// Finds the newest cloud backup that the history knows, downloads it where
					// needed, and loads it. If there is none, the menu is reset.
					new CloudBackupLoadTask(this, true, true, false).execute();
				} else if (storageType == 1) {
					// Storage 1 reloads the backup last stored by RestoreSelectionStore. The
					// thread only posts BackupLoadTask back to the UI thread, because an AsyncTask
					// must be executed there.
					BackupSource selectedBackup = RestoreSelectionStore
						.loadSelectedBackup(dbHelper.getReadableDatabase());
					if (selectedBackup == null) {
						// そのメディアにバックアップがない
						resetMenuState();
					} else {
						// そのメディアにバックアップがある
						BackupLoadTask loadTask = new BackupLoadTask(this);
						new LocalBackupLoadThread(this, loadTask, selectedBackup).start();
						startButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.sel_btn_positive));
						this.isFileSelected = true;
					}
				} else {
					// 不明
					throw new IllegalStateException("mStorageType=" + storageType);
				}
			} else if (resultCode == RESULT_CANCELED && storageType == 14 && data != null
				&& data.getBooleanExtra("extra_cloud_modify", true)) {
				// A cancelled location screen still redraws the cloud service list unless it
				// returns extra_cloud_modify as false; a missing extra counts as true. In every
				// case the option text below is rebuilt, since the storage decides the compression
				// line.
				new CloudFileCheckTask(this).execute(true);
			}
			// メニューの更新
			updateOptionText();
			break;
		case REQ_SELECT_RESTORE_OPTION:
			if (resultCode == RESULT_OK) {
				// 復元オプション設定
				// メニューの更新
				updateOptionText();
			}
			break;
		// The file list returns the history uid, the picked zips and the device. From now on the
		// zips win over folder-derived files in getAppFile and getMediaFile.
		case REQ_SELECT_BACKUP_FILE:
			if (resultCode == RESULT_OK) {
				// バックアップファイルUID
				String backupUid = data.getStringExtra("uid");
				appFile = (File) data.getSerializableExtra("backup_app_data_file");
				mediaFile = (File) data.getSerializableExtra("backup_media_file");
				// Start is marked usable at once, before the tables are filled in the background.
				selectBackupOfDevice(data.getStringExtra("CsRestoreFileListDialogActivity.extra.DEVICE_ID"),
					data.getStringExtra("CsRestoreFileListDialogActivity.extra.DEVICE_NAME"));

				BackupSource selectedBackup = null;
				// An empty uid leaves the earlier tables and uid as they were. Otherwise the
				// history row is read on the UI thread, and the tables are filled on a worker
				// thread whose callback refreshes the menu or shows the broken-file dialog.
				if (!StringUtils.isEmpty(backupUid)) {
					selectedBackup = findHistoryByUid(backupUid);

					SelectedBackupLoadCallback listener = new SelectedBackupLoadCallback(this);
					new SelectedBackupLoadThread(this, listener, selectedBackup).start();
				}
			} else {
				// A cancel that reports a file selection error shows a long toast; any cancel
				// replaces the archive password with blankString.
				if (data != null) {
					if (data.getBooleanExtra(CsRestoreFileListDialogActivity.EXTRA_FILE_SELECT_ERROR, false)) {
						// エラーメッセージ表示
						Toast.makeText(
							this.getApplicationContext(),
							getString(R.string.message_restore_file_select_error), Toast.LENGTH_LONG).show();
					}
				}
				BackupApplication.archivePassword = blankString;
			}
			break;
		case REQ_SELECT_RESTORE_TARGET:
			if (resultCode == RESULT_OK) {
				// The target screen returns the edited ignore bits, and it has already changed the
				// selected flags in the tables. refreshMenu rebuilds the target text from both.
				ignoreMediaSet = (BitSet) data
					.getSerializableExtra("CsRestoreSelectionDialogActivity.extra.EXTRA_IGNORE_MEDIA");
				refreshMenu();
			} else if (resultCode == 2) {
				// 不正なデータベース
				showMessageDialog(DLG_HISTORY_ERROR);
				// Returning here skips updateMenuVisibility and super.onActivityResult for this
				// answer.
				return;
			}

			// After the target screen the cloud service list is redrawn.
			if (storageType == 14) {
				new CloudFileCheckTask(this).execute(true);
			}
			break;
		// The sync account screen's answer, opened by SyncAccountCheckTask when the backup's
		// synced data need a choice.
		case REQ_CONFIRM_RESTORE:
			if (resultCode == RESULT_OK) {
				// 復元実行許可
				SQLiteDatabase database = this.dbHelper.getWritableDatabase();
				// The chosen pattern is stored before any restore step, so the restorers can read
				// it.
				RestoreSelectionStore.saveRestorePattern(data.getIntExtra("restore_pattern", 0), database);
				// A PC connection skips the confirmation dialog and goes straight to the
				// default-SMS check.
				if (isPcConnection) {
					checkDefaultSmsAndStart();
				} else {
					showMessageDialog(DLG_RESTORE_CONFIRM);
				}
			}
			// In PC mode the screen closes after this answer whatever it was, cancelling
			// notification 5 first.
			if (isPcConnection) {
				// 通知を削除
				NotificationManager nm =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(5);
				finish();
			}
			break;
		// Any answer, even a cancel, reopens the mode chooser with the current fomaMode as its
		// requestCode extra.
		case REQ_RESELECT_FOMA_MODE:
			Intent fomaModeSelectIntent = new Intent(mContext, FomaModeSelectDialogActivity.class);
			fomaModeSelectIntent.putExtra("requestCode", fomaMode);
			startActivityForResult(fomaModeSelectIntent, REQ_SELECT_FOMA_MODE);
			break;
		// The chosen contacts account is added to the pending import intent. A full import then
		// goes on to the calendar, and a contacts-only import goes to the start dialog.
		case REQ_SELECT_PHONE_ACCOUNT:
			if (resultCode == RESULT_OK) {
				Intent fomaIntent = fomaIntentForImport;
				String name = data.getStringExtra(SelectPhoneAccountActivity.EXTRA_SELECTED_ACCOUNT_NAME);
				String type = data.getStringExtra(SelectPhoneAccountActivity.EXTRA_SELECTED_ACCOUNT_TYPE);
				fomaIntent.putExtra(ImportFomaProgressActivity.EXTRA_CONTACTS_ACCOUNT_NAME, name);
				fomaIntent.putExtra(ImportFomaProgressActivity.EXTRA_CONTACTS_ACCOUNT_TYPE, type);
				if (selectedButtonView == fomaImportAllButton) {
					openCalendarSelector();
				} else {
					showMessageDialog(DLG_START_IMPORT);
				}
			}
			break;
		case REQ_SELECT_CALENDAR:
			if (resultCode == RESULT_OK) {
				Intent fomaIntent = fomaIntentForImport;
				Parcelable cal = data.getParcelableExtra(SelectCalendarActivity.EXTRA_SELECTED_CALENDAR);
				// A null calendar shows DLG_IMPORT_CALENDAR_NOT_FOUND, whose OK opens the calendar
				// selector again.
				if (cal != null) {
					fomaIntent.putExtra(ImportFomaProgressActivity.EXTRA_CALENDAR, cal);
					showMessageDialog(DLG_START_IMPORT);
				} else {
					showMessageDialog(DLG_IMPORT_CALENDAR_NOT_FOUND);
				}
			}
			break;
		// The picked files are copied into a HashSet, so the putExtra calls below store them as a
		// Serializable.
		case REQ_SELECT_IMPORT_FILE:
			if (resultCode == RESULT_OK) {
				HashSet fileSet = new HashSet(
					(Set) data.getSerializableExtra(SelectFomaDataActivity.EXTRA_SELECTED_FILES));
				// selectedButtonView was set by openFomaSelector, so it names the data kind these
				// files belong to.
				switch (selectedButtonView.getId()) {
				case R.id.btn_foma_import_contacts:
					fomaIntentForImport.putExtra(ImportFomaProgressActivity.EXTRA_CONTACTS, fileSet);
					// On API 5 and later, contacts go through the account selector before the
					// start dialog.
					if (5 <= Build.VERSION.SDK_INT) {
						openPhoneAccountSelector();
					} else {
						showMessageDialog(DLG_START_IMPORT);
					}
					break;
				case R.id.btn_foma_import_schedules:
					fomaIntentForImport.putExtra(ImportFomaProgressActivity.EXTRA_SCHEDULES, fileSet);
					openCalendarSelector();
					break;
				case R.id.btn_foma_import_bookmarks:
					Intent fomaIntent = fomaIntentForImport;
					fomaIntent.putExtra(ImportFomaProgressActivity.EXTRA_BOOKMARKS, fileSet);
					showMessageDialog(DLG_START_IMPORT);
					break;
				case R.id.btn_foma_import_mails:
					fomaIntentForImport.putExtra(ImportFomaProgressActivity.EXTRA_MAILS, fileSet);
					showMessageDialog(DLG_START_IMPORT);
					break;
				default:
					break;
				}
			}
			break;
		case REQ_CONFIRM_DSB:
			// key_mode 1 opens the settings page from resources and 3 a fixed page. The case then
			// falls through, so an OK result also starts the restore as it does for
			// REQ_CONFIRM_DEFAULT_APP.
			switch (data.getIntExtra("key_mode", -1)) {
			case 1:
				// クラウド設定ページを開く
				Uri uri = Uri.parse(mContext.getString(R.string.data_save_box_cloud_settings_url));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;
			case 3:
				uri = Uri.parse("http://www.ixvano.co.jp/smt/service/convenience/databox");
				intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;
			default:
				break;
			}
			// fall through
		case REQ_CONFIRM_DEFAULT_APP:
			// The default-SMS answer, or the fall-through above. PC mode restores through
			// startRestoreActivity on OK and closes otherwise. Elsewhere only OK starts the
			// selected restore, and a refusal leaves the menu as it is.
			if (isPcConnection) {
				if (resultCode == RESULT_OK) {
					this.startRestoreActivity();
				} else {
					finish();
				}
			} else {
				if (resultCode == RESULT_OK) {
					startRestoreWithSelection();
				}
			}
			break;
		}

		// Code 12 is left out of the row update.
		if (requestCode != 12) {
			updateMenuVisibility(requestCode, resultCode);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the rows that fit the storage and Foma mode after an answer. Foma storage shows one
	 * Foma row with Start marked usable only for the full import; any other storage shows the
	 * date, target and option rows.
	 */
	private void updateMenuVisibility(final int reqeustCode, final int resultCode) {
		View menuDate = findViewById(R.id.menu_item_date);
		View menuTarget = findViewById(R.id.menu_item_target);
		View menuOption = findViewById(R.id.menu_item_restore_option);
		View menuFomaImportAll = findViewById(R.id.menu_item_foma_import_all);
		View menuFomaImportIndividually = findViewById(R.id.menu_item_foma_import_individually);

		switch (reqeustCode) {
		// Codes 1 and 6 take the same path as REQ_SELECT_FILE and the Foma answers.
		case 1:
		case REQ_SELECT_FILE:
		case 6:
		case REQ_RESELECT_FOMA_MODE:
		case REQ_SELECT_PHONE_ACCOUNT:
		case REQ_SELECT_CALENDAR:
		case REQ_SELECT_IMPORT_FILE:
			// With storage 9 and fomaMode still 0, nothing here changes.
			if (storageType == 9) {
				if (fomaMode == FOMA_MODE_ALL) {
					menuDate.setVisibility(View.GONE);
					menuTarget.setVisibility(View.GONE);
					menuOption.setVisibility(View.GONE);
					menuFomaImportAll.setVisibility(View.VISIBLE);
					menuFomaImportIndividually.setVisibility(View.GONE);
					this.isFileSelected = true;
					this.startButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_btn_positive));
				}
				if (fomaMode == FOMA_MODE_INDIVIDUALLY) {
					menuDate.setVisibility(View.GONE);
					menuTarget.setVisibility(View.GONE);
					menuOption.setVisibility(View.GONE);
					menuFomaImportAll.setVisibility(View.GONE);
					menuFomaImportIndividually.setVisibility(View.VISIBLE);
					this.isFileSelected = false;
					this.startButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_positive_disable));
				}
				break;
			}
			// Clearing fomaMode here means a later switch back to Foma storage starts without a
			// mode.
			menuDate.setVisibility(View.VISIBLE);
			menuTarget.setVisibility(View.VISIBLE);
			menuOption.setVisibility(View.VISIBLE);
			menuFomaImportAll.setVisibility(View.GONE);
			menuFomaImportIndividually.setVisibility(View.GONE);
			this.fomaMode = 0;
			break;
		// The mode chooser's result code is the mode itself. Any other code, such as a cancel,
		// hides the three standard rows and leaves both Foma rows as they were.
		case REQ_SELECT_FOMA_MODE:
			menuDate.setVisibility(View.GONE);
			menuTarget.setVisibility(View.GONE);
			menuOption.setVisibility(View.GONE);
			switch (resultCode) {
			case FOMA_MODE_ALL:
				fomaMode = FOMA_MODE_ALL;
				menuFomaImportAll.setVisibility(View.VISIBLE);
				menuFomaImportIndividually.setVisibility(View.GONE);
				this.isFileSelected = true;
				this.startButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_btn_positive));
				break;
			case FOMA_MODE_INDIVIDUALLY:
				fomaMode = FOMA_MODE_INDIVIDUALLY;
				menuFomaImportAll.setVisibility(View.GONE);
				menuFomaImportIndividually.setVisibility(View.VISIBLE);
				this.isFileSelected = false;
				this.startButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_positive_disable));
				break;
			default:
				break;
			}
			break;
		// Any other answer, such as a picked file or edited options, shows the standard rows and
		// hides both Foma rows.
		default:
			menuDate.setVisibility(View.VISIBLE);
			menuTarget.setVisibility(View.VISIBLE);
			menuOption.setVisibility(View.VISIBLE);
			menuFomaImportAll.setVisibility(View.GONE);
			menuFomaImportIndividually.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * バックアップのソースを読み込みます.
	 */
	private void loadBackupSource() {
		// PC mode loads the app-data zip named in pc_app_path as storage 1.
		if (this.isPcConnection) {
			BackupSource pcSource = new BackupSource();
			if (pcAppPath != null) {
				pcSource.file = new File(pcAppPath);
				pcSource.storageType = 1;
			} else {
				finish();
			}
			new BackupLoadTask(this).execute(pcSource);
		} else {
			// findLocalBackup runs in every case because it also tags the Foma buttons.
			// Precedence: arrival from image restore, then a last storage of 14, then the newest
			// local backup. With none, the empty menu shows and, unless the preference turns it
			// off, the not-found dialog too.
			Integer cloudsetVersion = RestoreSelectionStore
				.loadLastStorageType(this.dbHelper.getReadableDatabase());
			BackupSource localSource = findLocalBackup();

			if (getIntent().getBooleanExtra("extra_from_restore_image", false)) {
				// イメージ復元からの遷移の場合
				storageType = 14;
				new CloudBackupLoadTask(this, true, true, false).execute();
			} else if (cloudsetVersion != null && cloudsetVersion.intValue() == 14) {
				storageType = 14;
				new CloudBackupLoadTask(this, true, true, false).execute();
			} else if (localSource != null) {
				new BackupLoadTask(this).execute(localSource);
			} else {
				resetMenuState();
				if (!PreferenceUtil.getPreferences(mContext).getBoolean("pref_no_disp_backup_file_not_found_dialog", false)) {
					showBackupFileNotFoundDialog();
				}
			}
		}
	}

	/**
	 * A backup is chosen (the file list's pick or the cloud's newest): the device it was made on,
	 * which the menu shows for a cloud backup, and Start's look.
	 */
	private void selectBackupOfDevice(String deviceId, String deviceName) {
		this.deviceId = deviceId;
		this.deviceName = deviceName;
		startButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_btn_positive));
		this.isFileSelected = true;
	}

	/**
	 * バックアップ履歴からファイルパスを検索します.
	 */
	private BackupSource findHistoryForFile(BackupSource selectedBackup) {
		// Searches the history newest start time first, so the latest row for a backup name wins.
		// With no match, uid and storageType keep their values, leaving uid null for a new source.
		String fileName = BackupUtils.getBackupName(selectedBackup.file);

		SQLiteDatabase database = this.dbHelper.getReadableDatabase();
		// Column 5 is compared by its text before the first colon, or whole when it has no colon.
		// Column 1 gives the uid and column 2 the storage type.
		Cursor cursor = database.query (
				"t_history", null, null, null, null, null,
				new StringBuilder ()
					.append(HistoryColumns.START_DATETIME.name)
					.append(" DESC")
					.toString()
		);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					if (fileName.equals(cursor.getString(5).split(":")[0])) {
						selectedBackup.uid = cursor.getString(1);
						selectedBackup.storageType = cursor.getInt(2);
						break;
					}
				}
			} finally {
				cursor.close();
			}
		}

		return selectedBackup;
	}

	/**
	 * メニュー表示をリフレッシュします。
	 */
	final void refreshMenu() {
		// loadHistoryDetail returns null for an empty uid or an unresolvable storage name, and
		// then the menu is reset below.
		HistoryInfo info = loadHistoryDetail(this.uid);

		try {
			// The cloud's storage row is left to the service list that CloudFileCheckTask writes.
			if (storageType != 14) {
				storageMessageView.setText(storageNameResolver.getStorageName(this.storageType));
			}
		} catch (Exception e1) {
			// The first storage name failure shows DLG_MISMATCH, whose OK closes the screen, and
			// stops here. Later failures carry on.
			if (!hasShownDbError) {
				showMessageDialog(DLG_MISMATCH);
				hasShownDbError = true;
				return;
			}
		}

		if (info == null) {
			resetMenuState();
		} else {
			dateButton.setEnabled(true);
			targetButton.setEnabled(true);
			optionButton.setEnabled(true);
			startButton.setEnabled(true);

			// This replaces the row again with the name of the history's storage, the cloud
			// included.
			storageMessageView.setText(info.storageName == null ? "" : info.storageName);

			// Foma and storage 8 histories show their reduced menus. A storage name failure during
			// them stops the refresh before the target and option text.
			if (info.storageType == 9) {
				updateFomaMenu();

				if (hasShownDbError) {
					return;
				}
			} else if (info.storageType == 8) {
				resetToStorageOnly();
				if (hasShownDbError) {
					return;
				}
			} else {
				// The info row is date, then file path, then for the cloud a device-name line. A
				// null date or path is shown as empty.
				String dateMessage = info.backupDate == null ? "" : info.backupDate;
				String sizeMessage = info.filePath == null ? "" : info.filePath;
				backupInfoView.setText(dateMessage + "\n" + sizeMessage
					+
					(this.storageType == 14
						? "\n"
							+ getString(R.string.label_device_name)
							+ getString(R.string.word_separator_backup_item_info)
							+ deviceName : ""));
			}

			targetMessageView.setText(info.targets == null ? "" : info.targets);

			updateOptionText();

			// The model check wins over the release check, so at most one caution shows per
			// refresh.
			if (isShowDialog == true) {
				// 機種チェック
				if (!Build.MODEL.equals(model)) {
					// 機種が相違
					showMessageDialog(DLG_DIFFERENT_CONTENT_MODEL);
				}
				// SDKバージョンチェック
				else if (!Build.VERSION.RELEASE.equals(sdkRelease)) {
					// バージョンが相違
					showMessageDialog(DLG_DIFFERENT_CONTENT_VERSION);
				}
			} else {
				isShowDialog = true;
			}

			// Data types 3 and 11 among the selected standard rows mark SMS data.
			hasSmsData = false;
			try (
					Cursor cursor = dbHelper.getReadableDatabase().query("t_restore_standard_app_data", null,
						RestoreStandardAppDataColumns.SELECTED_FLAG.name + " = 1", null, null, null, null);) {
				while (cursor.moveToNext()) {
					int type = cursor.getInt (cursor.getColumnIndex (RestoreStandardAppDataColumns.DATA_TYPE.name));
					if (type == 3 || type == 11) {
						hasSmsData = true;
					}
				}
			}

			// The hint to change the default SMS app shows only from API 19, with SMS data
			// selected and some default SMS app set.
			if (Build.VERSION.SDK_INT < 19 || hasSmsData == false) {
				smsAppChangeText.setVisibility(View.GONE);
			} else if (Telephony.Sms.getDefaultSmsPackage(mContext) != null) {
				smsAppChangeText.setVisibility(View.VISIBLE);
			} else {
				smsAppChangeText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * メニュー表示をリセットします。
	 */
	final void resetMenuState() {

		// For the cloud the storage row is refilled by CloudFileCheckTask. Other storages show
		// their name, and a failing name shows DLG_MISMATCH the first time only.
		try {
			if (storageType == 14) {
				new CloudFileCheckTask(this).execute(true);
			} else {
				storageMessageView.setText(storageNameResolver.getStorageName(this.storageType));
			}
		} catch (Exception e1) {
			if (!hasShownDbError) {
				showMessageDialog(DLG_MISMATCH);
				hasShownDbError = true;
			}
		}

		backupInfoView.setText("");
		targetMessageView.setText("");

		// Only the target button is disabled. The option and Start buttons keep their enabled
		// state, while Start's drawable and isFileSelected show that nothing can be restored.
		targetButton.setEnabled(false);

		this.isFileSelected = false;
		startButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_positive_disable));

		// Storages 8 and 9 have no file list, so their date button is disabled.
		if (storageType == 9 || storageType == 8) {
			dateButton.setEnabled(false);
		} else {
			dateButton.setEnabled(true);
		}
	}

	/**
	 * Opens the mode chooser for whichever Foma modes the button tags allow. With both modes it
	 * passes REQ_SELECT_FOMA_MODE as requestCode; with one it passes that mode; with neither
	 * nothing opens. It then empties the other rows and leaves only Start enabled.
	 */
	private void updateFomaMenu() {
		Boolean enableAllImport;
		// A tag that is not a Boolean counts as no full import.
		try {
			enableAllImport = (Boolean) fomaImportAllButton.getTag();
		} catch (Exception e) {
			enableAllImport = false;
		}

		Boolean enableIndividuallyImport = false;
		// Individual import is possible when any of the four groups has files; a missing tag ends
		// the search with no.
		try {
			for (Button button : fomaImportButtons) {
				final FomaImportTag tag = (FomaImportTag) button.getTag();
				if (tag.dataGroup.hasAnyFiles()) {
					enableIndividuallyImport = true;
					break;
				}
			}
		} catch (Exception e) {
			enableIndividuallyImport = false;
		}

		if (enableAllImport && enableIndividuallyImport) {
			Intent intent = new Intent(mContext, FomaModeSelectDialogActivity.class);
			intent.putExtra("requestCode", REQ_SELECT_FOMA_MODE);
			startActivityForResult(intent, REQ_SELECT_FOMA_MODE);
		} else if (enableAllImport) {
			fomaMode = FOMA_MODE_ALL;
			final Intent fomaModeSelectIntent = new Intent(mContext, FomaModeSelectDialogActivity.class);
			fomaModeSelectIntent.putExtra("requestCode", FOMA_MODE_ALL);
			startActivityForResult(fomaModeSelectIntent, REQ_SELECT_FOMA_MODE);
		} else if (enableIndividuallyImport) {
			fomaMode = FOMA_MODE_INDIVIDUALLY;
			final Intent fomaModeSelectIntent = new Intent(mContext, FomaModeSelectDialogActivity.class);
			fomaModeSelectIntent.putExtra("requestCode", FOMA_MODE_INDIVIDUALLY);
			startActivityForResult(fomaModeSelectIntent, REQ_SELECT_FOMA_MODE);
		}

		// The first storage name failure returns before the rows are emptied; later ones carry on.
		try {
			storageMessageView.setText(storageNameResolver.getStorageName(this.storageType));
		} catch (Exception e1) {
			if (!hasShownDbError) {
				showMessageDialog(DLG_MISMATCH);
				hasShownDbError = true;
				return;
			}
		}

		backupInfoView.setText("");
		backupInfoView.setText("");
		targetMessageView.setText("");
		optionMessageView.setText("");

		dateButton.setEnabled(false);
		targetButton.setEnabled(false);
		optionButton.setEnabled(false);
		startButton.setEnabled(true);
	}

	/**
	 * Shows only the storage name and disables the date, target and option buttons. Unlike
	 * updateFomaMenu it goes on after a storage name failure.
	 */
	private void resetToStorageOnly() {

		try {
			storageMessageView.setText(storageNameResolver.getStorageName(this.storageType));
		} catch (Exception e1) {
			if (!hasShownDbError) {
				showMessageDialog(DLG_MISMATCH);
				hasShownDbError = true;
			}
		}

		backupInfoView.setText("");
		backupInfoView.setText("");
		targetMessageView.setText("");
		optionMessageView.setText("");

		dateButton.setEnabled(false);
		targetButton.setEnabled(false);
		optionButton.setEnabled(false);
		startButton.setEnabled(true);
	}

	/**
	 * ローカルのバックアップファイル情報を返します.
	 */
	private BackupSource findLocalBackup() {
		// Picks the newest *_app_data.zip from the backup folders of storage 1 and 6; where both
		// have one, the later modified file wins, and its storage goes with it. Returns null when
		// neither folder holds such a file.
		BackupSource selectedBackup = null;

		// バックアップファイル情報
		File appFile = null;
		File fomaAppFile = null;

		File appDataFolder = AppUtil.getBackupDataDirectoryOf(1);
		File fomaAppDataFolder = AppUtil.getBackupDataDirectoryOf(6);

		if (appDataFolder.exists() && appDataFolder.isDirectory()) {
			// バックアップファイル情報を読み込み
			File[] children = LocalBackupFileScanner.sortByModifiedDesc(appDataFolder.listFiles());
			// The scanner's order is newest first, so the first name match is that folder's newest
			// app-data zip.
			if (children != null && children.length > 0) {
				for (File file : children) {
					if (file.getName().endsWith("_app_data.zip")) {
						appFile = file;
						break;
					}
				}
			}
		}

		if (fomaAppDataFolder.exists() && fomaAppDataFolder.isDirectory()) {
			// バックアップファイル情報を読み込み
			File[] children = LocalBackupFileScanner.sortByModifiedDesc(fomaAppDataFolder.listFiles());
			if (children != null && children.length > 0) {
				for (File file : children) {
					if (file.getName().endsWith("_app_data.zip")) {
						fomaAppFile = file;
						break;
					}
				}
			}
		}

		// Foma data are looked up only when getFomaDetectState returns 2. The tags set here are
		// what updateFomaMenu, openFomaSelector and startFomaImport read later.
		if (AppUtil.getFomaDetectState(mContext) == 2) {
			FomaDataDetector fomaDetector = new FomaDataDetector(mContext);

			// 連絡先
			FomaDataFiles contactsGroup = fomaDetector.detectContacts(false, new FomaBackupType[0]);
			importContactsButton.setTag(new FomaImportTag(this, ImportFomaProgressActivity.EXTRA_CONTACTS, contactsGroup));
			// スケジュール
			FomaDataFiles schedulesGroup = fomaDetector.detectSchedules(false);
			importSchedulesButton.setTag(new FomaImportTag(this, ImportFomaProgressActivity.EXTRA_SCHEDULES, schedulesGroup));
			// ブックマーク
			FomaDataFiles bookmarksGroup = fomaDetector.detectBookmarks(false);
			importBookmarksButton.setTag(new FomaImportTag(this, ImportFomaProgressActivity.EXTRA_BOOKMARKS, bookmarksGroup));
			// メール
			FomaDataFiles mailsGroup = fomaDetector.detectMails(false);
			importMailsButton.setTag(new FomaImportTag(this, ImportFomaProgressActivity.EXTRA_MAILS, mailsGroup));

			// An empty detection label for LUMPS means no full import. The full-import button's
			// tag then becomes false and its row message empty.
			String lumpsComment = fomaDetector.generateDetectionLabel(new FomaBackupType[] { FomaBackupType.LUMPS });
			if (TextUtils.isEmpty(lumpsComment)) {
				fomaImportAllButton.setTag(false);
				fomaLumpsMessageView.setText("");
			} else {
				fomaImportAllButton.setTag(true);
				fomaLumpsMessageView.setText(lumpsComment);
			}

			// Each individual button is usable only while its group has files.
			for (Button button : fomaImportButtons) {
				FomaImportTag tag = (FomaImportTag) button.getTag();
				button.setEnabled(tag.dataGroup.hasAnyFiles());
			}
		}

		// 見つかったバックアップファイルから1件を選択
		Map<Integer, File> files = new HashMap<Integer, File>();
		// Keys are the storage types, so sorting the entries by modification time picks the file
		// and its storage together.
		if (appFile != null) {
			files.put(1, appFile);
		}
		if (fomaAppFile != null) {
			files.put(6, fomaAppFile);
		}

		if (files.size() != 0) {
			ArrayList<Map.Entry<Integer, File>> lists =
				new ArrayList<Map.Entry<Integer, File>>(files.entrySet());
			Collections.sort(lists, new BackupFileEntryComparator(this));

			for (Map.Entry<Integer, File> entry : lists) {
				selectedBackup = new BackupSource();
				selectedBackup.file = entry.getValue();
				selectedBackup.storageType = entry.getKey();
				break;
			}
		}

		return selectedBackup;
	}

	/**
	 * Takes each group's newest file, then returns the first of these. That is the newest file of
	 * the first group that has any, not the newest overall. Returns null for no groups or no
	 * files.
	 */
	private File pickFirstFile(FomaDataFiles... groups) {
		if (groups != null && groups.length != 0) {
			List<File> files = new ArrayList<File>();
			for (FomaDataFiles group : groups) {
				List<File> groupFiles = new ArrayList<File>();
				for (File file : group.getAllFiles()) {
					groupFiles.add(file);
				}
				File[] children =
					LocalBackupFileScanner.sortByModifiedDesc(groupFiles.toArray(new File[0]));
				if (children != null && children.length > 0) {
					files.add(children[0]);
				}
			}
			File[] children = files.toArray(new File[0]);
			return children != null && children.length > 0 ? children[0] : null;
		} else {
			return null;
		}
	}

	/**
	 * FOMAのバックアップファイルを返します.
	 */
	private BackupSource findFomaBackup() {
		// Returns null unless the detect state is 2. Then it returns a storage-9 source whose file
		// is null when no group has files.
		BackupSource selectedBackup = null;

		if (AppUtil.getFomaDetectState(mContext) == 2) {
			FomaDataDetector fomaDetector = new FomaDataDetector(mContext);

			File backupFile = pickFirstFile(fomaDetector.detectContacts(false, new FomaBackupType[0]),
				fomaDetector.detectSchedules(false), fomaDetector.detectBookmarks(false), fomaDetector.detectMails(false));
			selectedBackup = new BackupSource();
			selectedBackup.file = backupFile;
			selectedBackup.storageType = 9;
		}

		return selectedBackup;
	}

	/**
	 * バックアップ履歴から情報を取得します。
	 *
	 * @param backupUid バックアップ履歴UID
	 * @return バックアップ履歴
	 */
	private HistoryInfo loadHistoryDetail(final String backupUid) {
		// Builds the target text and the history facts for uid. Only the storage name failure in
		// the history read turns the result into null.
		if (StringUtils.isEmpty(backupUid)) {
			return null;
		}

		HistoryInfo result = new HistoryInfo();

		SQLiteDatabase database = this.dbHelper.getReadableDatabase();

		List<String> targetList = new ArrayList<String>();
		// When standard rows exist and some are unselected, the selected rows' type titles are
		// listed. When all are selected, one title, that of flag 2 (the group
		// insertStandardAppRows reads), stands for them.
		Cursor cursor = database.query("t_restore_standard_app_data", null, null, null, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				Cursor selectionCursor =
					database.query("t_restore_standard_app_data", null, RestoreStandardAppDataColumns.SELECTED_FLAG + " = ?",
						new String[] {
							String.valueOf(0)
						}, null, null, null);
				boolean hasNotSelected = false;
				try {
					hasNotSelected = selectionCursor.moveToFirst();
				} finally {
					selectionCursor.close();
				}

				if (hasNotSelected) {
					selectionCursor =
						database.query("t_restore_standard_app_data", null, RestoreStandardAppDataColumns.SELECTED_FLAG + " = ?",
							new String[] {
								String.valueOf(1)
							}, null, null, null);
					try {
						while (selectionCursor.moveToNext()) {
							int dataType = selectionCursor.getInt(1);
							targetList.add(this.storageNameResolver.getTypeTitle(dataType));
						}
					} finally {
						selectionCursor.close();
					}
				} else {
					targetList.add(storageNameResolver.getFlagTitle(2));
				}
			}
		} finally {
			cursor.close();
		}

		// One title follows for each other group with something chosen, in listRestoreTables's
		// order: user app data, images, audio, video, documents.
		for (RestoreTable table : this.listRestoreTables(database, backupUid)) {
			targetList.add(storageNameResolver.getFlagTitle(table.flag));
		}

		// Joined with ", ", so a selected mail type plus images reads as the two titles on one
		// line.
		result.targets = TextUtils.join(", ", targetList);

		cursor =
			database.query("t_history", null, HistoryColumns.UID.name + " = ? ",
				new String[] {
					backupUid
				}, null, null, null, "1");
		try {
			// With no history row the date, path and storage name stay null, and refreshMenu shows
			// them as empty.
			if (cursor.moveToFirst()) {
				result.storageType = cursor.getInt(2);
				try {
					result.storageName = this.storageNameResolver.getStorageName(result.storageType);
				} catch (Exception e1) {
					if (!hasShownDbError) {
						showMessageDialog(DLG_MISMATCH);
						hasShownDbError = true;
					}
					return null;
				}

				result.backupDate = BackupUtils.formatDate(cursor.getLong(7), "yyyy/MM/dd HH:mm");
				result.filePath = cursor.getString(5).split(":")[0];
			}
		} finally {
			cursor.close();
		}

		return result;
	}

	/**
	 * データベースからバックアップ履歴を取得します.
	 */
	private BackupSource findHistoryByUid(final String backupUid) {
		// Returns a source only when exactly one history row has this uid; no row or several rows
		// give null.
		BackupSource selectedBackup = null;

		SQLiteDatabase database = this.dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor =
				database.query("t_history", null, HistoryColumns.UID.name + " = ?",
					new String[] {
						backupUid
					}, null, null, null);

			cursor.moveToFirst();

			if (cursor.getCount() == 1) {
				selectedBackup = new BackupSource();
				selectedBackup.uid = backupUid;
				selectedBackup.storageType = cursor.getInt(2);
				selectedBackup.file = new File(cursor.getString(5).split(":")[0]);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return selectedBackup;
	}

	/**
	 * 選択されている復元オプションの詳細メニューを構築します。
	 */
	private void updateOptionText() {
		// Lists the options that are on in a fixed order (sync data, delete first, settings),
		// joined with ", ", or the none label. For example, delete plus settings gives those two
		// labels with a comma between.
		String value = "";
		RestoreMode options = RestoreMode.load(mContext);
		if (options.restoreSyncData) {
			if (value.length() != 0) {
				value += ", ";
			}
			value += getString(R.string.label_restore_sync_data);
		}
		if (options.deleteBeforeRestore) {
			if (value.length() != 0) {
				value += ", ";
			}
			value += getString(R.string.label_delete_before_restore);
		}
		if (options.restoreSettings) {
			if (value.length() != 0) {
				value += ", ";
			}
			value += getString(R.string.label_restore_settings);
		}
		if (value.length() == 0) {
			value += getString(R.string.label_restore_option_none);
		}

		// Only a cloud restore on API 19 or later offers image compression and shows a second line
		// about it. Every other case switches compression off each time this runs.
		if (storageType == 14 && Build.VERSION.SDK_INT >= 19) {
			value += "\n";
			if (ImageCompressUtil.isCompressionEnabled(mContext)) {
				value += getString(R.string.label_do_compression_image_after_restore);
			} else {
				value += getString(R.string.label_do_not_compression_image_after_restore);
			}
		} else {
			// 設定値を戻す
			ImageCompressUtil.setCompressionEnabled(mContext, false);
		}

		optionMessageView.setText(value);
	}

	/**
	 * 暗号解凍パスワード入力ダイアログを表示します.
	 */
	private void showPasswordDialog(final String fileName, final int remainCount,
		final boolean skipAndContinue, final boolean skipEncoding, final boolean skipRestore) {
		// パスワード入力ダイアログ作成
		DialogBuilder builder = new DialogBuilder();
		// Cannot be cancelled, so the dialog closes only through OK or Cancel. OK stays disabled
		// until PasswordTextWatcher sees text, then stores the password and refreshes the menu.
		builder.setCancelable(false);

		View dialogView =
			mInflater.inflate(R.layout.dialog_confirm_password, null);
		TextView errorMessageView = (TextView) dialogView.findViewById(R.id.txt_error_message);
		TextView fileNameView = (TextView) dialogView.findViewById(R.id.txt_file_name);
		EditText editPassword = (EditText) dialogView.findViewById(R.id.edt_password);
		Button buttonOk = (Button) dialogView.findViewById(R.id.btn_ok);
		Button buttonCancel = (Button) dialogView.findViewById(R.id.btn_cancel);

		builder.setView(dialogView);
		// confirmDialog is replaced here, so both listeners close this dialog through the field.
		confirmDialog = builder.create();

		// エラーメッセージ
		errorMessageView.setVisibility(View.GONE);
		// ファイル名
		String nameCaption =
			getString(R.string.label_filename) + getString(R.string.word_separator_backup_item_info);
		fileNameView.setText(nameCaption + fileName);

		editPassword.addTextChangedListener(new PasswordTextWatcher(this, buttonOk));
		buttonOk.setEnabled(false);

		buttonOk.setOnClickListener(new PasswordOkClickListener(this, editPassword,
			skipAndContinue, skipEncoding, skipRestore));

		buttonCancel.setOnClickListener(new PasswordCancelClickListener(this));

		confirmDialog.show(getSupportFragmentManager(),
			CLASS_NAME,
			true);
	}

	/**
	 * A null file does nothing. Otherwise a dialog that cannot be cancelled collects the password
	 * and passes it to savedFile.submit, or calls savedFile.cancel.
	 */
	@Override
	public void onBackupFileSelected(final BackupFileInfo savedFile) {
		if (savedFile != null) {

			// In PC mode notification 4 is posted, leading back to this screen as single-top. Any
			// failure in posting it is ignored.
			if (this.isPcConnection) {
				try {
					Intent openIntent =
						new Intent(getApplicationContext(), CsRestoreMenuActivity.class);
					openIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					PendingIntent inputPendingIntent =
						PendingIntent.getActivity(getApplicationContext(), 0, openIntent, 0);
					PreferenceUtil.showNotification(getApplication(),
						4, getApplication()
							.getApplicationInfo().name, (String) getResources().getText(
							R.string.app_name), inputPendingIntent);
				} catch (Exception e) {
					// 通知エラーは無視する
				}
			}

			// A fresh prompt clears any earlier cancel, so BackupLoadTask sees only the answer to
			// this one.
			passwordInputCancelled = false;

			// パスワード入力ダイアログ作成
			DialogBuilder builder = new DialogBuilder();
			builder.setCancelable(false);

			View dialogView =
				mInflater.inflate(R.layout.dialog_confirm_password, null);
			TextView errorMessageView =
				(TextView) dialogView.findViewById(R.id.txt_error_message);
			TextView fileNameView = (TextView) dialogView.findViewById(R.id.txt_file_name);
			EditText editPassword = (EditText) dialogView.findViewById(R.id.edt_password);
			Button buttonOk = (Button) dialogView.findViewById(R.id.btn_ok);
			Button buttonCancel = (Button) dialogView.findViewById(R.id.btn_cancel);

			builder.setView(dialogView);
			confirmDialog = builder.create();

			// エラーメッセージ
			if (savedFile.getAttemptCount() <= 1) {
				errorMessageView.setVisibility(View.GONE);
			} else {
				errorMessageView.setVisibility(View.VISIBLE);
			}
			// ファイル名
			String nameCaption =
				getString(R.string.label_filename)
					+ getString(R.string.word_separator_backup_item_info);
			fileNameView.setText(nameCaption + savedFile.getFile().getName());

			// パスワード入力チェック
			editPassword.addTextChangedListener(new PromptPasswordTextWatcher(this, buttonOk));

			// OKボタンの無効化
			buttonOk.setEnabled(false);

			// OKボタンの処理
			buttonOk.setOnClickListener(new PromptPasswordOkClickListener(this, editPassword, savedFile));

			// キャンセルボタンの処理
			buttonCancel.setOnClickListener(new PromptPasswordCancelClickListener(this, savedFile));

			confirmDialog.show(getSupportFragmentManager(),
				CLASS_NAME,
				true);
		}
	}

	/**
	 * ダイアログを作成します。
	 */
	@Override
	protected MessageDialog onCreateMessageDialog(final int id, final Bundle data) {
		// Every dialog here with a button listener cannot be cancelled, so the user has to press
		// that button and its step runs. Most error dialogs without a listener can be cancelled
		// and close with OK.
		MessageDialog dlg;
		switch (id) {
		case DLG_NO_SDCARD: // SDディレクトリなし
			// The directory in the message comes from the sdcard_path preference, empty when that
			// is unset.
			String name = PreferenceManager.getDefaultSharedPreferences(mContext).getString("sdcard_path", "");
			dlg = new MessageDialog ();
			dlg.setTitle(R.string.title_error);
			dlg.setMessage(getString (R.string.message_unavailable_directory_retry, name));
			dlg.setCancelable(true);
			dlg.setPositiveButton(android.R.string.ok, null);
			break;
		case DLG_ERROR_FAILED_SET: // 設定失敗
			dlg = new MessageDialog ();
			dlg.setTitle(R.string.title_error);
			dlg.setMessageResource(R.string.message_failed_setting);
			dlg.setCancelable(true);
			dlg.setPositiveButton(android.R.string.ok, null);
			break;
		case DLG_NOT_CONNECTED:
			dlg = new MessageDialog ();
			dlg.setCancelable(false);
			dlg.setTitle(R.string.title_confirm);
			dlg.setMessageResource(R.string.message_error_not_connection);
			dlg.setPositiveButton(R.string.button_close, new NotConnectedCloseListener(this));
			break;
		case DLG_CLOUD_AUTH_FAILED:
			dlg = new MessageDialog ();
			dlg.setCancelable(false);
			dlg.setTitle(R.string.title_authorize_failed);
			dlg.setMessageResource(R.string.message_authorize_failed_detail);
			dlg.setIcon(android.R.drawable.ic_dialog_alert);
			dlg.setPositiveButton(R.string.button_ok, new AuthorizeFailedOkListener(this));
			break;
		case DLG_DC_DOWNLOAD_FAILED_DOWNLOAD:
			dlg = new MessageDialog ();
			dlg.setTitle(R.string.title_error);
			dlg.setMessageResource(R.string.message_unable_download);
			dlg.setCancelable(true);
			dlg.setPositiveButton(android.R.string.ok, null);
			break;
		case DLG_ERROR_FILE:
			dlg = new MessageDialog ();
			dlg.setTitle(R.string.title_error);
			dlg.setMessageResource(R.string.message_error_file);
			dlg.setCancelable(true);
			dlg.setPositiveButton(android.R.string.ok, null);
			break;
		case DLG_ERROR_NOT_CONNECTED_TO_WIFI:
			dlg = new MessageDialog ();
			dlg.setTitle(R.string.title_error);
			dlg.setMessageResource(R.string.message_not_connected_to_wifi);
			dlg.setCancelable(true);
			dlg.setPositiveButton(android.R.string.ok, null);
			break;
		case DLG_RESTORED_FILE_BROKEN:
			dlg = new MessageDialog ();
			dlg.setTitle(R.string.title_error);
			// Needs a bundle holding file_name. BackupLoadTask and SelectedBackupLoadCallback pass
			// the backup's name.
			dlg.setMessage(getString(R.string.message_invalid_backup_file, data.getString("file_name")));
			dlg.setCancelable(true);
			dlg.setPositiveButton(android.R.string.ok, null);
			break;
		case DLG_RESTORED_APP_FILE_BROKEN:
			dlg = new MessageDialog ();
			dlg.setTitle(R.string.title_error);
			dlg.setCancelable(false);
			// Shown by applyBackupEncoding when no metadata was read; its OK resets the menu with
			// no backup.
			dlg.setMessage(getString(R.string.message_broken_backup_file, data.getString("file_name")));
			dlg.setPositiveButton(android.R.string.ok, new BrokenBackupFileOkListener(this));
			break;
		case DLG_DIFFERENT_CONTENT_VERSION: // バージョンが相違
			dlg = new MessageDialog ();
			dlg.setTitle(R.string.label_caution);
			dlg.setCancelable(false);
			// The caution names the part that differs (version here, model below); its OK only
			// closes.
			dlg.setMessage(getString(R.string.format_different_content, getString(R.string.word_version)));
			dlg.setPositiveButton(android.R.string.ok, new DifferentVersionOkListener(this));
			break;
		case DLG_DIFFERENT_CONTENT_MODEL: // 機種が相違
			dlg = new MessageDialog ();
			dlg.setTitle(R.string.label_caution);
			dlg.setCancelable(false);
			dlg.setMessage(getString(R.string.format_different_content, getString(R.string.word_model)));
			dlg.setPositiveButton(android.R.string.ok, new DifferentModelOkListener(this));
			break;
		case DLG_RESTORE_CONFIRM:
			dlg = new MessageDialog ();
			dlg.setIcon(android.R.drawable.ic_dialog_info);
			dlg.setTitle(R.string.title_confirm);
			dlg.setCancelable(false);
			dlg.setMessage(getString(R.string.message_starts_restore));
			dlg.setNegativeButton(R.string.button_cancel, new RestoreConfirmCancelListener(this));
			dlg.setPositiveButton(android.R.string.ok, new RestoreConfirmOkListener(this));
			break;
		case DLG_DOCOMO_BACKUP_UNAVAILABLE:
			dlg = new MessageDialog ();
			dlg.setTitle(R.string.title_error);
			dlg.setCancelable(false);
			dlg.setMessageResource(R.string.message_docomo_backup_unavailable);
			dlg.setPositiveButton(android.R.string.ok, new DocomoBackupUnavailableOkListener(this));
			break;
		case DLG_START_IMPORT:
			dlg = new MessageDialog ();
			dlg.setCancelable(false);
			dlg.setTitle(R.string.title_confirm);
			dlg.setMessageResource(R.string.message_start_import);
			dlg.setIcon(android.R.drawable.ic_dialog_alert);
			dlg.setPositiveButton(R.string.button_ok, new StartImportOkListener(this));
			dlg.setNegativeButton(R.string.button_cancel, new StartImportCancelListener(this));
			break;
		case DLG_IMPORT_CALENDAR_NOT_FOUND:
			dlg = new MessageDialog ();
			dlg.setCancelable(false);
			dlg.setTitle(R.string.title_confirm);
			dlg.setMessageResource(R.string.message_import_calendar_not_found);
			dlg.setIcon(android.R.drawable.ic_dialog_alert);
			dlg.setPositiveButton(R.string.button_ok, new CalendarNotFoundOkListener(this));
			dlg.setNegativeButton(R.string.button_cancel, new CalendarNotFoundCancelListener(this));
			break;
		case DLG_MISMATCH:
			dlg = new MessageDialog ();
			dlg.setTitle(R.string.title_caution);
			dlg.setCancelable(false);
			dlg.setMessageResource(R.string.message_mismatch);
			dlg.setPositiveButton(android.R.string.ok, new MismatchOkListener(this));
			break;
		case DLG_DSB_AUTH_FAILED:
			dlg = new MessageDialog ();
			dlg.setCancelable(false);
			dlg.setTitle(R.string.title_authorize_failed);
			dlg.setMessageResource(R.string.message_error_data_save_box_login);
			dlg.setPositiveButton(R.string.button_close, new DataSaveBoxAuthFailedCloseListener(this));
			break;
		case DLG_DSB_OFF:
			dlg = new MessageDialog ();
			dlg.setCancelable(false);
			dlg.setTitle(R.string.title_confirm);
			dlg.setMessageResource(R.string.message_error_cloud_settings_off);
			dlg.setPositiveButton(R.string.button_close, new CloudSettingsOffCloseListener(this));
			break;
		case DLG_DSB_LOGIN_ERROR:
			dlg = new MessageDialog ();
			dlg.setCancelable(false);
			dlg.setTitle(R.string.title_confirm);
			dlg.setMessageResource(R.string.message_error_data_save_box_login);
			dlg.setPositiveButton(R.string.button_close, new DataSaveBoxLoginErrorCloseListener(this));
			break;
		case DLG_DSB_DOWNLOAD_FAILED_CONNECTION:
			dlg = new MessageDialog ();
			dlg.setCancelable(false);
			dlg.setTitle(R.string.title_error);
			dlg.setMessageResource(R.string.message_error_data_save_box_connection_timeout);
			dlg.setPositiveButton(R.string.button_close, new ConnectionTimeoutCloseListener(this));
			break;
		case DLG_DSB_DOWNLOAD_FAILED_OTHER:
			dlg = new MessageDialog ();
			dlg.setCancelable(false);
			dlg.setTitle(R.string.title_error);
			dlg.setMessageResource(R.string.message_error_data_save_box_other);
			dlg.setPositiveButton(R.string.button_close, new DataSaveBoxOtherErrorCloseListener(this));
			break;
		case DLG_DSB_RESTORE_NOT_FOUND:
			dlg = new MessageDialog ();
			dlg.setTitle(R.string.title_error);
			dlg.setMessageResource(R.string.message_error_no_restore_files);
			dlg.setCancelable(false);
			dlg.setPositiveButton(R.string.button_close, new NoRestoreFilesCloseListener(this));
			break;
		case DLG_DSB_DOWNLOAD_FAILED_WORK_FOLDER:
			dlg = new MessageDialog ();
			dlg.setCancelable(false);
			dlg.setTitle(R.string.title_confirm);
			dlg.setMessageResource(R.string.message_error_data_save_box_work_folder);
			dlg.setPositiveButton(R.string.button_close, new WorkFolderErrorCloseListener(this));
			break;
		case DLG_DSB_MESSAGE_HOWTO:
			dlg = new MessageDialog ();
			dlg.setCancelable(false);
			dlg.setTitle(R.string.title_confirm);
			dlg.setMessageResource(R.string.message_data_save_box_settings_assist);
			dlg.setPositiveButton(R.string.button_ok, new SettingsAssistOkListener(this));
			break;
		case DLG_BROWSER_NOT_ENABLED:
			dlg = new MessageDialog ();
			dlg.setCancelable(false);
			dlg.setTitle(R.string.title_error);
			dlg.setMessageResource(R.string.message_not_enabled_any_browsers);
			dlg.setPositiveButton(R.string.button_ok, null);
			break;
		case DLG_BAD_REQUEST_FOR_DROPBOX:
			dlg = new MessageDialog ();
			dlg.setTitle(R.string.title_error);
			// The HTTP status follows the message in parentheses, for example "(429)" after the
			// request-limit text.
			dlg.setMessage(getString(R.string.message_dropbox_code_400) + "(400)");
			dlg.setCancelable(true);
			dlg.setPositiveButton(android.R.string.ok, null);
			break;
		case DLG_UNAUTHORIZED_FOR_DROPBOX:
			dlg = new MessageDialog ();
			dlg.setTitle(R.string.title_error);
			dlg.setMessage(getString(R.string.message_re_authentication) + "(401)");
			dlg.setCancelable(true);
			dlg.setPositiveButton(android.R.string.ok, null);
			break;
		case DLG_NOT_FOUND_FOR_DROPBOX:
			dlg = new MessageDialog ();
			dlg.setTitle(R.string.title_error);
			dlg.setMessage(getString(R.string.message_not_found_file) + "(404)");
			dlg.setCancelable(true);
			dlg.setPositiveButton(android.R.string.ok, null);
			break;
		case DLG_REQUEST_LIMIT_FOR_DROPBOX:
			dlg = new MessageDialog ();
			dlg.setTitle(R.string.title_error);
			dlg.setMessage(getString(R.string.message_retry_new_item) + "(429)");
			dlg.setCancelable(true);
			dlg.setPositiveButton(android.R.string.ok, null);
			break;
		case DLG_SERVICE_UNAVAILABLE_FOR_DROPBOX:
			dlg = new MessageDialog ();
			dlg.setTitle(R.string.title_error);
			dlg.setMessage(getString(R.string.message_dropbox_code_503) + "(503)");
			dlg.setCancelable(true);
			dlg.setPositiveButton(android.R.string.ok, null);
			break;
		case DLG_INSUFFICIENT_STORAGE_FOR_DROPBOX:
			dlg = new MessageDialog ();
			dlg.setTitle(R.string.title_error);
			dlg.setMessage(getString(R.string.message_dropbox_code_507) + "(507)");
			dlg.setCancelable(true);
			dlg.setPositiveButton(android.R.string.ok, null);
			break;
		case DLG_OTHER_ERROR_FOR_DROPBOX:
			dlg = new MessageDialog ();
			dlg.setTitle(R.string.title_error);
			dlg.setMessageResource(R.string.message_dropbox_code_etc);
			dlg.setCancelable(true);
			dlg.setPositiveButton(android.R.string.ok, null);
			break;
		case DLG_ERROR_FROM_GOOGLE:
			dlg = new MessageDialog ();
			dlg.setTitle(R.string.title_error);
			dlg.setMessage(getString(R.string.message_googledrive_code_400) + "(400)");
			dlg.setCancelable(true);
			dlg.setPositiveButton(android.R.string.ok, null);
			break;
		case DLG_ERROR_AUTHENTICATION_FOR_GOOGLE:
			dlg = new MessageDialog ();
			dlg.setTitle(R.string.title_error);
			dlg.setMessage(getString(R.string.message_re_authentication_for_googledrive) + "(401)");
			dlg.setCancelable(true);
			dlg.setPositiveButton(android.R.string.ok, null);
			break;
		case DLG_NOT_FOUND_FOR_GOOGLE:
			dlg = new MessageDialog ();
			dlg.setTitle(R.string.title_error);
			dlg.setMessage(getString(R.string.message_not_found_file) + "(404)");
			dlg.setCancelable(true);
			dlg.setPositiveButton(android.R.string.ok, null);
			break;
		case DLG_SERVICE_UNAVAILABLE_FOR_GOOGLE:
			dlg = new MessageDialog ();
			dlg.setTitle(R.string.title_error);
			dlg.setMessage(getString(R.string.message_googledrive_code_503) + "(503)");
			dlg.setCancelable(true);
			dlg.setPositiveButton(android.R.string.ok, null);
			break;
		case DLG_ERROR_ETC_FOR_GOOGLE:
			dlg = new MessageDialog ();
			dlg.setTitle(R.string.title_error);
			dlg.setMessageResource(R.string.message_googledrive_code_etc);
			dlg.setCancelable(true);
			dlg.setPositiveButton(android.R.string.ok, null);
			break;
		case DLG_DSB_FAILURE:
			dlg = new MessageDialog ();
			dlg.setTitle(R.string.title_error);
			dlg.setMessageResource(R.string.message_failed_operation);
			dlg.setCancelable(true);
			dlg.setPositiveButton(android.R.string.ok, null);
			break;
		case DLG_CANT_GET_SERVICES_LIST: // クラウドサービス情報取得失敗エラー
			dlg = new MessageDialog ();
			dlg.setCancelable(false);
			dlg.setTitle(R.string.title_error);
			dlg.setMessageResource(R.string.message_service_list_failed);
			dlg.setPositiveButton(android.R.string.ok, new ServiceListFailedOkListener(this));
			break;
		case DLG_HISTORY_ERROR:
			dlg = new MessageDialog ();
			dlg.setCancelable(false);
			dlg.setTitle(R.string.title_error);
			dlg.setMessageResource(R.string.label_error_readable_history_database);
			dlg.setPositiveButton(R.string.button_ok, null);
			break;
		case DLG_ERROR_BROKEN_ZIP_FILE:
			dlg = new MessageDialog ();
			dlg.setCancelable(false);
			dlg.setTitle(R.string.title_error);
			dlg.setMessageResource(R.string.message_zip_file_broken);
			dlg.setNegativeButton(R.string.button_back, null);
			break;
		case DLG_DSB_OLD_ACCOUNT:
			dlg = new MessageDialog ();
			dlg.setCancelable(false);
			dlg.setTitle(R.string.title_information);
			dlg.setMessageResource(R.string.message_data_save_box_old_account);
			// Only a close button with the OK label.
			dlg.setCloseButton(R.string.button_ok);
			break;
		case DLG_CANT_GET_SERVICES_LIST_WITH_STATUS: {
			dlg = new MessageDialog ();
			dlg.setCancelable(false);
			dlg.setTitle(R.string.title_error);
			// Needs bundle_status_code in the bundle; its value is shown in parentheses after the
			// message.
			dlg.setMessage(getString(R.string.message_service_list_failed) + "(" + data.getInt("bundle_status_code") + ")");
			dlg.setPositiveButton(android.R.string.ok, new ServiceListStatusOkListener(this));
			break;
		}
		default:
			dlg = super.onCreateMessageDialog(id, data);
			break;
		}

		return dlg;
	}

	/**
	 * バックアップデータを復元対象として読み込みます。
	 */
	private Exception restoreBackupData(final String backupUid, final int folderId,
		final String fileName) {

		// Refills every restore table for one backup and returns the failure instead of throwing,
		// or null on success. It runs on worker threads. A returned exception ends the outer
		// transaction unmarked, so the deletes are rolled back too and the previous tables stay.
		SQLiteDatabase database = null;

		// Cleared first so that applyBackupEncoding can tell that neither zip gave metadata.
		this.backupMetadata = null;

		try {
			database = this.dbHelper.getWritableDatabase();
			// The deletes below and every insert share this transaction. Only the
			// setTransactionSuccessful at the end commits them.
			database.beginTransaction();

			// 復元対象情報初期化
			database.execSQL("DELETE FROM t_restore_standard_app_data");
			database.execSQL("DELETE FROM t_restore_user_app_data");
			database.execSQL("DELETE FROM t_restore_user_application");
			database.execSQL("DELETE FROM t_restore_image");
			database.execSQL("DELETE FROM t_restore_audio");
			database.execSQL("DELETE FROM t_restore_video");
			database.execSQL("DELETE FROM t_restore_document");
			database.execSQL("DELETE FROM t_restore_meta_file");

			// 標準アプリデータを登録
			if (pcRestoreAppData) {
				// pcRestoreAppData defaults to true, so outside PC mode the standard rows are
				// always entered.
				insertStandardAppRows(database, backupUid);
			}

			// マルチクラウドメタファイルを登録
			if (this.storageType == 14) {
				// The cloud's files are grouped by type for this device, falling back to this
				// phone's id, and all of them go into the meta table. The ignore bits are cleared
				// so every media kind starts chosen.
				if (this.deviceId == null) {
					this.deviceId = CloudServiceUtil.getDeviceId(mContext);
				}

				List<MetaFile>[] lists = MultiCloudRestoreUtil.groupFilesByType(mContext, this.deviceId);
				for (List<MetaFile> list : lists) {
					MultiCloudRestoreUtil.insertMetaFiles(database, list);
				}
				ignoreMediaSet.clear();
			}

			// ユーザーアプリデータ（ZIP内にデータがあるもの）
			Map<String, String[]> userAppDataRows = new HashMap<String, String[]>();

			LocalZipSource backupAppData = null;
			LocalZipSource backupMediaData = null;
			try {
				String password = BackupApplication.archivePassword;
				File file;
				// PC mode takes the app zip by name from JsBackupPcProvider. Otherwise getAppFile
				// prefers the zip picked in the file list.
				if (this.isPcConnection) {
					file = JsBackupPcProvider.getModePrivateAppFile(getApplicationContext(), fileName);
				} else {
					file = this.getAppFile(folderId, fileName);
				}

				// A missing zip, or one longer than 4294967296 bytes (4 GiB), is skipped without
				// error, and its rows are simply absent.
				if (file != null && file.exists() && file.length() <= 4294967296L) {
					backupAppData = LocalZipSource.openZipWithPassword(mContext, file, password);
					// The media zip's metadata, read later, overwrites this one, so it wins when
					// both zips exist.
					this.backupMetadata = CsvBackupUtils.readMetadata(backupAppData);
					if (this.pcRestoreUserAppData) {
						au.com.bytecode.opencsv.CSVReader userAppDataCsv = null;
						try {
							InputStream reader =
								backupAppData.getLocalSource(BackupUtils.getCsvPath("user_app_data_cursor"));
							if (reader != null) {
								userAppDataCsv = BackupUtils.createCsvReader(reader);
								List<String[]> rows = userAppDataCsv.readAll();
								// subList(1, …) drops the CSV header row, so each CSV must have at
								// least that row.
								rows = rows.subList(1, rows.size());
								for (final String[] row : rows) {
									// A row counts only when its file (column 4) is in this zip.
									// Rows are keyed by package (column 1), so a later row for the
									// same package replaces an earlier one, and media zip rows
									// override app zip rows.
									if (backupAppData.hasEntry(BackupUtils.getCsvPath(row[4]))) {
										userAppDataRows.put(row[1], row);
									}
								}
							}
						} catch (ZipException e) {
							// A ZipException is rethrown untouched so the outer catch returns it;
							// other failures are logged first.
							throw e;
						} catch (Exception e) {
							Log.e(CLASS_NAME, e.getMessage(), e);
							throw e;
						} finally {
							if (userAppDataCsv != null) {
								userAppDataCsv.close();
							}
						}
					}
				}

				// メディアバックアップデータを展開
				file = this.getMediaFile(folderId, fileName);
				// Opened with the same archive password as the app zip.
				if (file != null && file.exists() && file.length() <= 4294967296L) {
					InputStream apkIs = null;
					InputStream soundIs = null;
					InputStream documentIs = null;
					try {
						backupMediaData = LocalZipSource.openZipWithPassword(mContext, file, password);

						this.backupMetadata = CsvBackupUtils.readMetadata(backupMediaData);

						au.com.bytecode.opencsv.CSVReader userAppDataCsv = null;
						try {
							InputStream reader =
								backupMediaData.getLocalSource(BackupUtils.getCsvPath("user_app_data_file"));
							if (reader != null) {
								userAppDataCsv = BackupUtils.createCsvReader(reader);
								List<String[]> rows = userAppDataCsv.readAll();
								rows = rows.subList(1, rows.size());
								for (final String[] row : rows) {
									if (backupMediaData.hasEntry(BackupUtils.getCsvPath(row[4]))) {
										userAppDataRows.put(row[1], row);
									}
								}
							}
						} catch (ZipException e) {
							throw e;
						} catch (Exception e) {
							Log.e(CLASS_NAME, e.getMessage(), e);
							throw e;
						} finally {
							if (userAppDataCsv != null) {
								userAppDataCsv.close();
							}
						}

						// ユーザーアプリデータ（.apkファイル）の登録
						apkIs = backupMediaData.getLocalSource(BackupUtils.getCsvPath("apk"));
						if (apkIs != null) {
							au.com.bytecode.opencsv.CSVReader commCSV = BackupUtils.createCsvReader(apkIs);
							// Each CSV goes in through its own nested transaction. An insert
							// failure ends it unmarked and the exception leaves through the outer
							// catch, so the whole load rolls back.
							database.beginTransaction();
							try {
								List<String[]> rows = commCSV.readAll();
								rows = rows.subList(1, rows.size());
								for (String[] row : rows) {
									insertUserApplicationRow(database, backupMediaData, row);
								}

								database.setTransactionSuccessful();
							} finally {
								database.endTransaction();
								commCSV.close();
							}
						}

						// 音楽データの登録
						soundIs = backupMediaData.getLocalSource(BackupUtils.getCsvPath("media_audios"));
						if (soundIs != null) {
							au.com.bytecode.opencsv.CSVReader commCSV = BackupUtils.createCsvReader(soundIs);
							database.beginTransaction();
							try {
								List<String[]> rows = commCSV.readAll();
								rows = rows.subList(1, rows.size());
								for (String[] row : rows) {
									insertAudioRow(database, backupMediaData, row);
								}

								database.setTransactionSuccessful();
							} finally {
								database.endTransaction();
								commCSV.close();
							}
						}

						// 静止画データの登録
						InputStream entry =
							backupMediaData.getLocalSource(BackupUtils.getCsvPath("media_images"));
						if (entry != null) {
							au.com.bytecode.opencsv.CSVReader commCSV = BackupUtils.createCsvReader(entry);

							database.beginTransaction();
							try {
								List<String[]> rows = commCSV.readAll();
								rows = rows.subList(1, rows.size());
								for (String[] row : rows) {
									insertImageRow(database, backupMediaData, row);
								}

								database.setTransactionSuccessful();
							} finally {
								database.endTransaction();
								commCSV.close();
							}
						}

						// 動画データの登録
						InputStream entry2 =
							backupMediaData.getLocalSource(BackupUtils.getCsvPath("media_videos"));
						if (entry2 != null) {
							au.com.bytecode.opencsv.CSVReader commCSV = BackupUtils.createCsvReader(entry2);

							database.beginTransaction();
							try {
								List<String[]> rows = commCSV.readAll();
								rows = rows.subList(1, rows.size());
								for (String[] row : rows) {
									insertVideoRow(database, backupMediaData, row);
								}

								database.setTransactionSuccessful();
							} finally {
								database.endTransaction();
								commCSV.close();
							}
						}

						// ドキュメントデータの登録
						documentIs = backupMediaData.getLocalSource(BackupUtils.getCsvPath("media_documents"));
						if (documentIs != null) {
							au.com.bytecode.opencsv.CSVReader commCSV = BackupUtils.createCsvReader(documentIs);
							database.beginTransaction();
							try {
								List<String[]> rows = commCSV.readAll();
								rows = rows.subList(1, rows.size());
								for (String[] row : rows) {
									insertDocumentRow(database, backupMediaData, row);
								}

								database.setTransactionSuccessful();
							} finally {
								database.endTransaction();
								commCSV.close();
							}
						}
					} finally {
						// The zip sources themselves are released in the outer finally, after the
						// user app data rows below have used them.
						if (apkIs != null) {
							apkIs.close();
						}
						if (soundIs != null) {
							soundIs.close();
						}
						if (documentIs != null) {
							documentIs.close();
						}
					}
				}

				// ユーザーアプリデータの登録
				for (final String[] row : userAppDataRows.values()) {
					// User app data rows go in last, after both zips are read, because each row is
					// checked against both.
					insertUserAppDataRow(database, backupAppData, backupMediaData, row, backupUid);
				}
			} catch (ZipException e) {
				// A zip failure is returned after the zips are released, and the outer finally
				// rolls the tables back.
				return e;
			} finally {
				if (backupAppData != null) {
					backupAppData.release();
				}
				if (backupMediaData != null) {
					backupMediaData.release();
				}
			}

			database.setTransactionSuccessful();
			return null;
		} catch (IOException e) {
			Log.e(CLASS_NAME, "error occured", e);
			return e;
		} catch (Exception e) {
			Log.e(CLASS_NAME, "error occured", e);
			return e;
		} finally {
			if (database != null) {
				database.endTransaction();
			}
		}
	}

	/**
	 * バックアップファイル依存値の設定を適用します.
	 *
	 * @param fileName バックアップファイル名
	 */
	final void applyBackupEncoding(final String fileName) {

		// Without metadata the broken-file dialog shows and nothing else changes. Otherwise the
		// zip encoding comes from the metadata, else from old_zip_encoding, else from the locale,
		// else UTF-8. For example, a device set to en_US with no stored value gets UTF-8.
		if (this.backupMetadata == null) {
			Bundle data = new Bundle();
			data.putString("file_name", fileName);
			showMessageDialog(DLG_RESTORED_APP_FILE_BROKEN, data);
		} else {
			String ezte = "";
			SharedPreferences preferences = PreferenceUtil.getPreferences(mContext);
			if (this.backupMetadata.getZipEncoding() != null && !this.backupMetadata.getZipEncoding().equals("")) {
				ezte = this.backupMetadata.getZipEncoding();
			}

			// Zipエンコード
			if (ezte.equals("")) {
				// An empty old_zip_encoding also falls through to the locale.
				if (preferences.contains("old_zip_encoding")) {
					ezte = preferences.getString("old_zip_encoding", "");
				}
			}
			// ja_JP, zh_CN, zh_TW, ko_KR and ru_RU take entries 1 to 5 of encode_value; entry 0 is
			// never used here.
			if (ezte.equals("")) {
				String[] localeEncodeValues = getResources().getStringArray(R.array.encode_value);
				Map<String, String> localeEncodes = new HashMap<String, String>();
				localeEncodes.put(Locale.JAPAN.toString(), localeEncodeValues[1]);
				localeEncodes.put(Locale.CHINA.toString(), localeEncodeValues[2]);
				localeEncodes.put(Locale.TRADITIONAL_CHINESE.toString(), localeEncodeValues[3]);
				localeEncodes.put(Locale.KOREA.toString(), localeEncodeValues[4]);
				localeEncodes.put("ru_RU", localeEncodeValues[5]);
				String localeString = Locale.getDefault().toString();
				if (localeEncodes.containsKey(localeString)) {
					ezte = localeEncodes.get(localeString);
				} else {
					ezte = "UTF-8";
				}
			}

			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("zip_encoding", ezte);
			// A failed commit throws PreferenceCommitException on the calling thread, which here
			// is the UI thread.
			if (!edit.commit()) {
				throw new PreferenceCommitException();
			}

			// Kept for refreshMenu's model and release check.
			this.model = this.backupMetadata.getModel();
			this.sdkRelease = this.backupMetadata.getSdkRelease();
		}
	}

	/**
	 * 標準アプリデータ行を挿入します。
	 */
	private void insertStandardAppRows(final SQLiteDatabase database, final String backupUid) {
		// Copies this backup's history detail rows of group type 2 with a result flag other than
		// 2, ordered by detail id, into t_restore_standard_app_data, all selected and present. A
		// failed insert throws, and restoreBackupData returns that failure.
		Cursor cursor = null;
		try {
			// 復元対象（標準アプリ）
			final String[] targetColumns =
				new String[] {
						HistoryDetailColumns._ID.name,
						HistoryDetailColumns.DATA_TYPE.name,
						HistoryDetailColumns.DATA_COUNT.name
				};
			cursor =
				database
					.query(
						"t_history_detail",
						targetColumns,
						HistoryDetailColumns.UID + " = ? AND "
							+ HistoryDetailColumns.DATA_GROUP_TYPE.name + " = ? AND "
							+ HistoryDetailColumns.RESULT_FLAG.name + " <> ? ",
						new String[] {
								backupUid, Integer.toString(2),
								String.valueOf(2)
						},
						null,
						null,
						HistoryDetailColumns._ID.name);
			for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				values.put(RestoreStandardAppDataColumns.DATA_TYPE.name, cursor.getInt(1));
				values.put(RestoreStandardAppDataColumns.DISPLAY_NAME.name, this.storageNameResolver.getTypeTitle(cursor.getInt(1)));
				values.put(RestoreStandardAppDataColumns.DATA_COUNT.name, cursor.getInt(2));
				values.put(RestoreStandardAppDataColumns.SELECTED_FLAG.name, 1);
				values.put(RestoreStandardAppDataColumns.ENTRY_EXISTS.name, 1);

				long rowId = database.insert("t_restore_standard_app_data", null, values);

				// insert returns -1 on failure, so any row id below 1 ends the load.
				if (rowId < 1) {
					throw new RuntimeException(getString(R.string.message_failed_to_load_backup_detail));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * ユーザーアプリケーション行を挿入します.
	 */
	private void insertUserApplicationRow(final SQLiteDatabase database, final LocalZipSource backupMediaData,
		final String[] row) {
		// The package is in column 1 and the name in column 2, and the apk entry path comes from
		// the package.
		ContentValues values = new ContentValues();

		String apkZipEntry = BackupUtils.getApkPath(row[1]);
		values.put(RestoreUserApplicationColumns.PACKAGE_NAME.name, row[1]);
		values.put(RestoreUserApplicationColumns.DISPLAY_NAME.name, row[2]);
		values.put(RestoreUserApplicationColumns.ENTRY_NAME.name, apkZipEntry);
		// An apk that cannot be measured in the media zip (getEntryInfo throwing, or returning
		// null) is still listed, unselected, with size 0 and ENTRY_EXISTS 0.
		try {
			values.put(RestoreUserApplicationColumns.ENTRY_EXISTS.name, 1);
			values.put(RestoreUserApplicationColumns.SELECTED_FLAG.name, 1);
			values.put(RestoreUserApplicationColumns.SIZE.name, backupMediaData.getEntryInfo(apkZipEntry).getSize());
		} catch (Exception e) {
			values.put(RestoreUserApplicationColumns.ENTRY_EXISTS.name, 0);
			values.put(RestoreUserApplicationColumns.SELECTED_FLAG.name, 0);
			values.put(RestoreUserApplicationColumns.SIZE.name, 0);
		}

		long rowId = database.insert("t_restore_user_application", null, values);

		if (rowId < 1) {
			throw new RuntimeException(getString(R.string.message_failed_to_load_backup_detail));
		}
	}

	/**
	 * 音楽データ行を挿入します。
	 */
	private void insertAudioRow(final SQLiteDatabase database, final LocalZipSource backupMediaData,
		final String[] row) {
		// Name from column 9, entry from column 3 under audio, size from column 5 or "0". The zip
		// is not checked, so every row is marked present and selected.
		ContentValues values = new ContentValues();
		values.put(RestoreAudioColumns.DISPLAY_NAME.name, row[9]);
		values.put(RestoreAudioColumns.ENTRY_NAME.name, BackupUtils.getMediaPath("audio", row[3]));
		values.put(RestoreAudioColumns.SIZE.name, row[5] == null ? "0" : row[5]);
		values.put(RestoreAudioColumns.SELECTED_FLAG.name, 1);
		values.put(RestoreAudioColumns.ENTRY_EXISTS.name, 1);
		long rowId = database.insert("t_restore_audio", null, values);

		if (rowId < 1) {
			throw new RuntimeException(getString(R.string.message_failed_to_load_backup_detail));
		}
	}

	/**
	 * 静止画データ行を挿入します。
	 */
	private void insertImageRow(final SQLiteDatabase database, final LocalZipSource backupMediaData,
		final String[] row) {
		// Name from column 5, path from column 3, size from column 4. A size that is not a number
		// becomes 0: "2048" gives 2048, "12ab" gives 0.
		String id = row[5];
		String path = row[3];
		Long size;
		try {
			size = Long.valueOf(row[4]);
		} catch (Exception e) {
			size = 0L;
		}

		ContentValues values = new ContentValues();
		values.put(RestoreImageColumns.DISPLAY_NAME.name, id);
		values.put(RestoreImageColumns.ENTRY_NAME.name, BackupUtils.getMediaPath("image", path));
		values.put(RestoreImageColumns.SIZE.name, size == null ? 0L : size);
		values.put(RestoreImageColumns.SELECTED_FLAG.name, 1);
		values.put(RestoreImageColumns.ENTRY_EXISTS.name, 1);

		long rowId = database.insert("t_restore_image", null, values);

		if (rowId < 1) {
			throw new RuntimeException(getString(R.string.message_failed_to_load_backup_detail));
		}
	}

	/**
	 * 動画データ行を挿入します。
	 */
	private void insertVideoRow(final SQLiteDatabase database, final LocalZipSource backupMediaData,
		final String[] row) {
		// Unlike images and documents, column 4 is the name and column 5 the size here.
		String id = row[4];
		String path = row[3];
		Long size;
		try {
			size = Long.valueOf(row[5]);
		} catch (Exception e) {
			size = 0L;
		}

		ContentValues values = new ContentValues();
		values.put(RestoreImageColumns.DISPLAY_NAME.name, id);
		values.put(RestoreImageColumns.ENTRY_NAME.name, BackupUtils.getMediaPath("video", path));
		values.put(RestoreVideoColumns.SIZE.name, size == null ? 0L : size);
		values.put(RestoreVideoColumns.SELECTED_FLAG.name, 1);
		values.put(RestoreVideoColumns.ENTRY_EXISTS.name, 1);

		long rowId = database.insert("t_restore_video", null, values);

		if (rowId < 1) {
			throw new RuntimeException(getString(R.string.message_failed_to_load_backup_detail));
		}
	}

	/**
	 * ドキュメントデータ行を挿入します。
	 */
	private void insertDocumentRow(final SQLiteDatabase database, final LocalZipSource backupMediaData,
		final String[] row) {
		// Same column layout as images: name from column 5, path from column 3, size from column
		// 4.
		String id = row[5];
		String path = row[3];
		Long size;
		try {
			size = Long.valueOf(row[4]);
		} catch (Exception e) {
			size = 0L;
		}

		ContentValues values = new ContentValues();
		values.put(RestoreDocumentColumns.DISPLAY_NAME.name, id);
		values.put(RestoreDocumentColumns.ENTRY_NAME.name, BackupUtils.getMediaPath("document", path));
		values.put(RestoreDocumentColumns.SIZE.name, size == null ? 0L : size);
		values.put(RestoreDocumentColumns.SELECTED_FLAG.name, 1);
		values.put(RestoreDocumentColumns.ENTRY_EXISTS.name, 1);

		long rowId = database.insert("t_restore_document", null, values);

		if (rowId < 1) {
			throw new RuntimeException(getString(R.string.message_failed_to_load_backup_detail));
		}
	}

	/**
	 * ユーザーアプリデータ（アプリ内データ）を登録します.
	 */
	private void insertUserAppDataRow(final SQLiteDatabase database, final LocalZipSource backupAppData,
		final LocalZipSource backupMediaData, final String[] row, String backupUid) {
		// Enters one user app data row, selected only when its CSV file is in either zip. Any
		// exception from the zip check or the insert is caught here, and that row is then absent.
		ContentValues values = new ContentValues();

		String fileName = BackupUtils.getCsvPath(row[4]);
		boolean fileExsitOnZip = false;

		values.put(RestoreUserAppDataColumns.PACKAGE_NAME.name, row[1]);
		values.put(RestoreUserAppDataColumns.DISPLAY_NAME.name, row[5]);

		Cursor cursor = null;
		int syncType = 0;
		try {
			// Group type 64 is the user app data flag that listRestoreTables also uses. Its detail
			// count goes into DATA_COUNT, 0 when this backup has none.
			cursor = database.query("t_history_detail", new String[] { HistoryDetailColumns.DATA_COUNT.name },
					HistoryDetailColumns.DATA_GROUP_TYPE.name + " = ? And " + HistoryDetailColumns.UID.name + " = ?",
					new String[] { String.valueOf(64), backupUid }, null, null, null);
			cursor.moveToFirst();
			if (cursor.getCount() != 0) {
				syncType = cursor.getInt(0);
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		try {
			// The app zip is checked before the media zip.
			if (backupAppData != null && backupAppData.hasEntry(fileName)) {
				fileExsitOnZip = backupAppData.hasEntry(fileName);
			} else if (backupMediaData != null && backupMediaData.hasEntry(fileName)) {
				fileExsitOnZip = backupMediaData.hasEntry(fileName);
			}

			if (fileExsitOnZip) {
				values.put(RestoreUserAppDataColumns.ENTRY_EXISTS.name, 1);
				values.put(RestoreUserAppDataColumns.SELECTED_FLAG.name, 1);
			} else {
				values.put(RestoreUserAppDataColumns.ENTRY_EXISTS.name, 0);
				values.put(RestoreUserAppDataColumns.SELECTED_FLAG.name, 0);
				values.put(RestoreUserAppDataColumns.DATA_COUNT.name, syncType);
			}

			values.put(RestoreUserAppDataColumns.DATA_COUNT.name, syncType);

			long rowId = database.insert("t_restore_user_app_data", null, values);

			if (rowId < 1) {
				throw new RuntimeException(getString(R.string.message_failed_to_load_backup_detail));
			}
		} catch (Exception e) {}
	}

	/**
	 * ダイアログを作成します。
	 */
	@Override
	protected MessageDialog onCreateExclamationDialog(final int id, final Bundle data) {
		// Builds only the two selection errors raised by the Start listener; other ids go to the
		// base class.
		MessageDialog dlg;
		switch (id) {
		case DLG_ERROR_NOT_SELECT_RESTORE_FILE:
			dlg = new MessageDialog();
			dlg.setCancelable(true);
			dlg.setMessageResource(R.string.message_restore_not_selected);
			dlg.setPositiveButton(R.string.button_ok, null);
			break;
		case DLG_ERROR_NOT_SELECT_RESTORE_TARGET:
			dlg = new MessageDialog();
			dlg.setCancelable(true);
			dlg.setMessageResource(R.string.message_restore_not_target_selected);
			dlg.setPositiveButton(R.string.button_ok, null);
			break;
		default:
			dlg = super.onCreateExclamationDialog(id, data);
			break;
		}
		return dlg;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isActiveWindow is false from onPause until the next onResume.
		this.isActiveWindow = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.isActiveWindow = true;
	}

	/**
	 * 復元リストのカーソルを構築します。
	 */
	private MergeCursor buildRestoreListCursor(SQLiteDatabase database) {
		// Merges, for each group that has rows, a header row and that group's rows. Groups come in
		// a fixed order: standard app data, user app data, apps, images, audio, video, documents.
		// In PC mode the calling thread first waits five seconds.
		if (isPcConnection) {
			try {
				Thread.sleep(5000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Every query below yields these nine columns in this order. Row type 1 is a group header
		// and 2 an item, and the error column holds ENTRY_EXISTS.
		final String[] columnNames =
			new String[] { "_id", "group_type", "data_type", "row_type", "selected", "display_name",
					"data_count", "size", "error" };

		List<Cursor> cursors = new ArrayList<Cursor>();

		Cursor standardAppCursor = null;
		Cursor userAppCursor = null;
		Cursor userApplicationCursor = null;
		Cursor imageCursor = null;
		Cursor audioCursor = null;
		Cursor videoCursor = null;
		Cursor documentCursor = null;
		try {
			// 標準アプリデータの処理
			standardAppCursor =
				database.rawQuery("SELECT "
					+ RestoreStandardAppDataColumns._ID.name + ", 1, "
					+ RestoreStandardAppDataColumns.DATA_TYPE.name + ", 2, "
					+ RestoreStandardAppDataColumns.SELECTED_FLAG.name + ", "
					+ RestoreStandardAppDataColumns.DISPLAY_NAME.name + ", "
					+ RestoreStandardAppDataColumns.DATA_COUNT.name + ", null ,"
					+ RestoreStandardAppDataColumns.ENTRY_EXISTS.name
					+ "  FROM t_restore_standard_app_data ORDER BY "
					+ RestoreStandardAppDataColumns._ID.name, null);

			MatrixCursor groupStandardApp = null;
			try {
				if (standardAppCursor.getCount() > 0) {
					groupStandardApp = new MatrixCursor(columnNames);
					// A header row: id 1, the group type, data type 0, row type 1, selected 1 and
					// the group title. Group types are 1 standard, 6 user app data, 2 apps, 3
					// images, 4 audio, 5 video and 7 documents.
					groupStandardApp.addRow(new Object[] {
							1, 1, 0, 1, 1,
							getString(R.string.label_system_app_data), null, null, null });

					cursors.add(groupStandardApp);
					cursors.add(standardAppCursor);
				}
			} finally {
				if (groupStandardApp != null) {
					groupStandardApp.close();
				}
			}

			// ユーザーアプリデータの処理
			userAppCursor =
				database.rawQuery("SELECT "
					+ RestoreUserAppDataColumns._ID.name + ", 6, 0 ,2, "
					+ RestoreUserAppDataColumns.SELECTED_FLAG.name + ", "
					+ RestoreUserAppDataColumns.DISPLAY_NAME.name + ", "
					+ RestoreUserAppDataColumns.DATA_COUNT + ", null, "
					+ RestoreUserAppDataColumns.ENTRY_EXISTS.name
					+ "  FROM t_restore_user_app_data ORDER BY "
					+ RestoreUserAppDataColumns._ID.name, null);

			MatrixCursor groupUserApp = null;
			try {
				if (userAppCursor.getCount() > 0) {
					groupUserApp = new MatrixCursor(columnNames);
					groupUserApp.addRow(new Object[] {
							1, 6, 0, 1, 1,
							getString(R.string.label_user_app_data), null, null, null });

					cursors.add(groupUserApp);
					cursors.add(userAppCursor);
				}
			} finally {
				if (groupUserApp != null) {
					groupUserApp.close();
				}
			}

			// ユーザーアプリデータ(.apkファイル)の処理
			userApplicationCursor =
				database.rawQuery("SELECT "
					+ RestoreUserApplicationColumns._ID.name + ", 2, 0 ,2, "
					+ RestoreUserApplicationColumns.SELECTED_FLAG.name + ", "
					+ RestoreUserApplicationColumns.DISPLAY_NAME.name + ", null, "
					+ RestoreUserApplicationColumns.SIZE.name + ", "
					+ RestoreUserApplicationColumns.ENTRY_EXISTS.name
					+ "  FROM t_restore_user_application ORDER BY "
					+ RestoreUserApplicationColumns._ID.name, null);

			MatrixCursor groupUserApplication = null;
			try {
				if (userApplicationCursor.getCount() > 0) {
					groupUserApplication = new MatrixCursor(columnNames);
					groupUserApplication.addRow(new Object[] {
							1, 2, 0, 1, 1,
							getString(R.string.label_user_application), null, null, null });

					cursors.add(groupUserApplication);
					cursors.add(userApplicationCursor);
				}
			} finally {
				if (groupUserApplication != null) {
					groupUserApplication.close();
				}
			}

			// 静止画データ
			if (this.storageType == 14) {
				// For the cloud the selected column is one constant for all rows, 0 when the
				// ignore bit is set and 1 otherwise, and the error column is always 1.
				imageCursor = database.rawQuery("SELECT "
					+ MetaFileColumns.ID.name + ", 3, 0 ,2, "
					+ (this.ignoreMediaSet.get(0) ? 0 : 1) + ", "
					+ MetaFileColumns.FILE_NAME.name + ", null, "
					+ MetaFileColumns.FILE_SIZE.name
					+ ",1  FROM t_restore_meta_file ORDER BY "
					+ MetaFileColumns.ID.name, null);
			} else {
				imageCursor = database.rawQuery("SELECT "
					+ RestoreImageColumns._ID.name + ", 3, 0 ,2, "
					+ RestoreImageColumns.SELECTED_FLAG.name + ", "
					+ RestoreImageColumns.DISPLAY_NAME.name + ", null, "
					+ RestoreImageColumns.SIZE.name + ","
					+ RestoreImageColumns.ENTRY_EXISTS.name
					+ "  FROM t_restore_image ORDER BY "
					+ RestoreImageColumns._ID.name, null);
			}

			MatrixCursor groupImage = null;
			try {
				if (imageCursor.getCount() > 0) {
					groupImage = new MatrixCursor(columnNames);
					groupImage.addRow(new Object[] {
							1, 3, 0, 1, 1,
							getString(R.string.label_image_data), null, null, null });

					cursors.add(groupImage);
					cursors.add(imageCursor);
				}
			} finally {
				if (groupImage != null) {
					groupImage.close();
				}
			}

			// 音楽データ
			if (this.storageType == 14) {
				audioCursor = database.rawQuery("SELECT "
					+ MetaFileColumns.ID.name + ", 4, 0 ,2, "
					+ (this.ignoreMediaSet.get(1) ? 0 : 1) + ", "
					+ MetaFileColumns.FILE_NAME.name + ", null, "
					+ MetaFileColumns.FILE_SIZE.name
					+ ", 1  FROM t_meta_file ORDER BY "
					+ MetaFileColumns.ID.name, null);
			} else {
				audioCursor = database.rawQuery("SELECT "
					+ RestoreAudioColumns._ID.name + ", 4, 0 ,2, "
					+ RestoreAudioColumns.SELECTED_FLAG.name + ", "
					+ RestoreAudioColumns.DISPLAY_NAME.name + ", null, "
					+ RestoreAudioColumns.SIZE.name + ", "
					+ RestoreAudioColumns.ENTRY_EXISTS.name
					+ "  FROM t_restore_audio ORDER BY "
					+ RestoreAudioColumns._ID.name, null);
			}

			MatrixCursor groupAudio = null;
			try {
				if (audioCursor.getCount() > 0) {
					groupAudio = new MatrixCursor(columnNames);
					groupAudio.addRow(new Object[] {
							1, 4, 0, 1, 1,
							getString(R.string.label_audio_data), null, null, null });

					cursors.add(groupAudio);
					cursors.add(audioCursor);
				}
			} finally {
				if (groupAudio != null) {
					groupAudio.close();
				}
			}

			// 動画データ
			if (this.storageType == 14) {
				videoCursor = database.rawQuery("SELECT "
					+ MetaFileColumns.ID.name + ", 5, 0 ,2, "
					+ (this.ignoreMediaSet.get(2) ? 0 : 1) + ", "
					+ MetaFileColumns.FILE_NAME.name + ", null, "
					+ MetaFileColumns.FILE_SIZE.name
					+ ", 1  FROM t_meta_file ORDER BY "
					+ MetaFileColumns.ID.name, null);
			} else {
				videoCursor = database.rawQuery("SELECT "
					+ RestoreVideoColumns._ID.name + ", 5, 0 ,2, "
					+ RestoreVideoColumns.SELECTED_FLAG.name + ", "
					+ RestoreVideoColumns.DISPLAY_NAME.name + ", null, "
					+ RestoreVideoColumns.SIZE.name + ", "
					+ RestoreVideoColumns.ENTRY_EXISTS.name
					+ "  FROM t_restore_video ORDER BY "
					+ RestoreVideoColumns._ID.name, null);
			}

			MatrixCursor groupVideo = null;
			try {
				if (videoCursor.getCount() > 0) {
					groupVideo = new MatrixCursor(columnNames);
					groupVideo.addRow(new Object[] {
							1, 5, 0, 1, 1,
							getString(R.string.label_video_data), null, null, null });

					cursors.add(groupVideo);
					cursors.add(videoCursor);
				}
			} finally {
				if (groupVideo != null) {
					groupVideo.close();
				}
			}

			// ドキュメントデータ
			if (this.storageType == 14) {
				documentCursor = database.rawQuery("SELECT "
					+ MetaFileColumns.ID.name + ", 7, 0 ,2, "
					+ (this.ignoreMediaSet.get(3) ? 0 : 1) + ", "
					+ MetaFileColumns.FILE_NAME.name + ", null, "
					+ MetaFileColumns.FILE_SIZE.name
					+ ", 1  FROM t_meta_file ORDER BY "
					+ MetaFileColumns.ID.name, null);
			} else {
				documentCursor = database.rawQuery("SELECT "
					+ RestoreDocumentColumns._ID.name + ", 7, 0 ,2, "
					+ RestoreDocumentColumns.SELECTED_FLAG.name + ", "
					+ RestoreDocumentColumns.DISPLAY_NAME.name + ", null, "
					+ RestoreDocumentColumns.SIZE.name + ", "
					+ RestoreDocumentColumns.ENTRY_EXISTS.name
					+ "  FROM t_restore_document ORDER BY "
					+ RestoreDocumentColumns._ID.name, null);
			}

			MatrixCursor groupDocument = null;
			try {
				if (documentCursor.getCount() > 0) {
					groupDocument = new MatrixCursor(columnNames);
					groupDocument.addRow(new Object[] {
							1, 7, 0, 1, 1,
							getString(R.string.label_document_data), null, null, null });

					cursors.add(groupDocument);
					cursors.add(documentCursor);
				}
			} finally {
				if (groupDocument != null) {
					groupDocument.close();
				}
			}

			MergeCursor merged;
			// With no group the result wraps one MatrixCursor without columns, so callers still
			// get a cursor with no rows.
			if (cursors.size() == 0) {
				MatrixCursor emptyCursor = new MatrixCursor(new String[0]);
				merged =
					new MergeCursor(new Cursor[] { emptyCursor });
			} else {
				merged =
					new MergeCursor(cursors.toArray(new Cursor[0]));
			}
			return merged;
		} finally {
			// 件数のないカーソルは閉じる
			if (standardAppCursor != null && standardAppCursor.getCount() == 0) {
				// Cursors that have rows belong to the returned MergeCursor and close with it.
				standardAppCursor.close();
			}
			if (userAppCursor != null && userAppCursor.getCount() == 0) {
				userAppCursor.close();
			}
			if (userApplicationCursor != null && userApplicationCursor.getCount() == 0) {
				userApplicationCursor.close();
			}
			if (imageCursor != null && imageCursor.getCount() == 0) {
				imageCursor.close();
			}
			if (audioCursor != null && audioCursor.getCount() == 0) {
				audioCursor.close();
			}
			if (videoCursor != null && videoCursor.getCount() == 0) {
				videoCursor.close();
			}
			if (documentCursor != null && documentCursor.getCount() == 0) {
				documentCursor.close();
			}
		}
	}

	/**
	 * FOMA一括インポートを開始します.
	 */
	final void startFomaImport() {
		// Needs fomaIntentForImport, which the Start listener creates, and a FomaImportTag on each
		// button. Every group's LUMPS files go in under that group's extra.
		for (Button button : this.fomaImportButtons) {
			FomaImportTag tag = (FomaImportTag) button.getTag();
			fomaIntentForImport.putExtra(tag.extraKey,
				new HashSet(tag.dataGroup.getFiles(FomaBackupType.LUMPS)));
		}

		// The account's answer leads on to the calendar and then the start dialog, through
		// REQ_SELECT_PHONE_ACCOUNT.
		if (5 <= Build.VERSION.SDK_INT) {
			openPhoneAccountSelector();
		} else {
			openCalendarSelector();
		}
	}

	/**
	 * FOMA選択を開きます.
	 */
	private void openFomaSelector(Button button) {
		// Remembers the button so that REQ_SELECT_IMPORT_FILE knows which extra the picked files
		// belong to. A button without a tag shows DLG_ERROR_FAILED_SET instead.
		selectedButtonView = button;
		FomaImportTag tag = (FomaImportTag) button.getTag();
		if (tag == null) {
			showMessageDialog(DLG_ERROR_FAILED_SET);
		} else {
			Intent intent = new Intent(this, SelectFomaDataActivity.class);
			intent.putExtra(SelectFomaDataActivity.EXTRA_FILES, tag.dataGroup);
			startActivityForResult(intent, REQ_SELECT_IMPORT_FILE);
		}
	}

	/**
	 * カレンダー選択ダイアログをオープンします.
	 */
	private void openCalendarSelector() {
		// Its answer comes back as REQ_SELECT_CALENDAR, which adds the calendar to the pending
		// import intent.
		Intent intent = new Intent(this, SelectCalendarActivity.class);
		intent.putExtra(SelectCalendarActivity.EXTRA_MESSAGE,
			getString(R.string.message_select_calendar_for_schedules));
		startActivityForResult(intent, REQ_SELECT_CALENDAR);
	}

	/**
	 * 電話帳アカウント選択ダイアログをオープンします.
	 */
	private void openPhoneAccountSelector() {
		Intent intent = new Intent(this, SelectPhoneAccountActivity.class);
		intent.putExtra(SelectPhoneAccountActivity.EXTRA_MESSAGE,
			getString(R.string.message_select_account_for_contacts));
		startActivityForResult(intent, REQ_SELECT_PHONE_ACCOUNT);
	}

	/**
	 * Dropboxのエラーを処理します.
	 */
	private void showCloudErrorDialog(int errorCode) {
		// Shows the dialog for a Dropbox HTTP status; a status not listed gets the general Dropbox
		// error.
		switch (errorCode) {
		case 400:
			showMessageDialog(DLG_BAD_REQUEST_FOR_DROPBOX);
			break;
		case 401:
			showMessageDialog(DLG_UNAUTHORIZED_FOR_DROPBOX);
			break;
		case 404:
			showMessageDialog(DLG_NOT_FOUND_FOR_DROPBOX);
			break;
		case 429:
			showMessageDialog(DLG_REQUEST_LIMIT_FOR_DROPBOX);
			break;
		case 503:
			showMessageDialog(DLG_SERVICE_UNAVAILABLE_FOR_DROPBOX);
			break;
		case 507:
			showMessageDialog(DLG_INSUFFICIENT_STORAGE_FOR_DROPBOX);
			break;
		default:
			showMessageDialog(DLG_OTHER_ERROR_FOR_DROPBOX);
			break;
		}
	}

	/**
	 * Googleドライブエラーを処理します.
	 */
	private void showGoogleDriveErrorDialog(int errorCode) {
		// Shows the dialog for a Google Drive HTTP status; a status not listed gets the general
		// Drive error.
		switch (errorCode) {
		case 400:
			showMessageDialog(DLG_ERROR_FROM_GOOGLE);
			break;
		case 401:
			// 認証要求を無効化
			PreferenceUtil.getPreferences(this).edit().putBoolean("pref_invalidate_auth_request", true).commit();
			showMessageDialog(DLG_ERROR_AUTHENTICATION_FOR_GOOGLE);
			break;
		case 404:
			showMessageDialog(DLG_NOT_FOUND_FOR_GOOGLE);
			break;
		case 503:
			showMessageDialog(DLG_SERVICE_UNAVAILABLE_FOR_GOOGLE);
			break;
		default:
			showMessageDialog(DLG_ERROR_ETC_FOR_GOOGLE);
			break;
		}
	}

	/**
	 * データ保管BOXのエラーを処理します.
	 */
	final void handleDataSaveBoxError(String errorCode) {

		// errorCode must be a decimal integer string, or Integer.parseInt throws
		// NumberFormatException. Codes not listed get the same dialog as the "other" group.
		switch (Integer.parseInt(errorCode)) {
		case -4030:
			showMessageDialog(DLG_DSB_DOWNLOAD_FAILED_CONNECTION);
			break;
		case -4003:
		case -4002:
		case -4001:
		case -4000:
		case -403:
			// These codes also remove pref_is_data_save_box_on; if that cannot be committed,
			// PreferenceCommitException is thrown.
			if (!PreferenceUtil.getPreferences(this.getApplicationContext()).edit()
				.remove("pref_is_data_save_box_on").commit()) {
				throw new PreferenceCommitException();
			}
			showMessageDialog(DLG_DSB_OFF);
			break;
		case -902:
		case -901:
		case -900:
		case -401:
			showMessageDialog(DLG_DSB_AUTH_FAILED);
			break;
		case -503:
		case -501:
		case -500:
		case -14:
		case -5:
		case -2:
		case -1:
			showMessageDialog(DLG_DSB_DOWNLOAD_FAILED_OTHER);
			break;
		// Removes the same preference, then opens the confirm screen in mode 2 where
		// useSimpleCloudConfirm holds. Otherwise the installed package's version picks mode 3 (101
		// or above) or mode 1, and without that package the how-to dialog shows. Answers arrive as
		// REQ_CONFIRM_DSB.
		case -406:
			if (!PreferenceUtil.getPreferences(this.getApplicationContext()).edit()
				.remove("pref_is_data_save_box_on").commit()) {
				throw new PreferenceCommitException();
			}

			Intent intent;
			if (PreferenceUtil.useSimpleCloudConfirm(mContext)) {
				intent = new Intent(getApplicationContext(), CsConfirmDataSaveBoxActivity.class);
				intent.putExtra("key_mode", 2);
				intent.putExtra("error_code", true);
				startActivityForResult(intent, REQ_CONFIRM_DSB);
				break;
			}
			Integer versionCode = getCloudsetVersionCode(mContext);
			if (versionCode != null) {
				if (versionCode.intValue() >= 101) {
					intent = new Intent(getApplicationContext(), CsConfirmDataSaveBoxActivity.class);
					intent.putExtra("key_mode", 3);
					startActivityForResult(intent, REQ_CONFIRM_DSB);
				} else {
					intent = new Intent(getApplicationContext(), CsConfirmDataSaveBoxActivity.class);
					intent.putExtra("key_mode", 1);
					startActivityForResult(intent, REQ_CONFIRM_DSB);
				}
			} else {
				showMessageDialog(DLG_DSB_MESSAGE_HOWTO);
			}
			break;
		case -18:
		case -17:
		case -16:
			showMessageDialog(DLG_NOT_CONNECTED);
			break;
		default:
			showMessageDialog(DLG_DSB_DOWNLOAD_FAILED_OTHER);
			break;
		}
	}

	/**
	 * クラウドセットアプリのバージョンコードを取得します.
	 */
	private Integer getCloudsetVersionCode(Context context) {
		// Returns null when the package is not installed, otherwise its versionCode boxed.
		Integer result = null;

		// バージョンコード取得
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo("com.ixvano.android.cloudset", 0);
		} catch (PackageManager.NameNotFoundException e) {
			return result;
		}

		result = packageInfo.versionCode;

		return result;
	}

	/**
	 * SMSが復元対象の場合はデフォルトSMSアプリの変更を要求し、それ以外は復元を開始します.
	 */
	final void checkDefaultSmsAndStart() {
		// Reads the tables afresh instead of using hasSmsData, so it fits PC mode, where
		// refreshMenu may not have run since the last change.
		Cursor cursor = null;
		boolean hasSms = false;

		try {
			cursor = dbHelper.getReadableDatabase().query("t_restore_standard_app_data", null,
				RestoreStandardAppDataColumns.SELECTED_FLAG.name + " = 1", null, null, null, null);
			while (cursor.moveToNext()) {
				int type = cursor.getInt (cursor.getColumnIndex (RestoreStandardAppDataColumns.DATA_TYPE.name));
				if (type == 3 || type == 11) {
					hasSms = true;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// The restore starts at once below API 19, without SMS data, when this app is already the
		// default, or when no default SMS app is set.
		if (Build.VERSION.SDK_INT < 19 || hasSms == false) {
			startRestoreActivity();
		} else {
			String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(mContext);
			if (getPackageName().equals(defaultSmsPackage) == true) {
				// すでに選択されている
				startRestoreActivity();
			} else {
				if (defaultSmsPackage == null) {
					// 何もない場合
					startRestoreActivity();
				} else {
					// 別のアプリが選択されている
					SharedPreferences preferences = PreferenceUtil.getPreferences(mContext);
					// The current default is saved so it can be set back later. The system then
					// asks to make this app the default, and the answer returns as
					// REQ_CONFIRM_DEFAULT_APP.
					if (!preferences.edit()
							.putString("pref_default_sms_package", defaultSmsPackage)
							.commit()) {
						throw new PreferenceCommitException();
					}
					Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
					intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
					startActivityForResult(intent, REQ_CONFIRM_DEFAULT_APP);
				}
			}
		}
	}

	/**
	 * Marks uid's history row with FILE_EXIST_FLAG 1 and RESULT_FLAG 2, starts
	 * RestoreStartupActivity with the PC paths and uid, and finishes. Unlike
	 * startRestoreWithSelection it passes no zips and no cloud flag.
	 */
	private void startRestoreActivity() {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put(HistoryColumns.FILE_EXIST_FLAG.name, 1);
		values.put(HistoryColumns.RESULT_FLAG.name, 2);
		database.update("t_history", values, HistoryColumns.UID.name + " = ?",
			new String[] {
					uid
			});

		Intent intent = new Intent(mContext, RestoreStartupActivity.class);
		intent.putExtra("pc_connection", isPcConnection);
		intent.putExtra("pc_app_path", pcAppPath);
		intent.putExtra("pc_media_path", pcMediaPath);
		intent.putExtra("jp.co.milarix.backup.ApkRestoreActivity_uid", uid);
		startActivityForResult(intent, REQ_AFTER_RESTORE);
		finish();
	}

	/**
	 * Keys here must match those in onRestoreInstanceState. Widget text is not saved, because
	 * refreshMenu rebuilds it from the tables, which outlive the screen.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bundle myState = new Bundle();

		myState.putBoolean("isSelectedFile", isFileSelected);
		myState.putBoolean("isShowDialog", isShowDialog);
		myState.putParcelable("mBackupMetadata", backupMetadata);
		myState.putParcelable("mFomaIntentForImport", fomaIntentForImport);
		myState.putInt("mFomaMode", fomaMode);
		myState.putString("mInitialSelectedUid", initialSelectedUid);
		myState.putBoolean("mIsActiveWindow", isActiveWindow);
		myState.putBoolean("mIsPasswordInputCancel", passwordInputCancelled);
		myState.putBoolean("mIsPcConnection", isPcConnection);
		myState.putBoolean("mIsRestoreAppData", pcRestoreAppData);
		myState.putBoolean("mIsRestoreUserAppData", pcRestoreUserAppData);
		myState.putString("mModel", model);
		myState.putString("mPcAppPath", pcAppPath);
		myState.putString("mPcFileUid", pcFileUid);
		myState.putString("mPcMediaPath", pcMediaPath);
		myState.putString("mSdkRelease", sdkRelease);
		myState.putInt("mStorageType", storageType);
		myState.putParcelableArrayList("mSyncAccountDataList", syncAccountDataList);
		myState.putString("mUid", uid);
		myState.putSerializable("mAppFile", appFile);
		myState.putSerializable("mMediaFile", mediaFile);
		myState.putString("mDeviceId", deviceId);
		myState.putString("mDeviceName", deviceName);
		myState.putSerializable("mMultiCloudIgnoreMedia", ignoreMediaSet);

		// Nested under the class name plus ".myState", so it cannot clash with the base class's
		// keys.
		outState.putBundle(getClass().getName().concat(".myState"), myState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Bundle myState =
			savedInstanceState.getBundle(getClass().getName().concat(".myState"));
		if (myState != null) {

			isFileSelected = myState.getBoolean("isSelectedFile");
			isShowDialog = myState.getBoolean("isShowDialog");
			backupMetadata = (BackupMetadata) myState.getParcelable("mBackupMetadata");
			fomaIntentForImport = (Intent) myState.getParcelable("mFomaIntentForImport");
			fomaMode = myState.getInt("mFomaMode");
			initialSelectedUid = myState.getString("mInitialSelectedUid");
			isActiveWindow = myState.getBoolean("mIsActiveWindow");
			passwordInputCancelled = myState.getBoolean("mIsPasswordInputCancel");
			isPcConnection = myState.getBoolean("mIsPcConnection");
			pcRestoreAppData = myState.getBoolean("mIsRestoreAppData");
			pcRestoreUserAppData = myState.getBoolean("mIsRestoreUserAppData");
			model = myState.getString("mModel");
			pcAppPath = myState.getString("mPcAppPath");
			pcFileUid = myState.getString("mPcFileUid");
			pcMediaPath = myState.getString("mPcMediaPath");
			sdkRelease = myState.getString("mSdkRelease");
			storageType = myState.getInt("mStorageType");
			syncAccountDataList = myState.getParcelableArrayList("mSyncAccountDataList");
			uid = myState.getString("mUid");
			appFile = (File) myState.getSerializable("mAppFile");
			mediaFile = (File) myState.getSerializable("mMediaFile");
			deviceId = myState.getString("mDeviceId");
			deviceName = myState.getString("mDeviceName");
			ignoreMediaSet = (BitSet) myState.getSerializable("mMultiCloudIgnoreMedia");
		}
		// The backup loaded before, and the choices made on it, stay; only a screen that had none
		// loads one now.
		if (uid != null) {
			refreshMenu();
		} else {
			loadBackupSource();
		}
	}

	/**
	 * メディアのみダイアログを表示します.
	 */
	final void showMediaOnlyDialog() {
		// A notice that cannot be cancelled, closed only by its close button.
		View dialogView =
			getLayoutInflater().inflate(R.layout.dialog_media_only, null);

		DialogBuilder builder = new DialogBuilder();
		builder.setView(dialogView);
		builder.setCancelable(false);

		JSDialogFragment dialog = builder.create();
		Button okButton = (Button) dialogView.findViewById(R.id.btn_close);
		okButton.setOnClickListener(new DismissDialogClickListener(dialog));

		dialog.show(getSupportFragmentManager(), CLASS_NAME, true);
	}

	/**
	 * Returns the non-standard groups with something to restore, in the order user app data,
	 * images, audio, video, documents. For the cloud, a media group counts when its ignore bit is
	 * clear and t_restore_meta_file has a row of its file type. Every other group counts when its
	 * table has a selected row.
	 */
	private ArrayList<RestoreTable> listRestoreTables(SQLiteDatabase database,
		String backupUid) {
		RestoreTable[] allTables =
			new RestoreTable[] {
					new RestoreTable(64, "t_restore_user_app_data"),
					new RestoreTable(8, "t_restore_image"),
					new RestoreTable(16, "t_restore_audio"),
					new RestoreTable(32, "t_restore_video"),
					new RestoreTable(128, "t_restore_document")
			};

		Cursor cursor = null;
		ArrayList<RestoreTable> targets = new ArrayList<RestoreTable>();
		// クラウド時に選択されていなければリストに入れない
		for (RestoreTable target : allTables) {
			// File types 8, 16, 32 and 128 are the same values as the group flags, and ignore bits
			// 0 to 3 go with them in that order. For example, bit 1 set leaves audio out even when
			// audio files exist.
			if (this.storageType == 14) {
				if (target.flag == 8) {
					if (!ignoreMediaSet.get(0)) {
						cursor = database.query("t_restore_meta_file", null,
							MetaFileColumns.FILE_TYPE + " = ?", new String[] { Integer.toString(8) }, null, null, null);
						try {
							if (cursor.moveToFirst()) {
								targets.add(target);
							}
						} finally {
							cursor.close();
						}
					}
				} else if (target.flag == 16) {
					if (!ignoreMediaSet.get(1)) {
						cursor = database.query("t_restore_meta_file", null,
							MetaFileColumns.FILE_TYPE + " = ?", new String[] { Integer.toString(16) }, null, null, null);
						try {
							if (cursor.moveToFirst()) {
								targets.add(target);
							}
						} finally {
							cursor.close();
						}
					}
				} else if (target.flag == 32) {

					if (!ignoreMediaSet.get(2)) {
						cursor = database.query("t_restore_meta_file", null,
							MetaFileColumns.FILE_TYPE + " = ?", new String[] { Integer.toString(32) }, null, null, null);
						try {
							if (cursor.moveToFirst()) {
								targets.add(target);
							}
						} finally {
							cursor.close();
						}
					}
				} else if (target.flag == 128) {
					if (!ignoreMediaSet.get(3)) {
						cursor = database.query("t_restore_meta_file", null,
							MetaFileColumns.FILE_TYPE + " = ?", new String[] { Integer.toString(128) }, null, null, null);
						try {
							if (cursor.moveToFirst()) {
								targets.add(target);
							}
						} finally {
							cursor.close();
						}
					}
				} else {
					cursor = database.query(target.tableName, null, SelectableColumns.SELECTED_FLAG + " = ?", new String[] { String.valueOf(1) }, null, null, null);

					try {
						if (cursor.moveToFirst()) {
							targets.add(target);
						}
					} finally {
						cursor.close();
					}

				}
			} else {
				cursor = database.query(target.tableName, null, SelectableColumns.SELECTED_FLAG + " = ?", new String[] { String.valueOf(1) }, null, null, null);
				try {
					if (cursor.moveToFirst()) {
						targets.add(target);
					}
				} finally {
					cursor.close();
				}
			}
		}

		return targets;
	}

	/**
	 * Picked files win as a pair: once either zip was picked, the other's picked value is returned
	 * even when it is null. So a pick with only an app zip gives no media zip.
	 */
	private File getAppFile(int folderId, String backupUid) {
		return this.appFile == null && this.mediaFile == null ? AppUtil.getLocalAppFile(folderId,
			backupUid) : this.appFile;
	}

	private File getMediaFile(int folderId, String backupUid) {
		return this.appFile == null && this.mediaFile == null ? AppUtil.getLocalMediaFile(folderId,
			backupUid) : this.mediaFile;
	}

	/**
	 * バックアップが見つからなかった場合のダイアログ
	 */
	private void showBackupFileNotFoundDialog() {
		// Offers a scan of every folder or a switch to the cloud. Both buttons first store the
		// "don't show again" box, and the dialog cannot be dismissed any other way.
		final View dialogView =
			getLayoutInflater().inflate(R.layout.dialog_backup_file_not_found, null);

		DialogBuilder builder = new DialogBuilder();
		builder.setView(dialogView);
		builder.setCancelable(false);

		final JSDialogFragment dialog = builder.create();
		CheckBox notShowCheckBox = (CheckBox) dialogView.findViewById(R.id.chk_not_show_future);
		Button buttonFileSelect =
			(Button) dialogView.findViewById(R.id.btn_search_all_folders);
		buttonFileSelect.setOnClickListener(new SearchAllFoldersClickListener(this,
			notShowCheckBox, dialog));

		Button buttonCloudLogin =
			(Button) dialogView.findViewById(R.id.btn_restore_from_the_cloud);
		buttonCloudLogin.setOnClickListener(new RestoreFromCloudClickListener(this,
			notShowCheckBox, dialog));

		dialog.show(getSupportFragmentManager(), CLASS_NAME, true);
	}

	/**
	 * クラウドサービスの優先順位表示を表示します.
	 * このメソッドは別スレッドから呼び出すようにしてください.
	 */
	private void updateCloudPriorityText(final boolean isMultiManager) {

		// Lists the cloud services in priority order on the storage row. The first two appear as
		// name plus subtitle in parentheses, and a count of the rest follows. For example, four
		// services give two lines and label_other_number with 2. Runtime failures reach
		// CloudFileCheckTask.
		SQLiteDatabase database = this.dbHelper.getWritableDatabase();
		BackupDatabaseNameResolver.ensureTables(database, this
			.getApplicationContext());

		JsCloudClient jsCloudClient = new JsCloudClient(getApplicationContext());

		Cursor cursor = null;
		try {
			StringBuilder cloudsLabel = new StringBuilder();
			jsCloudClient.getAuthPreferences(JsCloudServerClient.REFRESH_FLG_EXECUTION, true);

			cursor = database
				.query("t_backup_cloud_storage_priority", null, null, null, null, null,
					BackupCloudStoragePriorityColumns.PRIORITY.name);
			int viewSize = 0;
			while (cursor.moveToNext()) {
				Long serviceId =
					cursor.getLong(cursor.getColumnIndex(BackupCloudStoragePriorityColumns.SERVICE_ID.name));
				if (serviceId != null) {
					String cloudName =
						BackupDatabaseNameResolver.getServiceSubtitle(serviceId,
							this.getApplicationContext(), true);
					String serviceName =
						BackupDatabaseNameResolver.getServiceName(serviceId, this
							.getApplicationContext());

					// The service whose name equals
					// label_storage_type_data_save_box_jsbackup_format is shown without a
					// subtitle.
					if (viewSize < 2) {
						if (cloudsLabel.length() > 0) {
							cloudsLabel.append("\n");
						}

						cloudsLabel.append(serviceName);
						if (!getString(R.string.label_storage_type_data_save_box_jsbackup_format).equals(serviceName)) {
							cloudsLabel.append("(");
							cloudsLabel.append(cloudName);
							cloudsLabel.append(")");
						}
					}
					viewSize++;
				}
			}

			// その他クラウドの数
			if (viewSize > 2) {
				// viewSize counts every service, so the number shown is the total minus the two
				// already listed.
				cloudsLabel.append("\n");
				cloudsLabel.append(getString(R.string.label_other_number,
					new Object[] {
						viewSize - 2
					}));
			}
			// Widgets may only be touched on the UI thread, so the text is posted there.
			this.runOnUiThread(new CloudPriorityTextUpdater(this, cloudsLabel));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * クラウドマルチデバイスダイアログを表示します.
	 */
	final void showMultiDeviceDialog() {
		// How-to opens the settings page as DLG_DSB_MESSAGE_HOWTO's OK does; not-use only closes.
		// Both this dialog and the next one use CsBackupLocationDialogActivity's simple name as
		// their fragment tag.
		DialogBuilder builder = new DialogBuilder();
		View dialogView =
			mInflater.inflate(R.layout.dialog_dbox_multi_device_confirm,
				null);

		builder.setView(dialogView);
		builder.setCancelable(false);

		JSDialogFragment afterAuthDialog = builder.create();

		Button howtoButton = (Button) dialogView.findViewById(R.id.button_how_to);
		howtoButton.setOnClickListener(new MultiDeviceHowToClickListener(this,
			afterAuthDialog));

		Button noUseButton = (Button) dialogView.findViewById(R.id.button_not_use);
		noUseButton.setOnClickListener(new MultiDeviceNotUseClickListener(this,
			afterAuthDialog));

		afterAuthDialog.show(getSupportFragmentManager(),
			CsBackupLocationDialogActivity.class.getSimpleName(),
			true);
	}

	/**
	 * 複数アカウント利用ダイアログを表示します.
	 */
	final void showMultiAccountDialog() {
		// Both buttons only close the dialog.
		DialogBuilder builder = new DialogBuilder();
		View dialogView =
			mInflater.inflate(R.layout.dialog_dbox_multi_account_confirm, null);

		builder.setView(dialogView);
		builder.setCancelable(false);

		JSDialogFragment afterAuthDialog = builder.create();

		Button previousButton = (Button) dialogView.findViewById(R.id.button_previous);
		previousButton.setOnClickListener(new MultiAccountPreviousClickListener(this,
			afterAuthDialog));

		Button continueButton = (Button) dialogView.findViewById(R.id.button_continue);
		continueButton.setOnClickListener(new MultiAccountContinueClickListener(this,
			afterAuthDialog));

		afterAuthDialog.show(getSupportFragmentManager(),
			CsBackupLocationDialogActivity.class.getSimpleName(),
			true);
	}

	/**
	 * 復元時のWifi接続確認ダイアログを表示します.
	 */
	final void showWifiConfirmDialog() {

		// Asks how to go on over a non-Wi‑Fi connection: with the media, without them, or via the
		// Wi‑Fi settings. Tapping a row toggles its box.
		View dialogView =
			getLayoutInflater().inflate(R.layout.dialog_wifi_confirm_restore, null);

		DialogBuilder builder = new DialogBuilder();
		builder.setView(dialogView);
		builder.setCancelable(false);

		final JSDialogFragment dialog = builder.create();

		// 確認メッセージ
		TextView messageView = (TextView) dialogView.findViewById(R.id.txt_message);
		final CheckBox continueCheckBox = (CheckBox) dialogView.findViewById(R.id.chk_continue);
		final CheckBox continueNoMediaCheckBox = (CheckBox) dialogView.findViewById(R.id.chk_nomedia_continue);
		final CheckBox settingsCheckBox = (CheckBox) dialogView.findViewById(R.id.chk_wifi_config);
		LinearLayout continueLabel = (LinearLayout) dialogView.findViewById(R.id.row_continue);
		LinearLayout continueNoMediaLabel = (LinearLayout) dialogView.findViewById(R.id.row_nomedia_continue);
		LinearLayout settingsLabel = (LinearLayout) dialogView.findViewById(R.id.row_wifi_config);

		// 「戻る」ボタン
		Button backButton = (Button) dialogView.findViewById(R.id.btn_back);
		// 「続ける」ボタン
		Button continueButton = (Button) dialogView.findViewById(R.id.btn_continue);

		messageView.setText(getString (R.string.message_wifi_confirm));

		// 行のタッチで対応するチェックボックスを切り替える
		continueLabel.setOnClickListener(new ToggleCheckBoxClickListener(continueCheckBox));
		continueNoMediaLabel.setOnClickListener(new ToggleCheckBoxClickListener(continueNoMediaCheckBox));
		settingsLabel.setOnClickListener(new ToggleCheckBoxClickListener(settingsCheckBox));
		// ExclusiveCheckedChangeListener makes the three boxes act as one choice, and Continue
		// acts on the checked one.
		CompoundButton[] behaviorWithCheckBoxes = new CompoundButton[] { continueCheckBox, continueNoMediaCheckBox, settingsCheckBox };
		PreferenceUtil.initCheckStates(behaviorWithCheckBoxes);
		continueCheckBox.setOnCheckedChangeListener(new ExclusiveCheckedChangeListener(behaviorWithCheckBoxes));
		continueNoMediaCheckBox.setOnCheckedChangeListener(new ExclusiveCheckedChangeListener(behaviorWithCheckBoxes));
		settingsCheckBox.setOnCheckedChangeListener(new ExclusiveCheckedChangeListener(behaviorWithCheckBoxes));

		// Back only closes, leaving the menu as it was.
		backButton.setOnClickListener(new WifiConfirmBackClickListener(this, dialog));
		continueButton.setOnClickListener(new WifiConfirmContinueClickListener(this,
			continueCheckBox, continueNoMediaCheckBox, dialog, settingsCheckBox));

		dialog.show(getSupportFragmentManager(), CLASS_NAME, true);
	}

	/**
	 * With synced data restored too the restorers read no patterns, so the sync account step is
	 * taken only without it.
	 */
	final void confirmRestore() {
		if (RestoreMode.load(mContext).restoreSyncData) {
			showMessageDialog(DLG_RESTORE_CONFIRM);
		} else {
			// Its constructor finds the app-data zip on the UI thread: the PC path, else the
			// picked app zip, else one derived from uid's history row. One of these must exist.
			new SyncAccountCheckTask(this).execute();
		}
	}

	/**
	 * 選択した対象でリストアを開始します.
	 */
	final void startRestoreWithSelection() {

		// 選択から外したメディアデータをDBから削除しておく
		if (!ignoreMediaSet.isEmpty()) {
			// Ignored media are removed only now, so until Start the choice can still be changed
			// on the target screen.
			MultiCloudMetaUtil.deleteIgnoredMedia(dbHelper.getWritableDatabase(), ignoreMediaSet);
		}

		final Intent startIntent =
			new Intent(mContext, RestoreStartupActivity.class);
		startIntent.putExtra("jp.co.milarix.backup.ApkRestoreActivity_uid", this.uid);
		startIntent.putExtra("backup_app_data_file", this.appFile);
		startIntent.putExtra("backup_media_file", this.mediaFile);
		// The flag is true only for storage 14. The screen closes right after starting the
		// restore.
		startIntent.putExtra("cloud_manager", this.storageType == 14);

		startActivityForResult(startIntent, REQ_AFTER_RESTORE);
		finish();
	}

	/** A backup file to restore from: its history uid (once known), the file and its storage. */
	public static final class BackupSource {
		public String uid;
		public File file;
		public int storageType;
	}

	/** What the menu shows of the chosen backup. */
	static final class HistoryInfo {
		String targets;
		int storageType;
		String storageName;
		String backupDate;
		String filePath;
	}

	/** A table of restore targets and the data group (flag) it holds. */
	static final class RestoreTable {
		final int flag;
		final String tableName;

		RestoreTable(int flag, String tableName) {
			this.flag = flag;
			this.tableName = tableName;
		}
	}

	/** The FOMA data of one kind and the extra the import screen takes its files under. */
	static final class FomaImportTag {
		final String extraKey;
		final FomaDataFiles dataGroup;

		FomaImportTag(CsRestoreMenuActivity activity, String extraKey, FomaDataFiles dataGroup) {
			this.extraKey = extraKey;
			this.dataGroup = dataGroup;
		}
	}

	/** Newer backup files first. */
	static final class BackupFileEntryComparator implements java.util.Comparator<Map.Entry<Integer, File>> {
		BackupFileEntryComparator(CsRestoreMenuActivity activity) {
		}

		@Override
		public int compare(Map.Entry<Integer, File> a, Map.Entry<Integer, File> b) {
			long left = a.getValue().lastModified();
			long right = b.getValue().lastModified();
			// Later modification time first: times 200 and 100 give -1, so the 200 entry sorts
			// first.
			return left == right ? 0 : (left > right ? -1 : 1);
		}
	}

	/**
	 * Loads a backup file as the restore source: the scanner enters it (and its media file) into the
	 * history, asking for its password when it has one, then its content fills the restore tables.
	 */
	static final class BackupLoadTask extends AsyncTask<BackupSource, Void, Exception> {
		private final CsRestoreMenuActivity activity;
		private JSDialogFragment progress;
		private BackupSource source;
		private String name;

		BackupLoadTask(CsRestoreMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog cannot be dismissed; onPostExecute closes it in every case.
			progress = new DialogBuilder().setIndeterminate(true).setMessage(R.string.message_wait)
					.setDismissible(false).build();
			progress.show(activity.getSupportFragmentManager(), CLASS_NAME, true);
		}

		@Override
		protected Exception doInBackground(BackupSource... params) {
			// A null source or a missing file fails with FileNotFoundException before the database
			// is touched.
			source = params[0];
			if (source == null || source.file == null || !source.file.exists()) {
				return new java.io.FileNotFoundException(String.valueOf(source == null ? null : source.file));
			}
			name = BackupUtils.getBackupName(source.file);
			// Set on this worker thread before the scan, since restoreBackupData and the menu read
			// storageType afterwards.
			activity.storageType = source.storageType;
			SQLiteDatabase db = activity.dbHelper.getWritableDatabase();
			LocalBackupFileScanner scanner = new LocalBackupFileScanner(activity);
			// The scan enters the file into the history, where findHistoryForFile looks it up
			// below.
			scanner.scan(activity.mContext, source.file, db, 1);
			File media = AppUtil.getLocalMediaFile(source.storageType, name);
			// The media zip with the same backup name in that storage's folder is scanned too,
			// unless the password was cancelled.
			if (!activity.passwordInputCancelled && media.exists()) {
				scanner.scan(activity.mContext, media, db, 1);
			}
			if (activity.passwordInputCancelled) {
				return new IOException("no password for " + source.file.getName());
			}
			// Fills uid and storageType from the newest history row with this backup name; with no
			// match the file is not treated as a backup.
			activity.findHistoryForFile(source);
			if (source.uid == null) {
				return new IOException("not a backup: " + source.file.getName());
			}
			return activity.restoreBackupData(source.uid, source.storageType, name);
		}

		@Override
		protected void onPostExecute(Exception error) {
			if (progress.getShownDialog() != null) {
				progress.onDismiss(progress.getShownDialog());
			}
			// A closing screen gets no menu updates or dialogs.
			if (activity.isFinishing()) {
				return;
			}
			if (error == null) {
				activity.uid = source.uid;
				activity.isFileSelected = true;
				activity.applyBackupEncoding(name);
				// Without metadata the broken file's dialog shows alone: its OK resets the menu.
				if (activity.backupMetadata != null) {
					activity.refreshMenu();
				}
			} else {
				Log.w(CLASS_NAME, "the backup could not be loaded", error);
				activity.resetMenuState();
				// A cancelled password gives only the empty menu, not the broken-file dialog.
				if (name != null && !activity.passwordInputCancelled) {
					Bundle data = new Bundle();
					data.putString("file_name", name);
					activity.showMessageDialog(DLG_RESTORED_FILE_BROKEN, data);
				}
			}
		}
	}

	/** Starts the load of the newest local backup once the storage was chosen. */
	static final class LocalBackupLoadThread extends Thread {
		private final CsRestoreMenuActivity activity;
		private final BackupLoadTask task;
		private final BackupSource source;

		LocalBackupLoadThread(CsRestoreMenuActivity activity, BackupLoadTask task, BackupSource source) {
			this.activity = activity;
			this.task = task;
			this.source = source;
		}

		@Override
		public void run() {
			// The AsyncTask must be executed on the UI thread, so this thread only posts it there.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					task.execute(source);
				}
			});
		}
	}

	/** Fills the restore tables from the backup picked in the file list, off the UI thread. */
	static final class SelectedBackupLoadThread extends Thread {
		private final CsRestoreMenuActivity activity;
		private final SelectedBackupLoadCallback callback;
		private final BackupSource source;

		SelectedBackupLoadThread(CsRestoreMenuActivity activity, SelectedBackupLoadCallback callback, BackupSource source) {
			this.activity = activity;
			this.callback = callback;
			this.source = source;
		}

		@Override
		public void run() {
			// With no history row (source null) the callback reports FileNotFoundException, and
			// its error dialog gets a null file name.
			if (source == null || source.file == null) {
				callback.error = new java.io.FileNotFoundException("no history for the file");
			} else {
				callback.source = source;
				callback.name = BackupUtils.getBackupName(source.file);
				// Written from this worker thread; the UI thread reads it after the callback runs.
				activity.storageType = source.storageType;
				callback.error = activity.restoreBackupData(source.uid, source.storageType, callback.name);
			}
			// The callback is posted in every case, so the menu always shows the outcome.
			activity.runOnUiThread(callback);
		}
	}

	/** Shows the backup picked in the file list, or that it could not be read. */
	static final class SelectedBackupLoadCallback implements Runnable {
		private final CsRestoreMenuActivity activity;
		BackupSource source;
		String name;
		Exception error;

		SelectedBackupLoadCallback(CsRestoreMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			if (activity.isFinishing()) {
				return;
			}
			// Unlike BackupLoadTask this does not set isFileSelected; selectBackupOfDevice already
			// set it when the pick came back.
			if (error == null) {
				activity.uid = source.uid;
				activity.applyBackupEncoding(name);
				if (activity.backupMetadata != null) {
					activity.refreshMenu();
				}
			} else {
				Log.w(CLASS_NAME, "the backup could not be loaded", error);
				activity.resetMenuState();
				Bundle data = new Bundle();
				data.putString("file_name", name);
				activity.showMessageDialog(DLG_RESTORED_FILE_BROKEN, data);
			}
		}
	}

	/** Shows the cloud storages restored from (storage type 14). */
	static final class CloudFileCheckTask extends AsyncTask<Boolean, Void, Exception> {
		private final CsRestoreMenuActivity activity;

		CloudFileCheckTask(CsRestoreMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Exception doInBackground(Boolean... params) {
			// Only RuntimeExceptions are caught and returned; onPostExecute turns them into
			// DLG_CANT_GET_SERVICES_LIST on the UI thread.
			try {
				activity.updateCloudPriorityText(params[0]);
				return null;
			} catch (RuntimeException e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception error) {
			// A closing screen shows nothing.
			if (error != null && !activity.isFinishing()) {
				Log.w(CLASS_NAME, "", error);
				activity.showMessageDialog(DLG_CANT_GET_SERVICES_LIST);
			}
		}
	}

	/**
	 * The cloud as the restore source: its newest backup that the history knows is brought to the
	 * phone and loaded (CloudBackupDownload); with none, no backup is chosen.
	 */
	static final class CloudBackupLoadTask extends RestoreMenuUtil.OnlineStorageLoader {
		private final CsRestoreMenuActivity activity;
		private JSDialogFragment progress;

		CloudBackupLoadTask(CsRestoreMenuActivity activity, boolean refresh, boolean showProgress, boolean fromHistory) {
			super(activity.getApplicationContext(), BackupDbOpenHelper.getDatabase(false));
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			progress = new DialogBuilder().setIndeterminate(true).setMessage(R.string.message_wait)
					.setDismissible(false).build();
			progress.show(activity.getSupportFragmentManager(), CLASS_NAME, true);
		}

		@Override
		protected void onPostExecute(Pair<Integer, ArrayList<OnlineStorageFileInfo>> found) {
			if (progress.getShownDialog() != null) {
				progress.onDismiss(progress.getShownDialog());
			}
			if (activity.isFinishing()) {
				return;
			}
			// Only a status of 1 counts as a result. The first file, in the loader's order, that
			// has a history row is downloaded, and the rest are ignored.
			for (OnlineStorageFileInfo info : found.first == 1 ? found.second : new ArrayList<OnlineStorageFileInfo>()) {
				if (info.getHistory() != null) {
					new CloudBackupDownload(activity, info.getFileInfo()).execute();
					return;
				}
			}
			// With nothing found the screen holds no backup and shows the empty menu.
			activity.uid = null;
			activity.resetMenuState();
		}
	}

	/**
	 * The cloud's newest backup, once on the phone (downloaded where its copy is not there), is
	 * loaded as the SD card's newest is, its password asked; a failed download leaves no backup chosen.
	 */
	static final class CloudBackupDownload extends CsRestoreFileListDialogActivity.CloudBackupDownloader {
		private final CsRestoreMenuActivity activity;

		CloudBackupDownload(CsRestoreMenuActivity activity, RestoreMenuUtil.MultiCloudRestoreFileInfo fileInfo) {
			super(activity, fileInfo);
			this.activity = activity;
		}

		@Override
		void onDownloaded(ZipFilePair files) {
			// A failed download shows its dialog and leaves no backup chosen.
			if (files == null) {
				activity.showMessageDialog(DLG_DC_DOWNLOAD_FAILED_DOWNLOAD);
				activity.uid = null;
				activity.resetMenuState();
				return;
			}
			// The device is recorded for the info row, and the downloaded zip is loaded as a
			// storage-14 source.
			activity.selectBackupOfDevice(fileInfo.getDeviceId(),
				CsRestoreFileListDialogActivity.getDeviceName(activity, fileInfo.getDeviceId()));
			BackupSource source = new BackupSource();
			source.file = files.getZipFile();
			source.storageType = 14;
			new BackupLoadTask(activity).execute(source);
		}
	}

	/**
	 * Posted by updateCloudPriorityText so that the storage row changes on the UI thread.
	 */
	static final class CloudPriorityTextUpdater implements Runnable {
		private final CsRestoreMenuActivity activity;
		private final CharSequence text;

		CloudPriorityTextUpdater(CsRestoreMenuActivity activity, CharSequence text) {
			this.activity = activity;
			this.text = text;
		}

		@Override
		public void run() {
			activity.storageMessageView.setText(text);
		}
	}

	/**
	 * Checks that a backup and something in it are chosen, then asks before the restore; the cloud
	 * asks about Wi-Fi first, and a FOMA import starts its own flow.
	 */
	static final class StartButtonClickListener implements View.OnClickListener {
		private final CsRestoreMenuActivity activity;

		StartButtonClickListener(CsRestoreMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Foma storage never reaches the restore. FOMA_MODE_ALL starts the full import with a
			// fresh intent; any other mode does nothing, because the individual buttons start
			// their own imports.
			if (activity.storageType == 9) {
				if (activity.fomaMode == FOMA_MODE_ALL) {
					activity.selectedButtonView = activity.fomaImportAllButton;
					activity.fomaIntentForImport = new Intent(activity.mContext, ImportFomaProgressActivity.class);
					activity.startFomaImport();
				}
				return;
			}
			if (activity.storageType == 8) {
				activity.showMessageDialog(DLG_DOCOMO_BACKUP_UNAVAILABLE);
				return;
			}
			// A null or empty uid means no backup is loaded.
			if (!activity.isFileSelected || StringUtils.isEmpty(activity.uid)) {
				activity.showExclamationDialog(DLG_ERROR_NOT_SELECT_RESTORE_FILE, null);
				return;
			}
			SQLiteDatabase db = activity.dbHelper.getReadableDatabase();
			Cursor selected = db.query("t_restore_standard_app_data", null,
					RestoreStandardAppDataColumns.SELECTED_FLAG.name + " = 1", null, null, null, null);
			boolean any;
			try {
				// Something counts as chosen when a standard row is selected or listRestoreTables
				// finds a group.
				any = selected.moveToFirst() || !activity.listRestoreTables(db, activity.uid).isEmpty();
			} finally {
				selected.close();
			}
			if (!any) {
				activity.showExclamationDialog(DLG_ERROR_NOT_SELECT_RESTORE_TARGET, null);
			} else if (activity.storageType == 14 && !PreferenceUtil.isWifiConnected(activity.mContext)) {
				activity.showWifiConfirmDialog();
			} else {
				activity.confirmRestore();
			}
		}
	}

	/**
	 * The restore starts; when SMS are restored the app asks to be the default SMS app first (the
	 * answer comes back as REQ_CONFIRM_DEFAULT_APP).
	 */
	static final class RestoreConfirmOkListener extends CloseListener {
		RestoreConfirmOkListener(CsRestoreMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick() {
			// PC mode goes through checkDefaultSmsAndStart, which reads the tables afresh.
			if (activity.isPcConnection) {
				activity.checkDefaultSmsAndStart();
				return;
			}
			String defaultSms = Build.VERSION.SDK_INT < 19 ? null : Telephony.Sms.getDefaultSmsPackage(activity.mContext);
			// This uses hasSmsData from the last refreshMenu. The request is made only when
			// another app is the default; with no default SMS app the restore starts directly.
			if (activity.hasSmsData && defaultSms != null && !activity.getPackageName().equals(defaultSms)) {
				if (!PreferenceUtil.getPreferences(activity.mContext).edit()
						.putString("pref_default_sms_package", defaultSms).commit()) {
					throw new PreferenceCommitException();
				}
				Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
				intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, activity.getPackageName());
				activity.startActivityForResult(intent, REQ_CONFIRM_DEFAULT_APP);
			} else {
				activity.startRestoreWithSelection();
			}
		}
	}

	/**
	 * The location screen gets the current storage, and its answer returns as REQ_SELECT_FILE with
	 * storage_type.
	 */
	static final class StorageButtonClickListener implements View.OnClickListener {
		private final CsRestoreMenuActivity activity;

		StorageButtonClickListener(CsRestoreMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity.mContext, CsBackupLocationDialogActivity.class);
			intent.putExtra("key_mode", "restore");
			intent.putExtra("storage_type", activity.storageType);
			activity.startActivityForResult(intent, REQ_SELECT_FILE);
		}
	}

	/**
	 * The current uid is passed as the initial pick, and the answer returns as
	 * REQ_SELECT_BACKUP_FILE.
	 */
	static final class DateButtonClickListener implements View.OnClickListener {
		private final CsRestoreMenuActivity activity;

		DateButtonClickListener(CsRestoreMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity.mContext, CsRestoreFileListDialogActivity.class);
			intent.putExtra("storage_type", activity.storageType);
			intent.putExtra(CsRestoreFileListDialogActivity.EXTRA_INITIAL_UID, activity.uid);
			activity.startActivityForResult(intent, REQ_SELECT_BACKUP_FILE);
		}
	}

	/**
	 * Passes the loaded backup, its zips and the ignore bits. The answer returns as
	 * REQ_SELECT_RESTORE_TARGET with edited bits.
	 */
	static final class TargetButtonClickListener implements View.OnClickListener {
		private final CsRestoreMenuActivity activity;

		TargetButtonClickListener(CsRestoreMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity.mContext, CsRestoreSelectionDialogActivity.class);
			intent.putExtra("uid", activity.uid);
			// getAppFile returns the picked zip whenever either zip was picked; only otherwise is
			// the file derived from the storage and name.
			intent.putExtra("backup_app_data_file", activity.getAppFile(activity.storageType, BackupUtils.getBackupName(
					activity.appFile != null ? activity.appFile : new File(""))));
			intent.putExtra("backup_media_file", activity.mediaFile);
			intent.putExtra("CsRestoreSelectionDialogActivity.extra.EXTRA_IGNORE_MEDIA", activity.ignoreMediaSet);
			activity.startActivityForResult(intent, REQ_SELECT_RESTORE_TARGET);
		}
	}

	/**
	 * The option screen is told the storage, and its OK only makes the menu rebuild the option
	 * text.
	 */
	static final class OptionButtonClickListener implements View.OnClickListener {
		private final CsRestoreMenuActivity activity;

		OptionButtonClickListener(CsRestoreMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity.mContext, CsRestoreOptionDialogActivity.class);
			intent.putExtra("extra_storage_type", activity.storageType);
			activity.startActivityForResult(intent, REQ_SELECT_RESTORE_OPTION);
		}
	}

	static final class BackButtonClickListener extends FinishActivityClickListener {
		BackButtonClickListener(CsRestoreMenuActivity activity) {
			super(activity);
		}
	}

	/** The help of the FOMA import: the older table's FOMA import modes' page (13). */
	static class FomaImportAllHelpClickListener implements View.OnClickListener {
		private final CsRestoreMenuActivity activity;

		FomaImportAllHelpClickListener(CsRestoreMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showHelp(13);
		}
	}

	static final class FomaIndividualHelpClickListener extends FomaImportAllHelpClickListener {
		FomaIndividualHelpClickListener(CsRestoreMenuActivity activity) {
			super(activity);
		}
	}

	/** One kind of FOMA data: its files are picked, then imported. */
	static class ImportContactsClickListener implements View.OnClickListener {
		private final CsRestoreMenuActivity activity;

		ImportContactsClickListener(CsRestoreMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Shared by all four data kinds: the clicked button's tag tells the kind, and a fresh
			// intent drops extras left from an earlier import.
			activity.fomaIntentForImport = new Intent(activity.mContext, ImportFomaProgressActivity.class);
			activity.openFomaSelector((Button) v);
		}
	}

	static final class ImportSchedulesClickListener extends ImportContactsClickListener {
		ImportSchedulesClickListener(CsRestoreMenuActivity activity) {
			super(activity);
		}
	}

	static final class ImportBookmarksClickListener extends ImportContactsClickListener {
		ImportBookmarksClickListener(CsRestoreMenuActivity activity) {
			super(activity);
		}
	}

	static final class ImportMailsClickListener extends ImportContactsClickListener {
		ImportMailsClickListener(CsRestoreMenuActivity activity) {
			super(activity);
		}
	}

	/** The OK button is usable while a password is entered. */
	static class PasswordTextWatcher implements TextWatcher {
		private final Button ok;

		PasswordTextWatcher(CsRestoreMenuActivity activity, Button ok) {
			this.ok = ok;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// TextUtils.isEmpty only tests for no characters, so a single space already enables
			// OK.
			ok.setEnabled(!TextUtils.isEmpty(s));
		}
	}

	static final class PromptPasswordTextWatcher extends PasswordTextWatcher {
		PromptPasswordTextWatcher(CsRestoreMenuActivity activity, Button ok) {
			super(activity, ok);
		}
	}

	/** The archive's password is kept for reading it, and the menu shown again. */
	static final class PasswordOkClickListener implements View.OnClickListener {
		private final CsRestoreMenuActivity activity;
		private final EditText password;

		PasswordOkClickListener(CsRestoreMenuActivity activity, EditText password, boolean skipAndContinue,
				boolean skipEncoding, boolean skipRestore) {
			this.activity = activity;
			this.password = password;
		}

		@Override
		public void onClick(View v) {
			// The password is stored before the dialog closes. refreshMenu then redraws the tables
			// as they are, without a new load.
			BackupApplication.archivePassword = password.getText().toString();
			activity.confirmDialog.onDismiss(activity.confirmDialog.getShownDialog());
			activity.refreshMenu();
		}
	}

	static final class PasswordCancelClickListener implements View.OnClickListener {
		private final CsRestoreMenuActivity activity;

		PasswordCancelClickListener(CsRestoreMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Sets the flag that makes BackupLoadTask end quietly.
			activity.passwordInputCancelled = true;
			activity.confirmDialog.onDismiss(activity.confirmDialog.getShownDialog());
		}
	}

	/** The password goes to the scan that waits for it. */
	static final class PromptPasswordOkClickListener implements View.OnClickListener {
		private final CsRestoreMenuActivity activity;
		private final EditText password;
		private final BackupFileInfo file;

		PromptPasswordOkClickListener(CsRestoreMenuActivity activity, EditText password, BackupFileInfo file) {
			this.activity = activity;
			this.password = password;
			this.file = file;
		}

		@Override
		public void onClick(View v) {
			String entered = password.getText().toString();
			// The password is also kept in BackupApplication.archivePassword, which
			// restoreBackupData reads to open both zips.
			activity.confirmDialog.onDismiss(activity.confirmDialog.getShownDialog());
			BackupApplication.archivePassword = entered;
			file.submit(entered);
		}
	}

	static final class PromptPasswordCancelClickListener implements View.OnClickListener {
		private final CsRestoreMenuActivity activity;
		private final BackupFileInfo file;

		PromptPasswordCancelClickListener(CsRestoreMenuActivity activity, BackupFileInfo file) {
			this.activity = activity;
			this.file = file;
		}

		@Override
		public void onClick(View v) {
			// The flag is set before cancel(), so that BackupLoadTask, once its scan returns,
			// skips the media zip and shows no broken-file dialog.
			activity.passwordInputCancelled = true;
			activity.confirmDialog.onDismiss(activity.confirmDialog.getShownDialog());
			file.cancel();
		}
	}

	/** No backup found: every folder is searched (the file list), the dialog maybe not shown again. */
	static final class SearchAllFoldersClickListener implements View.OnClickListener {
		private final CsRestoreMenuActivity activity;
		private final CheckBox notShow;
		private final JSDialogFragment dialog;

		SearchAllFoldersClickListener(CsRestoreMenuActivity activity, CheckBox notShow, JSDialogFragment dialog) {
			this.activity = activity;
			this.notShow = notShow;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The box is stored before the dialog closes, so the choice holds even if the scan is
			// left.
			keepNotShow(activity, notShow);
			dialog.onDismiss(dialog.getShownDialog());
			Intent intent = new Intent(activity.mContext, CsRestoreFileListDialogActivity.class);
			intent.putExtra("storage_type", activity.storageType);
			// The file list is asked to scan every folder; its pick comes back as
			// REQ_SELECT_BACKUP_FILE.
			intent.putExtra("CsRestoreFileListDialogActivity.extra.IS_SCAN_ALL", true);
			activity.startActivityForResult(intent, REQ_SELECT_BACKUP_FILE);
		}

		static void keepNotShow(CsRestoreMenuActivity activity, CheckBox notShow) {
			// The box's state is written whether checked or not, so unchecking it turns the dialog
			// back on.
			if (!PreferenceUtil.getPreferences(activity.mContext).edit()
					.putBoolean("pref_no_disp_backup_file_not_found_dialog", notShow.isChecked()).commit()) {
				throw new PreferenceCommitException();
			}
		}
	}

	/** No backup found: the cloud becomes the source. */
	static final class RestoreFromCloudClickListener implements View.OnClickListener {
		private final CsRestoreMenuActivity activity;
		private final CheckBox notShow;
		private final JSDialogFragment dialog;

		RestoreFromCloudClickListener(CsRestoreMenuActivity activity, CheckBox notShow, JSDialogFragment dialog) {
			this.activity = activity;
			this.notShow = notShow;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			SearchAllFoldersClickListener.keepNotShow(activity, notShow);
			dialog.onDismiss(dialog.getShownDialog());
			// The storage becomes 14 before the load, so the menu and the option text treat the
			// source as the cloud.
			activity.storageType = 14;
			new CloudBackupLoadTask(activity, true, true, false).execute();
		}
	}

	/** Restore over the mobile network: go on (without the media), go back, or the Wi-Fi settings. */
	static final class WifiConfirmContinueClickListener implements View.OnClickListener {
		private final CsRestoreMenuActivity activity;
		private final CheckBox goOn;
		private final CheckBox goOnWithoutMedia;
		private final JSDialogFragment dialog;
		private final CheckBox settings;

		WifiConfirmContinueClickListener(CsRestoreMenuActivity activity, CheckBox goOn, CheckBox goOnWithoutMedia,
				JSDialogFragment dialog, CheckBox settings) {
			this.activity = activity;
			this.goOn = goOn;
			this.goOnWithoutMedia = goOnWithoutMedia;
			this.dialog = dialog;
			this.settings = settings;
		}

		@Override
		public void onClick(View v) {
			dialog.onDismiss(dialog.getShownDialog());
			// The settings choice wins: Wi‑Fi settings open and no restore step follows.
			if (settings.isChecked()) {
				activity.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
				return;
			}
			if (goOnWithoutMedia.isChecked()) {
				// set(0, 4) sets bits 0 to 3, leaving all four media kinds out. The bits stay set
				// even if the user then cancels the confirmation.
				activity.ignoreMediaSet.set(0, 4);
			}
			// With no box checked, Continue only closes the dialog.
			if (goOn.isChecked() || goOnWithoutMedia.isChecked()) {
				activity.confirmRestore();
			}
		}
	}

	/**
	 * Works out the restore patterns of the backup that the restore reads (as RestoreTask finds it)
	 * into t_restore_pattern. A synced account's data that needs the user's answer is asked about
	 * first (REQ_CONFIRM_RESTORE); otherwise the restore confirmation follows.
	 */
	static final class SyncAccountCheckTask extends RestoreMenuUtil.RestorePatternLoader {
		private final CsRestoreMenuActivity activity;

		SyncAccountCheckTask(CsRestoreMenuActivity activity) {
			// The zip is resolved in this order: the PC path, the picked app zip, then the zip
			// derived from uid's history row.
			super(activity.mContext, (InternalBackupDatabase) activity.dbHelper,
					activity.isPcConnection ? new File(activity.pcAppPath) : activity.appFile != null
							? activity.appFile : BackupUtils.getAppDataZipFile(activity.storageType,
							activity.findHistoryByUid(activity.uid).file.getPath()));
			this.activity = activity;
		}

		@Override
		protected void onPostExecute(Boolean ask) {
			// When the backup's synced data need a choice, the sync screen opens with the zip, and
			// its answer returns as REQ_CONFIRM_RESTORE. Otherwise the plain confirmation shows.
			if (ask) {
				Intent intent = new Intent(activity.mContext, SyncAccountRestoreConfirmDialogActivity.class);
				intent.putExtra("EXTRA_APP_DATA_ZIP_FILE", backupFile);
				activity.startActivityForResult(intent, REQ_CONFIRM_RESTORE);
			} else {
				activity.showMessageDialog(DLG_RESTORE_CONFIRM);
			}
		}
	}

	static final class WifiConfirmBackClickListener extends DismissDialogClickListener {
		WifiConfirmBackClickListener(CsRestoreMenuActivity activity, JSDialogFragment dialog) {
			super(dialog);
		}
	}

	static final class MultiDeviceHowToClickListener implements View.OnClickListener {
		private final CsRestoreMenuActivity activity;
		private final JSDialogFragment dialog;

		MultiDeviceHowToClickListener(CsRestoreMenuActivity activity, JSDialogFragment dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.onDismiss(dialog.getShownDialog());
			// The dialog closes before the browser opens.
			new SettingsAssistOkListener(activity).onClick();
		}
	}

	static final class MultiDeviceNotUseClickListener extends DismissDialogClickListener {
		MultiDeviceNotUseClickListener(CsRestoreMenuActivity activity, JSDialogFragment dialog) {
			super(dialog);
		}
	}

	static final class MultiAccountPreviousClickListener extends DismissDialogClickListener {
		MultiAccountPreviousClickListener(CsRestoreMenuActivity activity, JSDialogFragment dialog) {
			super(dialog);
		}
	}

	static final class MultiAccountContinueClickListener extends DismissDialogClickListener {
		MultiAccountContinueClickListener(CsRestoreMenuActivity activity, JSDialogFragment dialog) {
			super(dialog);
		}
	}

	/** A dialog's button that only closes it. */
	static class CloseListener implements BaseActivity.OnDialogButtonClickListener {
		final CsRestoreMenuActivity activity;

		CloseListener(CsRestoreMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick() {
		}
	}

	/** The data save box's settings page in the browser. */
	static final class SettingsAssistOkListener extends CloseListener {
		SettingsAssistOkListener(CsRestoreMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick() {
			Uri uri = Uri.parse(activity.getString(R.string.data_save_box_cloud_settings_url));
			// Without any app that can open the page, DLG_BROWSER_NOT_ENABLED shows instead.
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
				activity.showMessageDialog(DLG_BROWSER_NOT_ENABLED);
			}
		}
	}

	/** The import of the chosen FOMA data starts. */
	static final class StartImportOkListener extends CloseListener {
		StartImportOkListener(CsRestoreMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick() {
			// Launches the intent built up across the file, account and calendar answers.
			activity.startActivity(activity.fomaIntentForImport);
		}
	}

	/** No calendar for the schedules: another is chosen. */
	static final class CalendarNotFoundOkListener extends CloseListener {
		CalendarNotFoundOkListener(CsRestoreMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick() {
			activity.openCalendarSelector();
		}
	}

	/** The chosen backup can't be read: the menu starts over without it. */
	static class BrokenBackupFileOkListener extends CloseListener {
		BrokenBackupFileOkListener(CsRestoreMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick() {
			activity.uid = null;
			activity.resetMenuState();
		}
	}

	/**
	 * Its OK resets the menu exactly as the broken-file dialog's does.
	 */
	static final class NoRestoreFilesCloseListener extends BrokenBackupFileOkListener {
		NoRestoreFilesCloseListener(CsRestoreMenuActivity activity) {
			super(activity);
		}
	}

	/** The stored settings don't match the app: the screen closes. */
	static final class MismatchOkListener extends CloseListener {
		MismatchOkListener(CsRestoreMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick() {
			activity.finish();
		}
	}

	/**
	 * This and the listeners below only close their dialog.
	 */
	static final class NotConnectedCloseListener extends CloseListener {
		NotConnectedCloseListener(CsRestoreMenuActivity activity) {
			super(activity);
		}
	}

	static final class AuthorizeFailedOkListener extends CloseListener {
		AuthorizeFailedOkListener(CsRestoreMenuActivity activity) {
			super(activity);
		}
	}

	static final class DifferentVersionOkListener extends CloseListener {
		DifferentVersionOkListener(CsRestoreMenuActivity activity) {
			super(activity);
		}
	}

	static final class DifferentModelOkListener extends CloseListener {
		DifferentModelOkListener(CsRestoreMenuActivity activity) {
			super(activity);
		}
	}

	static final class RestoreConfirmCancelListener extends CloseListener {
		RestoreConfirmCancelListener(CsRestoreMenuActivity activity) {
			super(activity);
		}
	}

	static final class DocomoBackupUnavailableOkListener extends CloseListener {
		DocomoBackupUnavailableOkListener(CsRestoreMenuActivity activity) {
			super(activity);
		}
	}

	static final class StartImportCancelListener extends CloseListener {
		StartImportCancelListener(CsRestoreMenuActivity activity) {
			super(activity);
		}
	}

	static final class CalendarNotFoundCancelListener extends CloseListener {
		CalendarNotFoundCancelListener(CsRestoreMenuActivity activity) {
			super(activity);
		}
	}

	static final class DataSaveBoxAuthFailedCloseListener extends CloseListener {
		DataSaveBoxAuthFailedCloseListener(CsRestoreMenuActivity activity) {
			super(activity);
		}
	}

	static final class CloudSettingsOffCloseListener extends CloseListener {
		CloudSettingsOffCloseListener(CsRestoreMenuActivity activity) {
			super(activity);
		}
	}

	static final class DataSaveBoxLoginErrorCloseListener extends CloseListener {
		DataSaveBoxLoginErrorCloseListener(CsRestoreMenuActivity activity) {
			super(activity);
		}
	}

	static final class ConnectionTimeoutCloseListener extends CloseListener {
		ConnectionTimeoutCloseListener(CsRestoreMenuActivity activity) {
			super(activity);
		}
	}

	static final class DataSaveBoxOtherErrorCloseListener extends CloseListener {
		DataSaveBoxOtherErrorCloseListener(CsRestoreMenuActivity activity) {
			super(activity);
		}
	}

	static final class WorkFolderErrorCloseListener extends CloseListener {
		WorkFolderErrorCloseListener(CsRestoreMenuActivity activity) {
			super(activity);
		}
	}

	static final class ServiceListFailedOkListener extends CloseListener {
		ServiceListFailedOkListener(CsRestoreMenuActivity activity) {
			super(activity);
		}
	}

	static final class ServiceListStatusOkListener extends CloseListener {
		ServiceListStatusOkListener(CsRestoreMenuActivity activity) {
			super(activity);
		}
	}
}
