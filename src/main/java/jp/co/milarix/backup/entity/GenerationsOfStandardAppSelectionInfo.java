/*
 * Observable row of a standard-app generation selection list: the label is fixed at construction,
 * while the checked state can be bound and changed, with notifyChange refreshing bound views.
 */
package jp.co.milarix.backup.entity;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

/**
 * 標準アプリデータの世代選択の一行を表す情報
 */
public class GenerationsOfStandardAppSelectionInfo extends BaseObservable {

    /** 表示名 */
    private final String label;

    /** チェックあり */
    private boolean checked;

    public GenerationsOfStandardAppSelectionInfo(String label, boolean checked) {
        this.label = label;
        this.checked = checked;
    }

    public String getLabel() {
        return label;
    }

    @Bindable
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        notifyChange();
    }
}
