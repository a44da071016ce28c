/*
 * Lets the user set a new charge account password from one text field and sends it through
 * JS3Model on a background task. The change button starts an UpdatePasswordTask, which checks the
 * password format and then calls changePassword. The task maps the outcome to an integer result
 * code. onPostExecute turns that code into either a toast and finish, or an error dialog whose
 * content getMessageDialogParams builds from the dialog id. The model is created in onCreate and
 * its charge API is closed in onDestroy, so the model lasts as long as the activity.
 */
package jp.co.milarix.backup.ui.activities.js3;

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

public class ChargeAccountChangePasswordDialogActivity extends BaseDialogActivity2
		implements BaseDialogActivity2.DialogResultListener {
	
	private static final String logTag = ChargeAccountChangePasswordDialogActivity.class.getSimpleName();
	
	/**
	 * Created in onCreate and used from the task's background thread; it must not be used after
	 * onDestroy has closed its charge API.
	 */
	private JS3Model model;
	
	// view
	private EditText passwordField;
	private Button changeButton;
	private Button backButton;
	
	// onCreate
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.charge_account_change_password_dialog);
		
		initViews();
		
		model = new JS3Model();
		model.isDeviceIdMissing(context);
	}
	
	// onDestroy
	@Override
	protected void onDestroy() {
		model.closeChargeApi();
		super.onDestroy();
	}
	
	// init Views
	private void initViews() {
		passwordField = (EditText) findViewById(R.id.edit_new_password);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		changeButton = (Button) findViewById(R.id.btn_change);
		changeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read on the UI thread at click time, because the background task
				// must not touch views; each click starts a new task.
				String password = passwordField.getText().toString();
				new UpdatePasswordTask(password).execute();
			}
		});
	}
	
	/**
	 * Gives the content for the dialog ids that UpdatePasswordTask passes to showMessage; each is
	 * non-cancelable with a single OK button, and any other id falls through to the superclass.
	 */
	@Override
	protected DialogParams getMessageDialogParams(int dialogId) {
		final DialogParams dp;
		switch (dialogId) {
		case 87:
			dp = new DialogParams();
			dp.setCancelable(false);
			dp.setTitleResId(R.string.title_error);
			dp.setMessageResId(R.string.message_charge_account_deleted);
			dp.setPositiveButtonResId(R.string.button_ok);
			break;
		case 76:
			dp = new DialogParams();
			dp.setCancelable(false);
			dp.setTitleResId(R.string.title_error);
			dp.setMessageResId(R.string.message_validate_js3_account_password);
			dp.setPositiveButtonResId(R.string.button_ok);
			break;
		case 84:
			dp = new DialogParams();
			dp.setCancelable(false);
			dp.setTitleResId(R.string.title_error);
			dp.setMessageResId(R.string.message_error_js3_charge_account_update_password);
			dp.setPositiveButtonResId(R.string.button_ok);
			break;
		case 5:
			dp = new DialogParams();
			dp.setCancelable(false);
			dp.setTitleResId(R.string.title_error);
			// Id 5 joins two strings with a newline, so it sets a built message instead of a
			// resource id.
			dp.setMessage(getString(R.string.message_error_js3_charge_account_update_password) + "\n" + getString(R.string.message_error_not_connection));
			dp.setPositiveButtonResId(R.string.button_ok);
			break;
		default:
			dp = super.getMessageDialogParams(dialogId);
		}
		return dp;
	}
	
	// dismiss protect
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consuming the back key's down event means back never closes this screen; only the back
		// button's finish does.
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
		
	}
	
	@Override
	public void onNegativeResult(int dialogId) {
		
	}
	
	/**
	 * onPostExecute throws IllegalStateException for any code other than these five.
	 */
	private class UpdatePasswordTask extends AsyncTask<Void, Void, Integer> {
		
		private static final int RESULT_SUCCESS = 0;
		private static final int RESULT_LOGIC_ERROR = -1;
		private static final int RESULT_REALM_DELETED = -2;
		private static final int RESULT_ERROR = -3;
		private static final int RESULT_NETWORK_ERROR = -4;
		
		private final String password;
		
		private UpdatePasswordTask(String password) {
			this.password = password;
		}
		
		@Override
		protected void onPreExecute() {
			showFragmentDialog(R.string.message_please_wait);
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// An invalid password returns before any network call, so changePassword is never
			// reached.
			if (!JS3Model.isValidShortId(this.password)) {
				return RESULT_LOGIC_ERROR;
			}
			try {
				model.changePassword(this.password);
			} catch (JS3Model.JS3ChargeAccountDeletedException e) {
				return RESULT_REALM_DELETED;
			} catch (IOException e) {
				return RESULT_NETWORK_ERROR;
			} catch (Exception e) {
				return RESULT_ERROR;
			}
			return RESULT_SUCCESS;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case RESULT_SUCCESS:
				Toast.makeText(context, R.string.message_complete_js3_charge_account_update_password, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
				break;
			case RESULT_LOGIC_ERROR:
				// Recoverable errors dismiss the wait dialog and keep the screen open for another
				// try, while a deleted account ends the screen.
				showMessage(76);
				dismissDialogFragment();
				break;
			case RESULT_REALM_DELETED:
				showMessage(87);
				finish();
				break;
			case RESULT_NETWORK_ERROR:
				showMessage(5);
				dismissDialogFragment();
				break;
			case RESULT_ERROR:
				showMessage(84);
				dismissDialogFragment();
				break;
			default:
				throw new IllegalStateException("result=" + result);
			}
		}
	}
}
