/*
 * Cancels the periodic jobs by building one fresh default-constructed instance of each listed
 * JobExecutor and calling cancel on those that implement SchedulableJob. The instances exist only
 * for this call and are not kept.
 */
package com.quatefen.dprofiler.alarm;

import android.content.Context;

import com.quatefen.dprofiler.work.PersonalizeAdsWork2;

/**
 * 定期ジョブを一括操作するクラス
 */
public final class JobRegistry {

    /**
     * 定期ジョブをすべてキャンセルする
     * @param context Context
     */
    public static void cancelAll(final Context context) {
        final JobExecutor[] jobs = new JobExecutor[] {
                new com.quatefen.dprofiler.work.ScheduleLogJob(),
                new com.quatefen.dprofiler.work.DataTransmitJob(),
                new com.quatefen.dprofiler.work.DailyJob(),
                new com.quatefen.dprofiler.work.ContentLogJob(),
                new com.quatefen.dprofiler.work.LocationTransmitTask(),
                new com.quatefen.dprofiler.work.AttributesJob(),
                new PersonalizeAdsWork2()
        };

        // 定期ジョブをすべてキャンセルする
        for (JobExecutor job: jobs) {
            // Jobs that are not SchedulableJob are skipped; DataTransmitJob, shown here without
            // that interface, is one of them.
            if (job instanceof SchedulableJob) {
                SchedulableJob schedulable = (SchedulableJob) job;
                schedulable.cancel(context);
            }
        }
    }
}
