/*
 * Asks how a restore should proceed and returns the choice to the caller. onConfirm maps the
 * checked radio button to the EXTRA_SELECTED_ITEM value 0, 1 or 2 and finishes with RESULT_OK. The
 * key is in upper case, unlike the lower-case key of the backup dialog. onCancel finishes without
 * a result, so the caller receives RESULT_CANCELED.
 */
package jp.co.milarix.backup.ui.dialog;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.WifiConfirmRestoreDialogBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

/**
 * WifiConfirmRestoreDialog
 */
public class WifiConfirmRestoreDialogActivity extends BaseDialogActivity2 {
    private WifiConfirmRestoreDialogBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = (WifiConfirmRestoreDialogBinding) DataBindingUtil.setContentView(this, R.layout.wifi_confirm_restore_dialog_activity);

        binding.setActivity(this);
    }

    public void onConfirm() {
        Intent intent;
        // getCheckedRadioButtonId returns -1 when no button is checked. That case, like any id
        // other than the three listed, reaches the default branch and throws.
        int checkedRadioButtonId = binding.radioGroup.getCheckedRadioButtonId();
        switch (checkedRadioButtonId) {
            case R.id.radio_continue:
                intent = new Intent();
                intent.putExtra("EXTRA_SELECTED_ITEM", 0);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.radio_nomedia_continue:
                intent = new Intent();
                intent.putExtra("EXTRA_SELECTED_ITEM", 1);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.radio_wifi_config:
                intent = new Intent();
                intent.putExtra("EXTRA_SELECTED_ITEM", 2);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                throw new IllegalStateException("checkedRadioButtonId=" + checkedRadioButtonId);
        }
    }

    public void onCancel() {
        finish();
    }

    @Override
    protected boolean shouldHideContent() {
        return true;
    }

}
