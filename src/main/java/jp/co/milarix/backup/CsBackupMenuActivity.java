/*
 * Sets up a backup before it runs. When the screen opens, it may first trigger a media scan. It
 * then writes a fresh set of candidate rows for a new backup ID into the internal database:
 * standard data types, plugin app data, images, audio and video. When preferences remember an
 * earlier backup under default_settings, that backup's selections are copied onto the new rows.
 * The user changes storage, targets, password and file name through dialogs and sub-activities.
 * Start checks size, free space and network, confirms online-storage login on a background task,
 * saves the file name and hands the backup ID and password to BackupService and a progress
 * activity. Several fields are shared between the async tasks, the result handlers and the polling
 * threads: mBackupId, mStorageType, mPrevBackupId, mPrevStorageType and mIsActiveWindow.
 */
package jp.co.milarix.backup;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.milarix.backup.api.GoogleDocsApi;
import jp.co.milarix.backup.api.SugarSyncApi;
import jp.co.milarix.backup.columns.BackupAccountColumns;
import jp.co.milarix.backup.columns.BackupAudioColumns;
import jp.co.milarix.backup.columns.BackupColumns;
import jp.co.milarix.backup.columns.BackupGroupStateColumns;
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
import jp.co.milarix.backup.process.extractor.MmsExtractor;
import jp.co.milarix.backup.process.extractor.MusicPlaylistsExtractor;
import jp.co.milarix.backup.process.extractor.SettingsSystemExtractor;
import jp.co.milarix.backup.process.extractor.SmsExtractor;
import jp.co.milarix.backup.process.extractor.UserAppDataExtractor;
import jp.co.milarix.backup.process.extractor.UserDictionaryExtractor;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.BackupDestination;
import jp.co.milarix.backup.util.CountSizeHelper;
import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.backup.util.StringUtil;
import jp.co.milarix.backup.widget.JSDialogFragment;
import jp.co.milarix.util.IOUtil;
import jp.co.milarix.util.Pair;
import jp.co.milarix.util.Util;
import jp.co.milarix.backup.ui.activities.BaseActivity;
import jp.co.milarix.backup.ui.activities.custom.BaseCustomModeActivity;
import jp.co.milarix.backup.ui.activities.CommonCloudCertificationActivity;
import jp.co.milarix.backup.ui.activities.custom.CsIndexAccountSettingDialogActivity;
import jp.co.milarix.backup.ui.activities.ConsentAgreementActivity;
import jp.co.milarix.backup.ui.activities.custom.CsStorageSelectionDialogActivity;

/**
 * Inherited members used throughout are mContext, mInflater, showHelp, showMessageDialog and the
 * onCreateMessageDialog hook, which builds the dialogs for the numeric IDs passed to
 * showMessageDialog.
 */
public class CsBackupMenuActivity extends BaseCustomModeActivity {

	/**
	 * ログ用タグ名
	 */
	private static final String TAG = "CsBackupMenuActivity";

	/**
	 * パスワード入力済みの場合に表示するダミー文字列
	 */
	private static final String DUMMY_PASSWORD = "password";

	/**
	 * Retry launch: when the flag extra is true, onCreate starts BackupService at once with this
	 * ID, or -1 if the extra is absent. No password extra is sent on that path.
	 */
	public static final String EXTRA_RETRY_BACKUP_ID = "retry_backup_id";
	public static final String EXTRA_RETRY_FLG = "retry_flg";

	/**
	 * 保存場所選択画面から遷移する際のRequestID. 
	 */
	private final static int REQUEST_CODE_SAVE_LOCATION = 2;
	/**
	 * バックアップ対象データ選択画面から遷移する際のRequestID.
	 */
	private final static int REQUEST_CODE_BACKUP_SELECTION = 3;
	/**
	 * 履歴サーバ同意画面から遷移する際のRequestID.
	 */
	private final static int REQUEST_CODE_HISTORY_SERVER_AGREE = 5;
	/**
	 * バックアップ進捗画面へ遷移する際のRequestID.
	 */
	private final static int REQUEST_CODE_BACKUP_FROM_RECOVERY = 21;
	/**
	 * クラウド認証ダイアログから遷移する際のRequestID.
	 */
	private final static int REQUEST_CODE_CLOUD_CERTIFICATION = 12;
	/**
	 * 履歴サーバ設定ダイアログから遷移する際のRequestID.
	 */
	private final static int REQUEST_CODE_HISTORY_SERVER_SETTING = 13;

	
	//-----------------------------
	// メンバ変数
	//-----------------------------
	private static final String KEY_DIALOG_PARAM = "dialog_param";
	
	/**
	 * 内部DB
	 */
	private BackupDbOpenHelper mDbHelper = BackupDbOpenHelper.getInstance("internal");
	/**
	 * バックアップID
	 */
	private Long mBackupId;
	/**
	 * 一つ前のバックアップのID
	 */
	private Long mPrevBackupId;
	/**
	 * 一つ前のバックアップの保存先
	 */
	private int mPrevStorageType;
	/**
	 * 選択された保存先
	 */
	private int mStorageType;
	/**
	 * バックアップの種類
	 */
	private Integer mBackupType = 2;
	
	/**
	 * Turns storage types, standard data types and group types into display names for the labels
	 * and the inserted rows.
	 */
	private ResourceHelper mResourceHelper;

	// UI系
	private Button mBtnBack;
	/**
	 * Its click handler runs validate() first and starts nothing when any check fails.
	 */
	private Button mBtnStart;
	private TextView mTxtStorageName;
	private TextView mTxtTarget;
	private TextView mTxtPasswordMsg;
	/**
	 * Holds the file name that updateBackupFileName copies into t_backup. It starts as a 14-digit
	 * timestamp and changes only when the file-name dialog accepts a non-empty name.
	 */
	private TextView mTxtFileName;
	
	/**
	 * Gives the size estimates that getBackupSize adds up for standard data and for media.
	 */
	private CountSizeHelper mCountSizeHelper;
	
	/**
	 * Null until the password dialog is confirmed. An empty string means no password. The value is
	 * sent as the "passwd" extra, but it is never written to the t_backup row, which insertBackup
	 * creates with a null password.
	 */
	private String mPassword;

	/**
	 * True between onResume and onPause. Polling threads wait for it before posting dialogs or
	 * tasks, because fragment dialogs cannot be shown while the activity is paused.
	 */
	private boolean mIsActiveWindow;
	/**
	 * True while both password fields show the placeholder text instead of real input. In that
	 * state the decision button acts as a reset.
	 */
	private boolean mIsShownDummyPassword;
	
	/**
	 * Created by the receiver when the scan starts. It is dismissed in afterMediaScanProcess, or
	 * in onResume before a scan restarts.
	 */
	private JSDialogFragment mMediaScanningDialog = null;
	/**
	 * One receiver instance is reused. startScanMedia registers it; it is unregistered when a scan
	 * finishes or in onPause, and onResume registers it again if the scan was interrupted.
	 */
	private MyReceiver mScanFinishReceiver = new MyReceiver();
	/**
	 * True when onPause removed the receiver before the scan finished; onResume starts it again.
	 */
	private boolean mScanResumeNeeded;
	
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * worker threads run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Shared spinner for the three setup tasks. A non-null value means a task chain already shows
	 * it, so later onPreExecute calls create no second dialog. Whoever dismisses it resets the
	 * field to null.
	 */
	private JSDialogFragment mProgressDialog = null;
	
	/**
	 * The three branches below differ only in whether storage and backup type are reset to 1 and
	 * 2. Each ends in startScanMedia with afterMediaScanProcess as the continuation, and that
	 * method decides again which way to build the rows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cs_backup_menu);
		
		mResourceHelper = new ResourceHelper(mContext);
		
		mCountSizeHelper = new CountSizeHelper(this);
		
		
		// [戻る]ボタン
		mBtnBack = (Button)findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// [開始]ボタン
		mBtnStart = (Button)findViewById(R.id.btn_start);
		mBtnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order: validate, then history-server handling, then either an auth check for
				// online storage or a direct start for local storage.
				if(validate()){
					// With the history server enabled there is no consent step. The code goes
					// straight to the online-auth check or to the local start.
					if(isUseHistoryServer()){
						if(AppUtil.isOnlineStorageType(mStorageType)){
							// Dropbox,SugarSync,GoogleDriveの場合は認証確認
							OnlineStorageAuthenticateConfirmTask task = new OnlineStorageAuthenticateConfirmTask();
							task.execute((Void)null);
						}else{
							// バックアップ開始
							updateBackupFileName();
							Intent data = new Intent();
							data.putExtra("backup_id", mBackupId);
							data.putExtra("passwd", mPassword);
							startBackUp(data,false);
						}
					}else{
						SharedPreferences pref = Util.getPref(mContext);
						// The first_backp flag defaults to true. It is cleared before the consent
						// screen opens, so later starts skip that screen even if the user
						// declines. Flow continues in onActivityResult under
						// REQUEST_CODE_HISTORY_SERVER_AGREE.
						if(pref.getBoolean("first_backp",true) && (AppUtil.getCurrentIndexAccountType(mContext) == null)){
							// 初回のバックアップ
							// 初回起動画面へ遷移
							pref.edit().putBoolean("first_backp",false).commit();
							Intent intent = new Intent(mContext, ConsentAgreementActivity.class);
							// These flags bring an existing instance of the consent activity to
							// the front instead of stacking a second one.
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("type", "history_server");
							startActivityForResult(intent, REQUEST_CODE_HISTORY_SERVER_AGREE);
						}else{
							if(AppUtil.isOnlineStorageType(mStorageType)){
								// オンラインストレージの場合は認証確認
								OnlineStorageAuthenticateConfirmTask task = new OnlineStorageAuthenticateConfirmTask();
								task.execute((Void)null);
							}else{
								// バックアップ開始
								updateBackupFileName();
								Intent data = new Intent();
								data.putExtra("backup_id", mBackupId);
								data.putExtra("passwd", mPassword);
								startBackUp(data,false);
							}
						}
					}
				}
			}
		});
		
		// [保存場所]
		View storageView = findViewById(R.id.menu_item_storage);
		TextView txtStorageTitle = (TextView)storageView.findViewWithTag("title");
		mTxtStorageName = (TextView)storageView.findViewWithTag("message");
		Button btnStorage = (Button)storageView.findViewWithTag("button");
		txtStorageTitle.setText(getString(R.string.label_save_location));
		btnStorage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				Intent intent = new Intent(mContext, CsStorageSelectionDialogActivity.class);
				intent.putExtra("key_mode","backup");
				// Passes the current storage type so the picker can preselect it. The chosen type
				// returns as the "storage_type" extra.
				intent.putExtra("storage_type", mStorageType);
				startActivityForResult(intent, REQUEST_CODE_SAVE_LOCATION);
			}
		});
		
		
		// [対象]
		View targetView = findViewById(R.id.menu_item_target);
		TextView txtTargetTitle = (TextView)targetView.findViewWithTag("title");
		Button btnTarget = (Button)targetView.findViewWithTag("button");
		mTxtTarget = (TextView)targetView.findViewWithTag("message");
		txtTargetTitle.setText(getString(R.string.word_target));
		btnTarget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				Intent intent = new Intent(mContext, CsBackupSelectionDialogActivity.class);
				// Passes the backup ID whose rows the selection screen works on. A RESULT_OK
				// return only triggers showDisplay to refresh the labels.
				intent.putExtra("backup_id", mBackupId);
				startActivityForResult(intent, REQUEST_CODE_BACKUP_SELECTION);
			}
		});
		
		
		// [パスワード]
		View passwordView = findViewById(R.id.menu_item_password);
		TextView txtPasswordTitle = (TextView)passwordView.findViewWithTag("title");
		mTxtPasswordMsg = (TextView)passwordView.findViewWithTag("message");
		mTxtPasswordMsg.setText(R.string.label_password_not_input);
		Button btnPassword = (Button)passwordView.findViewWithTag("button");
		txtPasswordTitle.setText(getString(R.string.word_passwd));
		btnPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInputPasswordDialog();
			}
		});
		
		
		
		// [ファイル名]
		View fileNameView = findViewById(R.id.menu_item_filename);
		TextView txtFileNameTitle = (TextView)fileNameView.findViewWithTag("title");
		Button btnFileName = (Button)fileNameView.findViewWithTag("button");
		mTxtFileName = (TextView)fileNameView.findViewWithTag("message");
		// Default name from the local clock in yyyyMMddHHmmss form, for example 14 digits such as
		// 20991231235959 for the last second of a year.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String filename = sdf.format(new Date());
		mTxtFileName.setText(filename);
		txtFileNameTitle.setText(getString(R.string.word_filename));
		btnFileName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInputFileNameDialog();
			}
		});
				
		SharedPreferences pref = Util.getPref(mContext);
		// The value is -1 when the key was never written. That means no earlier backup, so new
		// rows are built from scratch.
		mPrevBackupId = pref.getLong("default_settings", -1);
		if(mPrevBackupId == -1){
			mStorageType = Integer.valueOf(1);
			mBackupType = Integer.valueOf(2);
			
			//メディアスキャン
			startScanMedia(new Runnable() {

				@Override
				public void run() {
					afterMediaScanProcess();
				}
			});
		}else{
			// 一つ前のバックアップの保存先を取得
			loadSavedBackupSetting();
			// loadSavedBackupSetting leaves mPrevStorageType at 0 when no t_backup row matches the
			// stored ID. It is treated the same as having no earlier backup.
			if(mPrevStorageType == 0){
				mStorageType = Integer.valueOf(1);
				mBackupType = Integer.valueOf(2);
				
				//メディアスキャン
				startScanMedia(new Runnable() {

					@Override
					public void run() {
						afterMediaScanProcess();
					}
				});
			}else{
				//メディアスキャン
				startScanMedia(new Runnable() {

					@Override
					public void run() {
						afterMediaScanProcess();
					}
				});
			}
		}

		// 再バックアップの場合
		Intent intent = getIntent();
		if (intent != null) {
			// Runs right after the scan is scheduled, without waiting for the rows to be built,
			// because it uses the ID from the intent and not mBackupId.
			if (intent.getBooleanExtra(EXTRA_RETRY_FLG, false)) {
				Intent data = new Intent();
				data.putExtra("backup_id", intent.getLongExtra(EXTRA_RETRY_BACKUP_ID, -1));
				startBackUp(data,true);
			}
		}	
	}
	
	/**
	 * メディアスキャン完了後の処理
	 */
	private void afterMediaScanProcess(){
		// PrevIdがリセットまたは一つ前のバックアップの保存先が不明の場合、新規にバックアップ情報を作成
		SharedPreferences pref = Util.getPref(mContext);
		// Read again because deleteOld keeps only this ID, so the value must be current before the
		// deletion removes every other non-scheduled backup.
		mPrevBackupId = pref.getLong("default_settings", -1);
		//不要なバックアップのデータは削除
		deleteOld();
		
		if(mMediaScanningDialog != null && mMediaScanningDialog.getDialog() != null){
			// Closes the scan spinner that the receiver opened when the scan started.
			mMediaScanningDialog.onDismiss(mMediaScanningDialog.getDialog());
		}
		
		// When there is nothing to copy, rows are built with the defaults. Otherwise storage
		// follows the earlier backup and CreateBackupInfoFromPrevTask chains into
		// MergePrevSelectionTask.
		if(mPrevBackupId == -1 || mPrevStorageType == 0){			
			mStorageType = Integer.valueOf(1);
			mBackupType = Integer.valueOf(2);
			
			CreateBackupInfoTask task = new CreateBackupInfoTask();
			task.execute(true);			
		}else{
			// 一つ前のバックアップの保存先を取得
			loadSavedBackupSetting();
			mStorageType = mPrevStorageType;
			
			CreateBackupInfoFromPrevTask task = new CreateBackupInfoFromPrevTask();
			task.execute(true);			
		}
	}
	
	/**
	 * パスワード編集ダイアログを表示する
	 */
	private void showInputPasswordDialog() {
		View layout = mInflater.inflate(R.layout.dialog_password, null);
		JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
		builder.setView(layout);
		final JSDialogFragment dialog = builder.create();

		final ImageButton btnHelp = (ImageButton)layout.findViewById(R.id.btn_help);
		final EditText edtPassword = (EditText)layout.findViewById(R.id.edit_password);
		final EditText edtPasswordConfirm = (EditText)layout.findViewById(R.id.edit_password_confirm);

		btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelp(4);				
			}
		});
		
		final Button btnDecision = (Button)layout.findViewById(R.id.btn_decision);
		Button btnClose = (Button)layout.findViewById(R.id.btn_close);
		
		// The real password is never put back into the fields. A stored password shows as
		// placeholder text, and the button changes to reset until the user focuses a field or
		// presses it.
		if (TextUtils.isEmpty(mPassword)) {
			edtPassword.setText("");
			edtPasswordConfirm.setText("");

			btnDecision.setText(R.string.button_decision);
			
			mIsShownDummyPassword = false;
		} else {
			edtPassword.setText(DUMMY_PASSWORD);
			edtPasswordConfirm.setText(DUMMY_PASSWORD);
			
			btnDecision.setText(R.string.button_reset);
			
			mIsShownDummyPassword = true;
		}
		
		// Focusing either field clears both fields, so an edit never mixes placeholder text with
		// new input.
		edtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && mIsShownDummyPassword) {
					edtPassword.setText("");
					edtPasswordConfirm.setText("");
					
					mIsShownDummyPassword = false;
					
					btnDecision.setText(R.string.button_decision);
				}
			}
		});
		edtPasswordConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && mIsShownDummyPassword) {
					edtPassword.setText("");
					edtPasswordConfirm.setText("");
					
					mIsShownDummyPassword = false;
					
					btnDecision.setText(R.string.button_decision);
				}
			}
		});
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.onDismiss(dialog.getDialog());
			}
		});
		
		btnDecision.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In reset mode the click only clears the fields and keeps the dialog open. In
				// decision mode the dialog always closes after the checks.
				if(mIsShownDummyPassword){
					// リセットボタン
					edtPassword.setText("");
					edtPasswordConfirm.setText("");
					
					mIsShownDummyPassword = false;
					
					btnDecision.setText(R.string.button_decision);
				}else{
					String pass1 = edtPassword.getText().toString();
					String pass2 = edtPasswordConfirm.getText().toString();

					// On a mismatch, dialog 9 appears and this dialog is closed. That message's OK
					// button reopens a fresh password dialog through reshowInputPasswordDialog.
					if (!TextUtils.equals(pass1, pass2)) {
						showMessageDialog(9);
					} else {						
						// Confirming two empty fields removes any earlier password and sets
						// mPassword to an empty string.
						if (TextUtils.isEmpty(pass1)) {
							// 未入力の場合はスキップ
							mPassword = "";

							mTxtPasswordMsg.setText(R.string.label_password_not_input);
						} else {
							// 入力された場合
							mPassword = pass1;

							// パスワード状態表示
							mTxtPasswordMsg.setText(R.string.label_password_already_input);
						}
					}
					dialog.onDismiss(dialog.getDialog());
				}
			}
		});
		
		//ダイアログ表示
		dialog.show(getSupportFragmentManager(),TAG);
	}

	/**
	 * バックアップ情報作成
	 * @param storageType
	 */
	private Long createBackupInfo(int storageType,int backupType,boolean includeMediaFile){	
		// Runs on an AsyncTask worker. The backup row and standard-data rows share one
		// transaction, so an exception from insertBackup or insertSystemApplication skips
		// setTransactionSuccessful and rolls everything back. The media insert methods catch their
		// own errors, so a media failure still commits the rows already written.
		Log.d(TAG,"createBackupInfo()-start");
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.beginTransaction();
		Long backupId;
		try {
		//Backupテーブルの登録
		backupId = insertBackup(db, storageType, backupType, null);
		// The stub context gives no database, backup ID, metadata or destinations. Here it only
		// feeds extractor lookup and counting.
		BackupContext context = getDummyContext();
		// Storage type 8 gets four standard rows (data types 1, 2, 4, 8) and no plugin rows. Every
		// other type gets all eleven data types, with 11 inserted right after 3.
		if(storageType != 8){
			insertSystemApplication(db, backupId ,1,false, context,storageType);
			insertSystemApplication(db, backupId ,2,false, context,storageType);
			insertSystemApplication(db, backupId ,3,false, context,storageType);
			insertSystemApplication(db, backupId ,11,false, context,storageType);
			insertSystemApplication(db, backupId ,4,false, context,storageType);
			insertSystemApplication(db, backupId ,5,false, context,storageType);
			insertSystemApplication(db, backupId ,6,false, context,storageType);
			insertSystemApplication(db, backupId ,7,false, context,storageType);
			insertSystemApplication(db, backupId ,8,false, context,storageType);
			insertSystemApplication(db, backupId ,9,false, context,storageType);
			insertSystemApplication(db, backupId ,10,false, context,storageType);
		}else{
			// 一部のデータだけ
			insertSystemApplication(db, backupId ,1,false, context,storageType);
			insertSystemApplication(db, backupId ,2,false, context,storageType);
			insertSystemApplication(db, backupId ,4,false, context,storageType);
			insertSystemApplication(db, backupId ,8,false, context,storageType);
			
		}

		if(storageType != 8){
			// Plugin lookup errors are logged and skipped, so the backup can still be built
			// without plugin rows.
			try{
				PluginManager pluginManager = new PluginManager(this);
				for(ResolveInfo pkg : pluginManager.queryPluginPackages()){
					insertUserAppData(db, backupId, false, context,pluginManager,pkg);
				}
			}catch(Exception e){
				Log.e(TAG, "FAILED TO ACCESS BACKUP PLUGIN.",e);
			}	
		}
		
		// Image,Audio,Video
		if(includeMediaFile){
			insertImage(db, backupId,MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"external",storageType);
			insertAudio(db, backupId,MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,"external",storageType);
			insertVideo(db, backupId,MediaStore.Video.Media.EXTERNAL_CONTENT_URI,"external",storageType);
		}
			
		// For online storage without Wi-Fi, the media rows just inserted are deselected. The user
		// can select them again, and the Wi-Fi check dialog then asks for confirmation.
		if(notConnectedToWifiForOnlineStorage()){
			updateMediaSelectionOFF(backupId);
		}
		
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		Log.d(TAG,"createBackupInfo()-end");
		return backupId;
	}
	
	
	/**
	 * 選択された保存先、対象を表示する
	 */
	private void showDisplay() {
		// 保存場所
		mTxtStorageName.setText(mResourceHelper.getStorageTypeName(mStorageType));
		// 保存先
		mTxtTarget.setText(getSelectedGroupLabel());
	}

	/**
	 * バックアップ開始
	 * @param data バックアップサービスへ渡すパラメータ
	 * @param isRetry リトライフラグ
	 */
	private void startBackUp(final Intent data, final boolean isRetry){
		// バックアップ開始
		final Bundle extras = data.getExtras();
		// The service gets the retry flag plus every extra from the data intent, normally
		// backup_id and passwd.
		Intent intent = new Intent(this, BackupService.class);
		intent.putExtra(EXTRA_RETRY_FLG, isRetry);
		intent.putExtras(extras);
		startService(intent);
		// Posting delays the progress screen until the current callback returns. Its result
		// (REQUEST_CODE_BACKUP_FROM_RECOVERY) closes this activity whatever the result code.
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(mContext,CommonBackupProgressDialogActivity.class);
				intent.putExtras(extras);
				startActivityForResult(intent, REQUEST_CODE_BACKUP_FROM_RECOVERY);
			}
		};
		handler.post(r);
	}

	/**
	 * ファイル名 編集ダイアログを表示する
	 */
	private void showInputFileNameDialog() {
		// The checks run in this order: leading dot (dialog 11), forbidden character (12),
		// existing backup file (13), then a probe create (14). Each failure closes this dialog,
		// and the message's OK button opens a new, empty one.
		View layout = mInflater.inflate(R.layout.dialog_filename, null);
		JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
		builder.setView(layout);
		final JSDialogFragment dialog = builder.create();
		ImageButton btnHelp = (ImageButton)layout.findViewById(R.id.btn_help);
		final EditText edtFilename = (EditText)layout.findViewById(R.id.edit_filename);
		Button btnDecision = (Button)layout.findViewById(R.id.btn_decision);
		Button btnClose = (Button)layout.findViewById(R.id.btn_close);

		btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelp(3);
			}
		});

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnDecision.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String filename = edtFilename.getText().toString();
				if(filename.length() > 0
					&& filename.charAt(0) == '.'){
					showMessageDialog(11); // 使用できない。
					dialog.dismiss();
					return;
				}
				// The outer loop walks this list, so the character reported is the first forbidden
				// one in list order, not in the name. For "a?b:c" the message names ':' because
				// ':' comes before '?' in the list.
				char[] invalidChars = { ':', ';', '/', '\\', '|', ',', '*', '?', '\"', '<', '>',	'¥', '￥', '@', '^' };
				char[] chars = filename.toCharArray();
				for (char invalidChar : invalidChars) {
					for (char ch : chars) {
						if (invalidChar == ch) {
							Bundle params = new Bundle();
							params.putChar(KEY_DIALOG_PARAM, ch);
							showMessageDialog(12, params);
	
							dialog.dismiss();
							return;
						}
					}
				}
				// Both the app-data file and the media file for this storage type are checked. A
				// clash with either one rejects the name.
				if (AppUtil.getLocalAppFile(mStorageType, filename).exists() ||
						AppUtil.getLocalMediaFile(mStorageType, filename).exists()) {
					Bundle params = new Bundle();
					params.putString(KEY_DIALOG_PARAM, filename);
					showMessageDialog(13, params);

					dialog.dismiss();
					return;
				} else {
					// 実際にファイルを作成してファイル名として使用できるか確認する
					boolean error = false;
					// Each target is really created and then deleted, which shows whether the file
					// system accepts the name. After the first failure the second file is not
					// tried. The finally block deletes each probe file whether or not creation
					// worked.
					for (File file : new File[] {
							AppUtil.getLocalAppFile(mStorageType, filename),
							AppUtil.getLocalMediaFile(mStorageType, filename) }) {
						if (!error) {
							try {
								if (!file.createNewFile()) {
									error = true;
								}
							} catch (IOException e) {
								Log.e(TAG, "invalid file name - " + filename, e);
								error = true;
							} finally {
								file.delete();
							}
						}
					}
					if (error) {
						Bundle params = new Bundle();
						params.putString(KEY_DIALOG_PARAM, filename);
						showMessageDialog(14, params);

						dialog.dismiss();
						return;
					} else {
						// An empty name passes the checks but keeps the current name, so the label
						// never becomes blank.
						if (!StringUtil.isEmpty(filename)) {
							mTxtFileName.setText(filename);
						}
						dialog.dismiss();
						return;
					}
				}
			}
		});

		dialog.show(getSupportFragmentManager(),TAG);
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// onActivityResult runs before onResume, so work that shows a dialog is handed to a thread
		// that waits for mIsActiveWindow and then posts back to the UI thread.
		switch (requestCode) {
		case REQUEST_CODE_SAVE_LOCATION:
			if (resultCode == RESULT_OK) {
				// 不要なバックアップのデータは削除
				deleteOld();
				mStorageType = data.getIntExtra("storage_type", 0);
				if(mPrevBackupId == -1){
					final CreateBackupInfoTask task = new CreateBackupInfoTask();
					Thread th = new Thread(){
						@Override
						public void run() {
							while(true){
								if(!mIsActiveWindow){
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
									}
									continue;
								}else{
									mHandler.post(new Runnable() {
										
										@Override
										public void run() {
											task.execute(true);		
										}
									});
									break;
								}
							}
						};
					};	
					th.start();
				}else{
					// CreateBackupInfoFromPrevTask builds rows with mPrevStorageType, so setting
					// it here makes the new rows use the newly chosen storage while still copying
					// earlier selections.
					mPrevStorageType = mStorageType;
					
					final CreateBackupInfoFromPrevTask  task = new CreateBackupInfoFromPrevTask();
					Thread th = new Thread(){
						@Override
						public void run() {
							while(true){
								if(!mIsActiveWindow){
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
									}
									continue;
								}else{
									mHandler.post(new Runnable() {
										
										@Override
										public void run() {
											task.execute(true);		
										}
									});
									break;
								}
							}
						};
					};	
					th.start();
				}		

			}
			break;
		case REQUEST_CODE_BACKUP_SELECTION:
			// The selection screen changes the database rows, so the labels are reread here.
			if (resultCode == RESULT_OK) {
				showDisplay();
			}
			break;

		case REQUEST_CODE_CLOUD_CERTIFICATION:
		{
			// Only RESULT_OK continues the backup. Any other result stops here and the user stays
			// on this screen. The early returns call super themselves, so super runs once on every
			// path.
			switch (resultCode) {
			case RESULT_OK:
				if (notConnectedToWifiForOnlineStorage() && isSelectedMediaFile()) {
					showWiFiCheckDialog();
					super.onActivityResult(requestCode, resultCode, data);
					return;
				} else {
					updateBackupFileName();
					Intent data2 = new Intent();
					data2.putExtra("backup_id", mBackupId);
					data2.putExtra("passwd", mPassword);
					startBackUp(data2,false);
					super.onActivityResult(requestCode, resultCode, data);
					return;
				}
			}
		}
			break;
		case REQUEST_CODE_HISTORY_SERVER_AGREE:
		{
			// On agreement the index-account setup opens next. On refusal the backup still
			// continues, and no history-server settings change.
			if(resultCode == RESULT_OK){
				Intent loginQRCodeIntent = new Intent(mContext, CsIndexAccountSettingDialogActivity.class);
				startActivityForResult(loginQRCodeIntent, REQUEST_CODE_HISTORY_SERVER_SETTING);
			}else{
				if(AppUtil.isOnlineStorageType(mStorageType)){
					// オンラインストレージの場合は認証確認
					final OnlineStorageAuthenticateConfirmTask task = new OnlineStorageAuthenticateConfirmTask();
					Thread th = new Thread(){
						@Override
						public void run() {
							while(true){
								if(!mIsActiveWindow){
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
									}
									continue;
								}else{
									mHandler.post(new Runnable() {
										
										@Override
										public void run() {
											task.execute((Void)null);				
										}
									});
									break;
								}
							}
						};
					};	
					th.start();
				}else{
					// バックアップ開始
					updateBackupFileName();
					Intent data2 = new Intent();
					data2.putExtra("backup_id", mBackupId);
					data2.putExtra("passwd", mPassword);
					startBackUp(data2,false);
				}
			}
		}
		break;
		case REQUEST_CODE_HISTORY_SERVER_SETTING:
		{
			// On OK the preference is turned on and this backup's USE_INDEX_SERVER is set to
			// exactly 1, which replaces any bits insertBackup stored. For example, a stored 3
			// becomes 1. The backup then continues whatever the result.
			if(resultCode == RESULT_OK){
				// 設定変更
				SharedPreferences pref = Util.getPref(mContext);
				pref.edit().putBoolean("use_indexserver", true).commit();
				// DB情報を更新
				updateBackupIndexServerStatus(1);
			}
			
			if(AppUtil.isOnlineStorageType(mStorageType)){
				// Dropbox,SugarSync,GoogleDriveの場合は認証確認
				final OnlineStorageAuthenticateConfirmTask task = new OnlineStorageAuthenticateConfirmTask();
				Thread th = new Thread(){
					@Override
					public void run() {
						while(true){
							if(!mIsActiveWindow){
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
								}
								continue;
							}else{
								mHandler.post(new Runnable() {
								
									@Override
									public void run() {
										task.execute((Void)null);			
									}
								});
								break;
							}
						}
					};
				};	
				th.start();
			}else{
				// バックアップ開始
				updateBackupFileName();
				Intent data2 = new Intent();
				data2.putExtra("backup_id", mBackupId);
				data2.putExtra("passwd", mPassword);
				startBackUp(data2,false);
			}
		}
		break;
		case REQUEST_CODE_BACKUP_FROM_RECOVERY:
			finish();
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 選択されたデータの種類(個々のアプリは含まない)のラベルを取得する
	 * @return 選択されたデータの種類(個々のアプリは含まない)
	 */
	private String getSelectedGroupLabel() {
		// Builds a comma-separated label of selected targets for mBackupId. Any exception is
		// logged and the label built so far is returned, which may be empty.
		String label = "";

		try {
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			Cursor cursor = null;

			// SystemApp
			cursor = db.query("t_backup_standard_app_data",
				new String[] { BackupStandardAppDataColumns.DATA_TYPE.name },
					BackupStandardAppDataColumns.SELECTED_FLAG.name + " = ? and " +
							BackupStandardAppDataColumns.RESULT_FLAG.name + " = ? and " +
							BackupStandardAppDataColumns.BACKUP_ID.name + " = ? ",
					new String[] { String.valueOf(0),String.valueOf(0), String.valueOf(mBackupId) },
					null, null, null);
			cursor.moveToFirst();
			int count = cursor.getCount();
			cursor.close();
			// The first query counts available (result flag 0) rows that are not selected. If
			// there are none, every available type is selected and the single group name for type
			// 2 is shown instead of each type. If one type is deselected, the names of the
			// selected types are listed in data-type order.
			if (count != 0) {
				cursor = db.query("t_backup_standard_app_data",
						new String[] { BackupStandardAppDataColumns.DATA_TYPE.name },
							BackupStandardAppDataColumns.SELECTED_FLAG.name + " = ? and " +
									BackupStandardAppDataColumns.BACKUP_ID.name + " = ?" ,
							new String[] { String.valueOf(1), 
							 String.valueOf(mBackupId) },
							 BackupStandardAppDataColumns.DATA_TYPE.name, null, null);
				while (cursor.moveToNext()) {
					if (label.length() == 0) {
						label += mResourceHelper.getSystemAppName(cursor.getInt(0));
					} else {
						label += ", " + mResourceHelper.getSystemAppName(cursor.getInt(0));
					}
				}
				cursor.close();
			} else {
				if (label.length() == 0) {
					label += mResourceHelper.getDataGroupTypeName(2);
				} else {
					label += ", " + mResourceHelper.getDataGroupTypeName(2);
				}
			}

			// UserAppData
			cursor = db.query("t_backup_user_app_data", null,
					BackupUserAppDataColumns.SELECTED_FLAG.name + " = ? and " +
							BackupUserAppDataColumns.BACKUP_ID.name + " = ?", 
					new String[] {String.valueOf(1),String.valueOf(mBackupId)}, null, null, null);
			if (cursor.getCount() != 0) {
				if (label.length() == 0) {
					label += mResourceHelper.getDataGroupTypeName(64);
				} else {
					label += ", " + mResourceHelper.getDataGroupTypeName(64);
				}
			}
			cursor.close();

			// Images
			cursor = db.query("t_backup_image", null,
					BackupImageColumns.SELECTED_FLAG.name + " = ? and " +
							BackupVideoColumns.BACKUP_ID.name + " = ?", 
							new String[] { String.valueOf(1),String.valueOf(mBackupId)}, null, null, null);
			if (cursor.getCount() != 0) {
				if (label.length() == 0) {
					label += mResourceHelper.getDataGroupTypeName(8);
				} else {
					label += ", " + mResourceHelper.getDataGroupTypeName(8);
				}
			}
			cursor.close();

			// Audio
			cursor = db.query("t_backup_audio", null,
					BackupAudioColumns.SELECTED_FLAG.name + " = ? and " +
							BackupVideoColumns.BACKUP_ID.name + " = ?", 
							new String[] {String.valueOf(1),String.valueOf(mBackupId)}, null, null, null);
			if (cursor.getCount() != 0) {
				if (label.length() == 0) {
					label += mResourceHelper.getDataGroupTypeName(16);
				} else {
					label += ", " + mResourceHelper.getDataGroupTypeName(16);
				}
			}
			cursor.close();

			// Video
			cursor = db.query("t_backup_video", null,
					BackupVideoColumns.SELECTED_FLAG.name + " = ? and " +
							BackupVideoColumns.BACKUP_ID.name + " = ?", 
							new String[] { String.valueOf(1), String.valueOf(mBackupId)}, null, null, null);
			if (cursor.getCount() != 0) {
				if (label.length() == 0) {
					label += mResourceHelper.getDataGroupTypeName(32);
				} else {
					label += ", " + mResourceHelper.getDataGroupTypeName(32);
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG,"",e);
		}
		
		return label;
	}
	
	/**
	 * 設定に応じてメディアスキャンを実行し、完了後に処理を続行する。
	 * @param cont
	 */
	private void startScanMedia(Runnable cont){
		// If the preference is off, the continuation is posted and runs after the current UI
		// callback, such as onCreate, returns.
		boolean scanMedia = Util.getPref(mContext).getBoolean("pref_do_media_scan", false);
		if(!scanMedia){
			mHandler.post(cont);
		}else{
			// Stored so the receiver can run it once the scan finishes, and so onResume can
			// restart the scan with it after a pause.
			mScanFinishReceiver.cont = cont;
			IntentFilter intentFilter;
			intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
			intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
			intentFilter.addDataScheme("file");
			registerReceiver(mScanFinishReceiver, intentFilter);
			// The mount broadcast for the external storage root is what starts the scan. The
			// filter has the file scheme because the scanner broadcasts carry file URIs.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}
	}
	
	/**
	 * Copies the earlier backup's choices onto the freshly built rows of mBackupId. It runs after
	 * CreateBackupInfoFromPrevTask and closes the spinner that task opened.
	 */
	private class MergePrevSelectionTask extends AsyncTask<Void,Void,Void>{
		private static final String TAG = "MergePrevSelectionTask";

		@Override
		protected void onPreExecute() {
			// Normally a no-op, because the spinner from CreateBackupInfoFromPrevTask is still
			// showing.
			if(mProgressDialog == null){
				JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
				builder.setSpinnerVisible(true)
				.setMessageResId(R.string.message_extracting_backup_targets)
				.setCancelable(false);
				
				mProgressDialog = builder.create();		
				mProgressDialog.show(getSupportFragmentManager(),"MergePrevSelectionTask");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			/*
			 * 前回の選択値をマージする。
			 */
			Log.d(TAG,"MergePrevSelectionTask()-start");
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			Cursor cursor = null;
			// All copy steps share one transaction. A failure anywhere keeps the new rows at their
			// defaults instead of half-merged.
			db.beginTransaction();
			try {
			
			// StandardAppData
			cursor = db.query("t_backup_standard_app_data",
					null,
					BackupStandardAppDataColumns.BACKUP_ID.name + " = ? and " +
							BackupStandardAppDataColumns.RESULT_FLAG.name + " = ? ", 
							new String[] { String.valueOf(mPrevBackupId),String.valueOf(0)}, null, null, null);
			// Columns are read by position. Index 3 is copied as the selected flag and index 2 is
			// matched against DATA_TYPE, so the table's column order must keep those positions.
			// Only earlier rows whose result flag is 0 are copied.
			while (cursor.moveToNext()) {
				values.clear();
				values.put(BackupStandardAppDataColumns.SELECTED_FLAG.name, cursor.getInt(3));
				db.update("t_backup_standard_app_data", values,
						BackupStandardAppDataColumns.BACKUP_ID.name + " = ? and " +
								BackupStandardAppDataColumns.DATA_TYPE.name + " = ? ", 
								new String[] { String.valueOf(mBackupId), 
							String.valueOf(cursor.getInt(2))});
			}
			cursor.close();
			
			// UserAppData
			cursor = db.query("t_backup_user_app_data", 
					null,
					BackupUserAppDataColumns.BACKUP_ID.name + " = ? and " +
							BackupUserAppDataColumns.RESULT_FLAG.name + " = ? ", 
							new String[] { String.valueOf(mPrevBackupId),String.valueOf(0)}, null, null, null);
			while (cursor.moveToNext()) {
				values.clear();
				// Index 4 is the selected flag. Rows are matched by package name, so a plugin
				// missing from the new backup gets no update.
				values.put(BackupUserAppDataColumns.SELECTED_FLAG.name, cursor.getInt(4));
				db.update("t_backup_user_app_data", values,
						BackupUserAppDataColumns.BACKUP_ID.name + " = ? and " +
								BackupUserAppDataColumns.PACKAGE_NAME.name + " = ? ", 
						new String[]{String.valueOf(mBackupId),
							cursor.getString(cursor.getColumnIndex(BackupUserAppDataColumns.PACKAGE_NAME.name))});
				
			}
			cursor.close();
			
			// BackupGroup
			cursor = db.query("t_backup_group_state", 
					null,
					BackupGroupStateColumns.BACKUP_ID.name + " = ? ", 
					new String[] { String.valueOf(mPrevBackupId)}, null, null, null);
			// Directory states are copied as new rows for mBackupId. Positions 2, 3 and 4 hold
			// group type, folder path and state. The later steps query these copies, so this step
			// must come first.
			while(cursor.moveToNext()){
				values.clear();
				values.put(BackupGroupStateColumns.BACKUP_ID.name, mBackupId);
				values.put(BackupGroupStateColumns.GROUP_TYPE.name, cursor.getLong(2));
				values.put(BackupGroupStateColumns.FOLDER_PATH.name, cursor.getString(3));
				values.put(BackupGroupStateColumns.STATE.name, cursor.getInt(4));
				db.insert("t_backup_group_state", null, values);
			}
			cursor.close();
			
			// Images
			Log.d(TAG,"前回値の反映start");
			// Correlated update. Each new image row takes the flag of the earlier row with the
			// same path, and the EXISTS clause limits the update to paths found in both. Example:
			// earlier /a.jpg flag 0; new /a.jpg and /b.jpg both 1; afterwards /a.jpg is 0 and
			// /b.jpg stays 1. The IDs are numbers joined straight into the SQL text.
			String sql = "";
			sql += "update " ;
			sql += " " + "t_backup_image" + " " ;
			sql += "set " ;
			sql += " " + BackupImageColumns.SELECTED_FLAG.name + " = ( " ;
			sql += "  select " ;
			sql += "   " + BackupImageColumns.SELECTED_FLAG.name + " " ;
			sql += "  from " ;
			sql += "   " + "t_backup_image" + " B " ;
			sql += "  where " ;
			sql += "   B." + BackupImageColumns.BACKUP_ID.name + " = " + mPrevBackupId + " and " ;
			sql += "   " + "t_backup_image" + "." + BackupImageColumns.BACKUP_ID.name + " = " + mBackupId + " and " ;
			sql += "   " + "t_backup_image" + "." + BackupImageColumns.IMAGE_PATH.name + " = B." + BackupImageColumns.IMAGE_PATH.name + " ";
			sql += "  ) " ;
			sql += "where exists " ;
			sql += " (select " ;
			sql += "  1 " ;
			sql += " from " ;
			sql += "  " + "t_backup_image" + " C " ;
			sql += " where " ;
			sql += "  " + "t_backup_image" + "." + BackupImageColumns.IMAGE_PATH.name + " = C." + BackupImageColumns.IMAGE_PATH.name + " and " ;
			sql += "  " + "t_backup_image" + "." + BackupImageColumns.BACKUP_ID.name + " = " + mBackupId + " and " ;
			sql += "  C." + BackupImageColumns.BACKUP_ID.name + " = " + mPrevBackupId + " ";
			sql += " ) ";
			Log.d(TAG,"sql:" + sql);
			db.execSQL(sql);
			Log.d(TAG,"前回値の反映end");
			
			// Selects images of the new backup that have no path match in the earlier backup,
			// meaning images added since then.
			Log.d(TAG,"追加レコードの反映start");
			sql = "";
			sql += " select " ;
			sql += " * " ;
			sql += " from " ;
			sql += " " + "t_backup_image" + " " ;
			sql += " where not exists ( " ;
			sql += " select 1 from  " ;
			sql += " " + "t_backup_image" + " B " ;
			sql += " where " ;
			sql += " " + "t_backup_image" + "." + BackupImageColumns.IMAGE_PATH.name + " = B." + BackupImageColumns.IMAGE_PATH.name + " and" + " " ;
			sql += " " + "t_backup_image" + "." + BackupImageColumns.BACKUP_ID.name + " = " + mBackupId + " and" + " " ;
			sql += " B." + BackupImageColumns.BACKUP_ID.name + " = " + mPrevBackupId + " ";
			sql += " ) " ;
			sql += " and " ;
			sql += " " + "t_backup_image" + "." + BackupImageColumns.BACKUP_ID.name + " = " + mBackupId + " ";
			Log.d(TAG,"sql:" + sql);
			Cursor addCursor = db.rawQuery(sql, null);
			values.clear();
			values.put(BackupImageColumns.SELECTED_FLAG.name, 0);
			while(addCursor.moveToNext()){
				// New images are deselected when their parent folder matches a copied group-state
				// row with group type 3 and state 2. Position 8 of the select-star row is the
				// image path, and position 3 of the group row is the folder path.
				Cursor groupCursor = db.query("t_backup_group_state", 
						null,
						BackupGroupStateColumns.BACKUP_ID.name + " = ? and " +
						BackupGroupStateColumns.GROUP_TYPE.name + " = ? and " +
								BackupGroupStateColumns.STATE.name + " = ? ", 
								new String[] { String.valueOf(mBackupId),
							String.valueOf(3),
							String.valueOf(2) }, null, null, null);
				while (groupCursor.moveToNext()) {
					String dirPath = groupCursor.getString(3);
					File file = new File(addCursor.getString(8));
					// An exact match on the parent folder, so an image in a subfolder of a listed
					// directory is not affected.
					if (dirPath.equals(file.getParentFile().getAbsolutePath())) {
						db.update("t_backup_image",
								values,
								BackupImageColumns.BACKUP_ID.name + " = ? and " +
										BackupImageColumns.IMAGE_PATH.name + " = ? ",
								new String[] { String.valueOf(mBackupId),
										file.getAbsolutePath() });
					}
				}
				groupCursor.close();
			}
			addCursor.close();
			Log.d(TAG,"前回値の反映start");
			
			// Audio
			sql = "";
			// Same path-based copy as for images, applied to audio.
			sql += "update " ;
			sql += " " + "t_backup_audio" + " " ;
			sql += "set " ;
			sql += " " + BackupAudioColumns.SELECTED_FLAG.name + " = ( " ;
			sql += "  select " ;
			sql += "   " + BackupAudioColumns.SELECTED_FLAG.name + " " ;
			sql += "  from " ;
			sql += "   " + "t_backup_audio" + " B " ;
			sql += "  where " ;
			sql += "   B." + BackupAudioColumns.BACKUP_ID.name + " = " + mPrevBackupId + " and " ;
			sql += "   " + "t_backup_audio" + "." + BackupAudioColumns.BACKUP_ID.name + " = " + mBackupId + " and " ;
			sql += "   " + "t_backup_audio" + "." + BackupAudioColumns.AUDIO_PATH.name + " = B." + BackupAudioColumns.AUDIO_PATH.name + " ";
			sql += "  ) " ;
			sql += "where exists " ;
			sql += " (select " ;
			sql += "  1 " ;
			sql += " from " ;
			sql += "  " + "t_backup_audio" + " C " ;
			sql += " where " ;
			sql += "  " + "t_backup_audio" + "." + BackupAudioColumns.AUDIO_PATH.name + " = C." + BackupAudioColumns.AUDIO_PATH.name + " and " ;
			sql += "  " + "t_backup_audio" + "." + BackupAudioColumns.BACKUP_ID.name + " = " + mBackupId + " and " ;
			sql += "  C." + BackupAudioColumns.BACKUP_ID.name + " = " + mPrevBackupId + " ";
			sql += " ) ";
			Log.d(TAG,"sql:" + sql);
			db.execSQL(sql);
			Log.d(TAG,"前回値の反映end");
			
			//アルバムの選択のみ挿入前に設定されていないので、後に設定する
			cursor = db.query("t_backup_group_state", 
					null,
					BackupGroupStateColumns.BACKUP_ID.name + " = ? and " +
					BackupGroupStateColumns.GROUP_TYPE.name + " = ? and " +
							BackupGroupStateColumns.STATE.name + " = ? ", 
							new String[] { String.valueOf(mBackupId),
						String.valueOf(4),
						String.valueOf(2) }, null, null, null);
			while (cursor.moveToNext()) {
				String dirPath = cursor.getString(3);
				Cursor childCursor = db.query("t_backup_audio", 
						null,
						BackupAudioColumns.BACKUP_ID.name + " = ? and " +
								BackupAudioColumns.SELECTED_FLAG.name + " = ? ", 
								new String[] { String.valueOf(mBackupId), String.valueOf(1)}, null, null, null);
				while(childCursor.moveToNext()) {
					File file = new File(childCursor.getString(10));
					if (dirPath.equals(file.getParentFile().getAbsolutePath())) {
						values.clear();
						values.put(BackupAudioColumns.SELECTED_FLAG.name, 0);
						db.update("t_backup_audio",
								values,
								BackupAudioColumns.BACKUP_ID.name + " = ? and " +
										BackupAudioColumns.AUDIO_PATH.name + " = ? ",
								new String[] { String.valueOf(mBackupId),
										file.getAbsolutePath() });
					}
				}
				childCursor.close();
			}
			cursor.close();
			
			Log.d(TAG,"前回値の反映start");
			
			// Video
			sql = "";
			// Same path-based copy, applied to video.
			sql += "update " ;
			sql += " " + "t_backup_video" + " " ;
			sql += "set " ;
			sql += " " + BackupVideoColumns.SELECTED_FLAG.name + " = ( " ;
			sql += "  select " ;
			sql += "   " + BackupVideoColumns.SELECTED_FLAG.name + " " ;
			sql += "  from " ;
			sql += "   " + "t_backup_video" + " B " ;
			sql += "  where " ;
			sql += "   B." + BackupVideoColumns.BACKUP_ID.name + " = " + mPrevBackupId + " and " ;
			sql += "   " + "t_backup_video" + "." + BackupVideoColumns.BACKUP_ID.name + " = " + mBackupId + " and " ;
			sql += "   " + "t_backup_video" + "." + BackupVideoColumns.VIDEO_PATH.name + " = B." + BackupVideoColumns.VIDEO_PATH.name + " ";
			sql += "  ) " ;
			sql += "where exists " ;
			sql += " (select " ;
			sql += "  1 " ;
			sql += " from " ;
			sql += "  " + "t_backup_video" + " C " ;
			sql += " where " ;
			sql += "  " + "t_backup_video" + "." + BackupVideoColumns.VIDEO_PATH.name + " = C." + BackupVideoColumns.VIDEO_PATH.name + " and " ;
			sql += "  " + "t_backup_video" + "." + BackupVideoColumns.BACKUP_ID.name + " = " + mBackupId + " and " ;
			sql += "  C." + BackupVideoColumns.BACKUP_ID.name + " = " + mPrevBackupId + " ";
			sql += " ) ";
			Log.d(TAG,"sql:" + sql);
			db.execSQL(sql);
			Log.d(TAG,"前回値の反映end");
			
			// Folder-based clearing for video uses group type 5, and position 11 is the video
			// path.
			cursor = db.query("t_backup_group_state", 
					null,
					BackupGroupStateColumns.BACKUP_ID.name + " = ? and " +
					BackupGroupStateColumns.GROUP_TYPE.name + " = ? and " +
							BackupGroupStateColumns.STATE.name + " = ? ", 
							new String[] { String.valueOf(mBackupId),
						String.valueOf(5),
						String.valueOf(2) }, null, null, null);
			while (cursor.moveToNext()) {
				String dirPath = cursor.getString(3);
				Cursor childCursor = db.query("t_backup_video", 
						null,
						BackupVideoColumns.BACKUP_ID.name + " = ? and " +
						BackupVideoColumns.SELECTED_FLAG.name + " = ? ", 
								new String[] { String.valueOf(mBackupId), String.valueOf(1)}, null, null, null);
				while(childCursor.moveToNext()) {
					File file = new File(childCursor.getString(11));
					if (dirPath.equals(file.getParentFile().getAbsolutePath())) {
						values.clear();
						values.put(BackupVideoColumns.SELECTED_FLAG.name, 0);
						db.update("t_backup_video",
								values,
								BackupVideoColumns.BACKUP_ID.name + " = ? and " +
										BackupVideoColumns.VIDEO_PATH.name + " = ? ",
								new String[] { String.valueOf(mBackupId),
										file.getAbsolutePath() });
					}
				}
				childCursor.close();
			}
			cursor.close();
		
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			Log.d(TAG,"MergePrevSelectionTask()-end");
			return null;
		}
		@Override
		protected void onPostExecute(Void newBackupID) {
			// Closes the shared spinner opened by CreateBackupInfoFromPrevTask, then shows labels
			// for the merged rows.
			if(mProgressDialog != null){
				mProgressDialog.onDismiss(mProgressDialog.getDialog());
				mProgressDialog = null;
			}
			showDisplay();
		}

	}
	
	/**
	 * Builds the rows with the earlier backup's storage type, then starts MergePrevSelectionTask.
	 * The spinner stays open between the two tasks.
	 */
	private class CreateBackupInfoFromPrevTask extends AsyncTask<Boolean,Void,Long>{

		private static final String TAG = "CreateBackupInfoFromPrevTask";

		@Override
		protected void onPreExecute() {
			if(mProgressDialog == null){
				JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
				builder.setSpinnerVisible(true)
				.setMessageResId(R.string.message_extracting_backup_targets)
				.setCancelable(false);
				
				mProgressDialog = builder.create();		
				mProgressDialog.show(getSupportFragmentManager(),TAG);
			}
		}

		@Override
		protected Long doInBackground(Boolean... params) {
			/*
			 * 一つ前のバックアップの保存先でデータを挿入する。
			 */
			return createBackupInfo(mPrevStorageType,mBackupType,params[0]);
		}

		@Override
		protected void onPostExecute(Long newBackupID) {
			// Only the merge task closes the dialog on success, so the user never sees the
			// unmerged defaults.
			if(newBackupID != null){
				mBackupId = newBackupID;
				// 前回の選択値をマージする(ダイアログはマージ完了時に閉じる)
				MergePrevSelectionTask task = new MergePrevSelectionTask();
				task.execute();
			}else if(mProgressDialog != null){
				mProgressDialog.onDismiss(mProgressDialog.getDialog());
				mProgressDialog = null;
			}
		}

	}
	
	/**
	 * Builds the rows from scratch with mStorageType and no earlier selections. It closes the
	 * spinner itself and shows labels for the new ID.
	 */
	private class CreateBackupInfoTask extends AsyncTask<Boolean,Void,Long>{

		private static final String TAG = "CreateBackupInfoTask";

		@Override
		protected void onPreExecute() {
			if(mProgressDialog == null){
				JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
				builder.setSpinnerVisible(true)
				.setMessageResId(R.string.message_extracting_backup_targets)
				.setCancelable(false);
				
				mProgressDialog = builder.create();		
				mProgressDialog.show(getSupportFragmentManager(),TAG);
			}
		}

		@Override
		protected Long doInBackground(Boolean... params) {
			/*
			 * 新規にデータを挿入する。（現在のデータを取得）
			 */
			return createBackupInfo(mStorageType,mBackupType,params[0]);
		}

		@Override
		protected void onPostExecute(Long newBackupID) {
			if(mProgressDialog != null){
				mProgressDialog.onDismiss(mProgressDialog.getDialog());
				mProgressDialog = null;
			}
			
			if(newBackupID != null){
				mBackupId = newBackupID;
				showDisplay();
			}
			
		}

	}

	/**
	 * バックアップテーブルにレコードを登録する
	 * @return 登録したバックアップID
	 */
	private long insertBackup(SQLiteDatabase db, int storageType, int backupType, String password) {
		// The new row has schedule flag 0, which makes it a target for deleteOld once another
		// backup is remembered.
		ContentValues cv = new ContentValues();
		cv.put(BackupColumns.STORAGE_TYPE.name, storageType);
		cv.put(BackupColumns.BAKCKUP_TYPE.name, backupType);
		cv.put(BackupColumns.SCHEDULE_FLAG.name, 0);
		cv.put(BackupColumns.CREATED_DATETIME.name, System.currentTimeMillis());
		cv.put(BackupColumns.LOCALE.name, Locale.getDefault().toString());
		cv.put(BackupColumns.PASSWORD.name, password);
		// Bit 1 comes from use_indexserver and bit 2 from send_indexdata. Both on gives 3, and
		// only the first gives 1.
		int status = 0;
		SharedPreferences pref = Util.getPref(mContext);
		if(pref.getBoolean("use_indexserver", false)){
			status |= 1;
		}
		if(pref.getBoolean("send_indexdata", false)){
			status |= 2;
		}
		cv.put(BackupColumns.USE_INDEX_SERVER.name, status);
		long backupId = db.insert("t_backup", null, cv);
		// insert returns -1 on failure. The exception aborts the transaction in createBackupInfo.
		if (backupId < 0) {
			throw new RuntimeException(getString(R.string.message_failed_to_create_backup_record));
		}
		return backupId;
	}
	
	/**
	 * バックアップ対象データを挿入する
	 * @param db SQLiteDatabase
	 */
	private void insertSystemApplication(SQLiteDatabase db, long backupId, int dataType, boolean isFullBackUp,BackupContext context,int storageType) {
		// Inserts one standard-data row per data type. The count comes from the extractor matched
		// below.
		int selected = 1;
		long count = 0;
		boolean isExistExtractor = false;
		final CountableExtractor extractor;

		// データの種類によって、選択、対象数を変更する
		switch (dataType) {
		case 7:
			extractor = ExtractorManager
					.getExtractor(context, AlarmsExtractor.class);
			break;
		case 4:
			extractor = ExtractorManager
					.getExtractor(context, BookmarksExtractor.class);
			break;
		case 9:
			extractor = ExtractorManager
					.getExtractor(context, CalendarsExtractor.class);
			break;
		case 2:
			extractor = ExtractorManager
					.getExtractor(context, CallLogsExtractor.class);
			break;
		case 1:
			// Contacts is the one lookup that also gets the storage type.
			extractor = ExtractorManager
					.getExtractor(context, Integer.valueOf(storageType), ContactsExtractor.class);
			break;
		case 6:
			extractor = ExtractorManager
					.getExtractor(context, HomeShortcutsExtractor.class);
			break;
		case 11:
			extractor = ExtractorManager
					.getExtractor(context, MmsExtractor.class);
			break;
		case 10:
			extractor = ExtractorManager
					.getExtractor(context, MusicPlaylistsExtractor.class);
			// The playlist extractor is pointed at the external volume before counting.
			if (extractor != null) {
				((MediaExtractor)extractor).setVolume("external");
			}
			break;
		case 5:
			extractor = ExtractorManager
					.getExtractor(context, SettingsSystemExtractor.class);
			break;
		case 3:
			extractor = ExtractorManager
					.getExtractor(context, SmsExtractor.class);
			break;
		case 8:
			extractor = ExtractorManager
					.getExtractor(context, UserDictionaryExtractor.class);
			break;
		default:
			// An unknown data type throws, which rolls back the whole createBackupInfo
			// transaction.
			throw new RuntimeException("invalid dataType . [" + dataType + "]");
		}
		if (extractor != null) {
			count = extractor.count(context);
			isExistExtractor = true;
		}
		// With no extractor the row is still written, with selected 0, count 0 and result flag 1.
		// Other code treats result 0 as available, so such a type cannot be chosen and is not
		// merged.
		if (!isExistExtractor) {
			selected = 0;
		}
		
		ContentValues cv = new ContentValues();
		cv.put(BackupStandardAppDataColumns.BACKUP_ID.name, backupId);
		cv.put(BackupStandardAppDataColumns.DATA_TYPE.name, dataType);
		cv.put(BackupStandardAppDataColumns.SELECTED_FLAG.name, selected);
		cv.put(BackupStandardAppDataColumns.DISPLAY_NAME.name, mResourceHelper.getSystemAppName(dataType));
		cv.put(BackupStandardAppDataColumns.COUNT.name, count);
		cv.put(BackupStandardAppDataColumns.RESULT_FLAG.name, isExistExtractor ? 0 : 1);
		
		// システムアプリケーションの情報をインサート
		long rowId = db.insert("t_backup_standard_app_data", null, cv);
		if (rowId < 0) {
			throw new RuntimeException();
		}
	}

	private void insertUserAppData(final SQLiteDatabase db, final long backupId, final boolean isFullBackUp,final BackupContext context,final PluginManager pm,final ResolveInfo pkg){
		// The package and receiver names come from the plugin broadcast receiver found by
		// PluginManager. The display name is the app label.
		String packageName = pkg.activityInfo.packageName;
		String receiverName = pkg.activityInfo.name;
		String displayName = pkg.activityInfo.applicationInfo.loadLabel(getPackageManager()).toString();

		// selected
		int selected = 1;

		final UserAppDataExtractor extractor = ExtractorManager
				.getExtractor(context, UserAppDataExtractor.class, packageName);
		// count
		long count = 0;
		boolean isExistExtractor = extractor != null ? true : false;
		if (isExistExtractor) {
			extractor.setPackageName(packageName);
			count = extractor.count(context);				
		}
		// Apps with no extractor or with nothing to back up get no row at all. Every inserted row
		// therefore has an extractor and result flag 0.
		if (count <= 0) {
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put(BackupUserAppDataColumns.BACKUP_ID.name, backupId);
		cv.put(BackupUserAppDataColumns.PACKAGE_NAME.name, packageName);
		cv.put(BackupUserAppDataColumns.RECEIVER_NAME.name, receiverName);
		cv.put(BackupUserAppDataColumns.SELECTED_FLAG.name, selected);
		cv.put(BackupUserAppDataColumns.DISPLAY_NAME.name, displayName);
		cv.put(BackupUserAppDataColumns.COUNT.name, count);
		cv.put(BackupUserAppDataColumns.RESULT_FLAG.name, isExistExtractor ? 0 : 1);
		// ユーザアプリケーションの情報をインサート
		long rowId = db.insert("t_backup_user_app_data", null, cv);
		if (rowId < 0) {
			throw new RuntimeException();
		}
	}
	
	/**
	 * バックアップテーブルにインサートする
	 * @param db SQLiteDatabase
	 * @param volumeName ボリューム名
	 */
	private void insertImage(SQLiteDatabase db, long backupId, Uri uri, String volumeName,int storageType) {
		// Copies every external image known to the media store into t_backup_image, selected by
		// default.
		Cursor cursor = null;
		
		String internalNoRemovablePath = "";
		// Root directories for storage types 6 and 1, used below only for the storage-type-8 path
		// filter. A missing root leaves its path empty.
		if(AppUtil.getRootDirectoryOf(6) != null){
			internalNoRemovablePath = AppUtil.getRootDirectoryOf(6).getAbsolutePath();
		}
		
		String externalPath = "";
		if(AppUtil.getRootDirectoryOf(1) != null){
			externalPath = AppUtil.getRootDirectoryOf(1).getAbsolutePath();
		}
		
		try {
			// デバイスに登録されている全ての画像ファイルを取得
			cursor = getContentResolver().query(uri, new String[] {
				MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.SIZE, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATA }, null, null, null);

			// 一行も無ければ何もしない
			boolean hasData = cursor.moveToFirst();
			ContentValues cv = new ContentValues();
			while (hasData) {
				cv.clear();
				cv.put(BackupImageColumns.BACKUP_ID.name, backupId);
				cv.put(BackupImageColumns.VOLUME_NAME.name, volumeName);
				cv.put(BackupImageColumns.RECORD_ID.name, cursor.getInt(0));
				cv.put(BackupImageColumns.SELECTED_FLAG.name, 1);
				cv.put(BackupImageColumns.DISPLAY_NAME.name, cursor.getString(1));
				cv.put(BackupImageColumns.SIZE.name, cursor.getLong(2));
				cv.put(BackupImageColumns.TITLE.name, cursor.getString(3));
				cv.put(BackupImageColumns.IMAGE_PATH.name, cursor.getString(4));
				
				// インサート処理
				String imagePath = cursor.getString(4) == null ? "" : cursor.getString(4);
				
				// For storage type 8 only, a row is kept when its path is empty, or when it
				// contains the type-6 root and not the type-1 root. Other storage types keep every
				// row. The stored IMAGE_PATH is the raw value, which may be null, while the filter
				// uses an empty string for null.
				if(storageType == 8){
					// パスの条件に合うデータのみ
					if(imagePath.length() == 0 || (imagePath.indexOf(internalNoRemovablePath) != -1 && imagePath.indexOf(externalPath) == -1)){	
						// 画像情報をインサート
						long rowId = db.insert("t_backup_image", null, cv);
						if (rowId < 0) {
							throw new RuntimeException();
						}
					}
				}else{
					// 画像情報をインサート
					long rowId = db.insert("t_backup_image", null, cv);
					if (rowId < 0) {
						throw new RuntimeException();
					}
				}
				hasData = cursor.moveToNext();
			}
		} catch(Exception e){
			Log.e(TAG,"",e);
		}
		finally {
			if (cursor != null) {
				try{
				cursor.close();
				}catch(Exception e){}
			}
		}
	}

	/**
	 * バックアップテーブルにインサートする
	 * @param db SQLiteDatabase
	 * @param volumeName ボリューム名
	 */
	private void insertAudio(SQLiteDatabase db, long backupId, Uri uri, String volumeName,int storageType) {
		// Copies external audio into t_backup_audio with the same storage-type-8 path filter as
		// images. Album and artist are added as well.
		Cursor cursor = null;
		
		String internalNoRemovablePath = "";
		if(AppUtil.getRootDirectoryOf(6) != null){
			internalNoRemovablePath = AppUtil.getRootDirectoryOf(6).getAbsolutePath();
		}
		
		String externalPath = "";
		if(AppUtil.getRootDirectoryOf(1) != null){
			externalPath = AppUtil.getRootDirectoryOf(1).getAbsolutePath();
		}
		
		try {
			// デバイスに登録されている全ての音楽ファイルを取得
			cursor = getContentResolver().query(uri, new String[] {
				MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.SIZE,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DATA }, null, null, null);

			// 一行も無ければ何もしない
			boolean hasData = cursor.moveToFirst();
			ContentValues cv = new ContentValues();
			while (hasData) {
				cv.clear();
				cv.put(BackupAudioColumns.BACKUP_ID.name, backupId);
				cv.put(BackupAudioColumns.VOLUME_NAME.name, volumeName);
				cv.put(BackupAudioColumns.RECORD_ID.name, cursor.getInt(0));
				cv.put(BackupAudioColumns.SELECTED_FLAG.name, 1);
				cv.put(BackupAudioColumns.DISPLAY_NAME.name, cursor.getString(1));
				cv.put(BackupAudioColumns.SIZE.name, cursor.getLong(2));
				cv.put(BackupAudioColumns.TITLE.name, cursor.getString(3));
				cv.put(BackupAudioColumns.ALBUM.name, cursor.getString(4));
				cv.put(BackupAudioColumns.ARTIST.name, cursor.getString(5));
				cv.put(BackupAudioColumns.AUDIO_PATH.name, cursor.getString(6));
				
				// インサート処理
				String audioPath = cursor.getString(6) == null ? "" : cursor.getString(6);
				
				
				if(storageType == 8){
					// パスの条件に合うデータのみ
					if(audioPath.length() == 0 || (audioPath.indexOf(internalNoRemovablePath) != -1 && audioPath.indexOf(externalPath) == -1)){
						// 音楽情報をインサート
						long rowId = db.insert("t_backup_audio", null, cv);
						if (rowId < 1) {
							throw new RuntimeException();
						}
					}
				}else{
					// 音楽情報をインサート
					long rowId = db.insert("t_backup_audio", null, cv);
					if (rowId < 1) {
						throw new RuntimeException();
					}
				}
				
				hasData = cursor.moveToNext();
			}
		} catch(Exception e){
			Log.e(TAG,"",e);
		}
		finally {
			if (cursor != null) { 
				try{
				cursor.close();
				}catch(Exception e){}
			}
		}
	}

	/**
	 * バックアップテーブルにインサートする
	 * @param db SQLiteDatabase
	 * @param volumeName ボリューム名
	 */
	private void insertVideo(SQLiteDatabase db, long backupId, Uri uri, String volumeName,int storageType) {
		// Copies external video into t_backup_video with the same filter, also storing album,
		// artist and category. The path is at index 7.
		Cursor cursor = null;
		
		String internalNoRemovablePath = "";
		if(AppUtil.getRootDirectoryOf(6) != null){
			internalNoRemovablePath = AppUtil.getRootDirectoryOf(6).getAbsolutePath();
		}
		
		String externalPath = "";
		if(AppUtil.getRootDirectoryOf(1) != null){
			externalPath = AppUtil.getRootDirectoryOf(1).getAbsolutePath();
		}
		
		try {
			// デバイスに登録されている全ての動画ファイルを取得
			cursor = getContentResolver().query(uri, new String[] {
				MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.CATEGORY, MediaStore.Video.Media.DATA }, null, null,
				null);

			// 一行も無ければ何もしない
			boolean hasData = cursor.moveToFirst();
			ContentValues cv = new ContentValues();
			while (hasData) {
				cv.clear();
				cv.put(BackupVideoColumns.BACKUP_ID.name, backupId);
				cv.put(BackupVideoColumns.VOLUME_NAME.name, volumeName);
				cv.put(BackupVideoColumns.RECORD_ID.name, cursor.getInt(0));
				cv.put(BackupVideoColumns.SELECTED_FLAG.name, 1);
				cv.put(BackupVideoColumns.DISPLAY_NAME.name, cursor.getString(1));
				cv.put(BackupVideoColumns.SIZE.name, cursor.getLong(2));
				cv.put(BackupVideoColumns.TITLE.name, cursor.getString(3));
				cv.put(BackupVideoColumns.ALBUM.name, cursor.getString(4));
				cv.put(BackupVideoColumns.ARTIST.name, cursor.getString(5));
				cv.put(BackupVideoColumns.CATEGORY.name, cursor.getString(6));
				cv.put(BackupVideoColumns.VIDEO_PATH.name, cursor.getString(7));
				// インサート処理
				String videoPath = cursor.getString(7) == null ? "" : cursor.getString(7);
			
				if(storageType == 8){
					// パスの条件に合うデータのみ
					if(videoPath.length() == 0 || (videoPath.indexOf(internalNoRemovablePath) != -1 && videoPath.indexOf(externalPath) == -1)){
						// 動画情報をインサート
						long rowId = db.insert("t_backup_video", null, cv);
						if (rowId < 1) {
							throw new RuntimeException();
						}
					}
				}else{
					// 動画情報をインサート
					long rowId = db.insert("t_backup_video", null, cv);
					if (rowId < 1) {
						throw new RuntimeException();
					}
				}
				

				hasData = cursor.moveToNext();
			}
		} catch(Exception e){
			Log.e(TAG,"",e);
		}
		finally {
			if (cursor != null) { 
				try{
				cursor.close();
				}catch(Exception e){}
			}
		}
	}

	/**
	 * 一つ前にバックアップした時の情報を取得する
	 */
	private void loadSavedBackupSetting() {
		// Sets mPrevStorageType from the t_backup row for mPrevBackupId, or 0 when no row exists.
		// Only the storage type is read from the projection.
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		
		final String[] BACKUP_PROJECTION = {
				BackupColumns.STORAGE_TYPE.name,
				BackupColumns.PASSWORD.name,
				BackupColumns.BAKCKUP_TYPE.name
		};
		Cursor c;
		// mPrevBackupId is a Long joined straight into the SQL text.
		final String SELECTION = BackupColumns._ID.name + " = " + mPrevBackupId;
		mPrevStorageType = 0;

		c = db.query("t_backup", BACKUP_PROJECTION,	SELECTION, null, null, null, null);

		try{
			if (c.moveToFirst()) {
				mPrevStorageType = c.getInt(0);
			}
			try{
				c.close();
			}catch(Exception e){
				Log.e(TAG,"",e);
			}
		}catch(Exception e){
			Log.e(TAG,"",e);
			try{
				c.close();
			}catch(Exception e1){}
		}
	}

	@Override
	protected BaseActivity.Builder onCreateMessageDialog(int dialogID, Bundle params) {
		// Dialogs 9 and 11–14 reopen their input dialog from OK. Dialogs 44–47 only inform. Every
		// other ID is passed to the base class.
		BaseActivity.Builder builder = null;

		switch(dialogID){
		
		case 9:
			builder = new BaseActivity.Builder();
			builder.setTitleResId(R.string.title_passwd_error);
			builder.setMessageResId(R.string.message_wrong_password);
			builder.setPositiveButton(R.string.button_ok, new BaseActivity.OnDialogButtonClickListener() {
				
				@Override
				public void onClick() {
					reshowInputPasswordDialog();
				}
			});
			break;
			
		case 11: {
			builder = new BaseActivity.Builder();
			builder.setCancelable(false);
			builder.setTitleResId(R.string.message_can_not_use_char_title);
			builder.setMessage(getString(R.string.message_can_not_use_char_head, "."));
			builder.setPositiveButton(android.R.string.ok, new BaseActivity.OnDialogButtonClickListener() {
				@Override
				public void onClick() {
					reshowInputFileNameDialog();
				}
			});
			break;
		}
		case 12: {
			builder = new BaseActivity.Builder();
			builder.setCancelable(false);
			builder.setTitleResId(R.string.message_can_not_use_char_title);
			builder.setMessage(getString(R.string.message_can_not_use_char_contain, params.getChar(KEY_DIALOG_PARAM)));
			builder.setPositiveButton(android.R.string.ok, new BaseActivity.OnDialogButtonClickListener() {
				@Override
				public void onClick() {
					reshowInputFileNameDialog();
				}
			});
			break;
		}
		case 13: {
			builder = new BaseActivity.Builder();
			builder.setCancelable(false);
			builder.setTitleResId(R.string.message_already_exists_file_title);
			builder.setMessage(getString(R.string.message_already_exists_file_message, params.getString(KEY_DIALOG_PARAM)));
			builder.setPositiveButton(android.R.string.ok, new BaseActivity.OnDialogButtonClickListener() {
				@Override
				public void onClick() {
					reshowInputFileNameDialog();
				}
			});
			break;
		}
		case 14: {
			builder = new BaseActivity.Builder();
			builder.setCancelable(false);
			builder.setTitleResId(R.string.title_input_filename);
			builder.setMessage(getString(R.string.message_invalid_file_name, params.getString(KEY_DIALOG_PARAM)));
			builder.setPositiveButton(android.R.string.ok, new BaseActivity.OnDialogButtonClickListener() {
				@Override
				public void onClick() {
					reshowInputFileNameDialog();
				}
			});
			break;
		}
		case 44:
		{
			builder = new BaseActivity.Builder();
			builder.setCancelable(false);
			builder.setTitleResId(R.string.title_backup_size_over);
			builder.setMessageResId(R.string.message_restore_size_over);
			builder.setPositiveButton(android.R.string.ok, new BaseActivity.OnDialogButtonClickListener() {

				@Override
				public void onClick() {
				}
			});
			break;
		}
		case 45:
			builder = new BaseActivity.Builder();
			builder.setCancelable(false);
			builder.setTitleResId(R.string.title_error);
			builder.setMessageResId(R.string.message_no_storage_type);
			builder.setPositiveButton(android.R.string.ok, new BaseActivity.OnDialogButtonClickListener() {

				@Override
				public void onClick() {
				}
			});
			break;

		case 46:
		{
			// Storage space is measured when this dialog is built. info.second, which validate
			// treats as free space, fills the first placeholder, and info.first fills the second.
			File root = AppUtil.getRootDirectoryOf(mStorageType);
			Pair<Long,Long> info = IOUtil.getMediaSize(root);
			builder = new BaseActivity.Builder();
			builder.setCancelable(false);
			builder.setTitleResId(R.string.title_confirm);
			builder.setMessage(getString(R.string.message_sdcard_over_size,AppUtil.formatFileSize(info.second),AppUtil.formatFileSize(info.first)));
			builder.setPositiveButton(R.string.button_close, new BaseActivity.OnDialogButtonClickListener() {

				@Override
				public void onClick() {
				}
			});
			break;
			
		}
		case 47:
			builder = new BaseActivity.Builder();
			builder.setCancelable(false);
			builder.setTitleResId(R.string.title_error);
			builder.setMessageResId(R.string.message_not_selected);
			builder.setPositiveButton(android.R.string.ok, new BaseActivity.OnDialogButtonClickListener() {

				@Override
				public void onClick() {
				}
			});
			break;
		default:
			builder = super.onCreateMessageDialog(dialogID, params);
		}

		return builder;
	}

	/**
	 * Pause中ではDialogが表示できないため、画面を表示できるようになったら再表示する
	 */
	private void reshowInputFileNameDialog(){
		// Polls every 100 ms on a worker thread until the activity is active, then posts the
		// dialog to the UI thread once and stops.
		Thread th = new Thread() {
			@Override
			public void run() {
				while(true){
					if(!mIsActiveWindow){
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {

						}
						continue;
					}else{
						mHandler.post(new Runnable() {	
							@Override
							public void run() {
								showInputFileNameDialog();
							}
						});
						break;
					}
				}
			};
		};
		th.start();
	}

	/**
	 * Pause中ではDialogが表示できないため、画面を表示できるようになったら再表示する
	 */
	private void reshowInputPasswordDialog(){
		// Same waiting scheme as reshowInputFileNameDialog, reopening the password dialog instead.
		Thread th = new Thread() {
			@Override
			public void run() {
				while(true){
					if(!mIsActiveWindow){
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {

						}
						continue;
					}else{
						mHandler.post(new Runnable() {	
							@Override
							public void run() {
								showInputPasswordDialog();
							}
						});
						break;
					}
				}
			};
		};
		th.start();
	}
	
	/**
	 * ファイル名を更新する。
	 * 
	 * @return 更新成功時:0, 失敗時・例外発生:1
	 */
	private int updateBackupFileName() {

		SQLiteDatabase db = null;
		int result = 0;
		try {
			db = mDbHelper.getWritableDatabase();
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put(BackupColumns.FILE_NAME.name, mTxtFileName.getText().toString());
			// Exactly one row must change. Zero rows means mBackupId has no record; the exception
			// is caught, the transaction rolls back and 1 is returned.
			if (db.update("t_backup", cv,
					BackupColumns._ID.name + " = " + mBackupId, null) == 1) {
				db.setTransactionSuccessful();
			} else {
				throw new RuntimeException("failure updating backup.");
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			result = 1;
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
		return result;
	}
	
	/**
	 * 履歴サーバ使用フラグを更新する
	 * @return 更新成功時:0, 失敗時・例外発生:1
	 */
	private int updateBackupIndexServerStatus(int useIndexserverStatus){
		SQLiteDatabase db = null;
		int result = 0;
		try {
			db = mDbHelper.getWritableDatabase();
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			// Writes the whole status value, so passing 1 clears bit 2 if it was set.
			cv.put(BackupColumns.USE_INDEX_SERVER.name, useIndexserverStatus);
			if (db.update("t_backup", cv,
					BackupColumns._ID.name + " = " + mBackupId, null) == 1) {
				db.setTransactionSuccessful();
			} else {
				throw new RuntimeException("failure updating backup.");
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			result = 1;
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
		return result;
	}
	

	private BackupContext getDummyContext() {
		return new BackupContext(this){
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
			public void setBackupMmsPartSize(long size) {				
			}
			@Override
			public Long getBackupMmsPartSize() {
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
	}
	
	private class OnlineStorageAuthenticateConfirmTask extends AsyncTask<Void, Void, Boolean>{
		
		/**
		 * Kept separate from mProgressDialog, so this spinner does not collide with the shared
		 * setup spinner.
		 */
		private JSDialogFragment mmProgressDialog = null;
		
		@Override
		protected void onPreExecute() {
			JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
			builder.setSpinnerVisible(true)
			.setTitleResId(R.string.title_authorizing)
			.setMessageResId(R.string.message_wait)
			.setCancelable(false);
			mmProgressDialog = builder.create();
			mmProgressDialog.show(getSupportFragmentManager(),TAG);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Checks the login on the worker thread, because the Dropbox check makes a network
			// call.
			return isAuthenticated(mStorageType);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(mmProgressDialog != null){
				mmProgressDialog.onDismiss(mmProgressDialog.getDialog());
			}
			
			// A confirmed login goes to the Wi-Fi check or straight to the start. A failed one
			// opens the certification screen, whose result is handled under
			// REQUEST_CODE_CLOUD_CERTIFICATION.
			if(result){
				if(notConnectedToWifiForOnlineStorage() && isSelectedMediaFile()){
					showWiFiCheckDialog();
				}else{
					updateBackupFileName();
					Intent intent = new Intent();
					intent.putExtra("backup_id", mBackupId);
					intent.putExtra("passwd", mPassword);
					startBackUp(intent, false);
				}
			}else{
				Intent intent = new Intent(mContext,CommonCloudCertificationActivity.class);
				intent.putExtra("storage_type", mStorageType);
				startActivityForResult(intent, REQUEST_CODE_CLOUD_CERTIFICATION);
			}
		}
		
		
	}
	
	/**
	 * クラウド認証認証済みであるかを確認する
	 * @param storageType
	 * @return
	 */
	private boolean isAuthenticated(int storageType){
		// Types 4, 5 and 7 are checked through their APIs. Any other type returns false.
		boolean ret = false;

		switch (storageType) {
		case 4:
		{
			AppKeyPair appKeys = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
			AccessTokenPair accessToken = new AccessTokenPair(AppUtil.getAccessTokenDropbox(mContext), AppUtil.getAccessTokenSecretDropbox(mContext));
			// Builds a session from the stored token pair. accountInfo succeeding means the tokens
			// still work, and any exception counts as not logged in.
			AndroidAuthSession session = new AndroidAuthSession(appKeys, Session.AccessType.DROPBOX, accessToken);
			DropboxAPI<AndroidAuthSession> api = new DropboxAPI<AndroidAuthSession>(session);

			try {
				// 認証のテスト
				DropboxAPI.Account account = api.accountInfo();
				if(account != null){
					ret = true;
				}
			} catch (Exception e) {
				Log.e(TAG,"",e);
			}
			break;
		}
		case 5:
		{
			SugarSyncApi api = new SugarSyncApi(mContext);
			ret = api.isAuthenticated();
			break;
		}

		case 7:
		{
			GoogleDocsApi api = new GoogleDocsApi();
			ret =api.isAuthenticated(mContext);
			break;
		}
		default:
			break;
		}
		return ret;
	}
	
	/**
	 * Receives the scanner start and finish broadcasts registered in startScanMedia and runs the
	 * stored continuation when the scan finishes.
	 */
	class MyReceiver extends BroadcastReceiver{

		Runnable cont;
		/**
		 * Guards cont between this receiver and onResume, which reads it to decide whether a scan
		 * must restart.
		 */
		final Object LOCK = new Object();

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
				JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
				builder.setSpinnerVisible(true);
				
				builder.setMessageResId(R.string.title_scan_media)
				.setCancelable(false);
				
				mMediaScanningDialog = builder.create();
				mMediaScanningDialog.show(getSupportFragmentManager(),TAG);
			} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
				try {
					// Unregisters itself so a later scan broadcast cannot run the continuation
					// again. The error from a receiver that is already unregistered is ignored.
					unregisterReceiver(this);
				} catch (Exception e) {
				}
				synchronized (LOCK) {
					// The continuation is posted once and then cleared. A second finish broadcast
					// finds null and does nothing.
					if (cont != null) {
						mHandler.post(cont);
						cont = null;
					}
				}
			}
		}

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mIsActiveWindow = false;
		if(mScanFinishReceiver != null){
			try {
				// unregisterReceiver throws when the receiver is not registered, so the flag is
				// set only when a scan was really being listened for.
				unregisterReceiver(mScanFinishReceiver);
				mScanResumeNeeded = true;
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mIsActiveWindow = true;
		// If the scan was interrupted by the pause and its continuation has not run, the stale
		// spinner is closed and the scan starts again with the same continuation.
		if(mScanResumeNeeded){
			mScanResumeNeeded = false;
			Runnable cont;
			synchronized (mScanFinishReceiver.LOCK) {
				cont = mScanFinishReceiver.cont;
			}
			if(cont != null){
				if(mMediaScanningDialog != null && mMediaScanningDialog.getDialog() != null){
					mMediaScanningDialog.onDismiss(mMediaScanningDialog.getDialog());
				}
				startScanMedia(cont);
			}
		}
	}
	
	/**
	 * 履歴サーバ使用有無を取得する
	 * @return
	 */
	private boolean isUseHistoryServer(){
		// Reads the default shared preferences, through PreferenceManager instead of Util.getPref.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		return sharedPreferences.getBoolean("use_indexserver", false);
	}
	
	/**
	 * 入力値も含めたバリデーション
	 * @return true:入力OK,false:入力エラー
	 */
	private boolean validate(){
		// The checks are nested, so at most one message dialog appears and the first failure
		// decides. Example: 500 MB selected with 400 MB free on the target fails at the space
		// check with dialog 46.
		boolean ret = true;
		
		// バックアップ対象のデータ容量
		long backupSize = getBackupSize(mBackupId);
		if(backupSize == 0){
			showMessageDialog(47);
			ret = false;
		}else{
			// バックアップ対象データ容量が、2147483647Byte=約2GB未満である(2147483647Bytes = 2^31 - 1)
			if(backupSize >= 2147483647L){
				showMessageDialog(44);
				ret = false;
			}else{
				File root = AppUtil.getRootDirectoryOf(mStorageType);
				Pair<Long,Long> info = IOUtil.getMediaSize(root);
				
				// ローカルストレージの空き容量
				long localFreeSpaceSize = info.second;
				
				// バックアップの保存場所のデバイスの空き容量を確認して、バックアップ対象データが空き容量未満である
				if(localFreeSpaceSize == 0){
					// 空き容量がない
					showMessageDialog(45);
					ret = false;
				}else{
					if(backupSize >= localFreeSpaceSize){
						// 容量不足
						showMessageDialog(46);
						ret = false;
					}else{
						// Bit 2 is computed but only bit 1 is tested. Local storage needs a
						// network only when the history server is on, while types 4, 5 and 7
						// always need one.
						int status = 0;
						SharedPreferences pref = Util.getPref(mContext);
						if(pref.getBoolean("use_indexserver", false)){
							status |= 1;
						}
						if(pref.getBoolean("send_indexdata", false)){
							status |= 2;
						}						
						if(mStorageType != 4 && mStorageType != 5 
								&& mStorageType != 7){
							if((status & 1) == 1){
								// 履歴サーバを使用する場合はネットワーク接続が必要
								if(!Util.isNetworkConnected(mContext)){
									showMessageDialog(6);
									ret = false;
								}
							}
						}else{
							// ネットワーク環境のチェック
							if(!Util.isNetworkConnected(mContext)){
								showMessageDialog(6);
								ret = false;
							}
						}
					}
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * バックアップ対象のデータ容量を取得する
	 * @param backupId
	 * @return
	 */
	private long getBackupSize(long backupId){
		// Adds up estimated bytes for everything selected. Standard data is sized by type and
		// count, and media uses CountSizeHelper totals.
		long totalSize = 0;
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		Cursor cursor;
		
		CountSizeHelper.CountSizeDto dto;
		
		// StandardAppData
		cursor = db.query("t_backup_standard_app_data",
				new String[]{BackupStandardAppDataColumns._ID.name,
				BackupStandardAppDataColumns.DATA_TYPE.name,
				BackupStandardAppDataColumns.SELECTED_FLAG.name,
				BackupStandardAppDataColumns.DISPLAY_NAME.name,
				BackupStandardAppDataColumns.COUNT.name,
				BackupStandardAppDataColumns.RESULT_FLAG.name
				},
				BackupStandardAppDataColumns.BACKUP_ID.name + " = ? AND " + BackupStandardAppDataColumns.SELECTED_FLAG.name + " = ?",
				new String[]{Long.toString(backupId), Integer.toString(1)}, null, null, null);
		for(boolean hasRow = cursor.moveToFirst();hasRow;hasRow = cursor.moveToNext()){
			totalSize += mCountSizeHelper.calculateSystemAppDataSize(cursor.getInt(1), cursor.getInt(4));
		}
		cursor.close();
		
		// UserAppData
		cursor = db.query("t_backup_user_app_data",
				new String[]{BackupUserAppDataColumns._ID.name,
				BackupUserAppDataColumns.PACKAGE_NAME.name,
				BackupUserAppDataColumns.SELECTED_FLAG.name,
				BackupUserAppDataColumns.DISPLAY_NAME.name,
				BackupUserAppDataColumns.COUNT.name,
				BackupUserAppDataColumns.RESULT_FLAG.name,
				"128" //平均サイズ
				},
				BackupUserAppDataColumns.BACKUP_ID.name + " = ? AND " + BackupUserAppDataColumns.SELECTED_FLAG.name + " = ?",
				new String[]{Long.toString(backupId), Integer.toString(1)}, null, null, null);
		for(boolean hasRow = cursor.moveToFirst();hasRow;hasRow = cursor.moveToNext()){
			totalSize += (cursor.getInt(4) * cursor.getInt(6));
		}
		cursor.close();
		
		
		// Image
		dto = mCountSizeHelper.getImageCountSize(mBackupId, mBackupType);
		// Media totals are added only when the helper reports a non-zero count for that kind.
		if(dto.count != 0){
			totalSize += dto.size;
		}
		
		// Audio
		dto = mCountSizeHelper.getAudioCountSize(mBackupId, mBackupType);
		if(dto.count != 0){
			totalSize += dto.size;
		}
		
		// Video
		dto = mCountSizeHelper.getVideoCountSize(mBackupId, mBackupType);
		if(dto.count != 0){
			totalSize += dto.size;
		}
		
		return totalSize;
	}
	
	/**
	 * オンラインストレージに保存し、WiFiに接続していないかを確認する
	 * @return true:オンラインストレージかつWiFi未接続
	 */
	private boolean notConnectedToWifiForOnlineStorage(){
		boolean ret = false;
		
		// Only storage types 4, 5 and 7 can return true here. Local types return false whatever
		// the network state.
		switch(mStorageType){
		case 4:
		case 5:
		case 7:
			if(!Util.isConnectedToWifi(this)){
				ret = true;
			}
			break;
		default:
			break;
		}
		
		return ret;
	}
	
	/**
	 * メディアファイルが選択済みであるか
	 * @return true:一つは選択されている
	 */
	private boolean isSelectedMediaFile(){
		// Counts selected image, audio and video rows of mBackupId. Any exception returns false.
		int count = 0;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = mDbHelper.getReadableDatabase();

			// Images
			cursor = db.query("t_backup_image", null,
				 	BackupImageColumns.SELECTED_FLAG.name + " = ? and " +
							BackupVideoColumns.BACKUP_ID.name + " = ?", 
							new String[] { String.valueOf(1),String.valueOf(mBackupId)}, null, null, null);
			if (cursor.getCount() != 0) {
				count += cursor.getCount();
			}
			cursor.close();

			cursor = db.query("t_backup_audio", null,
					BackupAudioColumns.SELECTED_FLAG.name + " = ? and " +
							BackupVideoColumns.BACKUP_ID.name + " = ?", 
							new String[] {String.valueOf(1),String.valueOf(mBackupId)}, null, null, null);
			if (cursor.getCount() != 0) {
				count += cursor.getCount();
			}
			cursor.close();

			cursor = db.query("t_backup_video", null,
					BackupVideoColumns.SELECTED_FLAG.name + " = ? and " +
							BackupVideoColumns.BACKUP_ID.name + " = ?", 
							new String[] { String.valueOf(1), String.valueOf(mBackupId)}, null, null, null);
			if (cursor.getCount() != 0) {
				count += cursor.getCount();
			}
			
			if(cursor != null){
				cursor.close();
			}
			
			if(count != 0){
				return true;
			}
		} catch (Exception e) {
			if(cursor != null){
				cursor.close();
			}
		}
		
		return false;
	}
	
	/**
	 * 指定したバックアップのメディアファイルの選択をOFFにする
	 */
	private void updateMediaSelectionOFF(long backupId){

		// Clears the selected flag on every media row of the given backup. Errors are swallowed
		// and the transaction rolls back, leaving the flags unchanged.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("selected_flag", 0); // 0にする
		String[] args = new String[]{ String.valueOf(backupId) };
		db.beginTransaction();
		try{
			db.update("t_backup_image", values, BackupImageColumns.BACKUP_ID.name + " = ?", args);
			db.update("t_backup_audio", values, BackupAudioColumns.BACKUP_ID.name + " = ?", args);
			db.update("t_backup_video", values, BackupVideoColumns.BACKUP_ID.name + " = ?", args);
			db.setTransactionSuccessful();
		}catch(Exception e){			
		}finally{
			if(db != null){
				db.endTransaction();
			}
		}
	}
	
	/**
	 * WiFiバックアップの確認ダイアログ
	 */
	private void showWiFiCheckDialog(){
		JSDialogFragment.Builder builder = null;
		
		View layout = mInflater.inflate(R.layout.dialog_wifi_check, null);
		builder = new JSDialogFragment.Builder();
		builder.setView(layout);
		final JSDialogFragment dialog = builder.create();
		final TextView txtDescription = (TextView)layout.findViewById(R.id.txt_description);
		Button btnNegative = (Button)layout.findViewById(R.id.btn_negative);
		Button btnPositive = (Button)layout.findViewById(R.id.btn_positive);
		
		txtDescription.setText(getString(R.string.message_wifi_backup_check));
		// Cancelling only closes the dialog; the backup does not start.
		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// バックアップ開始
				updateBackupFileName();
				Intent data2 = new Intent();
				data2.putExtra("backup_id", mBackupId);
				data2.putExtra("passwd", mPassword);
				startBackUp(data2,false);
				dialog.dismiss();
			}
		});
		dialog.show(getSupportFragmentManager(),TAG);
	}
	
	/**
	 * 不要なバックアップデータを削除する
	 */
	private void deleteOld(){
		// Deletes every non-scheduled backup except mPrevBackupId, along with its child rows. That
		// includes the rows built for this screen's current choice. There is no transaction, so an
		// error partway leaves the deletions done so far in place. Example: with earlier ID 5 and
		// current ID 9, a storage change deletes 9 and then builds a new ID.
		Cursor cursor = null;
		try {
			SQLiteDatabase db = mDbHelper.getWritableDatabase();

			//スケジュール以外のバックアップを取得
			cursor = db.query("t_backup",
					new String[]{ BackupColumns._ID.name },
					BackupColumns.SCHEDULE_FLAG.name + "=?",
					new String[]{ Integer.toString(0) },
					null, null, null);
			
			boolean hasRow = cursor.moveToFirst();
			while(hasRow){
				long backupId = cursor.getLong(0);
				if(backupId != mPrevBackupId){
					final Object[] BIND_ARGS = new Object[]{ backupId };
					// バックアップデータを削除
					db.execSQL("DELETE FROM t_backup_account where " + BackupAccountColumns.BACKUP_ID.name + " = ?",BIND_ARGS);
					db.execSQL("DELETE FROM t_backup_standard_app_data where " + BackupStandardAppDataColumns.BACKUP_ID.name + " = ?",BIND_ARGS);
					db.execSQL("DELETE FROM t_backup_user_application where " + BackupUserApplicationColumns.BACKUP_ID.name + " = ?",BIND_ARGS);
					db.execSQL("DELETE FROM t_backup_user_app_data where " + BackupUserAppDataColumns.BACKUP_ID.name + " = ?",BIND_ARGS);
					db.execSQL("DELETE FROM t_backup_image where " + BackupImageColumns.BACKUP_ID.name + " = ?",BIND_ARGS);
					db.execSQL("DELETE FROM t_backup_audio where " + BackupAudioColumns.BACKUP_ID.name + " = ?",BIND_ARGS);
					db.execSQL("DELETE FROM t_backup_video where " + BackupVideoColumns.BACKUP_ID.name + " = ?",BIND_ARGS);
					db.execSQL("DELETE FROM t_backup where " + BackupColumns._ID.name + " = ?",BIND_ARGS);
					// ディレクトリ選択状態を削除
					db.execSQL("DELETE FROM t_backup_group_state where " + BackupGroupStateColumns.BACKUP_ID.name + " = ?",BIND_ARGS);
				}
				hasRow = cursor.moveToNext();
			}

			if(cursor != null){
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG,"",e);
			if(cursor != null){
				try{
			cursor.close();
				}catch(Exception e1){}
			}
		}
	}
}
