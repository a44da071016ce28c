/*
 * Collects an email address and asks the model to request a password reissue for the charge
 * account, shown as a dialog-style activity. The send button starts a background task that shows a
 * please-wait dialog and passes the typed address to the model. An IOException leads to the
 * connection error dialog 5, any other exception to the generic failure dialog 85. On success a
 * toast appears and the activity finishes with RESULT_OK, while the back button finishes with no
 * result set.
 */
package jp.co.milarix.backup.ui.activities.js3;

import android.app.Activity;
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

public class ChargeAccountReissuePasswordReqDialogActivity extends BaseDialogActivity2
		implements BaseDialogActivity2.DialogResultListener {
	private static final String TAG = "ChargeAccountReissuePasswordReqDialogActivity";

	private EditText emailField;
	private Button backButton;
	private Button sendButton;

	private JS3Model model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.charge_account_reissue_password_req_dialog);
		initViews();

		model = new JS3Model();
		// Called for its effect on the model; the returned value is discarded here.
		model.isDeviceIdMissing(context);
	}

	@Override
    protected void onDestroy() {
		// Closes the model's charge API before the base class teardown runs.
		model.closeChargeApi();
        super.onDestroy();
    }

	private void initViews() {
		emailField = (EditText) findViewById(R.id.edit_account_email_address);

		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes without calling setResult, so the caller sees RESULT_CANCELED, the
				// platform default.
				finish();
			}
		});
		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = emailField.getText().toString();
				// The address is sent exactly as typed; nothing checks it before the request is
				// made.
				new ReissueRequestTask(email).execute();
			}
		});
	}

	@Override
	protected DialogParams getMessageDialogParams(int dialogId) {
		switch (dialogId) {
		case 85: // request failed
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_error_js3_charge_account_reissue_password_request);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		case 5: // no connection
			params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			// The connection message is built from two strings: the request-failure text, a
			// newline, then the no-connection text.
			params.setMessage(getString(R.string.message_error_js3_charge_account_reissue_password_request) + "\n" +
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
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Unlike the password screen, the back key is consumed in every state, so leaving
			// without success goes through the back button instead.
			return true; // キャンセル不可
		}
        return super.dispatchKeyEvent(event);
    }

	@Override
    protected boolean shouldHideContent() {
        return true;
    }

	/**
	 * チャージアカウントのパスワード再発行リクエストタスク
	 */
	private class ReissueRequestTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * These codes differ from the password task's: here -1 means unexpected and -2 means
		 * connection, so the two tasks' constants are not interchangeable.
		 */
		private static final int ERROR_UNEXPECTED = -1;
		private static final int ERROR_CONNECTION = -2;
		private static final int SUCCESS = 0;

		private final String email;
		
		private ReissueRequestTask(String email) {
			this.email = email;
		}
		
		@Override
		protected void onPreExecute() {
			showFragmentDialog(R.string.message_please_wait);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				model.updateMailAddress(email);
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
				Toast.makeText(context, R.string.message_complete_js3_charge_account_reissue_password_request, Toast.LENGTH_SHORT).show();
				// On success the activity finishes with RESULT_OK without calling
				// dismissDialogFragment.
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case ERROR_CONNECTION:
				showMessage(5);
				dismissDialogFragment();
				break;
			case ERROR_UNEXPECTED:
				// Error paths show the message dialog and then call dismissDialogFragment, leaving
				// the form open for another attempt.
				showMessage(85);
				dismissDialogFragment();
				break;
			default:
				throw new IllegalStateException("result=" + result);
			}
		}
	}
}
