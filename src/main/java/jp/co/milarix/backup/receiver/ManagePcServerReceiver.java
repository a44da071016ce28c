/*
 * Receives broadcasts that start, stop or demote the PC connection server, and reacts to screen
 * unlock and Wi-Fi changes by starting or shutting it down through JsBackupPcServerManager. Every
 * broadcast first passes the serial number check, and nothing else runs when that check fails. The
 * three app-defined actions act at once. Unlock and Wi-Fi events act only when the
 * pref_is_pc_connection preference is true. A failed serial check shows an error notification
 * whose tap opens CommonMessageDialogActivity.
 */
package jp.co.milarix.backup.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.pc.JsBackupPcServerManager;
import jp.co.milarix.backup.ui.activities.CommonMessageDialogActivity;
import jp.co.milarix.backup.util.DocumentFilters;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.backup.util.SerialNumberChecker;
import jp.co.milarix.util.PreferenceUtil;

public class ManagePcServerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, final Intent intent) {
		/**
		 * シリアルチェック
		 */
		if(!checkSerialNumber(context)) return;

		// A null action, as from an intent sent without one, matches no case and does nothing.
		String action = intent.getAction();

		if (action != null) {
			switch (action) {
			case "jp.co.milarix.backup.receiver.ManagePcServerReceiver.ACTION_START_SERVER":
				// The server starts only when it is enabled in preferences and the manager reports
				// it can start; otherwise this action is ignored and the server is not shut down.
				if (PreferenceUtil.isServerEnabled(context)
						&& JsBackupPcServerManager.isStartableServer(context)) {
					JsBackupPcServerManager.startServer(context);
				}
				break;
			case "jp.co.milarix.backup.receiver.ManagePcServerReceiver.ACTION_SHUTDOWN_SERVER":
				JsBackupPcServerManager.shutdownServer(context);
				break;
			case "jp.co.milarix.backup.receiver.ManagePcServerReceiver.ACTION_STOP_FOREGROUND":
				JsBackupPcServerManager.stopForeground(context);
				break;
			case Intent.ACTION_USER_PRESENT: {
				SharedPreferences pref = PreferenceUtil.getPreferences(context);
				if (pref.getBoolean("pref_is_pc_connection", false)) {
					updateServer(context);
				}
				break;
			}
			case WifiManager.WIFI_STATE_CHANGED_ACTION: {
				SharedPreferences pref = PreferenceUtil.getPreferences(context);
				if (pref.getBoolean("pref_is_pc_connection", false)) {
					int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
							WifiManager.WIFI_STATE_UNKNOWN);
					// Other Wi-Fi states, including enabling and unknown, are ignored here and
					// left to NETWORK_STATE_CHANGED_ACTION.
					if (state == WifiManager.WIFI_STATE_DISABLED) {
						// Wifiが無効になった場合はネットワーク状態の変更を
						// 待たずに無効化
						updateServerForWifi(context, false);
					}
				}
				break;
			}
			case WifiManager.NETWORK_STATE_CHANGED_ACTION: {
				SharedPreferences pref = PreferenceUtil.getPreferences(context);
				if (pref.getBoolean("pref_is_pc_connection", false)) {
					NetworkInfo info = intent
							.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					// When connected, the server starts if it is startable; any other network
					// state, such as connecting or disconnected, shuts the server down.
					updateServerForWifi(context, info.isConnected());
				}
				break;
			}
			}
		}
	}

	/**
	 * シリアルチェックを行う
	 */
	private static boolean checkSerialNumber(Context context) {
		// The result stays false when either caught error occurs, so a failed check is treated the
		// same as an invalid serial. Other exceptions from check propagate out of onReceive.
		boolean bRet = false;
		try {
			bRet = SerialNumberChecker.check(context);
		} catch (NoClassDefFoundError e) {
			CrashReporter.recordException(e);
			showErrorDialog(context,
					20000001,
                    context.getString(R.string.message_sync_check_error_serial_number),
					context.getString(R.string.message_sync_check_error_serial_number)
			);
		} catch (NullPointerException e) {
			CrashReporter.recordException(e);
			showErrorDialog(context,
					20000001,
					context.getString(R.string.message_sync_check_error_serial_number),
					context.getString(R.string.message_sync_check_error_serial_number)
			);
		}
		return bRet;
	}

	/**
	 * チェックエラーのダイアログを表示する.
	 */
	private static void showErrorDialog(Context _context, int notificationId, String summary, String message) {
		try {
			// The tap target always shows the serial-number error text and a close button,
			// whatever summary and message are passed; those two only feed
			// DocumentFilters.showDialog. FLAG_ONE_SHOT lets the PendingIntent be sent only once.
			Intent clickIntent = new Intent(_context, CommonMessageDialogActivity.class);
			clickIntent.putExtra("dialog_id", 95);
			clickIntent.putExtra("cancelable", false);
			clickIntent.putExtra("title_res_id", R.string.title_error);
			clickIntent.putExtra("message_res_id", R.string.message_sync_check_error_serial_number);
			clickIntent.putExtra("has_negative_button_res_id", R.string.button_close);
			clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent clickPendingIntent = PendingIntent.getActivity(_context, 0, clickIntent, PendingIntent.FLAG_ONE_SHOT);
			DocumentFilters.showDialog(_context, notificationId, summary, message, true, clickPendingIntent);
		} catch (Exception e) {
			// On any failure, the same intent and dialog are built once more, and a second failure
			// is dropped.
			try {
				Intent clickIntent = new Intent(_context, CommonMessageDialogActivity.class);
				clickIntent.putExtra("dialog_id", 95);
				clickIntent.putExtra("cancelable", false);
				clickIntent.putExtra("title_res_id", R.string.title_error);
				clickIntent.putExtra("message_res_id", R.string.message_sync_check_error_serial_number);
				clickIntent.putExtra("has_negative_button_res_id", R.string.button_close);
				clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent clickPendingIntent = PendingIntent.getActivity(_context, 0, clickIntent, PendingIntent.FLAG_ONE_SHOT);
				DocumentFilters.showDialog(_context, notificationId, summary, message, true, clickPendingIntent);
			} catch (Exception ex_e) {

			}
		}
	}

	/**
	 * Starts the server when it is enabled and startable, otherwise shuts it down, so an unlock
	 * can either bring the server up or take it down to match current settings.
	 */
	private void updateServer(final Context context) {
		if (PreferenceUtil.isServerEnabled(context)
				&& JsBackupPcServerManager.isStartableServer(context)) {
			JsBackupPcServerManager.startServer(context);
		} else {
			JsBackupPcServerManager.shutdownServer(context);
		}
	}

	/**
	 * Unlike updateServer, this does not check PreferenceUtil.isServerEnabled; the caller's
	 * pref_is_pc_connection check is the only preference gate.
	 */
	private void updateServerForWifi(final Context context, boolean connected) {
		if (connected && JsBackupPcServerManager.isStartableServer(context)) {
			JsBackupPcServerManager.startServer(context);
		} else {
			JsBackupPcServerManager.shutdownServer(context);
		}
	}
}
