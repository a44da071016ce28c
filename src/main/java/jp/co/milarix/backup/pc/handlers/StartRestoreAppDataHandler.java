/*
 * Starts an app and media data restore requested by the PC client. The stored decryption word is
 * read from the preference provider and used to decrypt the request body into a RestoreSession
 * holding the backup paths. Category and option flags from the header are combined with those
 * paths into a RestoreRequest and passed to JsBackupPcProvider.restore. The reply is SERVER_ERROR
 * when no word is stored, SERVER_BUSY when another request is already running, and OK otherwise.
 */
package jp.co.milarix.backup.pc.handlers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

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
 * アプリのリストア開始コマンド
 *
 */
public class StartRestoreAppDataHandler extends DroidCommandHandler<RestoreParam> {

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public StartRestoreAppDataHandler(Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doHandle(
            RestoreParam requestHeader, JHPReadableBody requestBody, ResponseSender responseSender)
            throws IOException {
        Cursor cursor = null;

        String encryptWord = null;
        try {
            Uri getKey = JsBackupPcPrefProvider.getUriFor("decryptionword");
            ContentResolver conRes = mContext.getContentResolver();
            // The query may return a null cursor; only the first row is read.
            cursor = conRes.query(getKey, null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                encryptWord = cursor.getString(cursor
                        .getColumnIndex("preferences_value_string"));
            }
        } finally {
            if ( cursor != null) {
                cursor.close();
            }
        }

        // Rejected before the body is read.
        if (encryptWord == null) {
            responseSender.send(ResponseStatus.SERVER_ERROR);
            return;
        }

        // The body is read in full and decrypted with the stored word; any failure there
        // propagates out of doHandle.
        RestoreSession restoreSession = JhpProtocol.fromEncryptedJson(
                requestBody.readBytes(), RestoreSession.class, encryptWord);

        JsBackupPcProvider.RestoreRequest request = new JsBackupPcProvider.RestoreRequest();
        // Header field names differ from request field names: standardAppData maps to appData and
        // quatefenAppData maps to userAppData.
        request.appData = requestHeader.standardAppData;
        request.userAppData = requestHeader.quatefenAppData;
        request.audio = requestHeader.audio;
        request.image = requestHeader.image;
        request.video = requestHeader.video;
        // The force* header flags become the restore options.
        request.restoreSyncData = requestHeader.forceRestoreSyncData;
        request.deleteBeforeRestore
                 = requestHeader.forceDeleteBeforeRestore;
        request.restoreSettings = requestHeader.forceRestoreSysSettings;
        // Backup locations come from the encrypted body, not the plain header.
        request.appPath = restoreSession.appDataBackupPath;
        request.mediaPath = restoreSession.mediaBackupPath;

        try {
            // A request already in progress surfaces as SimultaneousRequestException and is
            // answered with SERVER_BUSY instead of failing the command.
            JsBackupPcProvider.restore(mContext, request);
        } catch (SimultaneousRequestException e) {
            responseSender.send(ResponseStatus.SERVER_BUSY);
            return;
        }

        // Sent once restore() has returned without throwing.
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
        return "StartRestoreAppData";
    }

}
