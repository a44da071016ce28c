package com.quatefen.dprofiler.alarm;

import android.content.Context;

/**
 * アラームリクエストをシステムに登録する為のインタフェース
 */
public interface SchedulableJob {
    /**
     * 次回実行時間をスケジュールする。
     * RetryableJobでもあるジョブは初回起動時（retryフラグがfalseの時）のみ登録される。それ以外で呼出しても登録は行われない
     * @param context Context
     */
    void schedule(Context context);

    /**
     * 保存済みの次回実行時刻からアラームを再登録する
     * @param context Context
     */
    void restore(Context context);

    /**
     * システムへの登録をキャンセルする
     * @param context Context
     */
    void cancel(Context context);
}
