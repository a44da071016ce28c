package jp.co.milarix.backup;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.milarix.backup.ui.activities.LocalBackupRestoreTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The older custom menu's restore (CsRestoreMenuActivity) on a phone with a synced account: the
 * menu reads the backup's restore patterns and hands them to the restore in the intent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStarter.Services.class, AppStarter.MediaScanner.class })
public class OlderRestoreMenuTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppStarter phone = new AppStarter();

    @Test
    public void aSyncedAccountsContactsAndEventsAreLeftOutOfTheOlderMenusRestore() throws Exception {
        LocalBackupRestoreTest.returningUser(phone);
        LocalBackupRestoreTest.syncedPhone();

        // the older menu: Close its welcome, back up to the SD card (Cancel the history-server consent), then restore that backup
        phone.open(new Intent(app, CsMainMenuActivity.class));
        phone.steps("click:btnClose;click:btn_data_backup;click:btn_start;click:btn_cancel;click:btn_back;"
                + "click:btn_data_restore;click:btn_start;click:positive_button");

        assertEquals(CsRestoreCompleteActivity.class, phone.current().getClass());
        String result = String.join("|", LocalBackupRestoreTest.texts(phone.current().getWindow().getDecorView()));
        String skipped = app.getString(R.string.label_sync_account_result, 2, 5) + "\n"
                + app.getString(R.string.label_sync_account_result_detail, 3);
        assertTrue(result, result.contains(app.getString(R.string.label_system_app_contact) + "|" + skipped + "|"));
        assertTrue(result, result.contains(app.getString(R.string.label_system_app_calendar) + "|" + skipped + "|"));
        LocalBackupRestoreTest.assertTheSyncedAccountsRowsAreThereOnce();
    }
}
