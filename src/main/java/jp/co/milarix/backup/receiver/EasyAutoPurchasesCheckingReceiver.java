/*
 * Runs a self-renewing alarm loop for purchase checking. Each alarm broadcast reaches onReceive,
 * which stops everything once the limit date from Util has passed. Otherwise it starts the
 * checking service in the foreground when the stored purchase state is 1 or 2, then calls schedule
 * to set the next alarm. schedule and cancelSchedule build the same Intent, action and request
 * code 0, so cancelSchedule finds the alarm that schedule set, and getNextTime supplies its
 * trigger time.
 */
package jp.co.milarix.backup.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import jp.co.milarix.backup.service.EasyAutoPurchasesCheckingService;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.util.Util;

public class EasyAutoPurchasesCheckingReceiver extends BroadcastReceiver {

    private static final String TAG = EasyAutoPurchasesCheckingReceiver.class.getSimpleName();

    /**
     * Built anew on each onReceive call and not read anywhere else in this class.
     */
    private JS3Model mJs3Model;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // This check comes first, and the return skips schedule(), so once the limit passes no
        // further alarm is set and the chain of broadcasts ends.
        if (Util.checkPurchasesCheckingLimitDate()) {
            // ライセンスチェックを終了する日付を超えたらすべて停止する。
            cancelSchedule(context);
            return;
        }

        mJs3Model = new JS3Model();
        mJs3Model.initialize(context);

        int purchasedState = JS3Model.getPurchasedState(context);

        // 購入・復元の可能性のある場合起動待機
        if (purchasedState == 1
                || purchasedState == 2) {
            Intent serviceIntent = new Intent(context, EasyAutoPurchasesCheckingService.class);

            // For any state other than 1 or 2 no service is started, but the next alarm is still
            // scheduled below.
            context.startForegroundService(serviceIntent);
        }

        // ちょっとした待機
        try {
            // Holds the receiving thread for one second before rescheduling; any exception from
            // the sleep is swallowed and scheduling still happens.
            Thread.sleep(1000);
        } catch(Exception e) {}

        // 次回スケジュール
        schedule(context);
    }

    /**
     * 次回起動スケジュールを設定する。
     *
     * @param context
     */
    public static void schedule(Context context) {
        int flags;
        AlarmManager am = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        Intent intent = new Intent(context, EasyAutoPurchasesCheckingReceiver.class);
        intent.setAction("jp.co.milarix.backup.EASY_PURCHASES_CHECKING_SCHEDULE");

        // 既存スケジュールをキャンセル
        flags = PendingIntent.FLAG_NO_CREATE;
        // FLAG_NO_CREATE returns the existing PendingIntent that matches this component, action
        // and request code, or null when none exists, so this lookup never creates one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, flags);
        if (pi != null) {
            am.cancel(pi);
            pi.cancel();
        }

        // 次回のスケジュール
        am.set(AlarmManager.RTC_WAKEUP, getNextTime(),
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * 次回起動スケジュールをキャンセルする
     *
     * @param context
     */
    public static void cancelSchedule(Context context) {
        AlarmManager am = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        Intent intent = new Intent(context, EasyAutoPurchasesCheckingReceiver.class);
        intent.setAction("jp.co.milarix.backup.EASY_PURCHASES_CHECKING_SCHEDULE");

        int flags;
        flags = PendingIntent.FLAG_NO_CREATE;
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, flags);
        if (pi != null) {
            am.cancel(pi);
            pi.cancel();
        }
    }

    /**
     * 次の起動時刻を取得
     */
    private static long getNextTime() {
        Calendar c = Calendar.getInstance();
        // Before noon the alarm is set for today at 12:00; from noon on it is set for six days
        // later at 12:00. For example, 09:10 on day D gives D 12:00:00.000, and 15:30 on D gives
        // D+6 12:00:00.000.
        if (c.get(Calendar.HOUR_OF_DAY) < 12) {
            c.set(Calendar.HOUR_OF_DAY, 12);
        } else {
            c.add(Calendar.DAY_OF_WEEK, 6);
            c.set(Calendar.HOUR_OF_DAY, 12);
        }

        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTimeInMillis();
    }
}
