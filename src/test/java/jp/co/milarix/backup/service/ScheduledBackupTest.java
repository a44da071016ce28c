package jp.co.milarix.backup.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.databinding.DataBindingUtil;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.process.TableProvider;
import jp.co.milarix.backup.databinding.AutoBackupSettingBinding;
import jp.co.milarix.backup.databinding.IntervalTimeSettingDialogBinding;
import jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity;
import jp.co.milarix.backup.ui.dialog.IntervalTimeSettingDialogActivity;
import jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity;
import jp.co.milarix.backup.ui.activities.CommonMessageAppCompatDialogActivity;
import jp.co.milarix.backup.ui.activities.TermsOfServiceActivity;
import jp.co.milarix.backup.ui.activities.custom.TopActivity;
import jp.co.milarix.backup.util.AppUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A scheduled backup set on the auto backup screen, from the top screen's backup &amp; restore menu,
 * fires from its alarm and writes a backup.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledBackupTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a phone with free space on its storage
        org.robolectric.shadows.ShadowStatFs.registerStats(AppUtil.getRootDirectoryOf(1), 1000000, 500000, 500000);
        org.robolectric.shadows.ShadowStatFs.registerStats(jp.co.milarix.backup.util.BackupUtils.getStorageDir(1), 1000000, 500000, 500000);
        org.robolectric.shadows.ShadowContentResolver.setSyncAdapterTypes(new android.content.SyncAdapterType[0]);
        Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen to be opened (passing over the notices of earlier screens) and opens it. */
    private <T extends Activity> T follow(Activity from, Class<T> screen) throws InterruptedException {
        for (long until = System.currentTimeMillis() + 30000L; ; Thread.sleep(20)) {
            idle();
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (screen.getName().equals(next.getComponent().getClassName())) {
                    return Robolectric.buildActivity(screen, next).setup().get();
                }
            }
            assertTrue(screen.getSimpleName() + " not opened", System.currentTimeMillis() < until);
        }
    }

    /** Passes over the screens opened so far (the notices of the first start). */
    private void forgetOpenedScreens() {
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    /** The view that a screen's binding holds under the name (the rows carry no ids of their own). */
    private static View view(Object binding, String name) throws Exception {
        return (View) field(binding.getClass(), binding, name);
    }

    @Test
    public void aScheduleSetOnItsScreenFiresFromItsAlarmAndWritesABackup() throws Exception {
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.DELETED, 0);
        long rawId = Long.parseLong(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment());
        ContentValues name = new ContentValues();
        name.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        name.put(ContactsContract.Data.DATA1, "Hanako Yamada");
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, name);

        // first start: the terms, with usage data allowed (analytics on), then the top screen
        TopActivity top = Robolectric.buildActivity(TopActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        TermsOfServiceActivity terms = follow(top, TermsOfServiceActivity.class);
        terms.findViewById(R.id.chk_agree_terms_of_service).performClick();
        if (!((android.widget.CheckBox) terms.findViewById(R.id.chk_agree_kpi)).isChecked()) {
            terms.findViewById(R.id.chk_agree_kpi).performClick();
        }
        terms.findViewById(R.id.btn_accept).performClick();
        terms.onPositiveResult(119);

        top.findViewById(R.id.button_backup_and_restore).performClick();
        BackupAndRestoreMainMenuActivity menu = follow(top, BackupAndRestoreMainMenuActivity.class);
        ViewGroup side = (ViewGroup) ((ViewGroup) menu.findViewById(R.id.content).getParent()).getChildAt(1);
        side.getChildAt(0).performClick();
        AutoBackupSettingActivity settings = follow(menu, AutoBackupSettingActivity.class);

        AutoBackupSettingBinding screen = DataBindingUtil.getBinding(
                ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0));
        settings.findViewById(R.id.btn_use_auto_backup).performClick();
        // every day (at night, at the time the screen offers)
        view(screen, "layoutUserApp").performClick();
        IntervalTimeSettingDialogActivity interval = follow(settings, IntervalTimeSettingDialogActivity.class);
        IntervalTimeSettingDialogBinding intervalScreen = DataBindingUtil.getBinding(
                ((ViewGroup) interval.findViewById(android.R.id.content)).getChildAt(0));
        view(intervalScreen, "dailyRow").performClick();
        view(intervalScreen, "okButton").performClick();
        shadowOf(settings).receiveResult(interval.getIntent(), shadowOf(interval).getResultCode(),
                shadowOf(interval).getResultIntent());
        forgetOpenedScreens();
        view(screen, "btnSave").performClick();
        // this phone has its own storage only: the screen warns and Execute goes on
        CommonMessageAppCompatDialogActivity caution = follow(settings, CommonMessageAppCompatDialogActivity.class);
        caution.findViewById(R.id.positive_button).performClick();
        shadowOf(settings).receiveResult(caution.getIntent(), shadowOf(caution).getResultCode(),
                shadowOf(caution).getResultIntent());
        for (long until = System.currentTimeMillis() + 30000L; !settings.isFinishing(); Thread.sleep(20)) {
            assertTrue("the schedule was not saved", System.currentTimeMillis() < until);
            idle();
        }

        // the saved schedule starts ScheduleService, which sets the alarm; the days pass, each alarm
        // wakes the receiver, until the one of the scheduled day starts the backup
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        Intent backup = null;
        for (int wakeUps = 0; backup == null; wakeUps++) {
            assertTrue("no backup within a week", wakeUps < 9);
            Intent schedule = null;
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (ScheduleService.class.getName().equals(started.getComponent().getClassName())) {
                    schedule = started;
                } else if (BackupService.class.getName().equals(started.getComponent().getClassName())) {
                    backup = started;
                }
            }
            if (backup != null) {
                break;
            }
            assertNotNull(schedule);
            Robolectric.buildService(ScheduleService.class, schedule).create().startCommand(0, 1);
            ShadowAlarmManager.ScheduledAlarm alarm = null;
            for (long until = System.currentTimeMillis() + 10000L; alarm == null; Thread.sleep(20)) {
                assertTrue("no alarm set", System.currentTimeMillis() < until);
                alarm = alarms.getNextScheduledAlarm();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, alarm.triggerAtTime - ShadowSystem.currentTimeMillis())));
            alarm.operation.send();
            idle();
        }
        Robolectric.buildService(BackupService.class, backup).create().startCommand(0, 1);
        for (long until = System.currentTimeMillis() + 60000L; BackupService.running; Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < until);
            idle();
        }
        idle();

        // the backup of the scheduled day is on the storage, with the contact in it
        File zip = null;
        for (File f : new File(AppUtil.getRootDirectoryOf(1), "jsbackup/data").listFiles()) {
            if (f.getName().startsWith(app.getString(R.string.word_schedule_backup)) && f.getName().endsWith("_app_data.zip")) {
                zip = f;
            }
        }
        assertNotNull(zip);
        java.util.zip.ZipFile archive = new java.util.zip.ZipFile(zip);
        try {
            String contacts = new String(readAll(archive.getInputStream(archive.getEntry("summary/contact_data_summary.csv"))), "UTF-8");
            assertTrue(contacts, contacts.contains("Hanako Yamada"));
        } finally {
            archive.close();
        }
        // and the analytics heard of it with the storage's event value (no error on the way)
        Object helper = field(jp.co.milarix.backup.util.GoogleAnalyticsHelper.class, null, "instance");
        Object tracker = field(jp.co.milarix.backup.util.GoogleAnalyticsHelper.class, helper, "tracker");
        java.util.List<?> hits = (java.util.List<?>) field(tracker.getClass(), tracker, "hits");
        java.util.Map<?, ?> last = (java.util.Map<?, ?>) hits.get(hits.size() - 1);
        assertEquals(app.getString(R.string.event_category_auto_backup), last.get("&ec"));
        assertEquals(app.getString(R.string.event_value_sdcard), last.get("&ev"));
    }
}
