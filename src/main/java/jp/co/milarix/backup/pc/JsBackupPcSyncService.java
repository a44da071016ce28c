/*
 * Runs as a started Android service that listens on UDP for a PC's sync request and answers it
 * once the PC-link server is running. Each start command, and each screen-on broadcast, closes the
 * previous UdpManager and checks isAutoSyncAvailable and the runtime permissions. It then opens a
 * new UdpManager and starts its receive thread, and sends a broadcast beacon when asked. An
 * accepted sync packet starts the server and begins observing its RunningStatus;
 * onRunningStatusChanged records the server's IP and port, which go back to the PC in an ACK. An
 * ACK from the PC stops the beacon, and mUdpManager is only replaced inside blocks synchronized on
 * the service.
 */
package jp.co.milarix.backup.pc;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import jp.co.milarix.com.android.calendarcommon.EventRecurrence;

import java.io.IOException;
import java.net.DatagramPacket;
import java.text.ParseException;
import java.util.TimeZone;

import jp.co.milarix.backup.service.BaseService;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.schema.WifiSchedule;
import jp.co.milarix.backup.pc.provider.JsBackupPcPrefProvider;
import jp.co.milarix.backup.ui.activities.CommonMessageDialogActivity;
import jp.co.milarix.backup.ui.activities.pc.PcSsidSettingDialogActivity;
import jp.co.milarix.backup.util.RuntimePermissionUtil;
import jp.co.milarix.recurrence.RecurrenceIterator;
import jp.co.milarix.recurrence.RecurrenceRules;
import jp.co.milarix.util.AddressFormatter;
import jp.co.milarix.util.PreferenceUtil;

/**
 * PC自動連携待ち受けのサービス。
 *
 */
public class JsBackupPcSyncService extends BaseService
        implements JsBackupPcServerManager.RunningStatusObserver {
    final static String TAG = JsBackupPcSyncService.class.getSimpleName();
    /**
     * Boolean extra read by onStartCommand; when true, the newly created UdpManager also
     * broadcasts a beacon.
     */
    private static final String EXTRA_IS_SEND_UDP = "extra_is_send_udp";
    /**
     * Threshold compared with the raw EXTRA_LEVEL value in checkBattery; below it, auto sync is
     * refused unless the device is charging.
     */
    private static final int BATTERY_LEVEL = 30;

    /**
     * The current UDP endpoint, replaced each time listening restarts; the receive thread's
     * callbacks read it again on every packet, so they always use whichever manager is current.
     */
    UdpManager mUdpManager = null;

    /**
     * Server address and port from the last status report whose isStartServer was false; while
     * mLocalIP is still null, sync packets are not answered with an ACK.
     */
    String mLocalIP;
    int mLocalPort;

    /**
     * Status watcher created in onCreate and released in onDestroy; startServer starts observing
     * it, and onRunningStatusChanged stops observing once it has captured the endpoint.
     */
    private JsBackupPcServerManager.RunningStatus mRunningStatus;

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound, so binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        mRunningStatus = JsBackupPcServerManager.newRunningStatus();
        mRunningStatus.addObserver(this);

        // Only screen-on events are watched; each one makes mReceiver restart listening and always
        // send a beacon.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(mReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // A null intent carries no start request to act on, so the service stops itself.
            stopSelf();
        } else {
            // Udp設定
            synchronized (this) {
                // The old socket must be closed before the new UdpManager binds the same fixed
                // port, or the new DatagramSocket fails; closing it also ends the old receive
                // thread.
                if (mUdpManager != null) {
                    mUdpManager.stopListen();
                }
                // PC自動連携が許可されているか確認する
                if (!isAutoSyncAvailable()) {
                    // When conditions fail, listening stays stopped but the service itself keeps
                    // running.
                    return START_NOT_STICKY;
                }
                // 必要な権限が全て許可されているか確認する。許可されていなければ権限の許可が必要な旨の通知を表示して終了する。
                RuntimePermissionUtil.PermissionResult permManager = RuntimePermissionUtil.checkPermissions(getApplication());
                if (!permManager.isAllGranted()) {
                    // Without all permissions no socket is opened; the user is only shown a
                    // notification.
                    showRequirePermissionNotification();
                } else {
                    try {
                        // Only this constructor can throw the IOException; if it does, the field
                        // keeps the previous manager, whose socket is already closed.
                        this.mUdpManager = new UdpManager(getApplicationContext());
                        this.startListen();
                        boolean isSendUdp = intent.getBooleanExtra(EXTRA_IS_SEND_UDP, false);
                        if (isSendUdp) {
                            mUdpManager.startSendBeacon();
                        }
                    } catch (IOException e) {
                        Log.w(TAG, "failed to create UdpManager");
                    }
                }
            }
        }

        // Not sticky, so after being killed the service is not recreated with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);

        // Closing the socket ends the receive thread and makes any further beacon sends fail.
        synchronized (this) {
            if (mUdpManager != null) {
                mUdpManager.stopListen();
            }
        }

        mRunningStatus.removeObserver(this);
    }

    /**
     * Synchronized on the service, the same lock used everywhere mUdpManager is assigned. The
     * listener's callbacks run on UdpManager's receive thread, not the main thread.
     */
    final synchronized void startListen() {
        if (mUdpManager != null) {
            mUdpManager.startListen(new UdpManager.OnReceiveListener() {
                @Override
                public void onReceiveSync(DatagramPacket datagramPacket) {
                    Log.i(TAG, "received Sync");
                    // Conditions are checked again for every sync packet, because battery, Wi-Fi
                    // and schedule may have changed since listening began.
                    if (isAutoSyncAvailable()) {
                        // 必要な権限が全て許可されているか確認する。許可されていなければ権限の許可が必要な旨の通知を表示して終了する。
                        RuntimePermissionUtil.PermissionResult permManager = RuntimePermissionUtil.checkPermissions(getApplication());
                        if (!permManager.isAllGranted()) {
                            showRequirePermissionNotification();
                        } else {
                            startServer();
                            // The ACK needs the server endpoint, so until a status report has set
                            // mLocalIP, a sync only starts the server and gets no reply.
                            if (mLocalIP != null) {
                                try {
                                    if (mUdpManager != null) {
                                        // The reply goes to the sender's address and carries this
                                        // device's server IP and port as its payload.
                                        mUdpManager.sendAck(datagramPacket.getAddress(), mLocalIP, mLocalPort);
                                    }
                                } catch (IOException e) {
                                    Log.w(TAG, "failed to send ACK");
                                }
                            }
                        }
                    }
                }

                @Override
                public void onReceiveAck(DatagramPacket datagramPacket) {
                    Log.i(TAG, "received Ack");
                    if (mUdpManager != null) {
                        // Only sets the stop flag; the beacon loop checks it before each send.
                        mUdpManager.stopSendBeacon();
                    }
                }
            });
        }
    }

    /**
     * With a network connection, starts the PC-link server and begins observing its status so that
     * onRunningStatusChanged can capture the endpoint; without one, any running server is shut
     * down.
     */
    final void startServer() {
        if (PreferenceUtil.isNetworkConnected(getApplicationContext())) {
            JsBackupPcServerManager.startServer(getApplicationContext());
            mRunningStatus.startObserve(getApplicationContext());
        } else {
            JsBackupPcServerManager.shutdownServer(getApplicationContext());
        }
    }

    @Override
    public void onRunningStatusChanged(RunningStatusData status) {
        if (status != null) {
            if (!status.isStartServer) {
                mLocalPort = status.endpoint.getPort();
                // The raw address bytes are formatted into a text IP for the ACK payload.
                mLocalIP = AddressFormatter.format(status.endpoint.getAddress().getAddress());

                try {
                    // Failing to stop observing does not undo the captured endpoint; the error is
                    // swallowed.
                    mRunningStatus.stopObserve(getApplicationContext());
                } catch (Exception e) {
                    // 監視の破棄に失敗したが、いちいちユーザに伝えない。
                }
            }
        }
    }

    /**
     * Starting an already running service delivers another onStartCommand, which closes and
     * reopens the UDP socket; isSendUdp decides whether a beacon is broadcast.
     */
    public static void startPcAutomationService(final Context context, boolean isSendUdp) {
        Intent intent = new Intent(context, JsBackupPcSyncService.class);
        intent.putExtra(EXTRA_IS_SEND_UDP, isSendUdp);
        context.startService(intent);
    }

    public static void stopPcAutomationService(final Context context) {
        Intent intent = new Intent(context, JsBackupPcSyncService.class);
        context.stopService(intent);
    }

    /**
     * Returns at the first failing check, in this order: battery, the is_autosync_for_pc flag,
     * sync_status equal to 2, the SSID list, a sync folder, then the recurrence schedule. A
     * missing flag row counts as false and a missing status row as -1.
     */
    final boolean isAutoSyncAvailable() {
        // バッテリーチェック
        if (!checkBattery(BATTERY_LEVEL)) {
            return false;
        }

        Uri uri = JsBackupPcPrefProvider.getUriFor("is_autosync_for_pc");

        boolean isautosync = false;
        Cursor c = null;
        try {
            c = getApplication().getContentResolver().query(uri, null, null, null, null);
            if (c != null && c.moveToNext()) {
                // Boolean.valueOf is true only for the text "true", ignoring case, so a null or
                // any other stored value reads as disabled.
                isautosync = Boolean.valueOf(c.getString(c.getColumnIndex("preferences_value_boolean")));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        if (!isautosync) {
            return false;
        }

        int status = -1;
        uri = JsBackupPcPrefProvider.getUriFor("sync_status");

        //同期ステータスの確認
        try {
            c = getApplication().getContentResolver().query(uri, null, null, null, null);
            if (c != null && c.moveToNext()) {
                // A null or non-numeric stored value makes Integer.valueOf throw
                // NumberFormatException, which leaves this method.
                status = Integer.valueOf(c.getString(c.getColumnIndex("preferences_value_int")));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Every status other than 2, including the -1 default, blocks sync.
        if (status != 2) {
            return false;
        }

        // If the settings row is missing, these defaults stay in place, and the empty folder path
        // then makes the method return false.
        long schedule_start = 0;
        String schedule_rule = null;
        int schedule_interval = 0;
        String ssid = null;
        String sync_folder_path = null;
        //スケジュール確認
        uri = JsBackupPcPrefProvider.getUriFor("sync_settings");
        try {
            ContentResolver resolver = getContentResolver();
            if (resolver == null) {
                return false;
            }
            c = resolver.query(uri, null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    schedule_start = c.getLong(
                            c.getColumnIndex(WifiSchedule.dtStart.name));
                    schedule_rule = c.getString(
                            c.getColumnIndex(WifiSchedule.rrule.name));
                    schedule_interval = c.getInt(
                            c.getColumnIndex(WifiSchedule.timeAfter.name));
                    ssid = c.getString(
                            c.getColumnIndex(WifiSchedule.ssid.name));
                    sync_folder_path = c.getString(
                            c.getColumnIndex(WifiSchedule.syncPath.name));
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        //SSID
        boolean isSyncAvailableNetwork = true;
        // An empty SSID setting allows any network. Otherwise the connected SSID must exactly
        // equal one entry of the split list, and having no connected SSID fails at once.
        if (!TextUtils.isEmpty(ssid)) {
            isSyncAvailableNetwork = false;
            String[] ssid_arr = PcSsidSettingDialogActivity.splitSsids(ssid);
            String current_ssid = PcSsidSettingDialogActivity.getConnectedSsid(getApplicationContext());
            if (TextUtils.isEmpty(current_ssid)) {
                return false;
            }

            for (String item : ssid_arr) {
                if (item.equals(current_ssid)) {
                    isSyncAvailableNetwork = true;
                    break;
                }
            }
        }

        if (!isSyncAvailableNetwork) {
            return false;
        }

        // 同期フォルダを持っているかどうか.
        if (TextUtils.isEmpty(sync_folder_path)) {
            return false;
        }

        // 頻度が4かつ間隔が24時間のルールは常に同期可能
        if (schedule_rule != null) {
            EventRecurrence rule = new EventRecurrence();
            rule.parse(schedule_rule);
            if (rule.freq == 4 &&
                    schedule_interval == 24) {
                return true;
            }
        }

        //時間判定
        try {
            // Each occurrence of the rule opens a window of schedule_interval hours. The first
            // occurrence whose window end is not before now decides, and sync is allowed if now
            // has reached that occurrence. Example: daily at 09:00 with interval 2; at 10:30, the
            // 09:00 window ends at 11:00, which is at or after now, and now is past 09:00, so
            // true; at 12:00 that window has closed, the next occurrence is tomorrow at 09:00, so
            // false.
            long now = System.currentTimeMillis();
            //間隔設定を時間に変換
            long interval_hour = (long) schedule_interval * 60 * 60 * 1000;
            //定期時刻Iteratorの取得
            RecurrenceIterator it =
                    RecurrenceRules.createIterator(
                            RecurrenceRules.buildRecurrenceString(
                                    schedule_rule, //定期文字列
                                    (String) null,
                                    null,
                                    null),
                            schedule_start,
                            TimeZone.getDefault().getID());

            // If the iterator runs out before reaching a window that ends at or after now, the
            // result stays false.
            boolean ret = false;
            while (it.hasNext()) {
                long next_time = it.next();
                if ((next_time + interval_hour) >= now) {
                    ret = (now >= next_time);
                    break;
                }
            }

            return ret;
        } catch (ParseException e) {
            // A rule that cannot be parsed ends the check with an unchecked exception instead of a
            // false result.
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED intent by registering a null receiver, so nothing
     * stays registered. No sticky intent counts as enough battery. With limit 30: level 25 while
     * discharging gives false, and level 25 while charging gives true.
     */
    private boolean checkBattery(int limit) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);

        Intent intent = getApplicationContext().registerReceiver(null, filter);

        if (intent == null) {
            return true;
        }

        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);

        if (status != BatteryManager.BATTERY_STATUS_CHARGING && level < limit){
            return false;
        }

        return true;
    }

    /**
     * 画面点灯時にUDPの待ち受けを再開し、ビーコンを送信する。
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Same restart sequence as onStartCommand, except that a beacon is always sent. It runs on
        // the main thread and locks the service instance, so it cannot interleave with
        // onStartCommand, onDestroy or startListen.
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (JsBackupPcSyncService.this) {
                if (mUdpManager != null) {
                    mUdpManager.stopListen();
                }
                // PC自動連携が許可されているか確認する
                if (!isAutoSyncAvailable()) {
                    return;
                }
                // 必要な権限が全て許可されているか確認する。許可されていなければ権限の許可が必要な旨の通知を表示して終了する。
                RuntimePermissionUtil.PermissionResult permManager = RuntimePermissionUtil.checkPermissions(getApplication());
                if (!permManager.isAllGranted()) {
                    showRequirePermissionNotification();
                } else {
                    try {
                        mUdpManager = new UdpManager(getApplicationContext());
                        startListen();
                        mUdpManager.startSendBeacon();
                    } catch (IOException e) {
                        Log.w(TAG, "failed to create UdpManager");
                    }
                }
            }
        }
    };

    /**
     * 権限の許可が必要な旨の通知を表示する。
     */
    final void showRequirePermissionNotification() {
        // Builds the intent for a non-cancelable caution dialog with a close button, which tells
        // the user that auto sync needs permissions.
        Intent notificationIntent = new Intent(getApplication(), CommonMessageDialogActivity.class);
        notificationIntent.putExtra("dialog_id", 162);
        notificationIntent.putExtra("cancelable", false);
        notificationIntent.putExtra("title_res_id", R.string.title_caution);
        notificationIntent.putExtra("message_res_id", R.string.message_require_pc_auto_sync_permission);
        notificationIntent.putExtra("has_negative_button_res_id", R.string.button_close);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT allows this PendingIntent to be sent only once.
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(getApplication(), 0, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT);

        // A failure to post the notification is swallowed, so permission checks never throw from
        // here.
        try {
            PreferenceUtil.showNotification(getApplication(), 20000007,
                    getString(R.string.message_notification_require_auto_sync_permission),
                    getString(R.string.message_notification_require_auto_sync_permission),
                    true,
                    notificationPendingIntent);
        } catch (Exception e) {
        }
    }
}
