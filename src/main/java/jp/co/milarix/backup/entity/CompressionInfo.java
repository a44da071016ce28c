/*
 * Observable flag for whether compression is chosen; setting it notifies views bound to
 * isCompression.
 */
package jp.co.milarix.backup.entity;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

/**
 * 圧縮有無を表す情報クラス
 */
public class CompressionInfo extends BaseObservable {

    /**
     * 圧縮あり
     */
    private boolean isCompression;

    /**
     * 圧縮有無を確認します。
     *
     * @return true：圧縮あり false：圧縮なし
     */
    @Bindable
    public boolean isCompression() {
        return isCompression;
    }

    public void setCompression(boolean isCompression) {
        this.isCompression = isCompression;
        // Fired after the field is written so a bound view re-reading isCompression gets the new
        // value.
        notifyPropertyChanged(21);
    }
}
