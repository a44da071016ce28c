/*
 * Checks the databases that the application prepares through AppDatabases before any test runs.
 * The internal database and the one from DatabaseProvider.getHelper(true) are expected at version
 * 21 with their tables, and the backup data database at version 5 with none of its run-time
 * tables. Another test swaps the internal file for a version-10 one, calls AppDatabases.setUp
 * again, and inspects what the upgrade kept. A third expects IllegalStateException both for a
 * second BackupDataDatabase and for a lookup made after AppDatabases.clear.
 */
package jp.co.milarix.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupDatabasesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Clears what AppDatabases holds after every test, so a test that cleared it or set it up
        // again leaves no registration behind for the next one.
        AppDatabases.clear();
    }

    @Test
    public void createsTheInternalAndBackupDataDatabasesAtStart() throws Exception {
        // BackupApplication.attachBaseContext has set them up
        SQLiteDatabase internal = BackupDbOpenHelper.getDatabase(false).getWritableDatabase();
        // Asked with true, the provider's helper must give a database separate from the internal
        // one; the path comparison below checks this.
        SQLiteDatabase js3 = DatabaseProvider.getHelper(true).getWritableDatabase();
        SQLiteDatabase backupData = BackupDbOpenHelper.getBackupDatabase().getWritableDatabase();

        assertEquals(21, internal.getVersion());
        assertEquals(21, js3.getVersion());
        // The backup data database is checked below for having no table whose name starts with a
        // literal "t_". The LIKE escape is needed because a bare underscore matches any one
        // character.
        assertEquals(5, backupData.getVersion());
        assertNotSame(internal.getPath(), js3.getPath());
        assertTrue(hasTable(internal, "t_history"));
        assertTrue(hasTable(internal, "t_restore_pattern"));
        assertTrue(hasTable(internal, "t_accounts"));
        assertTrue(hasTable(js3, "t_history2"));
        // the run-time tables of the backup data database are made by the packagers
        assertEquals(0, DatabaseUtils.longForQuery(backupData,
                "select count(*) from sqlite_master where type = 'table' and name like 't\\_%' escape '\\'", null));
    }

    @Test
    public void upgradesAnOldInternalDatabaseAndRunsItsFixUps() throws Exception {
        // the application's start has already made the current database: an old one takes its place
        AppDatabases.clear();
        app.deleteDatabase("internal");
        // Opened directly, with no helper, so no schema or version is applied; the version stays 0
        // until it is set below.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("internal"), null);
        old.execSQL("create table t_backup_schedule (_id integer primary key autoincrement, backup_id integer)");
        old.execSQL("create table t_meta_file (_id integer primary key autoincrement, file_name text, thumbnail_data text)");
        ContentValues schedule = new ContentValues();
        schedule.put("backup_id", 3L);
        old.insert("t_backup_schedule", null, schedule);
        ContentValues file = new ContentValues();
        file.put("file_name", "a.jpg");
        file.put("thumbnail_data", "old-thumbnail");
        old.insert("t_meta_file", null, file);
        // Version 10 makes the helper see an old database and run its upgrade path up to 21 on the
        // next open.
        old.setVersion(10);
        // Closed so that the helper opened by AppDatabases.setUp is the only connection to the
        // file.
        old.close();

        AppDatabases.setUp(app);
        SQLiteDatabase db = BackupDbOpenHelper.getDatabase(false).getWritableDatabase();

        assertEquals(21, db.getVersion());
        assertTrue(hasTable(db, "t_history"));
        // The upgrade must leave the old schedule table empty; the one row inserted above has to
        // be gone.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "t_backup_schedule"));
        Cursor c = db.query("t_meta_file", new String[] {"file_name", "thumbnail_data"}, null, null, null, null, null);
        try {
            assertTrue(c.moveToFirst());
            assertEquals("a.jpg", c.getString(0));
            // The file row survives with its name, but its thumbnail_data must come back as an
            // empty string.
            assertEquals("", c.getString(1));
        } finally {
            c.close();
        }
    }

    @Test
    public void aDatabaseIsSetUpOnlyOnceAndNotUsedBefore() throws Exception {
        try {
            // The application start has already made one, so constructing a second must throw
            // before anything is set up.
            new BackupDataDatabase(app);
            fail("set up twice");
        } catch (IllegalStateException expected) {
        }
        // After clear, asking for the backup database must throw instead of opening a new one.
        AppDatabases.clear();
        try {
            BackupDbOpenHelper.getBackupDatabase();
            fail("used before the application set it up");
        } catch (IllegalStateException expected) {
        }
    }

    /**
     * Counts the sqlite_master rows of type table with exactly this name; table names are unique,
     * so the count is 1 or 0.
     */
    private static boolean hasTable(SQLiteDatabase db, String name) {
        return DatabaseUtils.longForQuery(db,
                "select count(*) from sqlite_master where type = 'table' and name = ?", new String[] {name}) == 1;
    }
}
