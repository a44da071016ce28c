/*
 * Sends this device's push registration id, together with the account name kept in Prefs, to the
 * server URL from Setup by posting to /register or /unregister. On a 200 answer, registration
 * stores the id in the preferences and unregistration removes it. Either way the outcome is
 * broadcast as a status code. The HTTP call blocks the calling thread until the server answers or
 * fails.
 */
package jp.co.milarix.backup.c2dm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registers the push registration id of this device, with the account chosen in the settings,
 * at the server (Setup), and unregisters it. The outcome is broadcast to the settings screen as
 * com.google.ctp.UPDATE_UI with "Status": 1 registered, 2 registration failed, 3 unregistered,
 * 4 unregistration failed.
 */
public class DeviceRegistrar {

	public static final int STATUS_REGISTERED = 1;
	public static final int STATUS_REGISTER_FAILED = 2;
	public static final int STATUS_UNREGISTERED = 3;
	public static final int STATUS_UNREGISTER_FAILED = 4;

	private static final String TAG = "DeviceRegistrar";

	public static void registerWithServer(Context context, String deviceRegistrationID) {
		SharedPreferences prefs = Prefs.get(context);
		// The status starts as failed and changes only when post returns true. A null id, a
		// network error and any non-200 answer therefore all broadcast the failure status.
		int status = STATUS_REGISTER_FAILED;
		if (post(context, "/register", deviceRegistrationID, prefs.getString(Prefs.KEY_ACCOUNT_NAME, null))) {
			// commit writes synchronously, so the id is saved before the screen is told of
			// success.
			prefs.edit().putString("deviceRegistrationID", deviceRegistrationID).commit();
			status = STATUS_REGISTERED;
		}
		context.sendBroadcast(new Intent("com.google.ctp.UPDATE_UI").putExtra("Status", status));
	}

	public static void unregisterWithServer(Context context, String deviceRegistrationID) {
		SharedPreferences prefs = Prefs.get(context);
		int status = STATUS_UNREGISTER_FAILED;
		if (post(context, "/unregister", deviceRegistrationID, prefs.getString(Prefs.KEY_ACCOUNT_NAME, null))) {
			prefs.edit().remove("deviceRegistrationID").commit();
			status = STATUS_UNREGISTERED;
		}
		context.sendBroadcast(new Intent("com.google.ctp.UPDATE_UI").putExtra("Status", status));
	}

	/** Posts the registration id and account; true when the server answers 200. */
	private static boolean post(Context context, String path, String deviceRegistrationID, String account) {
		if (deviceRegistrationID == null) {
			return false;
		}
		try {
			HttpPost post = new HttpPost(Setup.getServerUrl(context) + path);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("devregid", deviceRegistrationID));
			// A missing account is left out of the form instead of being sent as an empty value.
			if (account != null) {
				params.add(new BasicNameValuePair("account", account));
			}
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient client = new DefaultHttpClient();
			int code;
			try {
				code = client.execute(post).getStatusLine().getStatusCode();
			} finally {
				// Shutting down the connection manager in finally releases the client's
				// connections even when execute throws.
				client.getConnectionManager().shutdown();
			}
			return code == HttpStatus.SC_OK;
		} catch (IOException e) {
			Log.i(TAG, "failed to reach the server: " + e);
			return false;
		}
	}
}
