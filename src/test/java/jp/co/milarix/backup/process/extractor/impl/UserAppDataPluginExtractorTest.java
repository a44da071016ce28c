package jp.co.milarix.backup.process.extractor.impl;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.milarix.backup.AppStarter;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.process.TableProvider;
import jp.co.milarix.backup.ui.activities.BackupResultActivity;
import jp.co.milarix.backup.ui.activities.LocalBackupRestoreTest;
import jp.co.milarix.backup.ui.activities.RestoreResultActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A phone with an app that offers its data to the backup as a plugin does: a receiver of
 * jp.co.milarix.backup.START_BACKUP and a provider at its package name that lists its data URIs
 * under backup/uris. A backup from the top screen counts and backs up that app's data, and the
 * restore's file list names it; a restore from the restore screens gives the emptied app its rows back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStarter.Services.class, AppStarter.MediaScanner.class })
public class UserAppDataPluginExtractorTest {

    private static final String PLUGIN = "com.example.notes";

    private static final Uri NOTES = Uri.parse("content://" + PLUGIN + "/notes");

    /** The plugin app's provider: its tables, each URI a directory of rows. */
    public static class PluginProvider extends TableProvider {
        @Override
        public String getType(Uri uri) {
            return ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PLUGIN;
        }

        /** As a plugin does on restore: the rows handed over as a uri of the backup app's restore provider. */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (!values.containsKey("uri")) {
                return super.insert(uri, values);
            }
            try (Cursor rows = getContext().getContentResolver().query(Uri.parse(values.getAsString("uri")), null, null, null, null)) {
                while (rows.moveToNext()) {
                    ContentValues row = new ContentValues();
                    row.put("text", rows.getString(rows.getColumnIndexOrThrow("text")));
                    super.insert(uri, row);
                }
            }
            return uri;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void backsUpAndCountsThePluginAppsData() throws Exception {
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = PLUGIN;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = PLUGIN;
        pkg.applicationInfo.name = "Notes";
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = PLUGIN;
        receiver.name = PLUGIN + ".BackupReceiver";
        receiver.applicationInfo = pkg.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(pkg);
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(new ComponentName(PLUGIN, receiver.name),
                new IntentFilter("jp.co.milarix.backup.START_BACKUP"));
        Robolectric.setupContentProvider(PluginProvider.class, PLUGIN);
        ContentValues uris = new ContentValues();
        uris.put("authority", PLUGIN);
        uris.put("path", "notes");
        app.getContentResolver().insert(Uri.parse("content://" + PLUGIN + "/backup/uris"), uris);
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
        assertTrue(table, table.contains(app.getString(R.string.label_user_app_data) + "|2 rows"));

        // the restore's file list names the backup's contents, the app data among them
        phone.steps("click:btn_bottom_action;click:btn_restore;click:btn_setting;click:layout_select_file");
        String files = String.join("|", LocalBackupRestoreTest.texts(phone.current().getWindow().getDecorView()));
        assertTrue(files, files.contains(app.getString(R.string.label_user_app_data)));

        // restored into the emptied plugin app: its provider gets its rows back
        app.getContentResolver().delete(NOTES, null, null);
        phone.steps("click:list_file#0;back;back;click:btn_start_restore;click:positive_button");
        assertTrue(phone.current() instanceof RestoreResultActivity);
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
