/*
 * Holds the application and vendor ids and the parsed settings, and drives a remote
 * IDprofilerService together with the local alarm queue. start must run first: it stores the ids
 * and settings in SdkPreferences, registers a locale receiver and opens the service connection.
 * activate, stop and submitLog then need that connection to be CONNECTED and throw
 * IllegalStateException otherwise. activate starts or stops the remote service to match the
 * settings' enabled flag, sets the started flag and schedules daily work. stop clears the started
 * flag, empties the work queue and cancels the alarm.
 */
package com.quatefen.platform.jortesdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.text.TextUtils;

import com.quatefen.dprofiler.IDprofilerService;
import com.quatefen.dprofiler.data.DprofilerConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

abstract class SdkCore {
    private static final String[] metaKeys = {
        "advertising_id",
        "start_time_millis",
        "app_ver",
        "country",
        "lang",
        "platform",
        "os_ver",
        "ip",
        "ua",
        "model",
        "brand",
        "carrier",
        "gender",
    };

    /**
     * Read-only view over the fixed key array.
     */
    private static final List<String> metaKeyList =
        Collections.unmodifiableList(Arrays.asList(metaKeys));

    /**
     * Resolves to the package name followed by .action.LOCATION_CHANGED.
     */
    public static final String ACTION_LOCATION_CHANGED =
            "com.quatefen.platform.jortesdk".concat(".action.LOCATION_CHANGED");

    private String applicationId;

    private String vendorId;

    private ProfilerSettings config;

    private LocaleChangeReceiver localeReceiver;

    /**
     * Built with the object; start connects it, and the other calls read its state and service.
     */
    private DprofilerServiceConnection serviceHolder = new DprofilerServiceConnection();

    protected SdkCore() {
    }

    /**
     * Empty ids are rejected before any state changes. Past that point, initialized ends up true
     * even if a later step throws.
     */
    public synchronized boolean start(final Context context, final String applicationId,
            final String vendorId, final Map<String, Object> settings) {
        if (TextUtils.isEmpty(applicationId)) {
            throw new IllegalArgumentException("applicationId is empty");
        }
        if (TextUtils.isEmpty(vendorId)) {
            throw new IllegalArgumentException("vendorId is empty");
        }
        try {
            this.applicationId = applicationId;
            this.vendorId = vendorId;

            this.config = new ProfilerSettings(settings);

            SdkPreferences.getDefault().putString(context, "application_id", this.applicationId);
            SdkPreferences.getDefault().putString(context, "vendor_id", this.vendorId);
            SdkPreferences.getDefault().putString(context, "config", this.config.toString());

            // The receiver and the connection are tied to the Application so they outlive the
            // passed context.
            Application application = (context instanceof Application) ?
                    (Application) context : (Application) context.getApplicationContext();
            // A repeated start unregisters the old receiver, so only one stays registered.
            if (localeReceiver != null) {
                localeReceiver.unregister(application);
            }
            localeReceiver = new LocaleChangeReceiver(this);
            application.registerReceiver(localeReceiver,
                    new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
            localeReceiver.registered = true;

            // Connects only from DISCONNECTED; a connection already in any other state is left as
            // it is.
            switch (serviceHolder.connectionState) {
            case DISCONNECTED:
                serviceHolder.connect(application);
                break;
            default:
            }

            // 保存済みの許可状態と設定が異なる場合は環境チェックを登録する
            if (SdkPreferences.isAllowed(context) != this.config.enabled) {
                SdkPreferences.setAllowed(context, true);
                // Set 5 ms ahead, so the check is due almost at once.
                long nextScheduleMillis = System.currentTimeMillis() + 5L;
                AlarmScheduler.getInstance();
                AlarmScheduler.scheduleEnvironmentCheck(context, nextScheduleMillis);
            }
            return true;
        } finally {
            this.initialized = true;
        }
    }

    /**
     * The context is not used; only the connection state counts.
     */
    public boolean isConnected(final Context context) {
        return (serviceHolder.connectionState == ConnectionState.CONNECTED);
    }

    public boolean isStarted(final Context context) {
        return SdkPreferences.isStarted(context);
    }

    /**
     * ベースアプリにSDKの制御が許可されているかを返します。
     * @return 収集動作が許可されている場合はtrue
     */
    public boolean isAllowed() {
        // Reads the settings that start created, so start must have run first.
        return config.enabled;
    }

    /**
     * Matches the remote service to the settings. If allowed and not yet enabled, it starts the
     * service, and a return of 0 means ready. If not allowed but enabled, it stops the service,
     * and ready is true whatever stop returns. A RemoteException leaves it not ready, and
     * isSdkEnabled can throw before the try is reached.
     */
    public boolean activate(final Context context) {
        checkAvailable(context);

        boolean result = true;
        boolean allowed = isAllowed();
        boolean sdkEnable = isSdkEnabled();
        boolean serviceReady;
        try {
            // SDKの有効化
            if (allowed) {
                // allowedはtrue
                if (!sdkEnable) {
                    final DprofilerConfig config = ProfilerSettings.createConfig(this.applicationId);
                    serviceReady = serviceHolder.service.start(config) == 0;
                } else {
                    serviceReady = true;
                }
            } else {
                // allowedはfalse
                if (sdkEnable) {
                    serviceHolder.service.stop();
                }
                serviceReady = true;
            }
        } catch (RemoteException e) {
            serviceReady = false;
        }

        // SDK起動済みフラグを立てる
        try {
            // The started flag is set only when the service is ready; result turns false only if
            // storing that flag throws.
            if (serviceReady) {
                final boolean started = SdkPreferences.isStarted(context);
                if (!started) {
                    SdkPreferences.setStarted(context, true);
                }
            }
        } catch (Throwable e) {
            result = false;
        }

        // 定期タスクの登録
        if (result && allowed) {
            long baseTimeMillis = System.currentTimeMillis();
            AlarmScheduler.getInstance();
            AlarmScheduler.scheduleDaily(context, baseTimeMillis);
            AlarmScheduler.refreshAlarm(context);
        }

        return result;
    }

    /**
     * Returns false only on a RemoteException, which also skips the cleanup below. A non-zero stop
     * result keeps the started flag set, but the queue and alarm are still cleared and true is
     * returned.
     */
    public boolean stop(final Context context) {
        checkAvailable(context);

        boolean result = true;

        if (isSdkEnabled()) {
            try {
                result = serviceHolder.service.stop() == 0;
            } catch (RemoteException e) {
                return false;
            }
        }

        // SDK起動済みフラグを下ろす
        if (result && SdkPreferences.isStarted(context)) {
            SdkPreferences.setStarted(context, false);
        }
        AlarmScheduler.getInstance();
        SdkDataStores.WorkQueueStore.deleteAll(context);
        AlarmScheduler.cancelAlarm(context);
        return true;
    }

    /**
     * Forwards the log only when the SDK is started, the remote service is enabled and the
     * settings allow it; returns true only when the service returns 0.
     */
    public boolean submitLog(final Context context,
                             final String category, final String action, final String label,
                             final long startTimeMillis, final long endTimeMillis, final String platform,
                             final String publicAttributes, final boolean reschedulable, final List<String> privateAttributes) {
        checkAvailable(context);
        if (!isStarted(context)) {
            return false;
        }
        if (!isSdkEnabled()) {
            return false;
        }
        if (!isAllowed()) {
            return false;
        }
        try {
            int result = serviceHolder.service.submitScheduleLog(
                category, action, label, startTimeMillis, endTimeMillis,
                platform, publicAttributes, reschedulable, privateAttributes);
            return result == 0;
        } catch (RemoteException e) {
            return false;
        }
    }

    private void checkAvailable(Context context) {
        if(!isConnected(context)) {
            throw new IllegalStateException("SDK was unavailable");
        }
    }

    /**
     * SDKが有効であるかを判別します。
     * @return SDKが有効である場合はtrue
     */
    final boolean isSdkEnabled() {
        // A RemoteException becomes an unchecked RuntimeException, so activate, stop and submitLog
        // can throw it.
        IDprofilerService service = serviceHolder.service;
        try {
            return service.isSdkEnabled();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Written in start's finally block and read in isInitialized, both synchronized on this
     * object.
     */
    private boolean initialized;

    public synchronized boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Re-evaluates the owner's settings whenever the device locale changes.
     */
    private static final class LocaleChangeReceiver extends BroadcastReceiver {

        private final SdkCore owner;

        boolean registered;

        public LocaleChangeReceiver(SdkCore owner) {
            this.owner = owner;
            this.registered = false;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            this.owner.config.evaluate();
        }

        final void unregister(Context context) {
            // The flag stops a second unregister from calling unregisterReceiver, which throws for
            // a receiver that is not registered.
            if (registered) {
                registered = false;
                context.unregisterReceiver(this);
            }
        }
    }

}
