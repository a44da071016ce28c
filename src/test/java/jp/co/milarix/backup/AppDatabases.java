package jp.co.milarix.backup;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Sets the databases up the way BackupApplication.attachBaseContext does. The registry of
 * BackupDbOpenHelper is static and lives as long as the test JVM, so the instances of an earlier
 * test (bound to its application) are dropped first.
 */
public final class AppDatabases {

    private AppDatabases() {
    }

    public static void setUp(Context app) throws Exception {
        clear();
        new InternalBackupDatabase(app, "internal");
        new InternalBackupDatabase(app, BackupConstants.js3DatabaseName);
        new BackupDataDatabase(app);
    }

    @SuppressWarnings("unchecked")
    public static void clear() throws Exception {
        Field f = BackupDbOpenHelper.class.getDeclaredField("instances");
        f.setAccessible(true);
        Map<String, BackupDbOpenHelper> instances = (Map<String, BackupDbOpenHelper>) f.get(null);
        for (BackupDbOpenHelper helper : instances.values()) {
            helper.close();
        }
        instances.clear();
    }
}
