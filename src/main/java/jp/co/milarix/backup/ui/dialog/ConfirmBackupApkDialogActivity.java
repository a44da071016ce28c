/*
 * Asks the user to approve an APK backup, with an option to skip this prompt later. confirm stores
 * that option and returns RESULT_OK, and cancel finishes without setting a result.
 */
package jp.co.milarix.backup.ui.dialog;

import android.databinding.DataBindingUtil;
import android.os.Bundle;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.ConfirmBackupApkDialogBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.util.PreferenceHelper;

public class ConfirmBackupApkDialogActivity extends BaseDialogActivity2 {

    private ConfirmBackupApkDialogBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.confirm_backup_apk_dialog_activity);
        binding.setActivity(this);
    }

    public void confirm() {
        if (binding.dontShowAgainCheckBox.isChecked()) {
            // Only a true value is ever written. Leaving the box unchecked keeps any earlier
            // preference, and this class never reads the key.
            PreferenceHelper.putBoolean(context, "pref_no_disp_apk_backup_confirm", true);
        }
        setResult(RESULT_OK);
        finish();
    }

    public void cancel() {
        finish();
    }
}
