package jp.co.milarix.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RestoreProviderTest {

    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppDatabases.setUp(app);
        resolver = app.getContentResolver();
        SQLiteDatabase db = BackupDbOpenHelper.getBackupDatabase().getWritableDatabase();
        // Plain "create table" fails if the table already exists, so this needs the previous
        // test's tearDown to have cleared the databases.
        db.execSQL("create table plugin_rows (_id integer primary key autoincrement, name text, value text)");
        ContentValues v = new ContentValues();
        v.put("name", "alarm");
        v.put("value", "7:00");
        // The test queries expect this single row ("alarm", "7:00").
        db.insert("plugin_rows", null, v);
    }

    @After
    public void tearDown() throws Exception {
        AppDatabases.clear();
    }

    @Test
    public void answersAQueryOnceForATableHandedToAPlugin() {
        String index = RestoreProvider.saveRestoreData(app, "plugin_rows");
        Uri uri = Uri.parse("content://jp.co.milarix.backup/restore/" + index);

        // Four columns are asked for, and the assertion below expects two back: "_id" and the
        // unknown "missing" are dropped, leaving name and value.
        Cursor c = resolver.query(uri, new String[] {"_id", "name", "value", "missing"}, null, null, null);
        try {
            // the first column and unknown columns are not exposed
            assertEquals(2, c.getColumnCount());
            c.moveToFirst();
            assertEquals("alarm", c.getString(c.getColumnIndexOrThrow("name")));
        } finally {
            c.close();
        }
        // A second query with the same index must throw, because the first query used the index
        // up.
        try {
            resolver.query(uri, null, null, null, null);
            fail("an index is taken once");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void writesThroughTheProviderChangeNothing() {
        String index = RestoreProvider.saveRestoreData(app, "plugin_rows");
        Uri uri = Uri.parse("content://jp.co.milarix.backup/restore/" + index);
        ContentValues v = new ContentValues();
        v.put("name", "x");

        assertNull(resolver.insert(uri, v));
        assertEquals(0, resolver.update(uri, v, null, null));
        assertEquals(0, resolver.delete(uri, null, null));
        // Insert, update and delete do not use up the index, so this first query still finds the
        // one row from setUp.
        Cursor c = resolver.query(uri, new String[] {"name"}, null, null, null);
        try {
            assertEquals(1, c.getCount());
        } finally {
            c.close();
        }
    }
}
