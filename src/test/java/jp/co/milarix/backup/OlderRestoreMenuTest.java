package jp.co.milarix.backup;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.milarix.backup.ui.activities.LocalBackupRestoreTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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

    /** The older complete screens tell of errors only from their own restore's results, not an earlier one's. */
    @Test
    public void theOlderCompleteScreensShowNoErrorsForACleanRestoreAfterOneWithErrors() throws Exception {
        LocalBackupRestoreTest.returningUser(phone);
        SQLiteDatabase db = BackupDbOpenHelper.getInstance("internal").getWritableDatabase();
        for (String uid : new String[] { "failed", "clean" }) {
            ContentValues h = new ContentValues();
            h.put("uid", uid);
            h.put("storage_type", 1);
            h.put("backup_type", 1);
            h.put("file_name", uid + ".zip");
            db.insert("t_history2", null, h);
            ContentValues d = new ContentValues();
            d.put("uid", uid);
            d.put("data_group_type", 2);
            d.put("data_type", 1);
            d.put("result_flag", "failed".equals(uid) ? 1 : 0);
            db.insert("t_history_detail2", null, d);
        }

        for (Class<?> screen : new Class<?>[] { RestoreCompleteActivity.class, CsRestoreCompleteActivity.class }) {
            phone.open(new Intent(app, screen).putExtra("uid", "clean"));

            assertEquals(screen, phone.current().getClass());
            assertNotEquals(app.getString(R.string.message_restore_completed_with_some_errors),
                    ((TextView) phone.current().findViewById(R.id.textView6)).getText().toString());
        }
    }
}
