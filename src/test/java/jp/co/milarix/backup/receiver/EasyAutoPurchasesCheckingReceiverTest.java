package jp.co.milarix.backup.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import jp.co.milarix.backup.AppStarter;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;

/**
 * The easy plan's purchase check, started at boot: while a plan is held each run posts the check
 * notice and books the next run on an alarm; past the plan's end a run books none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStarter.Services.class })
public class EasyAutoPurchasesCheckingReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theCheckRunsWhileAPlanIsHeldAndEndsAfterIt() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// a plan bought (set by the test: the stand-ins sell none), held for a week
		JS3Model.getPreferences(app).edit().putInt("prefJs3PurchasedState", 1)
				.putLong("prefJs3PurchasedStateExpired", System.currentTimeMillis() + AlarmManager.INTERVAL_DAY * 7).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		AppStarter.idle();
		Notification notice = shadowOf(nm).getNotification(20000010);
		assertEquals(app.getString(R.string.message_notification_easy_purchases_check_text), shadowOf(notice).getContentText());
		PendingIntent next = booked(alarms);
		assertNotNull(next);

		// the plan has ended: that run books no other
		nm.cancelAll();
		JS3Model.getPreferences(app).edit().putLong("prefJs3PurchasedStateExpired", System.currentTimeMillis() - 1).commit();
		next.send();
		AppStarter.idle();
		assertNull(shadowOf(nm).getNotification(20000010));
		assertNull(booked(alarms));
	}

	/** The check's alarm that is booked, if any. */
	private static PendingIntent booked(ShadowAlarmManager alarms) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent i = shadowOf(alarm.operation).getSavedIntent();
			if (i.getComponent() != null && EasyAutoPurchasesCheckingReceiver.class.getName().equals(i.getComponent().getClassName())) {
				return alarm.operation;
			}
		}
		return null;
	}
}
