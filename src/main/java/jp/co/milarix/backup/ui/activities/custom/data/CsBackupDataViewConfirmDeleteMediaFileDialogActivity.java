/*
 * A confirmation shown as a dialog. It returns RESULT_OK for Yes and RESULT_CANCELED for No, and
 * the data view deletes the open file only on RESULT_OK.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;

public class CsBackupDataViewConfirmDeleteMediaFileDialogActivity extends CustomBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cs_backup_data_view_confirm_delete_media_file_dialog);
		initViews();
	}

	private void initViews() {
		((Button)findViewById(R.id.btn_no)).setOnClickListener(new CancelDeleteClickListener(this));
		((Button)findViewById(R.id.btn_yes)).setOnClickListener(new ConfirmDeleteClickListener(this));
	}

	@Override
	protected boolean isDialogActivity() {
		// Marks this activity as a dialog for the base class.
		return true;
	}

	/** No: the file stays (RESULT_CANCELED). */
	static final class CancelDeleteClickListener implements View.OnClickListener {
		private final CsBackupDataViewConfirmDeleteMediaFileDialogActivity activity;

		CancelDeleteClickListener(CsBackupDataViewConfirmDeleteMediaFileDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Back also leaves the default RESULT_CANCELED, so the caller treats it the same as
			// No.
			activity.setResult(RESULT_CANCELED);
			activity.finish();
		}
	}

	/** Yes: the caller deletes the file (RESULT_OK). */
	static final class ConfirmDeleteClickListener implements View.OnClickListener {
		private final CsBackupDataViewConfirmDeleteMediaFileDialogActivity activity;

		ConfirmDeleteClickListener(CsBackupDataViewConfirmDeleteMediaFileDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.setResult(RESULT_OK);
			activity.finish();
		}
	}
}
