package jp.co.milarix.backup.ui.activities;

import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.AppStarter;
import jp.co.milarix.backup.CsRestoreCompleteActivity;
import jp.co.milarix.backup.MainMenuActivity;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.service.RestoreService;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.RuntimePermissionUtil;
import jp.co.milarix.util.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The root main menu's backup (a full one to the SD card, through the index server question, the
 * backup menu, its storage list and the confirmation) and its restore from the history, on the phone
 * of the README example (3 contacts, 2 SMS, 3 events) of a user who has agreed and granted the permissions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStarter.MediaScanner.class)
public class RootMenuBackupRestoreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Screens screens;

    @Before
    public void setUp() throws Exception {
        screens = new Screens(BackupService.class, RestoreService.class);
        AppStarter.phone();
        AppStarter.fill(new File("src/test/resources/phone-example.txt"));
        AgreementVersion.CONSENT.saveVersion(app);
        shadowOf(app).grantPermissions(RuntimePermissionUtil.checkPermissions(app).getMissingPermissions());
    }

    /** Back up, "no" to the index server, the SD card (last in the storage list), full, start, OK. */
    private void backUp() throws Exception {
        backUp(null);
    }

    /** The same, with the password (entered twice in its dialog) when one is given. */
    private void backUp(String password) throws Exception {
        screens.open(new Intent(app, MainMenuActivity.class));
        screens.tap(R.id.btnBackup);
        screens.tap(R.id.index_server_no);
        screens.tap(R.id.storage);
        ListView storages = screens.current().findViewById(R.id.lstStorage);
        storages.performItemClick(null, storages.getCount() - 1, 0);
        screens.settle();
        if (password != null) {
            screens.tap(R.id.chkEnablePassword);
        }
        screens.tap(R.id.btnBackupFull);
        if (password != null) {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ((android.widget.EditText) dialog.findViewById(R.id.passwd)).setText(password);
            ((android.widget.EditText) dialog.findViewById(R.id.passwd2)).setText(password);
            screens.click(dialog.findViewById(R.id.settle));
        }
        screens.tap(R.id.btnStartBackup);
        screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        screens.await(() -> screens.current() instanceof jp.co.milarix.backup.BackupResultActivity
                || !Util.isServiceRunning(app, BackupService.class));
    }

    @Test
    public void backupFromTheRootMenuShowsTheCounts() throws Exception {
        AppStarter.fill(new File("src/test/resources/phone-media.txt"));
        backUp();
        if (!(screens.current() instanceof jp.co.milarix.backup.BackupResultActivity)) {
            // the backup ended before its progress screen had connected: its notification opens the result
            NotificationManager nm = app.getSystemService(NotificationManager.class);
            screens.open(shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent());
        }
        String texts = screens.texts();
        assertTrue(texts, texts.contains(app.getString(R.string.label_system_app_contact) + "\nItems: 3"));
        assertTrue(texts, texts.contains(app.getString(R.string.label_system_app_sms) + "\nItems: 2"));
        assertTrue(texts, texts.contains(app.getString(R.string.label_system_app_calendar) + "\nItems: 3"));
        // the media's size is not known: the count only
        assertTrue(texts, texts.contains(app.getString(R.string.label_image_data) + "\nItems: 2\n"));
        // the data's archive and the media's
        File[] files = new File(BackupUtils.getStorageDir(1), "jsbackup/data").listFiles((dir, n) -> n.endsWith(".zip"));
        assertEquals(2, files.length);
    }

    @Test
    public void aBackupWithAPasswordIsWrittenWithIt() throws Exception {
        backUp("abcd1234");
        File[] files = new File(BackupUtils.getStorageDir(1), "jsbackup/data").listFiles((dir, n) -> n.endsWith(".zip"));
        assertEquals(1, files.length);
        assertTrue(new net.lingala.zip4j.core.ZipFile(files[0]).isEncrypted());
    }

    @Test
    public void restoreFromTheRootMenuHistoryBringsTheContactsBack() throws Exception {
        backUp();
        String before = contacts();
        screens.open(new Intent(app, MainMenuActivity.class));
        TextView counts = screens.current().findViewById(R.id.counts);
        screens.await(() -> counts.length() > 0);
        assertEquals("Backups: 1 (1 succeeded, 0 failed)", counts.getText().toString());
        restore();
        assertEquals(before, contacts());
    }

    @Test
    public void theHistorysBackupShowsItsContactsAsAPage() throws Exception {
        backUp();
        screens.open(new Intent(app, MainMenuActivity.class));
        screens.tap(R.id.btnHistory);
        ((ListView) screens.current().findViewById(R.id.list)).performItemClick(null, 0, 0);
        screens.settle();
        // the detail's contacts row: the page made of assets/html's head, the rows and its tail
        ((ListView) screens.current().findViewById(R.id.list)).performItemClick(null, 0, 0);
        screens.settle();
        String page = shadowOf((WebView) screens.current().findViewById(R.id.txtBackupData)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<td>Taro Yamada</td>") && page.trim().endsWith("</html>"));
    }

    @Test
    public void aBackupWithAPasswordIsRestoredOnlyWithIt() throws Exception {
        backUp("abcd1234");
        String before = contacts();
        screens.open(new Intent(app, MainMenuActivity.class));
        File[] files = new File(BackupUtils.getStorageDir(1), "jsbackup/data").listFiles((dir, n) -> n.endsWith(".zip"));
        restore(jp.co.milarix.backup.util.LocalZipArchiveTest.refusedPassword(files[0]), "abcd1234");
        assertEquals(before, contacts());
    }

    /**
     * The phone's contacts deleted; History, the backup, Restore, each password asked for (a wrong
     * one asks again, and the restore does not start), Start, OK.
     */
    private void restore(String... passwords) throws Exception {
        app.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, null, null);
        app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        screens.tap(R.id.btnHistory);
        ListView histories = screens.current().findViewById(R.id.list);
        histories.performItemClick(null, 0, 0);
        screens.settle();
        // the backup's detail lists what it holds (an encrypted one too)
        assertTrue(screens.texts(), screens.texts().contains(app.getString(R.string.label_system_app_contact)));
        screens.tap(R.id.btnRestore);
        android.app.Dialog[] asked = { null };
        for (String password : passwords) {
            // the password dialog (again after a wrong one), over the detail
            screens.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != asked[0]
                    && org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof jp.co.milarix.backup.ui.dialog.PasswdDialog);
            android.app.Dialog dialog = asked[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing() && screens.current() instanceof jp.co.milarix.backup.RestoreDetailActivity);
            ((android.widget.EditText) dialog.findViewById(R.id.passwd)).setText(password);
            screens.click(dialog.findViewById(R.id.settle));
        }
        screens.tap(R.id.btnStart);
        screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // a restore that ends before its progress screen has connected closes it, back to the menu
        screens.await(() -> screens.current() instanceof CsRestoreCompleteActivity
                || screens.current() instanceof MainMenuActivity && !Util.isServiceRunning(app, RestoreService.class));

        if (screens.current() instanceof CsRestoreCompleteActivity) {
            assertTrue(screens.texts(), screens.texts().contains(app.getString(R.string.label_system_app_contact) + "\n3: 3"));
        }
    }

    /** The contacts' data without their row ids, sorted. */
    private static String contacts() {
        String[] lines = AppStarter.rows(ContactsContract.Data.CONTENT_URI)
                .replaceAll("(?m)(^|\\s)(_id|raw_contact_id)=\\w+", "").split("\n");
        Arrays.sort(lines);
        return String.join("\n", lines);
    }
}
