/*
 * Shows a failure dialog for one backup, picked from the extras its starter passed. A backup run
 * by the user or in JS3 mode gets dialog 102, which only closes; otherwise dialog 101 offers Close
 * and Retry, and Retry starts CsBackupMenuActivity with the same backup id, password and retry
 * flag. Both dialogs are non-cancellable, and each button clears the notification before
 * finishing.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.ui.activities.custom.BaseCustomModeActivity;
import jp.co.milarix.backup.ui.activities.custom.data.CsBackupMenuActivity;

/**
 * バックアップ失敗ダイアログの表示アクティビティ。
 */
public class CommonBackupFailureDialogActivity extends BaseCustomModeActivity {

	/* package */Long backupId = null;

	/* package */String password;

	/* package */boolean scheduled;

	/**
	 * Read from the extras; together with js3Mode it picks the dialog.
	 */
	private boolean byUser;

	private boolean js3Mode;

	/* package */boolean retryable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Missing extras are a caller error and end the screen with an exception.
		if (extras == null) {
			throw new RuntimeException("extras is null");
		}
		// Bundle.getLong gives 0 for a missing key, so backupId is never null after this.
		backupId = extras.getLong("backup_id");
		this.password = extras.getString("passwd");
		this.scheduled = extras.getBoolean(BackupService.EXTRA_BACKGROUND_MODE, false);
		this.byUser = extras.getBoolean(BackupService.EXTRA_MANUAL_MODE, false);
		this.js3Mode = extras.getBoolean("EXTRA_MODE_JS3", false);
		this.retryable = extras.getBoolean(BackupService.EXTRA_RETRYABLE, false);

		// Either flag picks the close-only dialog 102; with neither set the user gets dialog 101
		// with Retry.
		if ((byUser || js3Mode)) {
			showMessageDialog(102);
		} else {
			showMessageDialog(101);
		}
	}

	@Override
	protected Builder onCreateMessageDialog(int id, Bundle args) {
		MessageDialog d = null;
		switch (id) {
		case 101:

			d = new MessageDialog();
			d.setDialogCancelable(false);
			d.setTitle(R.string.title_error);
			d.setMessage(R.string.message_schedule_backup_failure);
			// Negative closes, positive retries.
			d.setNegativeButton(R.string.button_close, new ScheduleFailureCloseListener(this));
			d.setPositiveButton(R.string.button_retry, new ScheduleRetryListener(this));

			break;

		case 102:

			d = new MessageDialog();
			d.setDialogCancelable(false);
			d.setTitle(R.string.title_error);
			d.setMessage(R.string.message_backup_failure);
			d.setNegativeButton(R.string.button_close, new BackupFailureCloseListener(this));

			break;

		default:
			return super.onCreateMessageDialog(id, args);
		}
		return d;
	}

	/** Closing the scheduled backup's failure. */
	static final class ScheduleFailureCloseListener implements OnDialogButtonClickListener {
		private final CommonBackupFailureDialogActivity activity;

		ScheduleFailureCloseListener(CommonBackupFailureDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick() {
			activity.clearNotification();
			activity.finish();
		}
	}

	/** Retry reopens the backup menu to run the same backup again. */
	static final class ScheduleRetryListener implements OnDialogButtonClickListener {
		private final CommonBackupFailureDialogActivity activity;

		ScheduleRetryListener(CommonBackupFailureDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick() {
			Intent intent = new Intent(activity.mContext, CsBackupMenuActivity.class);
			intent.putExtra("retry_flg", true);
			intent.putExtra("backup_id", activity.backupId.longValue());
			intent.putExtra("passwd", activity.password);
			intent.putExtra(BackupService.EXTRA_RETRYABLE, activity.retryable);
			// The menu is started before this screen finishes; the notification is cleared either
			// way.
			activity.startActivity(intent);
			activity.clearNotification();
			activity.finish();
		}
	}

	/**
	 * Close on dialog 102: clears the notification and ends, with no retry.
	 */
	static final class BackupFailureCloseListener implements OnDialogButtonClickListener {
		private final CommonBackupFailureDialogActivity activity;

		BackupFailureCloseListener(CommonBackupFailureDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick() {
			activity.clearNotification();
			activity.finish();
		}
	}
}
