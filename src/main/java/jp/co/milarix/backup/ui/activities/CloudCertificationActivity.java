/*
 * Runs the sign-in for one external cloud service, picked by the int service type in the starting
 * intent, and reports the outcome to the caller through setResult. Types 10, 4 and 7 open a
 * WebView: DataboxLoadTask or DataSaveBoxLoadTask gets the sign-in address off the main thread,
 * and the page later calls JsInterface or JsCloudInterface to end the screen. Type 5 shows a login
 * form whose Settle button fetches a refresh token and registers it with the server. Page loads
 * post LOADING and LOADED to CertificationHandler, which shows or hides the loading view. Failures
 * show dialog 7, whose OK returns RESULT_AUTH_FAILED; an unknown type shows dialog 126, whose OK
 * returns RESULT_CANCELED.
 */
package jp.co.milarix.backup.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.account.CloudAccountStore;
import jp.co.milarix.backup.api.jscloud.AuthPreference;
import jp.co.milarix.backup.api.jscloud.JsCloudAuth;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.JsCloudServerClient;
import jp.co.milarix.backup.cloudapi.sugarsync.SugarSyncCloudApi;
import jp.co.milarix.backup.ui.widget.JSDialogFragment;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.CloudServiceUtil;

/**
 * 外部クラウドサービスの認証画面アクティビティ。<br>
 * サービスタイプを intent に付与して startActivityForResult() する。
 */
public class CloudCertificationActivity extends BaseActivity {

	/**
	 * Error descriptions and status codes a sign-in page can report; JsInterface compares the same
	 * literal values.
	 */
	private static final String BAD_REQUEST = "Bad Request";
	private static final String METHOD_NOT_ALLOWED = "Method Not Allowed";
	private static final String REQUEST_TIMEOUT = "Request Timeout";
	private static final String UNSUPPORTED_GRANT_TYPE = "unsupported_grant_type";
	private static final String INVALID_GRANT = "invalid_grant";
	private static final String INTERNAL_SERVER_ERROR = "Internal Server Error";
	private static final String SERVICE_UNAVAILABLE = "Service Unavailable";
	private static final String INVALID_REQUEST = "invalid_request";
	private static final String SERVER_ERROR = "server_error";

	private static final String TAG = "CloudCertActivity";
	private static final int ERROR_CODE_400 = 400;
	private static final int ERROR_CODE_405 = 405;
	private static final int ERROR_CODE_408 = 408;
	private static final int ERROR_CODE_500 = 500;
	private static final int ERROR_CODE_503 = 503;

	/** 認証結果コード：失敗 */
	public static int RESULT_AUTH_FAILED = 2;

	/** 認証結果コード：認証失敗 */
	public static final int RESULT_CODE_CERTIFICATION_FAIL = 2;

	/** サービスタイプ */
	public static final String EXTRA_SERVICE_TYPE = CloudCertificationActivity.class
			.getName().concat(".EXTRA_SERVICE_TYPE");

	/** 認証URL */
	public static final String EXTRA_AUTH_URL = CloudCertificationActivity.class
			.getName().concat(".EXTRA_AUTH_URL");

	/** 認証解除URL */
	public static final String EXTRA_DEAUTH_URL = CloudCertificationActivity.class
			.getName().concat(".EXTRA_DEAUTH_URL");

	/** パラメータ文字列 */
	public static final String EXTRA_PASSING_PARAMS = CloudCertificationActivity.class
			.getName().concat(".EXTRA_PASSING_PARAMS");

	/**
	 * Created with the activity on the main thread, so messages the web clients post from page
	 * callbacks are handled there.
	 */
	final Handler mHandler = new CertificationHandler(this);

	/**
	 * Service type from EXTRA_SERVICE_TYPE, or -1 when the caller gave none; DataSaveBoxLoadTask
	 * reads it again to pick the sign-in address.
	 */
	int mServiceType;

	/**
	 * Maps a service type to the identifier the cloud-management server uses, matched against
	 * AuthPreference.serviceType and passed to createAuth; filled once in the static block and
	 * unmodifiable.
	 */
	public static final Map<Integer, String> SERVICE_MAP;

	/**
	 * The what codes CertificationHandler understands.
	 */
	private static final int TOAST = 1;

	private static final int LOADING = 2;

	private static final int LOADED = 3;

	/* package */WebView mWeb;

	/* package */View mLoading;

	/* package */JsCloudAuth mAuth;

	/* package */JSDialogFragment mDialogFragment;

	/* package */Intent mResultIntent;

	static {
		// サービスタイプとサービス識別子の対応
		final Map<Integer, String> map = new HashMap<Integer, String>();
		map.put(7, "com.google.drive");
		map.put(4, "com.dropbox");
		map.put(5, "com.sugarsync");
		map.put(10, "com.databox");
		SERVICE_MAP = Collections.unmodifiableMap(map);
	}

	/**
	 * Neither dialog can be cancelled, so the user leaves only through its button, which sets the
	 * result and finishes. Other ids go to BaseActivity.
	 */
	@Override
	protected Builder onCreateMessageDialog(int id, Bundle args) {

		MessageDialog d = null;
		switch (id) {
		case 7:
			d = new MessageDialog();
			d.setDialogCancelable(false);
			d.setTitle(R.string.title_authorize_failed);
			d.setMessage(R.string.message_authorize_failed);
			d.setIcon(android.R.drawable.ic_dialog_alert);
			d.setPositiveButton(R.string.button_ok, new AuthFailedOkListener(this));
			break;

		case 126:
			d = new MessageDialog();
			d.setTitle(R.string.title_caution);
			d.setDialogCancelable(false);
			d.setMessage(R.string.message_error_retry);
			d.setPositiveButton(android.R.string.ok, new CautionOkListener(this));
			break;

		default:
			return super.onCreateMessageDialog(id, args);
		}
		return d;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 is the default when the intent carries no service type.
		mServiceType = getIntent().getIntExtra(EXTRA_SERVICE_TYPE, -1);
		if (mServiceType == -1) {
			// サービスタイプ指定が無い場合は終了
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else {
			// Created for every type, the unsupported ones included, before the layout is chosen.
			mAuth = new JsCloudAuth(getApplicationContext());
			switch (mServiceType) {
			// データ保存BOX
			case 10:
				setContentView(R.layout.data_save_box_certification);
				mWeb = (WebView) findViewById(R.id.web);
				mLoading = findViewById(R.id.loading);
				// JavaScript must be on for the page to reach the 'backup' object; the page ends
				// the screen through JsInterface.onAuthorized or onAuthorizationFailed.
				WebSettings settings = mWeb.getSettings();
				settings.setJavaScriptEnabled(true);
				mWeb.addJavascriptInterface(new JsInterface(this), "backup");
				mWeb.setWebViewClient(new DataboxWebClient(this));
				// The web client is set before the task runs, so the first page load already shows
				// the loading view.
				new DataboxLoadTask(this).execute();
				break;
			// Dropbox / Google Drive
			case 4:
			case 7:
				// Same layout as type 10, but the page talks to JsCloudInterface as 'jsmanage' and
				// the address comes from the server's auth preferences.
				setContentView(R.layout.data_save_box_certification);
				mWeb = (WebView) findViewById(R.id.web);
				mLoading = findViewById(R.id.loading);
				settings = mWeb.getSettings();
				settings.setJavaScriptEnabled(true);
				mWeb.addJavascriptInterface(new JsCloudInterface(this),
						"jsmanage");
				mWeb.setWebViewClient(new DataSaveBoxWebClient(this));
				new DataSaveBoxLoadTask(this).execute();
				break;

			// SugarSync
			case 5:
				// A native form instead of a web page; the listeners keep the EditTexts and read
				// them only when clicked.
				setContentView(R.layout.sugar_sync_certification);
				final EditText edtId = (EditText) findViewById(R.id.edt_login_id);
				final EditText edtPass = (EditText) findViewById(R.id.edt_password);
				final Button btnCancel = (Button) findViewById(R.id.btn_cancel);
				btnCancel.setOnClickListener(new CancelClickListener2(this));
				final Button btnSettle = (Button) findViewById(R.id.btn_settle);
				btnSettle.setOnClickListener(new SettleClickListener(this, edtId, edtPass));

				break;
			default:
				// 対応外
				showMessageDialog(126);
				break;
			}
		}
	}

	/* package */String getAuthUrlFromServiceType(int serviceType) {
		// Runs on DataSaveBoxLoadTask's background thread. It fetches the auth preferences and
		// returns the authUrl of the first entry whose serviceType equals SERVICE_MAP's
		// identifier, e.g. type 4 matches the entry for 'com.dropbox'. No match or any exception
		// gives null, which the task turns into dialog 7.
		final JsCloudClient client = new JsCloudClient(getApplicationContext());
		String url = null;
		try {
			final List<AuthPreference> list = client.getAuthPreferences(JsCloudServerClient.REFRESH_FLG_UNNECESSARY, true);
			for (AuthPreference preference : list) {
				if (SERVICE_MAP.get(serviceType).equals(
						preference.serviceType)) {
					url = preference.authUrl;
					break;
				}
			}
		} catch (Exception e) {
			// 取得に失敗した場合は null を返す
		}
		return url;
	}

	/* package */String getDataSaveBoxOAuthUrl() {
		// Builds an authorization-code request from the stored client id, the redirect address
		// (the data_save_box_auth_url resource followed by 'account/accessToken/callback') and a
		// fixed scope. Values are appended as they stand.
		final String client = new CloudAccountStore(getApplicationContext())
				.getClientInfo().clientId;
		final CharSequence state = BackupUtils.getBoxAccountId(mContext);
		final StringBuilder b = new StringBuilder();
		b.append("https://api.smt.docomo.ne.jp/cgi11d/authorization?")
				.append("client_id=").append(client).append("&")
				.append("response_type=code").append("&")
				.append("redirect_uri=")
				.append(getString(R.string.data_save_box_auth_url))
				.append("account/accessToken/callback").append("&")
				.append("scope=DataboxAll userid");
		// The state parameter is added only when a box account id is stored, wrapped as
		// {id;<account id>}; with none the request carries no state.
		if (!TextUtils.isEmpty(state)) {
			b.append("&state={id;").append(state).append("}");
		}
		return b.toString();
	}

	/**
	 * Overridden to do nothing, so this screen sets no theme of its own.
	 */
	@Override
	protected void applyTheme() {
		return;
	}

	/** TOAST shows msg.obj; LOADING and LOADED show and hide the loading view. */
	static final class CertificationHandler extends Handler {
		private final CloudCertificationActivity activity;

		CertificationHandler(CloudCertificationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TOAST:
				Toast.makeText(activity, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
				break;
			case LOADING:
				// mLoading is set only for types 10, 4 and 7; the form of type 5 and unknown types
				// leave it null, hence the checks.
				if (activity.mLoading != null) {
					activity.mLoading.setVisibility(View.VISIBLE);
				}
				break;
			case LOADED:
				if (activity.mLoading != null) {
					activity.mLoading.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}

	/** Authorization failed: the caller gets RESULT_AUTH_FAILED. */
	static final class AuthFailedOkListener implements OnDialogButtonClickListener {
		private final CloudCertificationActivity activity;

		AuthFailedOkListener(CloudCertificationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick() {
			// RESULT_AUTH_FAILED and RESULT_CODE_CERTIFICATION_FAIL both hold 2, so a caller may
			// test either.
			activity.setResult(RESULT_AUTH_FAILED, activity.mResultIntent);
			activity.finish();
		}
	}

	/** A service type this screen does not handle: cancelled. */
	static final class CautionOkListener implements OnDialogButtonClickListener {
		private final CloudCertificationActivity activity;

		CautionOkListener(CloudCertificationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick() {
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
	}

	/** Shows the loading view while a page of the data box's sign-in loads. */
	static class DataboxWebClient extends WebViewClient {
		final CloudCertificationActivity activity;

		DataboxWebClient(CloudCertificationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
			// The view is not touched here; the message goes through mHandler, which checks for a
			// null loading view.
			activity.mHandler.sendEmptyMessage(LOADING);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			activity.mHandler.sendEmptyMessage(LOADED);
		}
	}

	/** The same for the sign-in pages of Dropbox and Google Drive. */
	static final class DataSaveBoxWebClient extends DataboxWebClient {
		DataSaveBoxWebClient(CloudCertificationActivity activity) {
			super(activity);
		}
	}

	/** Builds the data box's OAuth address off the main thread and opens it. */
	static final class DataboxLoadTask extends AsyncTask<Void, Void, String> {
		private final CloudCertificationActivity activity;

		DataboxLoadTask(CloudCertificationActivity activity) {
			this.activity = activity;
		}

		@Override
		protected String doInBackground(Void... params) {
			// A RuntimeException while reading the stored client info or account id is logged and
			// becomes null, which onPostExecute shows as dialog 7.
			try {
				return activity.getDataSaveBoxOAuthUrl();
			} catch (RuntimeException e) {
				Log.e(TAG, "", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String url) {
			if (url == null) {
				activity.showMessageDialog(7);
			} else {
				// onPostExecute runs on the main thread, where WebView calls must be made.
				activity.mWeb.loadUrl(url);
			}
		}
	}

	/** Asks the cloud-management server for the service's sign-in address and opens it. */
	static final class DataSaveBoxLoadTask extends AsyncTask<Void, Void, String> {
		private final CloudCertificationActivity activity;

		DataSaveBoxLoadTask(CloudCertificationActivity activity) {
			this.activity = activity;
		}

		@Override
		protected String doInBackground(Void... params) {
			// A network call, kept off the main thread; its exceptions are already turned into
			// null inside getAuthUrlFromServiceType.
			return activity.getAuthUrlFromServiceType(activity.mServiceType);
		}

		@Override
		protected void onPostExecute(String url) {
			if (url == null) {
				activity.showMessageDialog(7);
			} else {
				activity.mWeb.loadUrl(url);
			}
		}
	}

	/**
	 * Cancel on the type 5 form: returns RESULT_CANCELED and closes.
	 */
	static final class CancelClickListener2 implements View.OnClickListener {
		private final CloudCertificationActivity activity;

		CancelClickListener2(CloudCertificationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.setResult(Activity.RESULT_CANCELED, activity.mResultIntent);
			activity.finish();
		}
	}

	/**
	 * SugarSync: signs in with the login id and password, and registers the refresh token with
	 * the cloud-management server. Empty fields send nothing.
	 */
	static final class SettleClickListener implements View.OnClickListener {
		private final CloudCertificationActivity activity;
		private final EditText edtId;
		private final EditText edtPass;

		SettleClickListener(CloudCertificationActivity activity, EditText edtId, EditText edtPass) {
			this.activity = activity;
			this.edtId = edtId;
			this.edtPass = edtPass;
		}

		@Override
		public void onClick(View v) {
			final String id = edtId.getText().toString();
			final String pass = edtPass.getText().toString();
			if (TextUtils.isEmpty(id) || TextUtils.isEmpty(pass)) {
				return;
			}
			// The token request and the server registration are network calls, so they run on an
			// AsyncTask; id and pass are the values read at click time.
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						// Exchanges the login id and password, with the app id and key pair from
						// string resources, for a refresh token; a null or empty token counts as
						// failure.
						String refreshToken = new SugarSyncCloudApi(activity.mContext).requestingRefreshToken(
								id, pass,
								activity.getString(R.string.sugarsync_app_id),
								activity.getString(R.string.sugarsync_access_key_id),
								activity.getString(R.string.sugarsync_private_access_key));
						if (TextUtils.isEmpty(refreshToken)) {
							return false;
						}
						JsCloudClient client = new JsCloudClient(activity.getApplicationContext());
						// Registers the account with the server under SERVICE_MAP's identifier for
						// type 5, passing the login id and service parameters built from the
						// refresh token and login id, then keeps the returned devid and token as
						// the device credentials.
						Map<String, String> result = client.createAuth(SERVICE_MAP.get(5), id,
								client.serviceParamToJson(null, refreshToken, null, id));
						CloudServiceUtil.saveDeviceCredentials(activity.mContext, result.get("devid"),
								result.get("token"));
						return true;
					} catch (Exception e) {
						Log.e(TAG, "", e);
						return false;
					}
				}

				@Override
				protected void onPostExecute(Boolean authorized) {
					if (authorized) {
						activity.setResult(Activity.RESULT_OK, activity.mResultIntent);
						activity.finish();
					} else {
						activity.showMessageDialog(7);
					}
				}
			}.execute();
		}
	}
}
