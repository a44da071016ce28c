/*
 * Lets the user set a new password for an account identified by a token from the launching intent,
 * shown as a dialog-style activity. Tapping the button starts a background task that shows a
 * please-wait dialog, checks the password, then passes the token and password to the model. The
 * task's integer result picks one of three error dialogs built in getMessageDialogParams, or on
 * success a toast and a RESULT_OK finish. The model is created in onCreate and its charge API
 * closed in onDestroy.
 */
package jp.co.milarix.backup.ui.activities.js3;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

public class ChargeAccountReissuePasswordDialogActivity extends BaseDialogActivity2
		implements BaseDialogActivity2.DialogResultListener {
	private static final String TAG = "ChargeAccountReissuePasswordDialogActivity";

	private EditText passwordField;
	private Button reissueButton;

	private JS3Model model;
	/**
	 * Read once from the "extra_token" intent extra; stays null if the extra is absent, and is
	 * passed to the model unchanged.
	 */
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.charge_account_reissue_password_dialog);
		initViews();

		model = new JS3Model();
		// Called for its effect on the model; the returned value is discarded here.
		model.isDeviceIdMissing(context);

		Intent intent = getIntent();
		token = intent.getStringExtra("extra_token");
	}

	@Override
    protected void onDestroy() {
		// Closes the model's charge API before the base class teardown runs.
		model.closeChargeApi();
        super.onDestroy();
    }

	private void initViews() {
		passwordField = (EditText) findViewById(R.id.edit_account_password);
		reissueButton = (Button) findViewById(R.id.btn_reissue);
		reissueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap starts a separate task with the field text as it is at that moment;
				// validation happens inside the task, not here.
				String password = passwordField.getText().toString();
				new ReissuePasswordTask(password).execute();
			}
		});
	}

	@Override
	protected DialogParams getMessageDialogParams(int dialogId) {
		switch (dialogId) {
		case 76: // invalid password
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_validate_js3_account_password);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		case 86: // reissue failed
			params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_error_js3_charge_account_reissue_password);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		case 5: // no connection
			params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			// Unlike the other two cases, this message is joined from two strings: the
			// reissue-failure text, a newline, then the no-connection text.
			params.setMessage(getString(R.string.message_error_js3_charge_account_reissue_password) + "\n" +
					getString(R.string.message_error_not_connection));
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		default:
			return super.getMessageDialogParams(dialogId);
		}
	}

	@Override
	public void onPositiveResult(int resultCode) {
		// No code.
	}

	@Override
	public void onNegativeResult(int resultCode) {
		// No code.
	}

	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is swallowed only while dialogFragment is non-null; otherwise it passes to
		// the base class as usual.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& dialogFragment != null) {
			return true; // キャンセル不可
		}
        return super.dispatchKeyEvent(event);
    }

	@Override
    protected boolean shouldHideContent() {
        return true;
    }

	/**
	 * チャージアカウントのパスワード付け替えタスク
	 */
	private class ReissuePasswordTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Negative codes mean failure and 0 means success; onPostExecute maps each to a dialog ID
		 * and throws for any other value.
		 */
		private static final int ERROR_VALIDATION = -1;
		private static final int ERROR_UNEXPECTED = -2;
		private static final int ERROR_CONNECTION = -3;
		private static final int SUCCESS = 0;

		private final String password;
		
		private ReissuePasswordTask(String password) {
			this.password = password;
		}
		
		@Override
		protected void onPreExecute() {
			showFragmentDialog(R.string.message_please_wait);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// The check runs on the background thread after the please-wait dialog is up, so an
			// invalid entry still shows and then dismisses that dialog.
			if (!JS3Model.isValidShortId(password)) {
				return ERROR_VALIDATION;
			}

			try {
				model.updateMailAndPassword(token, password);
			} catch (IOException e) {
				return ERROR_CONNECTION;
			} catch (Exception e) {
				return ERROR_UNEXPECTED;
			}
			return SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case SUCCESS:
				Toast.makeText(context, R.string.message_complete_js3_charge_account_reissue_password, Toast.LENGTH_SHORT).show();
				// On success the activity finishes with RESULT_OK without calling
				// dismissDialogFragment.
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case ERROR_VALIDATION:
				// Each error path shows its message dialog and then calls dismissDialogFragment;
				// the activity stays open so the user can try again.
				showMessage(76);
				dismissDialogFragment();
				break;
			case ERROR_CONNECTION:
				showMessage(5);
				dismissDialogFragment();
				break;
			case ERROR_UNEXPECTED:
				showMessage(86);
				dismissDialogFragment();
				break;
			default:
				throw new IllegalStateException("result=" + result);
			}
		}
	}
}
