package jp.co.milarix.backup.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import jp.co.milarix.backup.AppStarter;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;

/**
 * The easy plan's purchase check that the application books: while a plan is held its alarm posts
 * the check notice and books the next one; past the plan's end it books none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStarter.Services.class })
public class EasyAutoPurchasesCheckingReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theCheckRunsWhileAPlanIsHeldAndEndsAfterIt() throws Exception {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// a plan bought (set by the test: the stand-ins sell none), held for a week
		JS3Model.getPreferences(app).edit().putInt("prefJs3PurchasedState", 1)
				.putLong("prefJs3PurchasedStateExpired", System.currentTimeMillis() + AlarmManager.INTERVAL_DAY * 7).commit();
		fire(shadowOf(am));
		assertNotNull(shadowOf(nm).getNotification(20000010));
		assertNotNull(shadowOf(am).peekNextScheduledAlarm());

		// the plan has ended: the next alarm books no other
		nm.cancelAll();
		JS3Model.getPreferences(app).edit().putLong("prefJs3PurchasedStateExpired", System.currentTimeMillis() - 1).commit();
		fire(shadowOf(am));
		assertNull(shadowOf(nm).getNotification(20000010));
		assertNull(shadowOf(am).peekNextScheduledAlarm());
	}

	/** The alarm that is booked goes off. */
	private static void fire(ShadowAlarmManager alarms) throws Exception {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(EasyAutoPurchasesCheckingReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		alarm.operation.send();
		AppStarter.idle();
	}
}
