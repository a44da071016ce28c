/*
 * Signs the user in to one of three cloud storage services, picked by the "storage_type" int
 * extra, then saves the resulting tokens and user name through AppUtil and returns mResultIntent
 * to the caller. For Dropbox, onCreate starts the SDK's external sign-in and onResume completes it
 * when the user comes back. For SugarSync, a login form starts GetSugarSyncTokenAsyncTask. For
 * Google, a WebView shows the OAuth page, and the code read from the page title goes through
 * GetGoogleTokenAsyncTask and then GetGoogleUserInfoAsyncTask. The token task's onPreExecute opens
 * mDialogFragment, and a later onPostExecute closes it.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Intent;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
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

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.cloudapi.sugarsync.SugarSyncCloudApi;
import jp.co.milarix.backup.ui.widget.JSDialogFragment;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.CrittercismHelper;
import jp.co.milarix.backup.util.StringUtil;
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

public class CommonCloudCertificationActivity extends BaseActivity {
	/**
	 * Used as the log tag and as the fragment tag of the progress dialog.
	 */
	private static final String TAG = "CommonCloudCertificationActivity";
	/**
	 * Returned when sign-in fails, so callers can tell it apart from RESULT_OK and
	 * RESULT_CANCELED.
	 */
	public static final int RESULT_CODE_CERTIFICATION_FAIL = 2;
	
	/**
	 * The caller's Bundle under this key is put back into every result intent, so the caller gets
	 * its own context back whatever the outcome.
	 */
	public static final String EXTRA_PASSING_PARAMS = CommonCloudCertificationActivity.class.getName() + ".EXTRA_PASSING_PARAMS";
	
	private int mStorageType;
	/**
	 * Built once in onCreate and passed to every setResult call, so each result carries
	 * storage_type and the passed-through bundle.
	 */
	private Intent mResultIntent;
	/**
	 * Tells the onResume that follows onCreate apart from the onResume that runs when the user
	 * comes back from Dropbox sign-in.
	 */
	private boolean mFirst;
	
	DropboxAPI<AndroidAuthSession> mDBApi;
	
	// Google Drive
	private WebView mWeb;
	
	// progress dialog
	private JSDialogFragment mDialogFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// A missing extra gives -1, which falls to the default branch: no layout is set and
		// nothing happens.
		mStorageType = intent.getIntExtra("storage_type", -1);
		mResultIntent = new Intent();
		mResultIntent.putExtra("storage_type", mStorageType);
		// An empty Bundle is used when the caller passed none, so the result always holds this
		// key.
		mResultIntent.putExtra(EXTRA_PASSING_PARAMS, intent.hasExtra(EXTRA_PASSING_PARAMS) ? intent.getBundleExtra(EXTRA_PASSING_PARAMS) : new Bundle());
		
		mFirst = true;
		
		switch(mStorageType) {
		case 4: // Dropbox
			AppKeyPair appKeys = new AppKeyPair(getString(R.string.dropbox_consumer_key), getString(R.string.dropbox_consumer_secret));
			AndroidAuthSession session = new AndroidAuthSession(appKeys, Session.AccessType.DROPBOX);
			mDBApi = new DropboxAPI<AndroidAuthSession>(session);
			// This leaves the activity for Dropbox's own sign-in screen, and onResume handles the
			// return.
			mDBApi.getSession().startAuthentication(CommonCloudCertificationActivity.this);
			break;
		case 5: // SugarSync
			setContentView(R.layout.sugar_sync_certification);
			
			final EditText edtLoginId = (EditText) findViewById(R.id.edt_login_id);
			final EditText edtPassword = (EditText) findViewById(R.id.edt_password);
			
			Button btnCancel = (Button)findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED, mResultIntent);
					finish();
				}
			});
			
			Button btnSettle = (Button)findViewById(R.id.btn_settle);
			btnSettle.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onClick(View v) {
					// Clicking does nothing unless both the login ID and the password are
					// non-empty.
					if( !StringUtil.isEmpty(edtLoginId.getText().toString()) && !StringUtil.isEmpty(edtPassword.getText().toString())){
						GetSugarSyncTokenAsyncTask task = new GetSugarSyncTokenAsyncTask();
						// The pair holds the login ID as first and the password as second, which
						// is the order doInBackground reads.
						task.execute(new Pair<String, String>(edtLoginId.getText().toString(),edtPassword.getText().toString()));
					}
				}
			});
			
			break;
		case 7: // Google Drive
			setContentView(R.layout.google_certification);
			mWeb = (WebView)findViewById(R.id.web);
			// JavaScript is turned on so the Google sign-in page can run in the WebView.
			mWeb.getSettings().setJavaScriptEnabled(true);
			mWeb.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					super.onReceivedSslError(view, handler, error);
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					// With the out-of-band redirect, Google puts the authorization code in the
					// title of the final page, so every loaded page's title is checked.
					String title = view.getTitle();
					if(title != null) {
						String code = getGoogleCode(title);
						if(code != null) {
							GetGoogleTokenAsyncTask task = new GetGoogleTokenAsyncTask();
							task.execute(code);
							
							// The page is hidden once a code is found, so the user cannot keep
							// working in the sign-in page during the token exchange.
							mWeb.setVisibility(View.INVISIBLE);
						}
					}
				}
			});
			mWeb.loadUrl(getGoogleOauthUrl());
			break;
		default:
			break;
		}
	}
	
	/**
	 * The scope is URL-encoded because it is placed raw into the query string. The redirect_uri
	 * here must match googledocs_redirect_uri, which the token request sends later.
	 */
	private String getGoogleOauthUrl() {
		return "https://accounts.google.com/o/oauth2/auth?client_id="
				+ getString(R.string.googledocs_client_id)
				+ "&response_type=code&redirect_uri=urn:ietf:wg:oauth:2.0:oob&scope="
				+ URLEncoder.encode(getString(R.string.googledocs_scope));
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		switch(mStorageType) {
		case 4: // Dropbox
			// The first onResume comes right after onCreate, before the user has signed in, so it
			// only clears the flag. A later resume means the user has come back.
			if(!mFirst) {
				if(mDBApi != null && mDBApi.getSession().authenticationSuccessful()) {
					try {
						// This must run before getAccessTokenPair, because it turns the completed
						// sign-in into the stored token pair.
						mDBApi.getSession().finishAuthentication();
						
						AccessTokenPair tokens = mDBApi.getSession().getAccessTokenPair();
						
						AppUtil.setDropboxLastLogin(mContext, System.currentTimeMillis());
						AppUtil.setAccessTokenDropbox(mContext, tokens.key);
						AppUtil.setAccessTokenSecretDropbox(mContext, tokens.secret);
						AppUtil.setUserNameDropbox(mContext, mDBApi.accountInfo().displayName);
						
						setResult(RESULT_OK, mResultIntent);
						finish();
						// This break skips the failure result below, because finish has already
						// been called with RESULT_OK.
						break;
					} catch (Exception e) {
						Log.e(TAG, "", e);
						CrittercismHelper.logHandledException(e);
					}
				}
				
				// Reached when sign-in did not succeed, the session is missing, or any step above
				// threw.
				setResult(RESULT_CODE_CERTIFICATION_FAIL, mResultIntent);
				finish();

			} else {
				mFirst = false;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void applyTheme() {
	}

	/**
	 * Returns everything after the first "code=", for example "Success code=abc" gives "abc". A
	 * title without the tag gives null, which the caller ignores.
	 */
	protected String getGoogleCode(String title) {
		String code = null;
		String tag = "code=";
		int index = title.indexOf(tag);
		if(index != -1) {
			code = title.substring(index + tag.length());
		}
		return code;
	}
	
	@Override
	protected Builder onCreateMessageDialog(int dialogID, Bundle bundle) {
		Builder builder;
		
		switch (dialogID) {
		// Shown by the SugarSync task when it gets no token. It cannot be cancelled, and OK only
		// closes it, so the login form stays open for another try.
		case 8: // SugarSync authorization error
			builder = new Builder();
			builder.setCancelable(false);
			builder.setTitleResId(R.string.title_authorize_failed);
			builder.setMessageResId(R.string.message_authorize_failed);
			builder.setIncoresId(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton(R.string.button_ok, new OnDialogButtonClickListener() {
				@Override
				public void onClick() {
				}
			});
			break;
		default:
			builder = super.onCreateMessageDialog(dialogID, bundle);
			break;
		}
		
		return builder;
	}
	
	/**
	 * グーグルの refresh_token を取得するタスク
	 */
	protected class GetGoogleTokenAsyncTask extends AsyncTask<String, Void, Pair<String, String>> {

		@Override
		protected void onPreExecute() {
			// ダイアログを開く
			JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
			builder.setTitleResId(R.string.title_authorizing)
					.setSpinnerVisible(true).setMessageResId(R.string.message_wait)
					.setCancelable(false);
			mDialogFragment = builder.build();
			// The dialog field is shared: GetGoogleUserInfoAsyncTask closes the dialog that is
			// opened here.
			mDialogFragment.showDialog(getSupportFragmentManager(), TAG, true);
		}
		
		@Override
		protected Pair<String, String> doInBackground(String... data) {
			Pair<String, String> retVal = null;

			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				ArrayList<NameValuePair> formParams = new ArrayList<NameValuePair>();
				formParams.add(new BasicNameValuePair("code", data[0]));
				formParams.add(new BasicNameValuePair("client_id",
						getString(R.string.googledocs_client_id)));
				formParams.add(new BasicNameValuePair("client_secret",
						getString(R.string.googledocs_client_secret)));
				formParams.add(new BasicNameValuePair("redirect_uri",
						getString(R.string.googledocs_redirect_uri)));
				formParams.add(new BasicNameValuePair("grant_type",
						"authorization_code"));
				HttpPost httppost = new HttpPost("https://accounts.google.com/o/oauth2/token");
				httppost.setEntity(new UrlEncodedFormEntity(formParams, "UTF-8"));
				HttpResponse response = httpClient.execute(httppost);
				HttpEntity httpEntity = response.getEntity();
				String res = EntityUtils.toString(httpEntity);
				JSONObject jsonObject = new JSONObject(res);
				if(jsonObject.has("refresh_token") && jsonObject.has("access_token")) {
					retVal = new Pair<String, String>(jsonObject.getString("access_token"), jsonObject.getString("refresh_token"));
				} else if(jsonObject.has("error")) {
					String errorString = jsonObject.getString("error");
					Log.d("getRefreshToken", errorString);
				}
			} catch (Exception e) {
				Log.e(TAG, "", e);
			} finally {
				// Runs on every path, so the client's connections are released even when the
				// request or JSON parsing throws.
				httpClient.getConnectionManager().shutdown();
			}

			return retVal;
		}
		
		@Override
		protected void onPostExecute(Pair<String, String> result) {
			// No tokens, so the dialog is closed here, because no follow-up task will close it.
			if(result == null) {
				if(mDialogFragment != null) {
					// ダイアログを閉じる
					mDialogFragment.onDismiss(mDialogFragment.getDialog());
				}
				setResult(RESULT_CODE_CERTIFICATION_FAIL, mResultIntent);
				finish();
			} else {
				GetGoogleUserInfoAsyncTask task = new GetGoogleUserInfoAsyncTask();
				// The dialog stays open and the user-info task closes it when it finishes.
				task.execute(result);
			}
		}
		

	}
	
	/**
	 * Google の ユーザ情報　を取得するタスク
	 */
	protected class GetGoogleUserInfoAsyncTask extends AsyncTask<Pair<String, String>, Void, Pair<String, String>> {

		@Override
		protected Pair<String, String> doInBackground(
				Pair<String, String>... params) {
			String retVal = null;
			String url = "https://www.googleapis.com/oauth2/v2/userinfo?access_token="
					+ params[0].first;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpGet = new HttpGet(url);
				HttpResponse response = httpClient.execute(httpGet);
				HttpEntity httpEntity = response.getEntity();
				String res = EntityUtils.toString(httpEntity);
				JSONObject jsonObject = new JSONObject(res);
				Log.d(TAG, "userInfo:" + jsonObject.toString(1));
				if(jsonObject.has("email")) {
					retVal = jsonObject.getString("email");
				} else if(jsonObject.has("error")) {
					String errorString = jsonObject.getString("error");
					Log.d("getUserInfo", errorString);
				}
			} catch (Exception e) {
				Log.e(TAG, "", e);
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			// The pair is built even when the lookup failed, with the refresh token first and the
			// email, or null, second.
			return new Pair<String, String>(params[0].second, retVal);
		}
		
		@Override
		protected void onPostExecute(Pair<String, String> result) {
			if(mDialogFragment != null) {
				// ダイアログを閉じる
				mDialogFragment.onDismiss(mDialogFragment.getDialog());
			}
			if(result == null) {
				setResult(RESULT_CODE_CERTIFICATION_FAIL, mResultIntent);
			} else {
				// The refresh token is stored, and the access token is not kept.
				AppUtil.setGoogleDocsLastLogin(mContext, System.currentTimeMillis());
				AppUtil.setUserNameGoogleDocs(mContext, result.second);
				AppUtil.setRefreshTokenGoogleDocs(mContext, result.first);
				setResult(RESULT_OK, mResultIntent);
			}
			// Called on both branches, so the activity always ends after this task.
			finish();
		}

	}
	
	
	/**
	 * SugarSyncのrefresh tokenを取得するタスク
	 */
	protected class GetSugarSyncTokenAsyncTask extends AsyncTask<Pair<String, String>, Void, Pair<String, String>> {

		@Override
		protected void onPreExecute() {
			// ダイアログを開く
			JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
			builder.setTitleResId(R.string.title_authorizing)
			.setSpinnerVisible(true).setMessageResId(R.string.message_wait)
			.setCancelable(false);
			mDialogFragment = builder.build();
			mDialogFragment.showDialog(getSupportFragmentManager(), TAG, true);
		}
		
		@Override
		protected Pair<String, String> doInBackground(Pair<String, String>... params) {
			String refresh_token = null;
			
			SugarSyncCloudApi sugarSyncApi = new SugarSyncCloudApi(mContext);
			try {
				// The refresh token is the location of the authorization result.
				refresh_token = sugarSyncApi.requestingRefreshToken(
						params[0].first,
						params[0].second,
						getString(R.string.sugarsync_app_id),
						getString(R.string.sugarsync_access_key_id),
						getString(R.string.sugarsync_private_access_key) );
			} catch (Exception e) {
				Log.e(TAG, "", e);
				return null;
			} 
			
			// The refresh token comes first and the login ID second, and the login ID is stored as
			// the user name.
			return new Pair<String, String>( refresh_token, params[0].first );
		}
		
		@Override
		protected void onPostExecute(Pair<String, String> result) {
			if(mDialogFragment != null) {
				// ダイアログを閉じる
				mDialogFragment.onDismiss(mDialogFragment.getDialog());
			}
			
			// A null result or an empty token shows dialog 8 and leaves the activity open. Only a
			// usable token saves the data and finishes.
			if(result != null && (!StringUtil.isEmpty(result.first))){
				AppUtil.setSugarSyncLastLogin(mContext, System.currentTimeMillis());
				AppUtil.setUserNameSugarSync(mContext, result.second);
				AppUtil.setRefreshTokenSugarSync(mContext, result.first);
				setResult(RESULT_OK, mResultIntent);
				finish();
			}else{
				showMessageDialog(8);
			}
		}
	}
	
	
}
