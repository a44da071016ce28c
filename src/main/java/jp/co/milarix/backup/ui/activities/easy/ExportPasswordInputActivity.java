/*
 * Screen that collects a password for an easy backup export and returns it to the caller. The data
 * binding layout receives this activity, and the layout can call the public methods, which nothing
 * in this class calls. The bound compressImage flag starts false and is flipped by
 * toggleSaveOption. confirmPassword checks the text with JS3Model.isValidPassword. It shows dialog
 * 75 on failure, or returns RESULT_OK with the password under extra_password. Ads and SDK
 * initialization run only when the purchased state is not 1.
 */
package jp.co.milarix.backup.ui.activities.easy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.ExportPasswordInputBinding;
import jp.co.milarix.backup.service.QuatefenSdkManageService;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;

public class ExportPasswordInputActivity extends BaseDialogActivity2
        implements BaseDialogActivity2.DialogResultListener {

    private static final String TAG = ExportPasswordInputActivity.class
            .getSimpleName();

    private ExportPasswordInputBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The soft keyboard stays hidden when the screen opens, until the user focuses a field.
        getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        binding = DataBindingUtil.setContentView(this, R.layout.easy_export_password_input);
        binding.setActivity(this);
        binding.setCompressImage(false);
        // The field starts with the visible-password type, so the text shows unmasked until
        // updatePasswordVisibility changes it.
        binding.passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        if (JS3Model.getPurchasedState(context) == 1) {
            QuatefenSdkManageService.requestStop(context);
        } else {
            initAdView();
            QuatefenSdkManageService.startInitialize(context);
        }
        setupToolbar(R.string.title_easy_backup, true);
    }

    /**
     * Only an Enter key-down hides the keyboard and counts as handled. Every other key returns
     * false, so normal input continues.
     */
    public boolean hideKeyboardOnEnter(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    public void updatePasswordVisibility() {
        // A checked compressImageCheckBox shows the text and an unchecked one masks it.
        // setSelection then puts the cursor back after the last character once the input type is
        // replaced.
        if (binding.compressImageCheckBox.isChecked()) {
            binding.passwordEditText
                    .setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            binding.passwordEditText
                    .setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        binding.passwordEditText.setSelection(binding.passwordEditText
                .getText().length());
    }

    public void confirmPassword() {
        String password = binding.passwordEditText.getText().toString();
        // On an invalid password the screen stays open and dialog 75 explains the length rule;
        // nothing is returned to the caller.
        if (!JS3Model.isValidPassword(password)) {
            showMessage(75);
            return;
        }

        Intent result = new Intent();
        result.putExtra("extra_password", password);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    public void showDeselectMessage() {
        Toast.makeText(context, R.string.message_deselect_standard_data,
                Toast.LENGTH_SHORT).show();
    }

    public void toggleSaveOption() {
        binding.setCompressImage(!binding.getCompressImage());
    }

    /**
     * Only dialog 75 is built here: not cancelable, with a single OK button. Other ids go to the
     * base class.
     */
    @Override
    protected DialogParams getMessageDialogParams(int messageId) {
        switch (messageId) {
        case 75:
            DialogParams params = new DialogParams();
            params.setCancelable(false);
            params.setTitleResId(R.string.title_passwd_error);
            params.setMessageResId(R.string.message_less_length_password);
            params.setPositiveButtonResId(R.string.button_ok);
            return params;
        default:
            return super.getMessageDialogParams(messageId);
        }
    }

    /**
     * Both callbacks are empty, so closing dialog 75 leaves the user on this screen to retype.
     */
    @Override
    public void onPositiveResult(int messageId) {
    }

    @Override
    public void onNegativeResult(int messageId) {
    }
}
