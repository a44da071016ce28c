/*
 * Copies every MMS message from the MMS provider, ordered by date, into the temporary database's
 * mms table, tagging each row with the backup id. For each message it also copies the message's
 * address rows into mms_addr and its part rows into mms_part. A part whose data column points
 * under /data has its contents streamed from the provider into the app destination under
 * data/mms_attach/, and each value that store returns is added to the context's MMS part size.
 * Progress is reported once per message, and a cancel request stops the loop. A runtime failure is
 * reported, logged and rethrown after the cursor is closed.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.InputStream;
import java.text.MessageFormat;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.launcher.shortcut.MmsContract;
import jp.co.milarix.backup.process.launcher.shortcut.MmsPartContract;
import jp.co.milarix.backup.process.media.columns.binding.MmsAddrMappedCursor;
import jp.co.milarix.backup.process.media.columns.binding.MmsMappedCursor;
import jp.co.milarix.backup.process.media.columns.binding.MmsPartMappedCursor;
import jp.co.milarix.backup.process.media.columns.MmsAddrTable;
import jp.co.milarix.backup.process.media.columns.MmsPartTable;
import jp.co.milarix.backup.process.media.columns.MmsTable;
import jp.co.milarix.backup.process.extractor.MmsExtractor;

/**
 * MMS情報を取得する抽出部の実装です。
 *
 */
public class MmsExtractor4 extends AbstractExtractor implements MmsExtractor {
    private static final String TAG = "MmsExtractor4";

    @Override
    public void extract(BackupContext operation) {
        Cursor cursor = operation.getContentResolver().query(
                MmsContract.CONTENT_URI,
                null, null, null,
                MmsContract.DATE.name);

        try {
            // The progress total is the number of messages only; address and part rows do not
            // count toward it.
            operation.getProgressCallback().started(cursor.getCount());
            int colDate = 0;
            MmsMappedCursor cursorMaper = new MmsMappedCursor(cursor, 1);
            // colDate holds the index of the ID column, not a date column, and it is looked up on
            // the raw cursor that the mapper wraps.
            colDate = cursor.getColumnIndex(MmsContract.ID.name);

            // One ContentValues is reused for every message and cleared before each fill, so no
            // column from the previous message carries over.
            ContentValues values = new ContentValues();
            while (cursorMaper.moveToNext()) {
                // Cancel is checked before each message; returning here skips finished(), but the
                // outer finally still closes the cursor.
                if (operation.isCancelRequested()) {
                    operation.getProgressCallback().canceled();
                    return;
                }
                try {
                    values.clear();
                    cursorMaper.fillValues(values);
                    values.put(MmsTable.BACKUP_ID.name, operation.getBackupId());
                    operation.getTemporaryDatabase().insertOrThrow(
                            "mms", null,
                            values);

                    // The message's _id goes into the addr URI and into the part MID filter for
                    // the current message.
                    String date = cursor.getString(colDate);
                    extractAddr(operation, date);

                    extractPart(operation, date);
                } finally {
                    // processed() runs in finally, so a message whose insert or sub-extraction
                    // throws still advances progress once before the exception leaves the loop.
                    operation.getProgressCallback().processed();
                }
            }
        } catch (RuntimeException e) {
            operation.getProgressCallback().errored(e);
            logError(e);
            throw e;
        } finally {
            cursor.close();
        }

        operation.getProgressCallback().finished();
    }

    protected void extractAddr(BackupContext operation, String date) {

        Uri uri = Uri.parse(MessageFormat.format(
                                "content://mms/{0}/addr",
                                date));
        Cursor cursor = operation.getContentResolver().query(
                uri,
                null, null, null, null);
        try {
            // Every address row is copied as mapped into mms_addr, with the backup id added; an
            // empty cursor inserts nothing.
            MmsAddrMappedCursor cursorMaper = new MmsAddrMappedCursor(cursor, 1);

            ContentValues values = new ContentValues();
            while (cursorMaper.moveToNext()) {
                values.clear();

                cursorMaper.fillValues(values);
                values.put(MmsAddrTable.BACKUP_ID.name, operation.getBackupId());
                operation.getTemporaryDatabase().insertOrThrow(
                        "mms_addr", null,
                        values);
            }
        } finally {
            cursor.close();
        }
    }

    protected void extractPart(BackupContext operation, String date) {
        // The selection keeps only the parts whose MID equals the message id, written as a quoted
        // string literal.
        String sharp = new String(
                MmsPartContract.MID.name
                        + " = '" + date + "'");

        Cursor cursor = operation.getContentResolver().query(
                Uri.parse("content://mms/part"),
                null, sharp, null, null);
        // Any exception in this block ends part extraction and reaches extract's fail path, so the
        // MMS backup fails instead of leaving out the message's remaining parts.
        try {
            MmsPartMappedCursor cursorMaper = new MmsPartMappedCursor(cursor, 1);
            ContentValues values = new ContentValues();
            int index = cursor.getColumnIndex(MmsPartContract.DATA.name);
            while (cursorMaper.moveToNext()) {
                // Only a part whose data path is non-null and starts with /data has its file
                // copied; any other part is still recorded in mms_part, just without a file.
                if (isMediaData(cursor)) {
                    String path = cursor.getString(index);
                    // The length of this provider directory prefix is cut from the start of the
                    // path, so a file at app_parts/PART_7 is stored as data/mms_attach/PART_7.
                    String removePath = "/data/data/com.android.providers.telephony/app_parts/";
                    path = path.substring(removePath.length(), path.length());

                    String partId = cursor.getString(cursor
                            .getColumnIndex(MmsPartContract.ID.name));
                    String mimeTypeUri = MessageFormat.format("content://mms/part/{0}", partId);
                    InputStream input = operation.getContentResolver().openInputStream(
                            Uri.parse(mimeTypeUri));
                    Long ret = null;
                    // The stream is closed in finally, even when storeEntry throws.
                    try {
                    ret = operation.getAppDestination().storeEntry( "data/mms_attach/" + path,
                                                input);
                    } finally {
                        input.close();
                    }
                    // The context holds a running total: the first stored part sets it, and each
                    // later part adds its value to the existing one.
                    if(operation.getBackupMmsPartSize() != null) {
                        ret += operation.getBackupMmsPartSize();
                    }
                    operation.setBackupMmsPartSize(ret);
                }

                // The part row is inserted after any file copy, so a failed copy leaves no
                // mms_part row for that part.
                values.clear();
                cursorMaper.fillValues(values);
                values.put(MmsPartTable.BACKUP_ID.name, operation.getBackupId());
                operation.getTemporaryDatabase().insertOrThrow(
                        "mms_part", null,
                        values);
            }
        } catch (Exception e) {
            // 例外は抽出の失敗として呼び出し元へ伝える
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads the data column of the current row and returns true only for a non-null path that
     * begins with /data.
     */
    private boolean isMediaData(Cursor cursor) {
        String data = cursor.getString(cursor
                .getColumnIndex(MmsPartContract.DATA.name));

        if (data == null) {
            return false;
        }
        if (!data.startsWith("/data")) {
            return false;
        }

        return true;
    }

    /**
     * count and isAvailable use this unsorted query of the same URI that extract reads.
     */
    protected Cursor query(Context context) {
        return context.getContentResolver().query(MmsContract.CONTENT_URI, null, null, null, null);
    }

    @Override
    public int count(Context context) {
        Cursor cursor = query(context);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Override
    public boolean isAvailable(Context context) {
        // A null cursor or any exception from the query counts as unavailable; a non-null cursor
        // is closed at once.
        try {
            Cursor cursor = query(context);
            if (cursor == null) {
                return false;
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
