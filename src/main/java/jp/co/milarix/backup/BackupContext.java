/*
 * Abstract operation context that subclasses complete with the app and media backup destinations,
 * an operation type and a destination code. It also holds one nullable MMS part size that callers
 * can set and read.
 */
package jp.co.milarix.backup;

import android.content.Context;

import jp.co.milarix.backup.util.BackupDestination;

/**
 * このコンテキストからバックアップ状態を取得可能にするためのコンテキスト。
 * バックアップ用のストレージ、その他を保持する。
 *
 */
public abstract class BackupContext extends OperationContext {

    /** バックアップの進捗状況インターフェース。 */
    public interface BackupProgressCallback extends ProgressCallback {
        /** pathのデータを処理できなかった。 */
        void errored(String path, Exception e);
        /** 保存したデータのサイズを加える。 */
        void addSize(long size);
        /** アップロードの速度（msecにbytesを送った）。 */
        void linkSpeed(long bytes, long msec);
    }

    /**
     * Variant that passes a progress callback through to OperationContext.
     */
    protected BackupContext(Context context, ProgressCallback progressCallback) {
        super(context, progressCallback);
    }

    protected BackupContext(Context context) {
        super(context);
    }

    public abstract BackupDestination getAppDestination();
    
    public abstract BackupDestination getMediaDestination();
    
    /** 操作の種類（BackupOperation.OPERATION_TYPE_*）。 */
    public abstract int getOperationType();

    /** バックアップ先（BackupTask.DESTINATION_*）。 */
    public abstract int getDestination();

    /** MMS添付ファイルのサイズ。null は未設定（null を設定してクリアできる）。 */
    private Long mBackupMmsPartSize;

    /**
     * Returns null until a size is set, or after null has been set again.
     */
    public Long getBackupMmsPartSize() {
        return mBackupMmsPartSize;
    }

    /**
     * Boxes the primitive and delegates, so both setters store through one path.
     */
    public void setBackupMmsPartSize(long size) {
        setBackupMmsPartSize(Long.valueOf(size));
    }

    public void setBackupMmsPartSize(Long size) {
        mBackupMmsPartSize = size;
    }
    
}
