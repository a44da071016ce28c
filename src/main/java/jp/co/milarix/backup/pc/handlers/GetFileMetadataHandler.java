/*
 * Answers a request for metadata on every picture, video or music file in the device's external
 * media store, sent back as one encrypted file. The MediaStore query skips zero-size rows and the
 * download directory, and a lookahead iterator walks the cursor, keeping only paths that exist on
 * disk as non-empty regular files. Each kept file becomes one JSON line in memory. The lines are
 * written to a plaintext temp file and encrypted into a second one, which is streamed as the body.
 * Any failure inside the main try becomes a SERVER_ERROR response, and the finally block removes
 * both temp files, the temp directory and the cursor.
 */
package jp.co.milarix.backup.pc.handlers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.NoSuchElementException;

import jp.co.milarix.backup.BackupConstants;
import jp.co.milarix.backup.pc.DroidCommandHandler;
import jp.co.milarix.backup.pc.provider.JsBackupPcPrefProvider;
import jp.co.milarix.backup.pc.provider.JsBackupPcProvider;
import jp.co.milarix.backup.pc.structs.FileMetadata;
import jp.co.milarix.backup.pc.structs.GetMetadataParam;
import jp.co.milarix.backup.schema.WifiSchedule;
import jp.co.milarix.jhp.core.ChannelBody;
import jp.co.milarix.jhp.core.ChunkIterator;
import jp.co.milarix.jhp.core.JHPReadableBody;
import jp.co.milarix.jhp.core.JhpProtocol;
import jp.co.milarix.jhp.core.ResponseHeader;
import jp.co.milarix.jhp.core.ResponseSender;
import jp.co.milarix.jhp.core.ResponseStatus;

public class GetFileMetadataHandler extends DroidCommandHandler<GetMetadataParam> {

    @SuppressWarnings("unused")
    private static final String TAG = GetFileMetadataHandler.class.getSimpleName();

    public GetFileMetadataHandler(Context context) {
        super(context);
    }

    @Override
    protected void doHandle(GetMetadataParam requestHeader,
            JHPReadableBody requestBody, ResponseSender responseSender) {
        // The fileType check sits before the try block, so an unsupported value throws
        // IllegalArgumentException out of doHandle instead of being turned into a SERVER_ERROR
        // response.
        final Uri targetUri;
        if ("picture".equals(requestHeader.fileType)) {
            targetUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if ("video".equals(requestHeader.fileType)) {
            targetUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if ("music".equals(requestHeader.fileType)) {
            targetUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            throw new IllegalArgumentException(String.format(
                    "unsupported fileType : %s", requestHeader.fileType));
        }
        // Only whether this value is empty matters below; it picks which of the two queries runs.
        final String syncPath = getSyncPath(mContext);
        Cursor c = null;
        File f = null;
        File f2 = null;
        try {
            // Both queries drop rows with SIZE 0 and rows whose DATA path begins with
            // BackupConstants.downloadDir. With a sync path configured, paths containing
            // "/jsbackup/syncfolder" anywhere are also dropped.
            if (TextUtils.isEmpty(syncPath)) {
                c = mContext.getContentResolver().query(targetUri,
                        new String[] { MediaColumns.DATA },
                        "0 < " + MediaColumns.SIZE + " AND " + MediaColumns.DATA + " not like ? ",
                        new String[] { BackupConstants.downloadDir + "%" },
                        null);
            } else {
                c = mContext.getContentResolver().query(targetUri,
                        new String[] { MediaColumns.DATA },
                        "0 < " + MediaColumns.SIZE + " AND " + MediaColumns.DATA + " not like ? AND "
                                + MediaColumns.DATA + " not like ?",
                        new String[] { "%/jsbackup/syncfolder%",
                                BackupConstants.downloadDir + "%" },
                        null);
            }
            // A null cursor gets an immediate SERVER_ERROR. The finally block still runs, but f is
            // still null, so nothing is deleted.
            if (c == null) {
                responseSender.send(new ResponseHeader(ResponseStatus.SERVER_ERROR));
                return;
            }

            final Cursor cursor = c;
            // Lookahead iterator: mNext always holds the next element to return, or null once the
            // cursor is used up, so hasNext is a plain null test.
            ChunkIterator<FileMetadata> i = new ChunkIterator<FileMetadata>() {

                FileMetadata mNext;
                {
                    // Primes mNext as soon as the iterator is built. If that first read throws,
                    // the cursor is closed before rethrowing, and the outer catch reports
                    // SERVER_ERROR.
                    try {
                        prepareNext();
                    } catch (RuntimeException e) {
                        terminate();
                        throw e;
                    }
                }

                // Moves the cursor forward until a row names a file that exists, is not a
                // directory and has a non-zero length on disk. This re-checks the real file,
                // because the query only sees the stored SIZE column.
                void prepareNext() {
                    while (cursor.moveToNext()) {
                        File file = new File(cursor.getString(0));
                        try {
                            file = file.getCanonicalFile();
                        } catch (Exception e) {
                            // fall back to the path as stored
                        }
                        // For example, a row whose file has been deleted, or has been truncated to
                        // 0 bytes, is skipped here even though its stored SIZE passed the query.
                        if (!file.exists() ||  file.isDirectory() || file.length() == 0) {
                            continue;
                        }
                        mNext = new FileMetadata(file);
                        return;
                    }
                    mNext = null;
                }

                @Override
                public boolean hasNext() {
                    return mNext != null;
                }

                @Override
                public FileMetadata next() {
                    if (!hasNext()) {
                        throw new NoSuchElementException();
                    }

                    // Returns the current element and then loads the following one in finally.
                    // After the last row, mNext becomes null and hasNext turns false.
                    try {
                        return mNext;
                    } finally {
                        prepareNext();
                    }
                };

                @Override
                public void terminate() {
                    cursor.close();
                }
            };

            // Private per-app temp directory: "from" receives the plaintext JSON lines and "to"
            // the encrypted copy that is sent.
            f = mContext.getDir(JsBackupPcProvider.class.getCanonicalName() + ".temp",
                    Context.MODE_PRIVATE);
            File f1 = new File(f, "from");
            f2 = new File(f, "to");
            // The whole listing is built in memory as newline-separated JSON objects, one per kept
            // file, before anything is written.
            StringBuilder data = new StringBuilder();
            try {
                while (i.hasNext()) {
                    FileMetadata metadata = i.next();
                    data.append(JhpProtocol.toJson(metadata));
                    data.append("\n");
                }
            } finally {
                // Closes the cursor whether or not serialising a metadata entry threw.
                i.terminate();
            }

            FileWriter fileWriter = null;
            // The writer is closed on success and again on failure before the IOException is
            // rethrown, so the file handle is released either way.
            try {
                fileWriter = new FileWriter(f1);
                fileWriter.write(data.toString());
                fileWriter.close();
            } catch (IOException e) {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException ignored) {
                    }
                }
                throw e;
            }
            // Encrypts "from" into "to"; the response body streams the encrypted file.
            ChannelBody.encryptFile(mContext, f1.getAbsolutePath(), f2.getAbsolutePath(), "");
            responseSender.send(new ResponseHeader(ResponseStatus.OK),
                    ChannelBody.ofFile(f2));
        } catch (Exception e) {
            // failures are reported to the client as a server error
            responseSender.send(new ResponseHeader(ResponseStatus.SERVER_ERROR));
        } finally {
            // The two files are removed before the directory because File.delete only removes a
            // directory when it is empty.
            if (f != null) {
                new File(f, "from").delete();
                if (f2 != null) {
                    f2.delete();
                }
                f.delete();
            }
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Reads the first row of the "sync_settings" preference provider and returns its syncPath
     * column, or null when the provider returns no cursor or no rows.
     */
    private static String getSyncPath(Context context) {
        Uri targetUri = JsBackupPcPrefProvider.getUriFor("sync_settings");
        Cursor c = null;
        try {
            c = context.getContentResolver().query(targetUri,
                    null, null, null, null);
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            return c.getString(c.getColumnIndexOrThrow(WifiSchedule.syncPath.name));
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public Class<GetMetadataParam> getRequestHeaderClass() {
        return GetMetadataParam.class;
    }

    @Override
    public String command() {
        return "GetFileMetadata";
    }

    @Override
    protected boolean continueRunning() {
        return false;
    }
}
