/*
 * Does the same foreground promotion as the IntentService base, but for a plain Service. A
 * subclass that does not call super.onCreate() never reaches startForeground.
 */
package jp.co.milarix.backup.service;

import android.app.Service;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import jp.co.milarix.backup.R;

public abstract class ForegroundService extends Service {
	@Override
	public void onCreate() {
		super.onCreate();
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

	protected int getNotificationId() {
		// With this default, any two such services share notification id 1000 unless one overrides
		// it.
		return 1000;
	}
}
