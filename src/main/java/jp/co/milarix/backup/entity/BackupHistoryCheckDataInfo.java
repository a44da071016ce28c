/*
 * Observable state for a backup-history check: whether local data is cached, how many items are
 * backed up, and how many are on the device. Each setter writes its field and then raises a
 * property change, so views bound to the matching @Bindable getter re-read the new value.
 */
package jp.co.milarix.backup.entity;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

public class BackupHistoryCheckDataInfo extends BaseObservable {

    /**
     * ローカルキャッシュあり
     */
    private boolean hasDataCache;

    public void setHasDataCache(boolean hasDataCache) {
        this.hasDataCache = hasDataCache;
        // The notified id must be the one the binding layer uses for isHasDataCache; a wrong
        // number refreshes some other binding instead.
        notifyPropertyChanged(36);
    }

    @Bindable
    public boolean isHasDataCache() {
        return hasDataCache;
    }

    /**
     * バックアップ済みデータ
     */
    private int backupDataCount;

    /**
     * Notifies even when the count is unchanged, since there is no equality check.
     */
    public void setBackupDataCount(int backupDataCount) {
        this.backupDataCount = backupDataCount;
        notifyPropertyChanged(13);
    }

    @Bindable
    public int getBackupDataCount() {
        return backupDataCount;
    }

    /**
     * 端末内データ
     */
    private int localDataCount;

    public void setLocalDataCount(int localDataCount) {
        this.localDataCount = localDataCount;
        notifyPropertyChanged(54);
    }

    @Bindable
    public int getLocalDataCount() {
        return localDataCount;
    }
}
