/*
 * Finishes charge account sign-up from a token passed in the intent plus a password. If the model
 * already holds a temporary charge account, onCreate starts CreateAccountTask at once with its
 * password in auto mode; otherwise the task waits for the user to type a password and press the
 * button. The task logs in with the token and password and reads the device id from the stored
 * JsCloudAuth credential. When a device id exists, the task refreshes auth preferences and turns
 * each key of the external credential map into a ServiceId before calling signInChargeAccount.
 * Each outcome becomes a result code, and some also set an errorMessage. onPostExecute uses these
 * to finish with RESULT_OK or RESULT_FIRST_USER, or to show dialogs from getMessageDialogParams
 * and createDialogParams.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.CredentialInfo;
import jp.co.milarix.backup.api.jscloud.JsCloudAuth;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.util.MultiCloudUtil2;

public class ChargeAccountCreateDialogActivity extends BaseDialogActivity2
		implements BaseDialogActivity2.DialogResultListener {
	
	private static final String logTag = ChargeAccountCreateDialogActivity.class.getSimpleName();
	
	// model
	private JS3Model model;
	
	// data
	private String token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.charge_account_create_dialog);
		
		initViews();
		
		model = new JS3Model();
		model.isDeviceIdMissing(context);
		
		// The token must be read before the auto task starts below, because doInBackground reads
		// this field; getStringExtra gives null when the extra is absent.
		token = getIntent().getStringExtra("extra_token");
		
		final JS3Model.TempChargeAccount tca = model.getTempChargeAccount();
		// With no temporary account, nothing runs until the user presses the sign-up button.
		if (tca != null) {
			new CreateAccountTask(tca.password, true).execute();
		}
	}
	
	@Override
	protected void onDestroy() {
		model.closeChargeApi();
		super.onDestroy();
	}
	
	// init views
	private void initViews() {
		// A final local is enough here because only the click listener needs the field.
		final EditText passwordField = (EditText) findViewById(R.id.edit_account_password);
		final Button okButton = (Button) findViewById(R.id.btn_definitive_signup);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = passwordField.getText().toString();
				new CreateAccountTask(password, false).execute();
			}
		});
	}
	
	/**
	 * Fixed-message error dialogs for ids 80 and 79, shown by showMessage from onPostExecute.
	 */
	@Override
	protected DialogParams getMessageDialogParams(int dialogId) {
		final DialogParams dp;
		switch (dialogId) {
		case 80:
			dp = new DialogParams();
			dp.setCancelable(false);
			dp.setTitleResId(R.string.title_error);
			dp.setMessageResId(R.string.message_error_js3_create_account);
			dp.setPositiveButtonResId(R.string.button_ok);
			break;
		case 79:
			dp = new DialogParams();
			dp.setCancelable(false);
			dp.setTitleResId(R.string.title_error);
			dp.setMessageResId(R.string.message_error_js3_create_account_wrong_password);
			dp.setPositiveButtonResId(R.string.button_ok);
			break;
		default:
			dp = super.getMessageDialogParams(dialogId);
		}
		return dp;
	}
	
	/**
	 * Ids 5 and 93 take their text from the "bundle_error_message" argument that onPostExecute
	 * fills from errorMessage, so args must be non-null for them.
	 */
	@Override
	protected DialogParams createDialogParams(int dialogId, Bundle args) {
		final DialogParams dp;
		switch (dialogId) {
		case 5:
			dp = new DialogParams();
			dp.setCancelable(false);
			dp.setTitleResId(R.string.title_error);
			dp.setMessage(args.getString("bundle_error_message"));
			dp.setPositiveButtonResId(R.string.button_ok);
			break;
		case 93:
			dp = new DialogParams();
			dp.setCancelable(false);
			dp.setTitleResId(R.string.title_error);
			dp.setMessage(args.getString("bundle_error_message"));
			dp.setPositiveButtonResId(R.string.button_ok);
			break;
		default:
			dp = super.createDialogParams(dialogId, args);
		}
		return dp;
	}
	
	// dismiss protect
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back is blocked only while dialogFragment is set; with no such dialog the key passes
			// on as normal.
			if (dialogFragment == null) {
				return super.dispatchKeyEvent(event);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onPositiveResult(int dialogId) {
		switch (dialogId) {
		case 93:
			break;
		case 5:
			break;
		}
	}
	
	@Override
	public void onNegativeResult(int dialogId) {
		
	}
	
	private class CreateAccountTask extends AsyncTask<Void, Void, Integer> {
		
		private static final int RESULT_SUCCESS = 0;
		private static final int RESULT_CREATE_INVALID_TOKEN = -1;
		private static final int RESULT_CREATE_BAD_PASSWORD = -2;
		private static final int RESULT_CREATE_ERROR = -3;
		private static final int RESULT_CREATE_NETWORK_ERROR = -4;
		private static final int RESULT_SIGNIN_BROWSER_ERROR = -5;
		
		private final String password;
		private final boolean autoLogin;
		/**
		 * Written in doInBackground and read in onPostExecute; it is set only on the paths that
		 * end in dialog 93 or 5.
		 */
		private String errorMessage = null;
		
		private CreateAccountTask(String password, boolean auto) {
			this.password = password;
			this.autoLogin = auto;
		}
		
		@Override
		protected void onPreExecute() {
			showFragmentDialog(R.string.label_creating_account);
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// The login token returned here is what signInChargeAccount uses at the end.
				String loginToken = model.loginChargeAccount(token, password);
				
				JsCloudAuth.Credential credential = new JsCloudAuth(context).loadCredential();
				// With no stored credential the device id stays null, the preference fetch is
				// skipped and serviceIdList is passed as null.
				String deviceId = credential == null ? null : credential.deviceId;
				
				List<JS3ApiClient.ServiceId> serviceIdList = null;
				
				if (deviceId != null) {
					// 外部デバイスの情報を取得して(クレデンシャルがあれば)サービスIDを使う
					try {
						MultiCloudUtil2.fetchAuthPreferences(context, false);
						Map<String, CredentialInfo> extCredMap = JsCloudClient.getExtCredentials();
						serviceIdList = new ArrayList<JS3ApiClient.ServiceId>();
						// Each key must parse as a long: keys "12" and "40" give two ServiceIds,
						// 12 and 40. A non-numeric key throws NumberFormatException, and the outer
						// catch turns it into RESULT_CREATE_ERROR.
						for (String key : extCredMap.keySet()) {
							JS3ApiClient.ServiceId serviceId = new JS3ApiClient.ServiceId();
							serviceId.serviceId = Long.parseLong(key);
							serviceIdList.add(serviceId);
						}
					} catch (MultiCloudUtil2.FailedToGetAuthPrefsException.ErrorResponse e) {
						// The HTTP status is appended in parentheses, so a 500 gives the login
						// message followed by "(500)", shown in dialog 93.
						errorMessage = getString(R.string.message_failed_information_required_to_login) + "(" + e.getStatusCode() + ")";
						return RESULT_SIGNIN_BROWSER_ERROR;
					} catch (MultiCloudUtil2.FailedToGetAuthPrefsException.Network e) {
						errorMessage = getString(R.string.message_failed_information_required_to_login) + "\n" + getString(R.string.message_error_not_connection);
						return RESULT_CREATE_NETWORK_ERROR;
					}
				}
				
				model.signInChargeAccount(loginToken, this.password, deviceId, serviceIdList);
			} catch (JS3AuthRequiredException e) {
				return RESULT_CREATE_INVALID_TOKEN;
			} catch (JS3ForbiddenException e) {
				return RESULT_CREATE_BAD_PASSWORD;
			} catch (JS3ServerException e) {
				// Server errors share the browser-error code, so they also end in dialog 93 with
				// the status code attached.
				errorMessage = getString(R.string.message_error_js3_create_account) + "(" + e.getStatusCode() + ")";
				return RESULT_SIGNIN_BROWSER_ERROR;
			} catch (IOException e) {
				errorMessage = getString(R.string.message_error_js3_create_account) + "\n" + getString(R.string.message_error_not_connection);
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
				setResult(RESULT_OK);
				finish();
				break;
			case RESULT_CREATE_INVALID_TOKEN:
				// RESULT_FIRST_USER lets the caller tell an invalid token apart from a successful
				// sign-up.
				Toast.makeText(context, getString(R.string.message_error_js3_create_account_invalid_token), Toast.LENGTH_LONG).show();
				setResult(RESULT_FIRST_USER);
				finish();
				break;
			case RESULT_CREATE_BAD_PASSWORD:
				// In auto mode, a rejected stored password only dismisses the wait dialog, leaving
				// the form for the user to enter a password without an error dialog.
				if (this.autoLogin) {
					dismissDialogFragment();
				} else {
					showMessage(79);
					dismissDialogFragment();
				}
				break;
			case RESULT_SIGNIN_BROWSER_ERROR:
				Bundle errorMessageArgs = new Bundle();
				errorMessageArgs.putString("bundle_error_message", errorMessage);
				showMessageDialog(93, errorMessageArgs);
				dismissDialogFragment();
				break;
			case RESULT_CREATE_NETWORK_ERROR:
				Bundle networkErrorMessageArgs = new Bundle();
				networkErrorMessageArgs.putString("bundle_error_message", errorMessage);
				showMessageDialog(5, networkErrorMessageArgs);
				dismissDialogFragment();
				break;
			case RESULT_CREATE_ERROR:
				showMessage(80);
				dismissDialogFragment();
				break;
			default:
				throw new IllegalStateException("result=" + result);
			}
		}
	}
}
