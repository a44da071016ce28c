package com.quatefen.dprofiler.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quatefen.dprofiler.alarm.RetryJob;
import com.quatefen.dprofiler.database.SdkSettings;
import com.quatefen.dprofiler.http.ServerSdkClient;

import org.json.JSONObject;

/**
 * プッシュトークン登録タスク.
 * <p>受け取ったトークンを保存し、サーバに登録済みのトークンと異なれば登録します。</p>
 */
public final class PushTokenRegisterTask extends RetryJob {

	public PushTokenRegisterTask() {
		super(false);
	}

	@Override
	protected IntentReader newParams() {
		return new PushTokenParams();
	}

	@Override
	public int execute(Context context, IntentReader jobParam) throws RetryableException {
		if (!(jobParam instanceof PushTokenParams)) {
			throw new IllegalArgumentException("Unknown parameter passed.");
		}
		PushTokenParams params = (PushTokenParams) jobParam;
		try {
			if (!TextUtils.isEmpty(params.token)) {
				SdkSettings.setPushTokenLocal(context, params.token);
			}
			String token = SdkSettings.getPushTokenLocal(context);
			String userId = SdkSettings.getUserId(context);
			if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)
					|| token.equals(SdkSettings.getPushTokenRemote(context))) {
				return 0;
			}
			ServerSdkClient client = new ServerSdkClient(context,
					SdkSettings.getServerSdkUrl(context),
					SdkSettings.getServerSdkConnectTimeout(context),
					SdkSettings.getServerSdkReadTimeout(context));
			JSONObject req = new JSONObject();
			req.put("user_id", userId);
			req.put("token", token);
			client.postPushToken(req);
			SdkSettings.setPushTokenRemote(context, token);
		} catch (Exception e) {
			RetryableException ex = new RetryableException(e);
			ex.retryCount = params.retryCount;
			throw ex;
		}
		return 0;
	}

	@Override
	public void scheduleRetry(Context context, int retryCount) {
		if (retryCount >= 3) {
			return;
		}
		Bundle intentExtras = new Bundle();
		intentExtras.putInt("retry_count", retryCount + 1);
		setAlarm(context, 39, "com.quatefen.dprofiler.ACTION_REGISTER_PUSH_TOKEN", intentExtras, startTime + 600000L);
	}

	public static final class PushTokenParams extends RetryParams {
		/** 受け取ったトークン */
		public String token;

		@Override
		public void read(Intent intent) {
			super.read(intent);
			token = intent == null ? null : intent.getStringExtra("token");
		}
	}
}
