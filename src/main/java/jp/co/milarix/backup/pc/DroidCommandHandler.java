/*
 * Base class for command handlers that gate each request on the device ID in its header. handle is
 * final, so subclasses implement doHandle, which runs only after verifyDeviceId matches the header
 * value against the ID in DeviceIdStore; on a mismatch AUTH_FAILED is sent and doHandle is not
 * called.
 */
package jp.co.milarix.backup.pc;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import jp.co.milarix.backup.pc.structs.BaseRequestHeader;
import jp.co.milarix.backup.util.FileHashUtil;
import jp.co.milarix.jhp.core.CommandHandler;
import jp.co.milarix.jhp.core.JHPReadableBody;
import jp.co.milarix.jhp.core.ResponseSender;
import jp.co.milarix.jhp.core.ResponseStatus;

/**
 * リクエストのデバイスIDを検証してからコマンドを処理するハンドラです。
 */
public abstract class DroidCommandHandler<ReqHeader extends BaseRequestHeader> extends CommandHandler<ReqHeader> {

    protected final Context mContext;

    protected DroidCommandHandler(Context context) {
        // Keeping the application context stops handlers from holding on to an activity or service
        // context.
        mContext = context.getApplicationContext();
    }
    
    @Override
    protected final void handle(ReqHeader reqHeader, JHPReadableBody body,
            ResponseSender sender) throws IOException,
            FileHashUtil.ZipFileBrokenException {
        if (!verifyDeviceId(reqHeader.deviceId)) {
            sender.send(ResponseStatus.AUTH_FAILED);
            return;
        }
        doHandle(reqHeader, body, sender);
    }

    protected abstract void doHandle(ReqHeader reqHeader, JHPReadableBody body,
            ResponseSender sender) throws IOException,
            FileHashUtil.ZipFileBrokenException;

    /**
     * A null or empty ID always fails here, so a store with no ID (load returns null) cannot be
     * matched by a missing header value, since TextUtils.equals treats two nulls as equal;
     * otherwise the check is exact string equality.
     */
    protected boolean verifyDeviceId(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }
        String stored = DeviceIdStore.load(mContext);
        return TextUtils.equals(stored, deviceId);
    }
}
