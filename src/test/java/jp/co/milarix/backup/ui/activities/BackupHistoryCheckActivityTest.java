package jp.co.milarix.backup.ui.activities;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.milarix.backup.AppStarter;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.model.BackupHistoryCacheModel;
import jp.co.milarix.common.DateFormats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The history of the last backup, after a backup to the phone's storage from the top screen: the
 * backup &amp; restore menu and its history item show it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStarter.Services.class, AppStarter.MediaScanner.class })
public class BackupHistoryCheckActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppStarter phone = new AppStarter();

    @Before
    public void backUpLocally() throws Exception {
        LocalBackupRestoreTest.returningUser(phone);
        LocalBackupRestoreTest.backUp(phone);
        phone.steps("click:btn_bottom_action");
    }

    @Test
    public void theMenuAndTheHistoryShowTheLocalBackup() throws Exception {
        long time = BackupHistoryCacheModel.getLastBackupTime(app);
        assertTrue(System.currentTimeMillis() - time < 60000L);
        assertEquals(app.getString(R.string.label_last_backup_time, DateFormats.format2("yyyy/MM/dd HH:mm", time)),
                ((TextView) phone.current().findViewById(R.id.txt_last_backup_time)).getText().toString());

        phone.steps("drawer;click:menu_backup_history");

        assertTrue(phone.current() instanceof BackupHistoryCheckActivity);
        String texts = String.join("|", LocalBackupRestoreTest.texts(phone.current().getWindow().getDecorView()));
        String slash = "|" + app.getString(R.string.label_date_separator) + "|";
        assertTrue(texts, texts.contains(DateFormats.format2("yyyy", time) + slash + DateFormats.format2("MM", time) + slash
                + DateFormats.format2("dd", time) + "|" + DateFormats.format2("HH:mm", time)));
        // contacts stand out among the backed-up categories (binding_7)
        ViewGroup screen = (ViewGroup) phone.current().findViewById(R.id.toolbar).getParent();
        ViewGroup content = (ViewGroup) ((ViewGroup) screen.getChildAt(1)).getChildAt(0); // in its scroll view
        TextView contacts = (TextView) ((ViewGroup) content.getChildAt(1)).getChildAt(0); // the first of the categories' lines
        assertEquals(ContextCompat.getColor(app, R.color.text_dark_normal), contacts.getCurrentTextColor());
    }

    /**
     * Refresh clears the cache before it fetches; without a cloud sign-in nothing is fetched, so the
     * screen drops the old last backup instead of showing it again.
     */
    @Test
    public void refreshWithoutCloudSignInDropsTheOldCache() throws Exception {
        phone.steps("drawer;click:menu_backup_history");
        assertTrue(BackupHistoryCacheModel.getLastBackupTime(app) > 0);

        phone.steps("click:btn_refresh");

        SQLiteDatabase db = BackupDbOpenHelper.getDatabase(false).getWritableDatabase();
        assertTrue(BackupHistoryCacheModel.getStandardAppData(db).isEmpty());
        assertEquals(-1L, BackupHistoryCacheModel.getLastBackupTime(app));
        assertTrue(LocalBackupRestoreTest.texts(phone.current().getWindow().getDecorView()).contains("----"));
    }
}
