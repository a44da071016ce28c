/*
 * Observable model for the backup progress screen's data binding. Each getter is @Bindable, and
 * each setter stores its value and then calls notifyChange so that bound views refresh. The
 * elapsed time and its unit can only be set together, so a view never shows one of them updated
 * without the other.
 */
package jp.co.milarix.backup.entity;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

/**
 * バックアップの進捗画面に表示する情報
 */
public class BackupProgressInfo extends BaseObservable {

    /** 処理中のファイル名 */
    private String fileName;

    /** 処理の状態 */
    private String processStatus;

    /** 進捗率(0〜100) */
    private int percentage;

    /** 結果 */
    private String result;

    /** 経過時間 */
    private String time;

    /** 経過時間の単位 */
    private String timeUnit;

    /** 経過時間を表示するか */
    private boolean visibleTime;

    @Bindable
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
        // notifyChange, rather than notifyPropertyChanged, refreshes every binding of this object
        // on each set, not just the binding of the field that changed.
        notifyChange();
    }

    @Bindable
    public String getProcessStatus() {
        return processStatus;
    }

    public void setProcessStatus(String processStatus) {
        this.processStatus = processStatus;
        notifyChange();
    }

    @Bindable
    public int getPercentage() {
        return percentage;
    }

    /**
     * Callers must keep the value within 0 to 100, because it is stored without a check.
     */
    public void setPercentage(int percentage) {
        this.percentage = percentage;
        notifyChange();
    }

    @Bindable
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
        notifyChange();
    }

    @Bindable
    public String getTime() {
        return time;
    }

    /**
     * 経過時間とその単位を設定します。
     */
    public void setTime(String time, String timeUnit) {
        this.time = time;
        this.timeUnit = timeUnit;
        notifyChange();
    }

    @Bindable
    public String getTimeUnit() {
        // Has no setter of its own; only setTime changes it.
        return timeUnit;
    }

    @Bindable
    public boolean isVisibleTime() {
        return visibleTime;
    }

    public void setVisibleTime(boolean visibleTime) {
        this.visibleTime = visibleTime;
        notifyChange();
    }
}
