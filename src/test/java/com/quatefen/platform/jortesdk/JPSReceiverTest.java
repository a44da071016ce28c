/*
 * Robolectric tests of the jortesdk receiver, alarm scheduler and preference store. setUp empties
 * the preference and work-queue tables through their content URIs, since the database outlives a
 * single test. queued() counts work-queue rows whose tag equals an action, and most tests set the
 * SDK's started flag first. The last test shows that without that flag a time change queues
 * nothing, starts nothing and sends nothing.
 */
package com.quatefen.platform.jortesdk;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.quatefen.dprofiler.Dprofiler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JPSReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The SDK's database helper is a process-wide singleton: start every test from empty tables.
        app.getContentResolver().delete(JpsUris.PreferenceStore.getUri(app), null, null);
        app.getContentResolver().delete(JpsUris.WorkQueueStore.getUri(app), null, null);
    }

    private int queued(String action) {
        // Counts rows whose tag column equals the action; the cursor is closed in finally even
        // when getCount throws.
        Cursor c = app.getContentResolver().query(JpsUris.WorkQueueStore.getUri(app), new String[] {"_id"},
                "tag=?", new String[] {action}, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void theProviderKeepsPreferencesPerKind() {
        // Values are kept per kind: the same key in "a" and "b" holds two values, and the third
        // put overwrites "a".
        SdkPreferences.get("a").putString(app, "key", "one");
        SdkPreferences.get("b").putString(app, "key", "two");
        SdkPreferences.get("a").putString(app, "key", "three");

        assertEquals("three", SdkPreferences.get("a").getString(app, "key", null));
        assertEquals("two", SdkPreferences.get("b").getString(app, "key", null));
        // An unknown kind returns the given default.
        assertEquals("none", SdkPreferences.get("c").getString(app, "key", "none"));
        Cursor c = app.getContentResolver().query(JpsUris.PreferenceStore.getUri(app), null, "key=?",
                new String[] {"key"}, null);
        try {
            // Two rows for "key": the overwrite of "a" replaced its row instead of adding one, so
            // three puts leave 2 rows.
            assertEquals(2, c.getCount());
        } finally {
            c.close();
        }
    }

    @Test
    public void aTimeChangeQueuesTheDailyTaskAndWakesForIt() {
        // Without the started flag the receiver ignores the intent, as the last test shows.
        SdkPreferences.setStarted(app, true);

        new JPSReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));

        // Exactly one DAILY row, so a single time change queues the task only once.
        assertEquals(1, queued("com.quatefen.platform.jortesdk.action.DAILY"));
        // The daily task is due now, so the wake-up is sent at once instead of set as an alarm.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The newest broadcast is the one taken as the wake-up.
        Intent wake = sent.get(sent.size() - 1);
        assertEquals(JPSReceiver.class.getName(), wake.getComponent().getClassName());
        assertTrue(wake.hasExtra("alarm_time"));
    }

    @Test
    public void aLaterTaskIsWokenByAnAlarm() {
        SdkPreferences.setStarted(app, true);
        // The migration is due in one hour (3,600,000 ms), so it is not due yet.
        AlarmScheduler.scheduleMigration(app, System.currentTimeMillis() + 3600000L);

        // refreshAlarm is asserted to return true, and an alarm is then registered with
        // AlarmManager.
        assertTrue(AlarmScheduler.refreshAlarm(app));

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(am).getNextScheduledAlarm());
    }

    @Test
    public void aLocationChangeIsPassedToTheApp() {
        SdkPreferences.setStarted(app, true);

        // The "location" extra is passed on unchanged.
        new JPSReceiver().onReceive(app, new Intent(Dprofiler.DPROFILER_ACTION_LOCATION_CHANGED).putExtra("location", "x"));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(ProfilerBroadcast.ACTION_LOCATION_CHANGED, last.getAction());
        // The forwarded broadcast is restricted to the app's own package.
        assertEquals(app.getPackageName(), last.getPackage());
        assertEquals("x", last.getStringExtra("location"));
    }

    @Test
    public void anAlarmStartsTheCoreService() {
        SdkPreferences.setStarted(app, true);

        // An explicit intent to the receiver with "alarm_time", like the wake-up above, starts
        // JPSCoreService with the same value.
        new JPSReceiver().onReceive(app, new Intent(app, JPSReceiver.class).putExtra("alarm_time", 1L));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(JPSCoreService.class.getName(), started.getComponent().getClassName());
        assertEquals(1L, started.getLongExtra("alarm_time", 0));
    }

    @Test
    public void nothingIsHandledBeforeTheSdkStarts() {
        new JPSReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));

        assertEquals(0, queued("com.quatefen.platform.jortesdk.action.DAILY"));
        // No service was started and no broadcast was sent.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
