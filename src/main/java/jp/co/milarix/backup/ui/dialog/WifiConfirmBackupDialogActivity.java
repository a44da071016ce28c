/*
 * Asks how a backup should proceed and returns the choice to the caller. onConfirm puts
 * extra_selected_item into the result, 0 when the run-in-this-state radio button is checked and 1
 * otherwise, and finishes with RESULT_OK. If the checkbox is ticked, it also stores true under
 * pref_no_disp_wifi_confirm. onCancel finishes without setting a result, so the caller receives
 * RESULT_CANCELED.
 */
package jp.co.milarix.backup.ui.dialog;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.WifiConfirmBackupDialogBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.util.PreferenceHelper;

/**
 * WifiConfirmBackupDialog
 */
public class WifiConfirmBackupDialogActivity extends BaseDialogActivity2 {
    private WifiConfirmBackupDialogBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = (WifiConfirmBackupDialogBinding) DataBindingUtil.setContentView(this, R.layout.wifi_confirm_backup_dialog_activity);

        binding.setActivity(this);
    }

    public void onConfirm() {
        // The preference is only ever set to true here and is never cleared by this dialog.
        if (binding.checkDoNotDisplayAgain.isChecked()) {
            PreferenceHelper.putBoolean(context, "pref_no_disp_wifi_confirm", true);
        }
        Intent intent = new Intent();
        if (binding.radioRunInThisState.isChecked()) {
            intent.putExtra("extra_selected_item", 0);
        } else {
            intent.putExtra("extra_selected_item", 1);
        }
        setResult(RESULT_OK, intent);
        finish();
    }
    public void onCancel() {
        finish();
    }

    @Override
    protected boolean shouldHideContent() {
        return true;
    }

}
