/*
 * Gets a Google OAuth 2.0 access token by exchanging the refresh token returned by AppUtil, and
 * keeps the last good one. isAuthenticated runs requestingAccessToken and stores the result only
 * when it is non-empty, so getAccessToken gives an empty string after a failed attempt. Network
 * and parsing failures are logged and reported as a missing token; they are not thrown.
 */
package jp.co.milarix.backup.api;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.StringUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GoogleDocsApi {
	private static final String TAG = GoogleDocsApi.class.getSimpleName();

	/**
	 * Null until the first isAuthenticated call; after that it holds either the last good token or
	 * an empty string.
	 */
	private String mAccessToken = null;

	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_FAILURE = 1;
	public static final int STATUS_ERROR = 2;

	public boolean isAuthenticated(Context context) {
		boolean isAuthenticated = false;
		// Cleared first so a failed refresh does not leave an older token looking valid.
		mAccessToken = "";
		try {
			String accessToken = requestingAccessToken(context);
			if (accessToken != null) {
				if (StringUtil.isEmpty(accessToken) == false) {
					mAccessToken = accessToken;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}

		if (StringUtil.isEmpty(mAccessToken) == false) {
			isAuthenticated = true;
		}
		return isAuthenticated;
	}

	public String requestingAccessToken(Context context) throws IOException {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		String access_token = null;

		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// Form fields for the refresh_token grant: client id and secret from string resources,
			// plus the stored refresh token.
			nvps.add(new BasicNameValuePair("client_secret", context.getString(R.string.googledocs_client_secret)));
			nvps.add(new BasicNameValuePair("grant_type", "refresh_token"));
			String refresh_token = AppUtil.getRefreshTokenGoogleDocs(context);
			nvps.add(new BasicNameValuePair("refresh_token", refresh_token));
			nvps.add(new BasicNameValuePair("client_id", context.getString(R.string.googledocs_client_id)));
			HttpPost httpPost = new HttpPost("https://accounts.google.com/o/oauth2/token");
			HttpEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");
			httpPost.setEntity(entity);

			HttpResponse res = httpclient.execute(httpPost);
			HttpEntity httpEntity = res.getEntity();
			// The whole response body is parsed as JSON; a reply without an access_token field
			// leaves the result null without throwing.
			String result = EntityUtils.toString(httpEntity);
			JSONObject json = new JSONObject(result);
			if (json.has("access_token")) {
				access_token = json.getString("access_token");
			}
		} catch (Exception e) {
			// Any failure here, I/O or JSON, is logged and the method returns null.
			Log.e(TAG, "", e);
		} finally {
			// A new client is created per call, so its connections are released here whether or
			// not the request succeeded.
			httpclient.getConnectionManager().shutdown();
		}

		return access_token;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

}
