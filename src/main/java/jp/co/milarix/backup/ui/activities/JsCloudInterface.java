/*
 * Receives the sign-in page's result for service types 4 and 7 as the 'jsmanage' object: success
 * stores the device id and token and ends CloudCertificationActivity with RESULT_OK, failure shows
 * an error toast and ends it with RESULT_AUTH_FAILED.
 */
package jp.co.milarix.backup.ui.activities;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.CloudServiceUtil;

class JsCloudInterface {

	private final CloudCertificationActivity activity;

	JsCloudInterface(CloudCertificationActivity activity) {
		this.activity = activity;
	}

	/**
	 * Only methods with this annotation are reachable from the page's script, which calls them on
	 * the WebView's JavaScript thread.
	 */
	@JavascriptInterface
	public void onAuthorized(final String devId, final String token) {
		CloudServiceUtil.saveDeviceCredentials(activity.mContext, devId, token);
		activity.setResult(Activity.RESULT_OK, activity.mResultIntent);
		activity.finish();
	}

	@JavascriptInterface
	public void onAuthorizationFailed() {
		activity.setResult(CloudCertificationActivity.RESULT_AUTH_FAILED,
				activity.mResultIntent);
		Toast.makeText(activity,
				activity.getString(R.string.message_error),
				Toast.LENGTH_LONG).show();
		activity.finish();
	}

}
