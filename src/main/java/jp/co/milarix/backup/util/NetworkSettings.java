/*
 * Decides whether the network may be used now by checking the connection first, then the
 * Wi-Fi-only and roaming upload settings read through a JS3Model.
 */
package jp.co.milarix.backup.util;

import android.content.Context;

import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.common.ContextUtils;

/**
 * JS3 のアップロード設定(Wi-Fi のみ、ローミング時)に照らした通信の可否。
 */
public class NetworkSettings {

	private static NetworkSettings instance;

	private final Context context;

	private NetworkSettings(Context context) {
		this.context = context;
	}

	/**
	 * The application context is stored, so the single instance holds no activity; the first
	 * caller's context is kept for the life of the process.
	 */
	public static synchronized NetworkSettings getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkSettings(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 接続中で、Wi-Fi のみの設定なら Wi-Fi に、ローミング中ならローミング時も送る設定のときに true。
	 */
	public boolean isAvailable() {
		if (!ContextUtils.isNetworkConnected(context)) {
			return false;
		}
		JS3Model model = new JS3Model();
		model.isDeviceIdMissing(context);
		if (model.isUploadOnlyWifi() && !ContextUtils.isWifiConnected(context)) {
			return false;
		}
		if (ContextUtils.isRoaming(context) && !model.isUploadAlsoRoaming()) {
			return false;
		}
		return true;
	}
}
