/*
 * Drives the restore menu screen: it picks a backup source, loads that backup's contents into the
 * t_restore_* staging tables and, after a confirmation dialog, hands the backup uid to
 * RestoreStartupActivity. Sources are local zips in the backup directories for storage types 1 and
 * 6, the newest t_history row (refreshed from an index server when use_indexserver is set), or an
 * archive downloaded for online types 4, 7 and 5; type 8 launches another app and type 9 runs a
 * separate import flow that fills mFomaIntentForImport. Work is chained through AsyncTasks
 * (refresh history, find latest, download, scan, load) that share mProgressDialog, mStorageType,
 * mUid and isShowHistory. onActivityResult moves the flow on by request code, and tasks it starts
 * first wait for onResume to set mIsActiveWindow.
 */
package jp.co.milarix.backup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import au.com.bytecode.opencsv.CSVReader;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipException;

import jp.co.milarix.backup.api.GoogleDocsApi;
import jp.co.milarix.backup.api.SugarSyncApi;
import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.columns.HistoryDetailColumns;
import jp.co.milarix.backup.columns.RestoreAudioColumns;
import jp.co.milarix.backup.columns.RestoreImageColumns;
import jp.co.milarix.backup.columns.RestoreStandardAppDataColumns;
import jp.co.milarix.backup.columns.RestoreUserAppDataColumns;
import jp.co.milarix.backup.columns.RestoreUserApplicationColumns;
import jp.co.milarix.backup.columns.RestoreVideoColumns;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.dto.RestorePatternDto;
import jp.co.milarix.backup.dto.RestorePatternListDto;
import jp.co.milarix.backup.history.DropboxDownload;
import jp.co.milarix.backup.history.DropboxHistory;
import jp.co.milarix.backup.history.GoogleDownload;
import jp.co.milarix.backup.history.GoogleHistory;
import jp.co.milarix.backup.history.OnlineStorageDownload;
import jp.co.milarix.backup.history.OnlineStorageHistory;
import jp.co.milarix.backup.history.SugarSyncDownload;
import jp.co.milarix.backup.history.SugarSyncHistory;
import jp.co.milarix.backup.process.dataaccess.def.local.AppDataPackager;
import jp.co.milarix.backup.process.dataaccess.def.local.AppDataSummaryPackager;
import jp.co.milarix.backup.process.foma.FomaDataDetector;
import jp.co.milarix.backup.process.foma.FomaDataFiles;
import jp.co.milarix.backup.process.indexserver.AuthenticationFailedException;
import jp.co.milarix.backup.process.indexserver.ErrorInIndexServerException;
import jp.co.milarix.backup.process.indexserver.IndexClient;
import jp.co.milarix.backup.process.indexserver.NotAuthenticatedException;
import jp.co.milarix.backup.util.AbstractCsvPackager;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.LocalZipSource;
import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.backup.util.RestoreMode;
import jp.co.milarix.backup.util.RestoreSource;
import jp.co.milarix.backup.util.StorageHelper;
import jp.co.milarix.backup.util.StringUtil;
import jp.co.milarix.backup.widget.JSDialogFragment;
import jp.co.milarix.security.AccountsColumns;
import jp.co.milarix.util.AccountUtilAPI5;
import jp.co.milarix.util.Pair;
import jp.co.milarix.util.Util;
import jp.co.milarix.backup.ui.activities.BaseActivity;
import jp.co.milarix.backup.ui.activities.custom.BaseCustomModeActivity;
import jp.co.milarix.backup.ui.activities.CommonCloudCertificationActivity;
import jp.co.milarix.backup.ui.activities.custom.CsIndexAccountSettingDialogActivity;
import jp.co.milarix.backup.ui.activities.ConsentAgreementActivity;
import jp.co.milarix.backup.ui.activities.custom.CsStorageSelectionDialogActivity;

/**
 * Implements PasswordListener so that LocalBackupFileScanner, created in FileScanTask with this
 * activity, can call requestPassword when an archive it scans needs a password.
 */
public class CsRestoreMenuActivity extends BaseCustomModeActivity implements
		LocalBackupFileScanner.PasswordListener {
	private static final String TAG = "CsRestoreMenuActivity";
	private static final String EXTRA_FILE_NAME = "file_name";
	/**
	 * Created while the activity is constructed, so it posts to the main thread; the waiter
	 * threads in onActivityResult use it to run AsyncTask.execute there, since an AsyncTask must
	 * be started from the main thread.
	 */
	private Handler mHandler = new Handler();

	private Button mBtnRestoreFile;
	private Button mBtnTarget;
	private TextView mTxtBackupFile;
	private TextView mTxtBackupItemNames;
	private Button mBtnRestoreOption;
	private TextView mTxtResotreOptions;
	private Button mBtnBack;
	private Button mBtnStart;
	private JSDialogFragment mProgressDialog = null;

	private Button mBtnStorage;
	private String mUid;
	private ResourceHelper mResourceHelper;
	/**
	 * Currently selected storage type. Values the code handles: 1 and 6 are the two local backup
	 * directories, 4, 7 and 5 are online storages, 8 launches another app and 9 is the import
	 * flow. Background tasks also write it, not only the UI thread.
	 */
	private int mStorageType = 1;
	private AppDataSummaryPackager mAppPackager;
	private BackupMetadata mBackupMetadata;
	/**
	 * Set by the Cancel button of the requestPassword dialog and reset each time that dialog
	 * opens; FileScanTask reads it after scanning to decide whether the scan counts as a success.
	 */
	private boolean mIsPasswordInputCancel;
	/**
	 * True while the backup being shown comes from a history entry rather than a local file that
	 * was picked. It changes how Start behaves (download first) and makes
	 * loadRestoreDataFromLocalTaskCompleted skip reading metadata.
	 */
	private boolean isShowHistory = false;
	/**
	 * When false, the next showDisplay skips the model and OS version warnings once and then sets
	 * this back to true; FileScanTask clears it before it starts the restore directly.
	 */
	private boolean isShowDialog = true;
	private TextView mTxtStorageName;
	/**
	 * Restore patterns for the contacts and calendar accounts in the backup, built by
	 * SyncAccountCheckAsyncTask, changed by setSyncAccountUserConfirmResult and passed to
	 * RestoreStartupActivity by dialog 38. It stays null when no account check has run or when the
	 * backup has no selected contacts or calendar data.
	 */
	private List<RestorePatternDto> mSyncAccountDataList;

	private JSDialogFragment mPasswordCallbackDialogFragment;
	/**
	 * Mirrors the resumed state: onResume sets it and onPause clears it. Waiter threads poll it
	 * every 100 ms before posting their task.
	 */
	private boolean mIsActiveWindow;
	/**
	 * Model and OS release of the device that made the backup, taken from its metadata;
	 * showDisplay compares them with Build values. GetLatestHistoryTask sets them to this device's
	 * values so that no warning appears.
	 */
	private String mModel;
	private String mSdkRelease;

	private Button mBtnFomaImportAll;
	private Button mBtnFomaImportContacts;
	private Button mBtnFomaImportSchedules;
	private Button mBtnFomaImportBookmarks;
	private Button mBtnFomaImportMails;
	private Button[] mFomaIndividualButtons;
	private TextView mTxtFomaImportAll;

	/**
	 * FOMAの取込モード（0: 未選択, 31: 一括, 32: 個別）。
	 */
	private int mFomaMode;

	/**
	 * Static copy of BackupApplication.archivePassword, taken before the file list dialog opens so
	 * that the global password can be put back if that dialog is cancelled (request 24).
	 */
	private static String mDefaultPassword = "";

	/**
	 * Every staging-table and history query in this class goes through this shared helper for the
	 * "internal" database.
	 */
	private BackupDbOpenHelper mDbHelper = BackupDbOpenHelper.getInstance("internal");
	/**
	 * Intent for ImportFomaProgressActivity that gathers extras (selected files, contacts account,
	 * calendar) across several result callbacks; it is rebuilt each time an import path starts and
	 * is launched by dialog 49.
	 */
	private Intent mFomaIntentForImport = null;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.cs_restore_menu);
		mResourceHelper = new ResourceHelper(mContext);

		mAppPackager = new AppDataSummaryPackager();

		//保存場所
		{
			// Each menu row is one included layout whose title, message, button and help views are
			// found by tag, so these tags must exist in every row layout.
			View v = findViewById(R.id.menu_item_storage);
			TextView txtTitle = (TextView) v.findViewWithTag("title");
			mTxtStorageName = (TextView) v.findViewWithTag("message");
			mBtnStorage = (Button) v.findViewWithTag("button");
			txtTitle.setText(getString(R.string.label_save_location));
			mBtnStorage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							CsStorageSelectionDialogActivity.class);
					intent.putExtra("key_mode", "restore");
					intent.putExtra("storage_type", mStorageType);
					// Request 2; the RESULT_OK branch in onActivityResult reads the new
					// "storage_type" extra and finds the newest backup for it.
					startActivityForResult(intent, 2);
				}
			});
		}

		//復元対象日
		{
			View v = findViewById(R.id.menu_item_date);
			TextView txtTitle = (android.widget.TextView) v
					.findViewWithTag("title");
			mTxtBackupFile = (TextView) v.findViewWithTag("message");
			mBtnRestoreFile = (Button) v.findViewWithTag("button");
			txtTitle.setText(getString(R.string.word_backup_file));
			mBtnRestoreFile.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// For online storages, checks the network first (dialog 6) and then whether a
					// token is stored for the chosen service (dialog 8), before the file list
					// opens. Local types skip both checks.
					if (AppUtil.isOnlineStorageType(mStorageType)) {

						if (Util.isNetworkConnected(mContext) == false) {
							showMessageDialog(6);
							return;
						}

						switch (mStorageType) {
						case 4:
							if (!AppUtil.hasAccessTokenDropbox(mContext)) {
								showMessageDialog(8);
								return;
							}
							break;
						case 7:
							if (!AppUtil.hasRefreshTokenGoogleDocs(mContext)) {
								showMessageDialog(8);
								return;
							}
							break;
						case 5:
							if (!AppUtil.hasRefreshTokenSugarSync(mContext)) {
								showMessageDialog(8);
								return;
							}
							break;
						}
					}

					// Snapshot taken before the list dialog opens, because choosing a file may
					// change BackupApplication.archivePassword; request 24's cancel branch
					// restores it.
					mDefaultPassword = BackupApplication.archivePassword;
					Intent intent = new Intent(mContext, CsRestoreFileListDialogActivity.class);
					intent.putExtra("storage_type", mStorageType);
					startActivityForResult(intent, 24);
				}
			});
		}

		//復元対象項目
		{
			View v = findViewById(R.id.menu_item_target);
			TextView txtTitle = (android.widget.TextView) v
					.findViewWithTag("title");
			mTxtBackupItemNames = (TextView) v.findViewWithTag("message");
			mBtnTarget = (Button) v.findViewWithTag("button");
			txtTitle.setText(getString(R.string.label_restore_item));
			mBtnTarget.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							CsRestoreSelectionDialogActivity.class);
					intent.putExtra("uid", mUid);
					startActivityForResult(intent, 25);
				}
			});
		}

		//復元オプション
		{
			View v = findViewById(R.id.menu_item_restore_option);
			TextView txtTitle = (android.widget.TextView) v
					.findViewWithTag("title");
			mTxtResotreOptions = (TextView) v.findViewWithTag("message");
			mBtnRestoreOption = (Button) v.findViewWithTag("button");
			txtTitle.setText(getString(R.string.word_restore_option));
			mBtnRestoreOption.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivityForResult(new Intent(mContext, CsRestoreOptionDialogActivity.class),
							23);
				}
			});
		}

		//Foma一括復元
		{
			View v = findViewById(R.id.menu_item_foma_import_all);
			TextView txtTitle = (TextView) v.findViewWithTag("title");
			mTxtFomaImportAll = (TextView) v.findViewWithTag("message");
			mBtnFomaImportAll = (Button) v.findViewWithTag("button");
			txtTitle.setText("FOMA全件取込");
			// Hidden because the Start button triggers the full import when mStorageType is 9; the
			// row only shows the detection label held in mTxtFomaImportAll.
			mBtnFomaImportAll.setVisibility(View.INVISIBLE);

			mBtnFomaAllHelp = (ImageButton) v.findViewWithTag("help");
			mBtnFomaAllHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showHelp(11);
				}
			});

		}

		//Foma個別復元
		{
			View v = findViewById(R.id.menu_item_foma_import_individually);
			TextView txtTitle = (TextView) v.findViewWithTag("title");
			txtTitle.setText("FOMAデータ復元項目");
			mBtnFomaIndividuallyHelp = (ImageButton) v.findViewWithTag("help");
			mBtnFomaIndividuallyHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showHelp(11);
				}
			});
		}

		mBtnFomaImportContacts = (Button) findViewById(R.id.btn_foma_import_contacts);
		mBtnFomaImportContacts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each individual import button starts a fresh intent, so extras from an earlier,
				// unfinished path are dropped; startFomaSelectFile then records the button in
				// mLatestClicked.
				mFomaIntentForImport = new Intent(mContext, ImportFomaProgressActivity.class);
				startFomaSelectFile((Button) v);
			}
		});

		mBtnFomaImportSchedules = (Button) findViewById(R.id.btn_foma_import_schedules);
		mBtnFomaImportSchedules.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFomaIntentForImport = new Intent(mContext, ImportFomaProgressActivity.class);
				startFomaSelectFile((Button) v);
			}
		});

		mBtnFomaImportBookmarks = (Button) findViewById(R.id.btn_foma_import_bookmarks);
		mBtnFomaImportBookmarks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFomaIntentForImport = new Intent(mContext, ImportFomaProgressActivity.class);
				startFomaSelectFile((Button) v);
			}
		});

		mBtnFomaImportMails = (Button) findViewById(R.id.btn_foma_import_mails);
		mBtnFomaImportMails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFomaIntentForImport = new Intent(mContext, ImportFomaProgressActivity.class);
				startFomaSelectFile((Button) v);
			}
		});


		// Both import rows start hidden; initialRestoreMenuItemControl shows one of them once
		// mFomaMode is known.
		findViewById(R.id.menu_item_foma_import_all).setVisibility(View.GONE);
		findViewById(R.id.menu_item_foma_import_individually).setVisibility(View.GONE);

		// showFomaDisplay, fomaImportAll and getLatestLocalBackupFile iterate over this array, so
		// a new individual import button has to be added here as well as get an ImportRequest tag.
		mFomaIndividualButtons = new Button[] {
			mBtnFomaImportContacts, mBtnFomaImportSchedules,
			mBtnFomaImportBookmarks, mBtnFomaImportMails };

		//戻るボタン
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		//開始ボタン
		mBtnStart = (Button) findViewById(R.id.btn_start);
		mBtnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Start branches on storage type: 9 runs the full import through account and
				// calendar selection, 8 opens an external app, and all others go to the normal
				// restore confirmation.
				if (mStorageType == 9) {
					mLatestClicked = mBtnFomaImportAll;
					mFomaIntentForImport = new Intent(mContext, ImportFomaProgressActivity.class);
					fomaImportAll();
				} else if (mStorageType == 8) {
					// Opens another installed app by explicit package and class name; if it cannot
					// be started, the exception is logged and dialog 42 reports that it is
					// unavailable.
					try {
						Intent intent = new Intent();
						intent.setClassName("com.ixvano.android.sdcardbackup","com.ixvano.android.sdcardbackup.view.LaunchActivity");
						startActivity(intent);
					} catch (Exception e) {
						Log.e(TAG, "", e);
						showMessageDialog(42);
					}
				} else {
					RestoreInfo info = getRestoreInfo(mUid);

					String targetFile = info.mmBackupFileName == null ? "" : info.mmBackupFileName;
					// Prefix match against local _app_data.zip names in both backup directories.
					// When the history row has no file name, targetFile is "" and any such local
					// zip matches, since every string starts with "".
					boolean isLocalBackupFile = isLocalBackupFile(targetFile);
					// A history entry with no local copy must be downloaded first;
					// GetLatestOnlineFileDownloadTask then scans the file, and FileScanTask starts
					// the confirmation because isShowHistory is still set.
					if (isShowHistory && !isLocalBackupFile) {

						final GetLatestOnlineFileDownloadTask task = new GetLatestOnlineFileDownloadTask();
						task.execute(mStorageType);

					} else {
						// If sync data is being restored, the account check is skipped and
						// confirmation dialog 38 opens at once; otherwise
						// SyncAccountCheckAsyncTask decides whether an extra account confirmation
						// (request 28) is needed first.
						RestoreMode restoreMode = RestoreMode.load(getApplicationContext());
						if (restoreMode.restoreSyncData) {
							showMessageDialog(38);
						} else if (5 <= Build.VERSION.SDK_INT) {
							new SyncAccountCheckAsyncTask().execute((Void)null);
						} else {
							showMessageDialog(38);
						}
					}
				}
			}
		});

		// Must run after every view is bound: the tasks it starts write to the storage, file and
		// item text views and the buttons.
		initialProcess();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Request codes used here: 2 storage choice, 5 consent, 12 cloud sign-in, 13 index account
		// setup, 16 SD folder choice, 23 options, 24 file list, 25 item selection, 28 account
		// confirmation, 33 import finished, 34 account, 35 calendar, 36 import file choice.
		switch (requestCode) {
		case 2:
			if (resultCode == RESULT_OK) {
				isShowHistory = false;

				// Defaults to 0 if the extra is missing; type 8 needs no backup file, so it goes
				// straight to the layout where only Start is enabled.
				mStorageType = data.getIntExtra("storage_type", 0);
				if (mStorageType == 8) {
					showDocomoBackupDisplay();
				} else {
					// Looks for a local zip that matches the newest history row of the chosen
					// type. With none, online types download the newest backup from the service
					// and local types show the unselected state.
					final FileInfo fileInfo = getLatestHistoryFileInfo(mStorageType);
					if (fileInfo == null) {
						if (AppUtil.isOnlineStorageType(mStorageType)) {
							final GetLatestOnlineFileDownloadTask task = new GetLatestOnlineFileDownloadTask();
							// onActivityResult runs before onResume, so mIsActiveWindow is still
							// false here. The thread polls until the activity is resumed and then
							// posts execute to the main thread, so the progress dialog fragment is
							// shown on a resumed activity.
							Thread thread = new Thread() {
								@Override
								public void run() {
									while (!mIsActiveWindow) {
										try {
											Thread.sleep(100);
										} catch (InterruptedException e1) {
										}
									}
									mHandler.post(new Runnable() {
										public void run() {
											task.execute(mStorageType);
										}
									});
								}
							};
							thread.start();
						} else {
							showFileUnselectedDisplay();
						}
					} else {
						if (fileInfo.mmStorageType == 9) {
							showFomaDisplay();
						} else if (fileInfo.mmStorageType == 8) {
							showDocomoBackupDisplay();
						} else {
							final FileScanTask task = new FileScanTask();
							Thread thread = new Thread() {
								@Override
								public void run() {
									while (!mIsActiveWindow) {
										try {
											Thread.sleep(100);
										} catch (InterruptedException e1) {
										}
									}
									mHandler.post(new Runnable() {
										public void run() {
											task.execute(fileInfo);
										}
									});
								}
							};
							thread.start();
						}
					}
				}
			}
			break;
		// Result of the consent screen opened by initialProcess. Agreeing leads to index account
		// setup (request 13); declining falls back to the newest local zip, or dialog 22 when
		// there is none.
		case 5: {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(mContext, CsIndexAccountSettingDialogActivity.class);
				startActivityForResult(intent, 13);
			} else {
				FileInfo fileInfo = getLatestLocalBackupFile();
				if (fileInfo != null) {
					if (fileInfo.mmStorageType == 9) {
						mStorageType = fileInfo.mmStorageType;
					} else if (fileInfo.mmStorageType == 8) {
						mStorageType = fileInfo.mmStorageType;
						showDocomoBackupDisplay();
					} else {
						FileScanTask task = new FileScanTask();
						task.execute(fileInfo);
					}
				} else {
					showMessageDialog(22);
				}
			}
			break;
		}
		case 12:
			if (resultCode == RESULT_OK) {

				// -1 if the sign-in screen returned no storage type; the task is started again for
				// that type after the user signs in.
				final int storage_type = data.getIntExtra("storage_type", -1);
				final GetLatestOnlineFileDownloadTask task = new GetLatestOnlineFileDownloadTask();

				Thread thread = new Thread() {
					@Override
					public void run() {
						while (!mIsActiveWindow) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e1) {
							}
						}
						mHandler.post(new Runnable() {
							public void run() {
								task.execute(storage_type);
							}
						});
					}
				};

				thread.start();

			} else {
				// data can be null when the sign-in screen is backed out of, so the storage type
				// is then reset to -1.
				if (data != null) {
					mStorageType = data.getIntExtra("storage_type", -1);
				} else {
					mStorageType = -1;
				}

				if (!isShowHistory) {
					showFileUnselectedDisplay();
				}
			}
			break;
		case 13:
			// The preference is committed before RefreshHistoriesAsyncTask runs, because that task
			// reads use_indexserver to decide whether to sync.
			if (resultCode == RESULT_OK) {
				//インデックスサーバを利用すする設定にして、保存履歴を更新
				Util.getPref(mContext).edit()
						.putBoolean("use_indexserver", true)
						.commit();
				final RefreshHistoriesAsyncTask task = new RefreshHistoriesAsyncTask();
				Thread thread = new Thread() {
					@Override
					public void run() {
						while (!mIsActiveWindow) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e1) {
							}
						}
						mHandler.post(new Runnable() {
							public void run() {
								task.execute((Void) null);
							}
						});
					}
				};
				thread.start();

			} else {
				FileInfo fileInfo = getLatestLocalBackupFile();
				if (fileInfo != null) {
					if (fileInfo.mmStorageType == 9) {
						mStorageType = fileInfo.mmStorageType;
					} else if (fileInfo.mmStorageType == 8) {
						mStorageType = fileInfo.mmStorageType;
						showDocomoBackupDisplay();
					} else {
						FileScanTask task = new FileScanTask();
						task.execute(fileInfo);
					}

				} else {
					showMessageDialog(22);
				}
			}
			break;
		case 16:
			if (resultCode == RESULT_OK) {
				// Folder chosen from dialog 22; after resume, the newest local zip is looked up
				// again. If one is found, type 9 only records the type and type 8 switches the
				// display; any other type is scanned.
				Bundle extras = data.getExtras();
				if (extras != null) {
					Thread thread = new Thread() {
						@Override
						public void run() {
							while (!mIsActiveWindow) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e1) {
								}
							}
							mHandler.post(new Runnable() {
								public void run() {

									FileInfo fileInfo = getLatestLocalBackupFile();
									if (fileInfo != null) {

										if (fileInfo.mmStorageType == 9) {
											mStorageType = fileInfo.mmStorageType;
										} else if (fileInfo.mmStorageType == 8) {
											mStorageType = fileInfo.mmStorageType;
											showDocomoBackupDisplay();
										} else {
											FileScanTask task = new FileScanTask();
											task.execute(fileInfo);
										}

									}
								}
							});
						}
					};
					thread.start();
				}
			} else {
				showFileUnselectedDisplay();
			}
			break;
		case 23:
			if (resultCode == RESULT_OK) {
				refreshRestoreOption();
			}
			break;
		case 24:
			if (resultCode == RESULT_OK) {
				// The list returns the chosen history uid; the history flag only ever sets
				// isShowHistory to true here, and never clears it.
				String id = data.getStringExtra("uid");
				boolean history = data.getBooleanExtra("history", false);
				if (history) {
					isShowHistory = true;
				}
				if (!StringUtil.isEmpty(id)) {
					final FileInfo fileInfo = getFileInfoFromUid(id);
					final LoadRestoreDataFromLocalTask task = new LoadRestoreDataFromLocalTask();
					Thread thread = new Thread() {
						@Override
						public void run() {
							while (!mIsActiveWindow) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
								}
							}
							mHandler.post(new Runnable() {
								public void run() {
									task.execute(fileInfo);
								}
							});
						}
					};
					thread.start();
				}
			} else {
				BackupApplication.archivePassword = mDefaultPassword;
			}
			break;
		case 25:
			if (resultCode == RESULT_OK) {
				showDisplay();
			}
			break;
		case 28:
			if (resultCode == RESULT_OK) {
				setSyncAccountUserConfirmResult(data.getIntExtra("restore_pattern", 0));
				showMessageDialog(38);
			}
			break;
		case 33:
			// An import has finished, whatever its result, so the mode dialog opens again with the
			// current mFomaMode as its "requestCode" extra; its answer comes back under request
			// 30.
			Intent intentFomaMode = new Intent(mContext, FomaModeSelectDialogActivity.class);
			intentFomaMode.putExtra("requestCode", mFomaMode);
			startActivityForResult(intentFomaMode, 30);
			break;
		case 34:
			if (resultCode == RESULT_OK) {
				// The chosen contacts account is added to the pending import intent. The
				// full-import path goes on to calendar selection; the individual contacts path
				// goes straight to confirmation dialog 49.
				mFomaIntentForImport.putExtra(ImportFomaProgressActivity.EXTRA_CONTACTS_ACCOUNT_TYPE,
						 data.getStringExtra(SelectPhoneAccountActivity.EXTRA_SELECTED_ACCOUNT_TYPE));
				mFomaIntentForImport.putExtra(ImportFomaProgressActivity.EXTRA_CONTACTS_ACCOUNT_NAME,
						 data.getStringExtra(SelectPhoneAccountActivity.EXTRA_SELECTED_ACCOUNT_NAME));
				if (mLatestClicked == mBtnFomaImportAll) {
					startFomaSelectCalendar();
				} else {
					showMessageDialog(49);
				}
			}
			break;
		case 35:
			if (resultCode == RESULT_OK) {
				Parcelable calendar = data.getParcelableExtra(SelectCalendarActivity.EXTRA_SELECTED_CALENDAR);
				if (calendar != null) {
					mFomaIntentForImport.putExtra(ImportFomaProgressActivity.EXTRA_CALENDAR, calendar);
					showMessageDialog(49);
				} else {
					showMessageDialog(50);
				}
			}
			break;
		case 36:
			if (resultCode == RESULT_OK) {
				@SuppressWarnings("unchecked")
				HashSet<File> selected = new HashSet<File>((Set<? extends File>) data.getSerializableExtra(SelectFomaDataActivity.EXTRA_SELECTED_FILES));
				// Contacts then need an account (request 34) and schedules a calendar (request
				// 35); bookmarks and mails need nothing more and go straight to confirmation
				// dialog 49.
				switch (mLatestClicked.getId()) {
				case R.id.btn_foma_import_contacts:
					mFomaIntentForImport.putExtra(ImportFomaProgressActivity.EXTRA_CONTACTS, selected);
					if (5 <= Build.VERSION.SDK_INT) {
						startFomaSelectAccount();
					} else {
						showMessageDialog(49);
					}
					break;
				case R.id.btn_foma_import_schedules:
					mFomaIntentForImport.putExtra(ImportFomaProgressActivity.EXTRA_SCHEDULES, selected);
					startFomaSelectCalendar();
					break;
				case R.id.btn_foma_import_bookmarks:
					mFomaIntentForImport.putExtra(ImportFomaProgressActivity.EXTRA_BOOKMARKS, selected);
					showMessageDialog(49);
					break;
				case R.id.btn_foma_import_mails:
					mFomaIntentForImport.putExtra(ImportFomaProgressActivity.EXTRA_MAILS, selected);
					showMessageDialog(49);
					break;

				default:
					break;
				}
			}
			break;
		default:
			break;
		}

		// Runs for every request code, including ones the switch above ignores, so that menu
		// visibility matches mStorageType and mFomaMode after each result.
		initialRestoreMenuItemControl(requestCode, resultCode);

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows or hides the general restore rows and the two import rows. Request 30 carries the mode
	 * chosen in FomaModeSelectDialogActivity as resultCode (31 all, 32 individual); codes of the
	 * import and storage flow keep the current mode layout; every other code restores the general
	 * layout.
	 */
	private void initialRestoreMenuItemControl(int requestCode, int resultCode) {

		View restoreDateMenu = findViewById(R.id.menu_item_date);
		View restoreTargetMenu = findViewById(R.id.menu_item_target);
		View restoreOptionMenu = findViewById(R.id.menu_item_restore_option);
		View fomaAllImportMenu = findViewById(R.id.menu_item_foma_import_all);
		View fomaIndividualImportMenu = findViewById(R.id.menu_item_foma_import_individually);

		switch (requestCode) {
		// A resultCode other than 31 or 32, such as a cancel, leaves the three general rows hidden
		// and both import rows as they were.
		case 30:
			restoreDateMenu.setVisibility(View.GONE);
			restoreTargetMenu.setVisibility(View.GONE);
			restoreOptionMenu.setVisibility(View.GONE);
			switch (resultCode) {
			case 31:
				mFomaMode = 31;
				fomaAllImportMenu.setVisibility(View.VISIBLE);
				fomaIndividualImportMenu.setVisibility(View.GONE);
				mBtnStart.setEnabled(true);
				break;
			case 32:
				mFomaMode = 32;
				fomaAllImportMenu.setVisibility(View.GONE);
				fomaIndividualImportMenu.setVisibility(View.VISIBLE);
				mBtnStart.setEnabled(false);
				break;
			default:
				//何もしない
				break;
			}
			break;
		case 1:
		case 2:
		case 6:
		case 33:
		case 34:
		case 35:
		case 36:
			// Outside storage type 9 the mode is reset to 0, so an earlier choice does not return
			// when the user switches back to type 9 later.
			if (mStorageType == 9) {
				switch (mFomaMode) {
				case 31:
					restoreDateMenu.setVisibility(View.GONE);
					restoreTargetMenu.setVisibility(View.GONE);
					restoreOptionMenu.setVisibility(View.GONE);
					fomaAllImportMenu.setVisibility(View.VISIBLE);
					fomaIndividualImportMenu.setVisibility(View.GONE);
					mBtnStart.setEnabled(true);
					break;
				case 32:
					restoreDateMenu.setVisibility(View.GONE);
					restoreTargetMenu.setVisibility(View.GONE);
					restoreOptionMenu.setVisibility(View.GONE);
					fomaAllImportMenu.setVisibility(View.GONE);
					fomaIndividualImportMenu.setVisibility(View.VISIBLE);
					mBtnStart.setEnabled(false);
					break;
				}
			} else {
				mFomaMode = 0;
			}
			break;
		default:
			restoreDateMenu.setVisibility(View.VISIBLE);
			restoreTargetMenu.setVisibility(View.VISIBLE);
			restoreOptionMenu.setVisibility(View.VISIBLE);
			fomaAllImportMenu.setVisibility(View.GONE);
			fomaIndividualImportMenu.setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * Chooses the first backup to show when the screen opens. On first use it asks for consent
	 * (request 5); afterwards it refreshes history from the index server when enabled, or
	 * otherwise scans the newest local zip.
	 */
	private void initialProcess() {
		SharedPreferences pref = Util.getPref(mContext);

		// The flag is cleared before the consent screen opens, so the consent screen appears only
		// once, even if it is cancelled.
		if (pref.getBoolean("first_backp", true)) {
			pref.edit().putBoolean("first_backp", false).commit();

			Intent intent = new Intent(mContext,ConsentAgreementActivity.class);
			intent.addFlags(541196288);
			intent.putExtra("type", "history_server");
			startActivityForResult(intent, 5);

		} else {
			boolean useHistory = isUseHistoryServer();
			if (useHistory) {
				RefreshHistoriesAsyncTask task = new RefreshHistoriesAsyncTask();
				task.execute((Void) null);
			} else {
				FileInfo fileInfo = getLatestLocalBackupFile();
				if (fileInfo != null) {

					if (fileInfo.mmStorageType == 9) {
						mStorageType = fileInfo.mmStorageType;
					} else if (fileInfo.mmStorageType == 8) {
						mStorageType = fileInfo.mmStorageType;
						showDocomoBackupDisplay();
					} else {
						FileScanTask task = new FileScanTask();
						task.execute(fileInfo);
					}

				} else {
					showMessageDialog(22);
				}

			}
		}
	}

	/*************************************************************************
	 * オンラインストレージの認証
	 *************************************************************************/
	private boolean isOnlistorageAuthenticate(int storageType) {

		// Performs network calls (the Dropbox account info request), so it is only called from
		// doInBackground. Any storage type other than 4, 7 and 5 returns false, and the download
		// task then sends the user to the sign-in screen.
		boolean isFlag = false;
		if (storageType == 4) {
			// Dropbox
			final AppKeyPair appKeys = new AppKeyPair(
					"YOUR_DROPBOX_APP_KEY",
					"YOUR_DROPBOX_APP_SECRET");
			AccessTokenPair tokens = new AccessTokenPair(
					AppUtil.getAccessTokenDropbox(mContext),
					AppUtil.getAccessTokenSecretDropbox(mContext));

			AndroidAuthSession session = new AndroidAuthSession(appKeys,
					Session.AccessType.DROPBOX, tokens);
			final DropboxAPI<AndroidAuthSession> mApi = new DropboxAPI<AndroidAuthSession>(session);

			// A DropboxException, such as an expired or revoked token, counts as not
			// authenticated; it is not reported as an error.
			try {
				if (mApi.accountInfo() != null) {
					isFlag = true;
				}
			} catch (DropboxException e) {
				isFlag = false;
			}
		} else if (storageType == 7) {
			// Googleドキュメント
			GoogleDocsApi gdApi = new GoogleDocsApi();
			isFlag = gdApi.isAuthenticated(mContext);

		} else if (storageType == 5) {
			// Sugar Sync
			SugarSyncApi api = new SugarSyncApi(mContext);
			isFlag = api.isAuthenticated();
		}
		return isFlag;
	}

	/**
	 * インデックスサーバの履歴情報を利用するかどうかを返します。
	 *
	 * @return インデックスサーバの履歴情報を利用する場合はtrue、利用しない場合はfalse
	 */
	private boolean isUseHistoryServer() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean useIndexserver = pref.getBoolean("use_indexserver", false);
		return useIndexserver;
	}

	/**
	 * Maps a local "<key>_app_data.zip" to its history row by comparing key with the part of
	 * FILE_NAME before the first ":". Rows are read newest first and each match overwrites the
	 * last, so with several matches the oldest row's uid and storage type win. With no match,
	 * fileInfo keeps the values it came with, also when t_history holds no rows.
	 */
	private FileInfo getFileInfoFromLocalFile(FileInfo fileInfo) {
		String key = fileInfo.mmFile.getName().replace("_app_data.zip", "");

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cursor = db.query("t_history", null, null, null, null, null, HistoryColumns.START_DATETIME.name + " DESC");
		try {
			while (cursor.moveToNext()) {
				String fileName = cursor.getString(5);
				String[] filenames = fileName.split(":");
				if (key.equals(filenames[0])) {
					fileInfo.mmUid = cursor.getString(1);
					fileInfo.mmStorageType = cursor.getInt(2);
				}
			}
		} finally {
			cursor.close();
		}

		return fileInfo;
	}

	/**
	 * Shows the summary of the backup named by mUid. The storage name is first set from
	 * mStorageType, and then replaced by the name stored in the history row once info is found.
	 */
	private void showDisplay() {
		RestoreInfo info = getRestoreInfo(mUid);

		mTxtStorageName.setText(mResourceHelper.getStorageTypeName(mStorageType));

		if (info == null) {
			showFileUnselectedDisplay();
		} else {
			mBtnRestoreFile.setEnabled(true);
			mBtnTarget.setEnabled(true);
			mBtnRestoreOption.setEnabled(true);
			mBtnStart.setEnabled(true);
			mTxtStorageName.setText(info.mmStorageTypeName == null ? "" : info.mmStorageTypeName);
			if (info.mmStorageType == 9) {
				showFomaDisplay();
			} else if (info.mmStorageType == 8) {
				showDocomoBackupDisplay();
			} else {
				mTxtBackupFile
						.setText((info.mmBackupStartTime == null ? "" : info.mmBackupStartTime)
								+ "\n"
								+ (info.mmBackupFileName == null ? ""
										: info.mmBackupFileName));
			}

			mTxtBackupItemNames
					.setText(info.mmBackupItemNames == null ? ""
							: info.mmBackupItemNames);

			refreshRestoreOption();

			// Only one warning is shown: a model mismatch (37) takes precedence over an OS release
			// mismatch (36). After a suppressed pass, the flag is re-armed for the next call.
			if (isShowDialog) {
				if (!Build.MODEL.equals(mModel)) {
					// モデルの不一致に関する注意
					showMessageDialog(37);
				} else if (!Build.VERSION.RELEASE.equals(mSdkRelease)) {
					// OSバージョンの不一致に関する注意
					showMessageDialog(36);
				}
			} else {
				isShowDialog = true;
			}

		}
	}

	private void showFileUnselectedDisplay() {
		mTxtStorageName.setText(mResourceHelper.getStorageTypeName(mStorageType));
		mTxtBackupFile.setText("");
		mTxtBackupItemNames.setText("");
		mBtnTarget.setEnabled(false);
		mBtnStart.setEnabled(false);

		// Types 8 and 9 have no backup file list, so the file button is disabled for them as well.
		if (mStorageType == 9 || mStorageType == 8) {
			mBtnRestoreFile.setEnabled(false);
		} else {
			mBtnRestoreFile.setEnabled(true);
		}
	}

	/**
	 * Uses tags set by getLatestLocalBackupFile. A missing tag makes the unboxing cast or the
	 * ImportRequest access throw, which is caught and read as "not available". Depending on what
	 * is available, the mode dialog opens with 30 (let the user choose), 31 or 32 (preset), or
	 * does not open at all.
	 */
	private void showFomaDisplay() {
		boolean enableAll;
		try {
			enableAll = (Boolean) mBtnFomaImportAll.getTag();
		} catch (Exception e) {
			enableAll = false;
		}
		boolean enableIndividual = false;
		try {
			for (Button button : mFomaIndividualButtons) {
				ImportRequest request = (ImportRequest) button.getTag();
				if (request.dataFiles.hasAnyFiles()) {
					enableIndividual = true;
					break;
				}
			}
		} catch (Exception e) {
			enableIndividual = false;
		}

		// Example: full-import label present and only mails detected gives enableAll and
		// enableIndividual both true, so the dialog lets the user choose; with no label it presets
		// mode 32.
		if (enableAll && enableIndividual) {
			Intent intent = new Intent(mContext, FomaModeSelectDialogActivity.class);
			intent.putExtra("requestCode", 30);
			startActivityForResult(intent, 30);
		} else if (enableAll) {
			mFomaMode = 31;
			Intent intent = new Intent(mContext, FomaModeSelectDialogActivity.class);
			intent.putExtra("requestCode", 31);
			startActivityForResult(intent, 30);
		} else if (enableIndividual) {
			mFomaMode = 32;
			Intent intent = new Intent(mContext, FomaModeSelectDialogActivity.class);
			intent.putExtra("requestCode", 32);
			startActivityForResult(intent, 30);
		}

		mTxtStorageName.setText(mResourceHelper.getStorageTypeName(mStorageType));
		mTxtBackupFile.setText("");
		mTxtBackupFile.setText("");
		mTxtBackupItemNames.setText("");
		mTxtResotreOptions.setText("");
		mBtnRestoreFile.setEnabled(false);
		mBtnTarget.setEnabled(false);
		mBtnRestoreOption.setEnabled(false);
		mBtnStart.setEnabled(true);
	}

	/**
	 * Layout for type 8: every menu button is disabled and the texts are cleared, but Start stays
	 * enabled because it launches the external app.
	 */
	private void showDocomoBackupDisplay() {
		mTxtStorageName.setText(mResourceHelper.getStorageTypeName(mStorageType));
		mTxtBackupFile.setText("");
		mTxtBackupFile.setText("");
		mTxtBackupItemNames.setText("");
		mTxtResotreOptions.setText("");
		mBtnRestoreFile.setEnabled(false);
		mBtnTarget.setEnabled(false);
		mBtnRestoreOption.setEnabled(false);
		mBtnStart.setEnabled(true);
	}

	/**
	 * Same cleared layout as the type-8 display, but with Start disabled as well.
	 */
	private void showDocomoBackupFileUnselectedDisplay() {
		mTxtStorageName.setText(mResourceHelper.getStorageTypeName(mStorageType));
		mTxtBackupFile.setText("");
		mTxtBackupFile.setText("");
		mTxtBackupItemNames.setText("");
		mTxtResotreOptions.setText("");
		mBtnRestoreFile.setEnabled(false);
		mBtnTarget.setEnabled(false);
		mBtnRestoreOption.setEnabled(false);
		mBtnStart.setEnabled(false);
	}

	/**
	 * Stored as the tag of each individual import button: extraKey is the
	 * ImportFomaProgressActivity extra that the selected files go into, and dataFiles holds what
	 * the detector found for that category.
	 */
	private class ImportRequest {
		final String extraKey;
		final FomaDataFiles dataFiles;

		public ImportRequest(String extraKey, FomaDataFiles dataFiles) {
			this.extraKey = extraKey;
			this.dataFiles = dataFiles;
		}
	}

	/**
	 * Summary built by getRestoreInfo; fields stay null or 0 when the history row for the uid is
	 * missing.
	 */
	private class RestoreInfo {
		private String mmStorageTypeName;
		private String mmBackupStartTime;
		private String mmBackupFileName;
		private String mmBackupItemNames;
		private int mmStorageType;
	}

	/**
	 * Identifies a backup to load. mmFile is either a full path to an _app_data.zip or, when built
	 * from a history uid, just the stored base name; downstream code uses only getName() of the
	 * latter.
	 */
	private class FileInfo {
		public int mmStorageType;
		public File mmFile;
		public String mmUid;
	}

	/**
	 * Returns the newer of the newest _app_data.zip in directory 1 and in directory 6, tagged with
	 * that directory's storage type, or null when neither has one. When the detect state is 2, it
	 * also refreshes the import button tags and enabled states as a side effect; showFomaDisplay
	 * depends on that.
	 */
	private FileInfo getLatestLocalBackupFile() {
		File externalDir = AppUtil.getBackupDataDirectoryOf(1);
		File externalNoRemovableDir = AppUtil.getBackupDataDirectoryOf(6);
		File external = null;
		File externalNoRemovable = null;

		File[] files;
		if (externalDir.exists() && externalDir.isDirectory()) {
			files = externalDir.listFiles();
			files = LocalBackupFileScanner.sortByModifiedDesc(files);
			if (files != null && files.length > 0) {
				for (File file : files) {
					if (file.getName().endsWith("_app_data.zip")) {
						external = file;
						break;
					}
				}
			}
		}

		if (externalNoRemovableDir.exists()
				&& externalNoRemovableDir.isDirectory()) {
			files = externalNoRemovableDir.listFiles();
			files = LocalBackupFileScanner.sortByModifiedDesc(files);
			if (files != null && files.length > 0) {
				for (File file : files) {
					if (file.getName().endsWith("_app_data.zip")) {
						externalNoRemovable = file;
						break;
					}
				}
			}
		}

		// Detection runs here, whatever the result of the zip search, so every path that looks for
		// the latest local file also keeps the import buttons up to date.
		if (AppUtil.getFomaDetectState(mContext) == 2) {
			FomaDataDetector detector = new FomaDataDetector(mContext);
			FomaDataFiles contacts = detector.detectContacts(false);
			mBtnFomaImportContacts.setTag(new ImportRequest(
					ImportFomaProgressActivity.EXTRA_CONTACTS, contacts));
			FomaDataFiles schedules = detector.detectSchedules(false);
			mBtnFomaImportSchedules.setTag(new ImportRequest(
					ImportFomaProgressActivity.EXTRA_SCHEDULES, schedules));
			FomaDataFiles bookmarks = detector.detectBookmarks(false);
			mBtnFomaImportBookmarks.setTag(new ImportRequest(
					ImportFomaProgressActivity.EXTRA_BOOKMARKS, bookmarks));
			FomaDataFiles mails = detector.detectMails(false);
			mBtnFomaImportMails.setTag(new ImportRequest(
					ImportFomaProgressActivity.EXTRA_MAILS, mails));
			String detectionLabel = detector.generateDetectionLabel(FomaDataFiles.FomaBackupType.LUMPS);
			if (TextUtils.isEmpty(detectionLabel)) {
				mBtnFomaImportAll.setTag(false);
				mTxtFomaImportAll.setText("");
			} else {
				mBtnFomaImportAll.setTag(true);
				mTxtFomaImportAll.setText(detectionLabel);
			}
			for (Button button : mFomaIndividualButtons) {
				ImportRequest request = (ImportRequest) button.getTag();
				button.setEnabled(request.dataFiles.hasAnyFiles());
			}
		}

		Map<Integer, File> map = new HashMap<Integer, File>();
		if (external != null) {
			map.put(1, external);
		}
		if (externalNoRemovable != null) {
			map.put(6, externalNoRemovable);
		}

		if (map.size() > 0) {
			List<Map.Entry<Integer, File>> list = new ArrayList<Map.Entry<Integer, File>>(map.entrySet());
			// ！日時でソート、降順
			Collections.sort(list,
					new Comparator<Map.Entry<Integer, File>>() {
						public int compare(
								Map.Entry<Integer, File> obj1,
								Map.Entry<Integer, File> obj2) {
							File file1 = obj1.getValue();
							File file2 = obj2.getValue();
							// Sorts newest first: with the file of key 1 modified at 1000 and the
							// file of key 6 at 2000, compare(1, 6) gives 2000 - 1000 > 0, so key 6
							// comes first. Equal times keep the HashMap's iteration order.
							long diff = file2.lastModified() - file1.lastModified(); // 降順
							return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
						}
					});

			// Always true here, since the map holds at least one entry.
			if (list.iterator().hasNext()) {
				Map.Entry<Integer, File> obj = list.iterator().next();
				FileInfo fi = new FileInfo();
				fi.mmFile = obj.getValue();
				fi.mmStorageType = obj.getKey();
				return fi;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Each FomaDataFiles contributes the first file after sortByModifiedDesc. The result is the pick
	 * from the first argument that has any files. For example, with no contacts but some
	 * schedules, the schedules pick is returned. Returns null when no arguments are given.
	 */
	private File getLatestFomaFile(FomaDataFiles... fomaFiles) {
		File file = null;
		if (fomaFiles == null || fomaFiles.length == 0) {
			return file;
		}

		List<File> latestFiles = new ArrayList<File>();
		for (FomaDataFiles fomaDataFile : fomaFiles) {
			List<File> latestFilesList = new ArrayList<File>();
			for (File fomaFileRecord : fomaDataFile.getAllFiles()) {
				latestFilesList.add(fomaFileRecord);
			}
			File[] fomaFileRecordArray = latestFilesList.toArray(new File[0]);
			fomaFileRecordArray = LocalBackupFileScanner.sortByModifiedDesc(fomaFileRecordArray);
			if (fomaFileRecordArray != null && fomaFileRecordArray.length > 0) {
				latestFiles.add(fomaFileRecordArray[0]);
			}
		}

		File[] latestFileArray = latestFiles.toArray(new File[0]);
		if (latestFileArray != null && latestFileArray.length > 0) {
			file = latestFileArray[0];
		}
		return file;
	}

	/**
	 * For type 9, a FileInfo is built whenever the detect state is 2, even if getLatestFomaFile
	 * finds nothing. For any other type, only the newest history row for that type is used, and it
	 * matches only if a local zip with the same base name exists; otherwise the result is null.
	 */
	private FileInfo getLatestHistoryFileInfo(int storageType) {
		FileInfo fileInfo = null;
		{
			if (storageType == 9) {
				if (AppUtil.getFomaDetectState(mContext) == 2) {
					FomaDataDetector detector = new FomaDataDetector(mContext);
					FomaDataFiles contacts = detector.detectContacts(false);
					FomaDataFiles schedules = detector.detectSchedules(false);
					FomaDataFiles bookmarks = detector.detectBookmarks(false);
					FomaDataFiles mails = detector.detectMails(false);
					File file = getLatestFomaFile(contacts, schedules, bookmarks, mails);
					fileInfo = new FileInfo();
					fileInfo.mmFile = file;
					fileInfo.mmStorageType = storageType;
				}
			} else {
				SQLiteDatabase db = mDbHelper.getReadableDatabase();

				// The null projection reads columns by position (1 uid, 2 storage type, 5 file
				// name), so this depends on the column order of the t_history table.
				Cursor cursor = db.query("t_history", null,
						HistoryColumns.STORAGE_TYPE.name + " = ? ", new String[]{String.valueOf(storageType)},
						null, null, HistoryColumns.START_DATETIME.name + " DESC", "1");

				cursor.moveToFirst();

				if (cursor.getCount() == 1) {
					File externalDir = AppUtil.getBackupDataDirectoryOf(1);
					File externalNoRemovableDir = AppUtil.getBackupDataDirectoryOf(6);
					// FILE_NAME can hold several names joined by ":"; only the first part is
					// compared with the local zip name without its _app_data.zip suffix.
					String fileName = cursor.getString(5);
					String[] filenames = fileName.split(":");
					if (externalDir != null && externalDir.exists() && externalDir.isDirectory()) {
						for (File file : externalDir.listFiles()) {
							if (file.getName().endsWith("_app_data.zip")) {
								String key = file.getName().replace("_app_data.zip", "");
								if (key.equals(filenames[0])) {
									fileInfo = new FileInfo();
									fileInfo.mmStorageType = storageType;
									fileInfo.mmUid = cursor.getString(1);
									fileInfo.mmFile = file;
								}
							}
						}
					}

					// Directory 6 is searched only when directory 1 gave no match, so a copy in
					// directory 1 is chosen over one in directory 6.
					if (fileInfo == null
							&& externalNoRemovableDir != null
							&& externalNoRemovableDir.exists()
							&& externalNoRemovableDir.isDirectory()) {
						for (File file : externalNoRemovableDir.listFiles()) {
							if (file.getName().endsWith("_app_data.zip")) {
								String key = file.getName().replace("_app_data.zip", "");
								if (key.equals(filenames[0])) {
									fileInfo = new FileInfo();
									fileInfo.mmStorageType = storageType;
									fileInfo.mmUid = cursor.getString(1);
									fileInfo.mmFile = file;
								}
							}
						}
					}

				}

				cursor.close();
			}
		}
		return fileInfo;
	}

	/**
	 * Returns null only for a null or empty uid. The item names reflect whatever the staging
	 * tables hold at that moment, so loadRestoreDataFromLocal or the selection dialog must have
	 * filled them before this is called.
	 */
	private RestoreInfo getRestoreInfo(String uid) {
		if (StringUtil.isEmpty(uid)) {
			return null;
		}

		RestoreInfo info = new RestoreInfo();

		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		//復元対象項目
		String backupItemNames = "";
		{
			Cursor curSystemApp = db.query("t_restore_standard_app_data", null, null, null, null, null, null);
			curSystemApp.moveToFirst();
	
			// Standard app data is listed item by item when at least one row is unselected, and as
			// the single group name (type 2) when every row is selected. For example, 3 rows with
			// one unselected gives the two selected item names; 3 selected rows give just the
			// group name.
			if (curSystemApp.getCount() != 0) {
				Cursor curSystemAppErrorFalse = db.query(
						"t_restore_standard_app_data",
						null,
						RestoreStandardAppDataColumns.SELECTED_FLAG + " = ?",
						new String[] { String.valueOf(0) }, null, null, null);
				curSystemAppErrorFalse.moveToFirst();
				int countErrorFalse = curSystemAppErrorFalse.getCount();
				curSystemAppErrorFalse.close();
	
				if (countErrorFalse != 0) {
					Cursor curSystemAppSelected = db.query(
							"t_restore_standard_app_data",
							null,
							RestoreStandardAppDataColumns.SELECTED_FLAG + " = ?",
							new String[] { String.valueOf(1) }, null, null,
							null);
	
					while (curSystemAppSelected.moveToNext()) {
						if (backupItemNames.length() == 0) {
							backupItemNames = backupItemNames + mResourceHelper.getSystemAppName(curSystemAppSelected.getInt(1));
						} else {
							backupItemNames = backupItemNames + ", " + mResourceHelper.getSystemAppName(curSystemAppSelected.getInt(1));
						}
					}
					curSystemAppSelected.close();
				} else {
					if (backupItemNames.length() == 0) {
						backupItemNames = backupItemNames + mResourceHelper.getDataGroupTypeName(2);
					} else {
						backupItemNames = backupItemNames + ", " + mResourceHelper.getDataGroupTypeName(2);
					}
				}
			}
			curSystemApp.close();
		}

		{
			// Each remaining group (64 user app data, 8 images, 16 audio, 32 video) adds its group
			// name once when any of its rows is selected, with ", " between names.
			Cursor curUserAppData = db.query(
					"t_restore_user_app_data",
					null,
					RestoreUserAppDataColumns.SELECTED_FLAG + " = ?",
					new String[] { String.valueOf(1) }, null, null, null);
			curUserAppData.moveToFirst();
			if (curUserAppData.getCount() > 0) {
				if (backupItemNames.length() == 0) {
					backupItemNames = backupItemNames + mResourceHelper.getDataGroupTypeName(64);
				} else {
					backupItemNames = backupItemNames + ", " + mResourceHelper.getDataGroupTypeName(64);
				}

			}
			curUserAppData.close();

			Cursor curMediaImage = db.query(
					"t_restore_image",
					null,
					RestoreImageColumns.SELECTED_FLAG + " = ?",
					new String[] { String.valueOf(1) }, null, null, null);
			curMediaImage.moveToFirst();
			if (curMediaImage.getCount() > 0) {
				if (backupItemNames.length() == 0) {
					backupItemNames = backupItemNames + mResourceHelper.getDataGroupTypeName(8);
				} else {
					backupItemNames = backupItemNames + ", " + mResourceHelper.getDataGroupTypeName(8);
				}
			}
			curMediaImage.close();

			Cursor curMediaAudio = db.query(
					"t_restore_audio",
					null,
					RestoreAudioColumns.SELECTED_FLAG + " = ?",
					new String[] { String.valueOf(1) }, null, null, null);
			curMediaAudio.moveToFirst();
			if (curMediaAudio.getCount() > 0) {
				if (backupItemNames.length() == 0) {
					backupItemNames = backupItemNames + mResourceHelper.getDataGroupTypeName(16);
				} else {
					backupItemNames = backupItemNames + ", " + mResourceHelper.getDataGroupTypeName(16);
				}
			}
			curMediaAudio.close();

			Cursor curMediaVideo = db.query(
					"t_restore_video",
					null,
					RestoreVideoColumns.SELECTED_FLAG + " = ?",
					new String[] { String.valueOf(1) }, null, null, null);
			curMediaVideo.moveToFirst();
			if (curMediaVideo.getCount() > 0) {
				if (backupItemNames.length() == 0) {
					backupItemNames = backupItemNames + mResourceHelper.getDataGroupTypeName(32);
				} else {
					backupItemNames = backupItemNames + ", " + mResourceHelper.getDataGroupTypeName(32);
				}
			}
			curMediaVideo.close();
		}

		info.mmBackupItemNames = backupItemNames;

		//復元装置
		//復元日時
		{
			Cursor cursor = db.query(
					"t_history",
					null,
					HistoryColumns.UID.name + " = ? ",
					new String[] { uid }, null, null, null, "1");

			cursor.moveToFirst();

			if (cursor.getCount() == 1) {
				info.mmStorageType = cursor.getInt(2);
				info.mmStorageTypeName = mResourceHelper.getStorageTypeName(info.mmStorageType);
				info.mmBackupStartTime = AppUtil.formatDateMils(
								cursor.getLong(7),
								"yyyy/MM/dd HH:mm");
				// The same ":" split as elsewhere: only the first name is shown, and the Start
				// button compares it against local files.
				info.mmBackupFileName = cursor.getString(5).split(":")[0];
			}
			cursor.close();
		}
		return info;
	}

	/**
	 * Needs exactly one history row for the uid; otherwise it returns null. mmFile is a relative
	 * File made from the stored base name, not a path on disk.
	 */
	private FileInfo getFileInfoFromUid(String uid) {
		FileInfo fileInfo = null;

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		Cursor cursor = db.query("t_history", null,
				HistoryColumns.UID.name + " = ?", new String[] { uid }, null,
				null, null);

		cursor.moveToFirst();

		if (cursor.getCount() == 1) {
			fileInfo = new FileInfo();
			fileInfo.mmUid = uid;
			fileInfo.mmStorageType = cursor.getInt(2);
			String[] fileNames = cursor.getString(5).split(":");
			fileInfo.mmFile = new File(fileNames[0]);
		}

		cursor.close();

		return fileInfo;
	}

	/**
	 * Lists the enabled options in a fixed order, joined by ", ". For example, sync data and
	 * settings both on gives "<sync label>, <settings label>"; with nothing on it shows the "none"
	 * label.
	 */
	private void refreshRestoreOption() {
		String label = "";

		RestoreMode restoreMode = RestoreMode.load(mContext);

		if (restoreMode.restoreSyncData) {
			if (label.length() != 0) {
				label += ", ";
			}
			label += getString(R.string.label_restore_sync_data);
		}
		if (restoreMode.deleteBeforeRestore) {
			if (label.length() != 0) {
				label += ", ";
			}
			label += getString(R.string.label_delete_before_restore);
		}
		if (restoreMode.restoreSettings) {
			if (label.length() != 0) {
				label += ", ";
			}
			label += getString(R.string.label_restore_settings);
		}

		if (label.length() == 0) {
			label += getString(R.string.label_restore_option_none);
		}

		mTxtResotreOptions.setText(label);
	}

	/**
	 * ダウンロードしたファイルのパスワード入力ダイアログを表示します。
	 */
	private void showDownloadFilePasswordConfirmDialog(String fileName, final int storageType) {
		// Shown after a download fails with a ZipException. OK stays disabled while the field is
		// empty; a non-empty password replaces the global archive password and runs the download
		// again for the same storage type.
		JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
		builder.setCancelable(false);

		View v = mInflater.inflate(R.layout.dialog_confirm_password, null);
		TextView txtTitle = (TextView) v.findViewById(R.id.txt_error_message);
		TextView txtBackupFile = (TextView) v.findViewById(R.id.txt_file_name);
		final EditText edtPassword = (EditText) v.findViewById(R.id.edt_password);
		final Button btnOk = (Button) v.findViewById(R.id.btn_ok);
		Button btnCancel = (Button) v.findViewById(R.id.btn_cancel);

		builder.setView(v);
		mPasswordCallbackDialogFragment = builder.create();

		txtTitle.setVisibility(View.GONE);

		txtBackupFile.setText(getString(R.string.label_filename) + getString(R.string.word_separator_backup_item_info) + fileName);
		edtPassword.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					btnOk.setEnabled(false);
				} else {
					btnOk.setEnabled(true);
				}
			}
		});
		btnOk.setEnabled(false);

		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String password = edtPassword.getText().toString();
				if (!TextUtils.isEmpty(password) && mPasswordCallbackDialogFragment != null) {
					BackupApplication.archivePassword = password;
					mPasswordCallbackDialogFragment.onDismiss(mPasswordCallbackDialogFragment.getDialog());
					new GetLatestOnlineFileDownloadTask().execute(storageType);
				}
			}
		});
		// Cancel drops the downloaded backup from the display and leaves the stored password
		// unchanged.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPasswordCallbackDialogFragment.onDismiss(mPasswordCallbackDialogFragment.getDialog());
				showFileUnselectedDisplay();
			}
		});

		mPasswordCallbackDialogFragment.show(getSupportFragmentManager(), TAG);
	}

	/**
	 * Scans a local app zip and its matching media zip into the database, and then hands the file
	 * to LoadRestoreDataFromLocalTask. The progress dialog is created only if no chained task
	 * already holds one; whichever task ends the chain dismisses it and nulls the field.
	 */
	private class FileScanTask extends AsyncTask<FileInfo, Void, FileInfo> {
		private static final String TAG = "FileScanTask";

		@Override
		protected void onPreExecute() {
			if (mProgressDialog == null) {
				JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
				builder.setSpinnerVisible(true)
						.setTitleResId(R.string.title_getting_histories)
						.setMessageResId(R.string.message_wait)
						.setCancelable(false);
				mProgressDialog = builder.create();
				mProgressDialog.show(getSupportFragmentManager(), TAG);
			}
		}

		@Override
		protected FileInfo doInBackground(FileInfo... params) {
			FileInfo fileInfo = null;
			SQLiteDatabase db = mDbHelper.getReadableDatabase();

			LocalBackupFileScanner scanner = new LocalBackupFileScanner(CsRestoreMenuActivity.this);
			try {
				// Written on the background thread; later UI code reads this value.
				mStorageType = params[0].mmStorageType;

				// The scanner may call requestPassword on this activity when the archive needs a
				// password; a cancel there sets mIsPasswordInputCancel, which is checked below.
				scanner.scan(mContext, params[0].mmFile, db, 1);

				//メディアデータ
				String mediafileName = params[0].mmFile.getAbsolutePath().replace("_app_data.zip", "_media.zip");
				// Same base name with _media.zip, in the same directory; it is scanned only if it
				// exists.
				File mediafile = new File(mediafileName);
				if (mediafile.exists()) {
					scanner.scan(mContext, mediafile, db, 1);
				}
				// requestPassword sets this flag when its dialog is cancelled.
				if (!mIsPasswordInputCancel) {
					fileInfo = params[0];
				}
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}

			return fileInfo;
		}

		@Override
		protected void onPostExecute(FileInfo result) {

			// In history mode the restore flow starts at once: the model and version warnings are
			// suppressed for one showDisplay call, and isShowHistory is cleared. The staging data
			// is still loaded afterwards.
			if (result != null) {
				if (isShowHistory) {
					isShowHistory = false;
					isShowDialog = false;
					RestoreMode restoreMode = RestoreMode.load(getApplicationContext());
					if (restoreMode.restoreSyncData) {
						showMessageDialog(38);
					} else if (5 <= Build.VERSION.SDK_INT) {
						new SyncAccountCheckAsyncTask().execute((Void)null);
					} else {
						showMessageDialog(38);
					}

				}
				LoadRestoreDataFromLocalTask task = new LoadRestoreDataFromLocalTask();
				task.execute(result);

			} else {
				// On failure the shared progress dialog is dismissed here, because no further task
				// is chained to close it.
				if (mProgressDialog != null) {
					mProgressDialog.onDismiss(mProgressDialog.getDialog());
					mProgressDialog = null;
				}

				showFileUnselectedDisplay();
			}

		}
	}

	/**
	 * Fills the staging tables for one backup file and sets mUid to its history uid on success. It
	 * returns the failure as a value instead of throwing, so onPostExecute can pick the display.
	 */
	private class LoadRestoreDataFromLocalTask extends AsyncTask<FileInfo, Void, Exception> {
		private static final String TAG = "LoadRestoreDataFromLocalTask";

		private FileInfo mmFileInfo;

		@Override
		protected void onPreExecute() {
			if (mProgressDialog == null) {
				JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
				builder.setSpinnerVisible(true)
						.setTitleResId(R.string.title_getting_histories)
						.setMessageResId(R.string.message_wait)
						.setCancelable(false);
				mProgressDialog = builder.create();
				mProgressDialog.show(getSupportFragmentManager(), TAG);
			}
		}

		@Override
		protected Exception doInBackground(FileInfo... params) {
			Exception error = null;
			try {
				// Replaces the uid and storage type with those of the matching history row when
				// one exists; otherwise the FileInfo keeps the values it was given.
				mmFileInfo = getFileInfoFromLocalFile(params[0]);
				mStorageType = mmFileInfo.mmStorageType;
				// Cleared before loading, so a failed load leaves no uid behind; it is set again
				// only after a successful load.
				mUid = null;

				error = loadRestoreDataFromLocal(mmFileInfo.mmUid, mmFileInfo.mmStorageType, mmFileInfo.mmFile.getName().replace("_app_data.zip", ""));
				if(error != null) {
					throw error;
				}

				mUid = mmFileInfo.mmUid;
			} catch (Exception e) {
				error = e;
				Log.e(TAG, "", error);
			}
			return error;
		}

		@Override
		protected void onPostExecute(Exception result) {

			// Ends the task chain: the shared dialog is dismissed on success and on failure alike.
			if (mProgressDialog != null) {
				mProgressDialog.onDismiss(mProgressDialog.getDialog());
				mProgressDialog = null;
			}

			if (result == null) {
				loadRestoreDataFromLocalTaskCompleted(result, false, mmFileInfo.mmFile.getName().replace("_app_data.zip", ""));
				showDisplay();
			} else {
				showFileUnselectedDisplay();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see jp.co.milarix.backup.LocalBackupFileScanner.PasswordListener
	 * #requestPassword
	 * (jp.co.milarix.backup.LocalBackupFileScanner.PasswordListener
	 * .Callback)
	 */
	@Override
	public void requestPassword(final LocalBackupFileScanner.PasswordListener.PasswordCallback callback) {
		// Called by LocalBackupFileScanner during a scan. From the second attempt on, the error
		// line is shown. OK stores the password globally and passes it to the callback; Cancel
		// sets mIsPasswordInputCancel before calling onCancel, so FileScanTask treats the scan as
		// failed.
		if (callback != null) {
			mIsPasswordInputCancel = false;

			JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
			builder.setCancelable(false);

			View v = mInflater.inflate(R.layout.dialog_confirm_password, null);
			TextView txtTitle = (TextView) v.findViewById(R.id.txt_error_message);
			TextView txtBackupFile = (TextView) v.findViewById(R.id.txt_file_name);
			final EditText edtPassword = (EditText) v.findViewById(R.id.edt_password);
			final Button btnOk = (Button) v.findViewById(R.id.btn_ok);
			Button btnCancel = (Button) v.findViewById(R.id.btn_cancel);

			builder.setView(v);
			mPasswordCallbackDialogFragment = builder.create();

			if (callback.getAttempt() <= 1) {
				txtTitle.setVisibility(View.GONE);
			} else {
				//2回目以降
				txtTitle.setVisibility(View.VISIBLE);

			}

			txtBackupFile.setText(getString(R.string.label_filename) + getString(R.string.word_separator_backup_item_info) + callback.getFile().getName());
			edtPassword.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				public void afterTextChanged(Editable s) {
					if (TextUtils.isEmpty(s)) {
						btnOk.setEnabled(false);
					} else {
						btnOk.setEnabled(true);
					}
				}
			});
			btnOk.setEnabled(false);

			// OK is enabled only while the field is non-empty, and the handler checks again before
			// it uses the password.
			btnOk.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					String password = edtPassword.getText().toString();
					if (!TextUtils.isEmpty(password) && callback != null) {
						if (mPasswordCallbackDialogFragment != null) {
							mPasswordCallbackDialogFragment.onDismiss(mPasswordCallbackDialogFragment.getDialog());
						}
						BackupApplication.archivePassword = password;
						callback.onPassword(password);
					}
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mIsPasswordInputCancel = true;
					mPasswordCallbackDialogFragment.onDismiss(mPasswordCallbackDialogFragment.getDialog());
					callback.onCancel();
				}
			});

			mPasswordCallbackDialogFragment.show(getSupportFragmentManager(), TAG);
		}

	}

	/**
	 * When index-server use is enabled and the network is up, it syncs backup results and then
	 * sends log data for the first index account only. It then always chains GetLatestHistoryTask,
	 * even when it skipped the sync or the sync failed.
	 */
	private class RefreshHistoriesAsyncTask extends
			AsyncTask<Void, Void, Void> {
		private static final String TAG = "RefreshHistoriesAsyncTask";

		@Override
		protected void onPreExecute() {
			if (mProgressDialog == null) {
				JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
				builder.setTitleResId(R.string.title_getting_histories);
				builder.setSpinnerVisible(true);
				builder.setMessageResId(R.string.message_wait);
				builder.setCancelable(false);
				mProgressDialog = builder.create();
				mProgressDialog.show(getSupportFragmentManager(), TAG);
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// インデックスサーバを利用
			SharedPreferences pref = Util.getPref(mContext);
			boolean isExecSync = pref.getBoolean("use_indexserver", false);

			// Without the preference or without a network connection, the local t_history is used
			// as it is.
			if (isExecSync && Util.isNetworkConnected(mContext)) {
				SQLiteDatabase db = BackupDbOpenHelper.getInstance("internal").getWritableDatabase();
				List<ContentValues> listIndexAccount = AppUtil.getIndexAccounts(mContext, db);

				// 同期を開始する
				if (!listIndexAccount.isEmpty()){
					// Each call logs and swallows its own exceptions, so a failed sync does not
					// stop the log upload or the history lookup that follows.
					syncBackupResults(listIndexAccount.get(0), db);
				}
				if (!listIndexAccount.isEmpty()){
					sendIndexLogData(listIndexAccount.get(0), db);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			GetLatestHistoryTask task = new GetLatestHistoryTask();
			task.execute((Void) null);
		}

		private void syncBackupResults(ContentValues accountData,
				SQLiteDatabase db) {
			Log.i(TAG, "syncing histories with index-server.");
			try {
				IndexClient client = new IndexClient();
				client.syncBackupResults(mContext, db,
						accountData.getAsString(AccountsColumns.LOGIN_ID.name), false);
			} catch (NotAuthenticatedException e) {
				Log.e(TAG, "", e);
			} catch (AuthenticationFailedException e) {
				Log.e(TAG, "", e);
			} catch (ErrorInIndexServerException e) {
				Log.e(TAG, "", e);
			} catch (IOException e) {
				Log.e(TAG, "", e);
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}

		private void sendIndexLogData(ContentValues accountData,
				SQLiteDatabase db) {
			Log.i(TAG, "starts sync results.");

			IndexClient client = new IndexClient();
			try {
				// リトライ回数を指定しない
				client.sendIndexingLogData(mContext, db,
						accountData.getAsString(AccountsColumns.LOGIN_ID.name), -1);
			} catch (NotAuthenticatedException e) {
				Log.e(TAG, "", e);
			} catch (AuthenticationFailedException e) {
				Log.e(TAG, "", e);
			} catch (ErrorInIndexServerException e) {
				Log.e(TAG, "", e);
			} catch (IOException e) {
				Log.e(TAG, "", e);
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}
	}

	/**
	 * Reads the newest t_history row of any storage type and decides whether to load a local copy
	 * or to mark the entry as history. For online types it also inserts the standard app data rows
	 * for that uid before loading.
	 */
	private class GetLatestHistoryTask extends
			AsyncTask<Void, Void, Boolean> {
		private static final String TAG = "GetLatestHistoryTask";
		private String mFileName = null;
		private String mmUid = null;
		private int mmStorageType;

		@Override
		protected void onPreExecute() {
			if (mProgressDialog == null) {
				JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
				builder.setSpinnerVisible(true)
						.setTitleResId(R.string.title_getting_histories)
						.setMessageResId(R.string.message_wait)
						.setCancelable(false);
				mProgressDialog = builder.create();
				mProgressDialog.show(getSupportFragmentManager(), TAG);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isOnlineStorage = false;
			SQLiteDatabase db = mDbHelper.getReadableDatabase();

			// LIMIT "1" with START_DATETIME DESC returns the newest backup; the storage type is
			// read by position 2, while the file name and uid are looked up by column name.
			Cursor cursor = db.query("t_history", null, null, null, null,
					null, HistoryColumns.START_DATETIME.name + " DESC", "1");

			cursor.moveToFirst();

			if (cursor.getCount() == 1) {
				mmStorageType = cursor.getInt(2);
				mFileName = cursor.getString(cursor.getColumnIndex(HistoryColumns.FILE_NAME.name));
				mmUid = cursor.getString(cursor.getColumnIndex(HistoryColumns.UID.name));
				isOnlineStorage = AppUtil
						.isOnlineStorageType(mmStorageType);
				// Runs outside any transaction, writing rows for this uid into
				// t_restore_standard_app_data ahead of the later load.
				if (isOnlineStorage) {
					insertStandardAppData(db, mmUid);
				}
			}

			cursor.close();

			return isOnlineStorage;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// The result is true only when the newest history is online. A local zip whose name
			// starts with that history's file name is loaded directly; otherwise the entry is
			// marked as history and loaded from its uid.
			if (result) {
				FileInfo fileInfo = getLatestLocalBackupFile();

				// For type 7 the stored name carries extra ":"-separated parts, so only the first
				// part is used as the prefix.
				if (mmStorageType == 7) {
					mFileName = mFileName.split(":")[0];
				}

				if (fileInfo != null && fileInfo.mmFile.getName().startsWith(mFileName)) {
					LoadRestoreDataFromLocalTask task = new LoadRestoreDataFromLocalTask();
					task.execute(fileInfo);
				} else {
					// mModel and mSdkRelease are set to this device's values, so no mismatch
					// warning appears for a backup that has not been downloaded yet.
					isShowHistory = true;
					mModel = android.os.Build.MODEL;
					mSdkRelease = android.os.Build.VERSION.RELEASE;
					fileInfo = getFileInfoFromUid(mmUid);
					LoadRestoreDataFromLocalTask task = new LoadRestoreDataFromLocalTask();
					task.execute(fileInfo);
				}

			} else {
				if (mProgressDialog != null) {
					mProgressDialog.onDismiss(mProgressDialog.getDialog());
					mProgressDialog = null;
				}
				// With a local or missing newest history, the screen defaults to storage type 1.
				// The newest local zip is loaded only if its name starts with the history file
				// name; with no history row, mFileName stays null and the unselected display is
				// shown.
				mStorageType = 1;
				FileInfo fileInfo = getLatestLocalBackupFile();

				if (fileInfo != null && mFileName != null && fileInfo.mmFile.getName().startsWith(mFileName)) {
					LoadRestoreDataFromLocalTask task = new LoadRestoreDataFromLocalTask();
					task.execute(fileInfo);
				} else {
					showFileUnselectedDisplay();
				}
			}
		}
	}

	/**
	 * Downloads the newest backup that has an app file from an online storage and then scans it. A
	 * null result means sign-in could not be confirmed; a pair with a non-null first element
	 * carries the failure; otherwise the second element describes the download.
	 */
	private class GetLatestOnlineFileDownloadTask extends
			AsyncTask<Integer, Void, Pair<Exception, OnlineStorageDownload.DownloadInfo>> {
		private static final String TAG = "GetLatestOnlineFileDownloadTask";
		private OnlineStorageHistory mmTargetHistory = null;
		private int mmStorageType;

		@Override
		protected void onPreExecute() {
			if (mProgressDialog == null) {
				JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
				builder.setSpinnerVisible(true)
						.setTitleResId(R.string.title_getting_histories)
						.setMessageResId(R.string.message_wait)
						.setCancelable(false);
				mProgressDialog = builder.create();
				mProgressDialog.show(getSupportFragmentManager(), TAG);
			}
		}

		@Override
		protected Pair<Exception, OnlineStorageDownload.DownloadInfo> doInBackground(
				Integer... params) {
			Pair<Exception, OnlineStorageDownload.DownloadInfo> result = null;
			mmStorageType = params[0];
			// Authentication is checked first; when it fails, result stays null and onPostExecute
			// opens the sign-in screen.
			if(isOnlistorageAuthenticate(mmStorageType) == true) {
				OnlineStorageHistory history = null;
				if (4 == mmStorageType) {
					history = new DropboxHistory();
				} else if (7 == mmStorageType) {
					history = new GoogleHistory();
				} else if (5 == mmStorageType) {
					history = new SugarSyncHistory();
				}

				if (history != null) {
					try {
						// The history list is taken in the order the service class returns it; the
						// first entry with an app file is the target, and it is marked to fetch
						// media as well when media transfer is enabled for this storage.
						List<OnlineStorageHistory> historyList = history.getHistory(mContext);
						for (OnlineStorageHistory onlineStorageHistory : historyList) {
							if (onlineStorageHistory.appFile != null) {
								mmTargetHistory = onlineStorageHistory;
								if (AppUtil.isMediaUploadDownloadEnable(mContext, mmStorageType)) {
									mmTargetHistory.isMediaFileDownload = true;
								}
								break;
							}
						}
					} catch (Exception e) {
						result = new Pair<Exception, OnlineStorageDownload.DownloadInfo>(e, null);
						return result;
					}
				}

				OnlineStorageDownload download = null;
				if (4 == mmStorageType) {
					download = new DropboxDownload();
				} else if (7 == mmStorageType) {
					download = new GoogleDownload(mContext);
				} else if (5 == mmStorageType) {
					download = new SugarSyncDownload(mContext);
				}

				if (download != null) {
					try {
						// Returns directly only on success. Each caught type becomes the first
						// element of the pair, so onPostExecute can choose the message by type.
						OnlineStorageDownload.DownloadInfo info = download.download(mContext, mmTargetHistory);
						result = new Pair<Exception, OnlineStorageDownload.DownloadInfo>(null, info);
						return result;
					} catch (FileNotFoundException e) {
						result = new Pair<Exception, OnlineStorageDownload.DownloadInfo>(e, null);
					} catch (OnlineStorageDownload.FileExistsException e) {
						result = new Pair<Exception, OnlineStorageDownload.DownloadInfo>(e, null);
					} catch (OnlineStorageDownload.NoAccountException e) {
						result = new Pair<Exception, OnlineStorageDownload.DownloadInfo>(e, null);
					} catch (ZipException e) {
						result = new Pair<Exception, OnlineStorageDownload.DownloadInfo>(e, null);
					} catch (OnlineStorageDownload.NoRetoreTargetException e) {
						result = new Pair<Exception, OnlineStorageDownload.DownloadInfo>(e, null);
					} catch (IOException e) {
						result = new Pair<Exception, OnlineStorageDownload.DownloadInfo>(e, null);
					} catch (Exception e) {
						result = new Pair<Exception, OnlineStorageDownload.DownloadInfo>(e, null);
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Pair<Exception, OnlineStorageDownload.DownloadInfo> result) {

			// When offline, dialog 6 is shown and the display is refreshed; when online, the
			// sign-in screen opens under request 12, whose RESULT_OK starts this task again.
			if (result == null) {
				if (mProgressDialog != null) {
					mProgressDialog.onDismiss(mProgressDialog.getDialog());
					mProgressDialog = null;
				}
				if (Util.isNetworkConnected(mContext) == false) {
					showMessageDialog(6);
					showDisplay();
				} else {

					Intent intent = new Intent(mContext, CommonCloudCertificationActivity.class);
					intent.putExtra("storage_type", mmStorageType);
					startActivityForResult(intent, 12);
				}
			} else if (result.first != null) {
				// The checks below run in order, so a more specific exception type has to be
				// tested before IOException, or it is reported as dialog 32.
				showFileUnselectedDisplay();

				if (mProgressDialog != null) {
					mProgressDialog.onDismiss(mProgressDialog.getDialog());
					mProgressDialog = null;
				}
				if (result.first instanceof FileNotFoundException
						|| result.first instanceof OnlineStorageDownload.FileExistsException
						|| result.first instanceof OnlineStorageDownload.NoAccountException) {
					// 何もしない
				} else if (result.first instanceof OnlineStorageDownload.InvalidFileException) {
					Bundle bundle = new Bundle();
					bundle.putString(EXTRA_FILE_NAME, mmTargetHistory.fileName);
					showMessageDialog(34, bundle);
				} else if (result.first instanceof OnlineStorageDownload.NoRetoreTargetException) {
					deleteDownloadFailFile();
					showMessageDialog(33);
				} else if (result.first instanceof ZipException) {
					// A ZipException is treated as a password problem: the dialog shows the local
					// file name, and its OK runs this download again with the new password.
					File localAppFile = AppUtil.getLocalAppOrMediaFile(mmStorageType, mmTargetHistory.fileName);
					showDownloadFilePasswordConfirmDialog(localAppFile.getName(), mmStorageType);

				} else if (result.first instanceof IOException) {
					showMessageDialog(32);
				} else {
					showMessageDialog(31);
				}
			} else {
				// On success, the local path of the downloaded app file is scanned under this
				// storage type; FileScanTask then loads it and, in history mode, starts the
				// restore.
				File localAppFile = AppUtil.getLocalAppFile(mmStorageType, mmTargetHistory.fileName);
				FileInfo fileInfo = new FileInfo();
				fileInfo.mmFile = localAppFile;
				fileInfo.mmStorageType = mmStorageType;

				FileScanTask task = new FileScanTask();
				task.execute(fileInfo);
			}
		}


		/**
		 * 復元ファイルダウンロード失敗時にダウンロードに失敗しているファイルを削除します。
		 */
		private void deleteDownloadFailFile() {
			// Removes the local files of a download that had no restore target, so that a later
			// attempt starts from a clean state.
			if (mmTargetHistory != null) {
				if (mmTargetHistory.appFile != null && mmTargetHistory.appFile.fileName != null) {
					File localAppFile = AppUtil.getLocalAppFile(mmStorageType, mmTargetHistory.appFile.fileName.replace("_app_data.zip", ""));
					if (localAppFile != null && localAppFile.exists()) {
						localAppFile.delete();
					}
				}

				if (mmTargetHistory.mediaFile != null && mmTargetHistory.mediaFile.fileName != null) {
					File localMediaFile = AppUtil.getLocalMediaFile(mmStorageType, mmTargetHistory.appFile.fileName.replace("_app_data.zip", ""));
					if (localMediaFile != null && localMediaFile.exists()) {
						localMediaFile.delete();
					}
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see jp.co.milarix.backup.BaseActivity#onCreateMessageDialog(int,
	 * android.os.Bundle)
	 */
	@Override
	protected BaseActivity.Builder onCreateMessageDialog(int id, Bundle args) {
		// Builds this screen's dialogs by id and passes any other id to the base class. Ids 34 and
		// 35 read EXTRA_FILE_NAME from args, so their callers must pass a bundle.
		BaseActivity.Builder builder = null;
		switch (id) {
		case 36:
			builder = new BaseActivity.Builder();
			builder.setTitleResId(R.string.label_caution);
			builder.setCancelable(false);
			builder.setMessage(getString(R.string.format_different_content,
					getString(R.string.word_version)));
			builder.setPositiveButton(android.R.string.ok, new BaseActivity.OnDialogButtonClickListener() {
				public void onClick() {
					// 何もしない
				}
			});
			break;
		case 37:
			builder = new BaseActivity.Builder();
			builder.setTitleResId(R.string.label_caution);
			builder.setCancelable(false);
			builder.setMessage(getString(R.string.format_different_content,
					getString(R.string.word_model)));
			builder.setPositiveButton(android.R.string.ok, new BaseActivity.OnDialogButtonClickListener() {
				public void onClick() {
					// 何もしない
				}
			});
			break;
		case 38:
			builder = new BaseActivity.Builder();
			builder.setIncoresId(android.R.drawable.ic_dialog_info);
			builder.setTitleResId(R.string.title_confirm);
			builder.setCancelable(false);
			builder.setMessage(getString(R.string.message_starts_restore));
			builder.setNegativeButton(R.string.button_cancel, new BaseActivity.OnDialogButtonClickListener() {
				public void onClick() {
					// 何もしない
				}
			});
			builder.setPositiveButton(android.R.string.ok, new BaseActivity.OnDialogButtonClickListener() {
				public void onClick() {
					// Starts the restore with the uid of the loaded backup and the sync account
					// patterns, which may be null. finish() follows at once, so the result of
					// request 27 is not handled here.
					Intent intent = new Intent(mContext, RestoreStartupActivity.class);
					intent.putExtra("jp.co.milarix.backup.ApkRestoreActivity_uid", mUid);

					RestorePatternListDto listDto = new RestorePatternListDto();
					listDto.patterns = mSyncAccountDataList;
					intent.putExtra("jp.co.milarix.backup.CsRestoreSelectionDialogActivity.EXTRA_SYNC_ACCOUNT_RESTORE_PATTERN", listDto);

					startActivityForResult(intent, 27);
					finish();
				}
			});
			break;
		case 31:
			builder = new BaseActivity.Builder();
			builder.setTitleResId(R.string.title_error);
			builder.setMessageResId(R.string.message_unable_download);
			builder.setCancelable(true);
			builder.setPositiveButton(android.R.string.ok, null);
			break;
		case 35:
			builder = new BaseActivity.Builder();
			builder.setTitleResId(R.string.title_error);
			builder.setCancelable(false);
			builder.setMessage(getString(R.string.message_broken_backup_file,
					args.getString(EXTRA_FILE_NAME)));
			builder.setPositiveButton(android.R.string.ok, new BaseActivity.OnDialogButtonClickListener() {
				public void onClick() {
					// 何もしない
				}
			});
			break;
		case 32:
			builder = new BaseActivity.Builder();
			builder.setTitleResId(R.string.title_error);
			builder.setMessageResId(R.string.message_error_file);
			builder.setCancelable(true);
			builder.setPositiveButton(android.R.string.ok, null);
			break;
		case 33:
			builder = new BaseActivity.Builder();
			builder.setTitleResId(R.string.title_error);
			builder.setMessageResId(R.string.message_not_connected_to_wifi);
			builder.setCancelable(true);
			builder.setPositiveButton(android.R.string.ok, null);
			break;
		case 34:
			builder = new BaseActivity.Builder();
			builder.setTitleResId(R.string.title_error);
			builder.setMessage(getString(R.string.message_invalid_backup_file, args.getString(EXTRA_FILE_NAME)));
			builder.setCancelable(true);
			builder.setPositiveButton(android.R.string.ok, null);
			break;
		case 8:
			builder = new BaseActivity.Builder();
			builder.setCancelable(false);
			builder.setTitleResId(R.string.title_authorize_failed);
			builder.setMessageResId(R.string.message_authorize_failed_detail);
			builder.setIncoresId(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton(R.string.button_ok, new BaseActivity.OnDialogButtonClickListener() {
				public void onClick() {
					// 何もしない
				}
			});
			break;
		// No local backup was found: the message names the default external directory, and the
		// positive button opens folder selection under request 16.
		case 22:
			final String msgRetry = getString(R.string.message_backupdata_confirm_retry, StorageHelper.getExternalDir());
			builder = new BaseActivity.Builder();
			builder.setTitleResId(R.string.title_confirm);
			builder.setMessage(msgRetry);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.button_setting_sdcard, new BaseActivity.OnDialogButtonClickListener() {
				public void onClick() {
					Intent intent = new Intent(mContext, FolderSelectSdcardpathActivity.class);
					intent.putExtra("jp.co.milarix.backup.FolderSelectActivity.EXTRA_INIT_FOLDERPATH",
							StorageHelper.getExternalDir().getPath());
					startActivityForResult(intent, 16);
				}
			});
			builder.setNegativeButton(R.string.button_cancel, new BaseActivity.OnDialogButtonClickListener() {
				public void onClick() {
					showFileUnselectedDisplay();
				}
			});
			break;
		// Launches the import intent built up by the selection steps; request 33 brings back the
		// mode dialog when it returns.
		case 49: {
			builder = new BaseActivity.Builder();
			builder.setCancelable(false);
			builder.setTitleResId(R.string.title_confirm);
			builder.setMessageResId(R.string.message_start_import);
			builder.setIncoresId(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton(R.string.button_ok, new BaseActivity.OnDialogButtonClickListener() {
				@Override
				public void onClick() {
					startActivityForResult(mFomaIntentForImport, 33);
				}
			});
			builder.setNegativeButton(R.string.button_cancel, new BaseActivity.OnDialogButtonClickListener() {
				@Override
				public void onClick() {
					//何もしない
				}
			});
			break;
		}
		// No calendar was chosen: OK still goes on to the import confirmation, without a calendar
		// extra.
		case 50: {
			builder = new BaseActivity.Builder();
			builder.setCancelable(false);
			builder.setTitleResId(R.string.title_confirm);
			builder.setMessageResId(R.string.message_import_calendar_not_found);
			builder.setIncoresId(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton(R.string.button_ok, new BaseActivity.OnDialogButtonClickListener() {
				@Override
				public void onClick() {
					//注意メッセージを表示し、OKなら確認へ。
					showMessageDialog(49);
				}
			});
			builder.setNegativeButton(R.string.button_cancel, new BaseActivity.OnDialogButtonClickListener() {
				@Override
				public void onClick() {
					//何もしない
				}
			});
			break;
		}
		case 42: {
			builder = new BaseActivity.Builder();
			builder.setTitleResId(R.string.title_error);
			builder.setCancelable(false);
			builder.setMessageResId(R.string.message_docomo_backup_unavailable);
			builder.setPositiveButton(android.R.string.ok, new BaseActivity.OnDialogButtonClickListener() {
				public void onClick() {

				}
			});
			break;
		}
		default:
			builder = super.onCreateMessageDialog(id, args);
			break;
		}
		return builder;
	}

	/**
	 * Rebuilds all six staging tables for one backup inside one transaction. It returns the
	 * exception instead of throwing it: a ZipException (for example from a wrong password) or any
	 * other failure skips setTransactionSuccessful, so endTransaction rolls back and the previous
	 * staging contents stay.
	 */
	private Exception loadRestoreDataFromLocal(String uid, int storageType, String baseFileName) {
		SQLiteDatabase db = null;

		mBackupMetadata = null;

		try {
			db = mDbHelper.getWritableDatabase();

			db.beginTransaction();

			// The tables are cleared first, so rows from a previously loaded backup never mix with
			// the new ones.
			db.execSQL("DELETE FROM t_restore_standard_app_data");
			db.execSQL("DELETE FROM t_restore_user_app_data");
			db.execSQL("DELETE FROM t_restore_user_application");
			db.execSQL("DELETE FROM t_restore_image");
			db.execSQL("DELETE FROM t_restore_audio");
			db.execSQL("DELETE FROM t_restore_video");

			insertStandardAppData(db, uid);

			Map<String, String[]> userAppDataMap = new HashMap<String, String[]>();

			RestoreSource appSource = null;
			RestoreSource mediaSource = null;

			try {
				String password = BackupApplication.archivePassword;

				File appFile = AppUtil.getLocalAppFile(storageType, baseFileName);
				// Archives larger than Integer.MAX_VALUE bytes are skipped, as is a missing file;
				// the load then goes on with the other archive.
				if (appFile.exists() && appFile.length() <= Integer.MAX_VALUE) {
					appSource = LocalZipSource.open(mContext, appFile, password);
					mBackupMetadata = AbstractCsvPackager.doLoadMetadata(appSource);

					CSVReader reader = null;
					try {
						// The first CSV row is a header and is skipped. Column 1 is the package,
						// which keys the map, and column 4 names the data entry; a record is kept
						// only if that entry exists in the archive.
						InputStream in = appSource.openStreamFor(AppUtil.toAppDataEntry("user_app_data_cursor"));
						if (in != null) {
							reader = AppUtil.createCSVReader(in);
							List<String[]> records = reader.readAll();
							for (String[] record : records.subList(1, records.size())) {
								if (appSource.exists(AppUtil.toAppDataEntry(record[4]))) {
									userAppDataMap.put(record[1], record);
								}
							}
						}
					} catch (ZipException e) {
						throw e;
					} catch (Exception e) {
						Log.e(TAG, e.getMessage(), e);
						throw e;
					} finally {
						if (reader != null) {
							reader.close();
						}
					}
				}

				File mediaFile = AppUtil.getLocalMediaFile(storageType, baseFileName);
				// Data from the media archive is read after the app archive. Its metadata replaces
				// the app archive's, and a user app data record for the same package replaces the
				// earlier one in the map.
				if (mediaFile.exists() && mediaFile.length() <= Integer.MAX_VALUE) {

					InputStream applicationStream = null;
					InputStream audioStream = null;
					try {
						mediaSource = LocalZipSource.open(mContext, mediaFile, password);
						mBackupMetadata = mAppPackager.loadMetadata(mediaSource);

						CSVReader reader = null;
						try {
							InputStream in = mediaSource.openStreamFor(AppUtil.toAppDataEntry("user_app_data_file"));
							if (in != null) {
								reader = AppUtil.createCSVReader(in);
								List<String[]> records = reader.readAll();
								for (String[] record : records.subList(1, records.size())) {
									if (mediaSource.exists(AppUtil.toAppDataEntry(record[4]))) {
										userAppDataMap.put(record[1], record);
									}
								}
							}
						} catch (ZipException e) {
							throw e;
						} catch (Exception e) {
							Log.e(TAG, e.getMessage(), e);
							throw e;
						} finally {
							if (reader != null) {
								reader.close();
							}
						}

						// Each media CSV (apk, audio, image, video) is optional; a missing entry
						// returns null and that group stays empty.
						applicationStream = mediaSource.openStreamFor(AppUtil.toAppDataEntry("apk"));
						if (applicationStream != null) {
							reader = AppUtil.createCSVReader(applicationStream);
							try {
								List<String[]> records = reader.readAll();
								for (String[] record : records.subList(1, records.size())) {
									insertUserApplication(db, mediaSource, record);
								}
							} finally {
								reader.close();
							}
						}

						audioStream = mediaSource.openStreamFor(AppUtil.toAppDataEntry("media_audios"));
						if (audioStream != null) {
							reader = AppUtil.createCSVReader(audioStream);
							try {
								List<String[]> records = reader.readAll();
								for (String[] record : records.subList(1, records.size())) {
									insertAudio(db, mediaSource, record);
								}
							} finally {
								reader.close();
							}
						}

						InputStream imageStream = mediaSource.openStreamFor(AppUtil.toAppDataEntry("media_images"));
						if (imageStream != null) {
							reader = AppUtil.createCSVReader(imageStream);
							try {
								List<String[]> records = reader.readAll();
								for (String[] record : records.subList(1, records.size())) {
									insertImage(db, mediaSource, record);
								}
							} finally {
								reader.close();
							}
						}

						InputStream videoStream = mediaSource.openStreamFor(AppUtil.toAppDataEntry("media_videos"));
						if (videoStream != null) {
							reader = AppUtil.createCSVReader(videoStream);
							try {
								List<String[]> records = reader.readAll();
								for (String[] record : records.subList(1, records.size())) {
									insertVideo(db, mediaSource, record);
								}
							} finally {
								reader.close();
							}
						}

					} catch (ZipException e) {
						throw e;
					} finally {
						if (applicationStream != null) {
							applicationStream.close();
						}
						if (audioStream != null) {
							audioStream.close();
						}
					}
				}

				// User app data is inserted only after both archives are open, because
				// insertUserAppData checks both sources for each entry.
				for (String[] record : userAppDataMap.values()) {
					insertUserAppData(db, appSource, mediaSource, record);
				}

			} catch (ZipException e) {
				// Returned from inside the transaction; the outer finally still calls
				// endTransaction, which rolls the load back.
				return e;
			} finally {
				if (appSource != null) {
					appSource.terminate();
				}
				if (mediaSource != null) {
					mediaSource.terminate();
				}
			}

			// Reached only when every step succeeded; this marks the transaction for commit in
			// endTransaction.
			db.setTransactionSuccessful();
			return null;

		} catch (IOException e) {
			Log.e(TAG, "error occured", e);
			return e;
		} catch (Exception e) {
			Log.e(TAG, "error occured", e);
			return e;
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
	}

	/**
	 * Only a null result is handled normally; any error is rethrown as a RuntimeException. In
	 * history mode nothing is read, because no local metadata is expected.
	 */
	private void loadRestoreDataFromLocalTaskCompleted(Exception result, boolean asNewFile, String baseFileName) {
		if (result == null) {
			if (!isShowHistory) {

				if (mBackupMetadata == null) {
					Bundle bundle = new Bundle();
					bundle.putString(EXTRA_FILE_NAME, baseFileName);
					showMessageDialog(35, bundle);
				} else {
					// Zip encoding order: the encoding in the backup metadata, then the saved
					// old_zip_encoding preference, then a table by default locale. For example,
					// default locale ja_JP gives encode[1] and ko_KR gives encode[4]; any unlisted
					// locale gives UTF-8. The result is saved as zip_encoding.
					String zipEncode = "";
					SharedPreferences pref = Util.getPref(mContext);
					if (mBackupMetadata.getZipEncoding() != null && !mBackupMetadata.getZipEncoding().equals("")) {
						zipEncode = mBackupMetadata.getZipEncoding();
					}
					if (zipEncode.equals("") && pref.contains("old_zip_encoding")) {
						zipEncode = pref.getString("old_zip_encoding", "");
					}
					if (zipEncode.equals("")) {
						String[] encode = getResources().getStringArray(R.array.encode_value);
						Map<String, String> encodeMap = new HashMap<String, String>();
						encodeMap.put(Locale.JAPAN.toString(), encode[1]);
						encodeMap.put(Locale.CHINA.toString(), encode[2]);
						encodeMap.put(Locale.TRADITIONAL_CHINESE.toString(), encode[3]);
						encodeMap.put(Locale.KOREA.toString(), encode[4]);
						encodeMap.put("ru_RU", encode[5]);

						String currentLocale = Locale.getDefault().toString();
						if (encodeMap.containsKey(currentLocale)) {
							zipEncode = encodeMap.get(currentLocale);
						} else {
							zipEncode = "UTF-8";
						}

					}
					SharedPreferences.Editor edit = pref.edit();
					edit.putString("zip_encoding", zipEncode);
					edit.commit();

					// Stored for the model and OS release warnings in showDisplay.
					mModel = mBackupMetadata.getModel();
					mSdkRelease = mBackupMetadata.getSdkRelease();
				}
			}
		} else {
			if (result instanceof RuntimeException) {
				throw (RuntimeException) result;
			} else {
				throw new RuntimeException(result);
			}
		}
	}

	/**
	 * 標準アプリデータを挿入します。
	 */
	private void insertStandardAppData(SQLiteDatabase db, String uid) {

		// Copies the standard-app detail rows of one backup (data group 2, result flag not 2) into
		// the staging table, all selected and marked as present, in _ID order. A failed insert
		// throws, which rolls back the surrounding load.
		Cursor cursor = null;
		try {
			cursor = db.query(
					"t_history_detail",
					new String[] { HistoryDetailColumns._ID.name,
							HistoryDetailColumns.DATA_TYPE.name,
							HistoryDetailColumns.DATA_COUNT.name},
					HistoryDetailColumns.UID + " = ?" + " AND "
							+ HistoryDetailColumns.DATA_GROUP_TYPE.name
							+ " = ? AND "
							+ HistoryDetailColumns.RESULT_FLAG.name
							+ " <> ? ",
					new String[] { uid,
							Integer.toString(2),
							String.valueOf(2) },
					null, null, HistoryDetailColumns._ID.name);

			for (boolean eof = cursor.moveToFirst(); eof; eof = cursor
					.moveToNext()) {

				ContentValues values = new ContentValues();
				values.put(RestoreStandardAppDataColumns.DATA_TYPE.name,
						cursor.getInt(1));
				values.put(RestoreStandardAppDataColumns.DISPLAY_NAME.name,
						mResourceHelper.getSystemAppName(cursor.getInt(1)));
				values.put(RestoreStandardAppDataColumns.DATA_COUNT.name,
						cursor.getInt(2));
				values.put(RestoreStandardAppDataColumns.SELECTED_FLAG.name, 1);
				values.put(RestoreStandardAppDataColumns.ENTRY_EXISTS.name, 1);

				if (db.insert("t_restore_standard_app_data", null, values) < 1) {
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
	 * ユーザアプリを挿入します。
	 * @param db DB操作オブジェクト
	 * @param rs 復元データ
	 * @param record フィールドの配列
	 */
	private void insertUserApplication(SQLiteDatabase db, RestoreSource rs, String[] record) {
		// Column 1 is the package and column 2 the display name. The entry name is derived from
		// the package; if the archive has no such entry, or getEntry fails, the row is stored as
		// absent and unselected with size 0. The puts in the catch overwrite the ones made in the
		// try.
		ContentValues values = new ContentValues();

		String displayName = record[2];
		String packageName = record[1];
		String entryName = AppUtil.toApkEntry(packageName);

		values.put(RestoreUserApplicationColumns.PACKAGE_NAME.name, packageName);
		values.put(RestoreUserApplicationColumns.DISPLAY_NAME.name, displayName);
		values.put(RestoreUserApplicationColumns.ENTRY_NAME.name, entryName);
		try {
			values.put(RestoreUserApplicationColumns.ENTRY_EXISTS.name, 1);
			values.put(RestoreUserApplicationColumns.SELECTED_FLAG.name, 1);
			values.put(RestoreUserApplicationColumns.SIZE.name, rs.getEntry(entryName).storedSize());
		} catch (Exception e) {
			values.put(RestoreUserApplicationColumns.ENTRY_EXISTS.name, 0);
			values.put(RestoreUserApplicationColumns.SELECTED_FLAG.name, 0);
			values.put(RestoreUserApplicationColumns.SIZE.name, 0);
		}

		if (db.insert("t_restore_user_application", null, values) < 1) {
			throw new RuntimeException(getString(R.string.message_failed_to_load_backup_detail));
		}
	}

	/**
	 * 音声データを挿入します。
	 * @param db DB操作オブジェクト
	 * @param rs 復元データ
	 * @param record フィールドの配列
	 */
	private void insertAudio(SQLiteDatabase db, RestoreSource rs, String[] record) {
		// Audio CSV layout: column 9 display name, 3 entry, 5 size; a null size is stored as "0".
		ContentValues audioValues = new ContentValues();
		audioValues.put(RestoreAudioColumns.DISPLAY_NAME.name, record[9]);
		audioValues.put(RestoreAudioColumns.ENTRY_NAME.name, AppUtil.toMediaEntry("audio", record[3]));
		audioValues.put(RestoreAudioColumns.SIZE.name, record[5] == null ? "0" : record[5]);
		audioValues.put(RestoreAudioColumns.SELECTED_FLAG.name, 1);
		audioValues.put(RestoreAudioColumns.ENTRY_EXISTS.name, 1);

		if (db.insert("t_restore_audio", null, audioValues) < 1) {
			throw new RuntimeException(getString(R.string.message_failed_to_load_backup_detail));
		}
	}

	/**
	 * 画像データを挿入します。
	 * @param db DB操作オブジェクト
	 * @param rs 復元データ
	 * @param record フィールドの配列
	 */
	private void insertImage(SQLiteDatabase db, RestoreSource rs, String[] record) {
		// Image CSV layout: column 5 display name, 3 entry, 4 size; a size that is not a number
		// stays 0.
		String displayName = record[5];
		String entryName = record[3];
		Long size = 0L;
		try {
			size = Long.valueOf(record[4]);
		} catch (Exception ignored) {
		}
		ContentValues values = new ContentValues();
		values.put(RestoreImageColumns.DISPLAY_NAME.name, displayName);
		values.put(RestoreImageColumns.ENTRY_NAME.name, AppUtil.toMediaEntry("image", entryName));
		values.put(RestoreImageColumns.SIZE.name, size != null ? size : 0L);
		values.put(RestoreImageColumns.SELECTED_FLAG.name, 1);
		values.put(RestoreImageColumns.ENTRY_EXISTS.name, 1);

		if (db.insert("t_restore_image", null, values) < 1) {
			throw new RuntimeException(getString(R.string.message_failed_to_load_backup_detail));
		}
	}

	/**
	 * 映像データを挿入します。
	 * @param db DB操作オブジェクト
	 * @param rs 復元データ
	 * @param record フィールドの配列
	 */
	private void insertVideo(SQLiteDatabase db, RestoreSource rs, String[] record) {
		// Video CSV layout: column 4 display name, 3 entry, 5 size; a size that is not a number
		// stays 0.
		String displayName = record[4];
		String entryName = record[3];
		Long size = 0L;
		try {
			size = Long.valueOf(record[5]);
		} catch (Exception ignored) {
		}
		ContentValues values = new ContentValues();
		values.put(RestoreImageColumns.DISPLAY_NAME.name, displayName);
		values.put(RestoreImageColumns.ENTRY_NAME.name, AppUtil.toMediaEntry("video", entryName));
		values.put(RestoreVideoColumns.SIZE.name, size != null ? size : 0L);
		values.put(RestoreVideoColumns.SELECTED_FLAG.name, 1);
		values.put(RestoreVideoColumns.ENTRY_EXISTS.name, 1);

		if (db.insert("t_restore_video", null, values) < 1) {
			throw new RuntimeException(getString(R.string.message_failed_to_load_backup_detail));
		}
	}

	/**
	 * ユーザデータを挿入します。
	 * @param db DB操作オブジェクト
	 * @param appSource 復元データ
	 * @param mediaSource 復元データ
	 * @param record フィールドの配列
	 */
	private void insertUserAppData(SQLiteDatabase db, RestoreSource appSource, RestoreSource mediaSource, String[] record) {
		// The data count comes from the first t_history_detail row with data group 64, or 0 when
		// there is none. A row is selected only if its entry exists in the app archive or, failing
		// that, in the media archive. Any exception here is caught and that one record is skipped,
		// so it does not abort the load.
		ContentValues values = new ContentValues();
		String packageName = record[1];
		String entryName = AppUtil.toAppDataEntry(record[4]);
		String displayName = record[5];
		values.put(RestoreUserAppDataColumns.PACKAGE_NAME.name, packageName);
		values.put(RestoreUserAppDataColumns.DISPLAY_NAME.name, displayName);

		int dataCount = 0;
		Cursor c = db.query("t_history_detail",
				new String[] { HistoryDetailColumns.DATA_COUNT.name },
				HistoryDetailColumns.DATA_GROUP_TYPE.name + " = ?",
				new String[] { String.valueOf(64) }, null, null, null);
		c.moveToFirst();
		if (c.getCount() != 0) {
			dataCount = c.getInt(0);
		}
		c.close();

		boolean exists = false;
		try {
			if (appSource != null && appSource.exists(entryName)) {
				exists = appSource.exists(entryName);
			} else if (mediaSource != null && mediaSource.exists(entryName)) {
				exists = mediaSource.exists(entryName);
			}

			if (exists) {
				values.put(RestoreUserAppDataColumns.ENTRY_EXISTS.name, 1);
				values.put(RestoreUserAppDataColumns.SELECTED_FLAG.name, 1);
			} else {
				values.put(RestoreUserAppDataColumns.ENTRY_EXISTS.name, 0);
				values.put(RestoreUserAppDataColumns.SELECTED_FLAG.name, 0);
				values.put(RestoreUserAppDataColumns.DATA_COUNT.name, dataCount);
			}
			values.put(RestoreUserAppDataColumns.DATA_COUNT.name, dataCount);

			if (db.insert("t_restore_user_app_data", null, values) < 1) {
				throw new RuntimeException(getString(R.string.message_failed_to_load_backup_detail));
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Cleared so that waiter threads started from onActivityResult hold their tasks until the
	 * activity is resumed again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mIsActiveWindow = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsActiveWindow = true;
	}

	/**
	 * Returns one MergeCursor with the same nine columns per group: a header row (row_type 1) from
	 * a MatrixCursor, followed by that group's item rows (row_type 2). Groups without rows add
	 * nothing, and their cursors are closed here; the caller closes the merged cursor.
	 */
	private MergeCursor getRestoreCursor(SQLiteDatabase db) {
		String[] columns = new String[] { "_id", "group_type", "data_type",
				"row_type", "selected", "display_name", "data_count", "size",
				"error" };
		Cursor curDataSystemApp;
		Cursor curDataUserAppData;
		Cursor curDataUserApp;
		Cursor curDataImage;
		Cursor curDataAudio;
		Cursor curDataVideo;
		{
			// Group types used in column 1: 1 standard app data, 6 user app data, 2 user
			// applications, 3 images, 4 audio, 5 video. getSyncAccountDataList reads column 2 as
			// the data type, 4 as selected and 6 as the data count.
			String sql = "SELECT "
					+ RestoreStandardAppDataColumns._ID.name
					+ ", "
					+ "1" // 標準アプリデータ
					+ ", "
					+ RestoreStandardAppDataColumns.DATA_TYPE.name
					+ ", "
					+ "2" // RowType: Item
					+ ", "
					+ RestoreStandardAppDataColumns.SELECTED_FLAG.name
					+ ", "
					+ RestoreStandardAppDataColumns.DISPLAY_NAME.name
					+ ", "
					+ RestoreStandardAppDataColumns.DATA_COUNT.name
					+ ", null "
					+ ","
					+ RestoreStandardAppDataColumns.ENTRY_EXISTS.name
					+ "  FROM t_restore_standard_app_data"
					+ " ORDER BY " + RestoreStandardAppDataColumns._ID.name;
			curDataSystemApp = db.rawQuery(sql, null);
		}
		{
			String sql = "SELECT "
					+ RestoreUserAppDataColumns._ID.name
					+ ", "
					+ "6"
					+ ", "
					+ "0" // ダミー
					+ " ,"
					+ "2" // RowType: Item
					+ ", "
					+ RestoreUserAppDataColumns.SELECTED_FLAG.name
					+ ", "
					+ RestoreUserAppDataColumns.DISPLAY_NAME.name
					+ ", "
					+ RestoreUserAppDataColumns.DATA_COUNT
					+ ", null"
					+ ", "
					+ RestoreUserAppDataColumns.ENTRY_EXISTS.name
					+ "  FROM t_restore_user_app_data"
					+ " ORDER BY " + RestoreUserAppDataColumns._ID.name;
			curDataUserAppData = db.rawQuery(sql, null);
		}
		{
			String sql = "SELECT "
					+ RestoreUserApplicationColumns._ID.name
					+ ", "
					+ "2"
					+ ", "
					+ "0" // ダミー
					+ " ,"
					+ "2" // RowType: Item
					+ ", "
					+ RestoreUserApplicationColumns.SELECTED_FLAG.name
					+ ", "
					+ RestoreUserApplicationColumns.DISPLAY_NAME.name
					+ ", null, "
					+ RestoreUserApplicationColumns.SIZE.name
					+ ", "
					+ RestoreUserApplicationColumns.ENTRY_EXISTS.name
					+ "  FROM t_restore_user_application"
					+ " ORDER BY "
					+ RestoreUserApplicationColumns._ID.name;
			curDataUserApp = db.rawQuery(sql, null);
		}
		{
			String sql = "SELECT " + RestoreImageColumns._ID.name + ", "
					+ "3" + ", " + "0"
					+ " ,"
					+ "2" // RowType: Item
					+ ", " + RestoreImageColumns.SELECTED_FLAG.name + ", "
					+ RestoreImageColumns.DISPLAY_NAME.name + ", null, "
					+ RestoreImageColumns.SIZE.name + ","
					+ RestoreImageColumns.ENTRY_EXISTS.name
					+ "  FROM t_restore_image"
					+ " ORDER BY " + RestoreImageColumns._ID.name;
			curDataImage = db.rawQuery(sql, null);
		}
		{
			String sql = "SELECT " + RestoreAudioColumns._ID.name + ", "
					+ "4" + ", " + "0"
					+ " ,"
					+ "2" // RowType: Item
					+ ", " + RestoreAudioColumns.SELECTED_FLAG.name + ", "
					+ RestoreAudioColumns.DISPLAY_NAME.name + ", null, "
					+ RestoreAudioColumns.SIZE.name + ", "
					+ RestoreAudioColumns.ENTRY_EXISTS.name
					+ "  FROM t_restore_audio"
					+ " ORDER BY " + RestoreAudioColumns._ID.name;
			curDataAudio = db.rawQuery(sql, null);
		}
		{
			String sql = "SELECT " + RestoreVideoColumns._ID.name + ", "
					+ "5" + ", " + "0"
					+ " ,"
					+ "2" // RowType: Item
					+ ", " + RestoreVideoColumns.SELECTED_FLAG.name + ", "
					+ RestoreVideoColumns.DISPLAY_NAME.name + ", null, "
					+ RestoreVideoColumns.SIZE.name + ", "
					+ RestoreVideoColumns.ENTRY_EXISTS.name
					+ "  FROM t_restore_video"
					+ " ORDER BY " + RestoreVideoColumns._ID.name;
			curDataVideo = db.rawQuery(sql, null);
		}

		List<Cursor> cursors = new ArrayList<Cursor>();
		if (curDataSystemApp.getCount() > 0) {

			// Header rows carry the group type, row_type 1, selected 1 and a localized label;
			// their count, size and error columns are null.
			MatrixCursor curHeaderSystemApp = new MatrixCursor(columns);
			curHeaderSystemApp.addRow(new Object[] { 1,
					1,
					0,
					1, 1,
					getString(R.string.label_system_app_data), null, null, null });
			cursors.add(curHeaderSystemApp);
			cursors.add(curDataSystemApp);
		} else {
			curDataSystemApp.close();
		}
		if (curDataUserAppData.getCount() > 0) {
			MatrixCursor curHeaderUserAppData = new MatrixCursor(columns);
			curHeaderUserAppData.addRow(new Object[] { 1,
					6,
					0,
					1, 1,
					getString(R.string.label_user_app_data), null, null, null });
			cursors.add(curHeaderUserAppData);
			cursors.add(curDataUserAppData);
		} else {
			curDataUserAppData.close();
		}
		if (curDataUserApp.getCount() > 0) {
			MatrixCursor curHeaderUserApp = new MatrixCursor(columns);
			curHeaderUserApp.addRow(new Object[] { 1,
					2,
					0,
					1, 1,
					getString(R.string.label_user_application), null, null, null });
			cursors.add(curHeaderUserApp);
			cursors.add(curDataUserApp);
		} else {
			curDataUserApp.close();
		}

		if (curDataImage.getCount() > 0) {
			MatrixCursor curHeaderImage = new MatrixCursor(columns);
			curHeaderImage.addRow(new Object[] { 1,
					3,
					0,
					1, 1,
					getString(R.string.label_image_data), null, null, null });
			cursors.add(curHeaderImage);
			cursors.add(curDataImage);
		} else {
			curDataImage.close();
		}
		if (curDataAudio.getCount() > 0) {

			MatrixCursor curHeaderAudio = new MatrixCursor(columns);
			curHeaderAudio.addRow(new Object[] { 1,
					4,
					0,
					1, 1,
					getString(R.string.label_audio_data), null, null, null });
			cursors.add(curHeaderAudio);
			cursors.add(curDataAudio);
		} else {
			curDataAudio.close();
		}
		if (curDataVideo.getCount() > 0) {

			MatrixCursor curHeaderVideo = new MatrixCursor(columns);
			curHeaderVideo.addRow(new Object[] { 1,
					5,
					0,
					1, 1,
					getString(R.string.label_video_data), null, null, null });
			cursors.add(curHeaderVideo);
			cursors.add(curDataVideo);
		} else {
			curDataVideo.close();
		}

		return new MergeCursor(cursors.toArray(new Cursor[0]));
	}


	/**
	 * Applies the user's choice from the confirmation screen to every pattern-3 entry, the only
	 * entries that needed confirmation.
	 */
	private void setSyncAccountUserConfirmResult(int restorePatternUserConfirmResult) {
		for (RestorePatternDto dto : mSyncAccountDataList) {
			if (dto.restorePattern == 3) {
				dto.restorePatternUserConfirmResult = restorePatternUserConfirmResult;
			}
		}
	}

	private ImageButton mBtnFomaAllHelp;
	private ImageButton mBtnFomaIndividuallyHelp;
	/**
	 * The import button that started the current import path; requests 34 and 36 use it to decide
	 * the next step.
	 */
	private View mLatestClicked;

	/**
	 * Puts every category's LUMPS files into the import intent, each under its button's extra key;
	 * then contacts need an account, then a calendar, and finally confirmation.
	 */
	private void fomaImportAll() {
		for (Button button : mFomaIndividualButtons) {
			ImportRequest request = (ImportRequest) button.getTag();
			mFomaIntentForImport.putExtra(request.extraKey, new HashSet<File>(
					request.dataFiles.getFiles(FomaDataFiles.FomaBackupType.LUMPS)));
		}
		if (5 <= Build.VERSION.SDK_INT) {
			startFomaSelectAccount();
		} else {
			startFomaSelectCalendar();
		}
	}

	/**
	 * Opens file selection for one category; the chosen files come back under request 36.
	 */
	private void startFomaSelectFile(Button trigger) {
		mLatestClicked = trigger;
		ImportRequest request = (ImportRequest) trigger.getTag();
		Intent intent = new Intent(this, SelectFomaDataActivity.class);
		intent.putExtra(SelectFomaDataActivity.EXTRA_FILES, request.dataFiles);
		startActivityForResult(intent, 36);
	}

	/**
	 * The chosen calendar comes back under request 35.
	 */
	private void startFomaSelectCalendar() {
		Intent intent = new Intent(this, SelectCalendarActivity.class);
		intent.putExtra(SelectCalendarActivity.EXTRA_MESSAGE, getString(R.string.message_select_calendar_for_schedules));
		startActivityForResult(intent, 35);
	}

	/**
	 * The chosen contacts account comes back under request 34.
	 */
	private void startFomaSelectAccount() {
		Intent intent = new Intent(this, SelectPhoneAccountActivity.class);
		intent.putExtra(SelectPhoneAccountActivity.EXTRA_MESSAGE, getString(R.string.message_select_account_for_contacts));
		startActivityForResult(intent, 34);
	}

	/**
	 * True when either backup directory holds an _app_data.zip whose name starts with fileName;
	 * directory 1 is searched before directory 6.
	 */
	private boolean isLocalBackupFile(String fileName) {
		File externalDir = AppUtil.getBackupDataDirectoryOf(1);
		File externalNoRemovableDir = AppUtil
				.getBackupDataDirectoryOf(6);
		File[] files;
		if (externalDir.exists() && externalDir.isDirectory()) {
			files = externalDir.listFiles();
			files = LocalBackupFileScanner.sortByModifiedDesc(files);
			if(files != null && files.length > 0) {
				for(File file : files) {
					if(file.getName().endsWith("_app_data.zip")) {
						if(file.getName().startsWith(fileName)) {
							return true;
						}
					}
				}
			}
		}

		if (externalNoRemovableDir.exists()
				&& externalNoRemovableDir.isDirectory()) {
			files = externalNoRemovableDir.listFiles();
			files = LocalBackupFileScanner.sortByModifiedDesc(files);
			if (files != null && files.length > 0) {
				for (File file : files) {
					if (file.getName().endsWith("_app_data.zip")) {
						if (file.getName().startsWith(fileName)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Decides whether restoring contacts or calendar needs an extra account confirmation. It uses
	 * its own progress dialog, separate from mProgressDialog, and ends by opening request 28 or
	 * dialog 38.
	 */
	private class SyncAccountCheckAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private List<Account> mAccountList;
		private JSDialogFragment mmProgressDialog = null;

		@Override
		protected void onPreExecute() {
			mAccountList = new ArrayList<Account>();
			JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
			builder.setSpinnerVisible(true)
					.setTitleResId(R.string.title_getting_histories)
					.setMessageResId(R.string.message_wait)
					.setCancelable(false);
			mmProgressDialog = builder.create();
			mmProgressDialog.show(getSupportFragmentManager(), TAG);
		}

		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(Void... params) {

			// Collects every account on the device; isRegistDevice later matches backup account
			// names against this list.
			AccountManager accountManager = AccountManager.get(getApplicationContext());

			Account[] accounts = accountManager.getAccounts();
			if (accounts != null) {
				for (Account account : accounts) {
					mAccountList.add(account);
				}
			}
			mSyncAccountDataList = getSyncAccountDataList(mAccountList);

			// true when any pattern is 3, which only a Google account that is registered but not
			// syncing can receive.
			if (mSyncAccountDataList != null) {
				for (RestorePatternDto dto : mSyncAccountDataList) {
					if (dto.restorePattern == 3) {
						return true;
					}
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mmProgressDialog != null) {
				mmProgressDialog.onDismiss(mmProgressDialog.getDialog());
			}

			if (result) {
				Intent intent = new Intent(mContext, CsSyncAccountRestoreConfirmDialogActivity.class);
				intent.putExtra("uid", mUid);
				startActivityForResult(intent, 28);
			} else {
				showMessageDialog(38);
			}
		}

		/**
		 * Scans the staging data for selected, non-empty standard items with data types 1 and 9.
		 * When neither is present it returns null, and no patterns are built.
		 */
		private List<RestorePatternDto> getSyncAccountDataList(List<Account> accountList) {

			boolean contactsExists = false;
			boolean calendarExists = false;

			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			MergeCursor cursor = getRestoreCursor(db);

			if (cursor.moveToFirst()) {
				do {
					int groupType = cursor.getInt(1);
					int dataType = cursor.getInt(2);

					if (groupType == 1
							&& dataType == 1) {
						boolean selected = cursor.getInt(4) == 1;
						int dataCount = cursor.getInt(6);

						if (selected
								&& dataCount != 0) {
							contactsExists = true;
						}
					}

					if (groupType == 1
							&& dataType == 9) {
						boolean selected = cursor.getInt(4) == 1;
						int dataCount = cursor.getInt(6);

						if (selected
								&& dataCount != 0) {
							calendarExists = true;
						}
					}

				} while (cursor.moveToNext());
			}

			cursor.close();

			List<RestorePatternDto> syncAccountDataList = null;

			// The backup archive is opened with the restore_password preference. If no history row
			// exists for mUid, dto is null and the dereference throws; the catch logs it and
			// leaves the list empty.
			if (contactsExists || calendarExists) {
				syncAccountDataList = new ArrayList<RestorePatternDto>();
				try {
					db = mDbHelper.getWritableDatabase();
					HistoryDto dto = getHistory(db, mUid);
					AppDataPackager packager = new AppDataPackager();
					File backupFile = AppUtil.getLocalAppFile(dto.storageType, dto.fileName.split(":")[0]);
					String password = Util.getPref(mContext).getString("restore_password", null);
					LocalZipSource snapshot = LocalZipSource.open(mContext, backupFile, password);

					try {
						if (contactsExists) {
							syncAccountDataList.addAll(packager.getContactsRestorePatternList(snapshot));
						}
						if (calendarExists) {
							syncAccountDataList.addAll(packager.getCalendarRestorePatternList(snapshot));
						}
					} finally {
						snapshot.terminate();
					}

				} catch (Exception e) {
					Log.e(TAG, "", e);
				}

				// Pattern per account: 4 for a syncable account type that is not a Google account;
				// otherwise, if the name is on the device, 4 for a Google account that is syncing,
				// 3 for one that is not, and 2 for any other; 1 when the name is not on the
				// device.
				for (RestorePatternDto restorePatternDto : syncAccountDataList) {
					String accountType = restorePatternDto.accountType;
					String accountName = restorePatternDto.accountName;
					if (isSyncAccount(restorePatternDto.type == 1, accountType, accountName) && !isGoogleAccount(accountType, accountName)) {
						restorePatternDto.restorePattern = 4;
					} else if (isRegistDevice(accountList, accountName)) {
						if (isGoogleAccount(accountType, accountName)) {
							if (isSynchronizing(restorePatternDto.type == 1, accountName, accountType)) {
								restorePatternDto.restorePattern = 4;
							} else {
								restorePatternDto.restorePattern = 3;
							}
						} else {
							restorePatternDto.restorePattern = 2;
						}
					} else {
						restorePatternDto.restorePattern = 1;
					}
				}
			}

			return syncAccountDataList;
		}

		/**
		 * Syncing means the master sync switch and this account's auto-sync for the authority are
		 * both on. Contacts use com.android.contacts; calendar uses com.android.calendar from API
		 * 8 on and "calendar" before that.
		 */
		@SuppressLint("NewApi")
		private boolean isSynchronizing(boolean isContacts,
				String accountName, String accountType) {
			boolean isSync = true;
			if (isContacts) {
				Account account = new Account(accountName, accountType);
				if (ContentResolver.getMasterSyncAutomatically() && ContentResolver.getSyncAutomatically(account, "com.android.contacts")) {
					isSync = true;
				} else {
					isSync = false;
				}
			} else {
				if (14 <= Build.VERSION.SDK_INT) {
					Account account = new Account(accountName, accountType);
					if (ContentResolver.getMasterSyncAutomatically() && ContentResolver.getSyncAutomatically(account, "com.android.calendar")) {
						isSync = true;
					} else {
						isSync = false;
					}
				} else if (8 <= Build.VERSION.SDK_INT) {
					Account account = new Account(accountName, accountType);
					if (ContentResolver.getMasterSyncAutomatically() && ContentResolver.getSyncAutomatically(account, "com.android.calendar")) {
						isSync = true;
					} else {
						isSync = false;
					}
				} else {
					Account acc = new Account(accountName, accountType);
					if (ContentResolver.getMasterSyncAutomatically() && ContentResolver.getSyncAutomatically(acc, "calendar")) {
						isSync = true;
					} else {
						isSync = false;
					}
				}

			}
			return isSync;
		}

		/**
		 * Compares account names only, so an account with the same name but a different type still
		 * counts as registered.
		 */
		@SuppressLint("NewApi")
		private boolean isRegistDevice(List<Account> accountList,
				String accountName) {
			boolean isRegist = false;
			if (accountList != null && accountList.size() != 0) {
				for (Account account : accountList) {
					if (account.name.equals(accountName)) {
						isRegist = true;
						break;
					}
				}
			}
			return isRegist;
		}

		private boolean isGoogleAccount(String accountType,
				String accountName) {
			boolean check = false;
			if (!TextUtils.isEmpty(accountType) && accountType.endsWith("com.google")) {
				if (!TextUtils.isEmpty(accountName) && accountName.endsWith("@gmail.com")) {
					check = true;
				}
			}
			return check;
		}

		/**
		 * Delegates to AccountUtilAPI5 with the same authority choice as isSynchronizing; only the
		 * account type is checked, not the name.
		 */
		private boolean isSyncAccount(boolean isContacts, String accountType, String accountName) {
			AccountUtilAPI5 accountUtil = null;

			if (isContacts) {
				accountUtil = new AccountUtilAPI5(getApplicationContext());
				return accountUtil.isSyncableAccount("com.android.contacts", accountType);
			} else if (14 <= Build.VERSION.SDK_INT) {
				accountUtil = new AccountUtilAPI5(getApplicationContext());
				return accountUtil.isSyncableAccount("com.android.calendar", accountType);
			} else if (8 <= Build.VERSION.SDK_INT) {
				accountUtil = new AccountUtilAPI5(getApplicationContext());
				return accountUtil.isSyncableAccount("com.android.calendar", accountType);
			} else {
				accountUtil = new AccountUtilAPI5(getApplicationContext());
				return accountUtil.isSyncableAccount("calendar", accountType);
			}
		}

		/**
		 * Returns the first t_history row for the uid, or null when there is none. Columns are
		 * read in the order of the explicit projection.
		 */
		private HistoryDto getHistory(SQLiteDatabase db, String uid) {

			Cursor cursor = null;

			try {
				cursor = db.query("t_history",
						new String[] { HistoryColumns._ID.name, HistoryColumns.UID.name,
								HistoryColumns.STORAGE_TYPE.name, HistoryColumns.BACKUP_TYPE.name,
								HistoryColumns.FILE_NAME.name, HistoryColumns.FILE_SIZE.name,
								HistoryColumns.START_DATETIME.name, HistoryColumns.ELAPSED_TIME.name,
								HistoryColumns.RESULT_FLAG.name, HistoryColumns.RESULT_MESSAGE.name,
								HistoryColumns.FILE_EXIST_FLAG.name},
						HistoryColumns.UID.name + " = ?", new String[] { uid }, null, null, null);
				HistoryDto history = null;
				if (cursor.moveToFirst()) {
					history = new HistoryDto();
					history.id = cursor.getLong(0);
					history.uid = cursor.getString(1);
					history.storageType = cursor.getInt(2);
					history.backupType = cursor.getInt(3);
					history.fileName = cursor.getString(4);
					history.fileSize = cursor.getLong(5);
					history.startDatetime = cursor.getLong(6);
					history.elapsedTime = cursor.getLong(7);
					history.resultFlag = cursor.getInt(8);
					history.resultMessage = cursor.getString(9);
				}
				return history;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

	}
}
