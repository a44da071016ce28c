/*
 * Tests InternalDbProvider through the resolver, against databases that setUp opens and tearDown
 * clears. The boolean passed to buildUri chooses the database a table URI reads. The first test
 * writes a row with DatabaseProvider.getHelper(true) and expects to see it only through the URI
 * built with true, then deletes it there. The second test expects insert, update, a selective
 * delete and a query on another table to throw UnsupportedOperationException.
 */
package jp.co.milarix.backup.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.milarix.backup.AppDatabases;
import jp.co.milarix.backup.DatabaseProvider;

@RunWith(RobolectricTestRunner.class)
public class InternalDbProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        AppDatabases.setUp(RuntimeEnvironment.getApplication());
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() throws Exception {
        AppDatabases.clear();
    }

    @Test
    public void queriesAndDeletesTheMediaFilesOfTheChosenDatabase() {
        // The row is written straight into the database through the helper, because the provider
        // refuses inserts, as the second test checks.
        SQLiteDatabase js3 = DatabaseProvider.getHelper(true).getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("data", "/sdcard/DCIM/a.jpg");
        v.put("size", 10L);
        v.put("file_name", "a.jpg");
        js3.insertOrThrow("t_media_file", null, v);

        Uri js3Uri = InternalDbProvider.TableUris.buildUri("t_media_file", true);
        Cursor c = resolver.query(js3Uri, new String[] {"file_name"}, null, null, null);
        try {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("a.jpg", c.getString(0));
        } finally {
            c.close();
        }
        // The URI built with false reads the other database, which has no rows, so a count of 0
        // shows that the two are kept apart.
        Cursor normal = resolver.query(InternalDbProvider.TableUris.buildUri("t_media_file", false), null, null, null, null);
        try {
            assertEquals(0, normal.getCount());
        } finally {
            normal.close();
        }

        // A delete with no selection returns the number of rows removed, here 1. queryNumEntries
        // then checks the raw database, confirming the row is gone and not merely hidden by the
        // provider.
        assertEquals(1, resolver.delete(js3Uri, null, null));
        assertEquals(0, DatabaseUtils.queryNumEntries(js3, "t_media_file"));
    }

    @Test
    public void refusesInsertUpdateOtherTablesAndSelectiveDeletes() {
        Uri uri = InternalDbProvider.TableUris.buildUri("t_media_file", false);
        ContentValues v = new ContentValues();
        v.put("file_name", "a.jpg");
        try {
            resolver.insert(uri, v);
            // fail() is reached only if the call returns normally instead of throwing.
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            resolver.update(uri, v, null, null);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            // Only the delete with a selection is refused; the delete without one succeeds in the
            // other test.
            resolver.delete(uri, "file_name = ?", new String[] {"a.jpg"});
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            // A query on t_history is refused, unlike a query on t_media_file.
            resolver.query(InternalDbProvider.TableUris.buildUri("t_history", false), null, null, null, null);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }
}
