package jp.co.milarix.backup.ui.activities.custom.data;

import android.os.Bundle;
import android.widget.Button;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;

/**
 * Yes/No prompt for deleting a media file. It reports itself as a dialog activity through
 * isDialogActivity.
 */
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
		return true;
	}

}
