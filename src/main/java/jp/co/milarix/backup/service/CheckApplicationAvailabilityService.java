/*
 * Runs a one-time availability check in the background and caches the result in a static state
 * shared by all callers. checkAvailability and isAvailable start this service whenever the state
 * is still 0 and return without waiting for it. onHandleIntent then sets the state to 2 for a
 * forbidden quota, 3 when attestDevice returns true, or 1 otherwise. For states 2 and 3 it reopens
 * TopActivity as a fresh task. The state lives only in memory, so a new process checks again.
 */
package jp.co.milarix.backup.service;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.ui.activities.custom.TopActivity;
import jp.co.milarix.backup.util.AccountErrorChecker;
import jp.co.milarix.common.SafetyNetChecker;

/**
 * アプリケーションの利用可否をチェックし、結果の状態を保持するサービス。
 * 状態: 0 未確定, 1 問題なし, 2 容量不足, 3 端末検証で問題あり
 */
public class CheckApplicationAvailabilityService extends ForegroundIntentService {

    private static int state;


    public CheckApplicationAvailabilityService() {
        super("CheckApplicationAvailabilityService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // If the state is still 0, this call queues another start; any start that runs after the
        // state is set finds it non-zero and returns here.
        int stateInCache = checkAvailability();
        if (stateInCache != 0) {
            return;
        }

        if (AccountErrorChecker.isQuotaForbidden(this)) {
            //　容量不足のときは SafetyNet チェックはしない
            setState(2);
            openTopActivity();
        } else if (SafetyNetChecker.attestDevice(this)) {
            setState(3);
            openTopActivity();
        } else {
            setState(1);
        }
    }

    private void openTopActivity() {
        // makeRestartActivityTask clears the existing task, so TopActivity becomes its root.
        Intent openTopActivityIntent = Intent.makeRestartActivityTask(new ComponentName(getApplicationContext(), TopActivity.class));
        startActivity(openTopActivityIntent);
    }

    static synchronized private void setState(int state) {
        CheckApplicationAvailabilityService.state = state;
    }

    /**
     * チェック結果の状態を取得します。
     * まだ状態が確定していない場合はチェックを開始します。
     * @return 状態。まだ確定していない場合は 0 が返る。
     */
    static synchronized public int checkAvailability() {
        if (state == 0) {
            BackupApplication application = BackupApplication.getInstance();
            Intent intent = new Intent(application, CheckApplicationAvailabilityService.class);
            ContextCompat.startForegroundService(application, intent);
        }
        return state;
    }

    /**
     * 状態が 1 以外に確定しているかどうかを返します。
     * まだ確定していない場合はチェックを開始して false を返します。
     * @return 状態が 1 以外に確定しているかどうか
     */
    static synchronized public boolean isAvailable() {
        if (state == 0) {
            BackupApplication application = BackupApplication.getInstance();
            Intent intent = new Intent(application, CheckApplicationAvailabilityService.class);
            ContextCompat.startForegroundService(application, intent);
            return false;
        }
        return state != 1;
    }
}
