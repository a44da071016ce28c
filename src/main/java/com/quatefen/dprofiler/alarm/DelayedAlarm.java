package com.quatefen.dprofiler.alarm;

import android.content.Context;
import android.content.Intent;

/**
 * 遅延待ち処理用アラームジョブインタフェース。 実行時間待ちを行う{@link JobExecutor}実装はこのインタフェースを実装すべきである
 */
public interface DelayedAlarm {
    /** アラーム時刻を伝搬するキー */
    String ALARM_TIME_EXTRA = DelayedAlarm.class.getName() + ".extra.ALARM_TIME";

    /**
     * アラーム実行までの時間待ちを行う
     * @param context Context
     * @param workId ワークId
     * @param intent アラーム実行Intent
     * @param intervalMs 実行インターバル
     * @throws InterruptedException 実行割り込み
     */
    void waitForAlarm(Context context, int workId, Intent intent, long intervalMs) throws InterruptedException;
}
