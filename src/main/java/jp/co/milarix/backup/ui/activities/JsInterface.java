/*
 * Receives the data box sign-in page's result as the 'backup' object of
 * CloudCertificationActivity. onAuthorized stores the callback code and its expiry, marks the data
 * box as on, registers the code with the cloud-management server, then stores the returned device
 * id and token and finishes with RESULT_OK. onAuthorizationFailed ends with RESULT_AUTH_FAILED and
 * an error toast for any code.
 */
package jp.co.milarix.backup.ui.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.IOException;
import java.util.Map;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.CloudServiceUtil;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.util.PreferenceCommitException;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.util.PreferenceUtil;

class JsInterface {

	private final CloudCertificationActivity activity;

	JsInterface(CloudCertificationActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void onAuthorized(String callbackCode, long expiresIn) {
		// Stored before registration, so these values and the preference remain even when
		// createAuth fails.
		StorageUtil.setCallbackCode(activity.mContext, callbackCode);
		StorageUtil.setExpiresIn(activity.mContext, Long.toString(expiresIn));
		final SharedPreferences prefs = PreferenceUtil
				.getPreferences(activity.getApplicationContext());
		final boolean commit = prefs.edit()
				.putBoolean("pref_is_data_save_box_on", true)
				.commit();
		// A failed commit aborts with PreferenceCommitException before anything is sent to the
		// server.
		if (!commit) {
			throw new PreferenceCommitException();
		}

		final JsCloudClient client = new JsCloudClient(
				activity.getApplicationContext());
		// The callback code goes both as createAuth's second argument and as the last service
		// parameter.
		final String jsonParam = client.serviceParamToJson(null, null, null,
				callbackCode);
		Map<String, String> result = null;
		try {
			result = client.createAuth(
					"com.databox", callbackCode,
					jsonParam);
		} catch (IOException e) {
			Log.e("CloudCertActivity", "", e);
			// An IOException from the server leaves the screen open with dialog 7, whose OK
			// returns RESULT_AUTH_FAILED.
			activity.showMessageDialog(7);
			return;
		}
		CloudServiceUtil.saveDeviceCredentials(activity.mContext, result.get("devid"),
				result.get("token"));
		activity.setResult(Activity.RESULT_OK, activity.mResultIntent);
		activity.finish();
	}

	@JavascriptInterface
	public void onAuthorizationFailed(String responseErrorCode,
			String responseErrorCodeDescription) {
		// エラー内容ごとの個別処理は無く、いずれも失敗として終了する
		switch (Integer.valueOf(responseErrorCode)) {
		case 400:
			if ("Bad Request"
					.equals(responseErrorCodeDescription)) {
			} else if ("invalid_request"
					.equals(responseErrorCodeDescription)) {
			} else if ("unsupported_grant_type"
					.equals(responseErrorCodeDescription)) {
			} else if ("invalid_grant"
					.equals(responseErrorCodeDescription)) {
			}
			break;
		case 405:
			if ("Method Not Allowed"
					.equals(responseErrorCodeDescription)) {
			}
			break;
		case 408:
			if ("Request Timeout"
					.equals(responseErrorCodeDescription)) {
			}
			break;
		case 500:
			if ("Internal Server Error"
					.equals(responseErrorCodeDescription)) {
			} else if ("server_error"
					.equals(responseErrorCodeDescription)) {
			}
			break;
		case 503:
			if ("Service Unavailable"
					.equals(responseErrorCodeDescription)) {
			}
			break;
		}
		// Reached for every code, listed in the switch or not.
		activity.setResult(CloudCertificationActivity.RESULT_AUTH_FAILED,
				activity.mResultIntent);
		Toast.makeText(activity, R.string.message_error,
				Toast.LENGTH_LONG).show();
		activity.finish();
	}

}
