package jp.co.milarix.backup;

import android.app.Application;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

import jp.co.milarix.backup.process.TableProvider;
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
        // the phone's contacts and calendar hold phone-synced.txt: a synced Google account's 3 contacts and Work calendar of 3 events, beside 2 and 2 of the phone alone
        for (String authority : new String[] { ContactsContract.AUTHORITY, CalendarContract.AUTHORITY }) {
            Robolectric.setupContentProvider(TableProvider.class, authority);
        }
        AppStarter.fill(new File("src/test/resources/phone-synced.txt"));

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
        // the phone's own contacts and events twice now, the synced account's once: the account keeps them
        assertEquals(Arrays.asList("Aya Kato", "Hanako Sato", "Hanako Sato", "Ken Ito", "Taro Yamada", "Taro Yamada", "Yuki Mori"),
                LocalBackupRestoreTest.column(ContactsContract.Data.CONTENT_URI, "data1", "mimetype = ?", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE));
        assertEquals(Arrays.asList("Birthday", "Birthday", "Dentist", "Dentist", "Lunch", "Meeting", "Review"),
                LocalBackupRestoreTest.column(CalendarContract.Events.CONTENT_URI, "title", null));
    }
}
