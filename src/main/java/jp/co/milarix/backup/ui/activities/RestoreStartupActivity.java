/*
 * Runs the first restore stage: a background transaction clears earlier restore records for the
 * uid, copies the backup's history row into a new history entry, and queues the selected user
 * application packages. Packages are then handled one at a time. Each APK is extracted from the
 * backup zip into one shared temp file and passed to the system installer, and request codes
 * coming back through onActivityResult, plus the awaitingResult check in onResume, move the queue
 * forward. When the queue is empty, FinishRestoreTask records the counts and opens a progress or
 * result screen.
 */
package jp.co.milarix.backup.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.dao.HistoryDetailV2Dao;
import jp.co.milarix.backup.dao.HistoryV2Dao;
import jp.co.milarix.backup.dao.RestoreBackupMediaFileDao;
import jp.co.milarix.backup.dao.RestoreMetaFileDao;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.log.LogException;
import jp.co.milarix.backup.log.LogManager;
import jp.co.milarix.backup.log.LogWriter;
import jp.co.milarix.backup.schema.AppDataItems;
import jp.co.milarix.backup.schema.HistoryTable;
import jp.co.milarix.backup.schema.PackageEntryTable;
import jp.co.milarix.backup.schema.SelectableEntryTable;
import jp.co.milarix.backup.ui.activities.easy.ImportProgressActivity;
import jp.co.milarix.backup.ui.activities.easy.ImportResultActivity;
import jp.co.milarix.backup.ui.activities.pc.PcRestoreProgressActivity;
import jp.co.milarix.backup.ui.activities.pc.PcRestoreResultActivity;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.LocalZipSource;
import jp.co.milarix.common.CursorHelper;
import jp.co.milarix.common.IoUtils;

public class RestoreStartupActivity extends Activity {
	private static final String LOG_TAG = RestoreStartupActivity.class.getSimpleName();

	/**
	 * Only the store page gets a named code; the other literal codes are 1 for the installer, 4
	 * for security settings and 1000 for the import screen.
	 */
	private static final int REQUEST_SEARCH_MARKET = 2;

	private static final int DIALOG_PROGRESS_EXTRACT = 1;
	private static final int DIALOG_CONFIRM_NON_MARKET = 2;

	/**
	 * Read from the incoming intent and forwarded to the import screen under the key "extra_hash".
	 */
	public static final String EXTRA_HASH_KEY = LOG_TAG + "EXTRA_HASH";
	protected String restoreUid;

	private String pcAppPath, pcMediaPath;

	private boolean pcConnection;
	private boolean easyTransfer;
	private boolean compressIfNeed;
	private boolean needSetAutoBackup;
	private String restoreChargeId;
	/**
	 * Installed state of a package just before its installer opens, keyed by package name, with
	 * null when it was not installed; case 1 of handleActivityResult removes the entry.
	 */
	protected final Map<String, ApplicationInfo> appInfos = new HashMap<String, ApplicationInfo>();
	protected final Handler handler = new Handler();
	protected HistoryDto history;

	/**
	 * totalCount is the number of selected packages, including this app; pendingInstallCount and
	 * skippedCount split the outcomes and are written to the history detail row.
	 */
	protected int totalCount;
	protected int pendingInstallCount;
	protected int skippedCount;
	protected LogWriter logger;
	/**
	 * Head of the queue is the package being worked on; it is only removed once its outcome is
	 * known.
	 */
	protected Queue<String> pendingPackages;

	/**
	 * Set by every startActivityForResult and cleared in onActivityResult, which runs before
	 * onResume, so onResume sees true only when no result arrived.
	 */
	protected boolean awaitingResult;

	private boolean cloudManager = false;
	private File backupAppDataFile = null;
	private File backupMediaFile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(false);

		Intent intent = getIntent();
		restoreUid = intent.getStringExtra("jp.co.milarix.backup.ApkRestoreActivity_uid");
		pcConnection = intent.getBooleanExtra("pc_connection", false);
		pcAppPath = intent.getStringExtra("pc_app_path");
		pcMediaPath = intent.getStringExtra("pc_media_path");
		backupAppDataFile = (File)intent.getSerializableExtra("backup_app_data_file");
		backupMediaFile = (File)intent.getSerializableExtra("backup_media_file");
		cloudManager = intent.getBooleanExtra("cloud_manager",false);
		easyTransfer = intent.getBooleanExtra("extra_easy_transfer", false);
		compressIfNeed = intent.getBooleanExtra("extra_compress_if_need", false);
		needSetAutoBackup = intent.getBooleanExtra("extra_need_setting_auto_backup", false);
		restoreChargeId = intent.getStringExtra("restore_data_charge_id");

		// The log is truncated so each run starts empty; if opening fails, logger stays null and
		// the log methods do nothing.
		File logFile = BackupUtils.getTempFile(this, "recovery.log");
		try {
			logger = LogManager.open(logFile);
		} catch (LogException e) {
			Log.e(LOG_TAG, "failed to get logger.", e);
		}
		if (logger != null) {
			logger.truncate();
		}

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				// Reset on the UI thread before the background work, because loadRestorePackages
				// adds to skippedCount.
				totalCount = 0; pendingInstallCount = 0; skippedCount = 0;
			}

			@Override
			protected Void doInBackground(Void... params) {
				final BackupDbOpenHelper helper = BackupDbOpenHelper.getDatabase(easyTransfer);
				SQLiteDatabase db = helper.getWritableDatabase();
				// Clearing, history insert and package load commit together; an exception skips
				// setTransactionSuccessful, so endTransaction rolls all three back.
				db.beginTransaction();
				try {
					// clear data.
					clearRestoreData(db, restoreUid);

					// insert history.
					history = loadHistory(db, restoreUid);
					// The copied row gets the current time as its start and 0 as its elapsed time;
					// the returned id replaces the loaded one in history.
					history.id = HistoryV2Dao.insertHistory(db,
							history.uid,
							history.storageType,
							history.backupType,
							history.scheduleFlag,
							history.fileName,
							history.fileSize,
							System.currentTimeMillis(),
							0L,
							history.resultFlag,
							history.resultMessage,
							history.fileExistFlag);

					// load apps to restore.
					pendingPackages = new LinkedList<String>(loadRestorePackages(db));

					// Example: three selected packages, one of them this app, give 2 queued plus 1
					// skipped, so totalCount is 3.
					totalCount = pendingPackages.size() + skippedCount;
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs on the UI thread after the commit and starts the per-package loop.
				processNextPackage();
			}

		}.execute((Void)null);
	}

	protected String processNextPackage() {
		// peek rather than poll, so when the user comes back from security settings the same
		// package is tried again.
		final String nextPackage = pendingPackages.peek();
		if (nextPackage != null) {
			if (isNonMarketInstallAllowed()) {
				new ExtractApkTask(nextPackage).execute((Void)null);
			} else {
				showDialog(DIALOG_CONFIRM_NON_MARKET);
			}
		} else {
			new FinishRestoreTask(null).execute((Void)null);
		}
		return nextPackage;
	}

	protected void openSecuritySettings() {
		// Request code 4 only calls processNextPackage, which reads the setting again.
		startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), 4);
	}

	protected void installApk(String targetPackage, File apk) {
		// Stored before launching so case 1 can tell a new install from an app that was already
		// there.
		appInfos.put(targetPackage, getInstalledAppInfo(targetPackage));
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider
					.getUriForFile(getApplicationContext(), "jp.co.milarix.backup.fileprovider", apk);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else {
			uri = Uri.parse("file://" + apk.getAbsolutePath());
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivityForResult(intent, 1);
	}
	protected void openMarketPage(String targetPackage) {
		String marketUrl = "market://details?id=" + targetPackage;
		startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)), REQUEST_SEARCH_MARKET);
	}
	protected void startPcRestoreProgress() {
		Intent intent = new Intent(getApplication(), PcRestoreProgressActivity.class);
		intent.putExtra("uid", restoreUid);
		intent.putExtra("pc_app_path", pcAppPath);
		intent.putExtra("pc_media_path", pcMediaPath);
		startActivity(intent);

	}

	private void startRestoreProgress() {
		Intent intent = new Intent(getApplication(), RestoreProgressActivity.class);
		intent.putExtra("uid", restoreUid);
		intent.putExtra("backup_app_data_file",backupAppDataFile);
		intent.putExtra("backup_media_file",backupMediaFile);
		intent.putExtra("cloud_manager",cloudManager);
		intent.putExtra("extra_need_setting_auto_backup", needSetAutoBackup);
		startActivity(intent);
	}

	private void startImportProgress() {
		Intent intent = new Intent(getApplication(), ImportProgressActivity.class);
		intent.putExtra("uid", restoreUid);
		// Optional extras are copied only when present, so the import screen sees absent keys
		// instead of defaults.
		if (getIntent().hasExtra(EXTRA_HASH_KEY)) {
			intent.putExtra("extra_hash", getIntent().getStringExtra(EXTRA_HASH_KEY));
		}
		if (getIntent().hasExtra("extra_transaction")) {
			intent.putExtra("extra_transaction", getIntent().getLongExtra("extra_transaction", Long.MIN_VALUE));
		}
		if (getIntent().hasExtra("extra_user_token")) {
			intent.putExtra("extra_user_token", getIntent().getStringExtra("extra_user_token"));
		}
		intent.putExtra("extra_compress_if_need", getIntent().getBooleanExtra("extra_compress_if_need", false));
		intent.putExtra("restore_data_charge_id", restoreChargeId);
		// Started for result 1000: this activity stays open and passes the import screen's result
		// back to its own caller.
		startActivityForResult(intent, 1000);
	}

	protected void startPcRestoreResult(){
		Intent intent = new Intent(getApplication(),PcRestoreResultActivity.class);
		intent.putExtra("uid", restoreUid);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	private void startImportResult() {
		final Intent intent = new Intent(getApplication(), ImportResultActivity.class);
		// Only reached when FinishRestoreTask returns false, so the error flag is always set.
		intent.putExtra("extra_has_error", true);
		intent.putExtra("extra_compress_if_need", compressIfNeed);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	private void startRestoreResult() {
		final Intent intent = new Intent(getApplication(), RestoreResultActivity.class);
		intent.putExtra("uid", restoreUid);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		awaitingResult = true;
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		awaitingResult = false;
		// Handling runs in a later message on the main thread instead of inside the callback.
		handler.post(new Runnable() {
			@Override
			public void run() {
				handleActivityResult(requestCode, resultCode, data);
			}
		});
	}
	private void handleActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_SEARCH_MARKET:
			// None of these requests removes a package: code 2 follows case 1, which already
			// polled, and code 4 comes back from settings to retry the head.
			case 3:
			case 4:
				processNextPackage();
				return;

			case 1:
				// The temp APK is deleted whatever the installer's outcome.
				getApkTempFile().delete();

				final String targetPackage = pendingPackages.poll();
				final ApplicationInfo beforeApp = appInfos.remove(targetPackage);
				final ApplicationInfo afterApp = getInstalledAppInfo(targetPackage);
				// Example: absent before and present after counts as a pending install and opens
				// the store page; already installed, or still absent, counts as skipped and moves
				// on.
				if (beforeApp == null && afterApp != null) {
					++pendingInstallCount;
					openMarketPage(targetPackage);
				} else {
					++skippedCount;
					processNextPackage();
				}
				return;
			case 1000:
				setResult(resultCode, data);
				finish();
				return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resuming with the flag still set means the last launch delivered no result, so the head
		// package is counted as skipped and dropped.
		if (awaitingResult) {
			awaitingResult = false;
			++skippedCount;
			pendingPackages.poll();
			processNextPackage();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is not passed to the superclass, so it cannot close the screen during the restore.
		case KeyEvent.KEYCODE_BACK:
			return false;

		default:
			return super.onKeyDown(keyCode, event);
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_PROGRESS_EXTRACT:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.message_extracting_packages));
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable, so the spinner stays until onPostExecute of ExtractApkTask dismisses
			// it.
			progress.setCancelable(false);
			return progress;

		case DIALOG_CONFIRM_NON_MARKET:
			return new AlertDialog.Builder(this)
					.setTitle(R.string.title_confirm)
					.setMessage(R.string.message_allow_non_market_app)
					.setCancelable(false)
					.setPositiveButton(R.string.button_settle, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							openSecuritySettings();
						}
					})
					.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel counts every remaining package as skipped and empties the
							// queue, so processNextPackage goes straight to FinishRestoreTask.
							skippedCount += pendingPackages.size();
							pendingPackages.clear();
							processNextPackage();
						}
					})
					.create();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Removes detail, history and user app data rows of any earlier run with this uid, so the new
	 * entries are not added next to old ones.
	 */
	protected void clearRestoreData(SQLiteDatabase db, String uid) {
		HistoryDetailV2Dao.deleteHistoryDetailsV2(
				db,
				uid
		);
		HistoryV2Dao.deleteHistory(
				db,
				uid
		);
		db.delete("t_history_user_app_data2", AppDataItems.UID + " = ?", new String[] { uid });
	}

	/**
	 * Returns the first matching history row, or null when the uid has none.
	 */
	protected HistoryDto loadHistory(SQLiteDatabase db, String uid) {
		Cursor c = db.query("t_history", new String[] {
						HistoryTable.id.name,
						HistoryTable.uid.name,
						HistoryTable.storageType.name,
						HistoryTable.backupType.name,
						HistoryTable.fileName.name,
						HistoryTable.fileSize.name,
						HistoryTable.startDatetime.name,
						HistoryTable.elapsedTime.name,
						HistoryTable.resultFlag.name,
						HistoryTable.resultMessage.name,
						HistoryTable.fileExistFlag.name,
				},
				HistoryTable.uid.name + " = ?",
				new String[] { uid }, null, null, null);
		try {
			if (c.moveToFirst()) {
				HistoryDto dto = new HistoryDto();
				// The counter follows the projection order, so reordering the projection means
				// reordering these reads.
				int column = 0;
				dto.id = c.getLong(column++);
				dto.uid = c.getString(column++);
				dto.storageType = c.getInt(column++);
				dto.backupType = c.getInt(column++);
				dto.fileName = c.getString(column++);
				dto.fileSize = c.getLong(column++);
				dto.startDatetime = c.getLong(column++);
				dto.elapsedTime = c.getLong(column++);
				dto.resultFlag = c.getInt(column++);
				dto.resultMessage = c.getString(column++);
				dto.fileExistFlag = c.getInt(column++);
				return dto;
			}
		} finally {
			c.close();
		}
		return null;
	}

	protected List<String> loadRestorePackages(SQLiteDatabase db) {
		// Only rows whose selected flag is 1 are loaded.
		Cursor c = db.query("t_restore_user_application", new String[] {
						PackageEntryTable.id.name,
						PackageEntryTable.packageName.name,
				},
				PackageEntryTable.selectedFlag + " = ?",
				new String[] { Integer.toString(1) }, null, null, null);
		try {
			List<String> packages = new ArrayList<String>();
			while (c.moveToNext()) {
				// Index 1 is the package name because the projection is id then package name.
				String packageName = c.getString(1);
				// This app is never reinstalled; it is counted as skipped so it still appears in
				// totalCount.
				if (packageName.equals("jp.co.milarix.backup")) {
					Log.i(LOG_TAG, String.format("skip my package - %s", packageName));
					++skippedCount;
					continue;
				}
				packages.add(packageName);
			}
			return packages;
		} finally {
			c.close();
		}
	}

	/**
	 * A non-null failedApp sets the failure count to 1 and stores the text; ExtractApkTask passes
	 * an error message here.
	 */
	protected void recordRestoreLog(SQLiteDatabase db, String failedApp) {
		// insert restore log.
		HistoryDetailV2Dao.insertHistoryDetailV2(
				db,
				restoreUid,
				4,
				2,
				totalCount,
				null,
				pendingInstallCount,
				skippedCount,
				failedApp != null ? 1 : 0,
				failedApp,
				0,
				0
		);
	}

	/**
	 * Returns true at the first source with work: selected rows in any of the six tables, then
	 * meta files, then media files.
	 */
	protected boolean hasPendingRestoreData(SQLiteDatabase db) {
		final String TABLES[] = {
				"t_restore_standard_app_data",
				"t_restore_audio",
				"t_restore_image",
				"t_restore_video",
				"t_restore_user_app_data",
				"t_restore_document",
		};
		final String SELECTED_COND = SelectableEntryTable.selectedFlag + " = ?";
		final String[] SELECTED_COND_ARGS = new String[] { String.valueOf(1) };

		// check standard and extra data.
		for (String table : TABLES) {
			if (CursorHelper.countRows(db, table, SELECTED_COND, SELECTED_COND_ARGS) > 0) {
				return true;
			}
		}

		// check meta files.
		if (0 < RestoreMetaFileDao.countAll(db)) {
			return true;
		}

		// check restore media files.
		if (0 < RestoreBackupMediaFileDao.countRestoreBackupMediaFiles(db)) {
			return true;
		}

		return false;
	}

	protected File getApkTempFile() {
		// One fixed file is reused for every package, which works because packages are handled one
		// at a time and each install result deletes it.
		File dir = new File(Environment.getExternalStorageDirectory(), "jsbackup/temp/.apk");
		dir.mkdirs();
		return new File(dir, "apk.temp");
	}

	/**
	 * Returns null when the package is not installed, which case 1 uses as the before and after
	 * state.
	 */
	protected ApplicationInfo getInstalledAppInfo(String packageName) {
		PackageManager pm = getPackageManager();
		try {
			return pm.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	protected class FinishRestoreTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Holds a failure message, or null when the queue finished normally.
		 */
		final String packageName;

		FinishRestoreTask(String packageName) {
			this.packageName = packageName;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			SQLiteDatabase db = BackupDbOpenHelper.getDatabase(easyTransfer).getWritableDatabase();

			// insert restore log.
			if (totalCount > 0) {
				recordRestoreLog(db, packageName);
			}

			// On failure the result is false, so a result screen opens instead of a progress
			// screen.
			if (packageName != null) {
				logFailure();
				return false;
			}

			boolean result = hasPendingRestoreData(db);
			// The success line is logged only when other restore data is pending and packages were
			// selected.
			if (result && totalCount > 0) {
				logSuccess();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean goRestoreProgressActivity) {
			// Example: easyTransfer false, pcConnection true and a true result open
			// PcRestoreProgressActivity and finish this activity.
			if (goRestoreProgressActivity) {
				if(easyTransfer){
					// No finish here, because the result from request 1000 is still awaited.
					startImportProgress();
				}else if (pcConnection) {
					startPcRestoreProgress();
					finish();
				}else {
					startRestoreProgress();
					finish();
				}
			} else {
				if(easyTransfer){
					startImportResult();
					finish();
				}else if (pcConnection) {
					startPcRestoreResult();
					finish();
				} else {
					startRestoreResult();
					finish();
				}
			}
		}
	}

	/**
	 * Returns false without a logger; otherwise returns what BackupUtils.writeLog reports.
	 */
	protected boolean logSuccess() {
		if (logger == null) {
			return false;
		}

		String enti = getString(R.string.label_user_application);
		final String message = getString(R.string.format_backup_log,
				enti, totalCount, getString(R.string.word_success));
		return BackupUtils.writeLog(logger, "SUCCESS", message);
	}

	protected boolean logFailure() {
		if (logger == null) {
			return false;
		}

		String enti = getString(R.string.label_user_application);
		final String message = getString(R.string.format_backup_log,
				enti, totalCount, getString(R.string.word_failure));
		return BackupUtils.writeLog(logger, "FAILURE", message);
	}

	protected class ExtractApkTask extends AsyncTask<Void, Void, File> {

		final String packageName;

		ExtractApkTask(String packageName) {
			this.packageName = packageName;
		}

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_PROGRESS_EXTRACT);
		}

		@Override
		protected File doInBackground(Void... params) {
			// get backup file.
			File F = null;
			// An explicit backup file passed in the intent takes priority; otherwise the zip is
			// found from the history's storage type and file name.
			if(backupMediaFile==null) {
				F = BackupUtils.getMediaZipFile(history.storageType, history.fileName);
			}else{
				F = backupMediaFile;
			}
			final File zipFile = F;

			// get encrypted key.
			String key = BackupApplication.archivePassword;

			// open source.
			try (InputStream apk = LocalZipSource.openZipWithPassword(RestoreStartupActivity.this, zipFile, key).getLocalSource(BackupUtils.getApkPath(packageName))) {
				File out = getApkTempFile();
				// Removes any leftover copy before writing the new APK.
				out.delete();

				// restore apk and return file.
				try (FileOutputStream os = new FileOutputStream(out)) {
					IoUtils.copy(apk, os);
				}
				return out;
			} catch (Exception e) {
				Log.e(LOG_TAG, String.format("failed to restore apk file - %s", zipFile.getAbsolutePath()), e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(File result) {
			dismissDialog(DIALOG_PROGRESS_EXTRACT);
			if (result != null) {
				installApk(packageName, result);
			} else {
				// An extraction failure ends the whole loop: remaining queued packages are not
				// tried and the run reports failure.
				new FinishRestoreTask(getString(R.string.message_error))
				.execute((Void)null);
			}
		}


	}


	protected boolean isNonMarketInstallAllowed() {
		try {
			// Secure.getInt throws when the setting is missing, so the System table is read
			// instead, with 1 as its default, so a setting missing from both tables counts as
			// allowed.
			int installNonMarket = Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS);
			return installNonMarket == 1;
		} catch (Settings.SettingNotFoundException e1) {
			int installNonMarket = Settings.System.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
			return installNonMarket == 1;
		}
	}

}
