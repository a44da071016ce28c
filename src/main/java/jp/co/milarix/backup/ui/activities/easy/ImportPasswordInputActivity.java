package jp.co.milarix.backup.ui.activities.easy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

/**
 * Asks for the password of the backup to import and returns it under "extra_password" with
 * RESULT_OK. "extra_pref_password" fills the field again after a wrong password; "extra_is_charge"
 * tells whether the backup comes from the charge account. Backing out leaves no result.
 */
public class ImportPasswordInputActivity extends BaseDialogActivity2 {

    private EditText passwordEditText;
    private CheckBox showPasswordCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard stays hidden when the screen opens until the field is focused.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.easy_import_password_input);
        setupToolbar(R.string.title_password_input, true);

        passwordEditText = (EditText) findViewById(R.id.password_edit_text);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.show_password_check_box);
        String password = getIntent().getStringExtra("extra_pref_password");
        if (password != null) {
            passwordEditText.setText(password);
        }
        showPasswordCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePasswordVisibility();
            }
        });
        updatePasswordVisibility();
        ((Button) findViewById(R.id.ok_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPassword();
            }
        });
    }

    public boolean isChargeMode() {
        return getIntent().getBooleanExtra("extra_is_charge", false);
    }

    public void updatePasswordVisibility() {
        // Checked shows the password as plain text, unchecked masks it.
        if (showPasswordCheckBox.isChecked()) {
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        passwordEditText.setSelection(passwordEditText.getText().length());
    }

    public void confirmPassword() {
        String password = passwordEditText.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(context, R.string.message_empty_password, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent result = new Intent();
        result.putExtra("extra_password", password);
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
