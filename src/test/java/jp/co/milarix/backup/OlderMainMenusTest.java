package jp.co.milarix.backup;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.concurrent.locks.LockSupport;

import jp.co.milarix.backup.ui.activities.BackupApkMenuActivity;
import jp.co.milarix.backup.ui.activities.BackupPrefsActivity;
import jp.co.milarix.backup.ui.activities.CloudManagerTutorialActivity;
import jp.co.milarix.backup.ui.activities.CommonBackupProgressDialogActivity;
import jp.co.milarix.backup.ui.activities.CommonMessageDialogActivity;
import jp.co.milarix.backup.ui.activities.ConsentAgreementActivity;
import jp.co.milarix.backup.ui.activities.custom.apk.CsBackupApkMenuActivity;
import jp.co.milarix.backup.ui.activities.custom.apk.CsDeleteApkMenuActivity;
import jp.co.milarix.backup.ui.activities.custom.apk.CsRestoreApkMenuActivity;
import jp.co.milarix.backup.ui.activities.pc.PcConfirmActivity;
import jp.co.milarix.backup.ui.activities.custom.CsIndexAccountSettingDialogActivity;
import jp.co.milarix.backup.ui.preference.HelpSettingActivity;
import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.security.AccountStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older main menus open by intent; after the consent each entry opens the screen it names,
 * and that screen comes up (the device status with the phone's battery).
 */
@RunWith(RobolectricTestRunner.class)
public class OlderMainMenusTest {

    @Test
    public void mainMenuEntriesOpenTheirScreens() {
        AppStarter.battery(RuntimeEnvironment.getApplication());
        ActivityController<MainMenuActivity> menu = openAndAgree(MainMenuActivity.class);
        opens(menu.get(), R.id.btnHistory, HistoryActivity.class);
        opens(menu.get(), R.id.btnBackupApk, BackupApkMenuActivity.class);
        // the device status shows the phone's battery
        Activity status = opens(menu.get(), R.id.btnTerminalManagement, DeviceStatusActivity.class);
        assertTrue(((TextView) status.findViewById(R.id.tvBatteryLeft)).getText().toString().contains("80%"));
        opens(menu.get(), R.id.btnSchedule, ScheduleActivity.class);
        opens(menu.get(), R.id.btnHelp, HelpSettingActivity.class);
        // the first backup asks about the index server; "no" leads on to the backup menu
        Activity diversion = opens(menu.get(), R.id.btnBackup, IndexServerDiversionActivity.class);
        diversion.findViewById(R.id.index_server_no).performClick();
        handBack(menu.get(), diversion);
        next(menu.get(), BackupMenuActivity.class);
        menu.get().onOptionsItemSelected(new RoboMenuItem(1));
        next(menu.get(), BackupPrefsActivity.class);
    }

    @Test
    public void csMainMenuEntriesOpenTheirScreens() {
        ActivityController<CsMainMenuActivity> menu = openAndAgree(CsMainMenuActivity.class);
        opens(menu.get(), R.id.btn_data_backup, CsBackupMenuActivity.class);
        opens(menu.get(), R.id.btn_data_schedule, CsScheduleMenuActivity.class);
        // with no backup the delete menu says so once its search (a task in the background) has ended
        next(opens(menu.get(), R.id.btn_data_delete, CsDeleteMenuActivity.class), CommonMessageDialogActivity.class);
        // the applications tab holds the APK entries
        menu.get().findViewById(R.id.btn_only_app).performClick();
        opens(menu.get(), R.id.btn_app_backup, BackupApkMenuActivity.class);
        opens(menu.get(), R.id.btn_app_restore, CsRestoreApkActivity.class);
        menu.get().findViewById(R.id.btn_only_data).performClick();
        // the first restore asks for the history server's consent and its account; closing the
        // account dialog leads on to the restore menu
        Activity consent = opens(menu.get(), R.id.btn_data_restore, ConsentAgreementActivity.class);
        consent.findViewById(R.id.btn_ok).performClick();
        handBack(menu.get(), consent);
        Activity account = next(menu.get(), CsIndexAccountSettingDialogActivity.class);
        account.finish();
        handBack(menu.get(), account);
        next(menu.get(), CsRestoreMenuActivity.class);
        opens(menu.get(), R.id.btn_data_restore, CsRestoreMenuActivity.class);
        menu.get().onOptionsItemSelected(new RoboMenuItem(1));
        next(menu.get(), BackupPrefsActivity.class);
    }

    @Test
    public void v3MainMenuEntriesOpenTheirScreens() {
        Class<jp.co.milarix.backup.ui.activities.custom.CsMainMenuActivity> v3 = jp.co.milarix.backup.ui.activities.custom.CsMainMenuActivity.class;
        Activity menu = Robolectric.buildActivity(v3, new Intent(RuntimeEnvironment.getApplication(), v3)).setup().get();
        // the first backup shows the cloud manager's tutorial; its choice of the SD card leads on to the backup menu
        Activity tutorial = opens(menu, R.id.btn_data_backup, CloudManagerTutorialActivity.class);
        tutorial.findViewById(R.id.btn_sd).performClick();
        handBack(menu, tutorial);
        next(menu, jp.co.milarix.backup.ui.activities.custom.data.CsBackupMenuActivity.class);
        opens(menu, R.id.btn_data_backup, jp.co.milarix.backup.ui.activities.custom.data.CsBackupMenuActivity.class);
        opens(menu, R.id.btn_data_schedule, jp.co.milarix.backup.ui.activities.custom.data.CsScheduleMenuActivity.class);
        opens(menu, R.id.btn_data_restore, jp.co.milarix.backup.ui.activities.custom.data.CsRestoreMenuActivity.class);
        opens(menu, R.id.btn_data_delete, jp.co.milarix.backup.ui.activities.custom.data.CsDeleteMenuActivity.class);
        opens(menu, R.id.btn_pc_connection, PcConfirmActivity.class);
        // the help shows its page (assets/help), not a blank one
        Activity help = opens(menu, R.id.btn_help, CommonHelpDialogActivity.class);
        assertTrue(shadowOf((WebView) help.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data.contains("<body>"));
        menu.findViewById(R.id.btn_app_expand).performClick();
        opens(menu, R.id.btn_app_backup, CsBackupApkMenuActivity.class);
        opens(menu, R.id.btn_app_restore, CsRestoreApkMenuActivity.class);
        opens(menu, R.id.btn_app_delete, CsDeleteApkMenuActivity.class);
    }

    /** Two selected videos of 1.5 GB each are shown as 3 GB. */
    @Test
    public void backupSelectionSumsVideosPastTwoGigabytes() {
        SQLiteDatabase db = BackupDbOpenHelper.getInstance("internal").getWritableDatabase();
        ContentValues backup = new ContentValues();
        backup.put("storage_type", 1);
        long id = db.insert("t_backup", null, backup);
        for (int i = 0; i < 2; i++) {
            ContentValues video = new ContentValues();
            video.put("backup_id", id);
            video.put("selected_flag", 1);
            video.put("display_name", "video" + i);
            video.put("size", 1610612736L);
            db.insert("t_backup_video", null, video);
        }
        Activity selection = Robolectric.buildActivity(BackupSelectionActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), BackupSelectionActivity.class).putExtra("backup_id", id)).setup().get();
        assertEquals("3GB", ((TextView) selection.findViewById(R.id.sum)).getText().toString());
    }

    /** The FOMA import screen, recreated while the file selection is open, goes on to the account. */
    @Test
    public void fomaImportGoesOnAfterRecreation() {
        ActivityController<ImportFomaActivity> foma = Robolectric.buildActivity(ImportFomaActivity.class).setup();
        // the detection (a task in the background) ends by closing its dialog
        for (long end = System.currentTimeMillis() + 60000; ShadowDialog.getLatestDialog().isShowing()
                && System.currentTimeMillis() < end; LockSupport.parkNanos(20000000L)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        foma.get().findViewById(R.id.foma_import_contacts).performClick();
        Intent asked = shadowOf(foma.get()).getNextStartedActivity();
        foma.recreate();
        shadowOf(foma.get()).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra(SelectFomaDataActivity.EXTRA_SELECTED_FILES, new HashSet<File>()));
        assertEquals(SelectPhoneAccountActivity.class.getName(),
                shadowOf(foma.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The older interval dialog, recreated while its day picker is open, comes back without the picker. */
    @Test
    public void intervalDayPickerGoesAwayOnRecreation() {
        String prefix = "CsIntervalTimeSettingDialogActivity.extra.";
        ActivityController<CsIntervalTimeSettingDialogActivity> interval = Robolectric.buildActivity(
                CsIntervalTimeSettingDialogActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                        CsIntervalTimeSettingDialogActivity.class).putExtra(prefix + "FREQE", 4)
                        .putExtra(prefix + "DAYS_OF_WEEK", new int[0]).putExtra(prefix + "HOUR", "7")
                        .putExtra(prefix + "MINUTE", "30")).setup();
        interval.get().findViewById(R.id.row_monthly).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(interval.get().getSupportFragmentManager().findFragmentByTag("CsIntervalTimeSettingDialogActivity"));
        interval.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(interval.get().getSupportFragmentManager().findFragmentByTag("CsIntervalTimeSettingDialogActivity"));
    }

    /** The v3 schedule menu, recreated after its interval was changed, keeps the change and its working record. */
    @Test
    public void v3ScheduleMenuKeepsItsEditsOnRecreation() {
        Class<jp.co.milarix.backup.ui.activities.custom.data.CsScheduleMenuActivity> menu = jp.co.milarix.backup.ui.activities.custom.data.CsScheduleMenuActivity.class;
        ActivityController<jp.co.milarix.backup.ui.activities.custom.data.CsScheduleMenuActivity> schedule = Robolectric.buildActivity(
                menu, new Intent(RuntimeEnvironment.getApplication(), menu)).setup();
        shownOnceLoaded(schedule.get(), R.id.menu_item_storage);
        // the user turns the schedule on and picks the 15th of each month at 7:30
        ((android.view.ViewGroup) schedule.get().findViewById(R.id.ll_row_use_periodic_backup)).getChildAt(1).performClick();
        schedule.get().findViewById(R.id.menu_item_interval_and_time_of_day).findViewWithTag("button").performClick();
        String prefix = "CsIntervalTimeSettingDialogActivity.extra.";
        shadowOf(schedule.get()).receiveResult(shadowOf(schedule.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(prefix + "FREQE", 6).putExtra(prefix + "DAYS_OF_WEEK", new int[] { 65536 })
                        .putExtra(prefix + "HOUR", "7").putExtra(prefix + "MINUTE", "30").putExtra(prefix + "MONTH_DAY", 15));
        String interval = ((TextView) schedule.get().findViewById(R.id.menu_item_interval_and_time_of_day)
                .findViewWithTag("message")).getText().toString();
        SQLiteDatabase db = DatabaseProvider.getHelper(false).getReadableDatabase();
        String records = DatabaseUtils.stringForQuery(db, "SELECT group_concat(_id) FROM t_backup", null);
        schedule.recreate();
        assertEquals(interval, shownOnceLoaded(schedule.get(), R.id.menu_item_interval_and_time_of_day));
        assertTrue(schedule.get().findViewById(R.id.menu_item_interval_and_time_of_day).findViewWithTag("button").isEnabled());
        assertEquals(records, DatabaseUtils.stringForQuery(db, "SELECT group_concat(_id) FROM t_backup", null));
    }

    /** A retried v3 backup, cancelled on its progress screen (no result screen follows), gives the user's SMS app back. */
    @Test
    public void v3BackupCancelledOnItsProgressGivesTheSmsAppBack() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        Class<jp.co.milarix.backup.ui.activities.custom.data.CsBackupMenuActivity> menu = jp.co.milarix.backup.ui.activities.custom.data.CsBackupMenuActivity.class;
        Activity backup = Robolectric.buildActivity(menu, new Intent(RuntimeEnvironment.getApplication(), menu)
                .putExtra("retry_flg", true).putExtra("backup_id", 1L).putExtra("storage_type", 1)).setup().get();
        // the menu asks to be made the default SMS app, and the user allows it
        Intent asked = shadowOf(backup).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, asked.getAction());
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(backup.getPackageName());
        shadowOf(backup).receiveResult(asked, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent progress = shadowOf(backup).getNextStartedActivity();
        assertEquals(CommonBackupProgressDialogActivity.class.getName(), progress.getComponent().getClassName());
        // the progress screen's Close after the cancel hands back no result
        shadowOf(backup).receiveResult(progress, Activity.RESULT_CANCELED, null);
        Intent back = shadowOf(backup).getNextStartedActivity();
        assertNotNull("the default SMS app is not asked back", back);
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, back.getAction());
        assertEquals("com.android.messaging", back.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    }

    /** The message of the menu item once the screen's loading (tasks in the background) has filled it. */
    private static String shownOnceLoaded(Activity screen, int item) {
        TextView message = (TextView) screen.findViewById(item).findViewWithTag("message");
        for (long end = System.currentTimeMillis() + 60000; message.getText().length() == 0
                && System.currentTimeMillis() < end; LockSupport.parkNanos(20000000L)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return message.getText().toString();
    }

    @Test
    public void scheduleCancelKeepsTheDefaultBackupSettings() {
        Activity schedule = Robolectric.buildActivity(ScheduleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class)).setup().get();
        SQLiteDatabase db = BackupDbOpenHelper.getInstance("internal").getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("storage_type", 1);
        row.put("backup_type", 1);
        long kept = db.insert("t_backup", null, row);
        long made = db.insert("t_backup", null, row);
        PreferenceManager.getDefaultSharedPreferences(schedule).edit().putLong("default_settings", kept).commit();
        // a new schedule: the setup hands back a new setting, and cancel drops it but not the default one
        schedule.findViewById(R.id.setup).performClick();
        shadowOf(schedule).receiveResult(shadowOf(schedule).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("backup_id", made));
        schedule.findViewById(R.id.cancel).performClick();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "t_backup", "_id=" + made));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "t_backup", "_id=" + kept));
    }

    /** With an index account, agreeing to manage the status on the server books the daily send too. */
    @Test
    public void deviceStatusOnServerSchedulesTheSendWithAnAccount() {
        AppStarter.battery(RuntimeEnvironment.getApplication());
        AccountStore.create(BackupDbOpenHelper.getInstance("internal").getWritableDatabase(),
                new ResourceHelper(RuntimeEnvironment.getApplication()).getAccountTypeNameOf(300), "taro", "secret");
        Activity status = Robolectric.buildActivity(DeviceStatusActivity.class).setup().get();
        status.findViewById(R.id.cbManageStatus).performClick();
        Intent asked = shadowOf(status).getNextStartedActivity();
        assertEquals(ConsentAgreementActivity.class.getName(), asked.getComponent().getClassName());
        shadowOf(status).receiveResult(asked, Activity.RESULT_OK, new Intent());
        boolean send = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) status.getSystemService(
                Context.ALARM_SERVICE)).getScheduledAlarms()) {
            send |= DeviceStatusLoggingService.ACTION_SEND.equals(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        assertTrue(send);
    }

    /** Opens the menu by intent and agrees to the terms it shows a second later. */
    private static <T extends Activity> ActivityController<T> openAndAgree(Class<T> menuClass) {
        ActivityController<T> menu = Robolectric.buildActivity(menuClass,
                new Intent(RuntimeEnvironment.getApplication(), menuClass)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent asked = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(ConsentAgreementActivity.class.getName(), asked.getComponent().getClassName());
        Activity consent = Robolectric.buildActivity(ConsentAgreementActivity.class, asked).setup().get();
        // the consent shows the text agreed to (assets/consent)
        assertTrue(((TextView) consent.findViewById(R.id.txt_consent_agreement)).getText().length() > 0);
        consent.findViewById(R.id.btn_ok).performClick();
        shadowOf(menu.get()).receiveResult(asked, shadowOf(consent).getResultCode(), shadowOf(consent).getResultIntent());
        menu.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /** Hands the result of the finished screen to the menu that opened it for one. */
    private static void handBack(Activity menu, Activity finished) {
        shadowOf(menu).receiveResult(finished.getIntent(),
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Clicks the entry and checks that it opens the screen, which comes up. */
    private static Activity opens(Activity menu, int entry, Class<? extends Activity> screen) {
        View button = menu.findViewById(entry);
        assertTrue(button.isShown() && button.isEnabled());
        button.performClick();
        return next(menu, screen);
    }

    private static Activity next(Activity menu, Class<? extends Activity> screen) {
        Intent opened = null;
        // the v3 menu opens its screens from a thread of its own: it fails after a minute in which the app ran nothing
        for (long cpu = AppStarter.appCpu(), quiet = System.currentTimeMillis(); opened == null && System.currentTimeMillis() - quiet < 60000; LockSupport.parkNanos(20000000L)) {
            if (!shadowOf(Looper.getMainLooper()).isIdle() || Math.abs(AppStarter.appCpu() - cpu) > 5000000L) {
                cpu = AppStarter.appCpu();
                quiet = System.currentTimeMillis();
            }
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(menu).getNextStartedActivity();
        }
        assertNotNull(screen.getSimpleName() + " not opened", opened);
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(screen, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }
}
