package jp.co.milarix.backup;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.milarix.backup.columns.HistoryColumns2;
import jp.co.milarix.backup.columns.HistoryDetailColumns2;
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

    @Test
    public void anEarlierRestoresErrorIsNotShownAsThisOnes() {
        SQLiteDatabase db = BackupDbOpenHelper.getInstance("internal").getWritableDatabase();
        ContentValues history = new ContentValues();
        history.put(HistoryColumns2.UID.name, "this");
        history.put(HistoryColumns2.STORAGE_TYPE.name, 1);
        history.put(HistoryColumns2.FILE_NAME.name, "20130520103008");
        db.insert("t_history2", null, history);
        // this restore's photos went well; an earlier restore's photos failed
        for (String[] detail : new String[][] { { "this", "0" }, { "earlier", "1" } }) {
            ContentValues row = new ContentValues();
            row.put(HistoryDetailColumns2.UID.name, detail[0]);
            row.put(HistoryDetailColumns2.DATA_GROUP_TYPE.name, 8);
            row.put(HistoryDetailColumns2.RESULT_FLAG.name, Integer.parseInt(detail[1]));
            db.insert("t_history_detail2", null, row);
        }

        Activity done = Robolectric.buildActivity(CsRestoreCompleteActivity.class,
                new Intent(app, CsRestoreCompleteActivity.class).putExtra("uid", "this")).setup().get();
        String message = ((TextView) done.findViewById(R.id.textView6)).getText().toString();
        assertNotEquals(app.getString(R.string.message_restore_completed_with_some_errors), message);
    }
}
