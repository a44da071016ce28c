/*
 * Edits two stored restore options, sync data restore and delete before restore, as a pair of
 * checkboxes. The boxes start from RestoreModeSettings.load, and the toggle methods only flip them
 * on screen. onConfirm loads the settings again, overwrites just these two fields and writes them
 * back before returning RESULT_OK, while onCancel leaves storage untouched.
 */
package jp.co.milarix.backup.ui.dialog;

import android.databinding.DataBindingUtil;
import android.os.Bundle;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.RestoreMethodSelectDialogBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.util.RestoreModeSettings;

public class RestoreMethodSelectDialogActivity extends BaseDialogActivity2 {

    private RestoreMethodSelectDialogBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = (RestoreMethodSelectDialogBinding) DataBindingUtil.setContentView(this,
                R.layout.restore_method_select_dialog_activity);
        binding.setActivity(this);

        RestoreModeSettings restoreModeSettings = RestoreModeSettings.load(context);

        binding.checkSyncDataRestore.setChecked(restoreModeSettings.restoreSyncData);
        binding.checkOriginalDataDelete.setChecked(restoreModeSettings.deleteBeforeRestore);
    }

    public void toggleOptionA() {
        binding.checkSyncDataRestore.setChecked(!binding.checkSyncDataRestore.isChecked());
    }

    public void toggleOptionB() {
        binding.checkOriginalDataDelete.setChecked(!binding.checkOriginalDataDelete.isChecked());
    }

    public void onConfirm() {
        // Loading again here means fields other than these two are written back as load returns
        // them now, not as they were when the dialog opened.
        RestoreModeSettings restoreModeSettings = RestoreModeSettings.load(context);

        restoreModeSettings.restoreSyncData = binding.checkSyncDataRestore.isChecked();
        restoreModeSettings.deleteBeforeRestore = binding.checkOriginalDataDelete.isChecked();

        restoreModeSettings.writePreferences(context);

        setResult(RESULT_OK);
        finish();
    }

    public void onCancel() {
        finish();
    }

    public void openHelp() {
        showHelp(6);
    }
}
