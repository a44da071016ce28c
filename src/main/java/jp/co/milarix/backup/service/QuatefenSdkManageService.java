/*
 * Runs profiler SDK work on a background service thread, driven by four actions that the static
 * helpers post with ContextCompat.startForegroundService. onHandleIntent dispatches each action:
 * initialize starts ProfilerBroadcast if needed, waits up to 5 seconds for a connection and then
 * activates, stops or migrates it; submit log forwards schedule fields from the extras; stop halts
 * a connected SDK; and the alarm action schedules an initialize for the day after the
 * purchased-state expiry. Migration binds the external IDprofilerService through SdkConnection,
 * which records the migration preference and posts initialize again; the binding is held in
 * connection until onDestroy.
 */
package jp.co.milarix.backup.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.quatefen.dprofiler.IDprofilerService;
import com.quatefen.platform.jortesdk.ProfilerBroadcast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.util.AccountErrorChecker;
import jp.co.milarix.common.ContextUtils;

public class QuatefenSdkManageService extends ForegroundIntentService {

    /**
     * Set only when initializeSdk binds the external dprofiler service for migration. onDestroy
     * unbinds it whenever it was bound.
     */
    private SdkConnection connection;

    public QuatefenSdkManageService() {
        super("QuatefenSdkManageService");
    }

    /**
     * SDKを初期化する
     *
     * @param context {@link Context}
     */
    public static void startInitialize(Context context) {
        Intent intent = new Intent(context, QuatefenSdkManageService.class);
        intent.setAction(ACTION_INITIALIZE);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * スケジュールログを送信する
     *
     * @param context    {@link Context}
     * @param calendarId カレンダーID
     * @param scheduleId スケジュールID
     * @param title      タイトル
     * @param begin      開始日時
     * @param end        終了日時
     * @param location   場所名
     * @param timeZone   ユーザーのタイムゾーン
     * @param needLatLng 緯度経度が必要かどうか
     * @param tags       タグの名称一覧
     */
    public static void submitScheduleLog(Context context, String calendarId, String scheduleId, String title, long begin, long end, String location, String timeZone, boolean needLatLng, ArrayList<String> tags) {
        Intent intent = new Intent(context, QuatefenSdkManageService.class);
        intent.setAction(ACTION_SUBMIT_SCHEDULE_LOG);
        intent.putExtra(EXTRA_CALENDAR_ID, calendarId);
        intent.putExtra(EXTRA_SCHEDULE_ID, scheduleId);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_BEGIN, begin);
        intent.putExtra(EXTRA_END, end);
        intent.putExtra(EXTRA_LOCATION, location);
        intent.putExtra(EXTRA_TIMEZONE, timeZone);
        intent.putExtra(EXTRA_NEED_LAT_LNG, needLatLng);
        intent.putExtra(EXTRA_TAGS, tags);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * SDKを停止する
     *
     * @param context {@link Context}
     */
    public static void requestStop(Context context) {
        Intent intent = new Intent(context, QuatefenSdkManageService.class);
        intent.setAction(ACTION_STOP);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * SDKの自動起動をスケジューリングする
     * @param context {@link Context}
     */
    public static void scheduleInitializeAlarm(Context context) {
        Intent intent = new Intent(context, QuatefenSdkManageService.class);
        intent.setAction(ACTION_SET_INITIALIZE_ALARM);
        ContextCompat.startForegroundService(context, intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or action is ignored, while an action other than the four constants throws
        // IllegalArgumentException.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        switch (action) {
            case ACTION_INITIALIZE:
                initializeSdk(intent.getExtras());
                break;
            case ACTION_SUBMIT_SCHEDULE_LOG:
                submitLog(intent.getExtras());
                break;
            case ACTION_STOP:
                stopSdk();
                break;
            case ACTION_SET_INITIALIZE_ALARM:
                scheduleStartAlarm(getApplicationContext());
                break;
            default:
                throw new IllegalArgumentException("action=" + intent.getAction());
        }
    }

    /**
     * Once connected there are three outcomes: when canUseSdk is false the SDK is stopped; when
     * the migration preference is already true the SDK is activated if not started; otherwise the
     * external service is bound so SdkConnection can migrate. Any exception from these calls is
     * swallowed, and nothing happens if no connection is made within the wait.
     */
    private void initializeSdk(Bundle bundle) {
        ProfilerBroadcast plaza = ProfilerBroadcast.getInstance();
        // 未初期化の場合は初期化する
        if (!plaza.isInitialized()) {
            Map<String, Object> params = buildWhiteListParams();
            // start is only called while the singleton is uninitialized, so later intents reuse
            // its existing setup.
            plaza.start(this, getString(R.string.dprofiler_application_id), getString(R.string.dprofiler_application_id), params);
        }
        boolean canUseSdk = canUseSdk();
        // 状態がReadyになるまで待つ
        waitForSdk(plaza, 5000L);
        if (plaza.isConnected(this)) {
            try {
                if (canUseSdk) {
                    if (ContextUtils.getDefaultPrefs(this).getBoolean("pref_success_migration_to_quatefen_sdk", false)) {
                        if (!plaza.isStarted(this)) {
                            plaza.activate(this);

                            // EXTRA_FROM_ALARM is set only on the Intent built in
                            // scheduleStartAlarm, so the purchased state is cleared only for an
                            // alarm-driven run that actually activates the SDK.
                            if (bundle.getBoolean(EXTRA_FROM_ALARM)) {
                                JS3Model.clearPurchasedState(this);
                            }
                        }
                    } else {
                        Intent intent = createServiceIntent();
                        connection = new SdkConnection();
                        // Migration continues asynchronously in SdkConnection.onServiceConnected;
                        // connection is kept so onDestroy can unbind it.
                        bindService(intent, connection, Context.BIND_AUTO_CREATE);
                    }
                } else {
                    plaza.stop(this);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uses the same initialize-and-wait sequence as initializeSdk, then passes the extras set by
     * submitScheduleLog. If the SDK is still not connected after the wait the log is dropped, and
     * submit errors are swallowed.
     */
    private void submitLog(Bundle bundle) {
        ProfilerBroadcast plaza = ProfilerBroadcast.getInstance();
        // 未初期化の場合は初期化する
        if (!plaza.isInitialized()) {
            Map<String, Object> params = buildWhiteListParams();
            plaza.start(this, getString(R.string.dprofiler_application_id), getString(R.string.dprofiler_application_id), params);
        }
        // 状態がReadyになるまで待つ
        waitForSdk(plaza, 5000L);
        if (plaza.isConnected(this)) {
            try {
                plaza.submitLog(this,
                        bundle.getString(EXTRA_CALENDAR_ID),
                        bundle.getString(EXTRA_SCHEDULE_ID),
                        bundle.getString(EXTRA_TITLE),
                        bundle.getLong(EXTRA_BEGIN),
                        bundle.getLong(EXTRA_END),
                        bundle.getString(EXTRA_LOCATION),
                        bundle.getString(EXTRA_TIMEZONE),
                        bundle.getBoolean(EXTRA_NEED_LAT_LNG),
                        bundle.getStringArrayList(EXTRA_TAGS));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // connection is non-null only after initializeSdk took the migration branch, so only then
        // is there a binding to release.
        if (connection != null) {
            unbindService(connection);
        }
        super.onDestroy();
    }

    private boolean canUseSdk() {
        return AccountErrorChecker.isAuthForbidden(getApplicationContext());
    }

    /**
     * Polls isConnected every 500 ms until it connects or the deadline passes. With ttl 5000 it
     * sleeps about ten times, checking at roughly 0, 500 and so on up to 5000 ms, and it can
     * return up to one interval after connecting. An interrupt ends the wait early.
     */
    private void waitForSdk(ProfilerBroadcast plaza, long ttl) {
        long waitingUntil = System.currentTimeMillis() + ttl;
        try {
            while (!plaza.isConnected(this)) {
                if (System.currentTimeMillis() < waitingUntil) {
                    Thread.sleep(500L);
                } else {
                    break;
                }
            }
        } catch (InterruptedException e1) {
        }
    }

    /**
     * Resolves the services that answer the IDprofilerService class-name action, preferring one
     * declared in this app's own package and otherwise taking the first match. The returned Intent
     * carries both component and package, so bindService targets exactly that service.
     */
    private Intent createServiceIntent() {
        Intent service = new Intent(IDprofilerService.class.getName());
        List<ResolveInfo> services = getPackageManager().queryIntentServices(service, 0);
        ResolveInfo firstService = services.get(0);
        String myPackageName = getPackageName();
        for (ResolveInfo info : services) {
            if (myPackageName.equals(info.serviceInfo.packageName)) {
                firstService = info;
                break;
            }
        }
        if (firstService == null) return null;
        String targetClassName = firstService.serviceInfo.name;
        // The component names the package of the service found, this app's when it has one.
        ComponentName name = new ComponentName(firstService.serviceInfo.packageName, targetClassName);
        service.setComponent(name);
        service.setPackage(firstService.serviceInfo.packageName);
        return service;
    }

    /**
     * Builds {"whiteList": {"countries": ["JP"]}} for ProfilerBroadcast.start; the country list
     * from singletonList cannot be modified.
     */
    private Map<String, Object> buildWhiteListParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, List<String>> whiteList = new HashMap<String, List<String>>();
        List<String> contries = Collections.singletonList("JP");
        params.put("whiteList", whiteList);
        whiteList.put("countries", contries);
        return params;
    }

    /**
     * Does nothing when the SDK was never initialized or is not connected; unlike the other
     * actions it does not wait for a connection.
     */
    private void stopSdk() {
        ProfilerBroadcast plaza = ProfilerBroadcast.getInstance();
        // 未初期化の場合は何もしない
        if (!plaza.isInitialized()) {
            return;
        }
        if (plaza.isConnected(this)) {
            plaza.stop(this);
        }
    }

    /**
     * Skips when the purchased state is 0 or the expiry time is not positive. Otherwise it cancels
     * any existing matching PendingIntent and sets an RTC_WAKEUP alarm at local midnight of the
     * day after expiry. Example: an expiry at 15:30:12.345 gives an alarm at 00:00:00.345 the next
     * day, because milliseconds are not reset.
     */
    private void scheduleStartAlarm(Context context) {
        long t = JS3Model.getPurchasedStateExpired(context);
        if (JS3Model.getPurchasedState(context) == 0 || t <= 0) {
            return;
        }

        Intent i = new Intent(context, QuatefenSdkManageService.class);
        i.setAction(ACTION_INITIALIZE);
        i.putExtra(EXTRA_FROM_ALARM, true);

        PendingIntent pi;
        // With FLAG_NO_CREATE this returns null when no matching PendingIntent exists, so only an
        // earlier alarm is cancelled. On O and later the alarm starts the service through
        // getForegroundService, as the helpers do with startForegroundService.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            pi = PendingIntent.getForegroundService(context, 0, i, PendingIntent.FLAG_NO_CREATE);
        } else {
            pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_NO_CREATE);
        }

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        if (pi != null) {
            am.cancel(pi);
        }

        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            // FLAG_UPDATE_CURRENT creates the PendingIntent or updates the existing one so it
            // carries EXTRA_FROM_ALARM; request code 0 and the same Intent identify the alarm
            // across calls.
            pi = PendingIntent.getForegroundService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(t));
        // 翌日の0時0分0秒に設定する
        c.add(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);

        Log.d("QuatefenSdkManageService", "Set quatefen sdk start alarm at " + c.getTime());
    }

    /**
     * Migration callback. On connect it asks the bound external service whether its SDK is enabled
     * and stops it when enabled, counting a stop result of 0 as stopped. It then marks migration
     * done and posts a new initialize, unless the external SDK was enabled but did not stop. That
     * next initialize takes the activate branch because the preference is now true. A
     * RemoteException before the preference write leaves migration unrecorded.
     */
    private class SdkConnection implements ServiceConnection {

        private boolean connected;

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            IDprofilerService service = IDprofilerService.Stub.asInterface(iBinder);
            connected = true;
            try {
                boolean enabled = service.isSdkEnabled();
                boolean stopped = false;
                if (enabled) {
                    stopped = service.stop() == 0;
                }
                // 移行済みとして記録する
                ContextUtils.getDefaultPrefs(QuatefenSdkManageService.this).edit().putBoolean("pref_success_migration_to_quatefen_sdk", true).apply();
                if (!enabled) {
                    startInitialize(QuatefenSdkManageService.this);
                } else if (stopped) {
                    startInitialize(QuatefenSdkManageService.this);
                }
            } catch (RemoteException e) {
                android.util.Log.e("QuatefenSdkManageService", "error", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            connected = false;
        }
    }

    /**
     * Action and extra keys shared by the static helpers and onHandleIntent; the alarm
     * PendingIntent matches an earlier one on ACTION_INITIALIZE and the component, not on extras.
     */
    private static final String ACTION_INITIALIZE = "ACTION_INITIALIZE";
    private static final String ACTION_SUBMIT_SCHEDULE_LOG = "ACTION_SUBMIT_SCHEDULE_LOG";
    private static final String ACTION_STOP = "ACTION_STOP";
    private static final String ACTION_SET_INITIALIZE_ALARM = "ACTION_SET_INITIALIZE_ALARM";
    private static final String EXTRA_FROM_ALARM = "EXTRA_FROM_ALARM";
    private static final String EXTRA_CALENDAR_ID = "EXTRA_CALENDAR_ID";
    private static final String EXTRA_SCHEDULE_ID = "EXTRA_SCHEDULE_ID";
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_BEGIN = "EXTRA_BEGIN";
    private static final String EXTRA_END = "EXTRA_END";
    private static final String EXTRA_LOCATION = "EXTRA_LOCATION";
    private static final String EXTRA_TIMEZONE = "EXTRA_TIMEZONE";
    private static final String EXTRA_NEED_LAT_LNG = "EXTRA_NEED_LAT_LNG";
    private static final String EXTRA_TAGS = "EXTRA_TAGS";

}
