package com.quatefen.dprofiler.alarm;

import android.content.Context;

/**
 * 再実行可能な処理であることを表すインタフェース
 */
public interface RetryableJob {
    /**
     * 再実行リクエストをスケジュールする
     * @param context Context
     * @param retryCount リトライカウント（リトライ回数は0以上から始まる）
     */
    void scheduleRetry(Context context, int retryCount);
}
