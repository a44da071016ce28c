/*
 * Sends all unsynced schedule logs and content-log retry targets to the server in batches. It has
 * no daily schedule here, only a retry alarm under work id 4. Each loop pass reads both sources,
 * posts them together in one request, marks the sent rows synced, and repeats until a pass finds
 * nothing. Any exception inside execute becomes a RetryableException with the current retry count
 * for scheduleRetry.
 */
package com.quatefen.dprofiler.work;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.quatefen.dprofiler.alarm.RetryJob;
import com.quatefen.dprofiler.database.ContentLogDao;
import com.quatefen.dprofiler.database.ScheduleLogs;
import com.quatefen.dprofiler.database.SdkSettings;
import com.quatefen.dprofiler.http.ServerSdkClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ログ一括送信ジョブ
 */
public final class DataTransmitJob extends RetryJob {
	public DataTransmitJob(boolean retry) {
		super(retry);
	}

	public DataTransmitJob() {
		this(false);
	}

	@Override
	protected IntentReader newParams() {
		return new DataTransmitParams();
	}

	@Override
	public int execute(Context context, IntentReader jobParam) throws RetryableException {
		if (!(jobParam instanceof DataTransmitParams)) {
			throw new IllegalArgumentException("Unknown parameter passed.");
		}
		try {
			// A regular run clears any retry alarm left by an earlier failure.
			if (!retry) {
				// 初回実行時のみリトライアラームをキャンセルする
				cancelAlarm(context, 4, "com.quatefen.dprofiler.ACTION_DATA_TRANSMIT_ALL_RETRY");
			}

			String userId = SdkSettings.getUserId(context);
			if (TextUtils.isEmpty(userId)) {
				throw new RuntimeException("Does not exist user_id.");
			}
			// データを送信する
			ServerSdkClient client = new ServerSdkClient(context,
					SdkSettings.getServerSdkUrl(context),
					SdkSettings.getServerSdkConnectTimeout(context),
					SdkSettings.getServerSdkReadTimeout(context));
			// 送信対象がなくなるまで繰り返す
			while (true) {
				JSONObject req = new JSONObject();

				// 送信対象を更新するためのID群
				List<Long> scheduleUpdateTargetIds = new ArrayList<Long>();
				List<Long> contentLogUpdateTargetIds = new ArrayList<Long>();

				// The user id is checked once before the loop and reused in every batch.
				req.put("user_id", userId);

				// スケジュールログを投入
				Cursor cursor = null;
				try {
					JSONArray schedule = new JSONArray();
					cursor = ScheduleLogs.getUnsyncedLogs(context);
					while (cursor != null && cursor.moveToNext()) {
						scheduleUpdateTargetIds.add(ScheduleLogs.getLogId(cursor));
						schedule.put(ScheduleLogs.toJson(cursor));
					}
					// A key is added only when its source had rows, so a request may hold either
					// list or both.
					if (!scheduleUpdateTargetIds.isEmpty()) {
						req.put("schedule", schedule);
					}
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
				// コンテンツログを投入
				try {
					JSONArray contentLog = new JSONArray();
					cursor = ContentLogDao.queryRetryTargets(context);
					while (cursor != null && cursor.moveToNext()) {
						contentLogUpdateTargetIds.add(ContentLogDao.getId(cursor));
						contentLog.put(ContentLogDao.toJson(cursor));
					}
					if (!contentLogUpdateTargetIds.isEmpty()) {
						req.put("content_log", contentLog);
					}
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
				// 送信データがなくなれば処理終了
				if (scheduleUpdateTargetIds.isEmpty() && contentLogUpdateTargetIds.isEmpty()) {
					break;
				}

				// A failure here leaves this batch unsynced; batches marked in earlier passes stay
				// marked.
				client.postData(req);

				// 送信出来たらステータスを更新する
				if (!scheduleUpdateTargetIds.isEmpty()) {
					ScheduleLogs.markSynced(context, scheduleUpdateTargetIds);
				}
				if (!contentLogUpdateTargetIds.isEmpty()) {
					ContentLogDao.markSynced(context, contentLogUpdateTargetIds);
				}
			}
		} catch(Exception e) {
			// The cast is safe because the type was checked before the try.
			RetryableException ex = new RetryableException(e);
			ex.retryCount = ((DataTransmitParams) jobParam).retryCount;
			throw ex;
		}
		return 0;
	}

	@Override
	public void scheduleRetry(Context context, int retryCount) {
		// Counts 0 to 2 schedule a retry carrying count plus one, ten minutes after this instance
		// was created; count 3 stops.
		if (retryCount >= 3) {
			return;
		}

		// リトライ10分後にアラーム設定
		Bundle intentExtras = new Bundle();
		intentExtras.putInt("retry_count", retryCount + 1);
		setAlarm(context, 4,
				"com.quatefen.dprofiler.ACTION_DATA_TRANSMIT_ALL_RETRY", intentExtras, startTime + 600000L);
	}

	/**
	 * Intent埋め込みパラメータ
	 */
	public static final class DataTransmitParams extends RetryParams {
		// NOP
	}
}
