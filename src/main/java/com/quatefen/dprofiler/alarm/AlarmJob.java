/*
 * Base for alarm-driven jobs. It turns an incoming Intent into job parameters, registers and
 * cancels broadcast alarms aimed at DprofilerReceiver, and computes run times aligned to a fixed
 * phase. An alarm is identified by a work id, used as the PendingIntent request code, together
 * with an action string, so setAlarm and cancelAlarm must be given the same pair to refer to the
 * same alarm. waitForAlarm combines computeNextTime with the alarm time carried in the Intent to
 * block the calling thread.
 */
package com.quatefen.dprofiler.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.quatefen.dprofiler.DprofilerReceiver;
import com.quatefen.dprofiler.database.SdkSettings;
import com.quatefen.dprofiler.database.WorkControl;

import java.text.SimpleDateFormat;

/**
 * アラーム定義
 */
public abstract class AlarmJob implements JobExecutor {
    /** 開始時刻 */
    protected final long startTime;

    /** リトライ時用か否か */
    protected final boolean retry;

    /**
     * コンストラクタ
     * @param retry リトライ用ジョブか否か
     */
    public AlarmJob(boolean retry) {
        this.retry = retry;
        // Captured once at construction; the schedule and scheduleRetry methods shown below
        // compute from it, so an instance kept around still schedules relative to its creation
        // time.
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public IntentReader createParams(Context context, Intent intent) {
        IntentReader params = newParams();
        params.read(intent);
        return params;
    }

    /**
     * ジョブ用のIntentパラメータを生成する
     * @return IntentReader
     */
    protected abstract IntentReader newParams();

    /**
     * アラームをキャンセルする
     * @param context Context
     * @param workId ワークId
     * @param action ジョブ用アクション
     */
    protected static void cancelAlarm(Context context, int workId, String action) {
        Intent intent = new Intent(
                context, DprofilerReceiver.class);
        intent.setPackage(context.getPackageName());
        intent.setAction(action);

        // FLAG_NO_CREATE returns null instead of creating one when nothing matches; matching
        // compares request code, action, component and package but not extras, so an alarm set
        // with any extras is found.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, workId, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
            pendingIntent.cancel();

            new StringBuilder()
                    .append("Cancel alarm.")
                    .append(" workId=").append(workId)
                    .append(" , action=").append(action);
        }
    }

    /**
     * アラームをセットする
     * @param context Context
     * @param workId ワークId
     * @param action ジョブ用アクション
     * @param intentExtras 追加エクストラ
     * @param ms 次回実行時
     */
    protected final void setAlarm(Context context, int workId, String action, Bundle intentExtras, long ms) {
        new StringBuilder()
                .append("Set alarm.")
                .append(" workId=").append(workId)
                .append(" , action=").append(action)
                .append(" , extras=").append(intentExtras)
                .append(" , ms=").append(ms)
                .append(" (")
                .append(SimpleDateFormat.getDateTimeInstance().format(ms))
                .append(")");

        // 各ジョブを起動するアラームをセットする
        Intent intent = new Intent(
                context, DprofilerReceiver.class);
        intent.setPackage(context.getPackageName());
        intent.setAction(action);
        if (intentExtras != null) {
            intent.putExtras(intentExtras);
        }
        // Only DelayedAlarm jobs get the trigger time, and a value already in the caller's extras
        // is kept, so waitForAlarm later reads the time this alarm was set for.
        if (this instanceof DelayedAlarm && !intent.hasExtra(DelayedAlarm.ALARM_TIME_EXTRA)) {
            // アラーム時間を伝搬する
            intent.putExtra(DelayedAlarm.ALARM_TIME_EXTRA, ms);
        }

        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras, so setting
        // the same work id and action again overwrites the earlier alarm rather than adding one.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, workId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // From API 19 plain set may be deferred, so setExact is used there; RTC_WAKEUP treats ms
        // as wall-clock epoch milliseconds and wakes the device.
        if (Build.VERSION.SDK_INT < 19) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                    .set(AlarmManager.RTC_WAKEUP, ms, pendingIntent);
        } else {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                    .setExact(AlarmManager.RTC_WAKEUP, ms, pendingIntent);
        }
    }

    /**
     * アラームをセットする
     * @param context Context
     * @param workId ワークId
     * @param action ジョブ用アクション
     * @param dailyHour 次回実行時
     */
    protected final void setAlarm(Context context, int workId, String action, long dailyHour) {
        // dailyHour is passed through unchanged as the absolute epoch-millisecond trigger time,
        // with no extras.
        setAlarm(context, workId, action, null, dailyHour);
    }

    public void waitForAlarm(Context context, int workId, Intent intent, long intervalMs) throws InterruptedException {
        long nextIntervalStart = -1L;
        // The time propagated in the Intent wins; the stored next work time is consulted only when
        // the extra is absent, and a negative value from either skips the wait.
        if (intent.hasExtra(DelayedAlarm.ALARM_TIME_EXTRA)) {
            nextIntervalStart = intent.getLongExtra(DelayedAlarm.ALARM_TIME_EXTRA, -1L);
        } else {
            WorkControl workControl = WorkControl.findByWorkId(context, workId);
            if (workControl != null && workControl.nextWorkTime != null) {
                nextIntervalStart = workControl.nextWorkTime;
            }
        }
        if (nextIntervalStart < 0L) {
            // アラーム時間が判別できなければ処理を継続
            return;
        }

        // 次々回インターバル開始時刻まで、最大でインターバル分だけ待機する
        long now = System.currentTimeMillis();
        // Example with intervalMs 100, phase 0, alarm time 200 and now 205: the following slot is
        // computeNextTime(300) = 300, so the thread sleeps min(100, 95) = 95 ms; if now is past
        // that slot no sleep happens.
        long nextNextIntervalStart = computeNextTime(context, nextIntervalStart + intervalMs, intervalMs);
        if (nextNextIntervalStart > now) {
            Thread.sleep(Math.min(intervalMs, nextNextIntervalStart - now));
        }
    }

    /**
     * 次回実行時間を求める
     * @param context Context
     * @param nextIntervalStart 次回処理補正なし期待値
     * @param intervalMs 実行インターバル
     * @return 補正後の次回時間
     */
    protected static long computeNextTime(Context context, long nextIntervalStart, long intervalMs) {
        // 基準時刻をインターバルで割った余り
        long nextIntervalStartRem = ((SdkSettings.getRepresentativeAppInstall(context)) % intervalMs);

        // Java's % keeps the dividend's sign, and intervalMs must be nonzero or it throws
        // ArithmeticException. Otherwise the result is the earliest time at or after
        // nextIntervalStart sharing the remainder: interval 100, remainder 30, input 250 gives
        // ceil(220/100) = 3, so 330; input 230 gives exactly 2, so 230.
        if (nextIntervalStartRem < 0L) {
            // 余りが負であればインターバルを加算する
            return nextIntervalStart + intervalMs;
        } else {
            // 余りの位相に揃えた、指定時刻以降で最も近い時刻を求める
            return Double.valueOf(
                    Math.ceil(
                            (nextIntervalStart - (double) nextIntervalStartRem) / intervalMs
                    )
                    * intervalMs
                    + nextIntervalStartRem).longValue();
        }
    }
}
