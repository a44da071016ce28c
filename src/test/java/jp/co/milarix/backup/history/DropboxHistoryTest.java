package jp.co.milarix.backup.history;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;

import jp.co.milarix.backup.AppStarter;
import jp.co.milarix.backup.CsMainMenuActivity;
import jp.co.milarix.backup.CsRestoreCompleteActivity;
import jp.co.milarix.backup.CsRestoreMenuActivity;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.CloudServers;
import jp.co.milarix.backup.ui.activities.LocalBackupRestoreTest;
import jp.co.milarix.backup.util.AppUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Dropbox history of the older storage type 4: on the older restore menu the user chooses
 * Dropbox and signs in on its page in the phone's browser (an unknown account first); the menu
 * lists the backups an older version left in the account's folder /jsbackup on the Dropbox
 * stand-in and downloads the newest for the restore.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStarter.Services.class, AppStarter.MediaScanner.class })
public class DropboxHistoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private final AppStarter phone = new AppStarter();

    private CloudServers servers;

    /** From the older main menu to its restore menu with Dropbox signed in. */
    private static final String SIGN_IN = "click:btnClose;click:btn_data_restore;click:btn_cancel;click:negative_button;click:tag=button;"
            + "click:row_dropbox;click:btn_decision;browser:account=other@example.com;browser:account=user@example.com";

    @Before
    public void setUp() throws Exception {
        servers = new CloudServers(app);
        servers.dropbox.addAccount("user@example.com", 1L << 30);
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
    }

    @Test
    public void theOlderRestoreMenuSignsInAndDownloadsTheDropboxBackup() throws Exception {
        byte[] data = Files.readAllBytes(Paths.get("src/test/resources/dropbox/20130520103008_app_data.zip"));
        servers.dropbox.putFile("user@example.com", "/jsbackup/20130520103008_app_data.zip", data, System.currentTimeMillis());
        LocalBackupRestoreTest.returningUser(phone);

        // the older main menu's restore, without a history-server account and with no backup on the phone
        phone.open(new Intent(app, CsMainMenuActivity.class));
        phone.steps(SIGN_IN);

        File downloaded = AppUtil.getLocalAppFile(4, "20130520103008");
        assertArrayEquals(data, Files.readAllBytes(downloaded.toPath()));
        assertEquals(CsRestoreMenuActivity.class, phone.current().getClass());
        String shown = LocalBackupRestoreTest.texts(phone.current().getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("Dropbox") && shown.contains("20130520103008"));
    }

    @Test
    public void fiveOlderBackupsLeaveSelectInSightAndTheRestoreGoesOn() throws Exception {
        // five backups: the two zips of src/test/resources/dropbox, each under more names
        for (String name : new String[] { "20130422103008", "20130506103008", "20130520103008", "20130527103016", "20130603103016" }) {
            byte[] zip = Files.readAllBytes(Paths.get("src/test/resources/dropbox/" + (name.endsWith("08") ? "20130520103008" : "20130603103016") + "_app_data.zip"));
            servers.dropbox.putFile("user@example.com", "/jsbackup/" + name + "_app_data.zip", zip, new SimpleDateFormat("yyyyMMddHHmmss").parse(name).getTime());
        }
        LocalBackupRestoreTest.returningUser(phone);

        // the backup file's Change lists all five; the third, 20 May, is chosen and restored
        phone.open(new Intent(app, CsMainMenuActivity.class));
        phone.steps(SIGN_IN + ";click:tag=button#1");
        assertEquals(5, ((ListView) phone.current().findViewById(R.id.lst_restore_files)).getCount());
        phone.steps("click:lst_restore_files#2;click:btn_select;click:btn_start;click:positive_button");

        assertEquals(CsRestoreCompleteActivity.class, phone.current().getClass());
        String shown = LocalBackupRestoreTest.texts(phone.current().getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("20130520103008"));
    }
}
