/*
 * Runs one-time migration steps between the SDK version stored in preferences and SDK_VERSION,
 * then stores SDK_VERSION. A step runs when the stored version is below the step's version and
 * SDK_VERSION is at or above it, so each stored version runs only the steps it has not yet passed.
 * A failing step returns 3 before the version is written, so the next run starts again from the
 * same stored version. The task does nothing unless isAllowed is true.
 */
package com.quatefen.platform.jortesdk.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.quatefen.dprofiler.IDprofilerService;
import com.quatefen.platform.jortesdk.AlarmScheduler;
import com.quatefen.platform.jortesdk.JpsUris;
import com.quatefen.platform.jortesdk.ProfilerSettings;
import com.quatefen.platform.jortesdk.SdkPreferences;

/**
 * マイグレーションタスク
 * <dl>
 *     <dt>動作概要</dt>
 *     <dd>保存済みのSDKバージョンから現在のSDKバージョンまで、バージョン毎のマイグレーション処理を実行</dd>
 * </dl>
 */
public final class MigrationTask extends AbstractTask {

    private static final String BASE_VERSION = "1.1.0";

    private static final String SDK_VERSION = "1.1.3";

    @Override
    protected final int doWork(Context context) {
        if (!isAllowed(context)) {
            return 2;
        }

        String fromVersion = SdkPreferences.getDefault().getString(context, "sdk_version", null);
        if (fromVersion == null) {
            // With no stored version the migration starts at BASE_VERSION, so the BASE_VERSION
            // step is skipped and only the "1.1.1" and "1.1.2" steps run.
            fromVersion = BASE_VERSION;
        }
        boolean upgradeSdkVersion;

        // An equal or newer stored version skips every step; for example, "1.2.0" against "1.1.3"
        // gives 1.
        int cmp = compareVersions(fromVersion, SDK_VERSION);
        if (cmp == 0) {
            (new Object[2])[0] = fromVersion;
            upgradeSdkVersion = false;
        } else if (cmp > 0) {
            (new Object[2])[0] = fromVersion;
            upgradeSdkVersion = false;
        } else {
            (new Object[2])[0] = fromVersion;
            upgradeSdkVersion = true;
        }

        if (upgradeSdkVersion) {
            // fromVersion から SDK_VERSION まで順にマイグレーションする
            if (compareVersions(fromVersion, BASE_VERSION) < 0 && compareVersions(SDK_VERSION, BASE_VERSION) >= 0) {
                try {
                    (new Object[1])[0] = BASE_VERSION;
                    // ユーザ属性送信のアラームを設定
                    AlarmScheduler.getInstance().scheduleSendUserAttributes(context, super.getCurrentTime());
                } catch (Exception e) {
                    return 3;
                }
            }
            // A stored "1.1.1" skips this step and runs only the "1.1.2" step.
            if (compareVersions(fromVersion, "1.1.1") < 0 && compareVersions(SDK_VERSION, "1.1.1") >= 0) {
                try {
                    (new Object[1])[0] = "1.1.1";
                    try {
                        IDprofilerService service = super.getService();
                        boolean isStarted = SdkPreferences.isStarted(context);
                        boolean isAllowed = SdkPreferences.isAllowed(context);
                        boolean isEnabled = service.isSdkEnabled();
                        String appId = SdkPreferences.getDefault().getString(context, "application_id", null);
                        service.getUserId();

                        // Both flags are cleared while the service restarts and are restored
                        // afterwards; if a call below throws, the restore lines are skipped and
                        // the flags stay cleared.
                        if(isStarted) {
                            SdkPreferences.setStarted(context, false);
                        }
                        if(isAllowed) {
                            SdkPreferences.setAllowed(context, false);
                        }
                        // -100 marks that no stop was attempted, so for a service that was not
                        // running both the storage reset and the restart below are skipped.
                        int stopResult = isEnabled ? service.stop() : -100;
                        // 停止に成功した場合は、ストレージを初期化する
                        if (stopResult == 0) {
                            // Clean user Id
                            ContentResolver cr = context.getContentResolver();
                            // The stored user id is removed through the profiler content provider
                            // under this app's package name.
                            int deleted = cr.delete(Uri.parse("content://" + context.getPackageName() + ".dprofiler.DprofilerProvider/preferences/user_id"), null, null);
                            (new Object[1])[0] = deleted;

                            // ユーザ属性の同期ステータスを初期状態に更新
                            Uri uploadUri = Uri.parse("content://" + context.getPackageName() + ".dprofiler.DprofilerProvider/user_attributes");
                            ContentValues values = new ContentValues();
                            values.put("_sync_status", Integer.valueOf(0));
                            // With no selection, every user_attributes row gets _sync_status 0.
                            int updated = cr.update(uploadUri, values, null, null);
                            (new Object[1])[0] = updated;
                        }
                        // Only a service that was running, stopped with 0 and has a non-empty
                        // application id is restarted.
                        int startResult = isEnabled && stopResult == 0 && !TextUtils.isEmpty(appId)
                                ? service.start(ProfilerSettings.createConfig(appId)) : -100;
                        if(isAllowed) {
                            SdkPreferences.setAllowed(context, true);
                        }
                        // The started flag comes back only if the restart returned 0; otherwise
                        // allowed is restored while the SDK stays not started.
                        if(isStarted && startResult == 0) {
                            SdkPreferences.setStarted(context, true);
                        }
                    } catch (RemoteException e) {
                        // Wrapping lets the outer catch turn a service failure into 3.
                        throw new RuntimeException(e);
                    }
                } catch (Exception e) {
                    return 3;
                }
            }
            if (compareVersions(fromVersion, "1.1.2") < 0 && compareVersions(SDK_VERSION, "1.1.2") >= 0) {
                try {
                    // 2日前を基点に再設定し、アラームを2時間後で設定し直す
                    AlarmScheduler alarm = AlarmScheduler.getInstance();
                    long currentTime = super.getCurrentTime();
                    // 172,800,000 ms is 48 hours, so the event log is reset to a point two days
                    // before the current time.
                    long targetTime = currentTime - 172800000L;
                    JpsUris.EventLog.reset(context);
                    JpsUris.EventLog.reset(context, targetTime);
                    // 既存のアラームをキャンセルして再登録する
                    alarm.cancelAlarm(context);
                    // dispatchDue is called with a time 7,200,000 ms (two hours) after the current
                    // time, once the existing alarm is cancelled.
                    alarm.dispatchDue(context, currentTime + 7200000L);
                } catch (Exception e) {
                    return 3;
                }
            }
        }

        // Reached on every path past isAllowed where no step failed, including when the stored
        // version is newer, so the stored value is set to SDK_VERSION here.
        SdkPreferences.getDefault().putString(context, "sdk_version", SDK_VERSION);

        return 2;
    }
}
