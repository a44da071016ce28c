/*
 * Checks JsBackupPcProvider's Outlook backup in a Robolectric app: an unpurchased app is refused,
 * the data lock is free again afterwards, a held lock makes the request fail, and cancelBackup
 * returns quietly with nothing running.
 */
package jp.co.milarix.backup.pc.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.milarix.backup.BackupApplication;

@RunWith(RobolectricTestRunner.class)
public class JsBackupPcProviderTest {

    @Test
    public void refusesTheOutlookSyncOfAnUnpurchasedAppAndCancelsWhenNothingRuns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try {
            JsBackupPcProvider.outlookBackup(app);
            fail("no charge id: not purchased");
        } catch (JsBackupPcProvider.OutlookUnpurchasedException expected) {
        }
        // the request is over: the data lock is free again and a cancel finds nothing to stop
        assertEquals(true, BackupApplication.tryLock());
        // The test now holds the lock; expecting the lock failure rather than the unpurchased one
        // means the lock is tried first.
        try {
            JsBackupPcProvider.outlookBackup(app);
            fail("the backup data database is held");
        } catch (JsBackupPcProvider.TryAcquireBackupdataDatabaseFailedException expected) {
        } finally {
            // Releases the lock taken by tryLock, however the second request ended.
            BackupApplication.unlock();
        }
        JsBackupPcProvider.cancelBackup(app);
    }
}
