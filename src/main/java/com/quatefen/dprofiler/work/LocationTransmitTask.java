package com.quatefen.dprofiler.work;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.quatefen.dprofiler.alarm.DelayedAlarm;
import com.quatefen.dprofiler.alarm.RetryJob;
import com.quatefen.dprofiler.alarm.SchedulableJob;
import com.quatefen.dprofiler.database.LocationLogDao;
import com.quatefen.dprofiler.database.SdkSettings;
import com.quatefen.dprofiler.database.WorkControl;
import com.quatefen.dprofiler.http.ServerSdkClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 位置ログ送信ジョブ.
 * <p>未送信の位置ログを送信間隔ごとにサーバへ送信します。</p>
 */
public final class LocationTransmitTask extends RetryJob implements DelayedAlarm, SchedulableJob {

	public LocationTransmitTask(boolean retry) {
		super(retry);
	}

	public LocationTransmitTask() {
		this(false);
	}

	@Override
	protected IntentReader newParams() {
		return new LocationTransmitParams();
	}

	@Override
	public int execute(Context context, IntentReader jobParam) throws RetryableException {
		if (!(jobParam instanceof LocationTransmitParams)) {
			throw new IllegalArgumentException("Unknown parameter passed.");
		}
		try {
			String userId = SdkSettings.getUserId(context);
			if (TextUtils.isEmpty(userId)) {
				throw new RuntimeException("Does not exist user_id.");
			}
			ServerSdkClient client = null;
			while (true) {
				List<Long> ids = new ArrayList<Long>();
				JSONArray locations = new JSONArray();
				Cursor cursor = LocationLogDao.queryUnsynced(context);
				try {
					while (cursor != null && cursor.moveToNext()) {
						ids.add(cursor.getLong(0));
						locations.put(LocationLogDao.toJson(cursor));
					}
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
				if (ids.isEmpty()) {
					break;
				}
				if (client == null) {
					client = new ServerSdkClient(context,
							SdkSettings.getServerSdkUrl(context),
							SdkSettings.getServerSdkConnectTimeout(context),
							SdkSettings.getServerSdkReadTimeout(context));
				}
				JSONObject req = new JSONObject();
				req.put("user_id", userId);
				req.put("location", locations);
				client.postData(req);
				LocationLogDao.markSynced(context, ids);
			}
		} catch (Exception e) {
			RetryableException ex = new RetryableException(e);
			ex.retryCount = ((LocationTransmitParams) jobParam).retryCount;
			throw ex;
		}
		return 0;
	}

	@Override
	public void schedule(Context context) {
		long interval = SdkSettings.getLocationTransmitInterval(context);
		// 送信間隔はサーバの設定で決まる。未設定(0)の間は定期送信しない
		if (retry || interval <= 0L) {
			return;
		}
		long nextTime = computeNextTime(context, this.startTime, interval);
		setAlarm(context, 32, "com.quatefen.dprofiler.ACTION_LOCATION_TRANSMIT", nextTime);
		WorkControl.saveNextWorkTime(context, 32, nextTime);
	}

	@Override
	public void restore(Context context) {
		long now = System.currentTimeMillis();
		WorkControl param = WorkControl.findByWorkId(context, 32);
		if (param == null || param.nextWorkTime == null || param.nextWorkTime < now) {
			setAlarm(context, 32, "com.quatefen.dprofiler.ACTION_LOCATION_TRANSMIT", now);
			WorkControl.saveNextWorkTime(context, 32, now);
		} else {
			setAlarm(context, 32, "com.quatefen.dprofiler.ACTION_LOCATION_TRANSMIT", param.nextWorkTime);
		}
	}

	@Override
	public void cancel(Context context) {
		cancelAlarm(context, 32, "com.quatefen.dprofiler.ACTION_LOCATION_TRANSMIT");
		WorkControl.deleteByWorkId(context, 32);
	}

	@Override
	public void scheduleRetry(Context context, int retryCount) {
		// 次回の定期送信で未送信分を送るため、リトライは予約しない
	}

	public static final class LocationTransmitParams extends RetryParams {
	}
}
