/*
 * Reports caught exceptions to Crashlytics through Fabric. init creates one shared instance on its
 * first call, and every call then tries to start Fabric; only the first succeeds, and later calls
 * log a warning and return false. setEnabled is ignored until init has run. recordException sends
 * an exception only when an instance exists and reporting has been switched on, and the enabled
 * flag starts as false.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class CrashReporter extends ContextWrapper {
    private static CrashReporter instance;
    private static boolean enabled;
    private static final String TAG = "y";

    private Context context = null;
    private boolean initialized = false;

    public CrashReporter(Context base) {
        // Wraps the application context rather than the context that was passed in.
        super(base.getApplicationContext());
    }

    public static synchronized boolean init(Context context) {
        if (instance == null) {
            instance = new CrashReporter(context);
        }
        return instance.initFabric(context);
    }

    /**
     * A call made before init is dropped, so callers must call init first for reporting to turn
     * on.
     */
    public static void setEnabled(boolean enabled) {
        if (instance == null) {
            return;
        }
        CrashReporter.enabled = enabled;
    }

    public static void recordException(Throwable throwable) {
        if (instance == null || !enabled) {
            return ;
        }
        instance.logToFabric(throwable);
    }

    private boolean initFabric(Context context) {
        // The flag belongs to the single shared instance, so a second init returns false instead
        // of starting Fabric again.
        if (initialized) {
            Log.w(TAG, "Initialization is overlap.");
            return false;
        }
        this.context = context;
        Fabric.with(context, new Crashlytics(), new com.crashlytics.android.answers.Answers());
        initialized = true;
        return true;
    }

    private void logToFabric(Throwable throwable) {
        if (!initialized) {
            Log.d(TAG, "Uninitialized Fabric.");
        } else {
            Crashlytics.logException(throwable);
        }
    }
}
