/*
 * Asks the user to confirm taking over the device ID: confirm returns RESULT_OK, and cancel
 * finishes without setting a result.
 */
package jp.co.milarix.backup.ui.dialog;

import android.databinding.DataBindingUtil;
import android.os.Bundle;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.ConfirmTakeoverDeviceIdDialogBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

public class ConfirmTakeoverDeviceIdDialogActivity extends BaseDialogActivity2 {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final ConfirmTakeoverDeviceIdDialogBinding binding = DataBindingUtil.setContentView(this, R.layout.confirm_takeover_device_id_dialog_activity);
		binding.setActivity(this);
	}

	@Override
	protected boolean shouldHideContent() {
		return true;
	}

	public void confirm() {
		setResult(RESULT_OK);
		finish();
	}

	public void cancel() {
		finish();
	}
}
