/*
 * Reads boolean settings from the app's default SharedPreferences, reports device state through
 * ContextUtils, formats the Wi-Fi IPv4 address, NFC-normalizes strings, resets checkbox groups and
 * posts notifications on one fixed channel. Every boolean setting is false until its key has been
 * stored.
 */
package jp.co.milarix.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.CompoundButton;

import java.text.Normalizer;
import java.util.Locale;

import jp.co.milarix.backup.R;
import jp.co.milarix.common.ContextUtils;

/**
 * 設定値と端末状態の参照ユーティリティ。
 */
public class PreferenceUtil {

	/** 通知チャンネル */
	private static final String CHANNEL_ID = "channel_id_default";

	/** インデックスサーバ利用設定のキー */
	private static final String PREF_USE_INDEXSERVER = "use_indexserver";

	/** PC 接続 (同期サーバ) を使う設定のキー */
	private static final String PREF_IS_PC_CONNECTION = "pref_is_pc_connection";

	/** docomo形式の案内に同意済みかのキー */
	private static final String PREF_DOCOMO_BACKUP_IMFORMATION = "pref_docomo_backup_imformation";

	/**
	 * アプリの設定を取得します。
	 */
	public static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * システムの既定の設定を取得します。
	 */
	public static SharedPreferences getDefaultPreferences(Context context) {
		return ContextUtils.getDefaultPrefs(context);
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean isServiceRunning(Context context, Class<? extends Service> serviceClass) {
		return ContextUtils.isServiceRunning(context, serviceClass);
	}

	public static boolean isNetworkConnected(Context context) {
		return ContextUtils.isNetworkConnected(context);
	}

	public static boolean isWifiConnected(Context context) {
		return ContextUtils.isWifiConnected(context);
	}

	/**
	 * Wi-Fi の IPv4 アドレスを "a.b.c.d" で返します。未接続なら null。
	 */
	public static String getIpAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi == null || wifi.getConnectionInfo() == null) {
			return null;
		}
		int ip = wifi.getConnectionInfo().getIpAddress();
		if (ip == 0) {
			return null;
		}
		return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
	}

	/**
	 * インデックスサーバを使う設定か。
	 */
	public static boolean isIndexServerEnabled(Context context) {
		return getPreferences(context).getBoolean(PREF_USE_INDEXSERVER, false);
	}

	/**
	 * PC 同期サーバを使う設定か。
	 */
	public static boolean isServerEnabled(Context context) {
		return getPreferences(context).getBoolean(PREF_IS_PC_CONNECTION, false);
	}

	/**
	 * docomo形式の行を出すか。案内に同意済みの設定で決まる。
	 */
	public static boolean isDocomoFormatEnabled(Context context) {
		// The stored agreement flag alone decides the result; nothing about the device is checked.
		return getPreferences(context).getBoolean(PREF_DOCOMO_BACKUP_IMFORMATION, false);
	}

	/**
	 * クラウド設定オフの簡易確認 (Wi-Fi 接続中) を使うか。
	 */
	public static boolean useSimpleCloudConfirm(Context context) {
		// True exactly when isWifiConnected is true; no stored preference is read.
		return isWifiConnected(context);
	}

	/**
	 * データ保存BOXの設定確認が要るか (Wi-Fi 接続中にクラウド設定オフのエラー)。
	 */
	public static boolean isDataSaveBoxVersionUpRequired(Context context) {
		// Same test as useSimpleCloudConfirm: the result is only the current Wi-Fi connection
		// state.
		return isWifiConnected(context);
	}

	/**
	 * 排他のチェックボックス群を、先頭だけチェックした状態にします。
	 */
	public static void initCheckStates(CompoundButton[] buttons) {
		// Index 0 is checked and every other button is unchecked; an empty array changes nothing.
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setChecked(i == 0);
		}
	}

	/**
	 * 保存する文字列を NFC 正規化します。null はそのまま。
	 */
	public static String normalize(String value) {
		if (value == null) {
			return null;
		}
		// NFC combines character sequences, so text that looks the same is stored the same way.
		// For example, U+304B followed by the combining mark U+3099 becomes the single character
		// U+304C.
		return Normalizer.normalize(value, Normalizer.Form.NFC);
	}

	public static void showNotification(Context context, int notificationId, String contentTitle,
			String contentText, PendingIntent pendingIntent) {
		// Notifications posted through this overload are not cancelled automatically when tapped.
		showNotification(context, notificationId, contentTitle, contentText, false, pendingIntent);
	}

	public static void showNotification(Context context, int notificationId, String contentTitle,
			String contentText, boolean autoCancel, PendingIntent pendingIntent) {
		// From API 26 every notification needs a channel. The channel is created only when it is
		// missing, and it takes the app name.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
				nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			}
		}
		// CHANNEL_ID is passed on every API level; below 26 the compat builder does not use it.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_stat_icon)
				.setTicker(context.getString(R.string.app_name))
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setContentIntent(pendingIntent)
				.setAutoCancel(autoCancel)
				.setWhen(System.currentTimeMillis());
		// Posting again with the same notificationId replaces the earlier notification instead of
		// adding a new one.
		NotificationManagerCompat.from(context).notify(notificationId, builder.build());
	}
}
