/*
 * Receives GCM messages and shows the message text as a notification, but only when the sender
 * equals the configured sender_id. Tapping the notification opens CommonMessageDialogActivity with
 * the text and an OK button.
 */
package jp.co.milarix.backup.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.CommonMessageDialogActivity;

public class GCMListenerService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The value is null when the payload has no message key; the null is then logged and
        // passed on as the notification text.
        String message = data.getString("message");
        Log.d("GCMListenerService", "From: " + from);
        Log.d("GCMListenerService", "Message: " + message);

        /** 設定したProject Numberからメッセージの場合のみ通知する */
        if(getString(R.string.sender_id).equals(from)) {
            showNotification(message);
        }
    }

    /**
     * メッセージを表示する.
     *
     * @param message 通知内容
     */
    private void showNotification(String message) {

        /**
         * Notificationをタップ時にダイアログを起動させる Activity に遷移する PendingIntent
         */
        Intent clickIntent = new Intent(this, CommonMessageDialogActivity.class);
        clickIntent.putExtra("dialog_id", 93);
        clickIntent.putExtra("cancelable", false);
        clickIntent.putExtra("title_res_id", R.string.title_infomation);
        clickIntent.putExtra("message", message);
        clickIntent.putExtra("has_positive_button_res_id", R.string.button_ok);
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of a pending intent already held under request
        // code 0, so a tap shows the latest message, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent clickPendingIntent = PendingIntent.getActivity(this, 0, clickIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_stat_icon)
                .setTicker(message)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(clickPendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A fixed notification ID means each new message replaces the previous notification
        // instead of stacking.
        manager.notify(20000006, builder.build());
    }
}
