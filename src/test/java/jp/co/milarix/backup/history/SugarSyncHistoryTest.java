package jp.co.milarix.backup.history;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import jp.co.milarix.backup.AppStarter;
import jp.co.milarix.backup.CsMainMenuActivity;
import jp.co.milarix.backup.CsRestoreMenuActivity;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.cloudapi.sugarsync.standin.SugarSyncServerStandIn;
import jp.co.milarix.backup.ui.activities.LocalBackupRestoreTest;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.BackupUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The SugarSync history of the older storage type 5: on the older restore menu the user chooses
 * SugarSync and signs in; the menu lists the backups an older version uploaded to the account's
 * backup folder on the SugarSync stand-in, and downloads the newest for the restore.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStarter.Services.class, AppStarter.MediaScanner.class })
public class SugarSyncHistoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private final AppStarter phone = new AppStarter();

    private SugarSyncServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new SugarSyncServerStandIn(app);
        server.startServing();
        server.addUser("user@example.com", "secret", 1L << 30);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void theOlderRestoreMenuDownloadsTheSugarSyncBackup() throws Exception {
        // this phone's backup, as an older version uploaded it under an older name
        LocalBackupRestoreTest.returningUser(phone);
        phone.steps(LocalBackupRestoreTest.BACKUP);
        File[] local = new File(BackupUtils.getStorageDir(1), "jsbackup/data").listFiles((d, n) -> n.endsWith("_app_data.zip"));
        byte[] data = Files.readAllBytes(local[0].toPath());
        server.putFile("user@example.com", "jsbackup/20120304050607_app_data.zip", data);
        server.putFile("user@example.com", "jsbackup/notes.txt", new byte[30]);

        // the older main menu's restore, without a history-server account
        phone.open(new Intent(app, CsMainMenuActivity.class));
        phone.steps("click:btnClose;click:btn_data_restore;click:btn_ok;back");
        Method settle = AppStarter.class.getDeclaredMethod("settle");
        settle.setAccessible(true);
        phone.current().findViewById(R.id.menu_item_storage).findViewWithTag("button").performClick();
        settle.invoke(phone);
        phone.steps("click:row_sugarsync;click:btn_decision;type:edt_login_id=user@example.com;type:edt_password=secret;click:btn_settle");
        // once back on screen, the menu lists the account's backups and downloads the newest
        File downloaded = AppUtil.getLocalAppFile(5, "20120304050607");
        for (int i = 0; i < 300 && downloaded.length() < data.length; i++) {
            Thread.sleep(100);
            settle.invoke(phone);
        }
        assertArrayEquals(data, Files.readAllBytes(downloaded.toPath()));
        assertEquals(CsRestoreMenuActivity.class, phone.current().getClass());
        assertTrue(shown(), shown().contains(app.getString(R.string.label_storage_type_sugarsync)));
    }

    private String shown() {
        return LocalBackupRestoreTest.texts(phone.current().getWindow().getDecorView()).toString();
    }
}
