package jp.co.milarix.jsbv.geo.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.milarix.backup.AgreementManager;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.util.Util;

/**
 * At startup the receiver starts the profiling SDK when the user agreed, a backup schedule is saved,
 * auto upload is on and background location is granted; without that permission it only tells the
 * user with a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsStartupReceiverTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AgreementManager.JSBACKUP.agree(app);
		ContentValues schedule = new ContentValues();
		schedule.put("backup_id", 3L);
		schedule.put("dtstart", 0L);
		BackupDbOpenHelper.getDatabase(false).getWritableDatabase().insert("t_backup_schedule", null, schedule);
		Util.getPref(app).edit().putBoolean("pref_is_auto_upload", true)
				.putBoolean("pref_is_auto_upload_image", true).commit();
	}

	private Intent startWorkBroadcast() throws InterruptedException {
		new GpsStartupReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		for (int i = 0; i < 100; i++) {
			for (Intent sent : shadowOf(app).getBroadcastIntents()) {
				if ("com.quatefen.dprofiler.ACTION_START_WORK".equals(sent.getAction())) {
					return sent;
				}
			}
			if (shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
					.getNotification(20000010) != null) {
				return null;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the startup check did nothing");
	}

	@Test
	public void startsTheProfilerWhenBackgroundLocationIsGranted() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		Intent sent = startWorkBroadcast();
		assertNotNull(sent);
		assertEquals("com.quatefen.dprofiler.DprofilerReceiver", sent.getComponent().getClassName());
	}

	@Test
	public void onlyNotifiesWithoutBackgroundLocation() throws Exception {
		assertNull(startWorkBroadcast());
	}
}
