/*
 * Keeps one exact wake-up alarm aimed at the earliest row in the work queue, and adds rows to that
 * queue. The schedule methods turn an action string into a queue row through enqueue. refreshAlarm
 * then reads the queue and arms, fires or cancels the alarm that targets JPSReceiver. dispatchDue
 * walks every row, re-enqueues due tags with their next time and makes sure a daily entry exists.
 * refreshAlarm needs both the started and allowed flags from SdkPreferences and cancels the alarm
 * when either is off; processDue needs the started flag.
 */
package com.quatefen.platform.jortesdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

public class AlarmScheduler {

    private static AlarmScheduler instance;

    /**
     * Lazily creates the one instance under the class lock, checking again inside the lock so two
     * racing callers cannot both construct it.
     */
    public static AlarmScheduler getInstance() {
        if (AlarmScheduler.instance == null) {
            synchronized (AlarmScheduler.class) {
                if (AlarmScheduler.instance == null) {
                    AlarmScheduler.instance = new AlarmScheduler();
                }
            }
        }
        return AlarmScheduler.instance;
    }

    /**
     * Adds a queue row through WorkQueueStore with the last flag false, unlike processDue which
     * passes true, and returns the inserted row id.
     */
    static long enqueue(Context context,
                        String action, long time, long interval, int maxCount, long intervalMillis) {
        long insertedId = SdkDataStores.WorkQueueStore.enqueue(context,
                action, time, interval, maxCount, intervalMillis, false);
        return insertedId;
    }

    /**
     * Returns true once the alarm is armed or the due broadcast is sent. Returns false when there
     * is no AlarmManager, when the SDK is stopped or disallowed, or when the query gives no
     * cursor.
     */
    static boolean refreshAlarm(Context context) {
        long currentTimeMillis = System.currentTimeMillis();

        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return false;
        }

        boolean started = SdkPreferences.isStarted(context);
        boolean allowed = SdkPreferences.isAllowed(context);
        // Both flags must be on, or any armed alarm is cancelled. Intent extras take no part in
        // PendingIntent matching, so an alarm_time of 0 still finds an alarm set for any time, as
        // long as request code 1 matches.
        if (!(started && allowed)) {
            PendingIntent cancelIntent =
                    PendingIntent.getBroadcast(context, 1, createAlarmIntent(context, 0),
                            PendingIntent.FLAG_NO_CREATE);
            if (cancelIntent != null) {
                cancelPending(alarmManager, cancelIntent);
            }
            return false;
        }

        // Only rows up to 25 hours ahead are asked for: 1000 × 60 × 60 × 25 = 90,000,000 ms past
        // now.
        Cursor cursor = SdkDataStores.WorkQueueStore.queryDue(context,
                new String[] {
                        "_id", "schedule_time", "tag"
                },
                currentTimeMillis + (1000L * 60 * 60 * 25));
        if (cursor == null) {
            return false;
        }

        Object[] args;

        // Long.MAX_VALUE means nothing was found; the loop keeps the first row whose time is below
        // it and stops there.
        long scheduledTime = Long.MAX_VALUE;
        long nextId = -1;
        String action = null;
        try {
            while (cursor.moveToNext()) {
                scheduledTime = cursor.getLong(1);
                if (scheduledTime < Long.MAX_VALUE) {
                    nextId = cursor.getLong(0);
                    action = cursor.getString(2);
                    break;
                }
            }
        } finally {
            cursor.close();
        }

        Intent intent = createAlarmIntent(context, scheduledTime);
        // Any previous alarm is dropped first, so at most one is pending under request code 1.
        PendingIntent cancelIntent = PendingIntent.getBroadcast(context, 1, intent,
                PendingIntent.FLAG_NO_CREATE);
        if (cancelIntent != null) {
            cancelPending(alarmManager, cancelIntent);
        }

        // With no usable row, the alarm still wakes 24 hours (86,400,000 ms) from now so the queue
        // gets checked again.
        if (nextId < 0) {
            scheduledTime = currentTimeMillis + (1000L * 60 * 60 * 24);
        }

        // A time already reached is not handed to AlarmManager; the receiver gets the broadcast at
        // once and no alarm stays armed.
        if (scheduledTime <= currentTimeMillis) {
            context.sendBroadcast(intent);
            args = new Object[] { action };
        } else {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // From KitKat on, set() may be batched and delivered late, so setExact keeps the
            // wake-up at the chosen time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, scheduledTime, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, scheduledTime, pendingIntent);
            }

            args = new Object[] { scheduledTime, action };
        }
        return true;
    }

    /**
     * Builds an explicit intent for JPSReceiver in this package. refreshAlarm, cancelAlarm and the
     * disabled branch all build it the same way, which is what lets their PendingIntent lookups
     * match.
     */
    private static Intent createAlarmIntent(Context context, long time) {
        Intent intent = new Intent(context, JPSReceiver.class);
        intent.setPackage(context.getPackageName());
        intent.putExtra("alarm_time", time);
        return intent;
    }

    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        PendingIntent cancelIntent = PendingIntent
                .getBroadcast(context, 1, createAlarmIntent(context, System.currentTimeMillis()),
                        PendingIntent.FLAG_NO_CREATE);
        if (cancelIntent != null) {
            cancelPending(alarmManager, cancelIntent);
        }
    }

    /**
     * Cancels the alarm and then the PendingIntent itself, so a later FLAG_NO_CREATE lookup
     * returns null instead of a stale handle.
     */
    private static void cancelPending(AlarmManager alarmManager,
            PendingIntent cancelIntent) {
        alarmManager.cancel(cancelIntent);
        cancelIntent.cancel();
    }

    /**
     * Only the action string of this intent is used, as the queue row's tag.
     */
    private static Intent createActionIntent(Context context, String action) {
        Intent actionIntent = new Intent(context, JPSCoreService.class);
        actionIntent.setPackage(context.getPackageName());
        actionIntent.setAction(action);
        return actionIntent;
    }

    /**
     * Repeats every 86,400,000 ms (24 hours), with maxCount 3 and intervalMillis 600,000 (ten
     * minutes).
     */
    static void scheduleDaily(Context context, long dailyTimeMillis) {
        long interval = 1000L * 60 * 60 * 24;
        enqueue(context,
                createActionIntent(context,
                        "com.quatefen.platform.jortesdk.action.DAILY").getAction(),
                dailyTimeMillis,
                interval,
                3,
                600000L);
    }

    /**
     * Uses the same limits as the daily entry but with an interval of 0.
     */
    public static void scheduleSendUserAttributes(Context context, long nextProcessTime) {
        enqueue(context,
                createActionIntent(context,
                        "com.quatefen.platform.jortesdk.action.SEND_USER_ATTRIBUTES").getAction(),
                    nextProcessTime,
                0L,
                3,
                600000L);
    }

    public static void scheduleMigration(Context context, long nextProcessTime) {
        enqueue(context,
                createActionIntent(context,
                        "com.quatefen.platform.jortesdk.action.MIGRATION").getAction(),
                nextProcessTime,
                0L,
                3,
                600000L);
    }

    /**
     * Returns false when processDue gives up. DAILY counts as present if processDue found it
     * pending in the future or re-enqueued it; otherwise a fresh daily entry is enqueued at
     * nowMillis.
     */
    public static boolean dispatchDue(Context context, long nowMillis) {
        Set<String> actions = new HashSet<>();
        if (!processDue(context, nowMillis, actions)) {
            return false;
        }
        if (!actions.contains("com.quatefen.platform.jortesdk.action.DAILY")) {
            scheduleDaily(context, nowMillis);
        }
        return true;
    }

    /**
     * Collects in actions each tag that is still pending or was re-enqueued here. A tag is handled
     * at most once, by its first row in cursor order.
     */
    private static boolean processDue(Context context, long now, Set<String> actions) {
        boolean sdkEnable = SdkPreferences.isStarted(context);
        if (!sdkEnable) {
            return false;
        }
        Cursor cursor = SdkDataStores.WorkQueueStore.queryAll(context, SdkDataStores.WorkQueueStore.PROJECTION);
        if (cursor == null) {
            return false;
        }
        try {
            while (cursor.moveToNext()) {
                // Columns are read by position, so WorkQueueStore.PROJECTION must keep this order.
                long rowId =         cursor.getLong(0);
                final String action =     cursor.getString(1);
                final long scheduleTime = cursor.getLong(2);
                final long interval =cursor.getLong(3);
                final int stat =     cursor.getInt(5);
                final int maxTries = cursor.getInt(7);
                final int tries =    cursor.getInt(8);
                final long milli =  cursor.getLong(9);

                if (actions.contains(action)) {
                    Object[] args = { action };
                    continue;
                }
                // Future rows with a status below 4 are left alone, but they still mark their tag
                // as pending.
                if (scheduleTime > now && stat < 4) {
                    Object[] args = { scheduleTime, action };
                    actions.add(action);
                    continue;
                }
                if (stat < 4) {
                    int queued = SdkDataStores.WorkQueueStore.countQueued(context, action);
                    // A due row whose tag has no queued entries is skipped without marking the
                    // tag, so a later row with the same tag may still be handled.
                    if (queued <= 0) {
                        Object[] args = { action };
                        continue;
                    }
                }
                // Rows that reach here have a status of 4 or higher, or are due and have queued
                // entries. Each gets its next time from nextScheduleTime and is enqueued with the
                // last flag true.
                long next = SdkDataStores.WorkQueueStore.nextScheduleTime(now, scheduleTime, interval);
                long result = SdkDataStores.WorkQueueStore.enqueue(context,
                        action,	next, interval, maxTries, milli, true);
                Object[] args = { result, action, scheduleTime, next};
                actions.add(action);
            }
        } finally {
            cursor.close();
        }
        return true;
    }

    static void scheduleEnvironmentCheck(Context context, long nextProcessTime) {
        enqueue(context,
            createActionIntent(context,
                "com.quatefen.platform.jortesdk.action.CHECK_ENVIRONMENT").getAction(),
            nextProcessTime,
            0L,
            3,
            600000L);
        // Re-arms the alarm at once so the new entry counts, provided it falls within
        // refreshAlarm's 25-hour window.
        refreshAlarm(context);
    }
}
