/*
 * Drives JsBackupPcPrefProvider through the app's ContentResolver in one Robolectric test: values
 * written by update come back from query, and the sync path the provider answers and rewrites
 * lives in the auto-sync schedule table of the app's database, so the test inserts that row itself
 * before expecting an answer.
 */
package jp.co.milarix.backup.pc.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.milarix.backup.BackupDbOpenHelper;

@RunWith(RobolectricTestRunner.class)
public class JsBackupPcPrefProviderTest {

    @Test
    public void keepsThePcSettingsAndTheSyncPathOfTheActiveSchedule() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();

        ContentValues word = new ContentValues();
        word.put(JsBackupPcPrefProvider.PREFERENCES_VALUE_STRING, "pc-uuid-1");
        // The update reports one changed row, and the same string is then expected back from the
        // decryption-word URI.
        assertEquals(1, resolver.update(JsBackupPcPrefProvider.getUriFor(JsBackupPcPrefProvider.URI_ENCRYPTWORD), word, null, null));
        assertEquals("pc-uuid-1", first(resolver, JsBackupPcPrefProvider.getUriFor(JsBackupPcPrefProvider.URI_DECRYPTIONWORD)));

        ContentValues path = new ContentValues();
        path.put(JsBackupPcPrefProvider.PREFERENCES_VALUE_STRING, "/storage/sd1");
        resolver.update(JsBackupPcPrefProvider.getUriFor(JsBackupPcPrefProvider.URI_KITKAT_SDCARD_PATH), path, null, null);
        assertEquals("/storage/sd1", first(resolver, JsBackupPcPrefProvider.getUriFor(JsBackupPcPrefProvider.URI_KITKAT_SDCARD_PATH)));

        // no schedule yet: nothing to answer or update
        Uri settings = JsBackupPcPrefProvider.getUriFor(JsBackupPcPrefProvider.URI_SYNC_SETTINGS);
        // With the schedule table still empty, the provider answers null rather than an empty
        // cursor.
        assertNull(resolver.query(settings, null, null, null, null));
        SQLiteDatabase db = BackupDbOpenHelper.getDatabase(false).getWritableDatabase();
        ContentValues schedule = new ContentValues();
        schedule.put("syncpath", "/sdcard/old");
        // The row goes straight into the app's database with only its syncpath set; insert returns
        // the new row id, or -1 on failure, hence the check for a positive id.
        assertTrue(db.insert("t_backup_autosync_schedule", null, schedule) > 0);

        ContentValues newPath = new ContentValues();
        newPath.put(JsBackupPcPrefProvider.PREFERENCES_VALUE_STRING, "/sdcard/jsbackup/syncfolder");
        // The update reports one changed row, and the settings query then shows the new path in
        // place of /sdcard/old.
        assertEquals(1, resolver.update(JsBackupPcPrefProvider.getUriFor(JsBackupPcPrefProvider.URI_SYNCPATH_UPDATE), newPath, null, null));
        Cursor c = resolver.query(settings, null, null, null, null);
        try {
            assertTrue(c.moveToFirst());
            assertEquals("/sdcard/jsbackup/syncfolder", c.getString(c.getColumnIndexOrThrow("syncpath")));
        } finally {
            c.close();
        }
    }

    /**
     * Returns column 0 of the first row, for URIs that answer a single value; the query must give
     * a cursor with at least one row.
     */
    private static String first(ContentResolver resolver, Uri uri) {
        Cursor c = resolver.query(uri, null, null, null, null);
        try {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            c.close();
        }
    }
}
