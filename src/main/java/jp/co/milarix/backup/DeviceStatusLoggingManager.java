/*
 * Builds intents for DeviceStatusLoggingService with one of three actions and optional extras. It
 * either starts the service at once or gives a PendingIntent to AlarmManager for repeating
 * RTC_WAKEUP delivery. Status and app usage repeat every hour, and sending repeats once a day.
 * Scheduled intents carry CATEGORY_AUTO_PROCESS and immediate ones do not. Cancelling rebuilds the
 * scheduled intent for the action to find its alarm.
 */
package jp.co.milarix.backup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the device status logging service now (startLogStatus, startSend) or on a repeating
 * alarm: the phone's state and the applications' usage are logged every hour, and the logs are
 * sent once a day.
 */
public class DeviceStatusLoggingManager {

	private static final long LOG_INTERVAL = AlarmManager.INTERVAL_HOUR;
	private static final long SEND_INTERVAL = AlarmManager.INTERVAL_DAY;

	public static void startLogStatus(Context context, Bundle extras) {
		context.startService(intent(context, DeviceStatusLoggingService.ACTION_LOG_STATUS, extras, false));
	}

	public static void startSend(Context context, Bundle extras) {
		context.startService(intent(context, DeviceStatusLoggingService.ACTION_SEND, extras, false));
	}

	/**
	 * @param startNow true to log once right away, else the first log comes after one interval
	 */
	public static void scheduleRepeatingLogStatus(Context context, Bundle extras, boolean startNow) {
		schedule(context, DeviceStatusLoggingService.ACTION_LOG_STATUS, extras, LOG_INTERVAL, startNow);
	}

	public static void cancelRepeatingLogStatus(Context context) {
		cancel(context, DeviceStatusLoggingService.ACTION_LOG_STATUS);
	}

	public static void scheduleRepeatingLogAppUsage(Context context, Bundle extras, boolean startNow) {
		schedule(context, DeviceStatusLoggingService.ACTION_LOG_APP_USAGE, extras, LOG_INTERVAL, startNow);
	}

	public static void cancelRepeatingLogAppUsage(Context context) {
		cancel(context, DeviceStatusLoggingService.ACTION_LOG_APP_USAGE);
	}

	public static void scheduleRepeatingSend(Context context, Bundle extras) {
		schedule(context, DeviceStatusLoggingService.ACTION_SEND, extras, SEND_INTERVAL, false);
	}

	public static void cancelRepeatingSend(Context context) {
		cancel(context, DeviceStatusLoggingService.ACTION_SEND);
	}

	private static Intent intent(Context context, String action, Bundle extras, boolean auto) {
		Intent intent = new Intent(context, DeviceStatusLoggingService.class);
		intent.setAction(action);
		// Categories count in PendingIntent matching and extras do not, so a scheduled intent is
		// told apart from an immediate one with the same action, but not by its extras.
		if (auto) {
			intent.addCategory(DeviceStatusLoggingService.CATEGORY_AUTO_PROCESS);
		}
		if (extras != null) {
			intent.putExtras(extras);
		}
		return intent;
	}

	private static PendingIntent pending(Context context, Intent intent, int flags) {
		// The request code is always 0, so only the action tells alarms apart. Scheduling an
		// action again replaces its earlier alarm, and FLAG_UPDATE_CURRENT swaps in the new
		// extras.
		return PendingIntent.getService(context, 0, intent, flags | PendingIntent.FLAG_IMMUTABLE);
	}

	private static void schedule(Context context, String action, Bundle extras, long interval, boolean startNow) {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// For example, startNow false with the hourly interval at time T puts the first run at T +
		// 3,600,000 ms.
		long first = System.currentTimeMillis() + (startNow ? 0 : interval);
		alarms.setRepeating(AlarmManager.RTC_WAKEUP, first, interval,
				pending(context, intent(context, action, extras, true), PendingIntent.FLAG_UPDATE_CURRENT));
	}

	private static void cancel(Context context, String action) {
		// FLAG_NO_CREATE gives null when no matching PendingIntent exists, so cancelling an action
		// never scheduled does nothing; null extras are fine because extras play no part in
		// matching.
		PendingIntent scheduled = pending(context, intent(context, action, null, true), PendingIntent.FLAG_NO_CREATE);
		if (scheduled != null) {
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(scheduled);
			// Cancelling the PendingIntent too means a later FLAG_NO_CREATE lookup finds nothing.
			scheduled.cancel();
		}
	}
}
