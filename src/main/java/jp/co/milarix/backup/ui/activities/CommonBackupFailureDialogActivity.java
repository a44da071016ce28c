package jp.co.milarix.backup.ui.activities;

import android.os.Bundle;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.ui.activities.custom.BaseCustomModeActivity;

/**
 * バックアップ失敗ダイアログの表示アクティビティ。
 */
public class CommonBackupFailureDialogActivity extends BaseCustomModeActivity {

	/* package */Long backupId = null;

	/* package */String password;

	/* package */boolean scheduled;

	private boolean byUser;

	private boolean js3Mode;

	/* package */boolean retryable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			throw new RuntimeException("extras is null");
		}
		backupId = extras.getLong("backup_id");
		this.password = extras.getString("passwd");
		this.scheduled = extras.getBoolean(BackupService.EXTRA_BACKGROUND_MODE, false);
		this.byUser = extras.getBoolean(BackupService.EXTRA_MANUAL_MODE, false);
		this.js3Mode = extras.getBoolean("EXTRA_MODE_JS3", false);
		this.retryable = extras.getBoolean(BackupService.EXTRA_RETRYABLE, false);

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

}
