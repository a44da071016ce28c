package jp.co.milarix.backup.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import jp.co.milarix.backup.AppStarter;
import jp.co.milarix.backup.R;

/**
 * Push messages reach the push services the manifest declares, as the phone hands them over: a GCM
 * message is the intent GCM's receiver starts the listener service with; an FCM message is the
 * broadcast that firebase-iid's receiver passes on to the messaging service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStarter.Services.class })
public class PushMessagesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void gcmAndFcmMessagesReachTheirHandlers() throws Exception {
		// GCM: a message of the app's sender is shown as a notification
		app.startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("from", app.getString(R.string.sender_id)).putExtra("message", "Maintenance tonight"));
		AppStarter.idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getNotification(20000006);
		assertNotNull(shown);
		assertEquals("Maintenance tonight", shadowOf(shown).getContentText());

		// FCM: a high-priority data message of the profiling SDK's sender
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("from", app.getString(R.string.fcm_sender_id))
				.putExtra("google.message_id", "0:1").putExtra("service_id", "dprofiler").putExtra("push_type", "ad"));
		AppStarter.idle();
		assertTrue(logged("FirebaseMessaging", "From:" + app.getString(R.string.fcm_sender_id)));
		// the handler gives it to the profiling SDK only while that SDK runs; the app never started it
		assertFalse(com.quatefen.dprofiler.database.SdkSettings.isSdkEnabled(app));
		assertEquals(1, shadowOf(nm).size());
	}

	private static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (message.equals(item.msg)) {
				return true;
			}
		}
		return false;
	}
}
