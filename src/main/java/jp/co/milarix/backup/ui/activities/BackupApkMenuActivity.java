/*
 * Lets the user choose installed apps, backs up their APKs, and reports the outcome. The chosen
 * list starts from stored backup candidates, is replaced by results from the selection screen, and
 * is shown as newline-joined labels. startBackup checks storage, a running task, an empty list and
 * an optional confirmation screen before running BackupApkTask. That task checks free space,
 * extracts each app in the background and updates a progress dialog. Counters and lists live in
 * activity fields that the task shares and that are saved across recreation; any failure shows a
 * count dialog, otherwise the result screen opens with the backed-up names.
 */
package jp.co.milarix.backup.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.BackupApkMenuBinding;
import jp.co.milarix.backup.process.extractor.impl.NewApkExtractor4;
import jp.co.milarix.backup.ui.activities.custom.apk.CsBackupApkSelectionDialogActivity;
import jp.co.milarix.backup.ui.dialog.ConfirmBackupApkDialogActivity;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.PreferenceHelper;
import jp.co.milarix.backup.util.SdCardStorage;
import jp.co.milarix.backup.util.StorageUtil;

public class BackupApkMenuActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {
	private static final String TAG = "BackupApkMenuActivity";

	/**
	 * Request codes matched in onActivityResult; DIALOG_BACKUPPING is the managed dialog id for
	 * the progress bar.
	 */
	private static final int REQUEST_SELECTION = 5;
	private static final int REQUEST_CONFIRM = 6;
	private static final int DIALOG_BACKUPPING = 95;

	/**
	 * The selection is replaced whole, never merged, by a selection result or by restored state.
	 */
	private ArrayList<ApplicationInfo> selectedApps = new ArrayList<ApplicationInfo>();
	private int extractedCount;
	private int failedCount;
	private int totalCount;
	private BackupApkMenuBinding binding;
	/**
	 * Non-null while a task is running, which blocks a second start; the task constructor sets it,
	 * and onPostExecute or a cancel in onPreExecute clears it.
	 */
	private BackupApkTask backupTask;
	/**
	 * Taken in startBackup so the confirmation result can start the task with the same list; it is
	 * saved in instance state so it survives recreation while the confirmation screen is open.
	 */
	private ArrayList<ApplicationInfo> targetApps;
	private ProgressDialog progressDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.backup_apk_menu_activity);
		binding.setActivity(this);
		setupToolbar(R.string.title_backup_apk, true);

		selectedApps.clear();
		selectedApps.addAll(CsBackupApkSelectionDialogActivity.getBackupCandidates(getApplicationContext()));

		binding.itemNamesText.setText(buildSelectedLabels());
	}

	/**
	 * Checks run in order: storage present, no task running, something selected. Then it either
	 * asks for confirmation or, when the preference is true, starts the task at once.
	 */
	public void startBackup() {
		if (!hasStorage()) {
			return;
		}
		if (backupTask != null) {
			// Already in process
			return;
		}
		// getSelectedApps returns the field itself, so targetApps shares the list with
		// selectedApps until a selection result replaces that field.
		targetApps = getSelectedApps();
		if(targetApps.size() == 0) {
			showMessage(12);
		} else {
			boolean confirmDisabled = PreferenceHelper.getBoolean(context,
					"pref_no_disp_apk_backup_confirm", false);
			if (!confirmDisabled) {
				startActivityForResult(new Intent(context, ConfirmBackupApkDialogActivity.class), REQUEST_CONFIRM);
			} else {
				new BackupApkTask(targetApps).execute(0);
			}
		}
	}

	public void openAppSelection() {
		Intent i = new Intent(context, CsBackupApkSelectionDialogActivity.class);
		i.putExtra("SelectedApp", getSelectedApps());
		startActivityForResult(i, REQUEST_SELECTION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_SELECTION:
				if (resultCode == Activity.RESULT_OK) {
					if (data != null && data.hasExtra("SelectedApp")) {
						// A missing extra keeps the old selection, but the label below is still
						// refreshed.
						selectedApps = data.getParcelableArrayListExtra("SelectedApp");
					}
					binding.itemNamesText.setText(buildSelectedLabels());
				}
				break;
			case REQUEST_CONFIRM:
				if (resultCode == Activity.RESULT_OK) {
					new BackupApkTask(targetApps).execute(0);
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_BACKUPPING:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setCancelable(false);
				// Built from the current totalCount, which onPreExecute has already set for this
				// run.
				progressDialog.setMessage(getProgressMessage(extractedCount, totalCount));
				progressDialog.setMax(totalCount);
				// Kept in a field so onProgressUpdate and onPostExecute can reach the dialog.
				this.progressDialog = progressDialog;
				return progressDialog;

			default:
				// Only DIALOG_BACKUPPING is managed here; any other id is treated as impossible.
				throw new Error("never comes");
		}
	}

	@Override
	protected DialogParams getMessageDialogParams(int id) {
		DialogParams params;
		switch (id) {
			case 13: {
				// With no SD card directory both sizes stay 0. The message gets used space (total
				// minus free) and then total, e.g. total 32 GB and free 2 GB give 30 GB and 32 GB.
				File sdCardDir = SdCardStorage.getSdCardDir();
				long totalSize = 0;
				long freeSize = 0;
				if(sdCardDir != null) {
					totalSize = getTotalSpace(sdCardDir);
					freeSize = getFreeSpace(sdCardDir);
				}
				params = new DialogParams();
				params.setTitleResId(R.string.title_confirm);
				params.setMessage(getString(R.string.message_sdcard_over_size,
						BackupUtils.formatFileSize(totalSize - freeSize),
						BackupUtils.formatFileSize(totalSize)));
				params.setCancelable(true);
				params.setPositiveButtonResId(R.string.button_close);
				return params;
			}

			case 12:
				params = new DialogParams();
				params.setTitleResId(R.string.title_confirm);
				params.setMessageResId(R.string.message_app_not_selected);
				params.setCancelable(true);
				params.setPositiveButtonResId(R.string.button_close);
				return params;

			case 38:
				params = new DialogParams();
				params.setCancelable(false);
				params.setTitleResId(R.string.title_error);
				params.setMessageResId(R.string.message_no_storage_type);
				params.setPositiveButtonResId(android.R.string.ok);
				return params;

			case 39: {
				// Uses storage dir type 1; second and then first fill the same message as case 13.
				Pair<Long, Long> sizes = StorageUtil.getStorageSizes(BackupUtils.getStorageDir(1));
				params = new DialogParams();
				params.setCancelable(false);
				params.setTitleResId(R.string.title_confirm);
				params.setMessage(getString(R.string.message_sdcard_over_size,
						BackupUtils.formatFileSize(sizes.second),
						BackupUtils.formatFileSize(sizes.first)));
				params.setPositiveButtonResId(R.string.button_close);
				return params;
			}

			case 44:
				params = new DialogParams();
				params.setTitleResId(R.string.title_caution);
				params.setCancelable(false);
				params.setMessageResId(R.string.message_mismatch);
				params.setPositiveButtonResId(android.R.string.ok);
				return params;

			case 47:
				params = new DialogParams();
				params.setTitleResId(R.string.title_caution);
				params.setCancelable(false);
				params.setMessageResId(R.string.message_storage_may_be_broken);
				params.setPositiveButtonResId(android.R.string.ok);
				return params;

			default:
				return super.getMessageDialogParams(id);
		}
	}

	@Override
	protected DialogParams getInformationDialogParams(int id) {
		DialogParams params;
		switch (id) {
			case 14:
				params = new DialogParams();
				params.setCancelable(true);
				params.setMessageResId(R.string.message_backup_apk_failed);
				// For example, 2 failures out of 7 apps pass 2 and 7 to the format string.
				params.setSecondMessage(getString(R.string.format_count_of_total_count, failedCount, totalCount));
				params.setNegativeButtonResId(R.string.button_close);
				return params;
			default:
				return super.getInformationDialogParams(id);
		}
	}

	@Override
	public void onPositiveResult(int id) {
		switch (id) {
			case 44:
				finish();
			case 47:
				finish();
			default:
				break;
		}
	}

	@Override
	public void onNegativeResult(int id) {
	}

	private class BackupApkTask extends AsyncTask<Integer, Integer, Integer> {
		private final List<ApplicationInfo> apps;
		private final List<String> successfulAppNames = new ArrayList<String>();

		public BackupApkTask(List<ApplicationInfo> apps) {
			this.apps = apps;
			// Registers in the outer field at construction, before execute, so startBackup sees a
			// task in flight.
			backupTask = BackupApkTask.this;
		}

		private boolean isSpaceInsufficient(List<ApplicationInfo> apps) {
			// Sums the APK file sizes at each publicSourceDir. For example, APKs totalling 10 MB
			// need at least 11 MB free, and exactly 11 MB passes. A missing SD card directory
			// counts as insufficient.
			long totalSize = 0;
			for (ApplicationInfo ai : apps) {
				totalSize += new File(ai.publicSourceDir).length();
			}
			File sdCardDir = SdCardStorage.getSdCardDir();
			if (sdCardDir == null) return true;
			long freeSpace = getFreeSpace(sdCardDir);
			// keep a 1 MB margin
			return !((totalSize + 1024 * 1024) <= freeSpace);
		}

		@Override
		protected void onPreExecute() {
			// Counters are reset for this run, and totalCount also becomes the progress dialog
			// maximum.
			totalCount = apps.size();
			extractedCount = 0;
			failedCount = 0;
			if (isSpaceInsufficient(apps)) {
				showMessage(13);
				// With cancel, doInBackground returns at once through isCancelled, and AsyncTask
				// calls onCancelled instead of onPostExecute, so backupTask must be cleared here.
				cancel(false);
				backupTask = null;
			} else {
				// Show dialog for progress
				removeDialog(DIALOG_BACKUPPING);
				// removeDialog above drops any cached instance, so onCreateDialog builds a new
				// dialog whose maximum is this run's totalCount.
				showDialog(DIALOG_BACKUPPING);
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			if (isCancelled()) {
				// The task is cancelled before execution.
				return 0;
			}

			// Result codes: 0 counts a failure, and 1 counts a success and records its label. -1
			// records the label without counting as success or failure, and other values are
			// ignored.
			int successfulCount = 0;
			final NewApkExtractor4 apkExtractor = new NewApkExtractor4();
			for (ApplicationInfo ai : apps) {
				switch (apkExtractor.backupApkOne(BackupApkMenuActivity.this, ai)) {
					case 0:
						failedCount++;
						break;
					case 1:
						successfulCount++;
						successfulAppNames.add(getPackageManager().getApplicationLabel(ai).toString());
						break;
					case -1:
						successfulAppNames.add(getPackageManager().getApplicationLabel(ai).toString());
					default:
						break;
				}
				// Progress reports successes only. For example, three apps with the second failing
				// publish 1, 1, 2, so the bar can end below its maximum.
				publishProgress(successfulCount);
			}
			return successfulCount;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread with the latest success count.
			progressDialog.setProgress(values[0]);
			progressDialog.setMessage(getProgressMessage(values[0], apps.size()));
		}

		@Override
		protected void onPostExecute(Integer integer) {
			try {
				// dismissDialog throws IllegalArgumentException when the dialog was never shown
				// through showDialog; that case is only logged.
				dismissDialog(DIALOG_BACKUPPING);
			} catch (IllegalArgumentException e) {
				Log.d(TAG, "no dialog", e);
			}
			progressDialog.dismiss();
			totalCount = apps.size();
			extractedCount = integer;
			// Any failure keeps the user here with dialog 14. Only a run with no failures opens
			// the result screen and closes this one, and -1 results do not count as failures.
			if (failedCount > 0) {
				// show dialog
				showInformationDialog(14);
			} else {
				Intent intent = new Intent(context, BackupApkResultActivity.class);
				intent.putExtra(
						"EXTRA_SUCCESSED_APP_NAME",
						successfulAppNames.toArray(new String[successfulAppNames.size()]));
				startActivity(intent);
				finish();
			}
			// Cleared last so a new backup can start.
			backupTask = null;
		}
	}

	private boolean hasStorage() {
		// Both sizes at -1 is treated as unreadable storage and shows dialog 47, whose OK closes
		// the activity.
		Pair<Long, Long> sizes = StorageUtil.getStorageSizes(BackupUtils.getStorageDir(1));
		if (sizes.first == -1 && sizes.second == -1) {
			showMessage(47);
			return false;
		}
		return true;
	}

	/**
	 * @return 未選択時には空のリストを返す
	 */
	private ArrayList<ApplicationInfo> getSelectedApps() {
		return this.selectedApps;
	}

	private long getFreeSpace(File dir) {
		return StorageUtil.getAvailableBytes(dir);
	}

	private long getTotalSpace(File dir) {
		return StorageUtil.getTotalBytes(dir);
	}

	/**
	 * Fills format_progress with the done and total counts, e.g. 3 and 10.
	 */
	private String getProgressMessage(int successfulCount, int totalCount) {
		return String.format(
				getResources().getString(R.string.format_progress), successfulCount, totalCount
		);
	}

	private String buildSelectedLabels() {
		// Labels are joined with newlines, e.g. two apps give "A\nB"; an empty selection falls
		// back to the unselected label.
		String itemNames = "";
		for (ApplicationInfo app : selectedApps) {
			if (itemNames.length() == 0) {
				itemNames += getPackageManager().getApplicationLabel(app);
			} else {
				itemNames += "\n" + getPackageManager().getApplicationLabel(app);
			}
		}
		if (TextUtils.isEmpty(itemNames)) itemNames = getResources().getString(R.string.label_unselected);
		return itemNames;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Fields go in a nested bundle keyed by the class name plus ".myState", which
		// onRestoreInstanceState reads back.
		Bundle state = new Bundle();
		state.putParcelableArrayList("apps", targetApps);
		state.putInt("extractedApp", extractedCount);
		state.putInt("failedApp", failedCount);
		state.putParcelableArrayList("selectedApps", selectedApps);
		state.putInt("totalApp", totalCount);
		outState.putBundle(getClass().getName() + ".myState", state);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Bundle myState = savedInstanceState.getBundle(getClass().getName() + ".myState");
		// If the bundle is absent, the fields keep the values onCreate gave them.
		if (myState != null) {
			targetApps = myState.getParcelableArrayList("apps");
			extractedCount = myState.getInt("extractedApp");
			failedCount = myState.getInt("failedApp");
			selectedApps = myState.getParcelableArrayList("selectedApps");
			totalCount = myState.getInt("totalApp");
		}
	}
}
