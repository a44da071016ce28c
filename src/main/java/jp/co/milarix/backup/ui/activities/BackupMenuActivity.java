/*
 * Lets the user review and start a backup. onCreate builds or restores an OnMemoryBackupInfo kept
 * in the data binding, and every later step reads it back through binding.getBackupInfo().
 * startBackupFlow runs an ordered chain of checks: an account check for mode 14, Wi-Fi
 * confirmation, two storage cautions, then PreBackupCheckTask and the capacity check in
 * BackupStartTask. Each check either shows a dialog by type number or hands off to the next one.
 * Dialog answers come back through onPositiveResult and onNegativeResult, and child activities
 * through onActivityResult request codes 5 to 9. The chain ends in launchBackupService, which
 * starts BackupService in the foreground and opens BackupProgressActivity with the same extras.
 */
package jp.co.milarix.backup.ui.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.co.milarix.backup.BackupConstants;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.dao.BackupAudioDao;
import jp.co.milarix.backup.dao.BackupCloudStoragePriorityDao;
import jp.co.milarix.backup.dao.BackupDao;
import jp.co.milarix.backup.dao.BackupGroupStateDao;
import jp.co.milarix.backup.dao.DocumentDao;
import jp.co.milarix.backup.dao.ImageDao;
import jp.co.milarix.backup.dao.StandardAppDataDao;
import jp.co.milarix.backup.dao.UserAppDataDao;
import jp.co.milarix.backup.dao.UserApplicationDao;
import jp.co.milarix.backup.dao.VideoDao;
import jp.co.milarix.backup.databinding.BackupMenuBinding;
import jp.co.milarix.backup.dto.BackupDto;
import jp.co.milarix.backup.dto.BackupCloudStoragePriorityDto;
import jp.co.milarix.backup.schema.BackupCategory;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.ui.dialog.UnlinkDBoxDialogActivity;
import jp.co.milarix.backup.ui.dialog.WifiConfirmBackupDialogActivity;
import jp.co.milarix.backup.util.AutoUploadUtil;
import jp.co.milarix.backup.util.BackupDataSelectState;
import jp.co.milarix.backup.util.BackupMenuUtil2;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.CloudInfo;
import jp.co.milarix.backup.util.ImageCompressUtil;
import jp.co.milarix.backup.util.MediaListCache;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.backup.util.OnMemoryBackupInfo;
import jp.co.milarix.backup.util.SdCardStorage;
import jp.co.milarix.backup.util.SmsDefaultUtil;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.common.ContextUtils;

public class BackupMenuActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {
	/**
	 * Every task and query in this class takes its SQLiteDatabase from this one helper, which is
	 * obtained when the activity is constructed.
	 */
	private final InternalBackupDatabase dbHelper = BackupDbOpenHelper.getDatabase(false);
	private BackupMenuBinding binding;
	/**
	 * Created when the activity is constructed. The receiver callback and launchBackupService post
	 * work through it instead of running that work directly.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * A single instance, so onDestroy unregisters the same object that startMediaScanOrBackup
	 * registered.
	 */
	private final MediaScanReceiver mediaScanReceiver = new MediaScanReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.backup_menu_activity);
		binding.setActivity(this);
		setupToolbar(R.string.title_backup, true);

		// A restored instance reuses the saved backup info and skips the history setup below, so
		// recreating the activity adds no new history row.
		if (savedInstanceState != null) {
			OnMemoryBackupInfo backupInfo = savedInstanceState.getParcelable("onMemoryBackupInfo");
			binding.setBackupInfo(backupInfo);
		} else if (isRetryFlagExtra()) {
			// Retry path: on SDK 23 or later, when the backup has selected standard app data of
			// type 3 or 11 and another app holds the SMS default, dialog 124 is shown first. Its
			// positive button requests the SMS default with request code 6, and onActivityResult
			// then resumes the retry.
			if (23 <= Build.VERSION.SDK_INT && hasStandardAppData(getBackupIdExtra())
					&& SmsDefaultUtil.isAnotherSmsDefault(this)) {
				showMessage(124);
			} else {
				startBackupFromExtras();
			}
		} else if (isCompressionConfirmExtra()) {
			// Compression-confirm path: compression is enabled, default info for mode 14 is built,
			// and startBackupFlow runs at once without waiting for the user.
			ImageCompressUtil.setCompressionEnabled(context, true);
			loadDefaultBackupInfo(dbHelper.getWritableDatabase());
			startBackupFlow();
		} else {
			if (isRecommendedBackupExtra()) {
				ImageCompressUtil.setCompressionEnabled(context, true);
			}
			// Default path: the history saved as the default settings, if BackupDao.findById
			// returns one, supplies the storage mode and the per-category selections.
			BackupDto backupHistory = loadRecommendedBackup();
			Long recommendedBackupHistoryId = (backupHistory != null) ? backupHistory._id : null;
			int mode = resolveStorageType(backupHistory);
			// The path is a 14-digit yyyyMMddHHmmss string, which also names the new history row.
			String path = currentTimestamp();

			SQLiteDatabase db = dbHelper.getWritableDatabase();

			// Cleanup runs before the new history row is inserted, so the loop in clearOldBackups
			// never sees that row.
			clearOldBackups(context, db, recommendedBackupHistoryId);

			long backupId = BackupMenuUtil2.addBackupHistory(context, db, mode, path, 0);
			// Without a recommended history, every category selection stays 0.
			int contact = 0;
			int image = 0;
			int sms = 0;
			int callLog = 0;
			int media = 0;
			int application = 0;
			if (recommendedBackupHistoryId != null) {
				contact = BackupMenuUtil2.getSelectionStatus(db, 2, recommendedBackupHistoryId);
				// The force-select-image extra leaves image at 0 instead of copying the saved
				// selection.
				if (!isForceSelectImageExtra()) {
					image = BackupMenuUtil2.getSelectionStatus(db, 8, recommendedBackupHistoryId);
				}
				sms = BackupMenuUtil2.getSelectionStatus(db, 32, recommendedBackupHistoryId);
				callLog = BackupMenuUtil2.getSelectionStatus(db, 16, recommendedBackupHistoryId);
				media = BackupMenuUtil2.getSelectionStatus(db, 128, recommendedBackupHistoryId);
				application = BackupMenuUtil2.getSelectionStatus(db, 64, recommendedBackupHistoryId);
			}
			ArrayList<CloudInfo> clouds = new ArrayList<>();
			// Clouds are copied in the priority order the DAO returns.
			for (BackupCloudStoragePriorityDto cloud : BackupCloudStoragePriorityDao.queryOrderByPriority(db)) {
				clouds.add(new CloudInfo(cloud.serviceType, cloud.accountName));
			}
			OnMemoryBackupInfo onMemoryBackupInfo = new OnMemoryBackupInfo(backupId, mode, path,
					new BackupDataSelectState(contact, 3), new BackupDataSelectState(image,
					3), new BackupDataSelectState(sms, 3), new BackupDataSelectState(callLog,
					3), new BackupDataSelectState(media, 3), new BackupDataSelectState(application,
					3), recommendedBackupHistoryId, clouds);
			binding.setBackupInfo(onMemoryBackupInfo);
			// Unlike the retry path, this SMS check does not depend on the backup's app data.
			if (23 <= Build.VERSION.SDK_INT && SmsDefaultUtil.isAnotherSmsDefault(this)) {
				showMessage(124);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.backup_menu_setting, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		switch (requestCode) {
			// Code 6 returns from the SMS default request. If this app is now the default, a retry
			// resumes. If it is not, the screen closes through this class's finish(), which
			// restores the SMS default on SDK 23 or later.
			case 6:
				if (SmsDefaultUtil.isThisAppSmsDefault(context)) {
					if (isRetryFlagExtra()) {
						startBackupFromExtras();
					}
				} else {
					finish();
					return;
				}
				break;
			// Code 8 returns from WifiConfirmBackupDialogActivity. Item 0 goes on to the capacity
			// check. Item 1 opens the Wi-Fi settings and leaves this screen open without starting
			// a backup.
			case 8:
				if (resultCode == RESULT_OK) {
					int selectedItem = data.getIntExtra("extra_selected_item", -1);
					if (selectedItem == 0) {
						final SQLiteDatabase db = dbHelper.getWritableDatabase();
						OnMemoryBackupInfo backupInfo = binding.getBackupInfo();
						new BackupStartTask(context, db, backupInfo).execute();
					} else if (selectedItem == 1) {
						startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					}
				}
				break;
			// Code 9 returns from CloudCapacityShortageActivity. Result 1 continues exactly as
			// BackupStartTask does for its case 1, and result 2 opens the detail settings instead.
			case 9:
				if (resultCode == 1) {
					OnMemoryBackupInfo backupInfo = binding.getBackupInfo();
					boolean enableCheck = binding.checkBox.getVisibility() == View.VISIBLE
							&& binding.checkBox.isChecked();
					if (enableCheck) {
						final SQLiteDatabase db = dbHelper.getWritableDatabase();
						new StorageCheckTask(context, db, backupInfo).execute();
					} else {
						startBackupWithInfo(backupInfo);
					}
				} else if (resultCode == 2) {
					openDetailSettings();
				}
				break;
			// Code 7 returns from the detail settings. The edited info replaces the bound one, and
			// a cancel closes this screen.
			case 7:
				if (resultCode == RESULT_OK) {
					OnMemoryBackupInfo backupInfo = data
							.getParcelableExtra("EXTRA_ON_MEMORY_BACKUP_INFO");
					binding.setBackupInfo(backupInfo);
				} else {
					finish();
					return;
				}
				break;
			// Code 5 returns when the progress activity ends. super.finish() skips this class's
			// finish(), so the SMS default is not restored on this path.
			case 5:
				super.finish();
				return;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.btn_setting:
				openDetailSettings();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * On success the loaded list replaces the clouds in the current backup info. A null result
	 * shows dialog 123 and keeps the old list.
	 */
	public void startCloudListLoad() {
		new CloudListLoadTask(context, dbHelper.getWritableDatabase()).execute();
	}

	public void startBackupFlow() {
		final OnMemoryBackupInfo backupInfo = binding.getBackupInfo();
		// In mode 14, with a DBox account present and the clock at or past
		// BackupConstants.cutoffMillis2019, the flow opens UnlinkDBoxDialogActivity and stops
		// here. The backup does not continue from this call.
		if (backupInfo.getMode() == 14 && MultiCloudUtil2.hasDBoxAccount(dbHelper
				.getReadableDatabase()) && BackupConstants.cutoffMillis2019 <= System.currentTimeMillis()) {
			Intent intent = new Intent(context, UnlinkDBoxDialogActivity.class);
			intent.putExtra("extra_from_backup", true);
			startActivity(intent);
			return;
		}
		// When every state is ready, the three checks run in order and the first one that holds
		// decides the outcome. Otherwise PreBackupCheckTask runs first, after a media scan where
		// one applies, and repeats the same checks.
		if (backupInfo.isAllStatesReady()) {
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (shouldShowWifiConfirm(backupInfo)) {
				showWifiConfirmDialog();
			} else if (shouldShowSecondaryStorageWarning(backupInfo)) {
				showMessage(91);
			} else if (shouldShowExternalStorageCaution(backupInfo)) {
				showMessage(145);
			} else {
				new BackupStartTask(context, db, backupInfo).execute();
			}
		} else {
			startMediaScanOrBackup();
		}
	}

	@Override
	public void finish() {
		// The SMS default is restored after the activity is marked finishing.
		super.finish();
		if (23 <= Build.VERSION.SDK_INT) {
			SmsDefaultUtil.restoreSmsDefault(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		OnMemoryBackupInfo onMemoryBackupInfo = binding.getBackupInfo();
		// Saved so that onCreate can restore it without building a new history.
		outState.putParcelable("onMemoryBackupInfo", onMemoryBackupInfo);
	}

	@Override
	protected void onDestroy() {
		// The media list cache is cleared only when finishing, so a configuration change keeps
		// it. The receiver is registered only when a media scan was requested and may already
		// have unregistered itself. unregisterReceiver throws for a receiver that is not
		// registered, hence the empty catch.
		try {
			unregisterReceiver(mediaScanReceiver);
		} catch (Exception e) {
		}
		if (isFinishing()) {
			MediaListCache.clearCache();
		}
		super.onDestroy();
	}

	/**
	 * All four conditions must hold. The preference pref_no_disp_wifi_confirm suppresses the
	 * dialog permanently, and a Wi-Fi connection or any mode other than 14 also skips it.
	 */
	private boolean shouldShowWifiConfirm(OnMemoryBackupInfo backupInfo) {
		return !ContextUtils.getDefaultPrefs(context).getBoolean(
				"pref_no_disp_wifi_confirm", false)
				&& !ContextUtils.isWifiConnected(getApplicationContext())
				&& backupInfo.getMode() == 14 && backupInfo.needsAttention();
	}

	private void showWifiConfirmDialog() {
		Intent intent = new Intent(context, WifiConfirmBackupDialogActivity.class);
		startActivityForResult(intent, 8);
	}

	@Override
	protected DialogParams createDialogParams(int type, Bundle args) {
		// Every type built here is non-cancelable, so it closes only through its buttons. Only
		// types 91 and 145 have a negative button. Unknown types fall through to the superclass.
		switch (type) {
			case 40: {
				DialogParams params = new DialogParams();
				params.setCancelable(false);
				params.setTitleResId(R.string.title_error);
				params.setMessageResId(R.string.message_not_selected);
				params.setPositiveButtonResId(android.R.string.ok);
				return params;
			}
			case 37: {
				DialogParams params = new DialogParams();
				params.setCancelable(false);
				params.setTitleResId(R.string.title_backup_size_over);
				params.setMessageResId(R.string.message_restore_size_over);
				params.setPositiveButtonResId(android.R.string.ok);
				return params;
			}
			case 38: {
				DialogParams params = new DialogParams();
				params.setCancelable(false);
				params.setTitleResId(R.string.title_error);
				params.setMessageResId(R.string.message_no_storage_type);
				params.setPositiveButtonResId(android.R.string.ok);
				return params;
			}
			case 39: {
				// The sizes are measured on the storage directory for the current mode and
				// formatted as the second value followed by the first.
				Pair<Long, Long> sizes = StorageUtil.getStorageSizes(BackupUtils
						.getStorageDir(binding.getBackupInfo().getMode()));
				DialogParams params = new DialogParams();
				params.setCancelable(false);
				params.setTitleResId(R.string.title_confirm);
				params.setMessage(getString(R.string.message_sdcard_over_size,
						BackupUtils.formatFileSize(sizes.second),
						BackupUtils.formatFileSize(sizes.first)));
				params.setPositiveButtonResId(R.string.button_close);
				return params;
			}
			case 103: {
				DialogParams params = new DialogParams();
				params.setCancelable(false);
				params.setTitleResId(R.string.title_error);
				params.setMessageResId(R.string.message_failed_to_load_metadata);
				params.setPositiveButtonResId(R.string.button_ok);
				return params;
			}
			case 123: {
				DialogParams params = new DialogParams();
				params.setCancelable(false);
				params.setTitleResId(R.string.title_error);
				params.setMessageResId(R.string.message_failed_to_update_cloud);
				params.setPositiveButtonResId(R.string.button_ok);
				return params;
			}
			case 138: {
				DialogParams params = new DialogParams();
				params.setCancelable(false);
				params.setTitleResId(R.string.title_error);
				params.setMessageResId(R.string.message_cloud_add_confirm);
				params.setPositiveButtonResId(R.string.button_ok);
				return params;
			}
			case 139: {
				DialogParams params = new DialogParams();
				params.setCancelable(false);
				params.setTitleResId(R.string.title_error);
				params.setMessageResId(R.string.message_failed_get_uploadable_size);
				params.setPositiveButtonResId(R.string.button_ok);
				return params;
			}
			case 5: {
				DialogParams params = new DialogParams();
				params.setCancelable(false);
				params.setTitleResId(R.string.title_confirm);
				params.setMessageResId(R.string.message_error_not_connection);
				params.setPositiveButtonResId(R.string.button_close);
				return params;
			}
			case 6: {
				DialogParams params = new DialogParams();
				params.setCancelable(false);
				params.setTitleResId(R.string.title_error);
				params.setMessageResId(R.string.message_authorize_failed);
				params.setPositiveButtonResId(R.string.button_ok);
				return params;
			}
			case 124: {
				DialogParams params = new DialogParams();
				params.setTitleResId(R.string.title_caution);
				params.setMessageResId(R.string.description_change_default_sms_app);
				params.setCancelable(false);
				params.setPositiveButtonResId(R.string.button_close);
				return params;
			}
			case 91: {
				DialogParams params = new DialogParams();
				params.setCancelable(false);
				params.setTitleResId(R.string.title_caution);
				params.setMessageResId(R.string.message_only_primary_external_storage);
				params.setPositiveButtonResId(R.string.button_execute);
				params.setNegativeButtonResId(R.string.button_cancel);
				return params;
			}
			case 74: {
				DialogParams params = new DialogParams();
				params.setCancelable(false);
				params.setTitleResId(R.string.title_error);
				params.setMessageResId(R.string.message_error);
				params.setPositiveButtonResId(R.string.button_ok);
				return params;
			}
			case 145: {
				DialogParams params = new DialogParams();
				params.setCancelable(false);
				params.setTitleResId(R.string.title_caution);
				params.setMessageResId(R.string.message_exist_secondary_storage_but_backup_to_primary_storage);
				params.setPositiveButtonResId(R.string.button_backup_as_it_is);
				params.setNegativeButtonResId(R.string.button_do_not_backup_as_it_is);
				return params;
			}
		}
		return super.createDialogParams(type, args);
	}

	@Override
	public void onPositiveResult(int type) {
		// Types 91 and 145 start the capacity check and skip any checks after them. Type 124
		// requests the SMS default with request code 6, and type 74 closes the screen. Other types
		// do nothing.
		switch (type) {
			case 124: {
				SmsDefaultUtil.requestSmsDefault(this, 6);
				break;
			}
			case 91: {
				final SQLiteDatabase db = dbHelper.getWritableDatabase();
				new BackupStartTask(context, db, binding.getBackupInfo()).execute();
				break;
			}
			case 74: {
				finish();
				break;
			}
			case 145: {
				final SQLiteDatabase db = dbHelper.getWritableDatabase();
				new BackupStartTask(context, db, binding.getBackupInfo()).execute();
				break;
			}
		}
	}

	@Override
	public void onNegativeResult(int type) {
		// Only type 74 closes the screen. A negative answer on type 91 or 145 leaves the screen
		// open with no backup started.
		switch (type) {
			case 74: {
				finish();
				break;
			}
		}
	}

	private void startMediaScanOrBackup() {
		SharedPreferences pref = ContextUtils.getDefaultPrefs(context);
		// A scan is done only below SDK 19 and only when the preference asks for one. Broadcasting
		// ACTION_MEDIA_MOUNTED for the external storage root triggers it, and MediaScanReceiver
		// continues the flow when the scan finishes.
		boolean doScan = Build.VERSION.SDK_INT < 19 && pref.getBoolean("pref_do_media_scan", false);
		if (doScan) {
			showFragmentDialog(R.string.message_please_simple_wait);
			jp.co.milarix.common.MediaScanReceiver.register(this, mediaScanReceiver);
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
					+ Environment.getExternalStorageDirectory())));
		} else {
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			// This subclass shows the wait dialog itself. runPostMediaScanCheck relies on the
			// dialog already shown before the scan.
			new PreBackupCheckTask(context, db, binding.getBackupInfo()) {
				@Override
				protected void onPreExecute() {
					BackupMenuActivity.this.showFragmentDialog(R.string.message_please_simple_wait);
				}
			}.execute();
		}
	}

	private void openDetailSettings() {
		Intent intent = new Intent(context, BackupDetailSettingActivity.class);
		OnMemoryBackupInfo backupInfo = binding.getBackupInfo();
		intent.putExtra("EXTRA_ON_MEMORY_BACKUP_INFO",
				backupInfo);
		startActivityForResult(intent, 7);
	}

	private void runPostMediaScanCheck() {
		new PreBackupCheckTask(context, dbHelper.getWritableDatabase(), binding.getBackupInfo())
				.execute();
	}

	private boolean shouldShowSecondaryStorageWarning(OnMemoryBackupInfo backupInfo) {
		// Holds on SDK 19 or later in mode 1 when getExternalFilesDirs reports just one usable
		// directory.
		return 19 <= Build.VERSION.SDK_INT && backupInfo.getMode() == 1
				&& hasOnlyPrimaryStorage();
	}

	private boolean shouldShowExternalStorageCaution(OnMemoryBackupInfo backupInfo) {
		// Excludes the case covered by shouldShowSecondaryStorageWarning, because it requires more
		// than one directory. It also skips models whose name starts with SC or SO, and it holds
		// only when the primary external storage directory equals SdCardStorage.getSdCardDir().
		return 21 <= Build.VERSION.SDK_INT && backupInfo.getMode() == 1
				&& !hasOnlyPrimaryStorage() && !Build.MODEL.startsWith("SC")
				&& !Build.MODEL.startsWith("SO")
				&& Environment.getExternalStorageDirectory().equals(SdCardStorage.getSdCardDir());
	}

	@TargetApi(19)
	private boolean hasOnlyPrimaryStorage() {
		// Null entries from getExternalFilesDirs are not counted. For example, a result of
		// {primary, null} counts 1, so the method returns true.
		int records = 0;
		for (File dir : getExternalFilesDirs(null)) {
			if (dir != null) {
				++records;
			}
		}
		return 1 == records;
	}

	private void startBackupFromExtras() {
		// The retry reuses the launching intent's extras unchanged as the service extras.
		launchBackupService(getIntent().getExtras());
	}

	private void loadDefaultBackupInfo(SQLiteDatabase db) {
		String path = currentTimestamp();
		// Defaults: mode 14, image selection 0, every other category selection 1, and no
		// recommended history id.
		int mode = 14;
		long backupId = BackupMenuUtil2.addBackupHistory(context, db, mode, path,
				0);
		ArrayList<CloudInfo> clouds = new ArrayList<>();
		for (BackupCloudStoragePriorityDto cloud : BackupCloudStoragePriorityDao.queryOrderByPriority(db)) {
			clouds.add(new CloudInfo(cloud.serviceType, cloud.accountName));
		}
		OnMemoryBackupInfo onMemoryBackupInfo = new OnMemoryBackupInfo(backupId, mode, path,
				new BackupDataSelectState(1, 3),
				new BackupDataSelectState(0, 3),
				new BackupDataSelectState(1, 3),
				new BackupDataSelectState(1, 3),
				new BackupDataSelectState(1, 3),
				new BackupDataSelectState(1, 3), null, clouds);
		binding.setBackupInfo(onMemoryBackupInfo);
	}

	private BackupDto loadRecommendedBackup() {
		long id = BackupUtils.getDefaultSettingsId(context);
		// Returns null when no history has that id. onCreate and resolveStorageType both handle
		// null.
		return BackupDao.findById(dbHelper.getReadableDatabase(), id);
	}

	private void startBackupWithInfo(OnMemoryBackupInfo backupInfo) {
		long backupId = backupInfo.getBackupId();
		String path = backupInfo.getPath();
		int mode = backupInfo.getMode();
		Bundle extras = new Bundle();
		extras.putSerializable("backup_id", backupId);
		// The key passwd carries the timestamp path. EXTRA_COMPRESSION_CONFIRM is always false on
		// this path.
		extras.putString("passwd", path);
		extras.putInt("storage_type", mode);
		extras.putBoolean("EXTRA_COMPRESSION_CONFIRM", false);
		launchBackupService(extras);
	}

	private void launchBackupService(final Bundle extras) {
		new Intent(this, BackupService.class).putExtras(extras);
		final Intent serviceIntent = new Intent(context, BackupService.class);
		serviceIntent.putExtras(extras);
		// The service starts first. The progress activity is posted to run after the current
		// callback returns, with request code 5, so its return closes this screen.
		ContextCompat.startForegroundService(context, serviceIntent);
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(context, BackupProgressActivity.class);
				intent.putExtras(extras);
				startActivityForResult(intent, 5);
			}
		});
	}

	private boolean isCompressionConfirmExtra() {
		return getIntent().getBooleanExtra("extra_compression_confirm", false);
	}

	private boolean isRecommendedBackupExtra() {
		return getIntent().getBooleanExtra("extra_recommended_backup", false);
	}

	private boolean isRetryFlagExtra() {
		return getIntent().getBooleanExtra("extra_retry_flag", false);
	}

	private boolean isForceSelectImageExtra() {
		return getIntent().getBooleanExtra("extra_force_select_image", false);
	}

	private long getBackupIdExtra() {
		return getIntent().getLongExtra("backup_id", -1);
	}

	private boolean hasStandardAppData(long backupId) {
		String where = BackupCategory.backupId.name + " = ?";
		String[] whereArgs = new String[] { Long.toString(backupId) };
		String[] projection = new String[] {
				BackupCategory.dataType.name, BackupCategory.selectedFlag.name};
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Returns true at the first row whose data type is 3 or 11 and whose selected flag is 1.
		// No rows, or only other types, give false. The cursor is closed in every case.
		Cursor c = db.query("t_backup_standard_app_data", projection, where, whereArgs, null,
				null, null);
		try {
			while (c.moveToNext()) {
				int version = c.getInt(0);
				int state = c.getInt(1);
				if ((version == 3
						|| version == 11)
						&& state == 1) {
					return true;
				}
			}
			return false;
		} finally {
			c.close();
		}
	}

	private int resolveStorageType(BackupDto mediaDto) {
		// Precedence: the recommended-backup extra forces 14. A saved history with storage type 1
		// or 14 keeps that type. Otherwise the saved location preference applies, and 1 when it is
		// unset. For example, a history with storage type 5 falls through to the preference.
		if (isRecommendedBackupExtra()) {
			return 14;
		} else if (mediaDto != null) {
			if (mediaDto.storageType == 1) {
				return 1;
			} else if (mediaDto.storageType == 14) {
				return 14;
			}
		}
		Integer backupLocation = BackupUtils.getBackupLocation(context);
		if (backupLocation == null) {
			return 1;
		} else {
			return backupLocation;
		}
	}

	private String currentTimestamp() {
		// Locale.US keeps the digits ASCII whatever the device locale.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	/**
	 * Deletes every type-0 history except the recommended one and the id from
	 * AutoUploadUtil.getAutoUploadBackupId(). Child rows are deleted before the history row, and group
	 * states after it.
	 */
	private static void clearOldBackups(Context context, SQLiteDatabase db, Long recommendedBackupHistoryId) {
		// The history used for auto upload is kept, as is the recommended one.
		final long instance = AutoUploadUtil.getAutoUploadBackupId(context);
		for (BackupDto old : BackupDao.findByType(db, 0)) {
			long oldId = old._id;
			if ((recommendedBackupHistoryId != null && oldId == recommendedBackupHistoryId)
					|| oldId == instance) {
				continue;
			}
			StandardAppDataDao.deleteByBackupId(db, oldId);
			UserApplicationDao.deleteById(db, oldId);
			UserAppDataDao.deleteByBackupId(db, oldId);
			ImageDao.deleteByBackupId(db, oldId);
			VideoDao.deleteByBackupId(db, oldId);
			BackupAudioDao.deleteByParent(db, oldId);
			DocumentDao.deleteByBackupId(db, oldId);
			BackupDao.deleteById(db, oldId);
			BackupGroupStateDao.deleteByGroupId(db, oldId);
		}
	}

	/**
	 * Result 1 repeats startBackupFlow's ordered checks and otherwise goes on to BackupStartTask.
	 * Result 2 shows dialog 74, which closes the screen from either button. Any other value
	 * throws.
	 */
	class PreBackupCheckTask extends BackupMenuUtil2.SelectionApplyTask {
		PreBackupCheckTask(Context context, SQLiteDatabase db, OnMemoryBackupInfo backupInfo) {
			super(context, db, backupInfo);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onSelectionsApplied(result);
		}

		@Override
		protected void onSelectionsApplied(Integer result) {
			switch (result) {
				case 1: {
					if (shouldShowWifiConfirm(backupInfo)) {
						showWifiConfirmDialog();
						// The wait dialog is dismissed only on the dialog branches. On the
						// BackupStartTask branch it stays up and that task shows its own.
						BackupMenuActivity.this.dismissDialogFragment();
					} else if (shouldShowSecondaryStorageWarning(backupInfo)) {
						showMessage(91);
						BackupMenuActivity.this.dismissDialogFragment();
					} else if (shouldShowExternalStorageCaution(backupInfo)) {
						showMessage(145);
						BackupMenuActivity.this.dismissDialogFragment();
					} else {
						new BackupStartTask(BackupMenuActivity.this.context, db, backupInfo).execute();
					}
					break;
				}
				case 2: {
					showMessage(74);
					BackupMenuActivity.this.dismissDialogFragment();
					break;
				}
				default:
					throw new IllegalStateException("result=" + result);
			}
		}
	}

	private class MediaScanReceiver extends jp.co.milarix.common.MediaScanReceiver {
		@Override
		protected void onMediaScanFinished() {
			// It unregisters itself, so the later unregister in onDestroy throws and is caught
			// there.
			BackupMenuActivity.this.unregisterReceiver(this);
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					runPostMediaScanCheck();
				}
			});
		}
	}

	/**
	 * Maps each capacity-check result code to the next step. Codes 2 to 11, except 6, show an
	 * error dialog and dismiss the wait dialog, and any unknown code throws.
	 */
	private class BackupStartTask extends BackupMenuUtil2.CapacityCheckTask {
		private BackupStartTask(Context context, SQLiteDatabase db, OnMemoryBackupInfo backupInfo) {
			super(context, db, backupInfo);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onCapacityChecked(result);
		}

		@Override
		protected void onPreExecute() {
			BackupMenuActivity.this.showFragmentDialog(R.string.message_please_simple_wait);
		}

		@Override
		protected void onCapacityChecked(Integer result) {
			switch (result) {
				case 1: {
					// When the checkbox is visible and checked, StorageCheckTask runs before the
					// service starts. Otherwise the service starts directly and the wait dialog is
					// not dismissed here.
					boolean enableCheck = binding.checkBox.getVisibility() == View.VISIBLE
							&& binding.checkBox.isChecked();
					if (enableCheck) {
						final SQLiteDatabase db = dbHelper.getWritableDatabase();
						new StorageCheckTask(BackupMenuActivity.this.context, db, backupInfo).execute();
					} else {
						startBackupWithInfo(backupInfo);
					}
					break;
				}
				case 2: {
					showMessage(40);
					BackupMenuActivity.this.dismissDialogFragment();
					break;
				}
				case 3: {
					showMessage(37);
					BackupMenuActivity.this.dismissDialogFragment();
					break;
				}
				case 4: {
					showMessage(38);
					BackupMenuActivity.this.dismissDialogFragment();
					break;
				}
				case 5: {
					showMessage(39);
					BackupMenuActivity.this.dismissDialogFragment();
					break;
				}
				case 6: {
					// The shortage screen replies through request code 9. Its result 1 resumes
					// this same case-1 logic.
					Intent intent = new Intent(BackupMenuActivity.this.context, CloudCapacityShortageActivity.class);
					startActivityForResult(intent, 9);
					BackupMenuActivity.this.dismissDialogFragment();
					break;
				}
				case 7: {
					showMessage(103);
					BackupMenuActivity.this.dismissDialogFragment();
					break;
				}
				case 8: {
					showMessage(6);
					BackupMenuActivity.this.dismissDialogFragment();
					break;
				}
				case 9: {
					showMessage(138);
					BackupMenuActivity.this.dismissDialogFragment();
					break;
				}
				case 10: {
					showMessage(139);
					BackupMenuActivity.this.dismissDialogFragment();
					break;
				}
				case 11: {
					showMessage(74);
					BackupMenuActivity.this.dismissDialogFragment();
					break;
				}
				default:
					throw new IllegalStateException("result=" + result);
			}
		}
	}

	private class CloudListLoadTask extends BackupMenuUtil2.CloudInfoLoadTask {

		private CloudListLoadTask(
				Context context,
				SQLiteDatabase db) {
			super(context, db);
		}

		@Override
		protected void onPostExecute(ArrayList<CloudInfo> result) {
			onCloudInfosLoaded(result);
		}

		@Override
		protected void onPreExecute() {
			BackupMenuActivity.this.showFragmentDialog(R.string.message_please_simple_wait);
		}

		@Override
		protected void onCloudInfosLoaded(ArrayList<CloudInfo> clouds) {
			// On a null result the old cloud list is kept. The wait dialog is dismissed in both
			// cases.
			if (clouds == null) {
				BackupMenuActivity.this.showMessage(123);
			} else {
				binding.getBackupInfo().setClouds(clouds);
			}
			BackupMenuActivity.this.dismissDialogFragment();
		}
	}

	private class StorageCheckTask extends BackupMenuUtil2.BackupExecutionTask {
		private StorageCheckTask(Context context, SQLiteDatabase db, OnMemoryBackupInfo backupInfo) {
			super(context, db, backupInfo);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onBackupFinished(result);
		}

		@Override
		protected void onBackupFinished(Integer result) {
			// Result 1 starts the service and result 2 shows dialog 74. There is no default
			// branch, so any other value does nothing, unlike the other tasks, which throw.
			switch (result) {
				case 1:
					startBackupWithInfo(backupInfo);
					break;
				case 2:
					showMessage(74);
					break;
			}
		}
	}
}
