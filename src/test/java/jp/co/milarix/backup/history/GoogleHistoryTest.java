package jp.co.milarix.backup.history;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

import jp.co.milarix.backup.AppStarter;
import jp.co.milarix.backup.CsMainMenuActivity;
import jp.co.milarix.backup.CsRestoreCompleteActivity;
import jp.co.milarix.backup.Pages;
import jp.co.milarix.backup.api.GoogleDocsApi;
import jp.co.milarix.backup.ui.activities.CloudServers;
import jp.co.milarix.backup.ui.activities.LocalBackupRestoreTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Google Drive on the older screens (storage type 7), at Google's old addresses: the older storage
 * choice signs in on Google's page (an unknown account refused first) and shows the account; the
 * older restore lists the backup that an earlier version left in the account's folder, downloads the
 * chosen one and restores it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStarter.Services.class, AppStarter.MediaScanner.class, Pages.class })
public class GoogleHistoryTest {

    private static final String SIGN_IN = "click:row_google;click:btn_decision;page:type=account=other@example.com;"
            + "page:click=Sign in;page:type=account=user@example.com;page:click=Sign in";

    private final Application app = RuntimeEnvironment.getApplication();

    private final AppStarter phone = new AppStarter();

    private CloudServers servers;

    @Before
    public void setUp() throws Exception {
        servers = new CloudServers(app);
        servers.google.addAccount("user@example.com", 1L << 30);
        LocalBackupRestoreTest.returningUser(phone);
        phone.open(new Intent(app, CsMainMenuActivity.class));
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
    }

    @Test
    public void theOlderStorageChoiceSignsInToGoogleDrive() throws Exception {
        phone.steps("click:btnClose;click:btn_data_backup;click:tag=button;" + SIGN_IN + ";click:tag=button");
        assertTrue(shown(), shown().contains(" (user@example.com)"));
        // the refresh token stored where the code keeps it gives an access token
        assertTrue(new GoogleDocsApi().isAuthenticated(app));
    }

    @Test
    public void theOlderRestoreListsDownloadsAndRestoresTheGoogleDriveBackup() throws Exception {
        servers.google.putFile("user@example.com", "jsbackup/20130405060708_app_data.zip",
                Files.readAllBytes(Paths.get("src/test/resources/google-older-backup_app_data.zip")));
        phone.steps("click:btnClose;click:btn_data_restore;click:btn_ok;back;click:negative_button;click:tag=button;"
                + SIGN_IN + ";click:tag=button#1");
        assertTrue(shown(), shown().contains("File:Google Drive") && shown().contains("File: 20130405060708"));
        phone.steps("click:lst_restore_files#0;click:btn_select;click:btn_start;click:positive_button");
        assertEquals(CsRestoreCompleteActivity.class, phone.current().getClass());
        // the backup's 3 events beside the phone's own 3
        try (Cursor c = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null)) {
            assertEquals(6, c.getCount());
        }
    }

    private String shown() {
        return LocalBackupRestoreTest.texts(phone.current().getWindow().getDecorView()).toString();
    }
}
