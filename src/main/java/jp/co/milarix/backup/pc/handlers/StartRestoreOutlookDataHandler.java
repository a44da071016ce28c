/*
 * Starts a restore of Outlook data requested by the PC client. It reads the stored decryption word
 * and decrypts the body into a RestoreSession. Only the session's app data path and a fixed backup
 * ID go into an OutlookRestoreRequest passed to JsBackupPcProvider.outlookRestore. The reply is
 * SERVER_ERROR when no word is stored, SERVER_BUSY on a concurrent request, SERVER_ERROR when the
 * restore fails or the backup data database cannot be acquired, and OK otherwise.
 */
package jp.co.milarix.backup.pc.handlers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

import jp.co.milarix.backup.pc.DroidCommandHandler;
import jp.co.milarix.backup.pc.SimultaneousRequestException;
import jp.co.milarix.backup.pc.provider.JsBackupPcPrefProvider;
import jp.co.milarix.backup.pc.provider.JsBackupPcProvider;
import jp.co.milarix.backup.pc.structs.RestoreParam;
import jp.co.milarix.backup.pc.structs.RestoreSession;
import jp.co.milarix.jhp.core.JHPReadableBody;
import jp.co.milarix.jhp.core.JhpProtocol;
import jp.co.milarix.jhp.core.ResponseSender;
import jp.co.milarix.jhp.core.ResponseStatus;

/**
 * Outlookデータのリストア開始コマンド
 *
 */
public class StartRestoreOutlookDataHandler extends DroidCommandHandler<RestoreParam> {

    /**
     * Log tag; used only when the database permit cannot be acquired.
     */
    private static final String TAG = "StartRestoreOutlookData";

    /**
     * リストア要求に設定するバックアップID
     */
    private static final long OUTLOOK_RESTORE_BACKUP_ID = 2222l;

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public StartRestoreOutlookDataHandler(Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doHandle(
            RestoreParam requestHeader, JHPReadableBody requestBody, ResponseSender responseSender)
            throws IOException {

        String encryptWord = null;

        Cursor cursor = null;
        try {
            Uri getKey = JsBackupPcPrefProvider.getUriFor("decryptionword");
            ContentResolver conRes = mContext.getContentResolver();
            cursor = conRes.query(getKey, null, null, null, null);
            // A null cursor or an empty result leaves the word null; only the first row is read.
            if (cursor != null && cursor.moveToNext()) {
                encryptWord = cursor.getString(cursor
                        .getColumnIndex("preferences_value_string"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Rejected before the body is read.
        if (encryptWord == null) {
            responseSender.send(ResponseStatus.SERVER_ERROR);
            return;
        }

        // Decryption or parsing failures propagate out of doHandle as exceptions rather than as a
        // status.
        RestoreSession restoreSession = JhpProtocol.fromEncryptedJson(
                requestBody.readBytes(), RestoreSession.class, encryptWord);

        JsBackupPcProvider.OutlookRestoreRequest request =
                new JsBackupPcProvider.OutlookRestoreRequest();
        // Only the app data path is used; the media path in the session is ignored.
        request.appPath = restoreSession.appDataBackupPath;
        // Every request carries the same constant ID, and none of the header flags are read by
        // this handler.
        request.backupId = OUTLOOK_RESTORE_BACKUP_ID;

        try {
            JsBackupPcProvider.outlookRestore(mContext, request);
        } catch (SimultaneousRequestException e) {
            // Another request is already running.
            responseSender.send(ResponseStatus.SERVER_BUSY);
            return;
        } catch (JsBackupPcProvider.OutlookRestoreFailedException e) {
            // The restore itself failed.
            responseSender.send(ResponseStatus.SERVER_ERROR);
            return;
        } catch (JsBackupPcProvider.TryAcquireBackupdataDatabaseFailedException e) {
            // Unlike the other failures, this one is logged with its exception before SERVER_ERROR
            // is returned.
            Log.e(TAG, "backupdata database permit was not acquired", e);
            responseSender.send(ResponseStatus.SERVER_ERROR);
            return;
        }

        // Sent only after outlookRestore returned without any of the handled exceptions.
        responseSender.send(ResponseStatus.OK);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<RestoreParam> getRequestHeaderClass() {
        return RestoreParam.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean continueRunning() {
        // Always false.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String command() {
        return "StartRestoreOutlookData";
    }

}
