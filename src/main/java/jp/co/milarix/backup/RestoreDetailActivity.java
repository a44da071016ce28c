/*
 * Shows one backup history record, chosen by the "uid" extra, lists its detail rows, and drives
 * viewing, downloading, restoring and deleting that backup. onCreate loads the history and detail
 * rows from the internal database. updateButtons then chooses between restore and download from
 * the storage type and whether the local archives exist. Actions that need an archive pass a
 * CallwithCallback to callWithFilesOrDownload, which runs it at once when the file is there or
 * downloads first, parking it in mCallbackQueue while an account screen is open. Restore runs
 * LoadRestoreDataTask to refill the t_restore_* tables, then opens RestoreSelectionActivity, and
 * the archive password lives in the "restore_password" preference.
 */
package jp.co.milarix.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import au.com.bytecode.opencsv.CSVReader;

import com.dropbox.client.DropboxAPI;
import com.google.android.accounts.Account;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.zip.ZipException;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.api.SugarSyncApi;
import jp.co.milarix.backup.api.SugarSyncResult;
import jp.co.milarix.backup.columns.HistoryAccountColumns;
import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.columns.HistoryDetailColumns;
import jp.co.milarix.backup.columns.HistoryUserAppDataColumns;
import jp.co.milarix.backup.columns.RestoreAudioColumns;
import jp.co.milarix.backup.columns.RestoreImageColumns;
import jp.co.milarix.backup.columns.RestoreStandardAppDataColumns;
import jp.co.milarix.backup.columns.RestoreUserAppDataColumns;
import jp.co.milarix.backup.columns.RestoreUserApplicationColumns;
import jp.co.milarix.backup.columns.RestoreVideoColumns;
import jp.co.milarix.backup.process.dataaccess.def.quatefen.QuatefenSummaryCreator;
import jp.co.milarix.backup.process.dataaccess.def.local.AppDataSummaryPackager;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.service.RestoreService;
import jp.co.milarix.backup.util.AbstractCsvPackager;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.GoogleDocsHttpUtil;
import jp.co.milarix.backup.util.HtmlDataOutput;
import jp.co.milarix.backup.util.LocalZipSource;
import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.backup.util.RestoreSource;
import jp.co.milarix.gauth.AuthManager;
import jp.co.milarix.gauth.AuthManagerFactory;
import jp.co.milarix.gauth.GLoginActionResult;
import jp.co.milarix.security.AccountStore;
import jp.co.milarix.util.Pair;
import jp.co.milarix.util.Util;

import org.apache.http.HttpException;
import org.apache.http.HttpStatus;
import jp.co.milarix.backup.ui.dialog.PasswdDialog;

/**
 * 復元詳細画面
 */
public class RestoreDetailActivity extends AbstractActivity {

	private static final String TAG = RestoreDetailActivity.class.getSimpleName();
	
	/**
	 * Key of the t_history row shown here, read from the "uid" extra in onCreate (which throws if
	 * it is absent); it is the key for the history, detail and account tables and is passed on to
	 * RestoreSelectionActivity.
	 */
	private String mUid;
	/**
	 * Storage type code from the history row. 4, 5 and 7 are the kinds that download into the
	 * local app file (DownloadTask uses Dropbox for 4, SugarSync for 5 and the Google Docs URL
	 * otherwise); every other value expects the archive to be local already.
	 */
	private int mStorageType;
	/**
	 * Filled by LoadRestoreDataTask from the app archive, or from the media archive when the app
	 * archive gave none; loadRestoreDataTaskCompleted reads the model and SDK release from it on
	 * success.
	 */
	private BackupMetadata mBackupMetadata;
	/**
	 * Text after the first colon of the stored file name when it starts with "http", otherwise
	 * null; only the Google Docs download reads it. A stored name without a colon leaves it
	 * untouched.
	 */
	private String mDownloadUrl;
	/**
	 * Used only to read metadata from the media archive when the app archive supplied none.
	 */
	private AppDataSummaryPackager mAppPackager;
	/**
	 * Callbacks waiting for an account screen to return. Each path that opens an account screen
	 * adds one entry first; onActivityResult removes the oldest on OK and clears them all on any
	 * other result.
	 */
	private Queue<CallwithCallback> mCallbackQueue;
	
	/**
	 * Helper for the database named "internal"; the history queries, the restore tables and the
	 * account table all go through it.
	 */
	private BackupDbOpenHelper mDbHelper = BackupDbOpenHelper.getInstance("internal");
	/**
	 * Created while the activity is constructed, so it is bound to the UI thread's looper and lets
	 * DownloadTask's background work post dialogs and follow-up actions there.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Set in loadHistoryDetail when the app archive holds app_index.csv; together with the music
	 * flag it decides whether the index pane is shown.
	 */
	private boolean isExistIndexApp = false; /* インデックス存在チェック */
	/**
	 * Set in loadHistoryDetail when the app archive holds music_index.csv.
	 */
	private boolean isExistIndexMusic = false; /* インデックス存在チェック */

	/** Dialog */
	/** プログレスダイアログ（ダウンロード） */
	private final static int DIALOG_PROGRESS_DOWNLOAD = 1;
	/** ダウンロード失敗 */
	private final static int DIALOG_ALERT_ERROR_DOWNLOAD = 2;
	/** ダウンロードファイルなし */
	private final static int DIALOG_BACKUPFILE_NOT_FOUND = 3;
	/** ネットワーク未接続 */
	private final static int DIALOG_NOT_CONNECTED = 4;
	/** ファイル存在しない */
	private final static int DIALOG_ALERT_FILE_NOT_FOUND = 5;
	/** ファイルが壊れている */
	private final static int DIALOG_ALERT_BROKEN_BACKUPFILE = 6;
	/** Online上にファイルが存在しない */
	private final static int DIALOG_FILE_NOT_FOUND_ONLINE = 7;
	/** ストレージマウントされていないダイアログ */
	private final static int DIALOG_EXTERNAL_NOT_MOUNTED = 8;
	/** 復元履歴とバックアップデータの削除ダイアログ */
	private final static int DIALOG_DELETE_BACKUPDATA = 9;
	/** バックアップファイルの削除ダイアログ */
	private final static int DIALOG_DELETE_BACKUPFILE = 10;
	/** アカウントが違う */
	private final static int DIALOG_NO_ACCOUNT = 11;
	/** 復元データサイズ2GB Over */
	private final static int DIALOG_RESTORE_SIZE_OVER = 12;

	/** 復元選択へ */
	private final static int REQUEST_RESTORE_SELECTION = 1;
	/** アカウント取得（Dropbox） */
	private final static int REQUEST_ACCOUNT_DROPBOX = 2;
	/** アカウント取得（SugarSync） */
	private final static int REQUEST_ACCOUNT_SUGARSYNC = 3;
	/** アカウント取得（GoogleDocs） */
	private final static int REQUEST_ACCOUNT_GOOGLEDOCS = 4;

	// Controls
	private ResourceHelper mResourceHelper;
	private Button mBtnRestore;
	private Button mBtnDownload;
	private Button mBtnClose;
	private Button mBtnDelete;
	private ListView mLstList;
	
	private TextView mTxtIndexApp;
	private TextView mTxtIndexMusic;
	private TextView mTxtFileDelete;
	private LinearLayout mLayIndex;
	private TextView mTxtIndexExp;
	
	// Adapter
	private MyEntry3Adapter mAdapter;
	
	// Status
	private String mFileName;
	/**
	 * Result flag of the history row; in updateButtons any non-zero value hides the download
	 * button and makes restore invisible.
	 */
	private int mResultFlag;
	/** バックアップ種別 */
	private int mBackupType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// リソース
		mResourceHelper = new ResourceHelper(this);
		
		// コントロール取得
		setContentView(R.layout.restore_detail);

		// Used later in LoadRestoreDataTask as the fallback metadata reader for the media archive.
		mAppPackager = new AppDataSummaryPackager();
		
		mBtnRestore = (Button) findViewById(R.id.btnRestore);
		mBtnRestore.setOnClickListener(mOnClickListener);
		mBtnDownload = (Button) findViewById(R.id.btnDownload);
		mBtnDownload.setOnClickListener(mOnClickListener);
		mBtnClose = (Button) findViewById(R.id.btnClose);
		mBtnClose.setOnClickListener(mOnClickListener);
		mBtnDelete = (Button) findViewById(R.id.btnDelete);
		mBtnDelete.setOnClickListener(mOnClickListener);
		mLstList = (ListView) findViewById(R.id.list);

		// Filled by loadHistoryDetail; insertUserAppData also reads it to find the item count of a
		// package.
		mAdapter = new MyEntry3Adapter(this, getLayoutInflater());

		mTxtIndexApp = (TextView) findViewById(R.id.txtIndexApp);
		mTxtIndexApp.setOnClickListener(mOnClickListener);
		
		mTxtIndexMusic = (TextView) findViewById(R.id.txtIndexMusic);
		mTxtIndexMusic.setOnClickListener(mOnClickListener);
		
		mTxtFileDelete = (TextView) findViewById(R.id.txtFileDelete);
		mTxtFileDelete.setOnClickListener(mOnClickListener);
		
		// リンク表示指定
		Spannable.Factory factory = Spannable.Factory.getInstance();
		// Each of the three link texts is wrapped in a Spannable and underlined across its whole
		// length, using one UnderlineSpan object for all three, so they look like links; the link
		// color is applied further down.
		Spannable spannable = factory.newSpannable(mTxtIndexApp.getText());
		UnderlineSpan underlineSpan = new UnderlineSpan();
		spannable.setSpan(underlineSpan, 0, mTxtIndexApp.getText().length(), 
				spannable.getSpanFlags(underlineSpan));
		mTxtIndexApp.setText(spannable, TextView.BufferType.SPANNABLE);
		
		factory = Spannable.Factory.getInstance();
		spannable = factory.newSpannable(mTxtIndexMusic.getText());
		spannable.setSpan(underlineSpan, 0, mTxtIndexMusic.getText().length(), 
				spannable.getSpanFlags(underlineSpan));
		mTxtIndexMusic.setText(spannable, TextView.BufferType.SPANNABLE);
		
		factory = Spannable.Factory.getInstance();
		spannable = factory.newSpannable(mTxtFileDelete.getText());
		spannable.setSpan(underlineSpan, 0, mTxtFileDelete.getText().length(), 
				spannable.getSpanFlags(underlineSpan));
		mTxtFileDelete.setText(spannable, TextView.BufferType.SPANNABLE);
		
		// リンク色変更
		mTxtIndexApp.setTextColor(mStyle.linkColor);
		mTxtIndexMusic.setTextColor(mStyle.linkColor);
		mTxtFileDelete.setTextColor(mStyle.linkColor);
		
		mLayIndex = (LinearLayout) findViewById(R.id.llIndex);
		mTxtIndexExp = (TextView )findViewById(R.id.textView6);

		// Row taps go through mOnItemClickListener, which only opens rows that viewDataBrowser
		// accepts.
		mLstList.setAdapter(mAdapter);
		mLstList.setOnItemClickListener(mOnItemClickListener);
		
		// パラメータ取得
		Bundle extras = getIntent().getExtras();
		// The screen cannot work without a history uid, so a missing extras bundle or uid fails at
		// once with a RuntimeException instead of showing an empty screen.
		if (extras == null) {
			throw new RuntimeException("extras is null");
		}
		
		mUid = extras.getString("uid");
		if (mUid == null) {
			throw new RuntimeException("uid is null.");
		}

		// Must exist before any click is handled, because the download paths add callbacks to it.
		mCallbackQueue = new LinkedList<RestoreDetailActivity.CallwithCallback>();

		// 履歴情報読込
		loadBackupResult();
	}

	@Override
	protected void onResume() {
		// Buttons are recomputed on every resume because local files or running services may have
		// changed while another screen was in front, for example after an account screen or a
		// restore.
		super.onResume();

		// ボタン系更新
		updateButtons();
	}
	
	/**
	 * インデックス閲覧画面を開く
	 */
	private void viewIndexDataBrowser(int dataType) {
		
		/*
		 * 選択されたインデックスを表示する。
		 */
		// 表示項目
		MyEntry3 entry = new MyEntry3();
		// A synthetic entry that passes viewDataBrowser's result-flag and summary checks and
		// routes to the app archive as group 64; dataType 1 is used for the app index link and 2
		// for the music index link.
		entry.dataGroupType = 64;
		entry.dataType = dataType;
		entry.resultFlag = 0;	// 閲覧：エラー無し
		entry.count = 1;
		entry.summaryExists = true;
		
		viewDataBrowser(entry);
	}
	
	/**
	 * 閲覧画面を開く
	 * @param entry 項目
	 */
	private void viewDataBrowser(final MyEntry3 entry) {
		// Failed rows, empty rows and rows without a summary in the archive are ignored; these are
		// exactly the rows the adapter draws without the link underline.
		if (entry.resultFlag != 0 || entry.dataEmpty() || !entry.summaryExists) {
			return;
		}
		// Group 64, group 2 and the quatefen package read the app archive; every other group reads
		// the media archive. Only one of appFile and mediaFile is set, and callWithFilesOrDownload
		// checks existence of the first argument only, so a media entry (appFile null) is posted
		// at once.
		File appFile = null;
		File mediaFile = null;
		final String targetFile;
		if (entry.dataGroupType == 64) {
			appFile = AppUtil.getLocalAppFile(mStorageType, mFileName);
			targetFile = appFile.getAbsolutePath();
		} else if (entry.dataGroupType == 2) {
			appFile = AppUtil.getLocalAppFile(mStorageType, mFileName);
			targetFile = appFile.getAbsolutePath();
		} else if ("jp.co.milarix.quatefen".equals(entry.packageName)) {
			appFile = AppUtil.getLocalAppFile(mStorageType, mFileName);
			targetFile = appFile.getAbsolutePath();
		} else {
			mediaFile = AppUtil.getLocalMediaFile(mStorageType, mFileName);
			targetFile = mediaFile.getAbsolutePath();
		}
		
		// The browser is started from a callback so the same code runs either right away or after
		// a download finishes.
		final CallwithCallback callback = new CallwithCallback() {
	
			@Override
			public void run() {
				startBackupDataBrowser(entry, targetFile, false);
			}
		};
		
		callWithFilesOrDownload(appFile, mediaFile, callback);
	}

	/**
	 * Every service notification passed here recomputes the buttons, since updateButtons disables
	 * restore while BackupService or RestoreService is running.
	 */
	@Override
	protected void onReceiveService(Intent intent, Class<? extends Service> clazz, int what) {
		
		// ボタン系更新
		updateButtons();
	}
	
	/**
	 * バックアップデータブラウザ表示
	 */
	private void startBackupDataBrowser(
			final MyEntry3 entry, final String targetFile, boolean retry) {
		
		// HTMLデータ作成
		String htmlFilePath = null;
		// The password is read again from preferences on each attempt, so a retry launched from
		// PasswdDialog uses the value just saved. The quatefen package has its summary written
		// through QuatefenSummaryCreator using both archive paths; other entries go through
		// HtmlDataOutput with their group and type.
		try {
			String password = Util.getPref(this).getString("restore_password", null);
			if ("jp.co.milarix.quatefen".equals(entry.packageName)) {
				QuatefenSummaryCreator creator = QuatefenSummaryCreator.getInstanceForOutputHtml(this,
						HtmlDataOutput.openZip(this, AppUtil.getLocalAppFile(mStorageType, mFileName), password));
				htmlFilePath = creator.outputHtml(targetFile, AppUtil.getLocalMediaFile(mStorageType, mFileName), password);
			} else {
				HtmlDataOutput outputHtml = new HtmlDataOutput(getBaseContext());
				outputHtml.createHtml(targetFile, password, entry.dataGroupType, entry.dataType);
				htmlFilePath = outputHtml.getHtmlFilePath();
			}
		} catch (ZipException e) {
			// A ZipException is handled as a wrong or missing password. The dialog stores the new
			// value in "restore_password" and calls this method again with retry true, which makes
			// the next dialog show the wrong-password message; this repeats while opening keeps
			// failing and passwords are entered.
			File backupFile = AppUtil.getLocalAppOrMediaFile(mStorageType, mFileName);
			new PasswdDialog(this, "restore_password", 2).setHeaderTitle(R.string.title_passwd_backupfile).
				setMessage(String.format("%1$s: %2$s", 
					getString(R.string.label_filename), backupFile.getName())).
					setErrorMessage(retry ? getString(R.string.message_wrong_password) : null).
					setOnSetPasswordListener(new PasswdDialog.OnSetPasswordListener() {
						
						@Override
						public void onSetPassword(String password, boolean isSave) {
							SharedPreferences pref = Util.getPref(RestoreDetailActivity.this);
							SharedPreferences.Editor editor = pref.edit();
							editor.putString("restore_password", password);
							editor.commit();
							
							startBackupDataBrowser(entry, targetFile, true);
						}
					}).show();
			// Returns without navigating; the retry started from the dialog navigates once the
			// archive opens.
			return;
		} catch (IOException e) {
			// Any other I/O failure cannot be recovered here and is rethrown unchecked.
			throw new RuntimeException(e);
		}
		
		// 画面遷移
		Intent i = new Intent(this, BackupDataBrowseActivity.class);
		// The quatefen package gets a title from its display name; all other entries send their
		// data group and type instead.
		i.putExtra("backup_data_html", htmlFilePath);
		if ("jp.co.milarix.quatefen".equals(entry.packageName)) {
			i.putExtra("param_title", entry.displayName);
		} else {
			i.putExtra("data_group_type", entry.dataGroupType);
			i.putExtra("data_type", entry.dataType);
		}
		
		startActivity(i);
	}
	
	/**
	 * loadHistory must run first because the detail query's filter and the archive paths depend on
	 * mBackupType, mStorageType and mFileName, which it sets. A broken archive only shows a dialog
	 * and leaves the history fields displayed. The download button's callback also calls this to
	 * reload after a download.
	 */
	private void loadBackupResult() {
		// データベースオープン
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		
		// 履歴情報読込
		loadHistory(db, mUid);

		// 履歴詳細読込
		try {
			loadHistoryDetail(db, mUid);
		} catch (IOException e) {
			e.printStackTrace(System.err);
			showDialog(DIALOG_ALERT_BROKEN_BACKUPFILE);
		}
	}
	
	/**
	 * With a non-zero result flag, download is hidden and restore made invisible. Otherwise, for
	 * storage 4, 5 and 7 exactly one of restore and download is visible depending on whether
	 * either local archive exists, while other storage types always show restore; the delete-file
	 * link shows only when a local archive exists. Example: storage 5 with no local file gives
	 * download visible, restore and delete link gone.
	 */
	private void updateButtons() {
		if (mResultFlag != 0) {
			// エラーがある場合
			mBtnDownload.setVisibility(View.GONE);
			mBtnRestore.setVisibility(View.INVISIBLE);
		} else {
			// 正常時
			File file = AppUtil.getLocalAppFile(mStorageType, mFileName);
			File mediaFile = AppUtil.getLocalMediaFile(mStorageType, mFileName);
			boolean fileExists = file.exists() || mediaFile.exists();
			switch (mStorageType) {
			case 4:
			case 5:
			case 7:
				if (fileExists) {
					// ローカルにあれば復元に切り替える
					mBtnRestore.setVisibility(View.VISIBLE);
					mBtnDownload.setVisibility(View.GONE);
					mTxtFileDelete.setVisibility(View.VISIBLE);
				} else {
					mBtnRestore.setVisibility(View.GONE);
					mBtnDownload.setVisibility(View.VISIBLE);
					mTxtFileDelete.setVisibility(View.GONE);
				}
				break;
			default:
				mBtnRestore.setVisibility(View.VISIBLE);
				mBtnDownload.setVisibility(View.GONE);
				if (fileExists) {
					mTxtFileDelete.setVisibility(View.VISIBLE);
				} else {
					mTxtFileDelete.setVisibility(View.GONE);
				}
				break;
			}
			
			// Restore is enabled only when neither BackupService nor RestoreService is running and
			// a local archive exists; for local storage types the button can therefore be visible
			// but disabled when the file is gone.
			if (mBtnRestore.getVisibility() == View.VISIBLE) {
				boolean isServiceRunning = 
					Util.isServiceRunning(this, BackupService.class) ||
					Util.isServiceRunning(this, RestoreService.class);
				
				boolean isBackupfileExists = file.exists() || mediaFile.exists();
				
				if (!isServiceRunning && isBackupfileExists) {
					mBtnRestore.setEnabled(true);
				} else {
					mBtnRestore.setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * Reads the single t_history row for uid and throws if there is none. Column indexes follow
	 * the projection: 1 storage type, 2 backup type, 3 stored file name, 4 size, 5 start time, 6
	 * elapsed time in milliseconds, 7 result flag, 8 result message.
	 */
	private void loadHistory(SQLiteDatabase db, String uid) {
		Cursor c = null;
		try {
			c = db.query("t_history", new String[] {
					HistoryColumns._ID.name,
					HistoryColumns.STORAGE_TYPE.name,
					HistoryColumns.BACKUP_TYPE.name,
					HistoryColumns.FILE_NAME.name,
					HistoryColumns.FILE_SIZE.name,
					HistoryColumns.START_DATETIME.name,
					HistoryColumns.ELAPSED_TIME.name,
					HistoryColumns.RESULT_FLAG.name,
					HistoryColumns.RESULT_MESSAGE.name }
				, HistoryColumns.UID.name + " = ?", new String[] { uid }
				, null, null, null);
			if (c.moveToFirst() == false) {
				throw new RuntimeException("history info not found. [" + uid + "]");
			}
			// ストレージ種別コード
			mStorageType = c.getInt(1);
			
			// バックアップ対象
			mFileName = c.getString(3).split(":")[0];
			// ストレージURL
			String storage = c.getString(3);
			// The part before the first colon is the local archive name; the part after it becomes
			// mDownloadUrl only when it starts with "http". Example: for "b.zip:ref" mFileName is
			// "b.zip" and mDownloadUrl becomes null because "ref" does not start with "http".
			int position = storage.indexOf(":");
			if (0 <= position) {
				storage = storage.substring(position + 1);
				if (storage.startsWith("http")) {
					mDownloadUrl = storage;
				} else {
					mDownloadUrl = null;
				}
			}
			
			// ストレージ種別
			TextView txtStorageTypeName =
				(TextView) findViewById(R.id.txtStorageTypeName);
			txtStorageTypeName.setText(mResourceHelper.
				getStorageTypeName(c.getInt(1)));
			
			// 結果フラグ
			mResultFlag = c.getInt(7);
			// Flag 1 replaces the file name with the stored error message in the error color and
			// disables restore; any other value shows the file name and enables restore, subject
			// to updateButtons.
			if (mResultFlag == 1) {
				TextView txtFileName = (TextView) findViewById(R.id.txtFileName);
				txtFileName.setVisibility(View.GONE);
				TextView txtResultMessage =
					(TextView) findViewById(R.id.txtResultMessage);
				txtResultMessage.setText(c.getString(8));
				txtResultMessage.setTextColor(mStyle.errorColor);
				txtResultMessage.setVisibility(View.VISIBLE);
				
				((Button) findViewById(R.id.btnRestore)).setEnabled(false);
			} else {
				TextView txtFileName = (TextView) findViewById(R.id.txtFileName);
				txtFileName.setText(c.getString(3).split(":")[0]);
				
				// Storage types 4, 5 and 7 hide the path pane; the others show the backup data
				// directory for their storage type.
				switch (mStorageType) {
				case 4:
				case 5:
				case 7:
					findViewById(R.id.path_pane).setVisibility(View.GONE);
					TextView path = (TextView) findViewById(R.id.path);
					path.setText(null);
					break;
				default:
					findViewById(R.id.path_pane).setVisibility(View.VISIBLE);
					path = (TextView) findViewById(R.id.path);
					path.setText(AppUtil.getBackupDataDirectoryOf(mStorageType).getAbsolutePath());
					break;
				}
				
				TextView txtResultMessage =
					(TextView) findViewById(R.id.txtResultMessage);
				txtResultMessage.setVisibility(View.GONE);
				
				((Button) findViewById(R.id.btnRestore)).setEnabled(true);
			}
			
			// バックアップ種別
			TextView txtBackupTypeName =
				(TextView) findViewById(R.id.txtBackupTypeName);
			txtBackupTypeName.setText(mResourceHelper.
				getBackupTypeShortName(c.getInt(2)));
			
			// バックアップ種別
			mBackupType = c.getInt(2);
			
			// ファイルサイズ
			TextView txtBackupSize = (TextView) findViewById(
				R.id.txtBackupSize);
			txtBackupSize.setText(AppUtil.formatFileSize(c.getLong(4)));
			
			// 開始日時
			long lStartDatetime = c.getLong(5);
			String txtStartDatetime = DateUtils.formatDateTime(this,
					lStartDatetime,
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_NUMERIC_DATE);
			
			TextView txtStartDatetimeView = 
				(TextView) findViewById(R.id.txtStartDatetime);
			txtStartDatetimeView.setText(txtStartDatetime);
			
			// 経過時間
			TextView txtElapsedTime =
				(TextView) findViewById(R.id.txtElapsedTime);
			// The stored elapsed time is in milliseconds, and formatElapsedTime takes seconds; for
			// example 125000 becomes 125 and is shown as 02:05.
			txtElapsedTime.setText(DateUtils.formatElapsedTime(c.getLong(6) / 1000));
			
		} finally {
			if (c != null) c.close();
		}
	}
	
	/**
	 * Rebuilds the list from t_history_detail and, for each row, works out whether its summary
	 * exists in the local archives, then shows the index pane when the app archive holds an index
	 * file. Both archives are opened only to look up entries and are terminated in the outer
	 * finally block even if the query throws.
	 */
	private void loadHistoryDetail(SQLiteDatabase db, String uid)
			throws IOException {
		Cursor c = null;
		LocalZipSource appRs = null;
		LocalZipSource mediaRs = null;
		
		// Reset first so that a reload after a download never keeps index links from an earlier
		// state.
		isExistIndexApp = false;
		isExistIndexMusic = false;
		
		/* インデックス表示指定 */
		mLayIndex.setVisibility(View.GONE);
		mTxtIndexExp.setVisibility(View.GONE);
		
		List<String> args = new ArrayList<String>();
		StringBuilder where = new StringBuilder();
		where.append("h." + HistoryDetailColumns.UID.name + " = ? ");
		args.add(uid);
		
		// バックアップ種別が1以外の場合、結果フラグ2の明細を除く
		if (mBackupType != 1) {
			where.append(" AND h." + HistoryDetailColumns.RESULT_FLAG.name
					+ " <> ? ");
			// Only for backup types other than 1: detail rows whose result flag is 2 are left out
			// of the list.
			args.add(String.valueOf(2));
		}

		try {
			// the entries are listed without the password (an encrypted file's is asked for on opening one)
			String password = Util.getPref(this).getString("restore_password", "");
			// アプリケーションデータアクセス準備
			File file = AppUtil.getLocalAppFile(mStorageType, mFileName);
			// An archive over Integer.MAX_VALUE bytes is not opened; the size dialog is shown and
			// its rows get no summary. A missing or unreadable file is skipped, leaving appRs
			// null.
			if (file != null && file.canRead()) {
				if (file.length() > Integer.MAX_VALUE) {
					showDialog(DIALOG_RESTORE_SIZE_OVER);
				} else {
					appRs = HtmlDataOutput.openZip(this, file, password);
				}
			}
			// 写真・音楽データアクセス準備
			File mediaFile = AppUtil.getLocalMediaFile(mStorageType, mFileName);
			// Same size and readability rule for the media archive, which leaves mediaRs null when
			// skipped.
			if (mediaFile != null && mediaFile.canRead()) {
				if (mediaFile.length() > Integer.MAX_VALUE) {
					showDialog(DIALOG_RESTORE_SIZE_OVER);
				} else {
					mediaRs = HtmlDataOutput.openZip(this, mediaFile, password);
				}
			}
			
			try {
				// A left join keeps every detail row; the package and display name come from
				// t_history_user_app_data only for group 64 rows with a matching uid and data
				// type, and are null for all other rows.
				c = db.query("t_history_detail h"
					+ " LEFT JOIN t_history_user_app_data a"
					+ " ON h." + HistoryDetailColumns.UID.name + "=a."
					+ HistoryUserAppDataColumns.UID.name
					+ " AND h." + HistoryDetailColumns.DATA_GROUP_TYPE.name
					+ "=64"
					+ " AND h." + HistoryDetailColumns.DATA_TYPE.name + "=a."
					+ HistoryUserAppDataColumns.DATA_TYPE.name
					, new String[] {
						"h." + HistoryDetailColumns._ID.name,
						"h." + HistoryDetailColumns.DATA_GROUP_TYPE.name,
						"h." + HistoryDetailColumns.DATA_TYPE.name,
						"h." + HistoryDetailColumns.DATA_COUNT.name,
						"h." + HistoryDetailColumns.DATA_SIZE.name,
						"h." + HistoryDetailColumns.RESULT_FLAG.name,
						"h." + HistoryDetailColumns.RESULT_MESSAGE.name,
						"a." + HistoryUserAppDataColumns.PACKAGE_NAME.name,
						"a." + HistoryUserAppDataColumns.DISPLAY_NAME
					}
					, where.toString(), args.toArray(new String[0])
					, null, null, null);
	
				// The adapter is cleared before filling, so a reload replaces the rows instead of
				// appending duplicates.
				boolean bEof = c.moveToFirst();
				mAdapter.clear();
				while (bEof) {
					MyEntry3 entry = new MyEntry3();
					entry.dataGroupType = c.getInt(1);
					entry.dataType = c.getInt(2);
					entry.count = c.getInt(3);
					// A null size stays null, and the row view then shows the count only.
					entry.size = c.isNull(4) ? null : c.getLong(4);
					entry.resultFlag = c.getInt(5);
					entry.resultMessage = c.getString(6);
					entry.packageName = c.getString(7);
					entry.displayName = c.getString(8);
					
					// summaryExists stays false when the group and type have no summary path.
					// Group 64 rows only have a summary for the quatefen package, checked across
					// both archives; group 2 looks in the app archive, every other group in the
					// media archive, and each check is false when that archive was not opened.
					String summaryEntryName = AppUtil.getSummaryEntryPath(entry.dataGroupType, entry.dataType);
					if (summaryEntryName != null) {
						if (entry.dataGroupType == 64) {
							if ("jp.co.milarix.quatefen".equals(entry.packageName)) {
								entry.summaryExists = QuatefenSummaryCreator.summaryExists(appRs, mediaRs);
							} else {
								entry.summaryExists = false;
							}
						} else if (entry.dataGroupType == 2) {
							entry.summaryExists = appRs != null && appRs.exists(summaryEntryName);
						} else {
							entry.summaryExists = mediaRs != null && mediaRs.exists(summaryEntryName);
						}
					}
					
					mAdapter.add(entry);
					bEof = c.moveToNext();
				}
			} finally {
				if (c != null) c.close();
			}
			
			// Index files are looked up only in the app archive, and only before it is terminated
			// below.
			if (appRs != null) {
				isExistIndexApp = appRs.exists("app_index.csv");
				isExistIndexMusic = appRs.exists("music_index.csv");
			}
		} finally {
			if (appRs != null) { appRs.terminate(); }
			if (mediaRs != null) { mediaRs.terminate(); }
		}
		
		// The index pane stays hidden unless at least one index file was found.
		if (isExistIndexApp || isExistIndexMusic) {
			/* インデックス表示指定 */
			mLayIndex.setVisibility(View.VISIBLE);
			mTxtIndexExp.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Logs in with the stored id and password when not authenticated, checks that the /jsbackup/
	 * folder exists, then copies each destination's same-named remote file into it. A missing
	 * folder or file becomes FileNotFoundException, which DownloadTask turns into the
	 * not-found-online dialog; any other failure for a file becomes a RuntimeException naming that
	 * file.
	 */
	private void downloadFromDropBox(Pair<String, String> account, File... destinations)
			throws FileNotFoundException {
		// No destinations means there is nothing to fetch, so no login is attempted.
		if (destinations == null || destinations.length == 0) {
			return;
		}

		DropboxAPI api = new DropboxAPI();
		api.getConfig(null, false);
		
		// 接続設定1（変更無し）
		DropboxAPI.Config config = api.getConfig(null, false);
		
		// 接続設定2
		config.consumerKey = "YOUR_DROPBOX_CONSUMER_KEY";
		config.consumerSecret = "YOUR_DROPBOX_CONSUMER_SECRET";
		
		String serverAddress = "api.dropbox.com";
		config.server = serverAddress;
		config.contentServer = "api-content.dropbox.com";
		// ＨＴＴＰＳ接続
		config.port = 443;
		// An authStatus of 1 is taken as success; any other status aborts with the Dropbox
		// login-failed message.
		if (api.isAuthenticated() == false) {
			// 接続フラグがOFFの場合
			
			// ログイン
			Log.d(TAG, "DropBoxにログインしています。");
			if (api.authenticate(config, account.first, account.second).authStatus != 1) {
				throw new RuntimeException(getString(R.string.message_failed_to_login_dropbox));
			}				
		}
		
		String path = "/jsbackup/";

		// ダウンロード元フォルダの確認
		Log.d(TAG, "アップロード先のフォルダを確認しています。");
		// Folder metadata, with up to 100 entries, is fetched only to confirm the folder exists; a
		// null result means the metadata call failed and a null path means the folder is missing.
		DropboxAPI.Entry entry = api.metadata("dropbox", path, 100, null, false);
		if (entry == null) {
			throw new RuntimeException(getString(R.string.message_failed_to_load_metadata));
		}
		if (entry.path == null) {
			// フォルダが存在しない
			throw new FileNotFoundException(getString(R.string.message_remote_folder_not_found));
		}
		
		// ダウンロード
		Log.d(TAG, "ファイルをダウンロードしています。");
		for (File destination : destinations) {
			try {
				DropboxAPI.FileDownload downloadFile =
						api.getFileStream("dropbox", path + destination.getName(), null);
					
				// A download error or an HTTP 404 for the file counts as not found.
				if (downloadFile.isError() || downloadFile.httpCode == HttpStatus.SC_NOT_FOUND) {
					throw new FileNotFoundException();
				}
	
				// バックアップファイルロード
				BufferedInputStream bufr = new BufferedInputStream(downloadFile.is);
				FileOutputStream fos = null;
				// Copies the stream in chunks until read returns 0 or -1; the nested finally
				// blocks close the output even when closing the input throws.
				try {
					fos = new FileOutputStream(destination);
					
					byte[] buf = new byte[64];
					int size;
					while(0 < (size = bufr.read(buf, 0, buf.length)) ){
						fos.write(buf, 0, size);
					}
					fos.flush();
				} finally {
					try {
						bufr.close();
					} finally {
						if (fos != null) fos.close();
					}
				}
				
			} catch (FileNotFoundException e) {
				// Rethrown unchanged so that the generic catch below does not wrap it.
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(getString(R.string.message_failed_to_download,destination.getName()));				
			}
		}

		// ログアウト
		api.deauthenticate();
	}
	
	/**
	 * Logs in with the stored account and the access keys from resources if needed, then walks
	 * user, magic briefcase and its collections to find the one named "jsbackup", finds fileName
	 * there by display name and writes its data to destination. A missing folder or file throws
	 * FileNotFoundException; a non-zero status from login or download throws IOException. The
	 * token is cleared only after a successful download.
	 */
	private void downloadFromSugarSync(Pair<String, String> account, String fileName,
			File destination) throws HttpException, IOException {
	
		SugarSyncApi api = new SugarSyncApi(this);
		
		if (!api.isAuthenticated()) {
			SugarSyncResult result = api.authenticate(account.first, account.second,
					getString(R.string.sugarsync_access_key_id), getString(R.string.sugarsync_private_access_key));
			// Status 0 is treated as success for both the login and the file download here.
			if (result.status != 0) {
				throw new IOException("failed to login.");
			}
		}
		
		// マジックブリーフケース
		String magicBriefcaseCollectionRef = api.getUserRepresentation().get("magicBriefcase");
		// マジックブリーフケースのコレクションリスト
		String contentRef = api.getFolderRepresentation(magicBriefcaseCollectionRef).get("collections");
		List<Map<String, String>> magicBriefcaseCollections = api.getCollectionContentsRepresentation(contentRef);
		Map<String, String> targetCollection = null;
		// The first collection whose display name is "jsbackup" is used.
		for (Map<String, String> collection : magicBriefcaseCollections) {
			if ("jsbackup".equals(collection.get("displayName"))) {
				// jsbackupフォルダ
				targetCollection = api.getFolderRepresentation(collection.get("ref"));
				break;
			}
		}
		if (targetCollection == null) {
			throw new FileNotFoundException();
		}
		
		// ファイルリスト
		List<Map<String, String>> fileRepresentations = 
			api.getCollectionContentsRepresentation(targetCollection.get("files"));
		
		String ref = null;
		Map<String, String> targetFile = null;
		// Files are matched by exact display name, and the first match is used.
		for (Map<String, String> fileRepresentation : fileRepresentations) {
			if (fileName.equals(fileRepresentation.get("displayName"))) {
				// ターゲットファイル取得
				ref = fileRepresentation.get("ref");
				targetFile = fileRepresentation;
				break;
			}
		}
		if (targetFile == null) {
			throw new FileNotFoundException(fileName);
		}
			
		// file参照URL
		SugarSyncResult result = api.getFileData(ref, destination);
		
		if (result.status != 0) {
			throw new IOException("failed to download.");
		}
		
		// トークン情報をクリア
		api.setToken(null);
	}
	
	/**
	 * A null login id, which startDownload passes when the stored Google account is not on the
	 * device, ends here as NoAccountException and the different-account dialog. Without a token
	 * the auth manager logs in and the token is polled for; the file is then checked by its
	 * resource id and downloaded to destination.
	 */
	private void downloadFromGoogleDocs(final Pair<String, String> account, String url, final String fileName,
			File destination) throws HttpException, IOException, OnlineStorageException, NoAccountException {
		if (account.first == null) {
			// ログインアカウントと同じアカウントを選択してください。
			throw new NoAccountException(getString(R.string.message_different_accounts_and_back_up));
		}
		GoogleDocsHttpUtil googleDocsUtil = new GoogleDocsHttpUtil(null);

    	int i;
       	/*
       	 * Authentication (Get AuthToken)
       	 */
        final AuthManager am = AuthManagerFactory.getAuthManager(this
        		, null, false, "writely");
        /*
         * ドキュメントをオンラインストレージとして利用するための認証。
         * アカウント設定を呼び出し、処理をコールバックする。
         */
        if (am.getAuthToken() == null) {
        	Log.d(TAG, "Login...");
        	final GLoginActionResult tokenResult = new GLoginActionResult();
        	// The login result forwards to am.authResult only when resultCode is -1, the value of
        	// Activity.RESULT_OK, so the polling loop below can see the token.
        	final GLoginActionResult loginResult = new GLoginActionResult() {
        		
        		@Override
        		public void run() {
        			if (resultCode == -1) { 
        				Bundle data = getExtras();
        				am.authResult(tokenResult, resultCode, data);
        			}
        		}
        	};

        	// On SDK level 5 and newer doLogin is called directly from this background thread; on
        	// older levels it is posted to the main looper.
        	if(Integer.valueOf(Build.VERSION.SDK).intValue()>=5) {
        		am.doLogin(loginResult, new Account(account.first, "com.google"));
        	} else {
        		Handler loginHandler = new Handler(getMainLooper());
        		loginHandler.post(new Runnable() {
        		
        			@Override
        			public void run() {
        				am.doLogin(loginResult, new Account(account.first, "com.google"));
        			}
        		});
        	}
        	// 認証トークン取得待ち（最大300回×100ms）
        	i = 300;
        	// Polls every 100 ms for up to 300 rounds, about 30 seconds; because i-- is tested
        	// before decrementing, the body runs for i from 300 down to 1. A token still missing
        	// after that gives the Google login-failed message.
        	while (0 < (i--)) {
        		if (am.getAuthToken() != null) { break; }
        		try {Thread.sleep(100);} catch(InterruptedException e) {}
        	}
        	if (am.getAuthToken() == null) {
        		throw new OnlineStorageException(getString(R.string.message_failed_to_login_googledocs));
            }
            googleDocsUtil.mAccessToken = am.getAuthToken();
        }
        
        boolean checkExistFile = false;
		try {
			/*
			 * ダウンロード対象のファイルの存在を確認する。
			 */
			Log.d(TAG, "Check exist file.");
			// The resource id is taken from the download URL with getClipString between "id=" and
			// "&"; any exception during this lookup or the existence check becomes
			// OnlineStorageException.
			String resourceId = googleDocsUtil.getClipString(url, "id=", "&").get(0);
			checkExistFile = googleDocsUtil.checkExistFile(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
			throw new OnlineStorageException(getString(R.string.message_failed_to_download, url));
		}
		
		// A file the service reports as absent becomes FileNotFoundException, shown as the
		// not-found-online dialog.
		if (checkExistFile == false) {
			// ファイルが存在しない
			throw new FileNotFoundException(fileName);
		}
        
		/*
		 * ファイルをダウンロードする。
		 */
		boolean result = false;
		try {
			Log.d(TAG, "File downloading.");
	        // Exceptions from the download are logged and leave result false, so every failed
	        // download ends as OnlineStorageException.
	        result = googleDocsUtil.downloadFile(url, destination.getAbsolutePath(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
        if (result == false) {
            throw new OnlineStorageException(getString(R.string.message_failed_to_download, url));
        }
	}

	/**
	 * Returns the stored login id and password for uid, or a pair of nulls when no row exists;
	 * callers treat an empty id, or an empty password outside storage type 7, as having no
	 * account.
	 */
	private Pair<String, String> loadHistoryAccount(SQLiteDatabase db, String uid) {
		Cursor c = null;
		try {
			c = db.query("t_history_account", new String[] {
						HistoryAccountColumns.LOGIN_ID.name,
						HistoryAccountColumns.PASSWD.name }
					, HistoryAccountColumns.UID.name + " = ?", new String[] { uid }
					, null, null, null);
			if (c.moveToFirst()) {
				return new Pair<String, String>(c.getString(0), c.getString(1));
			} else {
				return new Pair<String, String>(null, null);
			}
		} finally {
			if (c != null) c.close();
		}
	}
	
	/**
	 * Called on the UI thread from LoadRestoreDataTask.onPostExecute. Success opens the selection
	 * screen for this uid with the model and SDK release from mBackupMetadata. A ZipException or
	 * wrong-password exception asks for the password again and reruns the task with retry true;
	 * any other exception is rethrown unchecked.
	 */
	public void loadRestoreDataTaskCompleted(Exception e, boolean retry) {
		if (e == null) {
			// the restore opens the archive with the password it was read with
			BackupApplication.archivePassword = Util.getPref(this).getString("restore_password", null);
			// Opened for a result so that an OK from the selection screen also closes this screen
			// in onActivityResult.
			Intent intent = new Intent(this, RestoreSelectionActivity.class);
			intent.putExtra("uid", mUid);
			intent.putExtra("model", mBackupMetadata.getModel());
			intent.putExtra("version", mBackupMetadata.getSdkRelease());
			startActivityForResult(intent, REQUEST_RESTORE_SELECTION);
		} else if (e instanceof ZipException || e instanceof LocalZipSource.WrongPasswordException) {
			// ZipExceptionの場合、パスワード入力ダイアログを表示
			File backupFile = AppUtil.getLocalAppOrMediaFile(mStorageType, mFileName);
			new PasswdDialog(this, "restore_password", 2).setHeaderTitle(R.string.title_passwd_backupfile).
				setMessage(String.format("%1$s: %2$s", 
					getString(R.string.label_filename), backupFile.getName())).
					setErrorMessage(retry ? getString(R.string.message_wrong_password) : null).
					setOnSetPasswordListener(new PasswdDialog.OnSetPasswordListener() {
						
						@Override
						public void onSetPassword(String password, boolean isSave) {
							SharedPreferences pref = Util.getPref(RestoreDetailActivity.this);
							SharedPreferences.Editor editor = pref.edit();
							editor.putString("restore_password", password);
							editor.commit();
							
							LoadRestoreDataTask createSelection
								= new LoadRestoreDataTask(RestoreDetailActivity.this, mUid, mStorageType, mFileName, true);
							createSelection.execute((Void) null);
						}
					}).show();
		} else if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		} else {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Refills the t_restore_* tables from the local archives in the background, in one
	 * transaction, and returns the exception that stopped it or null. Any error returns before
	 * setTransactionSuccessful, so endTransaction rolls back both the deletes and the inserts.
	 */
	class LoadRestoreDataTask extends AsyncTask<Void, Void, Exception> {

		private static final String TAG = "LoadRestoreDataTask";
		private ProgressDialog progressDialog = null;
		private RestoreDetailActivity activity;
		private String uid;
		private int storageType;
		private String fileName;
		private boolean retry;

		public LoadRestoreDataTask(RestoreDetailActivity activity, String uid,
				int storageType, String fileName, boolean retry) {
			this.activity = activity;
			this.uid = uid;
			this.storageType = storageType;
			this.fileName = fileName;
			this.retry = retry;
		}

		@Override
		protected Exception doInBackground(Void... params) {
			SQLiteDatabase db = null;
			try {
				db = mDbHelper.getWritableDatabase();
				// Earlier restore data is deleted inside the same transaction, so a failed load
				// leaves the previous contents as they were.
				db.beginTransaction();
				// 前回読み込みデータ削除
				db.execSQL("DELETE FROM t_restore_standard_app_data");
				db.execSQL("DELETE FROM t_restore_user_app_data");
				db.execSQL("DELETE FROM t_restore_user_application");
				db.execSQL("DELETE FROM t_restore_image");
				db.execSQL("DELETE FROM t_restore_audio");
				db.execSQL("DELETE FROM t_restore_video");

				// Standard app rows come from the history details, not from the archive.
				insertStandardAppData(db, uid);
				
				// User app rows keyed by package name (CSV column 1); a package listed in both
				// archives keeps the media archive's row, because that CSV is read later and put
				// replaces the earlier entry.
				Map<String, String[]> userAppMap = new HashMap<String, String[]>();
				RestoreSource appRs = null;
				RestoreSource mediaRs = null;
				try {
					String password = Util.getPref(RestoreDetailActivity.this).getString("restore_password", null);
					
					// アプリデータ読み込み
					File file = AppUtil.getLocalAppFile(storageType, fileName);
					// A missing archive or one over Integer.MAX_VALUE bytes is skipped here
					// without a message, leaving appRs null.
					if (file.exists() && file.length() <= Integer.MAX_VALUE) {
						appRs = HtmlDataOutput.openZip(
								RestoreDetailActivity.this, file, password);
						
						// バックアップ時間などの取得
						mBackupMetadata = AbstractCsvPackager.doLoadMetadata(appRs);
						
						CSVReader reader = null;
						try {
							InputStream is = appRs
									.openStreamFor(AppUtil.toAppDataEntry("user_app_data_cursor"));
							if (is != null) {
								reader = AppUtil.createCSVReader(is);
								List<String[]> csvData = reader.readAll();
								// The first CSV row is a header and is skipped; a row is kept only
								// when the entry named in its column 4 exists in the archive. A
								// CSV with no rows at all makes subList(1, 0) throw, and the
								// generic catch below only logs that.
								for (String[] row : csvData.subList(1, csvData.size())) {
									// ユーザーアプリケーションデータ読み込み
									if (appRs.exists(AppUtil.toAppDataEntry(row[4]))) {
										userAppMap.put(row[1], row);
									}
								}
							}
						} catch(ZipException e) {
							// A ZipException is passed up so the password can be asked for; any
							// other error while reading this CSV is only logged and loading
							// continues.
							throw e;
						} catch(Exception e) {
							Log.e(TAG, e.getMessage(), e);
						} finally {
							if (reader != null)
								reader.close();
						}
					}

					// 写真・音楽データ読み込み
					File mediaFile = AppUtil.getLocalMediaFile(storageType, fileName);
					if (mediaFile.exists() && mediaFile.length() <= Integer.MAX_VALUE) {

						InputStream apks = null;
						InputStream audios = null;
						CSVReader reader = null;

						try {
							mediaRs = HtmlDataOutput.openZip(
									RestoreDetailActivity.this, mediaFile, password);
							
							// メタデータがセットされていない場合、ここで取得
							if (mBackupMetadata == null) {
								// Metadata is read from the media archive only when the app
								// archive did not supply it.
								mBackupMetadata = mAppPackager.loadMetadata(mediaRs);
							}
							
							// 写真・動画データへ変更
							Iterator<RestoreSource.SourceEntry> itr = mediaRs.entries();

							// Same header skip, existence check and error handling as the app
							// archive's CSV, for the media archive's user_app_data_file list.
							try {
								InputStream is = mediaRs
										.openStreamFor(AppUtil.toAppDataEntry("user_app_data_file"));
								if (is != null) {
									reader = AppUtil.createCSVReader(is);
									List<String[]> csvData = reader.readAll();
									for (String[] row : csvData.subList(1, csvData.size())) {
										// ユーザーアプリケーションデータ読み込み
										if (mediaRs.exists(AppUtil.toAppDataEntry(row[4]))) {
											userAppMap.put(row[1], row);
										}
									}
								}
							} catch (ZipException e) {
								throw e;
							} catch(Exception e) {
								Log.e(TAG, e.getMessage(), e);
							} finally {
								if (reader != null) {
									reader.close();
								}
							}

							// Each row after the header of the apk list becomes one
							// t_restore_user_application row; errors here are not caught locally,
							// so they end the whole load.
							apks = mediaRs.openStreamFor(AppUtil.toAppDataEntry("apk"));
							if (apks != null) {
								reader = AppUtil.createCSVReader(apks);
								try {
									List<String[]> csvData = reader.readAll();
									for (String[] row : csvData.subList(1, csvData.size())) {
										insertUserApplication(db, mediaRs, row);
									}
								} finally {
									reader.close();
								}
							}

							// Each row after the header of the audio list becomes one
							// t_restore_audio row, with the same error behavior as the apk list.
							audios = mediaRs.openStreamFor(AppUtil.toAppDataEntry("media_audios"));
							if (audios != null) {
								reader = AppUtil.createCSVReader(audios);
								try {
									List<String[]> csvData = reader.readAll();
									for (String[] row : csvData.subList(1, csvData.size())) {
										insertAudio(db, mediaRs, row);
									}
								} finally {
									reader.close();
								}
							}
							// Every archive entry is classified with AppUtil.toOriginalMediaPath:
							// an image path adds an image row, otherwise a video path adds a video
							// row, and anything else is logged and ignored.
							while (itr.hasNext()) {
								RestoreSource.SourceEntry se = itr.next();
								String entryName = se.name();
								if (AppUtil.toOriginalMediaPath("image", entryName) != null) {
									insertImage(db, entryName, se.size());
								} else if (AppUtil.toOriginalMediaPath("video", entryName) != null) {
									insertVideo(db, entryName, se.size());
								} else {
									Log.d(TAG, "ignore : " + entryName);
								}
							}
						} catch (ZipException e) {
							throw e;
						} finally {
							if (apks != null) apks.close();
							if (audios != null) audios.close();
						}
					}
					// User app rows are inserted only after both archives have been read, and both
					// sources are passed so insertUserAppData can find the entry in either.
					for (String[] row : userAppMap.values()) {
						insertUserAppData(db, appRs, mediaRs, row);
					}
				} catch (ZipException e) {
					// Returned before setTransactionSuccessful, so the transaction rolls back and
					// the caller asks for the password.
					return e;
				} finally {
					// Both archives are terminated on every path, before the transaction ends.
					if (appRs != null) { appRs.terminate(); }
					if (mediaRs != null) { mediaRs.terminate(); }
				}

				db.setTransactionSuccessful();
				return null;
			} catch (IOException e) {
				Log.e(TAG, "error occured", e);
				return e;
			} catch (Exception e) {
				Log.e(TAG, "error occured", e);
				return e;
			} finally {
				// endTransaction commits only when setTransactionSuccessful ran; on every error
				// return it rolls back.
				if (db != null) {
					db.endTransaction();
				}
			}
		}

		@Override
		protected void onPostExecute(Exception result) {
			// The spinner is dismissed before the completion handler, which may open the password
			// dialog or start a new task with its own spinner.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			// retry is passed through so that a second password failure shows the wrong-password
			// message.
			activity.loadRestoreDataTaskCompleted(result, retry);
		}

		/**
		 * Runs on the UI thread before doInBackground and shows a spinner with the activity as
		 * context.
		 */
		@Override
		protected void onPreExecute() {
			// プログレスダイアログ表示
			progressDialog = new ProgressDialog(activity);
			// データ読み込み中です・・・
			progressDialog
					.setMessage(getString(R.string.message_loading_backup_detail));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}

	}
	
	/**
	 * Posts callback at once when file is null or exists. Otherwise, for storage 4, 5 and 7 it
	 * downloads with the stored account if that has a login id and, except for 7, a password;
	 * without one it opens that storage's account screen and queues callback. Other storage types
	 * only show the file-not-found dialog. Example: storage 7 with an id and empty password
	 * downloads at once, while storage 4 with an empty password opens DropboxAccountActivity.
	 */
	private void callWithFilesOrDownload(final File file, final File mediaFile, final CallwithCallback callback) {
		if (file == null || file.exists()) {
			mHandler.post(callback);
		} else {
			switch (mStorageType) {
			case 4:
			case 5:
			case 7:
				SQLiteDatabase db = mDbHelper.getReadableDatabase();
				
				// ダウンロードするか確認
				final Pair<String, String> account = loadHistoryAccount(db, mUid);
				if (TextUtils.isEmpty(account.first) == false
						&& (mStorageType == 7 || TextUtils.isEmpty(account.second) == false)) {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							startDownload(account, callback);
						}
					});
				} else {
					Intent intent;
					int requestCode;
					if (mStorageType == 4) {
						intent = new Intent(this, DropboxAccountActivity.class);
						requestCode = REQUEST_ACCOUNT_DROPBOX;
					} else if (mStorageType == 5) {
						intent = new Intent(this, SugarsyncAccountActivity.class);;
						requestCode = REQUEST_ACCOUNT_SUGARSYNC;
					} else {
						intent = new Intent(this, GoogleAccountActivity.class);;
						requestCode = REQUEST_ACCOUNT_GOOGLEDOCS;
					}
					
					// A known login id is prefilled on the account screen.
					if (TextUtils.isEmpty(account.first) == false) {
						intent.putExtra("login_id", account.first);
					}
					// Queued before the screen starts; onActivityResult takes it off on OK and
					// clears the queue otherwise.
					mCallbackQueue.add(callback);
					startActivityForResult(intent, requestCode);
				}
				break;
			default:
				showDialog(DIALOG_ALERT_FILE_NOT_FOUND);
			}
		}
	}
	
	/**
	 * Same account decision as the online branch of callWithFilesOrDownload, but it downloads
	 * without looking at local files or the storage type; the download button uses it, and
	 * updateButtons shows that button only for storage 4, 5 and 7.
	 */
	private void callWithSimpleDownload(final CallwithCallback callback) {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		// ダウンロードするか確認
		final Pair<String, String> account = loadHistoryAccount(db, mUid);
		if (TextUtils.isEmpty(account.first) == false
				&& (mStorageType == 7 || TextUtils.isEmpty(account.second) == false)) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					startDownload(account, callback);
				}
			});
		} else {
			Intent intent;
			int requestCode;
			if (mStorageType == 4) {
				intent = new Intent(this, DropboxAccountActivity.class);
				requestCode = REQUEST_ACCOUNT_DROPBOX;
			} else if (mStorageType == 5) {
				intent = new Intent(this, SugarsyncAccountActivity.class);;
				requestCode = REQUEST_ACCOUNT_SUGARSYNC;
			} else {
				intent = new Intent(this, GoogleAccountActivity.class);;
				requestCode = REQUEST_ACCOUNT_GOOGLEDOCS;
			}
			
			if (TextUtils.isEmpty(account.first) == false) {
				intent.putExtra("login_id", account.first);
			}
			mCallbackQueue.add(callback);
			startActivityForResult(intent, requestCode);
		}
	}
	
	/**
	 * Copies each detail row for uid with data group 2 and a result flag other than 2 into
	 * t_restore_standard_app_data, in _ID order, using the system app name as display name and
	 * setting both the selected and entry-exists flags to 1.
	 */
	private void insertStandardAppData(SQLiteDatabase db, String uid) {
		Cursor c = null;
		try {
			c = db
				.query(
					"t_history_detail",
					new String[] {
						HistoryDetailColumns._ID.name,
						HistoryDetailColumns.DATA_TYPE.name,
						HistoryDetailColumns.DATA_COUNT.name
					},
					HistoryDetailColumns.UID
						+ " = ? AND "
						+ HistoryDetailColumns.DATA_GROUP_TYPE.name
						+ " = ? AND "
						+ HistoryDetailColumns.RESULT_FLAG.name
						+ " <> ? ",
					new String[] { uid, Integer.toString(2),
						String.valueOf(2) },
					null,
					null,
					HistoryDetailColumns._ID.name
				);
			
			boolean bEof = c.moveToFirst();
			while (bEof) {
				// ContentValues
				ContentValues cv = new ContentValues();
				cv.put(RestoreStandardAppDataColumns.DATA_TYPE.name,
					c.getInt(1));
				cv.put(RestoreStandardAppDataColumns.DISPLAY_NAME.name,
					mResourceHelper.getSystemAppName(c.getInt(1)));
				cv.put(RestoreStandardAppDataColumns.DATA_COUNT.name,
					c.getInt(2));
				cv.put(RestoreStandardAppDataColumns.SELECTED_FLAG.name, 1);
				cv.put(RestoreStandardAppDataColumns.ENTRY_EXISTS.name, 1);
				
				// insert returns -1 on failure, so any value below 1 aborts LoadRestoreDataTask
				// and rolls the transaction back.
				if (db.insert("t_restore_standard_app_data", null, cv) < 1) {
					throw new RuntimeException(getString(R.string.message_failed_to_load_backup_detail));
				}
				
				bEof = c.moveToNext();
			}
		} finally {
			if (c != null) { c.close(); }
		}
	}
	
	/**
	 * Builds one t_restore_user_app_data row from a CSV row, using column 1 as package, column 4
	 * as entry and column 5 as display name. The count comes from the first group 64 list row with
	 * the same package, 0 if there is none. Any failure inside the try, including a failed insert,
	 * is only logged and skips this package without stopping the load.
	 */
	private void insertUserAppData(SQLiteDatabase db, RestoreSource appRs, RestoreSource rs, String[] row) {
		ContentValues cv = new ContentValues();
		String entryName = AppUtil.toAppDataEntry(row[4]);
		
		cv.put(RestoreUserAppDataColumns.PACKAGE_NAME.name, row[1]);
		cv.put(RestoreUserAppDataColumns.DISPLAY_NAME.name, row[5]);
		int count = 0;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			MyEntry3 e = mAdapter.getItem(i);
			if (e.dataGroupType == 64
					&& e.packageName.equals(row[1])) {
				count = e.count;
				break;
			}
		}
		boolean exists = false;
		try {
			// The app archive is checked first and the media archive only if the entry was not
			// found there; an entry found in either is marked existing and selected.
			if ((appRs != null && appRs.exists(entryName)) == true) {
				exists = appRs.exists(entryName);
			} else if ((rs != null && rs.exists(entryName)) == true) {
				exists = rs.exists(entryName);
			}
			
			if (exists) {
				cv.put(RestoreUserAppDataColumns.ENTRY_EXISTS.name, 1);
				cv.put(RestoreUserAppDataColumns.SELECTED_FLAG.name, 1);
			} else {
				cv.put(RestoreUserAppDataColumns.ENTRY_EXISTS.name, 0);
				cv.put(RestoreUserAppDataColumns.SELECTED_FLAG.name, 0);
				cv.put(RestoreUserAppDataColumns.DATA_COUNT.name, count);
			}
			cv.put(RestoreUserAppDataColumns.DATA_COUNT.name, count);
			
			if (db.insert("t_restore_user_app_data", null, cv) < 1) {
				throw new RuntimeException(getString(R.string.message_failed_to_load_backup_detail));
			}
		} catch (Exception e) {
			Log.e(TAG, "failed to insert user app data. [" + row[1] + "]", e);
		}
	}
	
	/**
	 * Adds one t_restore_user_application row from a CSV row (column 1 package, column 2 name).
	 * Any exception while reading the APK entry's stored size marks it absent, unselected and size
	 * 0; a failed insert throws and ends the load.
	 */
	private void insertUserApplication(SQLiteDatabase db, RestoreSource rs, String[] row) {
		ContentValues cv = new ContentValues();
		String entryName = AppUtil.toApkEntry(row[1]);
		cv.put(RestoreUserApplicationColumns.PACKAGE_NAME.name, row[1]);
		cv.put(RestoreUserApplicationColumns.DISPLAY_NAME.name, row[2]);
		cv.put(RestoreUserApplicationColumns.ENTRY_NAME.name, entryName);
		
		try {
			cv.put(RestoreUserApplicationColumns.ENTRY_EXISTS.name, 1);
			cv.put(RestoreUserApplicationColumns.SELECTED_FLAG.name, 1);
			cv.put(RestoreUserApplicationColumns.SIZE.name, rs.getEntry(entryName).storedSize());
		} catch (Exception e) {
			cv.put(RestoreUserApplicationColumns.ENTRY_EXISTS.name, 0);
			cv.put(RestoreUserApplicationColumns.SELECTED_FLAG.name, 0);
			cv.put(RestoreUserApplicationColumns.SIZE.name, 0);
		}
		
		if (db.insert("t_restore_user_application", null, cv) < 1) {
			throw new RuntimeException(getString(R.string.message_failed_to_load_backup_detail));
		}
	}
	
	/**
	 * The display name is the part of the entry name after the last slash; a null size is stored
	 * as 0.
	 */
	private void insertImage(SQLiteDatabase db, String entryName, Long size) {
		ContentValues cv = new ContentValues();
		cv.put(RestoreImageColumns.DISPLAY_NAME.name, getFileName(entryName));
		cv.put(RestoreImageColumns.ENTRY_NAME.name, entryName);
		cv.put(RestoreImageColumns.SIZE.name, size == null ? 0L : size);
		cv.put(RestoreImageColumns.SELECTED_FLAG.name, 1);
		cv.put(RestoreImageColumns.ENTRY_EXISTS.name, 1);
		
		if (db.insert("t_restore_image", null, cv) < 1) {
			throw new RuntimeException(getString(R.string.message_failed_to_load_backup_detail));
		}
	}
	
	/**
	 * Columns 9, 3 and 5 of the audio CSV give the display name, the media path and the size; a
	 * null size column is stored as the text "0".
	 */
	private void insertAudio(SQLiteDatabase db, RestoreSource rs, String[] row) {
		ContentValues cv = new ContentValues();
		cv.put(RestoreAudioColumns.DISPLAY_NAME.name, row[9]);
		cv.put(RestoreAudioColumns.ENTRY_NAME.name, AppUtil.toMediaEntry("audio", row[3]));
		cv.put(RestoreAudioColumns.SIZE.name, row[5] == null ? "0" : row[5]);
		cv.put(RestoreAudioColumns.SELECTED_FLAG.name, 1);
		cv.put(RestoreAudioColumns.ENTRY_EXISTS.name, 1);
		
		if (db.insert("t_restore_audio", null, cv) < 1) {
			throw new RuntimeException(getString(R.string.message_failed_to_load_backup_detail));
		}
	}
	
	/**
	 * Same columns and defaults as insertImage, written to t_restore_video.
	 */
	private void insertVideo(SQLiteDatabase db, String entryName, Long size) {
		ContentValues cv = new ContentValues();
		cv.put(RestoreVideoColumns.DISPLAY_NAME.name, getFileName(entryName));
		cv.put(RestoreVideoColumns.ENTRY_NAME.name, entryName);
		cv.put(RestoreVideoColumns.SIZE.name, size == null ? 0L : size);
		cv.put(RestoreVideoColumns.SELECTED_FLAG.name, 1);
		cv.put(RestoreVideoColumns.ENTRY_EXISTS.name, 1);
		
		if (db.insert("t_restore_video", null, cv) < 1) {
			throw new RuntimeException(getString(R.string.message_failed_to_load_backup_detail));
		}
	}
	
	/**
	 * Updates the account row for uid and, when no row matched, inserts one with the uid added;
	 * insertOrThrow makes a failed insert throw. DownloadTask calls it after a successful
	 * download, so later downloads for this uid can skip the account screen.
	 */
	private void updateHistoryAccount(SQLiteDatabase db, String uid, String loginId,
			String passwd) {
		ContentValues values = new ContentValues();
		values.put(HistoryAccountColumns.LOGIN_ID.name, loginId);
		values.put(HistoryAccountColumns.PASSWD.name, passwd);
		
		int result = db.update("t_history_account", values,
			HistoryAccountColumns.UID.name + "=?", new String[] { uid });
		if (result == 0) {
			values.put(HistoryAccountColumns.UID.name, uid);
			db.insertOrThrow("t_history_account", null, values);
		}
	}
	
	/**
	 * Deletes the local app and media archives and throws a RuntimeException with the
	 * delete-failed message if either still exists afterwards. With dontDeleteDatabase true the
	 * history rows are kept; otherwise the t_history and t_history_detail rows for mUid are
	 * removed in one transaction. In both cases the screen then closes.
	 */
	private void deleteBackupData(boolean dontDeleteDatabase) {
		try {
			File file = AppUtil.getLocalAppFile(mStorageType, mFileName);
			if (file != null && file.canRead()) {
				file.delete();
			}
			// An existing file that was not readable was not deleted, so it still exists and fails
			// here as well.
			if (file.exists()) throw new IOException();

			File mediaFile = AppUtil.getLocalMediaFile(mStorageType, mFileName);
			if (mediaFile != null && mediaFile.canRead()) {
				mediaFile.delete();
			}
			if (mediaFile.exists()) throw new IOException();
			
			if (dontDeleteDatabase) {
				finish();
			} else {
				SQLiteDatabase db = mDbHelper.
						getWritableDatabase();
				db.beginTransaction();
				try {
					db.delete("t_history",
						HistoryColumns.UID.name + "=?",
						new String[] { mUid });
					
					db.delete("t_history_detail",
						HistoryDetailColumns.UID.name + "=?",
						new String[] { mUid });
					
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				
				// 元の画面に戻る
				finish();
			}
		} catch (IOException e) {
			throw new RuntimeException(getString(R.string.message_failed_to_delete));
		}
	}
	
	/**
	 * Returns the text after the last slash, the whole string when there is no slash, and null for
	 * null or empty input; for example "x/y/b.jpg" gives "b.jpg".
	 */
	private String getFileName(String entryName) {
		String retValue = null;
		if ((entryName != null) && (entryName.length() != 0)) {
			retValue = entryName;
			int sepIndex = entryName.lastIndexOf("/");
			if (sepIndex > -1) {
				retValue = entryName.substring(sepIndex + 1);
			}
		}
		return retValue;
	}
	
	/**
	 * Any non-OK result drops every queued callback, so a cancelled account screen starts nothing.
	 * An OK from the selection screen closes this screen with OK too. An OK from an account screen
	 * starts the download with the returned id and password and the oldest queued callback; the
	 * account is saved only when that download succeeds.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.d(TAG, "onActivityResult:"+resultCode);
		
		if (resultCode != RESULT_OK) {
			mCallbackQueue.clear();
			return;
		}
		
		switch (requestCode) {
		case REQUEST_RESTORE_SELECTION:
			// 復元詳細画面を閉じる
			setResult(RESULT_OK);
			Log.d(TAG, "onActivityResult:finish");
			finish();
			break;
		case REQUEST_ACCOUNT_DROPBOX:
		case REQUEST_ACCOUNT_SUGARSYNC:
		case REQUEST_ACCOUNT_GOOGLEDOCS:
			String password = "backup_password" + this.mStorageType;
			final String loginId = data.getStringExtra("login_id");
			final String passwd = data.getStringExtra("passwd");
			try {
				final Pair<String, String> account = new Pair<String, String>(loginId, passwd);
				// remove throws when the queue is empty, and the catch below only logs that.
				startDownload(account, mCallbackQueue.remove());
			} catch (Exception e) {
				Log.e(TAG, "failed to download.", e);
			}
			break;
		}
	}
	
	/**
	 * Each dialog is built once per id and then reused by showDialog, so messages that include
	 * mFileName or the storage name keep the values from their first creation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case DIALOG_BACKUPFILE_NOT_FOUND:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.title_error)
				.setMessage(getString(R.string.message_backup_file_not_found, mFileName))
				.setPositiveButton(android.R.string.ok, null).create();
			break;
		case DIALOG_PROGRESS_DOWNLOAD:
			ProgressDialog p = new ProgressDialog(this);
			dialog = p;
			p.setMessage(getString(R.string.message_wait_downloading));
			p.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			p.setCancelable(false);
			break;
		case DIALOG_ALERT_ERROR_DOWNLOAD:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.title_error)
				.setMessage(R.string.message_unable_download).setPositiveButton(android.R.string.ok, null)
				.create();
			break;
		case DIALOG_NOT_CONNECTED:
			// ネットワークに接続されていません。
			dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.title_error)
				.setMessage(R.string.message_network_not_connected)
				.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, 
							int whichButton) {
							dialog.dismiss();
						}
					}
				).create();
			break;
		case DIALOG_ALERT_FILE_NOT_FOUND:
			// ファイルが存在しない
			dialog = new AlertDialog.Builder(this).setTitle(R.string.title_error)
				.setMessage(getString(R.string.message_backup_file_not_found,mFileName))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
			break;
		// Pressing OK recomputes the buttons.
		case DIALOG_ALERT_BROKEN_BACKUPFILE:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.title_error)
				.setMessage(getString(R.string.message_broken_backup_file,mFileName))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateButtons();
					}
				}).create();
			break;
		case DIALOG_FILE_NOT_FOUND_ONLINE:
			// アップロード先に存在しない
			dialog = new AlertDialog.Builder(this).setTitle(R.string.title_error)
				.setMessage(getString(R.string.message_backup_file_not_found,mFileName))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateButtons();
					}
				}).create();
			break;
		case DIALOG_EXTERNAL_NOT_MOUNTED:
			// 外部ストレージのマウントに失敗しました。
			dialog = new AlertDialog.Builder(this).setTitle(R.string.title_error)
				.setMessage(R.string.message_storage_not_writable)
				.setPositiveButton(android.R.string.ok, null).create();
			break;
		case DIALOG_DELETE_BACKUPDATA:
			String message;
			// The history note is added to the confirmation text only when the "use_indexserver"
			// preference is on.
			if(Util.getPref(this).getBoolean("use_indexserver", false)){
				message = String.format("%1$s(%2$s)", getString(R.string.message_delete_confirm), 
						getString(R.string.message_restore_backup_history));
			} else {
				message = String.format("%1$s", getString(R.string.message_delete_confirm));
			}
			dialog = new AlertDialog.Builder(this).setTitle(R.string.title_delete_confirm)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, 
							int whichButton) {
							
							// Deletes archives and history rows only when the storage root
							// directory is writable; otherwise the not-mounted dialog is shown.
							if (AppUtil.getRootDirectoryOf(mStorageType).canWrite()) {
								deleteBackupData(false);
							} else {
								showDialog(DIALOG_EXTERNAL_NOT_MOUNTED);
							}
							dialog.dismiss();
						}
					}
				).setNegativeButton(android.R.string.cancel, null
				).create();
			break;
		case DIALOG_DELETE_BACKUPFILE:
			
			// Same confirmation flow as above, but only the archive files are deleted and the
			// history rows are kept.
			dialog = new AlertDialog.Builder(this).setTitle(R.string.title_delete_confirm)
				.setMessage(getString(R.string.message_delete_backupfile, 
					mResourceHelper.getStorageTypeName(mStorageType)))
				.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, 
							int whichButton) {
							if (AppUtil.getRootDirectoryOf(mStorageType).canWrite()) {
								deleteBackupData(true);
							} else {
								showDialog(DIALOG_EXTERNAL_NOT_MOUNTED);
							}
							dialog.dismiss();
						}
					}
				).setNegativeButton(android.R.string.cancel, null
				).create();
			break;
		case DIALOG_NO_ACCOUNT:
			// ログインアカウントと異なります
			dialog = new AlertDialog.Builder(this).setTitle(R.string.title_error)
				.setMessage(getString(R.string.message_different_accounts_and_back_up, mFileName))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateButtons();
					}
				}).create();
			break;
		// OK only closes the dialog.
		case DIALOG_RESTORE_SIZE_OVER:
			// 復元失敗
			dialog = new AlertDialog.Builder(this).
				setTitle(getString(R.string.title_restore_size_over)).
				setMessage(getString(R.string.message_restore_size_over_support)).
				setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	/**
	 * Taps go to viewDataBrowser, which ignores rows that are not drawn as links.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MyEntry3 item = mAdapter.getItem(position);
			viewDataBrowser(item);
		}
	};
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			// The file check is posted to the handler; once the app archive is present or has been
			// downloaded, LoadRestoreDataTask runs with retry false.
			case R.id.btnRestore:
				{
					final CallwithCallback callback = new CallwithCallback() {
						
						@Override
						public void run() {
							new LoadRestoreDataTask(RestoreDetailActivity.this, mUid, mStorageType, mFileName, false).execute((Void) null);
						}
					};
					
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							final File file = AppUtil.getLocalAppFile(mStorageType, mFileName);
							final File mediaFile = AppUtil.getLocalMediaFile(mStorageType, mFileName);
							callWithFilesOrDownload(file, mediaFile, callback);
						}
					});
				}
				break;
			case R.id.txtFileDelete:
				/* ファイル削除 */
				showDialog(DIALOG_DELETE_BACKUPFILE);
				break;
			case R.id.btnDelete:
				/* 復元履歴、バックアップデータ削除 */
				showDialog(DIALOG_DELETE_BACKUPDATA);
				break;
			case R.id.btnClose:
				finish();
				break;
			case R.id.txtIndexApp:
				
				viewIndexDataBrowser(1);
				break;
			case R.id.txtIndexMusic:
				viewIndexDataBrowser(2);
				break;
			// Downloads the archive and, on success, reloads the history and detail rows and
			// recomputes the buttons, so restore can take the place of download.
			case R.id.btnDownload:
				callWithSimpleDownload(new CallwithCallback() {
					
					@Override
					public void run() {
						loadBackupResult();
						updateButtons();
					}
				});
				break;
			default:
				// Only the views wired in onCreate use this listener, so any other id throws.
				throw new RuntimeException("id is not found. [" + v.getId() + "]");
			}
		
		}
	
	};
	
	/**
	 * Shows the not-connected dialog when offline. For storage 7 it first reads the device's
	 * Google accounts and passes the stored account only when its id is among them, otherwise a
	 * pair with a null id, which downloadFromGoogleDocs rejects with NoAccountException. Other
	 * storage types download with the account as given.
	 */
	private void startDownload(final Pair<String, String> account, final Runnable postAction) {
		if (Util.isNetworkConnected(this)) {
			if (mStorageType == 7) {
				final List<String> listAccounts = new ArrayList<String>();
				AccountStore.getGoogleAccounts(this, new Handler.Callback() {
					
					@Override
					public boolean handleMessage(Message msg) {
						for (String name : (String[]) msg.obj) {
							listAccounts.add(name);
						}
						boolean accountFlg = false;
						for (String name : listAccounts) {
							if (name.equals(account.first)) {
								accountFlg = true;
							}
						}
						Pair<String, String> docsAccount;
						if (accountFlg) {
							docsAccount = account;
						} else {
							docsAccount =
								new Pair<String, String>(null, account.second);
						}
						new DownloadTask(postAction).execute(docsAccount);
						return false;
					}
				});
			} else {
				new DownloadTask(postAction).execute(account);
			}
		} else {
			// ネットワークに接続されていません。
			showDialog(DIALOG_NOT_CONNECTED);
		}
	}
	
	/**
	 * Downloads the backup into the local app file path in the background while a non-cancelable
	 * spinner is shown. On success it saves the account and posts mPostAction; on failure it posts
	 * the matching error dialog through mHandler and skips mPostAction.
	 */
	private class DownloadTask extends AsyncTask<Pair<String, String>, Void, Boolean> {
		
		private Runnable mPostAction;
		
		public DownloadTask(Runnable postAction) {
			mPostAction = postAction;
		}
		
		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_PROGRESS_DOWNLOAD);
		}
		
		@Override
		protected Boolean doInBackground(Pair<String, String>... account) {
			// The download target is always the local app file path for this storage type and file
			// name.
			File destination = AppUtil.getLocalAppFile(mStorageType, mFileName);
			try {
				if (mStorageType == 4) {
					downloadFromDropBox(account[0], destination);
				} else if (mStorageType == 5) {
					downloadFromSugarSync(
						account[0], destination.getName(), destination);
				} else {
					downloadFromGoogleDocs(
						account[0], mDownloadUrl, destination.getName(), destination);
				}
				// ログインIDとパスワードを保持
				updateHistoryAccount(mDbHelper.getWritableDatabase(), mUid, account[0].first, account[0].second);
				return true;
			} catch (final FileNotFoundException e) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						showDialog(DIALOG_FILE_NOT_FOUND_ONLINE);
					}
				});
				return false;
			} catch (final NoAccountException e) {
				// Raised when the stored Google account is not on the device.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						showDialog(DIALOG_NO_ACCOUNT);
					}
				});
				return false;
			} catch (Exception e) {
				Log.e(TAG, "failed to download!", e);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						showDialog(DIALOG_ALERT_ERROR_DOWNLOAD);
					}
				});
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Dismissed for every outcome; any error dialog was already posted from
			// doInBackground.
			dismissDialog(DIALOG_PROGRESS_DOWNLOAD);
			if (result) {
				mHandler.post(mPostAction);
			}
		}
		
	}
	
	/**
	 * Unchecked failure of an online login or download; DownloadTask reports it with the generic
	 * download-error dialog.
	 */
	private class OnlineStorageException extends RuntimeException {
		public OnlineStorageException() {
			super();
		}

		public OnlineStorageException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

		public OnlineStorageException(String detailMessage) {
			super(detailMessage);
		}

		public OnlineStorageException(Throwable throwable) {
			super(throwable);
		}
	}
	
	/**
	 * Unchecked; marks a backup whose Google account is not on this device and is caught on its
	 * own to show the different-account dialog.
	 */
	private class NoAccountException extends RuntimeException {
		public NoAccountException() {
			super();
		}
		
		public NoAccountException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

		public NoAccountException(String detailMessage) {
			super(detailMessage);
		}

		public NoAccountException(Throwable throwable) {
			super(throwable);
		}
	}
	
	/**
	 * Marker type for actions deferred until the archive is available; mCallbackQueue holds these,
	 * and DownloadTask posts one after a successful download.
	 */
	private abstract class CallwithCallback implements Runnable { }
	
	// ヴュークラス（一覧表示用）
	class MyEntry3Adapter extends ArrayAdapter<MyEntry3> {
		private LayoutInflater mInflater;

		public MyEntry3Adapter(Context context, LayoutInflater inflater) {
			super(context, android.R.id.text1);
			mInflater = inflater;
		}

		/**
		 * Reuses convertView when one is given. The name is the system app name for group 2, the
		 * stored display name for group 64 and the group name otherwise. The checkbox is always
		 * disabled: failed rows are unchecked and show their message, or a default, in the error
		 * color. Other rows are checked and are underlined in the link color when viewDataBrowser
		 * would open them; the option text shows the count, plus the formatted size when one is
		 * stored.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyEntry3 entry = getItem(position);

			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.restore_detail_row, parent, false);
			}

			CheckBox c = (CheckBox) view.findViewById(R.id.chkSelect);
			String displayName;
			if (entry.dataGroupType == 2) {
				displayName = mResourceHelper.getSystemAppName(entry.dataType);
			} else if (entry.dataGroupType == 64) {
				displayName = entry.displayName;
			} else {
				displayName = mResourceHelper.getDataGroupTypeName(entry.dataGroupType);
			}

			c.setEnabled(false);

			if (entry.resultFlag != 0) {
				c.setChecked(false);

				TextView tv = (TextView) view.findViewById(R.id.txtDisplayName);
				tv.setText(displayName);

				tv.setTextColor(mStyle.textColor);

				TextView tv2 = (TextView) view.findViewById(R.id.txtOption);
				if (entry.resultMessage == null) {
					tv2.setText(R.string.label_could_not_acquires);
				} else {
					tv2.setText(entry.resultMessage);
				}
				tv2.setTextColor(mStyle.errorColor);

			} else {
				c.setChecked(true);

				TextView tv = (TextView) view.findViewById(R.id.txtDisplayName);
				CharSequence text = displayName;
				TextView.BufferType bt = TextView.BufferType.NORMAL;
				int color = mStyle.textColor;
				if (entry.summaryExists && !entry.dataEmpty()) {
					Spannable.Factory factory = Spannable.Factory.getInstance();
					Spannable spannable = factory.newSpannable(text);
					UnderlineSpan underlineSpan = new UnderlineSpan();
					spannable.setSpan(underlineSpan, 0, displayName.length(), 
							spannable.getSpanFlags(underlineSpan));
					text = spannable;
					bt = TextView.BufferType.SPANNABLE;
					color = mStyle.linkColor;
				}
				tv.setText(text, bt);
				tv.setTextColor(color);

				TextView tv2 = (TextView) view.findViewById(R.id.txtOption);
				if (entry.size == null) {
					tv2.setText(getString(R.string.format_row_count, entry.count));
				} else {
					tv2.setText(getString(R.string.format_row_count_and_size, entry.count,
							AppUtil.formatFileSize(entry.size)));
				}
				tv2.setTextColor(mStyle.textColor);
			}

			return view;
		}
	}
}
