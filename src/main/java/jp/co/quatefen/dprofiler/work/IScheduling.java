package jp.co.quatefen.dprofiler.work;

import android.content.Context;

/**
 * Alarm lifecycle for scheduled work; every operation needs a Context.
 */
public interface IScheduling {

    /**
     * alarmの再設定
     * @param context
     */
    public void rescheduleAlarm(Context context);

    /**
     * 次回の alarm設定
     * @param context
     */
    public void setNextAlarm(Context context);

    /**
     * alarm解除
     * @param context
     */
    public void dismissAlarm(Context context);

}
