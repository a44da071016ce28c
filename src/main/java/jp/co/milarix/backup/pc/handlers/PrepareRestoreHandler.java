/*
 * Receives a restore upload as a sequence of chunks that alternate between a header chunk, holding
 * "type,md5", and a data chunk holding the encrypted backup. Each data chunk is written to the
 * app-data or media restore temp file, decrypted through a scratch file back over itself, and
 * checked against the header's hash. On any failure both temp files are removed before the error
 * propagates. After the upload, media files are stored, and the encrypted RestoreSession with the
 * temp paths is returned to the client.
 */
package jp.co.milarix.backup.pc.handlers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import jp.co.anaheim_eng.camellia.CamelliaLib;
import jp.co.anaheim_eng.camellia.CamelliaLibException;
import jp.co.milarix.backup.pc.DroidCommandHandler;
import jp.co.milarix.backup.pc.provider.JsBackupPcPrefProvider;
import jp.co.milarix.backup.pc.provider.JsBackupPcProvider;
import jp.co.milarix.backup.pc.structs.RestoreParam;
import jp.co.milarix.backup.pc.structs.RestoreSession;
import jp.co.milarix.backup.util.DuplicateCheckUtil;
import jp.co.milarix.backup.util.DuplicateCheckUtil.StoreMediasFailedException;
import jp.co.milarix.backup.util.FileHashUtil;
import jp.co.milarix.backup.util.FileHashUtil.ZipFileBrokenException;
import jp.co.milarix.common.IoUtils;
import jp.co.milarix.jhp.core.ChannelBody;
import jp.co.milarix.jhp.core.ChunkIterator;
import jp.co.milarix.jhp.core.JHPReadableBody;
import jp.co.milarix.jhp.core.ResponseHeader;
import jp.co.milarix.jhp.core.ResponseSender;
import jp.co.milarix.jhp.core.ResponseStatus;

public class PrepareRestoreHandler extends DroidCommandHandler<RestoreParam> {

    @SuppressWarnings("unused")
    private static final String TAG = PrepareRestoreHandler.class.getSimpleName();

    public PrepareRestoreHandler(Context context) {
        super(context);
    }

    @Override
    protected void doHandle(RestoreParam requestHeader, JHPReadableBody requestBody,
            ResponseSender responseSender) throws IOException, ZipFileBrokenException {
        // Collects the paths of the files written so far; purgeFiles relies on these fields to
        // know what to delete on failure.
        RestoreSession session = new RestoreSession();
        File f = null;
        try {
            f = mContext.getDir(JsBackupPcProvider.class.getCanonicalName() + ".temp",
                    Context.MODE_PRIVATE);

            ChunkIterator<JHPReadableBody> i = requestBody.chunks();
            String fileType = null;
            String fileMd5 = null;
            // fileType doubles as a state flag: null means the next chunk is a header, non-null
            // means it is the data for that header.
            while (i.hasNext()) {
                JHPReadableBody b = i.next();
                if (fileType == null) {
                    // ヘッダ
                    String[] d = b.readString().split(",", 2);
                    fileType = d[0];
                    fileMd5 = d[1];
                } else {
                    File f1;
                    // Only "APPDATA" and "MEDIA" are accepted; the chosen temp path is recorded in
                    // the session before writing, so a later failure can still delete it.
                    if ("APPDATA".equals(fileType)) {
                        f1 = JsBackupPcProvider.getRestoreAppTempFile(mContext);
                        session.appDataBackupPath = f1.getAbsolutePath();
                    } else if ("MEDIA".equals(fileType)) {
                        f1 = JsBackupPcProvider.getRestoreMediaTempFile(mContext);
                        session.mediaBackupPath = f1.getAbsolutePath();
                    } else {
                        throw new IllegalArgumentException(String.format(
                                "unknown backup file type - %s", fileType));
                    }
                    b.writeToFile(f1);

                    // Decrypts into a scratch file in the temp directory, then copies the
                    // plaintext back over f1. The scratch copy is always deleted, even if
                    // decryption or the copy fails.
                    File f2 = new File(f, f1.getName());
                    try {
                        decodeFile(f1.getAbsolutePath(), f2.getAbsolutePath(), "");

                        IoUtils.copyFile(f2, f1);
                    } finally {
                        f2.delete();
                    }

                    // The hash is checked on the decrypted content in f1. A mismatch aborts the
                    // whole upload with ZipFileBrokenException.
                    if (!FileHashUtil.verifyFileHash(f1, fileMd5)) {
                        throw new ZipFileBrokenException();
                    }

                    // Resetting both fields makes the next chunk be read as a new header, so
                    // several type/data pairs can arrive in one request.
                    fileType = null;
                    fileMd5 = null;
                }
            }
        } catch (ZipFileBrokenException e) {
            purgeFiles(session);
            throw e;
        } catch (IOException e) {
            purgeFiles(session);
            throw e;
        } catch (RuntimeException e) {
            purgeFiles(session);
            throw e;
        } catch (Error e) {
            purgeFiles(session);
            throw e;
        } finally {
            // Removes the scratch directory. It is empty by now because every scratch file is
            // deleted right after its use.
            if (f != null) {
                f.delete();
            }
        }
        // メディアファイルをストア
        try {
            // If storing the media fails, the restore files are removed and the client gets
            // SERVER_ERROR instead of a session.
            DuplicateCheckUtil.storeMedias(mContext, false);
        } catch (StoreMediasFailedException e) {
            purgeFiles(session);
            responseSender.send(new ResponseHeader(ResponseStatus.SERVER_ERROR));
            return;
        }

        responseSender.send(new ResponseHeader(ResponseStatus.OK),
                ChannelBody.ofEncrypted(session, mContext));
    }

    /**
     * Deletes only the paths that were set, so it is harmless when a failure occurs before any
     * data chunk has been written.
     */
    private void purgeFiles(RestoreSession session) {
        if (!TextUtils.isEmpty(session.appDataBackupPath)) {
            new File(session.appDataBackupPath).delete();
        }
        if (!TextUtils.isEmpty(session.mediaBackupPath)) {
            new File(session.mediaBackupPath).delete();
        }
    }

    @Override
    public Class<RestoreParam> getRequestHeaderClass() {
        return RestoreParam.class;
    }

    /**
     * Looks up the "decryptionword" preference through the preference provider. If there is no
     * cursor or no row, decryptPassword stays null and is passed on as is. Library failures are
     * wrapped in RuntimeException, which doHandle catches to purge the restore files.
     */
    private void decodeFile(String sourceFile, String destinationFile, String password) {
        Cursor cursor = null;
        String decryptPassword = null;
        try {
            Uri targetUri = JsBackupPcPrefProvider.getUriFor("decryptionword");
            cursor = mContext.getContentResolver().query(targetUri, null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                decryptPassword = cursor.getString(
                        cursor.getColumnIndex("preferences_value_string"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            CamelliaLib lib = new CamelliaLib(128, decryptPassword);
            lib.decryptFile(sourceFile, destinationFile, password);
        } catch (CamelliaLibException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String command() {
        return "PrepareRestore";
    }

    @Override
    protected boolean continueRunning() {
        return false;
    }

}
