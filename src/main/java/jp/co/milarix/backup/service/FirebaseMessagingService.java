/*
 * Passes incoming Firebase messages to the Dprofiler push manager, but only messages whose sender
 * equals the fcm_sender_id string resource, and only while that manager reports itself enabled;
 * all other messages are dropped.
 */
package jp.co.milarix.backup.service;

import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.quatefen.dprofiler.Dprofiler;
import com.quatefen.dprofiler.DprofilerPushManager;

import jp.co.milarix.backup.R;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
	public static final String TAG = "FirebaseMessaging";
	public FirebaseMessagingService() {

	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		Log.d(TAG, "From:" + message.getFrom());
		if (!getString(R.string.fcm_sender_id).equals(message.getFrom())) {
			return;
		}
		DprofilerPushManager manager = Dprofiler.getPushManager(this);
		if (manager.isEnabled()) {
			manager.acceptMessage(message);
		}
	}
}
