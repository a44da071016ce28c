package jp.co.milarix.backup.ui.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.view.View;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.AppStarter;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.Pages;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.dao.HistoryV2Dao;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.service.RestoreService;
import jp.co.milarix.backup.ui.activities.custom.CsMainMenuActivity;
import jp.co.milarix.backup.ui.activities.custom.data.CsAutoBackupConductorActivity;
import jp.co.milarix.backup.ui.activities.custom.data.CsRestoreCompleteActivity;
import jp.co.milarix.backup.ui.activities.custom.data.CsRestoreFileListDialogActivity;
import jp.co.milarix.backup.ui.activities.custom.data.CsRestoreMenuActivity;
import jp.co.milarix.backup.ui.activities.custom.data.CsRestoreSelectionDialogActivity;
import jp.co.milarix.backup.ui.activities.custom.data.CsScheduleMenuActivity;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.RuntimePermissionUtil;
import jp.co.milarix.util.PreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A restore from the v3 main menu (opened by intent) runs through the current engine: the v3
 * restore menu loads the newest backup, and its start leads to the restore's progress and result.
 * The v3 restore dialog, opened by its intent, leads to the v3 complete screen and its auto-backup
 * conductor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStarter.MediaScanner.class)
public class V3RestoreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Screens screens;
    /** The photos and the song before the user deleted them. */
    private String media;

    /** The contacts' data without their row ids, sorted. */
    private static String contacts() {
        String[] lines = AppStarter.rows(ContactsContract.Data.CONTENT_URI)
                .replaceAll("(?m)(^|\\s)(_id|raw_contact_id)=\\w+", "").split("\n");
        Arrays.sort(lines);
        return String.join("\n", lines);
    }

    /** A backup from the top screen of the example phone (with the photos and the song), whose contacts and media are then deleted; gives the contacts as they were (the media in media). */
    private String backUpAndDeleteTheContacts() throws Exception {
        screens = new Screens(BackupService.class, RestoreService.class);
        // the phone of the README example; its tasks run in the background (the backup scanner refuses the main thread)
        AppStarter.phone();
        AppStarter.fill(new File("src/test/resources/phone-example.txt"));
        AppStarter.fill(new File("src/test/resources/phone-media.txt"));
        AgreementVersion.CONSENT.saveVersion(app);
        shadowOf(app).grantPermissions(RuntimePermissionUtil.checkPermissions(app).getMissingPermissions());
        // a backup from the top screen, the app made the default SMS app on the way
        screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        screens.tap(R.id.button_backup_and_restore);
        screens.tap(R.id.btn_backup);
        screens.tap(R.id.positive_button);
        screens.await(() -> screens.outside != null);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        shadowOf(screens.current()).receiveResult(screens.outside, Activity.RESULT_OK, null);
        screens.tap(R.id.btn_start_backup);
        screens.tap(R.id.positive_button);
        screens.await(() -> screens.current() instanceof BackupResultActivity);
        String before = contacts();
        app.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, null, null);
        app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        // the user deletes the photos and the song, files and rows (the restore leaves those the phone has)
        media = LocalBackupRestoreTest.media();
        AppStarter.deleteMedia("");
        return before;
    }

    /** The v3 restore menu, once it has loaded the newest backup (its "Please wait." is gone; its start is enabled from the first). */
    private Activity restoreMenu() throws Exception {
        screens.open(new Intent(app, CsMainMenuActivity.class));
        screens.tap(R.id.btn_data_restore);
        screens.await(() -> screens.current() instanceof CsRestoreMenuActivity
                && AppStarter.roots(screens.current()).size() == 1);
        return screens.current();
    }

    @Test
    public void restoreFromTheV3MenuBringsTheContactsBack() throws Exception {
        String before = backUpAndDeleteTheContacts();
        restoreMenu();
        screens.tap(R.id.btn_start);
        screens.tap(R.id.positive_button);
        screens.await(() -> screens.current() instanceof RestoreResultActivity);

        assertTrue(screens.texts(), screens.texts().contains(app.getString(R.string.message_restore_data_completed_success)));
        assertEquals(before, contacts());
    }

    /** Backs up, deletes the contacts and the SMS, and opens the restore menu's target selection; gives the contacts before. */
    private String targetSelectionWithoutTheSms() throws Exception {
        String before = backUpAndDeleteTheContacts();
        app.getContentResolver().delete(Telephony.Sms.CONTENT_URI, null, null);
        restoreMenu();
        screens.click(screens.current().findViewById(R.id.menu_item_target).findViewWithTag("button"));
        screens.await(() -> screens.current() instanceof CsRestoreSelectionDialogActivity);
        return before;
    }

    /** The target selection: the photos and the song listed with their sizes; SMS unticked, the contacts and the media come back and the SMS don't. */
    @Test
    public void targetSelectionRestoresTheChosenRowsOnly() throws Exception {
        String before = targetSelectionWithoutTheSms();
        assertTrue(screens.texts(), screens.texts().contains(app.getString(R.string.label_image_data) + "\nItems: 2, 1.32KB\n"));
        screens.click(screens.text(app.getString(R.string.label_system_app_data)));
        screens.click((View) screens.text(app.getString(R.string.label_system_app_sms)).getParent());
        screens.tap(R.id.btn_decision);
        screens.tap(R.id.btn_start);
        screens.tap(R.id.positive_button);
        screens.await(() -> screens.current() instanceof RestoreResultActivity);
        screens.click(screens.text(app.getString(R.string.label_result_details)));

        assertTrue(screens.texts(), screens.texts().contains(app.getString(R.string.label_audio_data) + "\n1: 1\n"
                + app.getString(R.string.label_image_data) + "\n2: 2"));
        assertEquals(media, LocalBackupRestoreTest.media());
        assertEquals(before, contacts());
        assertEquals("", AppStarter.rows(Telephony.Sms.CONTENT_URI));
    }

    /** SMS unticked in the target selection, then the phone rotated: the menu keeps the choice, and the SMS don't come back. */
    @Test
    public void theTargetSelectionOutlivesTheMenusRecreation() throws Exception {
        String before = targetSelectionWithoutTheSms();
        screens.click(screens.text(app.getString(R.string.label_system_app_data)));
        screens.click((View) screens.text(app.getString(R.string.label_system_app_sms)).getParent());
        screens.tap(R.id.btn_decision);
        screens.recreate();
        screens.tap(R.id.btn_start);
        screens.tap(R.id.positive_button);
        screens.await(() -> screens.current() instanceof RestoreResultActivity);
        assertEquals(before, contacts());
        assertEquals("", AppStarter.rows(Telephony.Sms.CONTENT_URI));
    }

    /** phone-synced.txt backed up to the SD card and restored from the v3 menu by default: the synced account's contacts and events are left out. */
    @Test
    @Config(shadows = AppStarter.Services.class)
    public void aSyncedAccountsContactsAndEventsAreLeftOutOfTheV3Restore() throws Exception {
        AppStarter phone = new AppStarter();
        LocalBackupRestoreTest.returningUser(phone);
        LocalBackupRestoreTest.syncedPhone();

        phone.steps("open:.ui.activities.custom.CsMainMenuActivity;click:btn_data_backup;click:btn_sd;allow;click:tag=button#1;"
                + "click:tag=check_1_1;click:tag=check_1_10;click:btn_decision;click:btn_start;click:btn_back;"
                + "click:btn_data_restore;click:btn_start;click:positive_button;click:text=Details");

        LocalBackupRestoreTest.assertTheSyncedAccountIsLeftOut(phone.current());
    }

    /** An SD card backup whose archive lost its metadata: Restore says only that it is broken, and its OK leaves the menu without a backup. */
    @Test
    @Config(shadows = AppStarter.Services.class)
    public void aBrokenArchiveIsToldOnceAndItsOkEmptiesTheV3Menu() throws Exception {
        AppStarter phone = new AppStarter();
        LocalBackupRestoreTest.returningUser(phone);
        phone.steps("open:.ui.activities.custom.CsMainMenuActivity;click:btn_data_backup;click:btn_sd;allow;click:tag=button#1;"
                + "click:tag=check_1_1;click:btn_decision;click:btn_start;click:btn_back");
        File archive = BackupUtils.getJsbackupDataDir(1).listFiles((dir, name) -> name.endsWith("_app_data.zip"))[0];
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            zip.putNextEntry(new ZipEntry("result"));
        }

        phone.steps("click:btn_data_restore");
        assertEquals(Arrays.asList(app.getString(R.string.title_error), app.getString(R.string.message_broken_backup_file,
                BackupUtils.getBackupName(archive)), "OK"), LocalBackupRestoreTest.texts(phone.current().getWindow().getDecorView()));
        // no model's caution follows, and Start finds no backup loaded
        phone.steps("click:positive_button;click:btn_start");
        assertEquals(Arrays.asList(app.getString(R.string.message_restore_not_selected), "OK"),
                LocalBackupRestoreTest.texts(phone.current().getWindow().getDecorView()));
    }

    /** phone-synced.txt backed up to Google Drive from the v3 menu (signed in on the page in the screen) and restored from its file list by default. */
    @Test
    @Config(shadows = { AppStarter.Services.class, Pages.class })
    public void aGoogleDriveBackupFromTheV3MenuIsRestoredFromItsFileList() throws Exception {
        CloudServers servers = new CloudServers(app);
        try {
            AppStarter phone = backedUpToGoogleDriveFromTheV3Menu(servers);
            phone.steps("click:tag=button#1;click:lst_restore_files#0;click:btn_select;click:btn_start;click:positive_button;click:text=Details");

            LocalBackupRestoreTest.assertTheSyncedAccountIsLeftOut(phone.current());
        } finally {
            servers.stop();
        }
    }

    /** The same Google Drive backup loaded by the v3 menu's Restore, with this phone's model as its device name, and restored by its Start. */
    @Test
    @Config(shadows = { AppStarter.Services.class, Pages.class })
    public void aGoogleDriveBackupIsLoadedByTheV3MenuAndRestoredByItsStart() throws Exception {
        CloudServers servers = new CloudServers(app);
        try {
            AppStarter phone = backedUpToGoogleDriveFromTheV3Menu(servers);
            String menu = String.join("|", LocalBackupRestoreTest.texts(phone.current().getWindow().getDecorView()));
            assertTrue(menu, menu.contains(app.getString(R.string.label_device_name)
                    + app.getString(R.string.word_separator_backup_item_info) + Build.MODEL));
            phone.steps("click:btn_start;click:positive_button;click:text=Details");

            LocalBackupRestoreTest.assertTheSyncedAccountIsLeftOut(phone.current());
        } finally {
            servers.stop();
        }
    }

    /** The same Google Drive backup after "Delete backups" removed its copy on the phone: the v3 menu's Restore downloads it, and its Start restores it. */
    @Test
    @Config(shadows = { AppStarter.Services.class, Pages.class })
    public void aDeletedGoogleDriveBackupIsDownloadedByTheV3MenuAndRestoredByItsStart() throws Exception {
        CloudServers servers = new CloudServers(app);
        try {
            AppStarter phone = backedUpToGoogleDriveFromTheV3Menu(servers);
            phone.steps("click:btn_back;click:btn_data_delete;click:lv_delete#0;click:btn_delete;click:positive_button;click:negative_button;"
                    + "click:btn_data_restore;click:btn_start;click:positive_button;click:text=Details");

            LocalBackupRestoreTest.assertTheSyncedAccountIsLeftOut(phone.current());
        } finally {
            servers.stop();
        }
    }

    /** The same Google Drive backup on a new phone (its copy deleted, the app's data cleared): the file list's Select downloads it, and Start restores it. */
    @Test
    @Config(shadows = { AppStarter.Services.class, Pages.class })
    public void aGoogleDriveBackupWithNoHistoryIsDownloadedByTheV3FileListAndRestored() throws Exception {
        CloudServers servers = new CloudServers(app);
        try {
            AppStarter phone = backedUpToGoogleDriveFromTheV3Menu(servers);
            phone.steps("click:btn_back;click:btn_data_delete;click:lv_delete#0;click:btn_delete;click:positive_button;click:negative_button;"
                    + "clear;click:chk_agree_terms_of_service;click:btn_accept;click:positive_button;open:.ui.activities.custom.CsMainMenuActivity;"
                    + "click:btn_data_restore;click:btn_restore_from_the_cloud;click:tag=button#0;click:btnAdd;click:row_google_drive;"
                    + "page:type=account=user@example.com;page:click=Sign in;click:btn_setting;click:tag=button#1;click:lst_restore_files#0;"
                    + "click:btn_select;click:btn_start;click:positive_button;click:text=Details");

            LocalBackupRestoreTest.assertTheSyncedAccountIsLeftOut(phone.current());
        } finally {
            servers.stop();
        }
    }

    /** phone-synced.txt backed up to Google Drive from the v3 menu, then the menu's Restore opened. */
    private AppStarter backedUpToGoogleDriveFromTheV3Menu(CloudServers servers) throws Exception {
        servers.google.addAccount("user@example.com", 1L << 30);
        servers.cloud.setSignIn("com.google.drive", "user@example.com", servers.google::issueToken);
        AppStarter phone = new AppStarter();
        LocalBackupRestoreTest.returningUser(phone);
        LocalBackupRestoreTest.syncedPhone();
        // the user has agreed to the multi-cloud terms too, as on the top screen's first start
        AgreementVersion.CLOUD_MANAGER.saveVersion(app);

        phone.steps("open:.ui.activities.custom.CsMainMenuActivity;click:btn_data_backup;click:btn_cloud;allow;click:btnAdd;"
                + "click:row_google_drive;page:type=account=user@example.com;page:click=Sign in;click:btn_setting;click:tag=button#1;"
                + "click:tag=check_1_1;click:tag=check_1_10;click:btn_decision;click:btn_start;click:btn_back;click:btn_data_restore");
        return phone;
    }

    /** With "Restore synced data too" ticked, the v3 restore asks nothing of taro@gmail.com (no auto-sync) and brings every account's rows back. */
    @Test
    @Config(shadows = AppStarter.Services.class)
    public void restoringSyncedDataTooAsksNothingAndRestoresEveryAccount() throws Exception {
        AppStarter phone = new AppStarter();
        LocalBackupRestoreTest.returningUser(phone);
        LocalBackupRestoreTest.syncedPhone();
        AppStarter.fill(new File("src/test/resources/phone-gmail.txt"));

        phone.steps("open:.ui.activities.custom.CsMainMenuActivity;click:btn_data_backup;click:btn_sd;allow;click:tag=button#1;"
                + "click:tag=check_1_1;click:tag=check_1_10;click:btn_decision;click:btn_start;click:btn_back;click:btn_data_restore;"
                + "click:tag=button#3;click:chk_sync_data_restore;click:btn_decision;click:btn_start;click:positive_button;click:text=Details");

        String details = String.join("|", LocalBackupRestoreTest.texts(phone.current().getWindow().getDecorView()));
        assertTrue(details, details.contains(app.getString(R.string.label_system_app_contact) + "|7: 7|"
                + app.getString(R.string.label_system_app_calendar) + "|7: 7|"));
        // the phone's own contacts twice, each account's in its account twice
        assertEquals(Arrays.asList(null, null, null, null, "taro@gmail.com", "taro@gmail.com", "taro@gmail.com", "taro@gmail.com",
                "user@example.com", "user@example.com", "user@example.com", "user@example.com", "user@example.com", "user@example.com"),
                LocalBackupRestoreTest.column(ContactsContract.RawContacts.CONTENT_URI, "account_name", null));
    }

    /**
     * The v3 restore dialog, which no screen of the app opens (it opens by its intent), for the
     * backup the v3 restore menu has loaded: it runs the restore on RestoreService and leads to the
     * v3 complete screen with the restore's results; leaving that screen opens the auto-backup
     * conductor, whose schedule choice sets up the auto backup and returns to it.
     */
    @Test
    public void theV3RestoreDialogLeadsToTheCompleteScreenAndTheAutoBackupConductor() throws Exception {
        String before = backUpAndDeleteTheContacts();
        Activity menu = restoreMenu();
        String uid = (String) field(menu, "uid");
        // what the restore's start does before its progress: the restore's history row
        SQLiteDatabase db = BackupDbOpenHelper.getDatabase(false).getWritableDatabase();
        HistoryDto h = new RestoreStartupActivity().loadHistory(db, uid);
        HistoryV2Dao.insertHistory(db, h.uid, h.storageType, h.backupType, h.scheduleFlag, h.fileName, h.fileSize,
                System.currentTimeMillis(), 0L, h.resultFlag, h.resultMessage, h.fileExistFlag);

        screens.open(new Intent(app, CommonRestoreProgressDialogActivity.class).putExtra("uid", uid)
                .putExtra("backup_app_data_file", (File) field(menu, "appFile"))
                .putExtra("backup_media_file", (File) field(menu, "mediaFile")));
        screens.await(() -> screens.current() instanceof CsRestoreCompleteActivity);
        assertEquals(before, contacts());
        assertTrue(screens.texts(), screens.texts().contains(app.getString(R.string.title_restore_complete)));
        assertTrue(((TableLayout) screens.current().findViewById(R.id.lyt_table)).getChildCount() > 0);

        screens.tap(R.id.btnBack);
        screens.await(() -> screens.current() instanceof CsAutoBackupConductorActivity);
        screens.tap(R.id.btn_detail);
        screens.await(() -> screens.current() instanceof CsScheduleMenuActivity);
        // the schedule menu has made its working record (its task runs in the background)
        screens.await(() -> field(screens.current(), "backupId") != null);
        screens.tap(R.id.btn_setting);
        screens.await(() -> screens.current() instanceof CsRestoreCompleteActivity);
        assertEquals(app.getString(R.string.message_auto_backup_set_success), ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceUtil.getPreferences(app).getBoolean("pref_is_schedule_backup_once_set", false));
    }

    /**
     * On a phone without a backup, the v3 file list says so once: OK returns to the list, which does
     * not scan and say it again; "Scan all folders again" scans once more.
     */
    @Test
    public void theFileListOfAPhoneWithoutABackupSaysSoOnce() throws Exception {
        screens = new Screens();
        AppStarter.phone();
        AgreementVersion.CONSENT.saveVersion(app);
        shadowOf(app).grantPermissions(RuntimePermissionUtil.checkPermissions(app).getMissingPermissions());
        screens.open(new Intent(app, CsMainMenuActivity.class));
        screens.tap(R.id.btn_data_restore);
        screens.await(() -> screens.current() instanceof CsRestoreMenuActivity);
        screens.click(screens.current().findViewById(R.id.menu_item_date).findViewWithTag("button"));
        for (int i = 0; i < 2; i++) {
            screens.await(() -> screens.current() instanceof CommonMessageDialogActivity);
            assertTrue(screens.texts(), screens.texts().contains(app.getString(R.string.message_error_no_restore_files)));
            screens.tap(R.id.positive_button);
            assertTrue(screens.current().getClass().getName(), screens.current() instanceof CsRestoreFileListDialogActivity);
            if (i == 0) {
                screens.tap(R.id.btn_refresh_list);
            }
        }
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * A backup the phone's history doesn't know, picked in the v3 file list beside a newer one that
     * the restore menu loads: made to the SD card, moved by the user to the phone's storage, its
     * history row gone (as a backup from another phone). "Scan all folders again" reads it in with its
     * record, which names the SD card; the sync account check reads the file the list gave, as the
     * restore does, so the synced account's contacts and events are left out.
     */
    @Test
    @Config(shadows = AppStarter.Services.class)
    public void aBackupPickedInTheV3FileListLeavesTheSyncedAccountOut() throws Exception {
        AppStarter phone = new AppStarter();
        LocalBackupRestoreTest.returningUser(phone);
        LocalBackupRestoreTest.syncedPhone();
        phone.steps("open:.ui.activities.custom.CsMainMenuActivity;click:btn_data_backup;click:btn_sd;allow;click:tag=button#1;"
                + "click:tag=check_1_1;click:tag=check_1_10;click:btn_decision;click:btn_start;click:btn_back");
        File moved = new File(Environment.getExternalStorageDirectory(), "jsbackup/data");
        moved.mkdirs();
        for (File f : BackupUtils.getJsbackupDataDir(1).listFiles((dir, name) -> name.endsWith(".zip"))) {
            Files.move(f.toPath(), new File(moved, f.getName()).toPath());
        }
        BackupDbOpenHelper.getDatabase(false).getWritableDatabase().delete("t_history", null, null);
        // a newer backup, the one the restore menu loads
        phone.steps("wait:1m;click:btn_data_backup;click:btn_start;click:btn_back;click:btn_data_restore;click:tag=button#1;click:btn_refresh_list;"
                + "click:lst_restore_files#1;click:btn_select;click:btn_start;click:positive_button;click:text=Details");

        LocalBackupRestoreTest.assertTheSyncedAccountIsLeftOut(phone.current());
    }
}
