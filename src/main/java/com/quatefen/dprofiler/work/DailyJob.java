/*
 * Daily maintenance job: deletes expired logs, downloads SDK settings from the server and stores
 * each recognised field, with up to three retries on failure. The daily alarm uses work id 11 with
 * its next time kept in WorkControl, and retries use id 12; schedule, restore and cancel follow
 * the same pattern as the attributes job. Any exception inside execute becomes a
 * RetryableException carrying the current retry count.
 */
package com.quatefen.dprofiler.work;

import android.content.Context;
import android.os.Bundle;

import com.quatefen.dprofiler.alarm.DelayedAlarm;
import com.quatefen.dprofiler.alarm.RetryJob;
import com.quatefen.dprofiler.alarm.SchedulableJob;
import com.quatefen.dprofiler.database.SdkSettings;
import com.quatefen.dprofiler.database.WorkControl;
import com.quatefen.dprofiler.http.ServerSdkClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日次処理ジョブ
 */
public final class DailyJob extends RetryJob implements DelayedAlarm, SchedulableJob {

	/**
	 * @param retry リトライジョブか否か
	 */
	public DailyJob(boolean retry) {
		super(retry);
	}

	public DailyJob() {
		this(false);
	}

	@Override
	protected IntentReader newParams() {
		return new DailyParams();
	}

	@Override
	public int execute(Context context, IntentReader jobParam) throws RetryableException {
		if (!(jobParam instanceof DailyParams)) {
			throw new IllegalArgumentException("Unknown parameter passed.");
		}
		try {
			// A regular run clears a leftover retry alarm so an earlier failure does not trigger a
			// second run.
			if (!retry) {
				// 初回実行時のみリトライアラームをキャンセルする
				cancelAlarm(context, 12, "com.quatefen.dprofiler.ACTION_DAILY_RETRY");
			}

			// 保存期間を過ぎたログを削除する
			SdkSettings.deleteExpiredLogs(context);

			// 各種設定をダウンロードする
			ServerSdkClient client = new ServerSdkClient(context,
					SdkSettings.getServerSdkUrl(context),
					SdkSettings.getServerSdkConnectTimeout(context),
					SdkSettings.getServerSdkReadTimeout(context));
			JSONObject response = client.getSetting(SdkSettings.getApplicationId(context));

			// A null response stores nothing and still counts as success.
			if (response != null) {
				// Each field has its own try, so a missing or mistyped key leaves only that
				// setting as it was and the rest are still applied.
				try {
					SdkSettings.setLocationPollingInterval(context,
							response.getInt("get_location_interval") * 60000L);
				} catch (JSONException e) { }
				try {
					SdkSettings.setLocationTransmitInterval(context,
							response.getInt("send_location_interval") * 60000L);
				} catch (JSONException e) { }
				try {
					SdkSettings.setServerSdkSearchUrl(context,
							response.getString("event_search_platform"));
				} catch (JSONException e) { }
				try {
					SdkSettings.setGpsHighAccuracy(context,
							response.getInt("gps") != 0);
				} catch (JSONException e) { }
				try {
					SdkSettings.setLocationStayPositioningCycle(context,
							response.getInt("stay_positioning_cycle"));
				} catch (JSONException e) { }
				try {
					SdkSettings.setLocationNoSimPositioningCycle(context,
							response.getInt("no_sim_positioning_cycle"));
				} catch (JSONException e) { }
				try {
					// 日→ミリ秒変換しない
					SdkSettings.setLogExpirationDate(context,
							response.getInt("log_expiration_date"));
				} catch (JSONException e) { }
			}
		} catch(Exception e) {
			RetryableException ex = new RetryableException(e);
			ex.retryCount = ((DailyParams) jobParam).retryCount;
			throw ex;
		}
		return 0;
	}

	@Override
	public void schedule(Context context) {
		if (retry) {
			return;
		}
		// Next one-day slot at or after creation time, aligned to the representative install
		// phase.
		long nextTime = computeNextTime(context, this.startTime, 86400000L);
		// Dailyアラームセット
		setAlarm(context, 11, "com.quatefen.dprofiler.ACTION_DAILY", nextTime);
		WorkControl.saveNextWorkTime(context, 11, nextTime);
	}

	@Override
	public void restore(Context context) {
		long now = System.currentTimeMillis();
		WorkControl param = WorkControl.findByWorkId(context, 11);
		// A missing or past stored time fires now and stores now; a future one is re-registered as
		// is.
		if (param == null || param.nextWorkTime == null || param.nextWorkTime < now) {
			// 次回時刻が未設定か過去の時刻であれば即時実行を登録する
			setAlarm(context, 11, "com.quatefen.dprofiler.ACTION_DAILY", now);
			WorkControl.saveNextWorkTime(context, 11, now);
		} else {
			// 次回時刻はそのまま
			setAlarm(context, 11, "com.quatefen.dprofiler.ACTION_DAILY", param.nextWorkTime);
		}
	}

	@Override
	public void cancel(Context context) {
		cancelAlarm(context, 11, "com.quatefen.dprofiler.ACTION_DAILY");
		cancelAlarm(context, 12, "com.quatefen.dprofiler.ACTION_DAILY_RETRY");
		WorkControl.deleteByWorkId(context, 11);
	}

	@Override
	public void scheduleRetry(Context context, int retryCount) {
		// Stops after three retries: counts 0 to 2 schedule an attempt carrying count plus one,
		// ten minutes after this instance's creation.
		if (retryCount >= 3) {
			return;
		}

		// リトライ10分後にアラーム設定
		Bundle intentExtras = new Bundle();
		intentExtras.putInt("retry_count", retryCount + 1);
		setAlarm(context, 12,
				"com.quatefen.dprofiler.ACTION_DAILY_RETRY", intentExtras, startTime + 600000L);
	}

	/**
	 * Intent埋め込みパラメータ
	 */
	public static final class DailyParams extends RetryParams {
		// NOP
	}
}
