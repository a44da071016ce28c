/*
 * Confirms a restore from another phone's storage and passes the storage type given by the caller
 * back in the result. getStorageType is read only in confirm, so a bad type fails when the user
 * confirms, not when the dialog opens.
 */
package jp.co.milarix.backup.ui.dialog;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.ConfirmRestoreGalapagosPhoneDialogBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

public class ConfirmRestoreGalapagosPhoneDialogActivity extends BaseDialogActivity2 {

	ConfirmRestoreGalapagosPhoneDialogBinding binding;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		binding = DataBindingUtil.setContentView(this, R.layout.confirm_restore_galapagos_phone_dialog_activity);
		binding.setActivity(this);
	}

	public void confirm() {
		Intent data = new Intent();
		data.putExtra("EXTRA_GALAPAGOS_PHONE_STORAGE_TYPE", getStorageType());
		setResult(RESULT_OK, data);
		finish();
	}

	public void cancel() {
		finish();
	}
	
	private int getStorageType() {
		// The same key is used for the request and the result. A missing extra reads as 0 and so
		// falls to the exception.
		int galapagosPhoneStorageType = getIntent().getIntExtra("EXTRA_GALAPAGOS_PHONE_STORAGE_TYPE", 0);
		
		switch (galapagosPhoneStorageType) {
		case 2:
			return 2;
		case 3:
			return 3;
		case 4:
			return 4;
		default:
			// Any value outside 2, 3 and 4 throws, and no result is set for it.
			throw new IllegalStateException("galapagosPhoneStorageType=" + galapagosPhoneStorageType);
		}
	}
}
