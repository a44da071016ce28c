/*
 * Copies media files into the backup. A subclass supplies a cursor of file paths, each readable
 * file is streamed into the media destination under an entry name built from the media type, and
 * the subclass then records it. Progress goes through the context's callback: started gets the row
 * count, processed is called once per row including skipped ones, and canceled, errored or
 * finished ends the run.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.util.BackupUtils;

import net.lingala.zip4j.exception.ZipException;

/**
 * メディアファイルの Extractor 実装の基底クラス。
 * 
 */
public abstract class AbstractMediaExtractor extends AbstractSelectableExtractor {

    /** ボリューム名。 */
    protected String mVolumeName;

    /** 操作日。 */
    protected String mOperationDate;

    @Override
    public void extract(BackupContext operation) throws IOException, ZipException {
        Cursor cursor = queryTargetPath(operation);

        try {
            operation.getProgressCallback().started(cursor.getCount());

            // Cancel is checked before each row. On cancel the method returns without calling
            // finished, and the outer finally still closes the cursor.
            while (cursor.moveToNext()) {
                if (operation.isCancelRequested()) {
                    operation.getProgressCallback().canceled();
                    return;
                }

                try {
                    // Column 0 of the subclass cursor must hold the file's path.
                    String path = cursor.getString(0);

                    File file = new File(path);
                    if (!file.exists() || !file.canRead()) {
                        operation.getProgressCallback().skipped(path);
                        // continue still runs the inner finally, so a skipped row counts as
                        // processed.
                        continue;
                    }

                    // The stream is closed even if storeEntry throws, before the error reaches the
                    // outer catch.
                    InputStream is = new FileInputStream(file);
                    try {
                        operation.getMediaDestination().storeEntry(toEntryName(file), is);
                    } finally {
                        is.close();
                    }

                    // The record is saved only after storeEntry returned normally and the stream
                    // was closed.
                    saveMediaRecord(operation, path);

                } finally {
                    operation.getProgressCallback().processed();
                }
            }

        } catch (IOException e) {
            operation.getProgressCallback().errored(e);
            e(e);
            // The error is reported, logged with its trace and rethrown, so finished is not
            // reached; the per-row finally has already counted the failing row.
            throw e;

        } catch (RuntimeException e) {
            operation.getProgressCallback().errored(e);
            e(e);
            throw e;

        } finally {
            cursor.close();
        }
        // Reached only when every row was visited without cancel or error.
        operation.getProgressCallback().finished();
    }

    /**
     * 抽出対象となるパスを取り出す {@link Cursor} を返す。
     */
    protected abstract Cursor queryTargetPath(BackupContext operation);

    /**
     * メディアファイルからZIPエントリー名を生成する。
     */
    protected String toEntryName(File file) {
        // The entry name depends only on getMediaTypeName and the file, as
        // BackupUtils.getMediaPath builds it.
        return BackupUtils.getMediaPath(getMediaTypeName(), file);
    }

    /**
     * メディア種類名を取得する
     */
    protected abstract String getMediaTypeName();

    /**
     * メディアファイルの記録を保存する。
     */
    protected abstract ContentValues saveMediaRecord(BackupContext operation, String path);

    public void setVolume(String volumeName) {
        this.mVolumeName = volumeName;
    }

    public void setOperationDate(String operationDate) {
        this.mOperationDate = operationDate;
    }
}
