package com.quatefen.platform.jortesdk;

import android.app.Application;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.quatefen.platform.jortesdk.task.Task;
import com.quatefen.platform.jortesdk.task.TaskFactory;

import java.util.concurrent.TimeoutException;

/**
 * SDKの作業キューを実行するサービス.
 * <p>
 * {@link JPSReceiver} が受けたアラームやアクションで起動され、予定時刻の来た作業を
 * {@link TaskFactory} のタスクで実行し、次のアラームを設定します。
 * </p>
 */
public class JPSCoreService extends IntentService {

    /** タスクの結果: 完了 */
    private static final int RESULT_DONE = 2;

    public JPSCoreService() {
        super("JPSCoreService");
    }

    /**
     * インテントの処理をサービスに依頼します。
     */
    static void handle(Context context, Intent intent) {
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Context context = getApplicationContext();
        if (!SdkPreferences.isStarted(context)) {
            return;
        }
        DprofilerServiceConnection connection = new DprofilerServiceConnection();
        Application application = getApplication();
        try {
            connection.connect(application);
            try {
                connection.awaitState(ConnectionState.CONNECTED);
            } catch (TimeoutException e) {
                // Tasks check the service themselves and skip their work without it.
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            runDueTasks(context, intent, connection);
        } finally {
            if (connection.connectionState != ConnectionState.DISCONNECTED) {
                connection.disconnect(application);
            }
        }
        AlarmScheduler.refreshAlarm(context);
    }

    private void runDueTasks(Context context, Intent intent, DprofilerServiceConnection connection) {
        long now = System.currentTimeMillis();
        Cursor cursor = SdkDataStores.WorkQueueStore.queryDue(context,
                SdkDataStores.WorkQueueStore.PROJECTION, now);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String action = cursor.getString(1);
                long scheduleTime = cursor.getLong(2);
                long interval = cursor.getLong(3);
                int retryMax = cursor.getInt(7);
                int retryNum = cursor.getInt(8);
                long retryInterval = cursor.getLong(9);

                Task task = TaskFactory.create(action);
                ContentValues values = new ContentValues();
                if (task == null) {
                    values.put("status", SdkDataStores.WorkQueueStore.STATUS_FAILED);
                    SdkDataStores.WorkQueueStore.update(context, id, values);
                    continue;
                }
                values.put("status", SdkDataStores.WorkQueueStore.STATUS_RUNNING);
                SdkDataStores.WorkQueueStore.update(context, id, values);

                task.setService(connection.getService());
                task.setStartTime(scheduleTime).setCurrentTime(now).setLastRunTime(now);
                int result = task.run(context, intent);

                values = new ContentValues();
                values.put("result", result);
                if (result == RESULT_DONE) {
                    values.put("status", SdkDataStores.WorkQueueStore.STATUS_DONE);
                    SdkDataStores.WorkQueueStore.update(context, id, values);
                    if (interval > 0L) {
                        // Periodic work: the next run is queued in place of this one.
                        SdkDataStores.WorkQueueStore.enqueue(context, action,
                                SdkDataStores.WorkQueueStore.nextScheduleTime(now, scheduleTime, interval),
                                interval, retryMax, retryInterval, true);
                    }
                } else if (retryNum + 1 < retryMax) {
                    values.put("status", SdkDataStores.WorkQueueStore.STATUS_QUEUED);
                    values.put("retry_num", retryNum + 1);
                    values.put("schedule_time", now + retryInterval);
                    SdkDataStores.WorkQueueStore.update(context, id, values);
                } else {
                    values.put("status", SdkDataStores.WorkQueueStore.STATUS_FAILED);
                    values.put("retry_num", retryNum + 1);
                    SdkDataStores.WorkQueueStore.update(context, id, values);
                }
            }
        } finally {
            cursor.close();
        }
    }
}
