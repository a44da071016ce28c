/*
 * Schedules the user-attribute sending alarm from the caller-set current time, and does nothing
 * when isAllowed is false.
 */
package com.quatefen.platform.jortesdk.task;

import android.content.Context;

import com.quatefen.platform.jortesdk.AlarmScheduler;

/**
 * 日次タスク
 * <dl>
 *     <dt>目的</dt>
 *     <dd>定期的なタスクのエントリポイント</dd>
 *     <dt>動作概要</dt>
 *     <dd>ユーザ属性送信のアラームを設定</dd>
 * </dl>
 */
final class DailyTask extends AbstractTask {
    @Override
    protected final int doWork(Context context) {
        if (!isAllowed(context)) {
            // Returns the same 2 as a completed run, so callers cannot tell a skipped run from a
            // finished one.
            return 2;
        }
        long currentTime = super.getCurrentTime();
        AlarmScheduler.getInstance().scheduleSendUserAttributes(context, currentTime);
        return 2;
    }
}
