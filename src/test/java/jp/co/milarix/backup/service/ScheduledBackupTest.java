package jp.co.milarix.backup.service;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.co.milarix.backup.AppStarter;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity;
import jp.co.milarix.backup.ui.activities.LocalBackupRestoreTest;
import jp.co.milarix.backup.util.AppUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A weekly schedule saved on the auto backup screen, from the top screen's backup &amp; restore
 * menu: the days pass, the alarms the app books go off at their times (each day's re-plan, then the
 * schedule's own) and lead to the schedule's backup file and its history row; the settings opened again
 * keep its storage. A daily schedule of the root menu at a time of one's own, whose alarm runs its backup; and so
 * a daily auto backup at a time typed on its time's keys.
 */
@RunWith(RobolectricTestRunner.class)
// ScheduleService reads the phone's clock, which the test moves on as the days pass
@Config(shadows = { AppStarter.Services.class, AppStarter.MediaScanner.class },
        instrumentedPackages = "jp.co.milarix.backup.service.ScheduleService")
public class ScheduledBackupTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppStarter phone = new AppStarter();

    /** The view that the screen's binding holds under the name (its rows carry no ids). */
    private View view(String name) throws Exception {
        Object binding = DataBindingUtil.getBinding(((ViewGroup) phone.current().findViewById(android.R.id.content)).getChildAt(0));
        java.lang.reflect.Field f = binding.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (View) f.get(binding);
    }

    /** Runs the phone until the condition holds (a minute at most). */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (long until = System.currentTimeMillis() + 60000L; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(what, System.currentTimeMillis() < until);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The result of the schedule's backup in the history (null while there is none). */
    private static Integer scheduleHistory() {
        Cursor c = BackupDbOpenHelper.getDatabase(false).getReadableDatabase()
                .rawQuery("SELECT result_flag FROM t_history WHERE schedule_flag = 1", null);
        try {
            return c.moveToFirst() ? c.getInt(0) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void aDailyScheduleOfTheRootMenuBacksUp() throws Exception {
        LocalBackupRestoreTest.returningUser(phone);
        // the root menu's schedule: daily, from the interval's list (a popup), at 6:30 AM typed in the time's dialog,
        // the backup on the SD card, save
        phone.steps("activity:jp.co.milarix.backup.MainMenuActivity;click:btnSchedule;click:freq;click:text=Daily;"
                + "click:time_offset;click:btn0;click:btn6;click:btn3;click:btn0;click:setting;click:setup;"
                + "click:storage;click:lstStorage#4;click:btnBackupFull;click:btnStartBackup;click:save");
        assertTrue(((android.widget.TextView) phone.current().findViewById(R.id.rule)).getText().toString().startsWith("[Freq:Daily] [Time:06:30]"));
        // its alarm goes off and runs the schedule's backup
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals("jp.co.milarix.backup.SCHEDULE_V13", shadowOf(alarm.operation).getSavedIntent().getAction());
        alarms.fireAlarm(alarm);
        waitFor("the backup did not end", () -> scheduleHistory() != null && !BackupService.running);
        assertEquals(Integer.valueOf(0), scheduleHistory());
    }

    @Test
    public void aDailyAutoBackupAtATimeTypedOnItsKeysBacksUpThen() throws Exception {
        LocalBackupRestoreTest.returningUser(phone);
        // the auto backup's interval and time: daily; its time's keys: Now, then 9:45 PM typed (8 put right through
        // "Previous digit"), OK
        phone.steps("click:button_backup_and_restore;drawer;click:menu_backup_settings;click:btn_use_auto_backup;"
                + "click:tag=layoutUserApp;click:tag=dailyRow;click:tag=inputEdit;click:now");
        if (!((android.widget.TextView) phone.current().findViewById(R.id.btnAmPm)).getText().toString().equals(new java.text.DateFormatSymbols().getAmPmStrings()[1])) {
            phone.steps("click:btnAmPm");
        }
        phone.steps("click:btn0;click:btn8;click:before;click:btn9;click:btn4;click:btn5;click:btn_setting");
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.set(java.util.Calendar.HOUR_OF_DAY, 21);
        at.set(java.util.Calendar.MINUTE, 45);
        String time = android.text.format.DateFormat.getTimeFormat(app).format(at.getTime());
        assertEquals(time, ((android.widget.TextView) view("inputEdit")).getText().toString());
        // Back on the keys leaves the time as it was
        phone.steps("click:tag=inputEdit;click:btn1;click:btn_back");
        assertEquals(time, ((android.widget.TextView) view("inputEdit")).getText().toString());
        phone.steps("click:text=OK;click:tag=btnSave;click:positive_button");
        // the schedule's alarm goes off at 21:45 and runs its backup
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals("jp.co.milarix.backup.SCHEDULE_V13", shadowOf(alarm.operation).getSavedIntent().getAction());
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals("21:45", String.format("%tR", at));
        phone.steps("alarm");
        waitFor("the backup did not end", () -> scheduleHistory() != null && !BackupService.running);
        assertEquals(Integer.valueOf(0), scheduleHistory());
        // the schedule's service, which booked the next day's run, stops itself after its idle time (5 s)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        phone.settle();
    }

    @Test
    public void noonTypedOnTheTimesKeysOverAnotherHourIsKept() throws Exception {
        LocalBackupRestoreTest.returningUser(phone);
        // the auto backup's time keys under PM: 09:45 typed, then 1 and 2 typed over its hour give noon, 12:45
        phone.steps("click:button_backup_and_restore;drawer;click:menu_backup_settings;click:btn_use_auto_backup;"
                + "click:tag=layoutUserApp;click:tag=dailyRow;click:tag=inputEdit;click:now");
        if (!((android.widget.TextView) phone.current().findViewById(R.id.btnAmPm)).getText().toString().equals(new java.text.DateFormatSymbols().getAmPmStrings()[1])) {
            phone.steps("click:btnAmPm");
        }
        phone.steps("click:btn0;click:btn9;click:btn4;click:btn5;click:btn1;click:btn2;click:btn_setting");
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.set(java.util.Calendar.HOUR_OF_DAY, 12);
        at.set(java.util.Calendar.MINUTE, 45);
        assertEquals(android.text.format.DateFormat.getTimeFormat(app).format(at.getTime()),
                ((android.widget.TextView) view("inputEdit")).getText().toString());
    }

    @Test
    public void aWeeklyScheduleBacksUpWhenItsDayComes() throws Exception {
        // the phone's clock shows the time of day, and runs on while the app works (a second every 20 ms)
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - SystemClock.uptimeMillis()));
        Thread clock = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(20);
                    ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
                }
            } catch (InterruptedException stopped) {
            }
        });
        clock.setDaemon(true);
        clock.start();
        try {
            weeklySchedule();
        } finally {
            clock.interrupt();
        }
    }

    private void weeklySchedule() throws Exception {
        LocalBackupRestoreTest.returningUser(phone);
        phone.steps("click:button_backup_and_restore;drawer;click:menu_backup_settings;click:btn_use_auto_backup");
        assertTrue(phone.current() instanceof AutoBackupSettingActivity);
        // as the screen offers it: weekly, on today's weekday, at night
        view("btnSave").performClick();
        phone.settle();
        // this phone has its own storage only: the screen warns and Execute goes on
        phone.steps("click:positive_button");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertFalse(phone.current() instanceof AutoBackupSettingActivity);

        // the days pass; each alarm goes off at its time: the re-plans of the days before, then the schedule's
        for (boolean backup = false; !backup; ) {
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            assertNotNull("no alarm booked", alarm);
            assertTrue("no backup within a week", alarm.getTriggerAtMs() - System.currentTimeMillis() < 8 * 86400000L);
            backup = "jp.co.milarix.backup.SCHEDULE_V13".equals(shadowOf(alarm.operation).getSavedIntent().getAction());
            ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, alarm.getTriggerAtMs() - SystemClock.uptimeMillis())));
            alarms.fireAlarm(alarm);
            if (backup) {
                waitFor("the backup did not end", () -> scheduleHistory() != null && !BackupService.running);
            } else {
                waitFor("the re-plan booked no alarm", () -> alarms.peekNextScheduledAlarm() != null);
            }
        }
        assertEquals(Integer.valueOf(0), scheduleHistory());

        // the schedule's backup file, with the phone's contacts in it
        File[] files = new File(AppUtil.getRootDirectoryOf(1), "jsbackup/data").listFiles(
                (dir, name) -> name.startsWith(app.getString(R.string.word_schedule_backup)) && name.endsWith("_app_data.zip"));
        assertEquals(1, files.length);
        java.util.zip.ZipFile archive = new java.util.zip.ZipFile(files[0]);
        try {
            assertNotNull(archive.getEntry("summary/contact_data_summary.csv"));
        } finally {
            archive.close();
        }

        // the settings opened again keep the schedule's storage: saving again asks as the first time
        phone.steps("drawer;click:menu_backup_settings;click:tag=btnSave");
        assertEquals(app.getString(R.string.message_only_primary_external_storage),
                ((android.widget.TextView) phone.current().findViewById(R.id.message)).getText().toString());
    }
}
