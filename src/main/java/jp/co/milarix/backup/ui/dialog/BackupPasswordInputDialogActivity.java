/*
 * Collects a backup password twice and returns it when the two entries match. If the caller passes
 * an existing password, both fields show a fixed placeholder text instead, and the button reads as
 * reset. Focusing either field, or pressing the button in that state, clears both fields and
 * switches to entry mode. passwordSet tracks which mode is showing. hadPasswordOnOpen lets the
 * mismatch dialog's OK handler return to the mode the dialog opened in.
 */
package jp.co.milarix.backup.ui.dialog;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.BackupPasswordInputDialogBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

public class BackupPasswordInputDialogActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {
	
	private BackupPasswordInputDialogBinding binding;
	private String password;
	/**
	 * True while the placeholder, not real input, is in the fields. Confirm and the focus
	 * listeners use it to choose between resetting and reading.
	 */
	private boolean passwordSet = false;
	/**
	 * Fixed in onCreate and never changed afterwards, so it always records whether a password was
	 * supplied at launch.
	 */
	private boolean hadPasswordOnOpen = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = DataBindingUtil.setContentView(this, R.layout.backup_password_input_dialog_activity);
		binding.setActivity(this);
		
		password = getIntent().getStringExtra(EXTRA_PASSWORD);
		if (TextUtils.isEmpty(password)) {
			binding.passwordEdit.setText("");
			binding.passwordConfirmEdit.setText("");
			binding.confirmButton.setText(R.string.button_decision);
			passwordSet = false;
			hadPasswordOnOpen = false;
		} else {
			// The literal placeholder fills the fields only for display. It is never returned,
			// because the passwordSet state is left before any read.
			binding.passwordEdit.setText("password");
			binding.passwordConfirmEdit.setText("password");
			binding.confirmButton.setText(R.string.button_reset);
			passwordSet = true;
			hadPasswordOnOpen = true;
		}
		// Both listeners act only on gaining focus while the placeholder shows. Tapping into
		// either field therefore wipes both and starts a fresh entry.
		binding.passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && passwordSet) {
					binding.passwordEdit.setText("");
					binding.passwordConfirmEdit.setText("");
					binding.confirmButton.setText(R.string.button_decision);
					passwordSet = false;
				}
			}
		});
		binding.passwordConfirmEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && passwordSet) {
					binding.passwordEdit.setText("");
					binding.passwordConfirmEdit.setText("");
					binding.confirmButton.setText(R.string.button_decision);
					passwordSet = false;
				}
			}
		});	
	}

	@Override
	protected boolean shouldHideContent() {
		return true;
	}

	public void cancel() {
		finish();
	}

	public void confirm() {
		// In placeholder mode the button only clears the fields. A second press, after typing, is
		// needed to return a password.
		if (passwordSet) {
			binding.passwordEdit.setText("");
			binding.passwordConfirmEdit.setText("");
			binding.confirmButton.setText(R.string.button_decision);
			passwordSet = false;
		} else {
			// Reads the fields into a local that shadows the field of the same name. The password
			// from the intent is not used here.
			String password = binding.passwordEdit.getText().toString();
			String confirm = binding.passwordConfirmEdit.getText().toString();
			// TextUtils.equals compares contents, so two empty fields match. An empty string is
			// then returned with RESULT_OK.
			if (!TextUtils.equals(password, confirm)) {
				showMessage(DIALOG_MISMATCH_PASSWORD);
			} else {
				Intent intent = new Intent();
				intent.putExtra(EXTRA_PASSWORD, password);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	private static final int DIALOG_MISMATCH_PASSWORD = 7;

	@Override
	protected DialogParams getMessageDialogParams(int dialogId) {
		switch (dialogId) {
		case DIALOG_MISMATCH_PASSWORD: {
			DialogParams params = new DialogParams();
			params.setTitleResId(R.string.title_passwd_error);
			params.setMessageResId(R.string.message_wrong_password);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		}
		}
		return super.getMessageDialogParams(dialogId);
	}

	@Override
	public void onPositiveResult(int dialogId) {
		switch (dialogId) {
		case DIALOG_MISMATCH_PASSWORD: {
			binding.rootLayout.requestFocus();
			// Restores the launch-time mode after a mismatch. If a password was supplied, the
			// placeholder returns, and the caller's value stays in effect as long as the user then
			// cancels.
			if (hadPasswordOnOpen) {
				binding.passwordEdit.setText("password");
				binding.passwordConfirmEdit.setText("password");
				binding.confirmButton.setText(R.string.button_reset);
				passwordSet = true;
			} else {
				binding.passwordEdit.setText("");
				binding.passwordConfirmEdit.setText("");
				binding.confirmButton.setText(R.string.button_decision);
				passwordSet = false;
			}
			break;
		}
		}
	}

	@Override
	public void onNegativeResult(int dialogId) {
	}

	public static final String EXTRA_PASSWORD = "extra_password";
}
