package jp.co.milarix.backup.ui.activities;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import jp.co.milarix.backup.AppStarter;
import jp.co.milarix.backup.DatabaseProvider;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.custom.data.CsBackupResultActivity;
import jp.co.milarix.backup.util.BackupUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A backup of chosen kinds from the v3 main menu (opened by its class), as the start command runs it: the menu
 * opens its screens from a thread of its own, the data choice is the second of the backup menu's like "Change"
 * buttons; the backup's result shows the chosen kinds only, and the backup is on the SD card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStarter.Services.class, AppStarter.MediaScanner.class })
public class V3BackupTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void backupOfChosenKindsFromTheV3MenuShowsThemInItsResult() throws Exception {
        AppStarter phone = new AppStarter();
        LocalBackupRestoreTest.returningUser(phone);
        // the cloud manager's tutorial (SD card) the first time; the menu asks to be made the default SMS app
        phone.steps("open:.ui.activities.custom.CsMainMenuActivity;click:btn_data_backup;click:btn_sd;allow;"
                + "click:tag=button#1;click:tag=check_1_1;click:tag=check_1_10;click:btn_decision;click:btn_start");

        assertEquals(CsBackupResultActivity.class, phone.current().getClass());
        List<String> texts = LocalBackupRestoreTest.texts(phone.current().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.label_system_app_contact))
                && texts.contains(app.getString(R.string.label_system_app_calendar)));
        assertFalse(texts.toString(), texts.contains(app.getString(R.string.label_system_app_sms)));
        File[] files = new File(BackupUtils.getStorageDir(1), "jsbackup/data").listFiles();
        assertTrue(files != null && files.length > 0);
    }

    /** The next backup starts from the first one's selection: its result lists each kind once. */
    @Test
    public void theNextBackupListsEachKindOnce() throws Exception {
        AppStarter phone = new AppStarter();
        LocalBackupRestoreTest.returningUser(phone);
        phone.steps("open:.ui.activities.custom.CsMainMenuActivity;click:btn_data_backup;click:btn_sd;allow;"
                + "click:tag=button#1;click:tag=check_1;click:btn_decision;click:btn_start;allow;click:btn_back;"
                + "click:btn_data_backup;allow;click:btn_start");

        assertEquals(CsBackupResultActivity.class, phone.current().getClass());
        List<String> texts = LocalBackupRestoreTest.texts(phone.current().getWindow().getDecorView());
        assertEquals(texts.toString(), 1, java.util.Collections.frequency(texts, app.getString(R.string.label_system_app_contact)));
    }

    /** A third backup menu removes the first backup's record, and its folder states with it. */
    @Test
    public void theFirstBackupsRecordGoesWithItsFolderStates() throws Exception {
        AppStarter phone = new AppStarter();
        LocalBackupRestoreTest.returningUser(phone);
        // the photos and the song, in folders of their own
        AppStarter.fill(new File("src/test/resources/phone-media.txt"));
        phone.steps("open:.ui.activities.custom.CsMainMenuActivity;click:btn_data_backup;click:btn_sd;allow;"
                + "click:tag=button#1;click:tag=check_1;click:btn_decision;click:btn_start;allow;click:btn_back;"
                + "click:btn_data_backup;allow;click:btn_start;click:btn_back;click:btn_data_backup");

        SQLiteDatabase db = DatabaseProvider.getHelper(false).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT count(*) FROM t_backup_group_state WHERE backup_id NOT IN (SELECT _id FROM t_backup)", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
    }
}
