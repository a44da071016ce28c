/*
 * Creates a temporary charge account from a mail address and password, then hands off to
 * ChargeAccountMailSendResultDialogActivity. The create button starts CreateTempAccountTask. The
 * task checks the mail address and then the password format locally, then calls
 * createChargeAccount with the situation string taken from the intent. On success it starts the
 * mail-send screen for result with request code 5 and hides this screen's content. When that
 * screen returns, onActivityResult ends this screen with RESULT_OK. Failures show error dialogs
 * from getMessageDialogParams and leave the form open for another try.
 */
package jp.co.milarix.backup.ui.activities.js3;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

public class ChargeAccountCreateTempDialogActivity extends BaseDialogActivity2
		implements BaseDialogActivity2.DialogResultListener {
	
	private static final String logTag = ChargeAccountCreateTempDialogActivity.class.getSimpleName();
	
	// model
	private JS3Model model;
	
	// data
	private String createSituation;
	
	// view
	private EditText mailAddressField;
	private EditText passwordField;
	private Button createButton;
	private Button backButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.charge_account_create_temp_dialog);
		
		initViews();
		
		// May be null if the extra is absent; it is passed to createChargeAccount and forwarded
		// unchanged to the mail-send screen.
		createSituation = getIntent().getStringExtra("extra_create_situation");
		
		model = new JS3Model();
		model.isDeviceIdMissing(context);
	}
	
	@Override
	protected void onDestroy() {
		model.closeChargeApi();
		super.onDestroy();
	}
	
	// init view
	private void initViews() {
		mailAddressField = (EditText) findViewById(R.id.edit_mail_address);
		passwordField = (EditText) findViewById(R.id.edit_password);
		createButton = (Button) findViewById(R.id.btn_create_account);
		createButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mailAddress = mailAddressField.getText().toString();
				String password = passwordField.getText().toString();
				new CreateTempAccountTask(mailAddress, password).execute();
			}
		});
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Content for the dialog ids that CreateTempAccountTask passes to showMessage; all are
	 * non-cancelable with one OK button.
	 */
	@Override
	protected DialogParams getMessageDialogParams(int dialogId) {
		final DialogParams dp;
		switch (dialogId) {
		case 78:
			dp = new DialogParams();
			dp.setCancelable(false);
			dp.setTitleResId(R.string.title_error);
			dp.setMessageResId(R.string.messae_error_js3_temp_create_account);
			dp.setPositiveButtonResId(R.string.button_ok);
			break;
		case 5:
			dp = new DialogParams();
			dp.setCancelable(false);
			dp.setTitleResId(R.string.title_error);
			dp.setMessage(getString(R.string.messae_error_js3_temp_create_account) + "\n" + getString(R.string.message_error_not_connection));
			dp.setPositiveButtonResId(R.string.button_ok);
			break;
		case 76:
			dp = new DialogParams();
			dp.setCancelable(false);
			dp.setTitleResId(R.string.title_error);
			dp.setMessageResId(R.string.message_validate_js3_account_password);
			dp.setPositiveButtonResId(R.string.button_ok);
			break;
		case 77:
			dp = new DialogParams();
			dp.setCancelable(false);
			dp.setTitleResId(R.string.title_error);
			dp.setMessageResId(R.string.message_duplicate_js3_account_mail_address);
			dp.setPositiveButtonResId(R.string.button_ok);
			break;
		case 141:
			dp = new DialogParams();
			dp.setCancelable(false);
			dp.setTitleResId(R.string.title_error);
			dp.setMessageResId(R.string.error_mailaddress_syntax);
			dp.setPositiveButtonResId(R.string.button_ok);
			break;
		default:
			dp = super.getMessageDialogParams(dialogId);
		}
		return dp;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only request code 5 is handled, and resultCode is not checked, so any return from the
		// mail-send screen ends this one with RESULT_OK.
		switch (requestCode) {
		case 5:
			setResult(RESULT_OK);
			finish();
			showContent();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consuming the back key's down event leaves the back button as the only way out of the
		// form.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected boolean shouldHideContent() {
		return true;
	}
	
	@Override
	public void onPositiveResult(int dialogId) {
		switch(dialogId) {
		case 78:
			break;
		}
	}
	
	@Override
	public void onNegativeResult(int dialogId) {
		
	}
	
	private class CreateTempAccountTask extends AsyncTask<Void, Void, Integer> {
		
		private static final int RESULT_SUCCESS = 0;
		private static final int RESULT_LOGIC_ERROR = -1;
		private static final int RESULT_CREATE_BAD_PASSWORD = -2;
		private static final int RESULT_CREATE_ERROR = -3;
		private static final int RESULT_CREATE_NETWORK_ERROR = -4;
		private static final int RESULT_MALFORMED_MAILADDRESS = -5;
		
		private final String mailAddress;
		private final String password;
		
		private CreateTempAccountTask(String mailAddress, String password) {
			this.mailAddress = mailAddress;
			this.password = password;
		}
		
		@Override
		protected void onPreExecute() {
			showFragmentDialog(R.string.message_please_wait);
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// The mail address is checked first, so when both fields are invalid only dialog 141
			// appears.
			if (!JS3Model.isValidMailAddress(this.mailAddress)) {
				return RESULT_MALFORMED_MAILADDRESS;
			}
			if (!JS3Model.isValidShortId(this.password)) {
				return RESULT_LOGIC_ERROR;
			}
			try {
				model.createChargeAccount(this.mailAddress, this.password, createSituation);
			} catch (JS3ForbiddenException e) {
				return RESULT_CREATE_BAD_PASSWORD;
			} catch (IOException e) {
				return RESULT_CREATE_NETWORK_ERROR;
			} catch (Exception e) {
				return RESULT_CREATE_ERROR;
			}
			return RESULT_SUCCESS;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case RESULT_SUCCESS:
				// extra_register_account is false here; the mail address and situation are
				// forwarded so the next screen can use them.
				Intent intent = new Intent(context, ChargeAccountMailSendResultDialogActivity.class);
				intent.putExtra("extra_mail_address", mailAddress);
				intent.putExtra("extra_register_account", false);
				intent.putExtra("extra_create_situation", createSituation);
				startActivityForResult(intent, 5);
				// Hiding instead of finishing keeps this activity alive to receive
				// onActivityResult for request code 5.
				hideContent();
				break;
			case RESULT_CREATE_ERROR:
				showMessage(78);
				dismissDialogFragment();
				break;
			case RESULT_CREATE_NETWORK_ERROR:
				showMessage(5);
				dismissDialogFragment();
				break;
			case RESULT_CREATE_BAD_PASSWORD:
				showMessage(77);
				dismissDialogFragment();
				break;
			case RESULT_LOGIC_ERROR:
				showMessage(76);
				dismissDialogFragment();
				break;
			case RESULT_MALFORMED_MAILADDRESS:
				showMessage(141);
				dismissDialogFragment();
				break;
			// Any code other than the six defined above is treated as a programming error.
			default:
				throw new IllegalStateException("result=" + result);
			}
		}
	}
}
