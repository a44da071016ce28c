/*
 * Runs the sign-in step for one cloud storage service, chosen by the "storage_type" intent extra,
 * and reports the outcome to the caller through setResult. Type 4 starts Dropbox authentication,
 * and onResume completes it when the user comes back. Type 7 shows Google's OAuth page in a
 * WebView, reads the authorization code from the page title, then chains two AsyncTasks: one
 * exchanges the code for tokens and the next fetches the account email. Type 5 takes a login ID
 * and password and requests a SugarSync refresh token. Each success stores the last-login time,
 * user name and token through AppUtil before finishing with RESULT_OK, and mResultIntent carries
 * the storage type back on every result.
 */
package jp.co.milarix.backup;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.api.SugarSyncApi;
import jp.co.milarix.backup.api.SugarSyncResult;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.StringUtil;
import jp.co.milarix.backup.widget.JSDialogFragment;
import jp.co.milarix.util.Pair;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * クラウド保存先の共通の認証画面を表すActivity。
 */
public class CommonCloudCertificationActivity extends BaseActivity {
	private static final String TAG = CommonCloudCertificationActivity.class
			.getSimpleName();
	/**
	 * Progress dialog shared by the tasks. The Google user-info task shows none of its own, so it
	 * dismisses the one created by the token task.
	 */
	private JSDialogFragment mDialogFragment;

	// 各サービスのアプリ識別情報
	private static final String APP_KEY_DROPBOX = "YOUR_DROPBOX_APP_KEY";
	private static final String APP_SECRET_DROPBOX = "YOUR_DROPBOX_APP_SECRET";
	private static final String APP_KEY_GOOGLE = "YOUR_GOOGLE_CLIENT_ID";
	private static final String APP_SECRET_GOOGLE = "YOUR_GOOGLE_CLIENT_SECRET";
	private static final String SUGAR_SYNCH_BACKUP_FOLDER_ID = "YOUR_SUGARSYNC_APPLICATION_ID";
	private static final String APP_KEY_SUGAR_SYNCH_DEVELOPER_ACCESS_KEY = "YOUR_SUGARSYNC_ACCESS_KEY";
	private static final String APP_KEY_SUGAR_SYNCH_DEVELOPER_PRIVATE_ACCESS_KEY = "YOUR_SUGARSYNC_PRIVATE_ACCESS_KEY";

	/**
	 * Indent passed to JSONObject.toString when the user-info response is logged.
	 */
	private static final int JSON_TO_STRING_INDENT = 1;

	/**
	 * Id handed to showMessageDialog and matched in onCreateMessageDialog to build the failure
	 * dialog.
	 */
	private static final int ID_AUTHORIZE_FAIL_DIALOG = 8;

	// Webとオンラインデータベースのwrapper クラス
	DropboxAPI<AndroidAuthSession> mDBApi;
	private WebView mWeb;
	/**
	 * True until the first onResume, so onResume can tell the resume right after onCreate from the
	 * return after the Dropbox sign-in.
	 */
	private boolean mFirst;
	private int mStorageType;
	private Intent mResultIntent;

	/**
	 * Differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a failed sign-in
	 * from a cancel.
	 */
	public static final int RESULT_CODE_CERTIFICATION_FAIL = 2;

	@Override
	protected void applyTheme() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// インテントから保存先の種類を取得する。
		mStorageType = getIntent()
				.getIntExtra("storage_type", -1);
		// Built once so that success, cancel and failure results all carry the storage type.
		mResultIntent = new Intent();
		mResultIntent
				.putExtra("storage_type", mStorageType);

		mFirst = true;

		switch (mStorageType) {
		case 4: // Dropbox
			AppKeyPair appKeys = new AppKeyPair(APP_KEY_DROPBOX,
					APP_SECRET_DROPBOX);
			AndroidAuthSession session = new AndroidAuthSession(appKeys,
					Session.AccessType.DROPBOX);
			mDBApi = new DropboxAPI<AndroidAuthSession>(session);
			// The sign-in happens outside this screen; its result is collected in onResume, not
			// here.
			mDBApi.getSession().startAuthentication(mContext);
			break;
		case 7: // Google Docs
			setContentView(R.layout.google_certification);
			mWeb = (WebView) findViewById(R.id.web);
			// JavaScript is enabled so the Google sign-in page can run its scripts.
			mWeb.getSettings().setJavaScriptEnabled(true);
			mWeb.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					// The title can be null while the page is still loading.
					String title = view.getTitle();
					if (title == null) {
						return;
					}
					// タイトルバーに表示されている文字列からGoogleCodeを取り出す。
					String code = getGoogleCode(title);
					// The code only appears once the user has approved access. The exchange then
					// starts, and the WebView is hidden while it runs.
					if(code != null){
						GetGoogleTokenAsyncTask task = new GetGoogleTokenAsyncTask();
						task.execute(code);
						mWeb.setVisibility(View.INVISIBLE);
					}
				}
			});
			mWeb.loadUrl(getGoogleOauthUrl());
			break;
		case 5: // SugarSync
			setContentView(R.layout.sugar_sync_certification);
			final EditText edtLoginId = (EditText) findViewById(R.id.edt_login_id);
			final EditText edtPassword = (EditText) findViewById(R.id.edt_password);

			Button btnCancel = (Button) findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED, mResultIntent);
					finish();
				}
			});

			Button btnSettle = (Button) findViewById(R.id.btn_settle);
			btnSettle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A blank ID or password makes the click do nothing, and no message is shown.
					if(StringUtil.isEmpty(edtLoginId.getText().toString())
							|| StringUtil.isEmpty(edtPassword.getText().toString())){
						return;
					}
					GetSugarSyncTokenAsyncTask task = new GetSugarSyncTokenAsyncTask();
					// The ID goes in first and the password second; doInBackground reads them in
					// that order.
					task.execute(new Pair<String, String>(edtLoginId
							.getText().toString(), edtPassword.getText()
							.toString()));
				}
			});
			break;
		// Any other type sets no layout and starts no sign-in.
		default:
			break;
		}
	}
	
	/**
	 * The redirect_uri urn:ietf:wg:oauth:2.0:oob asks Google to show the code on the page instead
	 * of redirecting, which onPageFinished depends on. The token request must send the same URI.
	 * The three space-separated scopes are URL-encoded as one parameter.
	 */
	private String getGoogleOauthUrl(){
		String url = "https://accounts.google.com/o/oauth2/auth?" +
			"client_id=" +  APP_KEY_GOOGLE +
			"&response_type=code" +
			"&redirect_uri=urn:ietf:wg:oauth:2.0:oob" +
			"&scope=" + URLEncoder.encode("https://docs.google.com/feeds/ https://docs.googleusercontent.com/ https://www.googleapis.com/auth/userinfo.email");
		return url;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 対象の認証画面から戻ってきたときの処理を書く。
		switch (mStorageType) {
		// The first resume follows onCreate, which has just started authentication, so it only
		// clears mFirst. The next resume is the return from Dropbox and decides the result.
		case 4: {
			// Dropboxからこのアプリに遷移してきたとき
			if (!mFirst) {
				if (mDBApi != null
						&& mDBApi.getSession().authenticationSuccessful()) {
					// finishAuthentication runs before the token pair is read. Any exception here,
					// including one from accountInfo, falls through to the failure result below.
					try {
						// 保存先の情報をプリファレンスに保存する
						mDBApi.getSession().finishAuthentication();
						AccessTokenPair tokens = mDBApi.getSession()
								.getAccessTokenPair();

						AppUtil.setDropboxLastLogin(mContext,
								System.currentTimeMillis());
						AppUtil.setAccessTokenDropbox(mContext, tokens.key);
						AppUtil.setAccessTokenSecretDropbox(mContext,
								tokens.secret);
						AppUtil.setUserNameDropbox(mContext, mDBApi.accountInfo().displayName);
						
						setResult(RESULT_OK, mResultIntent);
						finish();
						// Leaves the switch so the failure lines below are skipped. It is reached
						// only when every step above succeeded.
						break;
					} catch (Exception e) {
						Log.e(TAG, "", e);
					}
				}
				// Reached when authentication did not succeed or a step threw.
				setResult(RESULT_CODE_CERTIFICATION_FAIL, mResultIntent);
				finish();
			} else {
				mFirst = false;
			}
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns everything after the first "code=", or null when it is absent. For example, "Success
	 * code=xyz" gives "xyz".
	 */
	protected String getGoogleCode(String str){
		String code = null;
		String key = "code=";
		int i = str.indexOf(key);
		if(i != -1){
			code = str.substring(i + key.length());
		}
		return code;
	}

	protected class GetGoogleTokenAsyncTask extends
			AsyncTask<String, Void, Pair<String, String>> {
		@Override
		protected void onPreExecute() {
			JSDialogFragment.Builder b = new JSDialogFragment.Builder();
			b.setTitleResId(R.string.title_authorizing).setSpinnerVisible(true)
					.setMessageResId(R.string.message_wait).setCancelable(false);
			mDialogFragment = b.create();
			mDialogFragment.show(getSupportFragmentManager(),
					CommonCloudCertificationActivity.class.getSimpleName());
		}

		@Override
		protected Pair<String, String> doInBackground(String... params) {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			Pair<String, String> ret = null;
			try{
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("code", params[0]));
				nvps.add(new BasicNameValuePair("client_id", APP_KEY_GOOGLE));
				nvps.add(new BasicNameValuePair("client_secret", APP_SECRET_GOOGLE));
				nvps.add(new BasicNameValuePair("redirect_uri", "urn:ietf:wg:oauth:2.0:oob"));
				nvps.add(new BasicNameValuePair("grant_type", "authorization_code"));

				HttpPost httpPost = new HttpPost("https://accounts.google.com/o/oauth2/token");
				httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
				HttpResponse res = httpClient.execute(httpPost);
				
				HttpEntity entity = res.getEntity();
				String result = EntityUtils.toString(entity);
				JSONObject responseJSONobj = new JSONObject(result);
				
				// Both are required: the refresh token is what gets stored, and the access token
				// is used only to fetch the email.
				if (responseJSONobj.has("refresh_token") && responseJSONobj.has("access_token")) {
					ret = new Pair<String, String>(responseJSONobj.getString("access_token"), responseJSONobj.getString("refresh_token"));
				}else {
					if (responseJSONobj.has("error")) {
						String error = responseJSONobj.getString("error");
						Log.d("getRefreshToken", error);
					}
					return ret;
				}
			}catch (Exception e) {
				Log.e(TAG, "", e);
			}finally {
				httpClient.getConnectionManager().shutdown();
			}
			return ret;
		}
		
		@Override
		protected void onPostExecute(Pair<String, String> result) {
			// A null result ends the sign-in as failed. Otherwise the progress dialog stays open
			// for the user-info task.
			if(result == null){
				if(mDialogFragment != null){
					mDialogFragment.onDismiss(mDialogFragment.getDialog());
				}
				setResult(RESULT_CODE_CERTIFICATION_FAIL, mResultIntent);
				finish();
			} else {
				GetGoogleUserInfoAsyncTask task = new GetGoogleUserInfoAsyncTask();
				task.execute(result);
			}
		}
	}
	
	protected class GetGoogleUserInfoAsyncTask extends
			AsyncTask<Pair<String, String>, Void, Pair<String, String>> {
		@Override
		protected Pair<String, String> doInBackground(
				Pair<String, String>... params) {
			String userName = null;
			String url = "https://www.googleapis.com/oauth2/v2/userinfo?access_token=" + params[0].first;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try{
				HttpGet httpGet = new HttpGet(url);
				HttpResponse res = httpClient.execute(httpGet);
				HttpEntity entity = res.getEntity();
				String result = EntityUtils.toString(entity);
				JSONObject responseJSONobj = new JSONObject(result);

				Log.d(TAG,
						"userInfo:"
								+ responseJSONobj
										.toString(JSON_TO_STRING_INDENT));
				//"email"をユーザー名とする
				if (responseJSONobj.has("email")) {
					userName = responseJSONobj.getString("email");
				} else if (responseJSONobj.has("error")) {
					String error = responseJSONobj.getString("error");
					Log.d("getUserInfo", error);
				}
			}catch (Exception e) {
				Log.e(TAG, "", e);
			}finally {
				httpClient.getConnectionManager().shutdown();
			}
			// The refresh token is moved to first and the access token is dropped, so it is never
			// stored.
			return new Pair<String, String>(params[0].second, userName);
		}
		
		@Override
		protected void onPostExecute(Pair<String, String> result) {
			if(mDialogFragment != null){
				mDialogFragment.onDismiss(mDialogFragment.getDialog());
			}
			
			if(result == null){
				setResult(RESULT_CODE_CERTIFICATION_FAIL, mResultIntent);
			} else {
				AppUtil.setGoogleDocsLastLogin(mContext,
						System.currentTimeMillis());
				AppUtil.setUserNameGoogleDocs(mContext, result.second);
				AppUtil.setRefreshTokenGoogleDocs(mContext, result.first);
				
				setResult(RESULT_OK, mResultIntent);
			}
			finish();
		}
	}


	protected class GetSugarSyncTokenAsyncTask extends
			AsyncTask<Pair<String, String>, Void, Pair<String, String>> {
		@Override
		protected void onPreExecute() {
			JSDialogFragment.Builder b = new JSDialogFragment.Builder();
			b.setTitleResId(R.string.title_authorizing).setSpinnerVisible(true)
					.setMessageResId(R.string.message_wait).setCancelable(false);
			mDialogFragment = b.create();
			mDialogFragment.show(getSupportFragmentManager(),
					CommonCloudCertificationActivity.class.getSimpleName());
		}

		@Override
		protected Pair<String, String> doInBackground(
				Pair<String, String>... params) {
			SugarSyncApi api = new SugarSyncApi(mContext);
			SugarSyncResult result = null;

			try {
				result = api.requestingRefreshToken(params[0].first,
						params[0].second, SUGAR_SYNCH_BACKUP_FOLDER_ID,
						APP_KEY_SUGAR_SYNCH_DEVELOPER_ACCESS_KEY,
						APP_KEY_SUGAR_SYNCH_DEVELOPER_PRIVATE_ACCESS_KEY);
			} catch (Exception e) {
				Log.e(TAG, "", e);
				return null;
			}

			return new Pair<String, String>(result.location, params[0].first);
		}

		@Override
		protected void onPostExecute(Pair<String, String> result) {
			if (mDialogFragment != null) {
				mDialogFragment.onDismiss(mDialogFragment.getDialog());
			}

			if (result == null || StringUtil.isEmpty(result.first)) {
				showMessageDialog(ID_AUTHORIZE_FAIL_DIALOG);
			} else {
				AppUtil.setSugarSyncLastLogin(mContext,
						System.currentTimeMillis());
				// result.first は REFRESH キー、result.second にはID情報が入っている。
				AppUtil.setUserNameSugarSync(mContext, result.second);
				AppUtil.setRefreshTokenSugarSync(mContext, result.first);
				
				setResult(RESULT_OK, mResultIntent);
				finish();
			}
		}
	}

	/**
	 * 認証に失敗した場合に表示するダイアログ用のビルダーを構築するメソッド。
	 */
	@Override
	protected Builder onCreateMessageDialog(int id, Bundle args) {
		Builder ret = null;
		switch (id) {
		case ID_AUTHORIZE_FAIL_DIALOG:
			ret = new Builder();
			ret.setCancelable(false);
			ret.setTitleResId(R.string.title_authorize_failed);
			ret.setMessageResId(R.string.message_authorize_failed);
			ret.setIncoresId(android.R.drawable.ic_dialog_alert);
			ret.setPositiveButton(R.string.button_ok,
					new OnDialogButtonClickListener() {
						@Override
						public void onClick() {
						}
					});
			break;
		default:
			// Other ids are left to the base class.
			ret = super.onCreateMessageDialog(id, args);
			break;
		}

		return ret;
	}
}
