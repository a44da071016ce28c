/*
 * Base for jobs that can be rescheduled after failure; RetryParams carries the retry count read
 * from the Intent.
 */
package com.quatefen.dprofiler.alarm;

import android.content.Intent;
import android.os.Bundle;

/**
 * 再試行型アラームジョブ定義
 */
public abstract class RetryJob extends AlarmJob implements RetryableJob {
    /**
     * コンストラクタ
     * @param retry 再試行ジョブか否か
     */
    public RetryJob(boolean retry) {
        super(retry);
    }

    /**
     * リトライパラメータ
     */
    public static class RetryParams implements IntentReader {
        /** リトライカウント */
        public int retryCount;

        @Override
        public void read(Intent intent) {
            Bundle extras = intent == null ? null : intent.getExtras();
            // A null Intent, null extras or a missing "retry_count" key all leave retryCount at 0.
            if (extras == null) {
                return;
            }
            retryCount = extras.getInt("retry_count", 0);
        }
    }
}
