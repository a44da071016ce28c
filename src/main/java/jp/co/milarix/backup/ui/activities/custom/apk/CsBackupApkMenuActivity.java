/*
 * Lets the user pick installed apps and copy their APKs to backup storage, then shows which were
 * saved. onCreate fills selectedApps from CsBackupApkSelectionDialogActivity.getBackupCandidates,
 * and the target button can replace that list through request 3. The Start button checks that
 * something is selected and that the storage can be read, may ask for confirmation, and then
 * startBackup runs LoadTask. LoadTask drives progress dialog 95 and ends either in failure dialog
 * 18 or in CsBackupApkResultActivity. The static listener and task classes work through this
 * activity's package-private fields (counts, apps, loadTask, progressDialog), and most of these
 * are saved and restored when the activity is recreated.
 */
package jp.co.milarix.backup.ui.activities.custom.apk;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.process.extractor.impl.NewApkExtractor4;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.ui.widget.DialogBuilder;
import jp.co.milarix.backup.ui.widget.JSDialogFragment;
import jp.co.milarix.backup.util.BackupDataTitles;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.DismissDialogClickListener;
import jp.co.milarix.backup.util.PreferenceHelper;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.backup.util.StorageUtils;
import jp.co.milarix.backup.util.FinishActivityClickListener;
import jp.co.milarix.backup.util.FinishActivityDialogListener;

public class CsBackupApkMenuActivity extends CustomBaseActivity {
	private final int mode =1;
	
	/**
	 * Apps to back up: the default candidates at first, then whatever the selection activity
	 * returns or the saved state holds.
	 */
	private ArrayList<ApplicationInfo> selectedApps = new ArrayList<ApplicationInfo>();
	private BackupDataTitles storageInfo;
	private TextView storageMessage;
	private TextView targetMessage;
	private Button startButton;
	private Button backButton;
	/**
	 * Copy of the targets of the latest run, set in LoadTask.onPreExecute and kept in the saved
	 * state.
	 */
	ArrayList<ApplicationInfo> apps;
	/**
	 * Number saved so far, as last reported by LoadTask; it feeds the message of progress dialog
	 * 95.
	 */
	int extractedCount;
	/**
	 * Non-null only while a run is in progress; startBackup ignores requests until onPostExecute
	 * clears it.
	 */
	LoadTask loadTask;
	int totalCount;
	/**
	 * Set when dialog 95 is built, so it stays null until the dialog has been created once.
	 */
	ProgressDialog progressDialog;
	/**
	 * Incremented in the background loop for each APK whose copy returns 0; shown by dialog 18.
	 */
	int failedCount;
	/**
	 * True between onResume and onPause, and kept in the saved state.
	 */
	private boolean isActiveWindow;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.cs_backup_apk_menu);
		
		// Replaces any earlier contents with the default candidates; a saved selection later
		// overrides this in onRestoreInstanceState.
		selectedApps.clear();
		selectedApps.addAll(CsBackupApkSelectionDialogActivity.getBackupCandidates(this.getApplicationContext()));
		
		storageInfo = new BackupDataTitles(mContext);
		initMenuItems();
		initButtons();
		// Must run after initMenuItems, which looks up the two message views that updateLabels
		// writes to.
		updateLabels();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request 3 comes from TargetButtonListener, which opens the app selection.
		case 3:
			if (resultCode == RESULT_OK) {
				// A result without the extra keeps the current selection, but the labels are still
				// refreshed.
				if(data != null && data.hasExtra("SelectedApp")){
					selectedApps = data.getParcelableArrayListExtra("SelectedApp");
				}
				updateLabels();
			}
			break;
		// Request 23 comes from LoadTask's result screen; this menu finishes whatever the result
		// code is, so closing the result also leaves this screen.
		case 23:
			finish();
			break;
		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog f;
		switch (id) {

		// Built from the current counts, so a dialog that is recreated mid-run still shows the
		// right progress and maximum.
		case 95:
			ProgressDialog pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// It cannot be cancelled by the user; LoadTask.onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.setMessage(formatProgress(extractedCount, totalCount));
			pd.setMax(totalCount);
			f = progressDialog = pd;
			break;
			
		default:
			// Only id 95 is ever shown through showDialog here, so any other id throws.
			throw new Error("never comes");
		}
		
		return f;
	}
	

	@Override
	protected MessageDialog onCreateMessageDialog(int id, Bundle args) {
		MessageDialog d;
		switch (id) {
		// Shown by Start when no app is selected.
		case 16:
			d = new MessageDialog();
			d.setTitle(R.string.title_confirm);
			d.setMessage(R.string.message_app_not_selected);
			d.setCancelable(true);
			d.setPositiveButton(R.string.button_close, null);
			break;
			
		case 17:
			File newStorage = StorageUtils.getStorageDirectory();
			long total = 0;
			long free = 0;
			long used = 0;
			// With no storage directory, total, free and used all stay 0. Otherwise, for example,
			// total 32,000,000,000 and free 8,000,000,000 bytes give used 24,000,000,000.
			if (newStorage != null) {
				total = getTotalSize(newStorage);
				free = getFreeSize(newStorage);
				used = total - free;
			}

			d = new MessageDialog();
			d.setTitle(R.string.title_confirm);
			d.setMessageText(getString(R.string.message_sdcard_over_size, StorageUtil.formatSize(used), StorageUtil.formatSize(total)));
			d.setCancelable(true);
			d.setPositiveButton(R.string.button_close, null);
			break;

		case 48:
			Pair<Long, Long> sizeCheck = StorageUtil.getStorageSizes(BackupUtils.getStorageDir(1));
			d = new MessageDialog();
			d.setCancelable(false);
			d.setTitle(R.string.title_confirm);
			// Case 17 passes the used size, then the total; here second is the free size and
			// first the total.
			d.setMessageText(getString(R.string.message_sdcard_over_size, StorageUtil.formatSize(sizeCheck.second), StorageUtil.formatSize(sizeCheck.first)));
			d.setPositiveButton(R.string.button_close, new OverSizeCloseListener(this));
			break;

		// Dialogs 47, 58 and 62 cannot be cancelled, so their OK button and its listener are the
		// only way out.
		case 47:
			d = new MessageDialog();
			d.setCancelable(false);
			d.setTitle(R.string.title_error);
			d.setMessage(R.string.message_no_storage_type);
			d.setPositiveButton(android.R.string.ok, new NoStorageTypeOkListener(this));
			break;
		case 58:
			d = new MessageDialog();
			d.setTitle(R.string.title_caution);
			d.setCancelable(false);
			d.setMessage(R.string.message_mismatch);
			d.setPositiveButton(android.R.string.ok, new StorageMismatchOkListener(this));
			break;
			
		case 62:
			d = new MessageDialog();
			d.setTitle(R.string.title_caution);
			d.setCancelable(false);
			d.setMessage(R.string.message_storage_may_be_broken);
			d.setPositiveButton(android.R.string.ok, new StorageBrokenOkListener(this));
			break;
		default:
			d = super.onCreateMessageDialog(id, args);
			break;
		}

		return d;
	}
	
	@Override
	protected MessageDialog onCreateInformationDialog(int id, Bundle args) {
		MessageDialog d;
		switch (id) {

		// Shown after a run with failures; the counts are read when the dialog is built, e.g. 2
		// failed of 5 gives the text for "2 of 5".
		case 18:
			
			d = new MessageDialog();
			d.setCancelable(true);
			d.setMessage(R.string.message_backup_apk_failed);
			d.setSubMessage(getString(R.string.format_count_of_total_count, failedCount, totalCount));
			d.setNegativeButton(R.string.button_close, null);
			break;
		default:
			d = super.onCreateInformationDialog(id, args);
			break;
		}

		return d;
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		isActiveWindow = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActiveWindow = true;
	}
	
	
	private void initMenuItems() {
		View storageMenuItem = findViewById(R.id.menu_item_storage);
		{
			// Each menu item is a layout whose parts are found by the tags "title", "message" and
			// "button".
			TextView storageTitle = (TextView)storageMenuItem.findViewWithTag("title");
			storageMessage = (TextView)storageMenuItem.findViewWithTag("message");
			((Button)storageMenuItem.findViewWithTag("button")).setVisibility(View.GONE);
			storageTitle.setText(getString(R.string.label_save_location));
		}
		
		View targetMenuItem = findViewById(R.id.menu_item_target);
		{
			TextView storageTitle = (TextView)targetMenuItem.findViewWithTag("title");
			targetMessage = (TextView)targetMenuItem.findViewWithTag("message");

			storageTitle.setText(getString(R.string.word_backup_app));
			
		}
	}

	private void initButtons() {
		backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(new BackButtonListener(this));
		startButton = (Button)findViewById(R.id.btn_start);
		startButton.setOnClickListener(new StartButtonListener(this));

		((Button)findViewById(R.id.menu_item_target).findViewWithTag("button"))
				.setOnClickListener(new TargetButtonListener(this));
		
	}

	private void updateLabels() {
		try {
			// Throws for a storage that does not match, and any exception is handled by showing
			// dialog 58.
			storageMessage.setText(storageInfo.getStorageLabel(1));
		} catch (Exception e) {
			showMessageDialog(58);
		}
		
		// This still runs after a storage error, so the app list is always refreshed.
		targetMessage.setText(buildSelectedAppLabels());
	}

	final boolean isStorageAvailable() {
		Pair<Long, Long> sizeCheck = StorageUtil.getStorageSizes(BackupUtils.getStorageDir(1));
		// Only both sizes being -1 counts as unreadable; a single -1 still passes as available.
		if(sizeCheck.first == -1l && sizeCheck.second == -1l){
			showMessageDialog(62);
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Returns the field itself; TargetButtonListener puts it in the intent, and LoadTask copies it
	 * before a run.
	 */
	final ArrayList<ApplicationInfo> getSelectedApps() {
		return selectedApps;
	}

	private long getFreeSize(File file) {
		return StorageUtil.getAvailableBytes(file);
	}

	final long getTotalSize(File file) {
		return StorageUtil.getTotalBytes(file);
	}

	final String formatProgress(int args1, int args2) {
		// For example, 3 and 10 are filled into the format_progress string in that order.
		return String.format(getResources().getString(R.string.format_progress), args1, args2);
	}

	private String buildSelectedAppLabels(){
		String label = "";
		// Labels are joined with newlines, e.g. "Mail\nMaps"; with no apps the label is empty and
		// label_unselected is shown instead.
		for (ApplicationInfo appInfo : selectedApps) {
			if(label.length()==0){
				label += getPackageManager().getApplicationLabel(appInfo);
			}else{
				label += "\n" + getPackageManager().getApplicationLabel(appInfo);
			}
		}
		return (TextUtils.isEmpty(label)) ? getResources().getString(R.string.label_unselected) : label;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Bundle myState = new Bundle();
		myState.putParcelableArrayList("mApps", apps);
		myState.putInt("mExtractedApp", extractedCount);
		myState.putInt("mFailedApp", failedCount);
		myState.putBoolean("mIsActiveWindow", isActiveWindow);
		myState.putParcelableArrayList("mSelectedApps", selectedApps);
		myState.putInt("mTotalApp", totalCount);
		// The bundle is stored under the class name plus ".myState", which onRestoreInstanceState
		// reads back.
		outState.putBundle(getClass().getName().concat(".myState"), myState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		Bundle myState = savedInstanceState.getBundle(getClass().getName().concat(".myState"));

		// With no saved bundle, the values set by onCreate are kept.
		if (myState != null) {
			apps = myState.<ApplicationInfo>getParcelableArrayList("mApps");
			extractedCount = myState.getInt("mExtractedApp");
			failedCount = myState.getInt("mFailedApp");
			isActiveWindow = myState.getBoolean("mIsActiveWindow");
			selectedApps = myState.<ApplicationInfo>getParcelableArrayList("mSelectedApps");
			// onCreate has already shown the default candidates, so the label has to be rebuilt
			// from the restored list.
			targetMessage.setText(buildSelectedAppLabels());
			totalCount = myState.getInt("mTotalApp");
		}
	}
	
	final void showConfirmBackupDialog() {
		DialogBuilder b = new DialogBuilder();

		final View view = mInflater.inflate(R.layout.dialog_confirm_apk_backup,
				null);
		b.setView(view);
		// Not cancelable, so it closes only through the back button (DialogBackListener) or the
		// decision button.
		b.setCancelable(false);

		final JSDialogFragment dialog = b.create();
		final CheckBox chkDontDisplayAgain = (CheckBox) view
				.findViewById(R.id.chk_dont_display_again_wifi);

		((Button) view.findViewById(R.id.btn_back))
				.setOnClickListener(new DialogBackListener(this, dialog));
		((Button) view.findViewById(R.id.btn_decision))
				.setOnClickListener(new DecisionClickListener(this,
						chkDontDisplayAgain, dialog));

		dialog.showDialog(getSupportFragmentManager(),
				CsBackupApkMenuActivity.class.getSimpleName(), true);
	}

	/**
	 * Copies the selected apps' APKs to the storage one after another (NewApkExtractor4), with the
	 * progress dialog 95; failures are counted and shown (18), a clean run opens the result.
	 */
	static final class LoadTask extends AsyncTask<Void, Integer, Integer> {
		private final CsBackupApkMenuActivity activity;
		private final List<ApplicationInfo> targets;
		private final List<String> savedNames = new ArrayList<String>();

		LoadTask(CsBackupApkMenuActivity activity, List<ApplicationInfo> targets) {
			this.activity = activity;
			// The list is copied so that changing the selection during a run does not change what
			// is backed up.
			this.targets = new ArrayList<ApplicationInfo>(targets);
		}

		@Override
		protected void onPreExecute() {
			activity.apps = new ArrayList<ApplicationInfo>(targets);
			activity.totalCount = targets.size();
			activity.extractedCount = 0;
			activity.failedCount = 0;
			// showDialog reuses a dialog already created for id 95; removing it first makes
			// onCreateDialog build a new one with this run's totalCount as its maximum.
			activity.removeDialog(95);
			activity.showDialog(95);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			NewApkExtractor4 extractor = new NewApkExtractor4();
			int saved = 0;
			for (ApplicationInfo app : targets) {
				// Result 0 counts as a failure and 1 as saved; any other value adds the name to
				// the result list but raises neither count.
				switch (extractor.backupApkOne(activity, app)) {
				case 0:
					activity.failedCount++;
					break;
				case 1:
					saved++;
					savedNames.add(activity.getPackageManager().getApplicationLabel(app).toString());
					break;
				default:
					savedNames.add(activity.getPackageManager().getApplicationLabel(app).toString());
					break;
				}
				// Reports the saved count after each app, not the number processed.
				publishProgress(saved);
			}
			return saved;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			activity.extractedCount = values[0];
			// The dialog may not have been created yet when the first update arrives.
			if (activity.progressDialog != null) {
				activity.progressDialog.setProgress(values[0]);
				activity.progressDialog.setMessage(activity.formatProgress(values[0], activity.totalCount));
			}
		}

		@Override
		protected void onPostExecute(Integer saved) {
			activity.extractedCount = saved;
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			// Cleared before any dialog is shown, so the user can start again from dialog 18.
			activity.loadTask = null;
			if (activity.failedCount > 0) {
				activity.showInformationDialog(18, null);
			} else {
				Intent intent = new Intent(activity.mContext, CsBackupApkResultActivity.class);
				// The same key that CsBackupApkResultActivity reads the names from.
				intent.putExtra("jp.co.milarix.backup.activities.custom.CsRestoreApkResultActivity.extra.SUCCESSED_APP_NAME",
						savedNames.toArray(new String[savedNames.size()]));
				// Request 23 makes onActivityResult finish this menu when the result screen
				// returns.
				activity.startActivityForResult(intent, 23);
			}
		}
	}

	/** Starts the copy of the selected apps, unless one is already running. */
	final void startBackup() {
		if (loadTask == null) {
			loadTask = new LoadTask(this, getSelectedApps());
			loadTask.execute();
		}
	}

	static final class OverSizeCloseListener extends FinishActivityDialogListener {
		OverSizeCloseListener(CsBackupApkMenuActivity activity) {
			super(activity);
		}
	}

	static final class NoStorageTypeOkListener extends FinishActivityDialogListener {
		NoStorageTypeOkListener(CsBackupApkMenuActivity activity) {
			super(activity);
		}
	}

	static final class StorageMismatchOkListener extends FinishActivityDialogListener {
		StorageMismatchOkListener(CsBackupApkMenuActivity activity) {
			super(activity);
		}
	}

	static final class StorageBrokenOkListener extends FinishActivityDialogListener {
		StorageBrokenOkListener(CsBackupApkMenuActivity activity) {
			super(activity);
		}
	}

	static final class BackButtonListener extends FinishActivityClickListener {
		BackButtonListener(CsBackupApkMenuActivity activity) {
			super(activity);
		}
	}

	/**
	 * Start: nothing selected shows 16; unreadable storage stops; otherwise the confirmation,
	 * unless it was turned off, and the copy.
	 */
	static final class StartButtonListener implements View.OnClickListener {
		private final CsBackupApkMenuActivity activity;

		StartButtonListener(CsBackupApkMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.getSelectedApps().isEmpty()) {
				activity.showMessageDialog(16);
				return;
			}
			if (!activity.isStorageAvailable()) {
				return;
			}
			// Once the user has ticked "don't display again" in the confirmation, the copy starts
			// straight away.
			if (PreferenceHelper.getBoolean(activity.mContext, "pref_no_disp_apk_backup_confirm", false)) {
				activity.startBackup();
			} else {
				activity.showConfirmBackupDialog();
			}
		}
	}

	/** Opens the app selection (request 3) with the current selection. */
	static final class TargetButtonListener implements View.OnClickListener {
		private final CsBackupApkMenuActivity activity;

		TargetButtonListener(CsBackupApkMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity.mContext, CsBackupApkSelectionDialogActivity.class);
			intent.putParcelableArrayListExtra("SelectedApp", activity.getSelectedApps());
			activity.startActivityForResult(intent, 3);
		}
	}

	static final class DialogBackListener extends DismissDialogClickListener {
		DialogBackListener(CsBackupApkMenuActivity activity, JSDialogFragment dialog) {
			super(dialog);
		}
	}

	/** Decision: remembers "don't show again" when checked, and starts the copy. */
	static final class DecisionClickListener implements View.OnClickListener {
		private final CsBackupApkMenuActivity activity;
		private final CheckBox dontDisplayAgain;
		private final JSDialogFragment dialog;

		DecisionClickListener(CsBackupApkMenuActivity activity, CheckBox dontDisplayAgain,
				JSDialogFragment dialog) {
			this.activity = activity;
			this.dontDisplayAgain = dontDisplayAgain;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			if (dontDisplayAgain != null && dontDisplayAgain.isChecked()) {
				PreferenceHelper.putBoolean(activity.mContext, "pref_no_disp_apk_backup_confirm", true);
			}
			// The confirmation is dismissed before the copy starts.
			dialog.onDismiss(dialog.getDialog());
			activity.startBackup();
		}
	}
}
