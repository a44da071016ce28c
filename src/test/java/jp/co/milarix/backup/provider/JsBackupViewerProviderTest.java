/*
 * Calls the viewer provider as the test app itself. The test first queries five URIs, four built
 * by JsBackupViewerContract and one with a path no contract part builds. It then calls insert,
 * update, delete and getType on the LastBackupInfo URI. Each call must throw SecurityException.
 */
package jp.co.milarix.backup.provider;

import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsBackupViewerProviderTest {

    /**
     * Each path of the four parts of the provider, and insert/update/delete/getType, answer only a
     * partner app signed with a listed certificate: a caller without one is refused.
     */
    @Test
    public void refusesACallerThatIsNotASignedPartnerOnEveryPart() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The last URI matches no path, yet the same refusal is expected there, so the caller
        // check must not depend on matching the path.
        Uri[] paths = {
                JsBackupViewerContract.Preferences.getContentUri(),
                JsBackupViewerContract.OtherCompaniesCloud.Download.getContentUri("meta.json", "d1"),
                JsBackupViewerContract.OtherCompaniesCloud.Delete.getContentUri("meta.json"),
                JsBackupViewerContract.InternalDb.LastBackupInfo.getContentUri(),
                Uri.parse("content://jp.co.milarix.backup.provider.jsbackupviewerprovider/unknown"),
        };
        for (Uri uri : paths) {
            try {
                resolver.query(uri, new String[] {"devid"}, null, null, null);
                // The URI is the failure message, so a failing run names the path that let the
                // caller through.
                fail(uri.toString());
            } catch (SecurityException expected) {
            }
        }
        // Empty ContentValues are enough, because the refusal is expected before any value is
        // read.
        Uri uri = JsBackupViewerContract.InternalDb.LastBackupInfo.getContentUri();
        try {
            resolver.insert(uri, new ContentValues());
            fail();
        } catch (SecurityException expected) {
        }
        try {
            resolver.update(uri, new ContentValues(), null, null);
            fail();
        } catch (SecurityException expected) {
        }
        try {
            resolver.delete(uri, null, null);
            fail();
        } catch (SecurityException expected) {
        }
        try {
            resolver.getType(uri);
            fail();
        } catch (SecurityException expected) {
        }
    }
}
