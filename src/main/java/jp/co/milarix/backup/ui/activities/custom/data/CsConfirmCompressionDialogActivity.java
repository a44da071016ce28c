/*
 * A dialog-styled screen that tells whether image compression is switched on and asks the user to
 * confirm. Only OK reports RESULT_OK to the caller.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;

public class CsConfirmCompressionDialogActivity extends CustomBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cs_confirm_compression_dialog_activity);
		// The message reflects the compression extra, which is treated as disabled when missing.
		// OK confirms (RESULT_OK); Cancel closes the dialog without a result.
		boolean isSetCompression = getIntent().getBooleanExtra(
				"extra_enabled_compression", false);
		TextView txtContent = (TextView)findViewById(R.id.txt_content);
		txtContent.setText(isSetCompression ? getString(R.string.message_compression_setting_enabled
				): getString(R.string.message_compression_setting_disabled));
		Button btnOk = (Button)findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this button sets a result; closing the screen any other way, Back included,
				// leaves the default RESULT_CANCELED.
				setResult(RESULT_OK);
				finish();
			}
		});
		Button btnCancel = (Button)findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected boolean isDialogActivity() {
		return true;
	}
}
