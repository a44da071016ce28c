package jp.co.milarix.backup.ui.activities.js3;

import android.content.SharedPreferences;

import java.io.IOException;

import jp.co.milarix.backup.api.result.SizeResult;
import jp.co.milarix.backup.api.product.CatalogDto;
import jp.co.milarix.backup.api.product.PurchaseDto;

/**
 * Holds the start and end times of the latest backup purchase and caches them in preferences.
 */
public class JS3BackupResultModel extends JS3Model {

    private long insertDateTime;
    private long expireDate;

    /**
     * 課金APIへ問い合わせ、応答コードに応じてデータを破棄する
     */
    public void clearTempChargeAccount() throws JS3ChargeAccountDeletedException {
        UserTokenInfo userTokenInfo = getUserTokenInfo();
        // Optional ids stored as -1 are sent as null.
        SizeResult resultCode = getChargeApi().fetchQrCode(
                getQrResultFile(), getDeviceId(), userTokenInfo.token
                , userTokenInfo.exportedByChargeMode ? getChargeId() : null
                , getProvDeviceId()
                , getProvChargeAccountId() == -1L ? null : getProvChargeAccountId()
                , getProvJsbvAccountId() == -1L ? null : getProvJsbvAccountId());

        // A 204 response clears only the user token. A 401 clears all charge data. Any other code
        // returns normally.
        switch (resultCode.getLimit()) {
        case 204:
            clearUserToken();
            throw new JS3NoContentException();
        case 401:
            clearAllChargeData();
            throw new JS3ChargeAccountDeletedException();
        }
    }

    /**
     * バックアップ結果を取得する
     */
    public void fetchBackupResult() throws IOException, JS3ChargeAccountDeletedException {
        // Stays null when no catalog matches this device. The fields and preferences then keep
        // their previous values.
        PurchaseDto purchaseDto = null;
        if (getUserTokenInfo().exportedByChargeMode) {
            try {
                for (CatalogDto catalog : getChargeApi().fetchBackupList(getDeviceId(), getChargeId())) {
                    if (catalog.type.equals(getDeviceId())) {
                        // Uses the first purchase, so the list must not be empty.
                        PurchaseDto purchase = catalog.purchases.get(0);
                        purchaseDto = purchase;
                        break;
                    }
                }
            } catch (JS3AuthRequiredException e) {
                // An auth failure here means the account is gone, so all charge data is dropped
                // before rethrowing.
                clearAllChargeData();
                // 利用停止済み
                throw new JS3ChargeAccountDeletedException(e);
            }
        } else {
            try {
                PurchaseDto result = getChargeApi().fetchBackup(getDeviceId());
                purchaseDto = result;
            } catch (JS3NoContentException e) {
                // The token is cleared before the same exception is passed on.
                clearUserToken();
                throw e;
            }
        }

        if (purchaseDto != null) {
            insertDateTime = purchaseDto.startTime;
            expireDate = purchaseDto.endTime;
            
            getPreferences(context).edit()
                .putLong("JS3BackupResultModel_prefInsertDateTime", insertDateTime)
                .putLong("JS3BackupResultModel_prefExpired", expireDate)
                .commit();
        }
    }
    
    public long getExpireDate() {
        return expireDate;
    }

    /**
     * Throws unless both keys were saved, so the 0 defaults below are never used.
     */
    public void loadBackupResult() {
        SharedPreferences p = getPreferences(context);
        if (!(p.contains("JS3BackupResultModel_prefInsertDateTime") && p.contains("JS3BackupResultModel_prefExpired"))) {
            throw new RuntimeException("not saved");
        }
        insertDateTime = p.getLong("JS3BackupResultModel_prefInsertDateTime", 0);
        expireDate = p.getLong("JS3BackupResultModel_prefExpired", 0);
    }
}
