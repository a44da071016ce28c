/*
 * Serves as the base for tasks. It stores the times and the service handle that a caller sets
 * before run, and makes run a final wrapper around the subclass's doWork. isAllowed combines the
 * SDK's started preference with the service's own enabled state, and compareVersions compares
 * dot-separated version strings for migration decisions.
 */
package com.quatefen.platform.jortesdk.task;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.quatefen.dprofiler.IDprofilerService;
import com.quatefen.platform.jortesdk.SdkPreferences;

/**
 * {@link Task}の実装を補助します。
 */
abstract class AbstractTask implements Task {

    /** 開始時刻 */
    private long startTime;

    /** 現在日時 */
    private long currentTime;

    /** 最終実行日時 */
    private long lastRunTime;

    /** {@link IDprofilerService} の実装 */
    private IDprofilerService service;

    @Override
    public Task setStartTime(long startTime) {
        this.startTime = startTime;
        // Returning this lets callers chain setStartTime, setCurrentTime and setLastRunTime before
        // calling run.
        return this;
    }

    @Override
    public Task setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        return this;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    @Override
    public Task setLastRunTime(long lastRunTime) {
        this.lastRunTime = lastRunTime;
        return this;
    }

    public long getLastRunTime() {
        return lastRunTime;
    }

    @Override
    public void setService(IDprofilerService service) {
        this.service = service;
    }

    public IDprofilerService getService() {
        return service;
    }

    @Override
    public final int run(Context context, Intent intent) {
        try {
            (new Object[1])[0] = getLastRunTime();

            // run is final, so subclasses change behavior only through doWork, whose result is
            // returned unchanged.
            return doWork(context);
        } finally {
            (new Object[1])[0] = getLastRunTime();
        }
    }

    @Override
    public boolean isEnabled() {
        // The defaults are enabled and an interval of 0; subclasses may override either.
        return true;
    }

    @Override
    public long getInterval(Context context) {
        return 0L;
    }

    /**
     * {@link #run(Context, Intent)}のサブ処理を実行します。
     * @param context コンテキスト
     * @return 処理結果
     */
    protected abstract int doWork(Context context);

    /**
     * 制御機能が稼働状態か判定します。
     * @param context コンテキスト
     * @return true 稼働状態の場合
     */
    final boolean isAllowed(Context context) {
        // Short-circuits: the service is queried only when the started preference is set.
        return SdkPreferences.isStarted(context)
                && isDprofilerEnabled();
    }

    /**
     * {@link com.quatefen.dprofiler.IDprofilerService}が有効か判定します。
     * @return true if DProfiler service is valid.
     */
    private boolean isDprofilerEnabled() {
        IDprofilerService service = getService();
        try {
            (new StringBuilder(">> checking DProfiler enabled: ")).append(service);
            // A null service and a RemoteException both read as disabled, so isAllowed does not
            // throw for a disconnected service.
            return service != null && service.isSdkEnabled();
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * '.'区切りのバージョン文字列を比較します。
     * <p>
     * 各要素を先頭から大文字小文字を区別しない文字列として比較し、
     * 異なる要素があれば -1(version1 &lt; version2) または 1(version1 &gt; version2) を返します。
     * 共通する要素がすべて等しい場合は、要素数の差(version1 - version2)を返します。
     * version1 が null の場合は要素なしとして扱います。
     * </p>
     * @param version1 比較対象のバージョン
     * @param version2 基準となるバージョン
     * @return 比較結果
     */
    static int compareVersions(String version1, String version2) {
        String[] pieces1 = null == version1 ? new String[0] : version1.split("\\.");
        String[] pieces2 = version2.split("\\.");

        // Pieces compare as text, not as numbers: "1.1.10" against "1.1.9" returns -1, because "1"
        // sorts before "9".
        for (int i = 0; i < Math.min(pieces1.length, pieces2.length); i++) {
            int cmp = pieces1[i].compareToIgnoreCase(pieces2[i]);
            if (cmp < 0) {
                return -1;
            } else if (cmp > 0) {
                return 1;
            }
        }
        // When the shared pieces match, the result can exceed 1 in size: "1" against "1.1.0"
        // returns -2, so callers should test only the sign.
        return pieces1.length - pieces2.length;
    }
}
