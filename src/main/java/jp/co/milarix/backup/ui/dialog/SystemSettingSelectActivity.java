/*
 * Edits the stored restoreSettings flag of RestoreModeSettings through one checkbox. The box
 * starts from the loaded value, and toggleOption flips it on screen only. onConfirm reloads the
 * settings, sets that field and writes them back before returning RESULT_OK, while onCancel
 * finishes without saving.
 */
package jp.co.milarix.backup.ui.dialog;

import android.databinding.DataBindingUtil;
import android.os.Bundle;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.SystemSettingSelectBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.util.RestoreModeSettings;

public class SystemSettingSelectActivity extends BaseDialogActivity2 {
    private SystemSettingSelectBinding binding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = (SystemSettingSelectBinding) DataBindingUtil.setContentView(this,
				R.layout.system_setting_select_activity);
		binding.setActivity(this);

        RestoreModeSettings restoreModeSettings = RestoreModeSettings.load(context);

        binding.chkForceRestore.setChecked(restoreModeSettings.restoreSettings);
	}

	public void toggleOption() {
		binding.chkForceRestore.setChecked(!binding.chkForceRestore.isChecked());
	}

	public void onConfirm() {
        // Loading again here writes back the other settings fields as they are stored now.
        RestoreModeSettings restoreModeSettings = RestoreModeSettings.load(context);

        restoreModeSettings.restoreSettings = binding.chkForceRestore.isChecked();

        restoreModeSettings.writePreferences(context);

		setResult(RESULT_OK);
		finish();
	}

	public void onCancel() {
		finish();
	}

	public void openHelp() {
		showHelp(7);
	}
}
