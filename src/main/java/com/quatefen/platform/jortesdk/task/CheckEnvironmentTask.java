/*
 * Aligns the profiler service with the "config" setting stored in SdkPreferences. When the parsed
 * settings say enabled, it starts the service if needed, marks the SDK allowed, and schedules and
 * dispatches alarms from the current time. Otherwise it stops a running service, marks the SDK not
 * allowed and cancels the alarm. It does not check isAllowed first, so it runs even while the SDK
 * is stopped, and it returns 2 when it finishes and 3 if anything throws.
 */
package com.quatefen.platform.jortesdk.task;

import android.content.Context;

import com.quatefen.dprofiler.IDprofilerService;
import com.quatefen.platform.jortesdk.AlarmScheduler;
import com.quatefen.platform.jortesdk.ProfilerSettings;
import com.quatefen.platform.jortesdk.SdkPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DProfilerSDK環境自己診断タスク
 * <dl>
 *     <dt>動作概要</dt>
 *     <dd>設定でプロファイラが有効なら、停止中のプロファイラを起動し、アラームを設定する。</dd>
 *     <dd>設定でプロファイラが無効なら、稼働中のプロファイラを停止し、アラームを解除する。</dd>
 * </dl>
 */
public final class CheckEnvironmentTask extends AbstractTask {
    @Override
    protected final int doWork(Context context) {
        try {
            // 環境をチェック

            // 動作、収集設定
            String config = SdkPreferences.getDefault().getString(context, "config", "{}");
            ProfilerSettings profilerSettings;
            (new Object[1])[0] = config;
            try {
                // Config that cannot be parsed falls back to settings built from an empty JSON
                // object, so a corrupt value still yields a decision instead of an error.
                profilerSettings = new ProfilerSettings(config);
                (new Object[1])[0] = profilerSettings.enabled;
            } catch(JSONException e) {
                profilerSettings = new ProfilerSettings(new JSONObject());
            }

            if(profilerSettings.enabled) {
                // プロファイラが稼働設定されていたら起動試行

                // アプリID
                String appId = SdkPreferences.getDefault().getString(context, "application_id", null);
                IDprofilerService service = super.getService();
                // getService is not null-checked here; a missing service throws, and the catch
                // below reports it as 3.
                boolean status = service.isSdkEnabled();
                (new Object [1])[0] = status;
                if(!status) {
                    // The service is started only when it is not already running, with a config
                    // built from the stored application id, which may be null.
                    service.start(ProfilerSettings.createConfig(appId));
                }
                SdkPreferences.setAllowed(context, true);

                // 現在時刻を基点としたアラーム予約
                long currentTime = super.getCurrentTime();
                // Migration is scheduled before due alarms are dispatched, both from the time the
                // caller set with setCurrentTime.
                AlarmScheduler.getInstance().scheduleMigration(context, currentTime);
                (new Object[1])[0] = currentTime;

                // 期限の到来したアラームタスク実行
                AlarmScheduler.getInstance().dispatchDue(context, currentTime);
                (new Object[1])[0] = currentTime;
            } else {
                // プロファイラが停止設定されていた場合

                IDprofilerService service = super.getService();
                boolean status = service.isSdkEnabled();
                (new Object [1])[0] = status;
                if(status) {
                    service.stop();
                }
                // 共有設定を停止状況に
                SdkPreferences.setAllowed(context, false);

                // アラーム設定を解除
                AlarmScheduler.getInstance().cancelAlarm(context);
            }
            return 2;
        } catch(Exception e) {
            // Any exception, including RemoteException, becomes 3, and steps already done before
            // it are not undone.
            return 3;
        }
    }
}
