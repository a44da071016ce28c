/*
 * Prompts for the password of a backup file and returns it. A text watcher keeps the positive
 * button enabled only while the field is non-empty. The back key is intercepted, so the dialog
 * closes through confirm or cancel. The layout can read getFileName and isTrialMode, both of which
 * come straight from the launching intent's extras.
 */
package jp.co.milarix.backup.ui.dialog;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.ConfirmPasswordDialogBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

public class ConfirmPasswordDialogActivity extends BaseDialogActivity2 {

	private ConfirmPasswordDialogBinding binding;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		binding = DataBindingUtil.setContentView(this, R.layout.confirm_password_dialog_activity);
		binding.setActivity(this);
		binding.passwordField.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so the button's state always matches whether the field is
				// empty. Before the first edit the button keeps whatever state the layout gives
				// it.
				if (TextUtils.isEmpty(s)) {
					binding.positiveButton.setEnabled(false);
				} else {
					binding.positiveButton.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Examples: a trial count of 1 gives false and 2 gives true. A missing key reads as 0, which
	 * gives false.
	 */
	public boolean isTrialMode() {
		Bundle params = getIntent().getExtras();
		int trial = params.getInt(EXTRA_TRIAL);
		return (1 < trial);
	}

	public String getFileName() {
		Bundle params = getIntent().getExtras();
		return params.getString(EXTRA_FILE_NAME);
	}
	
	public void confirm() {
		String password = binding.passwordField.getText().toString();
		// A second empty check, because confirm can be reached without the button. With an empty
		// field nothing happens and the dialog stays open.
		if (!TextUtils.isEmpty(password)) {
			Intent data = new Intent();
			data.putExtra(EXTRA_PASSWORD, password);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	public void cancel() {
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key skips super. All other keys get the default handling.
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 戻るボタン無効化
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	public static final String EXTRA_FILE_NAME = "extra_file_name";
	public static final String EXTRA_TRIAL = "extra_trial";
	public static final String EXTRA_PASSWORD = "extra_password";
}
