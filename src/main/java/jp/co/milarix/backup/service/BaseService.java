/*
 * Base class for started services. When the API level is 26 or higher, onCreate puts the service
 * in the foreground with a notification on channel channel_id_service, using getMessage for its
 * text and getNotificationId for its id.
 */
package jp.co.milarix.backup.service;

import android.app.Service;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import jp.co.milarix.backup.R;

public abstract class BaseService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        // Below API 26 this block is skipped and no notification is shown.
        if (26 <= Build.VERSION.SDK_INT) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_id_service")
                    .setSmallIcon(R.drawable.ic_stat_icon)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getMessage())
                    .setTicker(getMessage())
                    .setAutoCancel(true);
            startForeground(getNotificationId(), builder.build());
        }
    }
    /**
     * Supplies both the content text and the ticker; overriding it changes the two at once.
     */
    protected String getMessage() {
        return getString(R.string.message_please_simple_wait);
    }
    /**
     * Overridable id for the foreground notification, 1000 by default.
     */
    protected int getNotificationId() {
        return 1000;
    }
}
