package jp.co.milarix.backup;

import android.content.Context;

import jp.co.milarix.backup.util.BackupDestination;

/**
 * このコンテキストからバックアップ状態を取得可能にするためのコンテキスト。
 * バックアップ用のストレージ、その他を保持する。
 *
 */
public abstract class BackupContext extends OperationContext {

    /**
     * Constructors mirror OperationContext; the second has no progress callback.
     */
    protected BackupContext(Context context, ProgressCallback progressCallback) {
        super(context, progressCallback);
    }

    protected BackupContext(Context context) {
        super(context);
    }

    /**
     * Destinations for application data and for media.
     */
    public abstract BackupDestination getAppDestination();
    
    public abstract BackupDestination getMediaDestination();
    
    public abstract Long getBackupMmsPartSize();
    public abstract void setBackupMmsPartSize(long size);
    
}
