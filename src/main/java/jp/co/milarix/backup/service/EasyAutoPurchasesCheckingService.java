/*
 * Posts a notification about the easy plan subscription each time it receives a non-null intent.
 * The base onCreate first runs the service in the foreground on API 26 and later; onHandleIntent
 * then posts a separate notification on channel channel_id_default that opens TopActivity when
 * tapped. The onCreate and onDestroy overrides only call through to the base class.
 */
package jp.co.milarix.backup.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.custom.TopActivity;

public class EasyAutoPurchasesCheckingService extends BaseIntentService {
    private static final String TAG = EasyAutoPurchasesCheckingService.class.getSimpleName();

    public EasyAutoPurchasesCheckingService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // With a null intent nothing is shown and the call ends at once.
        if (intent == null) {
            return;
        }

        // 通知表示
        showEasyAutoPurchasesAlertNotification(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * 簡単プラン契約の警告表示.
     *
     * @param context the context
     */
    private static void showEasyAutoPurchasesAlertNotification(Context context) {
        // Request code 0 and flags 0 mean that calling this again with an equal intent gives back
        // the same PendingIntent instead of creating a new one.
        PendingIntent pi = PendingIntent.getActivity(context, 0,
                new Intent(context, TopActivity.class), 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_id_default");
        builder.setSmallIcon(R.drawable.ic_stat_icon);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setTicker(context.getString(R.string.message_notification_easy_purchases_check));
        builder.setContentText(context.getString(R.string.message_notification_easy_purchases_check_text));
        builder.setContentIntent(pi);
        // Auto-cancel removes the notification once the user taps it and TopActivity opens.
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());

        // The fixed id 20000010 makes a later notification replace an earlier one instead of
        // stacking, and it differs from the foreground id 1000 in BaseIntentService, so this alert
        // never replaces that notification.
        NotificationManagerCompat.from(context).notify(20000010, builder.build());
    }
}
