package jp.co.milarix.backup;

import android.content.Context;

/**
 * Robolectric makes this application instead of BackupApplication (it looks for "Test" + the
 * manifest's name). BackupDbOpenHelper's registry of databases is static and outlives each test's
 * application, so the databases of the test before are dropped before BackupApplication opens its own.
 */
public class TestBackupApplication extends BackupApplication {

    @Override
    protected void attachBaseContext(Context base) {
        try {
            AppDatabases.clear();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.attachBaseContext(base);
    }
}
