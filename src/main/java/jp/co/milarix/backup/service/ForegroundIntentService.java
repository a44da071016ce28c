/*
 * On Android O and later, each subclass becomes a foreground service as soon as it is created,
 * posting an ongoing notification on the "channel_id_service" channel. Subclasses may override the
 * notification text and id.
 */
package jp.co.milarix.backup.service;

import android.app.IntentService;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import jp.co.milarix.backup.R;

/**
 * Android O 以上での startForegrounService 対応
 */
public abstract class ForegroundIntentService extends IntentService {

	public ForegroundIntentService(String name) {
		super(name);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Below O no notification is posted, and the service stays an ordinary background
		// IntentService.
		if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_id_service")
					.setSmallIcon(R.drawable.ic_stat_icon)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(getNotificationMessage())
					.setTicker(getNotificationMessage())
					.setOngoing(true);

			startForeground(getNotificationId(), builder.build());
		}
	}

	protected String getNotificationMessage() {
		return getString(R.string.message_please_simple_wait);
	}

	/**
	 * Returns 1000, the same id the plain Service base uses.
	 */
	protected int getNotificationId() {
		return 1000;
	}
}
