/*
 * Tests the provider behind PrivateContentContract.FilesContract.filesUri. setUp writes a
 * five-byte qr_result.png into the app's private files and builds its URI. The first test expects
 * the file's display name, size and PNG type. The second expects insert, update, delete, opening
 * for write and querying another name to throw UnsupportedOperationException.
 */
package jp.co.milarix.backup.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PrivateContentProviderTest {

    private Application app;
    private ContentResolver resolver;
    private Uri qrUri;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        qrUri = Uri.withAppendedPath(PrivateContentContract.FilesContract.filesUri, "qr_result.png");
        // Mode 0 is Context.MODE_PRIVATE. The file's length, five bytes, is what the provider must
        // report as SIZE.
        FileOutputStream out = app.openFileOutput("qr_result.png", 0);
        out.write(new byte[] {1, 2, 3, 4, 5});
        out.close();
    }

    @Test
    public void servesTheQrImageReadOnly() throws Exception {
        Cursor c = resolver.query(qrUri, null, null, null, null);
        try {
            c.moveToFirst();
            // A null projection must still return the OpenableColumns; getColumnIndexOrThrow fails
            // the test if either column is missing.
            assertEquals("qr_result.png", c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            // The value 5 is the number of bytes written in setUp, so SIZE has to be the actual
            // file length.
            assertEquals(5L, c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        } finally {
            c.close();
        }
        assertEquals("image/png", resolver.getType(qrUri));
    }

    @Test
    public void refusesWritesAndOtherFiles() throws Exception {
        ContentValues v = new ContentValues();
        try {
            resolver.insert(qrUri, v);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            resolver.update(qrUri, v, null, null);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            resolver.delete(qrUri, null, null);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            // Opening for write with mode "w" is refused; the file is served for reading only.
            resolver.openFileDescriptor(qrUri, "w");
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            // A name other than qr_result.png is refused with an exception, not answered with an
            // empty cursor.
            resolver.query(Uri.withAppendedPath(PrivateContentContract.FilesContract.filesUri, "other.png"), null, null, null, null);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }
}
