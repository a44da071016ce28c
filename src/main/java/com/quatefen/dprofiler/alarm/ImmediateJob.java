/*
 * Base for jobs whose retry flag is fixed to false; EmptyParams reads nothing from the Intent.
 */
package com.quatefen.dprofiler.alarm;

import android.content.Intent;

/**
 * リトライを行わないアラームジョブ定義
 */
public abstract class ImmediateJob extends AlarmJob {
    /**
     * コンストラクタ
     */
    public ImmediateJob() {
        super(false);
    }

    /**
     * パラメータなしのIntentReader
     */
    public static class EmptyParams implements IntentReader {
        @Override
        public void read(Intent intent) {
            // NOP
        }
    }
}
