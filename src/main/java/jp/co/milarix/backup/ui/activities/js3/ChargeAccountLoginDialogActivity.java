package jp.co.milarix.backup.ui.activities.js3;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.CredentialInfo;
import jp.co.milarix.backup.api.jscloud.JsCloudAuth;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.com.android.calendarcommon.EventRecurrence;

/**
 * 決済アカウントログイン画面を表示するためのActivityです。
 * 
 */
public class ChargeAccountLoginDialogActivity extends
		BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {
	/**
	 * Bundle key that dialogs 5 and 93 read their message text from.
	 */
	private static final String BUNDLE_MESSAGE = "bundle_error_message";
	private final static String TAG = ChargeAccountLoginDialogActivity.class.getSimpleName();

	private JS3EasyAutoUploadModel js3LoginService;
	private final InternalBackupDatabase databaseHelper;
	
	public ChargeAccountLoginDialogActivity(){
		// Obtained at construction, before onCreate, and used later from the background login
		// task.
		databaseHelper = BackupDbOpenHelper.getDatabase(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_account_login_dialog);
		bindViews();
		
		// Opened here and closed in onDestroy. The login task relies on it staying open while it
		// runs.
		js3LoginService = new JS3EasyAutoUploadModel();
		js3LoginService.isDeviceIdMissing(context);
	}
	
	@Override
	protected void onDestroy() {
		js3LoginService.closeChargeApi();
		super.onDestroy();
	}
	
	/**
	 * Viewをバインドします。
	 */
	private void bindViews() {
		final EditText editEmailAddress = (EditText)findViewById(R.id.edit_account_email_address);
		final EditText editPassword = (EditText)findViewById(R.id.edit_account_password);
		Button backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button loginButton = (Button)findViewById(R.id.btn_login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Input is read when the button is tapped. Each tap starts a new task, and no
				// format check happens here.
				final String email = editEmailAddress.getText().toString();
				final String password = editPassword.getText().toString();
				new LoginChargeAccountTask(email, password).execute();
			}
		});
	}
	
	@Override
	protected DialogParams getMessageDialogParams(int id) {
		switch (id) {
		case 81: {
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_error_js3_login_authentication);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		}
		case 82: {
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_error_js3_login);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		}
		case 74: {
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_error);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		}
		default:
			return super.getMessageDialogParams(id);
		}
	}
	
	/**
	 * These dialogs take their text from the bundle, so callers must put it under BUNDLE_MESSAGE.
	 */
	@Override
	protected DialogParams createDialogParams(
			final int id, Bundle bundle) {
		switch (id) {
		case 5: {
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			params.setMessage(bundle.getString(BUNDLE_MESSAGE));
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		}
		case 93: {
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			params.setMessage(bundle.getString(BUNDLE_MESSAGE));
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		}
		default:
			return super.createDialogParams(id, bundle);
		}
	}

	@Override
	public void onPositiveResult(int id) {
		// Only dialog 74 closes the activity, whichever button is pressed. Other errors return to
		// the login form.
		switch(id){
		case 74:{
			finish();
			break;
		}
		}
	}
	@Override
	public void onNegativeResult(int id) {
		switch(id){
		case 74:{
			finish();
			break;
		}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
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
	
	private class LoginChargeAccountTask extends AsyncTask<Void, Void, Integer> {
		private final String email;
		private final String password;
		private String errorMessage;
		@Override
		protected void onPreExecute() {
			showFragmentDialog(R.string.message_please_wait);
		}

		private LoginChargeAccountTask(String email, String password) {
			this.email = email;
			this.password = password;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return loginInBackground(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleLoginResult(result);
		}

		/**
		 * 戻り値: 1=成功(自動アップロード設定あり), 0=成功, -1=認証失敗, -2=サーバー接続エラー,
		 * -3=ログインエラー, -4=エラー, -5=認証情報取得時のネットワークエラー, -6=エラーメッセージ表示
		 */
		protected Integer loginInBackground(Void... args) {
			// Stays null when the server returns no plan that parseChargePlan accepts. That path
			// returns 0 before the settings block, so intValue() is never reached with null.
			Integer chargePlan;
			try{
				JsCloudAuth jscloudAuth = new JsCloudAuth(context);
				JsCloudAuth.Credential crd = jscloudAuth.loadCredential();
				// With no saved credential, deviceId and sids stay null and the auth preference
				// fetch is skipped.
				String deviceId = crd == null ? null : crd.deviceId;
				List<JS3ApiClient.ServiceId> sids = null;
				if(deviceId != null){
					try {
						MultiCloudUtil2.fetchAuthPreferences(context, false);
					} catch (MultiCloudUtil2.FailedToGetAuthPrefsException.ErrorResponse e) {
						errorMessage = getString(R.string.message_failed_information_required_to_login)
								+ "(" + e.getErrorCode() + ")";
						return -6; // JSCからエラーが返って来た場合
					} catch (MultiCloudUtil2.FailedToGetAuthPrefsException.Network e) {
						errorMessage = getString(R.string.message_failed_information_required_to_login)
								+ "\n" + getString(R.string.message_error_not_connection);
						return -5; // ネットワークでエラーが発生した場合
					}
					Map<String, CredentialInfo> ci = 
							JsCloudClient.getExtCredentials();
					sids = new ArrayList<JS3ApiClient.ServiceId>();
					// Each external credential key is parsed as a numeric service id. A
					// non-numeric key throws NumberFormatException, which ends as -3.
					for(String key : ci.keySet()){
						JS3ApiClient.ServiceId s = new JS3ApiClient.ServiceId();
						s.serviceId = Long.parseLong(key);
						sids.add(s);
					}
				}
				
				chargePlan = JS3Model.parseChargePlan(
						js3LoginService.login(email, password, deviceId, sids).chargePlan);
				if(chargePlan == null){
					return 0;
				}
			}catch(JS3ForbiddenException e){
				return -1;
			}catch(JS3ServerException e){
				errorMessage = getString(R.string.message_error_js3_login)
						+ "(" + e.getStatusCode() + ")";
				return -6;
			}catch(IOException e){
				errorMessage = getString(R.string.message_error_js3_login)
						+ "\n" + getString(R.string.message_error_not_connection);
				return -2;
			}catch(Exception e){
				// errorMessage is left unset here. -3 uses a fixed dialog instead.
				return -3;
			}

			// Builds default easy auto-upload settings from the current date. The weekday and day
			// of month are today's. interval is 2 + nextInt(3), so it ranges from 2 to 4.
			// manualCount ranges from 0 to 58.
			try {
				int startDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
				int day[] = {
					EventRecurrence.calendarDay2Day(startDay)
				};
		
				Time time = new Time();
				time.setToNow();
				int date = time.monthDay;
				Random rand = new Random(System.currentTimeMillis());
				int interval = 2 + rand.nextInt(3);
				int manualCount = rand.nextInt(59);
				
				js3LoginService.resetBackupSchedule(databaseHelper.getWritableDatabase(), chargePlan.intValue(), day, date, interval, manualCount);

				return 1;
			}catch(RuntimeException e){
				Log.e(TAG, "", e);
				return -4;
			}
		}

		protected void handleLoginResult(Integer result) {
			final Bundle bundle;
			switch (result) {
			// Login succeeded with or without saved settings, so both codes are handled the same
			// way.
			case 0:
			case 1:
				Toast.makeText(context, R.string.message_complete_js3_login, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
				break;
			case -1: {
				showMessage(81);
				dismissDialogFragment();
				break;
			}
			case -2: {
				// -2 and -5 both show dialog 5 with the errorMessage set in the background task.
				bundle = new Bundle();
				bundle.putString(BUNDLE_MESSAGE, errorMessage);
				showMessageDialog(5, bundle);
				dismissDialogFragment();
				break;
			}
			case -5: {
				bundle = new Bundle();
				bundle.putString(BUNDLE_MESSAGE, errorMessage);
				showMessageDialog(5, bundle);
				dismissDialogFragment();
				break;
			}
			case -6: {
				bundle = new Bundle();
				bundle.putString(BUNDLE_MESSAGE, errorMessage);
				showMessageDialog(93, bundle);
				dismissDialogFragment();
				break;
			}
			case -4: {
				// Closing dialog 74 finishes the activity through onPositiveResult or
				// onNegativeResult.
				showMessage(74);
				dismissDialogFragment();
				break;
			}
			case -3:{
				showMessage(82);
				dismissDialogFragment();
				break;
			}
			default:
				throw new IllegalStateException("result=" + result);
			}
		}
	}
}
