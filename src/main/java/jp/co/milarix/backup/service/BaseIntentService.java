/*
 * Base class for queued intent services. On API 26 and later, onCreate moves the service into the
 * foreground with a notification on channel channel_id_service, built from the text of getMessage
 * and shown under getNotificationId.
 */
package jp.co.milarix.backup.service;

import android.app.IntentService;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import jp.co.milarix.backup.R;

public abstract class BaseIntentService extends IntentService {
    public BaseIntentService(String name) {
        super(name);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // On earlier API levels no notification is posted and the service stays in the background.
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
     * Called twice from onCreate, as content text and as ticker, so an override changes both
     * together.
     */
    protected String getMessage() {
        return getString(R.string.message_please_simple_wait);
    }
    /**
     * Subclasses override this to use their own foreground notification id instead of 1000.
     */
    protected int getNotificationId() {
        return 1000;
    }
}
