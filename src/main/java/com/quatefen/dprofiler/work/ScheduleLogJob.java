package com.quatefen.dprofiler.work;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.quatefen.dprofiler.alarm.RetryJob;
import com.quatefen.dprofiler.alarm.SchedulableJob;
import com.quatefen.dprofiler.database.ContentLogDao;
import com.quatefen.dprofiler.database.ScheduleLogs;
import com.quatefen.dprofiler.database.SdkSettings;
import com.quatefen.dprofiler.http.ServerSdkClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ログ送信ジョブ.
 * <p>
 * 未送信のスケジュールログとコンテンツログをサーバに送信します。
 * 送信に失敗したログはリトライ対象にし、10分後にリトライします。
 * </p>
 */
public final class ScheduleLogJob extends RetryJob implements SchedulableJob {

	public ScheduleLogJob(boolean retry) {
		super(retry);
	}

	public ScheduleLogJob() {
		this(false);
	}

	@Override
	protected IntentReader newParams() {
		return new ScheduleLogParams();
	}

	@Override
	public int execute(Context context, IntentReader jobParam) throws RetryableException {
		if (!(jobParam instanceof ScheduleLogParams)) {
			throw new IllegalArgumentException("Unknown parameter passed.");
		}
		List<Long> scheduleIds = new ArrayList<Long>();
		List<Long> contentLogIds = new ArrayList<Long>();
		try {
			String userId = SdkSettings.getUserId(context);
			if (TextUtils.isEmpty(userId)) {
				throw new RuntimeException("Does not exist user_id.");
			}
			JSONObject req = new JSONObject();
			req.put("user_id", userId);
			// リトライ時はリトライ対象のログ、通常時は未送信のログ
			Cursor cursor = retry ? ScheduleLogs.getPendingRetryLogs(context) : ScheduleLogs.getUnsyncedLogs(context);
			try {
				JSONArray schedule = new JSONArray();
				while (cursor != null && cursor.moveToNext()) {
					scheduleIds.add(ScheduleLogs.getLogId(cursor));
					schedule.put(ScheduleLogs.toJson(cursor));
				}
				if (!scheduleIds.isEmpty()) {
					req.put("schedule", schedule);
				}
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			cursor = retry ? ContentLogDao.queryRetryTargets(context) : ContentLogDao.queryUnsynced(context);
			try {
				JSONArray contentLog = new JSONArray();
				while (cursor != null && cursor.moveToNext()) {
					contentLogIds.add(ContentLogDao.getId(cursor));
					contentLog.put(ContentLogDao.toJson(cursor));
				}
				if (!contentLogIds.isEmpty()) {
					req.put("content_log", contentLog);
				}
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			if (scheduleIds.isEmpty() && contentLogIds.isEmpty()) {
				return 0;
			}
			ServerSdkClient client = new ServerSdkClient(context,
					SdkSettings.getServerSdkUrl(context),
					SdkSettings.getServerSdkConnectTimeout(context),
					SdkSettings.getServerSdkReadTimeout(context));
			client.postData(req);
			if (!scheduleIds.isEmpty()) {
				ScheduleLogs.markSynced(context, scheduleIds);
			}
			if (!contentLogIds.isEmpty()) {
				ContentLogDao.markSynced(context, contentLogIds);
			}
		} catch (Exception e) {
			// 送信できなかったログはリトライ対象にする
			if (!scheduleIds.isEmpty()) {
				ScheduleLogs.markRetryTarget(context, scheduleIds);
				ScheduleLogs.incrementRetryCount(context, scheduleIds);
			}
			if (!contentLogIds.isEmpty()) {
				ContentLogDao.markRetryTarget(context, contentLogIds);
				ContentLogDao.incrementRetryCount(context, contentLogIds);
			}
			RetryableException ex = new RetryableException(e);
			ex.retryCount = ((ScheduleLogParams) jobParam).retryCount;
			throw ex;
		}
		return 0;
	}

	@Override
	public void schedule(Context context) {
		// 送信はログの登録時に要求されるため、定期の予約は無い
	}

	@Override
	public void restore(Context context) {
		// 起動時に未送信のログがあれば送信を要求する
		Bundle extras = new Bundle();
		setAlarm(context, 1, "com.quatefen.dprofiler.ACTION_DATA_TRANSMIT", extras, System.currentTimeMillis());
	}

	@Override
	public void cancel(Context context) {
		cancelAlarm(context, 1, "com.quatefen.dprofiler.ACTION_DATA_TRANSMIT");
		cancelAlarm(context, 2, "com.quatefen.dprofiler.ACTION_DATA_TRANSMIT_RETRY");
	}

	@Override
	public void scheduleRetry(Context context, int retryCount) {
		if (retryCount >= 3) {
			return;
		}
		Bundle intentExtras = new Bundle();
		intentExtras.putInt("retry_count", retryCount + 1);
		setAlarm(context, 2,
				"com.quatefen.dprofiler.ACTION_DATA_TRANSMIT_RETRY", intentExtras, startTime + 600000L);
	}

	public static final class ScheduleLogParams extends RetryParams {
	}
}
