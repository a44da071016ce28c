/*
 * Drives the automatic-backup settings screen: it loads any stored schedule and its data
 * selections from the backup database, shows them through a data-bound OnMemoryAutoBackupInfo, and
 * lets the user edit each part in child dialog activities whose results are written back into that
 * shared info object. Saving runs a chain of async tasks, with an optional media scan, then
 * validation, storage checks and, for mode 14, an auth check, before
 * AutoBackupScheduleUtil.saveSchedule stores the result. Turning the switch off clears the stored
 * schedule instead. Failures surface as numbered message dialogs whose button callbacks decide
 * whether the screen finishes.
 */
package jp.co.milarix.backup.ui.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Pair;
import android.view.View;
import android.widget.CompoundButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.dao.BackupCloudStoragePriorityDao;
import jp.co.milarix.backup.databinding.AutoBackupSettingBinding;
import jp.co.milarix.backup.dto.BackupCloudStoragePriorityDto;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2.DialogParams;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2.DialogResultListener;
import jp.co.milarix.backup.ui.dialog.BackupFileNameInputDialogActivity;
import jp.co.milarix.backup.ui.dialog.BackupPasswordInputDialogActivity;
import jp.co.milarix.backup.ui.dialog.CompressionSelectDialogActivity;
import jp.co.milarix.backup.ui.dialog.GenerationsOfStandardAppSelectionDialogActivity;
import jp.co.milarix.backup.ui.dialog.IntervalTimeSettingDialogActivity;
import jp.co.milarix.backup.ui.dialog.WifiSettingDialogActivity;
import jp.co.milarix.backup.util.AutoBackupScheduleUtil;
import jp.co.milarix.backup.util.AutoBackupScheduleUtil.AuthCheckTask;
import jp.co.milarix.backup.util.AutoBackupScheduleUtil.BackupStartTask;
import jp.co.milarix.backup.util.AutoBackupScheduleUtil.MenuSaveTask;
import jp.co.milarix.backup.util.AutoBackupUtil;
import jp.co.milarix.backup.util.AutoBackupUtil.ScheduleRecurrence;
import jp.co.milarix.backup.util.AutoBackupUtil.UploadSettings;
import jp.co.milarix.backup.util.AutoUploadUtil2;
import jp.co.milarix.backup.util.AutoUploadUtil2.AutoUploadConfig;
import jp.co.milarix.backup.util.BackupDataSelectState;
import jp.co.milarix.backup.util.BackupMenuUtil2;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.CloudInfo;
import jp.co.milarix.backup.util.ImageCompressUtil;
import jp.co.milarix.backup.util.MediaListCache;
import jp.co.milarix.backup.util.OnMemoryAutoBackupInfo;
import jp.co.milarix.backup.util.OnMemoryAutoBackupInfo.ScheduleInfo;
import jp.co.milarix.backup.util.PreferenceHelper;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.com.android.calendarcommon.EventRecurrence;

/**
 * The numeric kinds passed to showMessage and showInformationDialog come back to onPositiveResult
 * and onNegativeResult as the same codes, so a new message needs matching cases in the params
 * builder and in the result callbacks.
 */
public class AutoBackupSettingActivity extends BaseDialogActivity2 
implements DialogResultListener {
	/**
	 * One database helper serves the initial load, the save tasks and the reset path, and each of
	 * them asks it for a writable database when needed.
	 */
	private InternalBackupDatabase dbHelper = BackupDbOpenHelper
			.getDatabase(false);
	
	private AutoBackupSettingBinding binding;
		
	/**
	 * Created while the activity is constructed on the main thread, so work posted here from the
	 * scan receiver runs on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * A single receiver instance, registered only on the media-scan save path and unregistered
	 * either when the scan finishes or in onDestroy.
	 */
	private final MediaScanReceiver mediaScanReceiver = new MediaScanReceiver();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setActivity exposes this activity to the layout, which is how the public toggle and open
		// methods are reached from the views.
		binding = DataBindingUtil.setContentView(this, R.layout.auto_backup_setting_activity);
		binding.setActivity(this);
		
		setupToolbar(R.string.title_auto_backup_setting, true);

		// Registered before buildAutoBackupInfo runs, so its setChecked(true) for a stored
		// schedule triggers this listener and shows the settings block.
		binding.switchUseAutoBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateTimeVisibility();
			}
		});
		
		// The info must be bound before the labels below are set, because each summary builder
		// reads binding.getInfo().
		binding.setInfo(buildAutoBackupInfo());
		
		// The limit is kept as a string preference; "0" is the default and formatGenerations shows
		// it as the no-limit label. A non-numeric stored value would throw NumberFormatException
		// here.
		final int saveLimit = Integer.parseInt(PreferenceHelper.getString(context, "save_limit", "0"));
		binding.txtLimitLabel.setText(formatGenerations(saveLimit));
		
		binding.txtCompressLabel.setText(formatCompression(ImageCompressUtil.isCompressionEnabled(context)));
		binding.txtTimeLabel.setText(buildScheduleSummary());
		binding.txtIntervalLabel.setText(buildCloudSummary());
		binding.txtWifiLabel.setText(buildWifiSummary());
	}
	
	@Override
	protected void onDestroy() {
		// The media list cache is cleared only when the activity is really finishing, so a
		// recreation such as a rotation keeps it.
		if (isFinishing()) {
			MediaListCache.clearCache();
		}
		
		try {
			unregisterReceiver(mediaScanReceiver);
		} catch (IllegalArgumentException e) {
			// Not registered, or already unregistered after the scan finished.
		}
		
		super.onDestroy();
	}
	
	/**
	 * Builds the screen's whole in-memory state in one pass over the database. When no schedule is
	 * stored it uses defaults: the saved backup location or mode 1, an empty password, all six
	 * statuses 0 and a freshly initialized upload config. Otherwise it reads the stored directory
	 * info and per-type selection statuses. Either way it records a backup history row and returns
	 * its id as the first field of the info.
	 */
	private OnMemoryAutoBackupInfo buildAutoBackupInfo() {
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		final Long backupId = AutoBackupScheduleUtil.findScheduleId(db);
		final ScheduleRecurrence recurrence = AutoBackupScheduleUtil.loadSchedule(db, backupId);
		// endTime holds recurrence.getStartMillis() and is null when no schedule is stored. Every
		// null branch below builds defaults instead of reading stored selections.
		final Long endTime = recurrence.getStartMillis();
		final ScheduleInfo schedule = buildScheduleInfo(backupId, recurrence);
		
		// Runs before any selection status is read, with endTime possibly null when nothing is
		// stored.
		AutoBackupScheduleUtil.deleteBackupDataExcept(db, endTime);
		
		// At this point the switch has not yet been set from the stored state, so this call
		// reflects the layout's initial check state.
		updateTimeVisibility();
		
		final String password = (endTime == null) ? "" : BackupUtils.getSchedulePassword(context);
		final int mode;
		final String path;
		if (endTime == null) {
			final Integer backupType = BackupUtils.getBackupLocation(context);
			mode = backupType != null ? backupType : 1;
			path = getString(R.string.word_schedule_backup);
		} else {
			binding.switchUseAutoBackup.setChecked(true);
			
			Pair<Integer, String> dirInfo = AutoBackupUtil.getBackupInfo(db, endTime);
			mode = dirInfo.first;
			path = dirInfo.second;
		}
		// The returned history id becomes the first argument of the OnMemoryAutoBackupInfo built
		// below.
		final long backupHistoryId = BackupMenuUtil2.addBackupHistory(context, db, mode, path, 1);
		
		final int type1Status;
		final int type2Status;
		final int type3Status;
		final int type4Status;
		final int type5Status;
		final int type6Status;
		if (endTime == null) {
			type1Status = 0;
			type2Status = 0;
			type3Status = 0;
			type4Status = 0;
			type5Status = 0;
			type6Status = 0;
		} else {
			// The type codes 2, 8, 32, 16, 128 and 64 feed states 1 to 6 in that order; the same
			// codes travel as EXTRA_BACKUP_ENTRY_TYPE to and from BackupItemActivity.
			type1Status = BackupMenuUtil2.getSelectionStatus(db, 2, endTime);
			type2Status = BackupMenuUtil2.getSelectionStatus(db, 8, endTime);
			type3Status = BackupMenuUtil2.getSelectionStatus(db, 32, endTime);
			type4Status = BackupMenuUtil2.getSelectionStatus(db, 16, endTime);
			type5Status = BackupMenuUtil2.getSelectionStatus(db, 128, endTime);
			type6Status = BackupMenuUtil2.getSelectionStatus(db, 64, endTime);
		}
		
		final ArrayList<CloudInfo> clouds;
		{
			clouds = new ArrayList<CloudInfo>();
			
			// Clouds are added in the order the query returns them, sorted by priority.
			final List<BackupCloudStoragePriorityDto> priorities = BackupCloudStoragePriorityDao.queryOrderByPriority(db);
			for (BackupCloudStoragePriorityDto priority : priorities) {
				clouds.add(new CloudInfo(priority.serviceType, priority.accountName));
			}
		}
		final AutoUploadConfig clientState;
		if (endTime == null) {
			clientState = AutoUploadConfig.getInitializedConfig(mode);
		} else {
			// Each flag is true when that type's status is 0 or 2 and false for any other value,
			// such as 1. The four flags come from states 2, 4, 3 and 5, the same states that
			// updateUploadTargets checks.
			clientState = AutoUploadConfig.loadSavedConfig(context, mode, type2Status == 0 || type2Status == 2, type4Status == 0 || type4Status == 2, type3Status == 0 || type3Status == 2, type5Status == 0 || type5Status == 2);
		}
		final UploadSettings controlInfo = UploadSettings.loadSettings(context, mode);
		
		// All six selection states are created with kind 3, which toggleState carries forward
		// unchanged.
		return new OnMemoryAutoBackupInfo(
				backupHistoryId,
				mode,
				path,
				password,
				schedule,
				new BackupDataSelectState(type1Status, 3),
				new BackupDataSelectState(type2Status, 3),
				new BackupDataSelectState(type3Status, 3),
				new BackupDataSelectState(type4Status, 3),
				new BackupDataSelectState(type5Status, 3),
				new BackupDataSelectState(type6Status, 3),
				endTime,
				backupId,
				clouds,
				controlInfo,
				clientState);
	}

	/**
	 * Derives the editable schedule, falling back to defaults for each part the stored recurrence
	 * lacks: a zero frequency becomes WEEKLY; with no backup id the weekday is today; and a
	 * missing end time yields a random early-morning time.
	 */
	private ScheduleInfo buildScheduleInfo(Long backupId,
			ScheduleRecurrence recurrence) {
		final EventRecurrence eventRecurrence = recurrence.getRecurrence();
		final Long endTime = recurrence.getEndMillis();
		
		final int frequency;
		if (eventRecurrence.freq != 0) {
			frequency = eventRecurrence.freq;
		} else {
			frequency = EventRecurrence.WEEKLY;
		}
		
		// Weekdays fall back to a single day. It is today's day when no backup id exists, the
		// stored byday list for a weekly recurrence, and Sunday for any other frequency.
		final int[] weekdays = (backupId == null) ? new int[] { EventRecurrence.calendarDay2Day(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) }
				: (frequency == EventRecurrence.WEEKLY) ? eventRecurrence.byday : new int[] { EventRecurrence.SU };
		
		final int monthDay;
		if (frequency == EventRecurrence.MONTHLY) {
			// Takes the last entry of bymonthday, so a monthly recurrence must carry at least one
			// month day or the index becomes -1.
			monthDay = eventRecurrence.bymonthday[eventRecurrence.bymonthdayCount - 1];
		} else {
			Time generic = new Time();
			generic.setToNow();
			monthDay = generic.monthDay;
		}
		
		final int hour;
		final int minute;
		if (endTime != null) {
			Time generic = new Time();
			generic.set(endTime);
			hour = generic.hour;
			minute = generic.minute;
		} else {
			// nextInt(3) gives 0 to 2, so the hour is 2, 3 or 4. nextInt(59) gives a minute from 0
			// to 58.
			Random random = new Random(System.currentTimeMillis());
			hour = 2 + random.nextInt(3);
			minute = random.nextInt(59);
		}
		
		return new ScheduleInfo(frequency, weekdays, monthDay, hour, minute);
	}
	
	/**
	 * Switches the target to mode 14 and rebuilds both upload configs from scratch. It then lets
	 * updateUploadTargets derive the per-media flags from the current selection states before
	 * refreshing the summaries.
	 */
	public void resetStandardAppBackup() {
		binding.getInfo().setMode(14);
		
		binding.txtCompressLabel.setText(formatCompression(ImageCompressUtil.isCompressionEnabled(context)));
		
		binding.getInfo().setClientState(
				AutoUploadConfig.getInitializedConfig(14));
		binding.getInfo().setServerState(
				UploadSettings.loadSettings(context, 14));
		// This also refreshes the cloud summary, so the interval label here needs no separate
		// update.
		updateUploadTargets();
		binding.txtWifiLabel.setText(buildWifiSummary());
	}

	/**
	 * Unlike the mode-14 reset, this does not call updateUploadTargets, so the client state stays
	 * exactly as getInitializedConfig(1) returns it.
	 */
	public void resetToLocalTarget() {
		binding.getInfo().setMode(1);
		binding.getInfo().setClientState(
				AutoUploadConfig.getInitializedConfig(1));
		binding.getInfo().setServerState(
				UploadSettings.loadSettings(context, 1));
		binding.txtIntervalLabel.setText(buildCloudSummary());
	}
	
	/**
	 * Request 10; the result replaces the whole cloud list in the info without refreshing any
	 * label.
	 */
	public void openCloudLocation() {
		final Intent intent = new Intent(context, BackupCloudLocationActivity.class);
		intent.putExtra("extra_is_restore_theme", false);
		startActivityForResult(intent, 10);
	}
	
	/**
	 * States 1 and 6 are not read by updateUploadTargets, so these two toggles skip that refresh
	 * while the other four call it.
	 */
	public void toggleType2State() {
		final OnMemoryAutoBackupInfo info = binding.getInfo();
		info.setState1(toggleState(info.getState1()));
	}
	/**
	 * Every item-selection screen shares request code 5; the result handler tells them apart by
	 * the echoed EXTRA_BACKUP_ENTRY_TYPE.
	 */
	public void openItemSelectionType2() {
		final Intent intent = new Intent(context, BackupItemActivity.class);
		intent.putExtra("EXTRA_BACKUP_ID", binding.getInfo().getBackupId());
		intent.putExtra("EXTRA_PREVIOUS_BACKUP_ID", binding.getInfo().getStartTime());
		intent.putExtra("EXTRA_BACKUP_ENTRY_TYPE", 2);
		intent.putExtra("EXTRA_BACKUP_DATA_SELECT_STATE", binding.getInfo().getState1());
		startActivityForResult(intent, 5);
	}
	
	/**
	 * Toggling flips status 0 to 1 and any other status to 0. For mode 14 the upload flags are
	 * then recomputed, so un-selecting type 8 clears the image upload flag.
	 */
	public void toggleType8State() {
		final OnMemoryAutoBackupInfo info = binding.getInfo();
		info.setState2(toggleState(info.getState2()));
		
		updateUploadTargets();
	}
	public void openItemSelectionType8() {
		final Intent intent = new Intent(context, BackupItemActivity.class);
		intent.putExtra("EXTRA_BACKUP_ID", binding.getInfo().getBackupId());
		intent.putExtra("EXTRA_PREVIOUS_BACKUP_ID", binding.getInfo().getStartTime());
		intent.putExtra("EXTRA_BACKUP_ENTRY_TYPE", 8);
		intent.putExtra("EXTRA_BACKUP_DATA_SELECT_STATE", binding.getInfo().getState2());
		startActivityForResult(intent, 5);
	}
	
	public void toggleType32State() {
		final OnMemoryAutoBackupInfo info = binding.getInfo();
		info.setState3(toggleState(info.getState3()));
		
		updateUploadTargets();
	}
	public void openItemSelectionType32() {
		final Intent intent = new Intent(context, BackupItemActivity.class);
		intent.putExtra("EXTRA_BACKUP_ID", binding.getInfo().getBackupId());
		intent.putExtra("EXTRA_PREVIOUS_BACKUP_ID", binding.getInfo().getStartTime());
		intent.putExtra("EXTRA_BACKUP_ENTRY_TYPE", 32);
		intent.putExtra("EXTRA_BACKUP_DATA_SELECT_STATE", binding.getInfo().getState3());
		startActivityForResult(intent, 5);
	}
	
	public void toggleType16State() {
		final OnMemoryAutoBackupInfo info = binding.getInfo();
		info.setState4(toggleState(info.getState4()));
		
		updateUploadTargets();
	}
	public void openItemSelectionType16() {
		final Intent intent = new Intent(context, BackupItemActivity.class);
		intent.putExtra("EXTRA_BACKUP_ID", binding.getInfo().getBackupId());
		intent.putExtra("EXTRA_PREVIOUS_BACKUP_ID", binding.getInfo().getStartTime());
		intent.putExtra("EXTRA_BACKUP_ENTRY_TYPE", 16);
		intent.putExtra("EXTRA_BACKUP_DATA_SELECT_STATE", binding.getInfo().getState4());
		startActivityForResult(intent, 5);
	}
	
	public void toggleType128State() {
		final OnMemoryAutoBackupInfo info = binding.getInfo();
		info.setState5(toggleState(info.getState5()));
		
		updateUploadTargets();
	}
	public void openItemSelectionType128() {
		final Intent intent = new Intent(context, BackupItemActivity.class);
		intent.putExtra("EXTRA_BACKUP_ID", binding.getInfo().getBackupId());
		intent.putExtra("EXTRA_PREVIOUS_BACKUP_ID", binding.getInfo().getStartTime());
		intent.putExtra("EXTRA_BACKUP_ENTRY_TYPE", 128);
		intent.putExtra("EXTRA_BACKUP_DATA_SELECT_STATE", binding.getInfo().getState5());
		startActivityForResult(intent, 5);
	}
	
	public void toggleType64State() {
		final OnMemoryAutoBackupInfo info = binding.getInfo();
		info.setState6(toggleState(info.getState6()));
	}
	public void openItemSelectionType64() {
		final Intent intent = new Intent(context, BackupItemActivity.class);
		intent.putExtra("EXTRA_BACKUP_ID", binding.getInfo().getBackupId());
		intent.putExtra("EXTRA_PREVIOUS_BACKUP_ID", binding.getInfo().getStartTime());
		intent.putExtra("EXTRA_BACKUP_ENTRY_TYPE", 64);
		intent.putExtra("EXTRA_BACKUP_DATA_SELECT_STATE", binding.getInfo().getState6());
		startActivityForResult(intent, 5);
	}
	
	/**
	 * This class reads getMinute as the hour of day, getFlags as the minute and getHour as the day
	 * of month. The extras are keyed to match, and case 11 of onActivityResult reverses the same
	 * mapping, so both sides must change together.
	 */
	public void openScheduleSettings() {
		final Intent intent = new Intent(context, IntervalTimeSettingDialogActivity.class);
		
		final ScheduleInfo info = binding.getInfo().getSchedule();
		intent.putExtra("IntervalTimeSettingDialogActivity.extra.FREQE", info.getFrequency());
    	intent.putExtra("IntervalTimeSettingDialogActivity.extra.HOUR", String.valueOf(info.getMinute()));
    	intent.putExtra("IntervalTimeSettingDialogActivity.extra.MINUTE", String.valueOf(info.getFlags()));
    	intent.putExtra("IntervalTimeSettingDialogActivity.extra.DAYS_OF_WEEK", info.getWeekdays());
    	intent.putExtra("IntervalTimeSettingDialogActivity.extra.MONTH_DAY", info.getHour());
    	
    	final AutoUploadConfig target = binding.getInfo().getClientState();
    	// The upload flags are Boolean objects and may be null, which is why the result handler
    	// reads them back with getSerializable.
    	intent.putExtra("IntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD", target.getAutoUpload());
    	intent.putExtra("IntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_IMAGE", target.getAutoUploadImage());
    	intent.putExtra("IntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_AUDIO", target.getAutoUploadAudio());
    	intent.putExtra("IntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_VIDEO", target.getAutoUploadVideo());
    	intent.putExtra("IntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_DOCUMENT", target.getAutoUploadDocument());
    	
		startActivityForResult(intent, 11);
	}
	
	/**
	 * Request 6; the returned "extra_password" value is written back through setPath.
	 */
	public void openPasswordInput() {
		final Intent intent = new Intent(context, BackupPasswordInputDialogActivity.class);
		intent.putExtra("extra_password", binding.getInfo().getPath());
		startActivityForResult(intent, 6);
	}
	
	/**
	 * Request 7; the dialog receives the current mode and its returned file name goes to setName.
	 */
	public void openFileNameInput() {
		final Intent intent = new Intent(context, BackupFileNameInputDialogActivity.class);
		intent.putExtra("extra_storage_type", binding.getInfo().getMode());
		startActivityForResult(intent, 7);
	}

	/**
	 * The three Boolean fields may be null; buildWifiSummary then leaves that line of the label
	 * empty.
	 */
	public void openWifiSettings() {
		final UploadSettings controlInfo = binding.getInfo().getServerState();
		final Intent intent = new Intent(context, WifiSettingDialogActivity.class);
		intent.putExtra("extra_enable_upload_only_wifi", controlInfo.uploadOnlyWifi);
		intent.putExtra("extra_enable_upload_only_charging", controlInfo.uploadOnlyCharging);
		intent.putExtra("extra_enable_upload_also_roaming", controlInfo.uploadAlsoRoaming);
		startActivityForResult(intent, 12);
	}

	/**
	 * The current limit is re-read from the preference rather than from the server state, which
	 * case 8 keeps in step with it.
	 */
	public void openGenerationsSelection() {
		final int saveLimit = Integer.parseInt(PreferenceHelper.getString(context, "save_limit", "0"));
		
		final Intent intent = new Intent(context, GenerationsOfStandardAppSelectionDialogActivity.class);
		intent.putExtra("extra_generations_of_standard_application", saveLimit);
		startActivityForResult(intent, 8);
	}
	
	/**
	 * Compression is kept in ImageCompressUtil's storage rather than in the info, so it is read
	 * from there again here.
	 */
	public void openCompressionSelection() {
		final Intent intent = new Intent(context, CompressionSelectDialogActivity.class);
		intent.putExtra("extra_enabled_compression", ImageCompressUtil.isCompressionEnabled(context));
		startActivityForResult(intent, 9);
	}
	
	/**
	 * When the switch is on, a fully ready info skips the media scan and goes straight to the
	 * storage check. Otherwise the scan-then-validate path runs. When the switch is off the stored
	 * schedule is reset; with nothing stored the screen just closes, and otherwise dialog 42
	 * confirms the release and finishes on close.
	 */
	public void onSaveClicked() {
		if (binding.switchUseAutoBackup.isChecked()) {
			final OnMemoryAutoBackupInfo info = binding.getInfo();
			if (info.isAllStatesReady()) {
				// 準備済
				if (canUseSdcardBackup(info)) {
					// このデバイスでは内部ストレージにバックアップできない
					showMessage(91);
				} else {
					final SQLiteDatabase db = dbHelper.getWritableDatabase();
					new ScheduleCheckTask(context, db, binding.getInfo())
						.execute();
				}
			} else {
				// メディアスキャンをする必要があるかもしれない
				runMediaScanThenSave();
			}
		} else {
			final Long backupId = binding.getInfo().getEndTime();
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			if (backupId == null) {
				AutoBackupScheduleUtil.resetSchedule(context, db, null);
				finish();
			} else {
				AutoBackupScheduleUtil.resetSchedule(context, db, backupId);
				showInformationDialog(42);
			}
		}
	}
	
	/**
	 * Second step of the save chain, used only for mode 14. It receives the auth check result:
	 * true saves the schedule exactly as the non-auth path does and closes the screen, and false
	 * shows message 68 and leaves the screen open.
	 */
	private class SaveSettingsTask extends AuthCheckTask {
		@Override
		protected void onPostExecute(Boolean result) {
			onCheckResult(result);
		}
		
		private SaveSettingsTask(Context context, SQLiteDatabase db, OnMemoryAutoBackupInfo info) {
			super(context, db, info);
		}

		@Override
		protected void onCheckResult(Boolean result) {
			// The wait dialog is dismissed before either outcome so the next dialog or finish is
			// not covered by it.
			dismissDialogFragment();

			if (result) {
				final ScheduleInfo schedule = info.getSchedule();
				AutoBackupScheduleUtil.saveSchedule(AutoBackupSettingActivity.this.context, backup, info.getEndTime(), info.getBackupId(), info.getPath(), info.getClientState(), schedule.getFrequency(), schedule.getWeekdays(), schedule.getHour(), schedule.getMinute(), schedule.getFlags(), info.getServerState());
				finish();
			} else {
				showMessage(68);
			}
		}
	}
	
	/**
	 * Runs the backup start checks and turns each numeric result into an action. Result 1 means
	 * the checks passed; results 2 to 8 each dismiss the wait dialog and show their own message.
	 * Of these, 74's buttons finish the screen, while the others leave it open for correction.
	 */
	private class ScheduleCheckTask extends BackupStartTask {
		@Override
		protected void onPostExecute(Integer result) {
			onBackupResult(result);
		}

		private ScheduleCheckTask(Context context, SQLiteDatabase db, OnMemoryAutoBackupInfo info) {
			super(context, db, info);
		}
		
		@Override
		protected void onBackupResult(Integer result) {
			switch (result) {
			case 1:
				// Mode 14 needs the extra auth step before saving. Any other mode saves at once
				// and finishes, dismissing the wait dialog first.
				if (info.getMode() == 14) {
					new SaveSettingsTask(AutoBackupSettingActivity.this.context, backup, info).execute();
				} else {
					dismissDialogFragment();
					final ScheduleInfo schedule = info.getSchedule();
					AutoBackupScheduleUtil.saveSchedule(AutoBackupSettingActivity.this.context, backup, info.getEndTime(), info.getBackupId(), info.getPath(), info.getClientState(), schedule.getFrequency(), schedule.getWeekdays(), schedule.getHour(), schedule.getMinute(), schedule.getFlags(), info.getServerState());
					finish();
				}
				break;
				
			case 2:
				dismissDialogFragment();
				showMessage(40);
				break;
				
			case 3:
				dismissDialogFragment();
				showMessage(37);
				break;
				
			case 4:
				dismissDialogFragment();
				showMessage(38);
				break;
				
			case 5:
				dismissDialogFragment();
				showMessage(39);
				break;
				
			case 6:
				dismissDialogFragment();
				showMessage(65);
				break;
				
			case 7:
				dismissDialogFragment();
				showMessage(47);
				break;
				
			case 8:
				dismissDialogFragment();
				showMessage(74);
				break;
			}
		}
	}
	
	/**
	 * First step after the optional media scan. Result 1 continues to the same storage caution
	 * check as a ready save, result 2 shows error 74, and any other value throws.
	 */
	class ScheduleValidateTask extends MenuSaveTask {
		@Override
		protected void onPostExecute(Integer result) {
			onSaveResult(result);
		}
		
		ScheduleValidateTask(Context context, SQLiteDatabase db,
				OnMemoryAutoBackupInfo info) {
			super(context, db, info);
		}

		@Override
		protected void onSaveResult(Integer result) {
			switch (result) {
			case 1:
				// The caution dialog is shown even though the wait dialog is dismissed only
				// afterwards; the positive answer restarts from ScheduleCheckTask.
				if (canUseSdcardBackup(info)) {
					// このデバイスでは内部ストレージにバックアップできない
					showMessage(91);
					dismissDialogFragment();
				} else {
					new ScheduleCheckTask(AutoBackupSettingActivity.this.context, backup, binding.getInfo())
						.execute();
				}
				break;
				
			case 2:
				showMessage(74);
				dismissDialogFragment();
				break;
				
			default:
				throw new IllegalStateException("result=" + result);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code below belongs to one open method; after handling, every result is also
		// passed to the superclass.
		switch (requestCode) {
		case 11: {
	    	// A cancelled schedule dialog leaves the schedule untouched; the extras are read only
	    	// on RESULT_OK.
	    	if (resultCode != RESULT_OK) {
	    		break;
	    	}
	    	final Bundle extras = data.getExtras();
	    	final int frequency = extras.getInt("IntervalTimeSettingDialogActivity.extra.FREQE");
	    	binding.getInfo().getSchedule().setFrequency(frequency);
	    	final int[] weekdays = extras.getIntArray("IntervalTimeSettingDialogActivity.extra.DAYS_OF_WEEK");
	    	binding.getInfo().getSchedule().setWeekdays(weekdays);
	    	// The extras are stored crosswise into setMinute, setFlags and setHour, mirroring how
	    	// openScheduleSettings filled them. A null HOUR or MINUTE string would make parseInt
	    	// throw.
	    	final int hour = Integer.parseInt(extras.getString("IntervalTimeSettingDialogActivity.extra.HOUR"));
	    	binding.getInfo().getSchedule().setMinute(hour);
	    	final int minute = Integer.parseInt(extras.getString("IntervalTimeSettingDialogActivity.extra.MINUTE"));
	    	binding.getInfo().getSchedule().setFlags(minute);
	    	final int monthDay = extras.getInt("IntervalTimeSettingDialogActivity.extra.MONTH_DAY");
	    	binding.getInfo().getSchedule().setHour(monthDay);
	    	
	    	// The same config object is changed in place and then set again, so the binding sees
	    	// the update.
	    	final AutoUploadConfig uploadTarget = binding.getInfo().getClientState();
	    	uploadTarget.setAutoUpload((Boolean) extras.getSerializable("IntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD"));
	    	uploadTarget.setAutoUploadImage((Boolean) extras.getSerializable("IntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_IMAGE"));
	    	uploadTarget.setAutoUploadAudio((Boolean) extras.getSerializable("IntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_AUDIO"));
	    	uploadTarget.setAutoUploadVideo((Boolean) extras.getSerializable("IntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_VIDEO"));
	    	uploadTarget.setAutoUploadDocument((Boolean) extras.getSerializable("IntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_DOCUMENT"));
	    	binding.getInfo().setClientState(uploadTarget);
	    	binding.txtTimeLabel.setText(buildScheduleSummary());
	    	binding.txtIntervalLabel.setText(buildCloudSummary());
			break;
		}

		case 5: {
			// Unlike the other requests, cancelling an item selection closes the whole settings
			// screen.
			if (resultCode != RESULT_OK) {
				finish();
				break;
			}
	    	
			// -1 is the default when the extra is missing; it matches no case and reaches the
			// IllegalStateException below.
			final int backupEntryType = data.getIntExtra("EXTRA_BACKUP_ENTRY_TYPE", -1);
			final BackupDataSelectState dataSelectState = data.getParcelableExtra("EXTRA_BACKUP_DATA_SELECT_STATE");
			switch (backupEntryType) {
			case 2:
				binding.getInfo().setState1(dataSelectState);
				break;

			case 8:
				binding.getInfo().setState2(dataSelectState);
				break;
				
			case 32:
				binding.getInfo().setState3(dataSelectState);
				break;
				
			case 16:
				binding.getInfo().setState4(dataSelectState);
				break;
				
			case 128:
				binding.getInfo().setState5(dataSelectState);
				break;
				
			case 64:
				binding.getInfo().setState6(dataSelectState);
				break;
				
			default:
				throw new IllegalStateException("backupEntryType=" + backupEntryType);
			}
			// Run after any state change so mode-14 upload flags follow the new selection.
			updateUploadTargets();
			break;
		}
		
		case 8: {
			if (resultCode != RESULT_OK) {
				break;
			}
	    	
			// The new limit goes both to the preference and to the server state. For example, 3
			// shows "3", while 0 shows the no-limit label.
			final int generations = data.getIntExtra("extra_generations_of_standard_application", 0);
			PreferenceHelper.putString(context, "save_limit", String.valueOf(generations));
			
			binding.txtLimitLabel.setText(formatGenerations(generations));
			binding.getInfo().getServerState().saveLimit = generations;
	    	break;
		}
		
		case 9: {
			if (resultCode != RESULT_OK) {
				break;
			}
	    	
			final boolean enabledCompression = data.getBooleanExtra("extra_enabled_compression", false);
			ImageCompressUtil.setCompressionEnabled(context, enabledCompression);
			
			binding.txtCompressLabel.setText(formatCompression(enabledCompression));
			// The compression choice is saved through ImageCompressUtil and also copied into the
			// server state's autoUploadEnabled field.
			binding.getInfo().getServerState().autoUploadEnabled = enabledCompression;
	    	break;
		}
		
		case 10: {
			if (resultCode != RESULT_OK) {
				break;
			}
	    	
			final ArrayList<CloudInfo> clouds = data.getParcelableArrayListExtra("EXTRA_CLOUD_INFO_LIST");
			binding.getInfo().setClouds(clouds);
	    	break;
		}
		
		case 12: {
	    	if (resultCode != RESULT_OK) {
	    		break;
	    	}
	    	
	    	// getBoolean returns false for a missing key, so each of these three fields ends up
	    	// non-null after this result.
	    	final Bundle extras = data.getExtras();
	    	final UploadSettings controlInfo = binding.getInfo().getServerState();
	    	controlInfo.uploadOnlyWifi = extras.getBoolean("extra_enable_upload_only_wifi");
	    	controlInfo.uploadOnlyCharging = extras.getBoolean("extra_enable_upload_only_charging");
	    	controlInfo.uploadAlsoRoaming = extras.getBoolean("extra_enable_upload_also_roaming");
			binding.txtWifiLabel.setText(buildWifiSummary());
			break;
		}
		
		case 6: {
	    	// The returned value replaces the info's path through setPath.
	    	if (resultCode != RESULT_OK) break;
	    	final String newPassword = data.getStringExtra("extra_password");
			binding.getInfo().setPath(newPassword);
			break;
		}
		
		case 7: {
	    	if (resultCode != RESULT_OK) break;
	    	final String newName = data.getStringExtra("extra_file_name");
	    	binding.getInfo().setName(newName);
			break;
		}
		}
		
		// Runs for every request code, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected DialogParams getMessageDialogParams(int messageKind) {
		switch (messageKind) {
		case 65: {
			final DialogParams p = new DialogParams();
			p.setCancelable(false);
			p.setTitleResId(R.string.title_error);
			p.setMessageResId(R.string.message_not_selected_auto_upload_target);
			p.setPositiveButtonResId(android.R.string.ok);
			return p;
		}
		
		case 47: {
			// Sizes come from the storage directory of the current mode. The second and first
			// values of the pair fill the message's two format arguments in that order.
			final Pair<Long, Long> sizes = StorageUtil.getStorageSizes(
					BackupUtils.getStorageDir(binding.getInfo().getMode()));
			
			final DialogParams p = new DialogParams();
			p.setCancelable(false);
			p.setTitleResId(R.string.title_error);
			p.setMessage(getString(R.string.message_storage_may_be_broken, BackupUtils.formatFileSize(sizes.second), BackupUtils.formatFileSize(sizes.first)));
			p.setPositiveButtonResId(R.string.button_close);
			return p;
		}
		
		case 68: {
			final DialogParams p = new DialogParams();
			p.setCancelable(false);
			p.setTitleResId(R.string.title_confirm);
			p.setMessageResId(R.string.message_backuptype_no_selected);
			p.setPositiveButtonResId(R.string.button_ok);
			return p;
		}
		
		case 37: {
			final DialogParams p = new DialogParams();
			p.setCancelable(false);
			p.setTitleResId(R.string.title_backup_size_over);
			p.setMessageResId(R.string.message_restore_size_over);
			p.setPositiveButtonResId(android.R.string.ok);
			return p;
		}
		
		case 38: {
			final DialogParams p = new DialogParams();
			p.setCancelable(false);
			p.setTitleResId(R.string.title_error);
			p.setMessageResId(R.string.message_no_storage_type);
			p.setPositiveButtonResId(android.R.string.ok);
			return p;
		}
		
		case 39: {
			final Pair<Long, Long> sizes = StorageUtil.getStorageSizes(
					BackupUtils.getStorageDir(binding.getInfo().getMode()));
			
			final DialogParams p = new DialogParams();
			p.setCancelable(false);
			p.setTitleResId(R.string.title_confirm);
			p.setMessage(getString(R.string.message_sdcard_over_size, BackupUtils.formatFileSize(sizes.second), BackupUtils.formatFileSize(sizes.first)));
			p.setPositiveButtonResId(R.string.button_close);
			return p;
		}
		
		case 74: {
			final DialogParams p = new DialogParams();
			p.setCancelable(false);
			p.setTitleResId(R.string.title_error);
			p.setMessageResId(R.string.message_error);
			p.setPositiveButtonResId(R.string.button_ok);
			return p;
		}
		
		case 40: {
			final DialogParams p = new DialogParams();
			p.setCancelable(false);
			p.setTitleResId(R.string.title_error);
			p.setMessageResId(R.string.message_not_selected);
			p.setPositiveButtonResId(android.R.string.ok);
			return p;
		}
		
		// Kind 91 is the only message here with two buttons; only the positive button is handled,
		// and it continues the save.
		case 91: {
			final DialogParams p = new DialogParams();
			p.setCancelable(false);
			p.setTitleResId(R.string.title_caution);
			p.setMessageResId(R.string.message_only_primary_external_storage);
			p.setPositiveButtonResId(R.string.button_execute);
			p.setNegativeButtonResId(R.string.button_cancel);
			return p;
		}
		
		default:
			return super.getMessageDialogParams(messageKind);
		}
	}
	
	@Override
	protected DialogParams getInformationDialogParams(int dialogKind) {
		switch (dialogKind) {
		case 42: {
			final DialogParams p = new DialogParams();
			p.setCancelable(false);
			p.setMessageResId(R.string.message_release_schedule_backup);
			p.setNegativeButtonResId(R.string.button_close);
			return p;
		}
		
		default:
			return super.getInformationDialogParams(dialogKind);
		}
	}

	@Override
	public void onPositiveResult(int kind) {
		switch (kind) {
		case 91: {
			// 設定の保存を続行する
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			new ScheduleCheckTask(context, db, binding.getInfo())
				.execute();
			break;
		}
		
		case 47:
		case 65:
			break;
			
		case 74:
			finish();
			break;
		}
	}

	@Override
	public void onNegativeResult(int kind) {
		switch (kind) {
		case 42:
			finish();
			break;
			
		case 74:
			finish();
			break;
			
		}
	}
	
	/**
	 * With the scan preference on, it shows the wait dialog, registers the receiver and requests a
	 * rescan of the external storage root. Saving then resumes from the receiver. With the
	 * preference off it validates at once, showing the same wait dialog from onPreExecute.
	 */
	private void runMediaScanThenSave() {
		if (PreferenceHelper.getBoolean(context, "pref_do_media_scan", false)) {
			showFragmentDialog(R.string.message_please_simple_wait);
			// The receiver must be registered before the broadcast is sent so it cannot miss the
			// finish event.
			jp.co.milarix.common.MediaScanReceiver.register(this, mediaScanReceiver);
			
			try {
				this.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			} catch (SecurityException e) {
				// The broadcast is not permitted on this release, so saving continues without the
				// scan while the wait dialog stays up.
				unregisterReceiver(mediaScanReceiver);
				saveAfterMediaScan();
			}
		} else {
			new ScheduleValidateTask(context, dbHelper.getWritableDatabase(),
					binding.getInfo()) {
				@Override
				protected void onPreExecute() {
					showFragmentDialog(R.string.message_please_simple_wait);
				}
			}.execute();
		}
	}
	
	/**
	 * Needs no wait dialog of its own, because runMediaScanThenSave already showed it before the
	 * scan started.
	 */
	private void saveAfterMediaScan() {
		new ScheduleValidateTask(context, dbHelper.getWritableDatabase(),
				binding.getInfo()).execute();
	}
	
	/**
	 * Only mode 14 keeps per-media upload flags. A state with status 1 clears its flag to null,
	 * and a null flag on any other status becomes true. If no flag ends up true, auto upload is
	 * turned off. For example, states 2 and 4 at status 1 and states 3 and 5 at status 0 give
	 * image null, audio null, video true and document true, so auto upload keeps its value. Every
	 * other mode nulls all five flags.
	 */
	private void updateUploadTargets() {
		final int mode = binding.getInfo().getMode();
		final AutoUploadConfig clientState = binding.getInfo().getClientState();
		if (mode == 14) {
			if (binding.getInfo().getState2().getStatus() == 1) {
				clientState.setAutoUploadImage(null);
			} else if (clientState.getAutoUploadImage() == null) {
				clientState.setAutoUploadImage(true);
			}
			if (binding.getInfo().getState4().getStatus() == 1) {
				clientState.setAutoUploadAudio(null);
			} else if (clientState.getAutoUploadAudio() == null) {
				clientState.setAutoUploadAudio(true);
			}
			if (binding.getInfo().getState3().getStatus() == 1) {
				clientState.setAutoUploadVideo(null);
			} else if (clientState.getAutoUploadVideo() == null) {
				clientState.setAutoUploadVideo(true);
			}
			if (binding.getInfo().getState5().getStatus() == 1) {
				clientState.setAutoUploadDocument(null);
			} else if (clientState.getAutoUploadDocument() == null) {
				clientState.setAutoUploadDocument(true);
			}
			// A null or false flag does not count, so this check turns auto upload off when every
			// flag is null or false.
			if (!Boolean.TRUE.equals(clientState.getAutoUploadImage()) && !Boolean.TRUE.equals(clientState.getAutoUploadAudio()) && !Boolean.TRUE.equals(clientState.getAutoUploadVideo()) && !Boolean.TRUE.equals(clientState.getAutoUploadDocument())) {
				clientState.setAutoUpload(false);
			}
		} else {
			// With autoUpload null, buildCloudSummary yields an empty label for non-14 modes.
			clientState.setAutoUpload(null);
			clientState.setAutoUploadImage(null);
			clientState.setAutoUploadAudio(null);
			clientState.setAutoUploadVideo(null);
			clientState.setAutoUploadDocument(null);
		}
		binding.getInfo().setClientState(clientState);
		
		binding.txtIntervalLabel.setText(buildCloudSummary());
	}
	
	/**
	 * True only on KitKat or later, for mode 1, when exactly one external files directory is
	 * available; the save paths then show caution 91 before continuing.
	 */
	private boolean canUseSdcardBackup(OnMemoryAutoBackupInfo info) {
		return (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT
				&& info.getMode() == 1
				&& hasSingleExternalStorage());
	}
	
	@TargetApi(19)
	private boolean hasSingleExternalStorage() {
		// getExternalFilesDirs may return null entries for volumes that are not available, so only
		// non-null entries are counted. For example, [primary, null] counts 1 and gives true.
		File[] dirs = getExternalFilesDirs(null);
		
		int count = 0;
		for (File dir : dirs) {
			if (dir != null) {
				count++;
			}
		}
		return (1 == count);
	}
	
	final void updateTimeVisibility() {
		if (binding.switchUseAutoBackup.isChecked()) {
			binding.layoutAutoBackupSetting.setVisibility(View.VISIBLE);
		} else {
			binding.layoutAutoBackupSetting.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Status 0 becomes 1 and every other status, including 2, becomes 0; a new object is returned
	 * with the same kind.
	 */
	private static BackupDataSelectState toggleState(BackupDataSelectState state) {
		int newStatus = (state.getStatus() == 0)
				? 1
						: 0;
		return new BackupDataSelectState(newStatus, state.getKind());
	}
	
	private String formatGenerations(int generations) {
		if (generations == 0) {
			return getString(R.string.label_generations_of_standard_application_not_limit);
		}
		return Integer.toString(generations);
	}
	
	private String formatCompression(boolean isEnabled) {
		if (isEnabled) {
			return getString(R.string.label_do);
		}
		return getString(R.string.label_do_not);
	}
	
	/**
	 * Builds the label from the schedule. Daily gives "<daily>, <time>". Weekly gives
	 * "<weekly><sep>Mo, We, <time>". Monthly gives "<monthly><sep><day><days>" and then either ",
	 * <time>" or, for days above 28, " <time>, " followed by the next backup date.
	 */
	private String buildScheduleSummary() {
		final StringBuilder summary = new StringBuilder();
		final int frequency = binding.getInfo().getSchedule().getFrequency();
		final int[] weekdays = binding.getInfo().getSchedule().getWeekdays();
		final int hour = binding.getInfo().getSchedule().getHour();
		final int minute = binding.getInfo().getSchedule().getMinute();
		// Here getHour holds the day of month, getMinute the hour of day and getFlags the minute,
		// so the time below is built from minute and second.
		final int second = binding.getInfo().getSchedule().getFlags();
		final long backupId = binding.getInfo().getBackupId();
		
		switch (frequency) {
		case EventRecurrence.DAILY:
			summary.append(getString(R.string.label_daily));
			break;
			
		case EventRecurrence.WEEKLY:
			// Weekday codes outside SU to SA add nothing, but the ", " before them is still
			// appended.
			for (int weekday : weekdays) {
				if (0 < summary.length()) {
					summary.append(", ");
				}
				
				switch (weekday) {
				case EventRecurrence.SU:
					summary.append(getString(R.string.word_su_long));
					break;
					
				case EventRecurrence.MO:
					summary.append(getString(R.string.word_mo_long));
					break;
					
				case EventRecurrence.TU:
					summary.append(getString(R.string.word_tu_long));
					break;
					
				case EventRecurrence.WE:
					summary.append(getString(R.string.word_we_long));
					break;
					
				case EventRecurrence.TH:
					summary.append(getString(R.string.word_th_long));
					break;
					
				case EventRecurrence.FR:
					summary.append(getString(R.string.word_fr_long));
					break;
					
				case EventRecurrence.SA:
					summary.append(getString(R.string.word_sa_long));
					break;
				}
			}
			// Each insert goes to index 0, so the separator is inserted first and the weekly label
			// ends up ahead of it.
			summary.insert(0, getString(R.string.word_separator));
			summary.insert(0, getString(R.string.label_weekly));
			break;
			
		case EventRecurrence.MONTHLY:
			summary.append(getString(R.string.label_monthly));
			summary.append(getString(R.string.word_separator));
			summary.append(hour);
			summary.append(getString(R.string.word_days));
			break;
		}
		
		// Only the hour and minute are set on the current date; the locale time format decides 12-
		// or 24-hour output.
		final Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, minute);
		calendar.set(Calendar.MINUTE, second);
		final String timeText = DateFormat.getTimeFormat(context).format(calendar.getTime());
		
		// Days 29 to 31 do not occur in every month, so for those the next computed backup date is
		// appended as well.
		if (frequency == EventRecurrence.MONTHLY && 28 < hour) {
			summary.append(" ");
			summary.append(timeText);
			summary.append(", ");
			
			long nextTime = AutoBackupUtil.computeNextBackupTime(backupId, frequency, weekdays, hour, minute, second);
			summary.append(getString(R.string.label_next_backup_date,
					DateUtils.formatDateTime(context, nextTime, DateUtils.FORMAT_SHOW_DATE)));
		} else {
			summary.append(", ");
			summary.append(timeText);
		}
		
		return summary.toString();
	}
	
	/**
	 * Empty unless autoUpload is exactly TRUE; null and false both give an empty label.
	 */
	private String buildCloudSummary() {
		final StringBuilder summary = new StringBuilder();
		final AutoUploadConfig uploadTarget = binding.getInfo().getClientState();
		if (Boolean.TRUE.equals(uploadTarget.getAutoUpload())) {
			summary.append(AutoUploadUtil2.getAutoUploadTargetString(context, uploadTarget));
		}
		return summary.toString();
	}
	
	/**
	 * Produces three lines for Wi-Fi, charging and roaming. A null field leaves its line empty,
	 * but the ",\n" after the first two is always added.
	 */
	private String buildWifiSummary() {
		final StringBuilder summary = new StringBuilder();
		final UploadSettings controlInfo = binding.getInfo().getServerState();
		if (Boolean.TRUE.equals(controlInfo.uploadOnlyWifi)) {
			summary.append(getString(R.string.label_enable_upload_only_wifi));
		} else if (Boolean.FALSE.equals(controlInfo.uploadOnlyWifi)) {
			summary.append(getString(R.string.label_enable_upload_even_if_is_not_wifi));
		}
		summary.append(",");
		summary.append("\n");
		if (Boolean.TRUE.equals(controlInfo.uploadOnlyCharging)) {
			summary.append(getString(R.string.label_enable_upload_only_charging));
		} else if (Boolean.FALSE.equals(controlInfo.uploadOnlyCharging)) {
			summary.append(getString(R.string.label_enable_upload_even_if_is_not_charging));
		}
		summary.append(",");
		summary.append("\n");
		if (Boolean.TRUE.equals(controlInfo.uploadAlsoRoaming)) {
			summary.append(getString(R.string.label_enable_upload_also_roaming));
		} else if (Boolean.FALSE.equals(controlInfo.uploadAlsoRoaming)) {
			summary.append(getString(R.string.label_enable_upload_only_not_roaming));
		}
		return summary.toString();
	}

	/**
	 * On finish it unregisters itself and then hands the save back to the UI thread through the
	 * activity's handler.
	 */
	private class MediaScanReceiver extends jp.co.milarix.common.MediaScanReceiver {
		@Override
		protected void onMediaScanFinished() {
			// Unregistering here means the later call in onDestroy hits the
			// IllegalArgumentException that it catches.
			unregisterReceiver(this);
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					saveAfterMediaScan();
				}
			});
		}
	}
}
