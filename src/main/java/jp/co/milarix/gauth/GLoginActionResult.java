package jp.co.milarix.gauth;

import android.os.Bundle;

/**
 * Google ログインの処理の結果を受け取り、{@link #run()} で続きを行う。
 * resultCode は Activity.RESULT_OK / RESULT_CANCELED。
 */
public class GLoginActionResult implements Runnable {

	public int resultCode;
	public Bundle extras;

	public Bundle getExtras() {
		return extras;
	}

	/**
	 * 結果を設定して {@link #run()} を呼ぶ。
	 */
	void deliver(int resultCode, Bundle extras) {
		this.resultCode = resultCode;
		this.extras = extras;
		run();
	}

	@Override
	public void run() {
	}
}
