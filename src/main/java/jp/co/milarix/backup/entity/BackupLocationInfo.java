package jp.co.milarix.backup.entity;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import java.util.List;

/**
 * バックアップ先を表す情報
 */
public class BackupLocationInfo extends BaseObservable {

    /**
     * ストレージタイプ
     */
    private final int storageType;

    /**
     * ストレージ名
     */
    private final String storageName;

    /**
     * チェックあり
     */
    private boolean isChecked;

    /**
     * アカウントリスト
     */
    private final List<String> accountList;

    /**
     * コンストラクタです。
     *
     * @param storageType ストレージタイプ
     * @param storageName ストレージ名
     * @param isChecked 初期値 true：選択あり false：選択なし
     * @param accountList アカウントリスト
     */
    public BackupLocationInfo(int storageType, String storageName, boolean isChecked, List<String> accountList) {
        // Keeps the caller's list reference, so later changes the caller makes to that list show
        // through getAccountList.
        this.storageType = storageType;
        this.storageName = storageName;
        this.isChecked = isChecked;
        this.accountList = accountList;
    }

    /**
     * ストレージタイプを取得します。
     *
     * @return ストレージタイプ
     */
    public int getStorageType() {
        return storageType;
    }

    /**
     * ストレージ名を取得します。
     *
     * @return ストレージ名
     */
    public String getStorageName() {
        return storageName;
    }

    /**
     * チェックされているかを確認します。
     *
     * @return true：チェック済み false：未チェック
     */
    @Bindable
    public boolean isChecked() {
        return isChecked;
    }

    /**
     * チェックフラグを設定します。
     *
     * @param isChecked true：チェック済み false：未チェック
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        // Only the checked state is observable; type, name and account list are final and never
        // notify.
        notifyPropertyChanged(18);
    }

    /**
     * クラウドストレージかを確認します。
     *
     * @return true：クラウドストレージ false：ローカルストレージ
     */
    public boolean isCloudStorage() {
        boolean isCloudStorage = false;
        // Only codes 1, 7, 10, 4 and 5 are accepted. Any other storageType throws
        // IllegalArgumentException, so callers must not pass unknown codes.
        switch (storageType) {
            // ローカルストレージ
            case 1:
                isCloudStorage = false;
                break;

            // クラウドストレージ
            case 7:
            case 10:
            case 4:
            case 5:
                isCloudStorage = true;
                break;

            default:
                throw new IllegalArgumentException("invalid storageType : " + storageType);
        }
        return isCloudStorage;
    }

    /**
     * 推奨ストレージかを確認します。
     *
     * @return true：推奨ストレージ false：推奨ストレージ以外
     */
    public boolean isRecommendedStorage() {
        // Code 7 is also in the cloud group, so a recommended storage always reports
        // isCloudStorage as true.
        return (storageType == 7);
    }

    /**
     * アカウントリストを取得します。
     *
     * @return アカウントリスト
     */
    public List<String> getAccountList() {
        // Returns the stored instance, not a copy; it is null if null was passed in.
        return accountList;
    }
}
