package jp.co.milarix.backup.process.extractor.impl;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.milarix.backup.AppStarter;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupResultActivity;
import jp.co.milarix.backup.ui.activities.LocalBackupRestoreTest;
import jp.co.milarix.backup.ui.activities.RestoreResultActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A phone with an app that offers its data to the backup as a plugin does (installed as the start
 * command's fill installs one, AppStarter.plugin): a receiver of jp.co.milarix.backup.START_BACKUP and a
 * provider at its package name that lists its data URIs under backup/uris. A backup from the top screen counts and backs up that app's data, and the
 * restore's file list names it; a restore from the restore screens gives the emptied app its rows back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStarter.Services.class, AppStarter.MediaScanner.class })
public class UserAppDataPluginExtractorTest {

    private static final String PLUGIN = "com.example.notes";

    private static final Uri NOTES = Uri.parse("content://" + PLUGIN + "/notes");

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void backsUpAndCountsThePluginAppsData() throws Exception {
        AppStarter.plugin(PLUGIN, "Notes", "notes");
        for (String text : new String[] {"milk", "eggs"}) {
            ContentValues note = new ContentValues();
            note.put("text", text);
            app.getContentResolver().insert(NOTES, note);
        }

        AppStarter phone = new AppStarter();
        LocalBackupRestoreTest.returningUser(phone);
        LocalBackupRestoreTest.backUp(phone);

        assertTrue(phone.current() instanceof BackupResultActivity);
        String table = String.join("|", LocalBackupRestoreTest.texts(phone.current().findViewById(R.id.table_result_detail)));
        assertTrue(table, table.contains(app.getString(R.string.label_user_app_data) + "|Items: 2"));

        // the restore's file list names the backup's contents, the app data among them
        phone.steps("click:btn_bottom_action;click:btn_restore;click:btn_setting;click:layout_select_file");
        String files = String.join("|", LocalBackupRestoreTest.texts(phone.current().getWindow().getDecorView()));
        assertTrue(files, files.contains(app.getString(R.string.label_user_app_data)));

        // restored into the emptied plugin app: its provider gets its rows back
        app.getContentResolver().delete(NOTES, null, null);
        phone.steps("click:list_file#0;back;back;click:btn_start_restore;click:positive_button");
        assertTrue(phone.current() instanceof RestoreResultActivity);
        // each row the plugin took back is counted
        String restored = String.join("|", LocalBackupRestoreTest.texts(phone.current().getWindow().getDecorView()));
        assertTrue(restored, restored.contains(app.getString(R.string.label_user_app_data) + "|2: 2"));
        assertEquals("[milk, eggs]", notes());
    }

    private String notes() {
        List<String> texts = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(NOTES, null, null, null, null)) {
            while (c.moveToNext()) {
                texts.add(c.getString(c.getColumnIndexOrThrow("text")));
            }
        }
        return texts.toString();
    }
}
