package jp.co.milarix.backup.ui.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.StatFs;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.AppStarter;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.process.TableProvider;
import jp.co.milarix.backup.ApkMetadata;
import jp.co.milarix.backup.util.AbstractCsvPackager;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.RuntimePermissionUtil;
import jp.co.milarix.backup.util.SdCardStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local jobs of the backup &amp; restore screens, each from the top screen of a returning user
 * (consent given, permissions granted) on a phone with 3 contacts, 3 events and 2 SMS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStarter.Services.class, AppStarter.MediaScanner.class })
public class LocalBackupRestoreTest {

    /** Backup &amp; restore, Backup; make the app the default SMS app as the menu asks; start; confirm the storage. */
    public static final String BACKUP = "click:button_backup_and_restore;click:btn_backup;click:positive_button;allow;"
            + "click:btn_start_backup;click:positive_button";

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppStarter phone = new AppStarter();

    @Before
    public void setUp() throws Exception {
        returningUser(phone);
    }

    /** The phone of the README example, at the top screen of a user who has agreed and granted the permissions. */
    public static void returningUser(AppStarter phone) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStarter.phone();
        AppStarter.fill(new File("src/test/resources/phone-example.txt"));
        AgreementVersion.CONSENT.saveVersion(app);
        shadowOf(app).grantPermissions(RuntimePermissionUtil.checkPermissions(app).getMissingPermissions());
        phone.show = Boolean.getBoolean("show");
        phone.launch();
    }

    /** BACKUP, to its result screen. */
    public static void backUp(AppStarter phone) throws Exception {
        phone.steps(BACKUP);
    }

    /** The texts of the views under a view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }

    private static File[] backupFiles() {
        File[] files = new File(BackupUtils.getStorageDir(1), "jsbackup/data").listFiles((dir, name) -> name.endsWith(".zip"));
        return files == null ? new File[0] : files;
    }

    /** The photos and the song that the media provider lists: each one's path and the size of its file on the storage. */
    public static String media() {
        StringBuilder media = new StringBuilder();
        for (Uri uri : new Uri[] { MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI }) {
            Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] { "_data" }, null, null, "_data");
            while (c.moveToNext()) {
                media.append(c.getString(0)).append(' ').append(new File(c.getString(0)).length()).append('\n');
            }
            c.close();
        }
        return media.toString();
    }

    /** The contacts' data, the events, the messages, the calls and the bookmarks, without their row ids, sorted. */
    private String rows() {
        String all = AppStarter.rows(ContactsContract.Data.CONTENT_URI) + AppStarter.rows(CalendarContract.Events.CONTENT_URI)
                + AppStarter.rows(Uri.parse("content://sms")) + AppStarter.rows(CallLog.Calls.CONTENT_URI)
                + AppStarter.rows(Uri.parse("content://browser/bookmarks"));
        String[] lines = all.replaceAll("(?m)(^|\\s)(_id|raw_contact_id|thread_id|deleted)=\\w+", "").split("\n");
        Arrays.sort(lines);
        return String.join("\n", lines);
    }

    @Test
    public void backupWritesTheFileAndShowsTheCounts() throws Exception {
        backUp(phone);

        Activity result = phone.current();
        assertTrue(result instanceof BackupResultActivity);
        String table = String.join("|", texts(result.findViewById(R.id.table_result_detail)));
        assertTrue(table, table.contains(app.getString(R.string.label_system_app_contact) + "|Items: 3"));
        assertTrue(table, table.contains(app.getString(R.string.label_system_app_calendar) + "|Items: 3"));
        assertTrue(table, table.contains(app.getString(R.string.label_system_app_sms) + "|Items: 2"));
        assertEquals(1, backupFiles().length);
    }

    @Test
    public void restoreBringsTheRowsBackIntoEmptiedProviders() throws Exception {
        ContentValues sms = new ContentValues();
        sms.put("address", "09033334444");
        sms.put("date", 1700000120000L);
        sms.put("type", 1);
        sms.put("body", "こんにちは, \"Taro\"");
        app.getContentResolver().insert(Uri.parse("content://sms"), sms);
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "0312345678");
        call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        call.put(CallLog.Calls.DATE, 1700000000000L);
        call.put(CallLog.Calls.DURATION, 60);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        ContentValues bookmark = new ContentValues();
        bookmark.put("title", "Example");
        bookmark.put("url", "https://example.com/");
        bookmark.put("bookmark", 1);
        app.getContentResolver().insert(Uri.parse("content://browser/bookmarks"), bookmark);
        AppStarter.fill(new File("src/test/resources/phone-media.txt"));
        String before = rows();
        String media = media();
        backUp(phone);
        phone.steps("click:btn_bottom_action");
        // the user deletes the photos and the song, files and rows
        AppStarter.deleteMedia("");
        app.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, null, null);
        app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        app.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, null, null);
        app.getContentResolver().delete(Uri.parse("content://sms"), null, null);
        app.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
        app.getContentResolver().delete(Uri.parse("content://browser/bookmarks"), null, null);

        // restore menu, detail settings, the local file list: pick the backup, back to the menu; start, confirm
        phone.steps("click:btn_restore;click:btn_setting;click:layout_select_file;click:list_file#0;back;back;"
                + "click:btn_start_restore;click:positive_button;click:text=Details");

        assertTrue(phone.current() instanceof RestoreResultActivity);
        List<String> result = texts(phone.current().getWindow().getDecorView());
        assertTrue(result.contains(app.getString(R.string.message_restore_data_completed_success)));
        assertTrue(result.toString(), String.join("|", result).contains(app.getString(R.string.label_audio_data) + "|1: 1|"
                + app.getString(R.string.label_image_data) + "|2: 2"));
        assertEquals(media, media());
        // the phone holds no app of the user's (the app leaves itself out of the app list): no app list was backed up
        assertFalse(result.toString(), result.contains(app.getString(R.string.lable_system_app_application_list)));
        assertEquals(before, rows());
    }

    @Test
    public void theSongsSummaryShowsItsTitleUnderTheTitleHeading() throws Exception {
        AppStarter.fill(new File("src/test/resources/phone-media.txt"));
        backUp(phone);

        // the backup's summary of the songs: a heading row, then the song
        List<String[]> summary = null;
        for (File file : backupFiles()) {
            try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file)) {
                java.util.zip.ZipEntry entry = zip.getEntry("summary/media_audios_summary.csv");
                if (entry != null) {
                    summary = AbstractCsvPackager.createReaderFor(zip.getInputStream(entry)).readAll();
                }
            }
        }
        assertNotNull(summary);
        List<String> headings = Arrays.asList(summary.get(0));
        assertEquals("song", summary.get(1)[headings.indexOf(app.getString(R.string.colname_media_audios_title))]);
        assertEquals("song.wav", summary.get(1)[headings.indexOf(app.getString(R.string.colname_media_audios_file))]);
    }

    /** The values of a column in a provider's rows of the selection, sorted. */
    public static List<String> column(Uri uri, String column, String selection, String... args) {
        List<String> values = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] { column }, selection, args, column)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    /** The phone's contacts and calendar hold phone-synced.txt instead: a synced Google account's 3 contacts and Work calendar of 3 events, beside 2 and 2 of the phone alone. */
    public static void syncedPhone() throws Exception {
        for (String authority : new String[] { ContactsContract.AUTHORITY, CalendarContract.AUTHORITY }) {
            Robolectric.setupContentProvider(TableProvider.class, authority);
        }
        AppStarter.fill(new File("src/test/resources/phone-synced.txt"));
    }

    /** The restore result's Details, opened, leave the synced account's 3 contacts and 3 events out; the phone holds them once. */
    public static void assertTheSyncedAccountIsLeftOut(Activity result) {
        Application app = RuntimeEnvironment.getApplication();
        List<String> shown = texts(result.getWindow().getDecorView());
        shown.removeIf(String::isEmpty);
        String details = String.join("|", shown);
        assertTrue(details, details.contains(app.getString(R.string.label_system_app_contact) + "|2: 5|"
                + app.getString(R.string.label_sync_account_result_detail, "3") + "|"));
        assertTrue(details, details.contains(app.getString(R.string.label_system_app_calendar) + "|2: 5|"
                + app.getString(R.string.label_sync_account_result_calendar_detail, "3") + "|"));
        assertTheSyncedAccountsRowsAreThereOnce();
    }

    /** The phone's own contacts and events twice now, the synced account's once: the account keeps them. */
    public static void assertTheSyncedAccountsRowsAreThereOnce() {
        assertEquals(Arrays.asList("Aya Kato", "Hanako Sato", "Hanako Sato", "Ken Ito", "Taro Yamada", "Taro Yamada", "Yuki Mori"),
                column(ContactsContract.Data.CONTENT_URI, "data1", "mimetype = ?", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE));
        assertEquals(Arrays.asList("Birthday", "Birthday", "Dentist", "Dentist", "Lunch", "Meeting", "Review"),
                column(CalendarContract.Events.CONTENT_URI, "title", null));
    }

    @Test
    public void aSyncedAccountsContactsAndEventsAreLeftOutOfTheRestoreByDefault() throws Exception {
        syncedPhone();
        backUp(phone);

        // restored onto the same phone with the default restore method (synced data not restored)
        phone.steps("click:btn_bottom_action;click:btn_restore;click:btn_setting;click:layout_select_file;click:list_file#0;back;back;"
                + "click:btn_start_restore;click:positive_button;click:text=Details");

        assertTheSyncedAccountIsLeftOut(phone.current());
    }

    @Test
    public void theItemsChosenAndLeftWithBackAreBackedUp() throws Exception {
        // the backup menu's detail settings, the phone data's items: SMS unticked, and back; OK, start, confirm
        phone.steps("click:button_backup_and_restore;click:btn_backup;click:positive_button;allow;click:btn_setting;"
                + "click:btn_standard_app;click:list#2;back;click:btn_save;click:btn_start_backup;click:positive_button");

        String table = String.join("|", texts(phone.current().findViewById(R.id.table_result_detail)));
        assertTrue(table, table.contains(app.getString(R.string.label_system_app_contact) + "|Items: 3"));
        assertFalse(table, table.contains(app.getString(R.string.label_system_app_sms)));
    }

    @Test
    public void deletingABackupRemovesItsFilesThroughTheProgressDialog() throws Exception {
        backUp(phone);
        phone.steps("click:btn_bottom_action;drawer;click:menu_delete_backup_data");
        assertEquals(1, backupFiles().length);

        phone.steps("click:lv_delete#0;click:btn_delete;click:positive_button");

        assertEquals(app.getString(R.string.message_delete_backup_success), ((TextView) phone.current().findViewById(R.id.message)).getText().toString());
        assertEquals(0, backupFiles().length);
        // the progress dialog listed the deleted backup
        Dialog progress = ShadowDialog.getLatestDialog();
        ListView deleted = progress.findViewById(R.id.lv_delete_completed);
        assertEquals(1, deleted.getAdapter().getCount());
    }

    /** An app with its APK file, as the phone's package manager lists it. */
    private void install(String packageName, String label) throws Exception {
        File apk = new File(app.getFilesDir(), packageName + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(("apk of " + label).getBytes("UTF-8"));
        }
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = packageName;
        ai.nonLocalizedLabel = label;
        ai.sourceDir = ai.publicSourceDir = apk.getAbsolutePath();
        ai.uid = 10000 + label.length();
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.versionName = "1.0";
        pi.applicationInfo = ai;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    @Test
    public void twoAppsAreBackedUpAndTheMissingOneIsRestored() throws Exception {
        install("com.example.memo", "Memo");
        install("com.example.diary", "Diary");
        // the user has allowed the app to install apps
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);

        // the app list offers both, already ticked
        phone.steps("click:button_backup_and_restore;drawer;click:menu_backup_apk;click:layout_select_apps;"
                + "click:btn_select;click:btn_start_backup;click:positive_button");
        assertTrue(phone.current() instanceof BackupApkResultActivity);
        assertEquals(Arrays.asList("Diary", "Memo"), sorted(items(phone.current().findViewById(R.id.list))));

        // the user uninstalls Memo
        shadowOf(app.getPackageManager()).removePackage("com.example.memo");
        phone.steps("click:btn_close;drawer;click:menu_restore_apk");
        assertEquals("Memo", ((TextView) phone.current().findViewById(R.id.txt_item_names)).getText().toString());
        // the restore option dialog: the backed-up version (not the store's newest)
        phone.steps("click:layout_restore_option;click:row_market_newest;click:row_selected_version;click:btn_decision");
        assertEquals(app.getString(R.string.label_selected_version),
                ((TextView) phone.current().findViewById(R.id.txt_advanced_option)).getText().toString());
        phone.steps("click:btn_start_restore");
        // the system's installer opened on the backed-up APK: the user installs it and comes back
        install("com.example.memo", "Memo");
        phone.steps("back");
        // then the app asks whether to keep allowing app installs: no
        phone.steps("click:negative_button");

        assertTrue(phone.current() instanceof RestoreApkResultActivity);
        assertEquals(Arrays.asList("Memo"), items(phone.current().findViewById(R.id.list)));

        // the app backups' delete screen: tick the first, delete, confirm; the other's backup stays
        phone.steps("click:btn_close;drawer;click:menu_delete_apk;click:chk_item;click:btn_delete;click:positive_button");
        assertEquals(app.getString(R.string.message_delete_backup_success), message());
        assertEquals(1, ApkMetadata.loadAllMetadata().size());
    }

    private static List<String> sorted(List<String> list) {
        java.util.Collections.sort(list);
        return list;
    }

    @Test
    public void eachCheckedMistakeShowsItsMessage() throws Exception {
        // no app ticked in the app backup's list
        install("com.example.memo", "Memo");
        phone.steps("click:button_backup_and_restore;drawer;click:menu_backup_apk;click:layout_select_apps;"
                + "click:chk_select_apk_all;click:btn_select;click:btn_start_backup");
        assertEquals(app.getString(R.string.message_app_not_selected), message());
        // back from the app backup to the menu, whose side menu is still open over it: back again, and the menu anew
        phone.steps("click:positive_button;back;back;click:button_backup_and_restore");

        // a backup password typed twice differently
        phone.steps("click:btn_backup;click:positive_button;allow;click:btn_setting;click:row_password;"
                + "type:edit_password=secret;type:edit_password_confirm=secrte;click:btn_decision");
        assertEquals(app.getString(R.string.message_wrong_password), message());
        // back from the password, the settings and the backup menu
        phone.steps("click:positive_button;back;back;back");

        // no storage: the card's volume reports no space
        ShadowStatFs.registerStats(BackupUtils.getStorageDir(1), 0, 0, 0);
        phone.steps("click:btn_backup;click:btn_start_backup;click:positive_button");
        assertEquals(app.getString(R.string.message_no_storage_type), message());
    }

    /** The app backup to a card with no room left: it says so instead of starting. */
    @Test
    public void theAppBackupToAFullCardShowsItsSpace() throws Exception {
        install("com.example.memo", "Memo");
        // a 4 GB card, full
        File card = SdCardStorage.getSdCardDir();
        ShadowStatFs.registerStats(card, 1000000, 0, 0);
        phone.steps("click:button_backup_and_restore;drawer;click:menu_backup_apk;click:layout_select_apps;"
                + "click:btn_select;click:btn_start_backup;click:positive_button");

        assertFalse(phone.current() instanceof BackupApkResultActivity);
        String size = BackupUtils.formatFileSize(new StatFs(card.getPath()).getTotalBytes());
        assertEquals(app.getString(R.string.message_sdcard_over_size, size, size), message());
    }

    /** The restore's detail settings, on this phone's backup: the cloud is the other source that a finger picks. */
    @Test
    public void theRestoreSettingsSwitchToTheCloud() throws Exception {
        backUp(phone);
        // offline, the cloud's list fails: close its message
        phone.steps("click:btn_bottom_action;click:btn_restore;click:btn_setting;click:text=Cloud;click:positive_button");
        assertTrue(texts(phone.current().getWindow().getDecorView()).contains(app.getString(R.string.label_restore_from_below_cloud)));
    }

    private String message() {
        return ((TextView) phone.current().findViewById(R.id.message)).getText().toString();
    }
}
