/*
 * Turns on the PC connection preference and sends the start-server broadcast. It then idles the
 * main looper so the receiver runs to its end. Finally it checks the notification the receiver
 * posted and that no service start was recorded.
 */
package jp.co.milarix.backup.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.milarix.backup.R;
import jp.co.milarix.common.ContextUtils;

/**
 * The PC server receiver first checks the licence (serial number), whose library is not on the
 * phone: each broadcast ends in the receiver's failure notice, and no server is started.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagePcServerReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void withoutTheLicenceTheReceiverShowsItsNoticeAndStartsNoServer() {
		// commit writes the preference at once, so the value is in place before the broadcast is
		// sent.
		ContextUtils.getDefaultPrefs(app).edit().putBoolean("pref_is_pc_connection", true).commit();

		app.sendBroadcast(new Intent("jp.co.milarix.backup.receiver.ManagePcServerReceiver.ACTION_START_SERVER"));
		// Idling the main looper delivers the broadcast and runs the receiver; without it, the
		// notice would not be posted before the assertions.
		shadowOf(Looper.getMainLooper()).idle();

		Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(20000001);
		assertNotNull(notice);
		assertEquals(app.getString(R.string.message_sync_check_error_serial_number),
				shadowOf(notice).getContentText().toString());
		// The default of -1 makes a missing dialog_id extra on the notice's tap intent fail the
		// check.
		assertEquals(95, shadowOf(notice.contentIntent).getSavedIntent().getIntExtra("dialog_id", -1));
		// getNextStartedService returns null when no service start was recorded, which shows that
		// no server was started.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
