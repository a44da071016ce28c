/*
 * Handles the client's request to replace the device ID. It saves the new ID and, when the header
 * carries a uuid, stores that value under the "encryptword" preference through the preference
 * provider. verifyDeviceId is overridden so a client sending no ID is accepted only when the
 * device has none stored either. In every other case the inherited check applies. The handler
 * always replies OK and does not keep the connection.
 */
package jp.co.milarix.backup.pc.handlers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import jp.co.milarix.backup.pc.DeviceIdStore;
import jp.co.milarix.backup.pc.DroidCommandHandler;
import jp.co.milarix.backup.pc.provider.JsBackupPcPrefProvider;
import jp.co.milarix.backup.pc.structs.UpdateInfo;
import jp.co.milarix.jhp.core.JHPReadableBody;
import jp.co.milarix.jhp.core.ResponseSender;
import jp.co.milarix.jhp.core.ResponseStatus;

/**
 * デバイスID更新コマンド
 *
 */
public class UpdateDeviceIdHandler extends DroidCommandHandler<UpdateInfo> {

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public UpdateDeviceIdHandler(Context context) {
        super(context);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public Class<UpdateInfo> getRequestHeaderClass() {
        return UpdateInfo.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean verifyDeviceId(String deviceId) {
        // For example, an empty incoming ID passes when no ID has been saved locally, but is
        // refused once one exists.
        if (TextUtils.isEmpty(deviceId)) {
            // ローカルにdeviceIdが無いか
            return TextUtils.isEmpty(DeviceIdStore.load(mContext));
        }

        // Non-empty IDs go through the inherited check.
        return super.verifyDeviceId(deviceId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doHandle(UpdateInfo requestHeader, JHPReadableBody requestBody,
            ResponseSender responseSender) {
        String updateDeviceId = requestHeader.updateDeviceId;
        // The header's uuid field is what gets stored as the encrypt word.
        String encryptWord = requestHeader.uuid;

        // 新しいdeviceIdを保存
        DeviceIdStore.save(mContext, updateDeviceId);
        // Only null skips the update; an empty string is written as is.
        if (encryptWord != null) {

            // Stored under the "encryptword" key, which the restore handlers in this package do
            // not read; they read "decryptionword".
            Uri update = JsBackupPcPrefProvider.getUriFor("encryptword");

            ContentValues cv = new ContentValues();
            // Same value column the restore handlers read for the decryption word.
            cv.put("preferences_value_string", encryptWord);

            ContentResolver conRes = mContext.getContentResolver();
            // update() is used rather than insert, and the affected-row count is not checked.
            conRes.update(update, cv, null, null);
        }
        

        // OK is sent without checking the outcome of either write.
        responseSender.send(ResponseStatus.OK);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String command() {
        return "UpdateDeviceId";
    }

    /**
     * {@inheritDoc}
     *
     * @return 常に{@code false}
     */
    @Override
    protected boolean continueRunning() {
        // 接続維持しない
        return false;
    }

}
