/*
 * Restores JS3-backed media entries from the backup media table for the subclass's file type, in
 * ascending id order. One prepared Js3Downloader serves the whole run. For each row, the original
 * path is mapped onto the session's storage, the content is fetched by backup id into a temp file
 * (using the job's hash when present), then checked for duplicates, optionally compressed, copied
 * into place and recorded. The restored size and elapsed time are then reported. Js3Exception,
 * IOException and RuntimeException end the run, while MediaRestoreException fails only that entry.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.database.Cursor;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.util.SortedMap;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.columns.MediaFileColumns;
import jp.co.milarix.backup.process.restorer.Restorer2;
import jp.co.milarix.backup.ui.activities.js3.Js3Downloader;
import jp.co.milarix.backup.ui.activities.js3.Js3Exception;
import jp.co.milarix.backup.util.BackupStateUtil;
import jp.co.milarix.backup.util.CompressResult;
import jp.co.milarix.backup.util.DuplicateChecker;
import jp.co.milarix.backup.util.MediaRestoreException;
import jp.co.milarix.backup.util.FileSizeUtils;
import jp.co.milarix.backup.util.StringUtils;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.util.AddressFormatter;
import jp.co.milarix.common.FileStateUtil;

/**
 * JS3メディアファイル）リストアファイル用抽象クラス
 *
 */
public abstract class AbstractJS3MediaRestorer4 extends AbstractRestorer implements Restorer2 {
    private static final String TAG = "JS3MediaRestorer4";

    /**
     * Storage id to root path, read once when the instance is built and used by
     * getRestoringLocation.
     */
    protected SortedMap<Integer, String> mPathsByStorageType = FileSizeUtils.getPathsByStorageType();	//ストレージID, ルートパス MAP

    /**
     * Matched against the FILE_TYPE column in the query, and compared with 8 in restore to decide
     * whether compression is attempted.
     */
    protected abstract int getFileType();

    /**
     * Called only after the file has been copied and announced, with the destination's absolute
     * path.
     */
    protected abstract void saveRestoringMapping(RestoreContext session, String originalPath, String restoringPath);

    @Override
    public void restore(RestoreContext job)  throws IOException {
        Cursor c = null;
        try {
            // リストアして良いエントリーを取得
            c = querySelectedEntry(job);
            // started receives the row count before the downloader is prepared, so a failure in
            // prepare follows a started report.
            job.getProgressCallback().started(c.getCount());

            // One downloader is prepared with the job before the loop and reused for every row.
            Js3Downloader downloader = new Js3Downloader();
            downloader.prepare(job);
            while (c.moveToNext()) {
                // Taken before the cancel check, so the time reported by mediaRestored covers
                // download, duplicate check, compression and copy for this row.
                long jstartTime = SystemClock.elapsedRealtime();
                // 処理停止処理
                if (job.isCancelRequested()) {
                    job.getProgressCallback().canceled();
                    return;
                }
                // Indices must follow the projection order in querySelectedEntry; only id (0),
                // original path (1), file name (3) and uuid (9) are read, and columns after
                // version are never read here.
                int i = 0;
                Long id = c.isNull(i) ? null : c.getLong(i); i++;	// 01.ID from backup
                String originalPath = c.isNull(i) ? null : c.getString(i); i++;	// 02.オリジナルパス
                i++;											// 03.ファイル種別
                String filename = c.isNull(i) ? null : c.getString(i); i++;		// 04.ファイル名
                i++;											// 05.サムネイル has image
                i++;											// 06.mimetype
                i++;											// 07.拡張情報
                i++;											// 08.サイズ from backup
                i++;											// 09.作成日時 from backup
                String uuid = c.isNull(i) ? null : c.getString(i); i++;		// 10.UUID from backup
                i++;											// 11.バージョン from backup

                // Such rows are reported by uuid and still counted by processed at the loop's end.
                if(originalPath == null) {
                    // ソースメディアのフォルダが存在しません => restoring error
                    job.getProgressCallback().skipped(uuid);
                } else {
                    // Unlike the cloud restorer, there is no device comparison or fallback
                    // directory; a null result means the storage mapping failed and the row is
                    // skipped.
                    File restoringPath = getRestoringLocation(job, originalPath);
                    d("restore to %s", restoringPath);
                    if(restoringPath == null) {
                        // ストレージが存在しません => restoring error
                        job.getProgressCallback().skipped(originalPath);
                    } else {
                        // The file name becomes the temp file's name, so unsafe names are skipped;
                        // processed is called here because continue bypasses the call at the
                        // loop's end.
                        if (!isPlainFileName(filename)) {
                            job.getProgressCallback().skipped(originalPath);
                            job.getProgressCallback().processed();
                            continue;
                        }
                        // TODO generate unique filename?
                        final File tmpFile = new File(StorageUtil.getTempDir(job),
                                filename);
                        if(tmpFile.exists()) {
                            tmpFile.delete();
                        }
                        try {
                            // With no job hash, the file is fetched by backup row id alone;
                            // otherwise the hash is passed with the id.
                            if (StringUtils.isEmpty(job.getHash())) {
                                downloader.download(job.getTransaction(), tmpFile, id);
                            } else {
                                downloader.downloadWithHash(job.getTransaction(), tmpFile, job.getHash(), id);
                            }

                            String fileTitle = restoringPath.getName();
                            // Checked on the downloaded bytes against the destination's file name
                            // and the temp file's length, with true as the last argument.
                            if (DuplicateChecker.isDuplicated(job, tmpFile, fileTitle, tmpFile.length(), true)) {
                                job.getProgressCallback().skippedDuplicate(originalPath);
                                job.getProgressCallback().skipped(originalPath);
                            } else if (getFileType() == 8
                                    && job.isCompressIfNeed()) {
                                CompressResult result = BackupStateUtil.compress(tmpFile);
                                // 2: compressed, 1: no compression needed
                                if (result.getStatus() == 2) {
                                    if (DuplicateChecker.isDuplicated(job, tmpFile, fileTitle, tmpFile.length(), true)) {
                                        job.getProgressCallback().skippedDuplicate(originalPath);
                                        job.getProgressCallback().skipped(originalPath);
                                    } else {
                                        restoringPath.getParentFile().mkdirs();
                                        AddressFormatter.copyFile(tmpFile, restoringPath, 1024);
                                        FileStateUtil.notifyFileChanged(job, restoringPath, true);
                                        saveRestoringMapping(job, originalPath, restoringPath.getAbsolutePath());
                                        // Reports the destination's length after the copy and the
                                        // milliseconds since this row started.
                                        job.getProgressCallback().mediaRestored(restoringPath.length(), SystemClock.elapsedRealtime() - jstartTime );
                                    }
                                } else if ((result.getStatus() == 1)){
                                    restoringPath.getParentFile().mkdirs();
                                    AddressFormatter.copyFile(tmpFile, restoringPath, 1024);
                                    FileStateUtil.notifyFileChanged(job, restoringPath, true);
                                    saveRestoringMapping(job, originalPath, restoringPath.getAbsolutePath());
                                    job.getProgressCallback().mediaRestored(restoringPath.length(), SystemClock.elapsedRealtime() - jstartTime );
                                } else {
                                    throw new IOException("failed to compress");
                                }
                            } else {
                                restoringPath.getParentFile().mkdirs();
                                AddressFormatter.copyFile(tmpFile, restoringPath, 1024);
                                FileStateUtil.notifyFileChanged(job, restoringPath, true);
                                saveRestoringMapping(job, originalPath, restoringPath.getAbsolutePath());
                                job.getProgressCallback().mediaRestored(restoringPath.length(), SystemClock.elapsedRealtime() - jstartTime );
                            }
                        } catch (Js3Exception ex) {
                            e(String.format("Cannot restore the entry[%s]", uuid), ex);
                            job.getProgressCallback().errored(ex);
                            throw new IOException(ex.getMessage());
                        } catch (MediaRestoreException ex) {
                            e(String.format("Cannot restore the entry[%s]", uuid), ex);
                            job.getProgressCallback().errored(ex);
                        } catch (IOException ex) {
                            e(String.format("Cannot restore the entry[%s]", uuid), ex);
                            job.getProgressCallback().errored(ex);
                            throw ex;
                        } catch (RuntimeException ex) {
                            e(String.format("Cannot restore the entry[%s]", uuid), ex);
                            job.getProgressCallback().errored(ex);
                            throw ex;
                        } finally {
                            // Runs after success, skip or failure, so no downloaded file stays in
                            // the temp directory.
                            if (tmpFile != null && tmpFile.exists()) {
                                tmpFile.delete();
                            }
                        }
                    }
                }
                job.getProgressCallback().processed();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Only reached when the loop ends normally; cancel returns before it and any escaping
        // exception bypasses it.
        job.getProgressCallback().finished();
    }

    /**
     * Accepts a single path element only: "b.jpg" passes, while null, "", ".", "..", and "a/b.jpg"
     * fail.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && name.length() > 0
                && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
    }

    /**
     * Maps the original path onto the storage named in the session metadata using the storage root
     * map; a null return is handled as a skip.
     */
    protected File getRestoringLocation(RestoreContext session, String originalPath) {
        String storageId = session.getMetadata().getStorageId();
        return StorageUtil.getRestoringFile(storageId, originalPath, mPathsByStorageType);
    }

    /**
     * Selects this file type's rows in ascending id order; restore reads columns by position, so
     * the projection order must not change.
     */
    protected Cursor querySelectedEntry(RestoreContext session) {
        Cursor c = session.getInternalDatabase().query(
                "t_restore_backup_media_file",
                new String[] {
                    MediaFileColumns.ID.name,			// 01.ID from backup
                    MediaFileColumns.ORIGINAL_PATH.name,			// 02.オリジナルパス
                    MediaFileColumns.FILE_TYPE.name,			// 03.ファイル種別
                    MediaFileColumns.FILE_NAME.name,			// 04.ファイル名
                    MediaFileColumns.HAS_THUMBNAIL.name,			// 05.サムネイル has image
                    MediaFileColumns.MIME_TYPE.name,			// 06.mimetype
                    MediaFileColumns.EXTRA_INFO.name,			// 07.拡張情報
                    MediaFileColumns.SIZE.name,			// 08.サイズ from backup
                    MediaFileColumns.CREATE_DATE.name,			// 09.作成日時 from backup
                    MediaFileColumns.UUID.name,			// 10.UUID from backup
                    MediaFileColumns.VERSION.name,			// 11.バージョン from backup
                    MediaFileColumns.UPDATE_DATE.name,			// 12.更新日時 from backup
                    MediaFileColumns.DEVICE_ID.name,			// 13.デバイスID from backup
                    MediaFileColumns.ELEMENT_ID.name,			// 14.element_id from backup
                    MediaFileColumns.FILE_SERVER_ID.name,			// 15.fileserver_id from backup
                    MediaFileColumns.MJV_SYNC_FLAG.name,			// 16.mjv_sync_flag from backup
                    MediaFileColumns.PICT_ID.name,			// 17.PictID from backup
                    MediaFileColumns.BACKUP_MIME_TYPE.name,			// 18.mime_type from backup
                    MediaFileColumns.HASH.name,			// 19.Hash from backup
                },
                MediaFileColumns.FILE_TYPE.name + " = ?",
                new String[] { String.valueOf(getFileType()) },
                null, null, MediaFileColumns.ID.name + " asc");

        return c;
    }

}
