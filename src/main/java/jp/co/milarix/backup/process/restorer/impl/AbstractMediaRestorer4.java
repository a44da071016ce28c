package jp.co.milarix.backup.process.restorer.impl;

import android.database.Cursor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.SortedMap;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.restorer.Restorer;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.DuplicateCheckUtil;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.backup.util.ZipArchiveAccess;
import jp.co.milarix.common.FileStateUtil;

import net.lingala.zip4j.exception.ZipException;

/**
 * Restores media files from the backup archive, one cursor row per entry. Subclasses supply the
 * media type name, the selected-entry cursor and where to record each restored path.
 */
public abstract class AbstractMediaRestorer4 extends AbstractRestorer 
implements Restorer {
    private static final String TAG = "AbstractMediaRestorer4";
    
    protected SortedMap<Integer, String> mPathsByStorageType = 
            StorageUtil.getStorageRoots();
    
    @Override
	public void restore(RestoreContext task) throws IOException, ZipException {
        Cursor cursor = querySelectedEntry(task);
        try {
            // The total is the row count. A row whose output file cannot be opened skips
            // onProgress, so the count may not be reached.
            task.getProgressCallback().started(cursor.getCount());
            while (cursor.moveToNext()) {
                // Checked before each entry. On cancel, onFinish is not called, but the finally
                // block still closes the cursor.
                if (task.isCancelRequested()) {
                    task.getProgressCallback().canceled();
                    return;
                }
                final String name = cursor.getString(0);
                d("restoring entry - %s", name);
                // Null means the entry name does not belong to this media type. The entry is
                // reported as skipped and still counted.
                final String originalPath = toBackedupPath(name);
                d("originalPath=%s", originalPath);
                if (originalPath != null) {
                    final File file = getRestoringLocation(task, originalPath);
                    d("restore to %s", file);
                    // Skips when no restore location resolves, or when an existing file there is
                    // not writable.
                    if (file == null
                            || (file.exists() && !file.canWrite())) {
                        task.getProgressCallback().skipped(originalPath);
                    } else {
                        try {
                            /*
                             * 重複している場合はリストアしない。
                             */
                            if (isDuplicate(task, name, file.getName())) {
                                task.getProgressCallback().skippedDuplicate(file.getAbsolutePath());
                                task.getProgressCallback().skipped(file.getAbsolutePath());
                            } else {
                                //保存先ディレクトリの作成。
                                file.getParentFile().mkdirs();
                                
                                //空き容量のチェック。
                                if (!BackupUtils.hasEnoughSpace(
                                        task.getMediaSource().getEntryInfo(name).getSize(),
                                        file.getParentFile())) {
                                    // Lack of space goes to the IOException handler below, which
                                    // aborts the whole restore, not just this entry.
                                    throw new IOException("There is not enough free space.");
                                }
                                
                                OutputStream os = null;
                                try {
                                    // Only this entry is skipped when the target cannot be opened.
                                    // The continue bypasses the onProgress call at the end of the
                                    // loop.
                                    os = new FileOutputStream(file);
                                    task.getMediaSource().writeEntryTo(name, os);
                                } catch (FileNotFoundException e) {
                                    e(String.format("Cannot restore the entry[%s]", name), e);
                                    task.getProgressCallback().skipped(file.getAbsolutePath());
                                    // 進捗を進めずに次のエントリへ
                                    continue;
                                } finally {
                                    if (os != null) {
                                        // A failure while closing surfaces as an IOException and
                                        // aborts the restore like a write failure.
                                        os.close();
                                    }
                                }

                                //ファイル・ステータスのリストア。
                                FileStateUtil.restoreFileState(task, file, true);
                                //リストア・マッピングを保存。
                                saveRestoringMapping(task, originalPath, file.getAbsolutePath());
                            }
                        } catch (DuplicateCheckUtil.CheckDuplicateFailedException e) {
                            // A failed duplicate check is reported but is not fatal. The entry is
                            // not written, and the loop goes on to the next row.
                            e(String.format("Cannot restore the entry[%s]", name), e);
                            task.getProgressCallback().errored(e);
                        } catch (IOException e) {
                            e(String.format("Cannot restore the entry[%s]", name), e);
                            // Deletes the target before rethrowing, so a partly written file does
                            // not stay behind.
                            file.delete();
                            //リストア・エラーを通知。
                            task.getProgressCallback().errored(e);
                            //IOExceptionが発生した場合中断
                            throw e;
                        } catch (ZipException e) {
                            e(String.format("Cannot restore the entry[%s]", name), e);
                            file.delete();
                            /*
                             * リストア・エラーを通知。
                             */
                            task.getProgressCallback().errored(e);
                            //ZipExceptionが発生した場合中断
                            throw e;
                        } catch (RuntimeException e) {
                            e(String.format("Cannot restore the entry[%s]", name), e);
                            file.delete();
                            /*
                             * リストア・エラーを通知。
                             */
                            task.getProgressCallback().errored(e);
                            //RuntimeExceptionが発生した場合中断
                            throw e;
                        }
                    }
                } else {
                	task.getProgressCallback().skipped(name);
                }
                task.getProgressCallback().processed();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only when the loop finishes without a cancel or an exception.
        task.getProgressCallback().finished();
    }

    /**
     * 重複しているかどうかを判定する。
     * @return true:重複
     * @throws DuplicateCheckUtil.CheckDuplicateFailedException 重複の判定に失敗した場合
     */
    private static boolean isDuplicate(RestoreContext task, String entry, String fileName) 
            throws DuplicateCheckUtil.CheckDuplicateFailedException, ZipException {

        // A missing created time counts as a check failure, not "not duplicate". The caller then
        // reports an error and does not restore the entry.
        ZipArchiveAccess zipAccess = task.getMediaSource();
        //エントリ情報を取得。
        ZipArchiveAccess.EntryInfo entryInfo = zipAccess.getEntryInfo(entry);
        
        //エントリの作成日時が取得できない場合は重複の判定を行わない。
        if (entryInfo.getCreatedTime() == null) {
            throw new DuplicateCheckUtil.CheckDuplicateFailedException();
        }
        
        InputStream in = null;
        try {
            try {
                in = zipAccess.getLocalSource(entry);
                return DuplicateCheckUtil.isDuplicated(task, in, fileName, entryInfo.getCreatedTime(), false);
            } catch (ZipException e) {
                throw new DuplicateCheckUtil.CheckDuplicateFailedException(e);
            }
        } finally {
            if (in != null) {
                try {
                    // A close error is ignored because the duplicate result has already been
                    // decided.
                    in.close();
                } catch (IOException ignored) {}
            }
        }
    }
    
    /**
     * Prefix match against every storage root, so any path under a root counts as "external".
     * Everything else is "internal".
     */
    protected String getVolumeByPath(String path) {
        for (String rootPath : mPathsByStorageType.values()) {
            if (path.startsWith(rootPath)) {
                return "external";
            }
        }
        return "internal";
    }
    
    /**
     * Maps the original path onto the matching storage root on this device. Null means no
     * location, and the caller skips the entry.
     */
    protected File getRestoringLocation(RestoreContext task, String originalPath) {
    	return BackupUtils.resolveRestorePath(task.getMetadata().getExternalStoragePaths(), originalPath, mPathsByStorageType);
    }
    protected String toBackedupPath(String name) {
        return BackupUtils.extractMediaName(getMediaTypeName(), name);
    }
    protected abstract String getMediaTypeName();
    protected abstract void saveRestoringMapping(RestoreContext task,
    		String originalPath, String restoredPath);
    protected abstract Cursor querySelectedEntry(RestoreContext task);
}
