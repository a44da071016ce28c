/*
 * Reads the current Wi-Fi connection info and turns an int IPv4 address into dotted text.
 */
package jp.co.milarix.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class NetworkUtils {
	/**
	 * Wi-Fi接続時の情報を取得する
	 * @param context
	 */
	public static WifiInfo getWifiInfo(Context context) {
		WifiManager wifiManager = (WifiManager) 
				context.getApplicationContext()
						.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo();
	}
	
	public static byte[] intToBytes(int address) {
		// Least significant byte first: 0x0100A8C0 gives bytes C0, A8, 00, 01, which formatIp
		// prints as 192.168.0.1.
		return new byte[] {
				(byte) (address >> 0),
				(byte) (address >> 8),
				(byte) (address >> 16),
				(byte) (address >> 24)
		};
	}
	
	public static String formatIp(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte each : bytes) {
			if (builder.length() > 0) {
				builder.append(".");
			}
			// Masking turns signed bytes back into 0 to 255.
			builder.append(each & 0xff);
		}
		return builder.toString();
	}
}
