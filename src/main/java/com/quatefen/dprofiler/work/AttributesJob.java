/*
 * Sends unsynced custom user attributes to the server on a daily alarm, with up to three retries.
 * execute cancels a leftover retry alarm on a regular run, refreshes the basic attributes,
 * collects unsynced rows into a JSON array, posts them, marks those rows synced and broadcasts a
 * personalize-ad notice when "premium_purchase_status" was among them. Any exception inside
 * execute is rethrown as a RetryableException carrying the current retry count, which
 * scheduleRetry takes to set the next attempt. The daily alarm uses work id 40 with its next time
 * kept in WorkControl; retries use id 41.
 */
package com.quatefen.dprofiler.work;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.quatefen.dprofiler.Dprofiler;
import com.quatefen.dprofiler.DprofilerReceiver;
import com.quatefen.dprofiler.alarm.DelayedAlarm;
import com.quatefen.dprofiler.alarm.JobExecutor;
import com.quatefen.dprofiler.alarm.RetryJob;
import com.quatefen.dprofiler.alarm.SchedulableJob;
import com.quatefen.dprofiler.database.SdkSettings;
import com.quatefen.dprofiler.database.UserAttributes;
import com.quatefen.dprofiler.database.WorkControl;
import com.quatefen.dprofiler.http.ServerSdkClient;
import com.quatefen.dprofiler.util.CursorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * カスタムユーザ属性送信ジョブ
 */
public final class AttributesJob extends RetryJob implements DelayedAlarm, SchedulableJob {

	/**
	 * @param retry リトライジョブか否か
	 */
	public AttributesJob(boolean retry) {
		super(retry);
	}

	public AttributesJob() {
		this(false);
	}

	@Override
	protected JobExecutor.IntentReader newParams() {
		return new AttributesParams();
	}

	@Override
	public int execute(Context context, IntentReader jobParam) throws RetryableException {
		// Checked before the try, so a wrong parameter type escapes as IllegalArgumentException
		// instead of becoming retryable.
		if (!(jobParam instanceof AttributesParams)) {
			throw new IllegalArgumentException("Unknown parameter passed.");
		}
		try {
			// A regular run clears any retry alarm left by an earlier failure so both do not fire;
			// a retry run must not cancel its own alarm chain.
			if (!retry) {
				// 初回実行時のみリトライアラームをキャンセルする
				cancelAlarm(context, 41, "com.quatefen.dprofiler.ACTION_ATTRIBUTES_TRANSMIT_RETRY");
			}

			// 不要行を削除
			UserAttributes.deleteDuplicateAttributes(context);

			String userId = SdkSettings.getUserId(context);
			// This and the other RuntimeExceptions below are caught at the end and become
			// RetryableException.
			if (TextUtils.isEmpty(userId)) {
				throw new RuntimeException("Does not exist user_id.");
			}

			// アプリバージョンを取得
			PackageManager pm = context.getPackageManager();
			String appVer = null;
			// If the package is not found appVer stays null and is still passed to setAttribute.
			try {
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				appVer = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) { }

			// 基本的な属性をセットする
			Dprofiler.getUserAttributeManager(context)
					.setAttribute("country", Locale.getDefault().getCountry())
					.setAttribute("lang", Locale.getDefault().getLanguage())
					.setAttribute("platform", "android")
					.setAttribute("os_ver", Build.VERSION.RELEASE)
					.setAttribute("app_ver", appVer);

			JSONArray array = new JSONArray();

			// 送信対象を更新するためのID群
			List<Long> updateTargetIds = new ArrayList<Long>();

			Cursor cursor = null;
			try {
				// Columns as read here: 0 is the row id, 2 the name, 3 the value; a null cursor
				// counts as no rows.
				cursor = UserAttributes.queryUnsyncedAttributes(context);
				while (cursor != null && cursor.moveToNext()) {
					updateTargetIds.add(CursorUtils.getLong(cursor, 0));

					JSONObject elem = new JSONObject();
					elem.put("name", CursorUtils.getString(cursor, 2));
					String value = CursorUtils.getString(cursor, 3);
					// A null value is sent as an empty string.
					elem.put("value", value == null ? "" : value);
					array.put(elem);
				}
			} finally {
				// Runs even if building JSON throws, so the cursor is released on every path.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			// Nothing unsynced means no server call, so the application id is not required in that
			// case.
			if (updateTargetIds.isEmpty()) {
				// 送信データがなければ何もしない
				return 0;
			}

			String applicationId = SdkSettings.getApplicationId(context);
			if (TextUtils.isEmpty(applicationId)) {
				throw new RuntimeException("Does not exist application_id.");
			}
			ServerSdkClient client = new ServerSdkClient(context,
					SdkSettings.getServerSdkUrl(context),
					SdkSettings.getServerSdkConnectTimeout(context),
					SdkSettings.getServerSdkReadTimeout(context));
			JSONObject req = new JSONObject();
			req.put("app_id", applicationId);
			req.put("user", userId);
			req.put("attributes", array);
			// If this throws, the rows stay unsynced and are picked up again by the retry or the
			// next daily run.
			client.postAttributes(req);

			// 送信出来たらステータスを更新する
			if (!updateTargetIds.isEmpty()) {
				// Only the ids read in this pass are marked, so rows added during the send stay
				// for the next run.
				UserAttributes.markAttributesSynced(context, updateTargetIds);
			}

			boolean premiumPurchaseStatusChanged = false;
			for (int i=0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				if ("premium_purchase_status".equals(json.getString("name"))) {
					premiumPurchaseStatusChanged = true;
					break;
				}
			}
			if (premiumPurchaseStatusChanged) {
				// プレミアム購入状態を送信した場合はパーソナライズ広告の更新を通知する
				Intent notify = new Intent(context, DprofilerReceiver.class);
				notify.setAction("com.quatefen.dprofiler.ACTION_NOTIFY_PERSONALIZE_AD");
				context.sendBroadcast(notify);
			}
		} catch(Exception e) {
			RetryableException ex = new RetryableException(e);
			ex.retryCount = ((AttributesParams) jobParam).retryCount;
			throw ex;
		}
		return 0;
	}

	@Override
	public void schedule(Context context) {
		if (retry) {
			return;
		}
		// One-day interval: the next day-aligned slot at or after this instance's creation, phased
		// by the representative install time.
		long nextTime = computeNextTime(context, this.startTime, 86400000L);
		// 属性送信アラームセット
		setAlarm(context, 40, "com.quatefen.dprofiler.ACTION_ATTRIBUTES_TRANSMIT", nextTime);
		// Stored so restore can re-register it and waitForAlarm can fall back to it when the
		// Intent carries no alarm time.
		WorkControl.saveNextWorkTime(context, 40, nextTime);
	}

	@Override
	public void restore(Context context) {
		long now = System.currentTimeMillis();
		WorkControl param = WorkControl.findByWorkId(context, 40);
		// A missing or past time registers an alarm for now and stores now; a future time is
		// re-registered unchanged.
		if (param == null || param.nextWorkTime == null || param.nextWorkTime < now) {
			// 次回時刻が未設定か過去の時刻であれば即時実行を登録する
			setAlarm(context, 40, "com.quatefen.dprofiler.ACTION_ATTRIBUTES_TRANSMIT", now);
			WorkControl.saveNextWorkTime(context, 40, now);
		} else {
			// 次回時刻はそのまま
			setAlarm(context, 40, "com.quatefen.dprofiler.ACTION_ATTRIBUTES_TRANSMIT", param.nextWorkTime);
		}
	}

	@Override
	public void cancel(Context context) {
		cancelAlarm(context, 40, "com.quatefen.dprofiler.ACTION_ATTRIBUTES_TRANSMIT");
		cancelAlarm(context, 41, "com.quatefen.dprofiler.ACTION_ATTRIBUTES_TRANSMIT_RETRY");
		// Removing the stored time makes a later restore fire immediately.
		WorkControl.deleteByWorkId(context, 40);
	}

	@Override
	public void scheduleRetry(Context context, int retryCount) {
		// Counts 0, 1 and 2 schedule the next attempt with count plus one; a failure at count 3
		// stops, so at most three retries follow a regular run.
		if (retryCount >= 3) {
			return;
		}

		// リトライ10分後にアラーム設定
		Bundle intentExtras = new Bundle();
		intentExtras.putInt("retry_count", retryCount + 1);
		// Ten minutes after this instance was created, not after the failure.
		setAlarm(context, 41,
				"com.quatefen.dprofiler.ACTION_ATTRIBUTES_TRANSMIT_RETRY", intentExtras, startTime + 600000L);
	}

	/**
	 * Intent埋め込みパラメータ
	 */
	public static final class AttributesParams extends RetryParams {
		// NOP
	}
}
