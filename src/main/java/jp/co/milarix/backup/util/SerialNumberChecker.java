/*
 * License check that never succeeds: check always throws NoClassDefFoundError, so callers go to
 * their error handling, and the private constructor prevents any instance.
 */
package jp.co.milarix.backup.util;

import android.content.Context;

/**
 * シリアル番号（ライセンス）の確認です。<br />
 * 確認は端末のライセンスライブラリに問い合わせるもので、そのライブラリはこのアプリにも端末にも
 * ないため、確認は常に通りません（呼び出し元のエラー処理に進みます）。鍵やシリアル番号は作りません。
 */
public final class SerialNumberChecker {

	private SerialNumberChecker() {
	}

	/**
	 * ライセンスを確認します。
	 * @throws NoClassDefFoundError ライセンスライブラリがないため、常に
	 */
	public static boolean check(Context context) {
		throw new NoClassDefFoundError("the licence (serial number) library of the device is not installed");
	}
}
