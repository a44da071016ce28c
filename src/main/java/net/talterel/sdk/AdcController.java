/*
 * Runs a repeating main-thread task, between resume and pause, that sends stored conversion data
 * once right away and then after every configured interval. The static conversionTimer field
 * records whether the loop is active.
 */
package net.talterel.sdk;

import android.os.Handler;
import android.os.Looper;

import net.talterel.sdk.app.AdcAppInfo;
import net.talterel.sdk.conversion.AdcConversionController;
import net.talterel.sdk.util.DeviceHelper;

/**
 * 成果(コンバージョン)データの定期送信を制御します.
 * <p>
 * 広告一覧の画面を表示している間 ({@link #resume()} から {@link #pause()} まで)、
 * {@link DeviceHelper#getConversionTimerInterval()} 秒ごとに保存済みのコンバージョンデータを送信します.
 * {@link TalterelClient#init(android.content.Context)} の後に呼び出してください.
 * </p>
 */
public final class AdcController {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	private static Runnable conversionTimer;

	private AdcController() {
	}

	/**
	 * コンバージョンタイマーを開始します. 最初の送信はすぐに行います.
	 */
	public static synchronized void resume() {
		// A second resume while the loop is running is ignored, so the loop never runs twice.
		if (conversionTimer != null) {
			return;
		}
		final AdcAppInfo appInfo = new AdcAppInfo(DeviceHelper.getContext().getPackageName(), "");
		// The interval is given in seconds; for example, 60 becomes 60000 ms.
		final long intervalMillis = DeviceHelper.getConversionTimerInterval() * 1000L;
		conversionTimer = new Runnable() {
			@Override
			public void run() {
				AdcConversionController.sendConversionData(appInfo);
				handler.postDelayed(this, intervalMillis);
			}
		};
		handler.post(conversionTimer);
	}

	/**
	 * コンバージョンタイマーを停止します.
	 */
	public static synchronized void pause() {
		if (conversionTimer != null) {
			handler.removeCallbacks(conversionTimer);
			// Clearing the field lets a later resume start a fresh loop.
			conversionTimer = null;
		}
	}
}
