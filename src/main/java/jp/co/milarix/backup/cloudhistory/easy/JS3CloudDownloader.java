/*
 * Restores backed-up media of one file type from cloud storage to the device. download reads the
 * entries from the internal database and fetches each one into a temp file, either through the
 * service model or straight from S3. It then checks for matching files already on the device,
 * optionally compresses images, and copies the result to its restore location. When a charge is
 * available and the charge ids match, each restored or duplicate file is reported back to the
 * server, and a cache of (path, size) pairs keeps the same file from being reported twice. Any
 * ErrorCodeException aborts the whole run, while a failed duplicate check only affects that one
 * entry.
 */
package jp.co.milarix.backup.cloudhistory.easy;

import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.api.exception.LocalIOException;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.js3.dto.BackupMediaFileDto;
import jp.co.milarix.backup.cloudhistory.AbstractMediaDownloader;
import jp.co.milarix.backup.domain.usecase.restore.DownloadFromS3UseCase;
import jp.co.milarix.backup.repository.RestoreBackupMediaFileRepository;
import jp.co.milarix.backup.ui.activities.js3.JS3IOException;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.activities.js3.JS3RestoreModel;
import jp.co.milarix.backup.ui.activities.js3.JS3RestoreServiceModel;
import jp.co.milarix.backup.ui.activities.js3.TempAuthSupplier;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.ImageCompressUtil;
import jp.co.milarix.backup.util.DeterUploadMetaCache;
import jp.co.milarix.backup.util.DuplicateCheckUtil;
import jp.co.milarix.backup.util.ErrorCodeException;
import jp.co.milarix.util.StringUtil;
import jp.co.milarix.util.Util;

/**
 * メディアをダウンロードするクラスです。
 */
public class JS3CloudDownloader extends AbstractMediaDownloader {

    private final static String TAG = "JS3CloudDownloader";

    /**
     * Supplies temporary credentials only for entries fetched directly from S3 (directFlag not 0);
     * the service-model path does not use it.
     */
    private final TempAuthSupplier authSupplier;

    public JS3CloudDownloader(TempAuthSupplier authSupplier) {
        this.authSupplier = authSupplier;
    }

    /**
     * Progress callbacks run as started(count), then per entry some of skipped, skippedDuplicate,
     * mediaRestored or errored followed by processed, then finished. Cancellation calls canceled
     * and returns without finished, and a rethrown ErrorCodeException leaves processed and
     * finished uncalled.
     */
    @Override
    public void download(RestoreContext context, int targetFileType) throws ErrorCodeException {
        // Entries come back in ascending backupMediaFileId order, so restores run in that order.
        List<BackupMediaFileDto> entries = RestoreBackupMediaFileRepository.listByFileTypeOrderByBackupMediaFileIdAsc(context.getInternalDatabase(),
                targetFileType);
        context.getProgressCallback().started(entries.size());
        JS3RestoreServiceModel s3RestoreModel = new JS3RestoreServiceModel();
        // Initialized once and shared by every download and completion report in the loop.
        s3RestoreModel.initialize(context);
        // Built before the loop so files the server already knows about are loaded up front; it is
        // empty when no charge is available or the charge ids differ.
        DeterUploadMetaCache deterUploadMetaCache = this.getDeterUploadMetaCache(context);
        for (BackupMediaFileDto dto : entries) {

            // Cancellation is checked here, at the start of each entry.
            if (context.isCancelRequested()) {
                context.getProgressCallback().canceled();
                return;
            }
            String metaData1 = dto.metaData1;

            // An entry without a local path cannot be placed, so it is reported by metaData1 and
            // still counted as processed.
            if (dto.localPath == null) {
                context.getProgressCallback().skipped(metaData1);
                context.getProgressCallback().processed();
                continue;
            }
            // File type 256 is placed by metaData1 under the backup directory from AppUtil; every
            // other type goes where the base class maps localPath.
            File restoringFile = targetFileType == 256
                    ? getLineRestoringLocation(metaData1)
                    : getRestoringLocation(context, dto.localPath);
            Log.d(TAG, String.format("restore to %s", restoringFile));
            // Either lookup may give null (getLineRestoringLocation does so for a missing
            // directory or an escaping name); such entries are skipped.
            if (restoringFile == null) {
                context.getProgressCallback().skipped(dto.localPath);
                context.getProgressCallback().processed();
                continue;
            }

            File tempDir = AppUtil.getTempDir(context);
            File tempFile = new File(tempDir, dto.fileName);
            // fileName comes from the entry data; a name such as ../x would resolve outside
            // tempDir, so the entry is skipped instead of written.
            if (!isWithin(tempDir, tempFile)) {
                context.getProgressCallback().skipped(dto.localPath);
                context.getProgressCallback().processed();
                continue;
            }
            // Clears any leftover file before the download; the finally block removes it again
            // whatever the outcome.
            cleanTempFile(tempFile);
            try {
                // Free space is checked against the size recorded in the entry, before any bytes
                // are fetched.
                if (!AppUtil.existsFreeSpace(dto.fileSize, tempFile.getParentFile())) {
                    throw new ErrorCodeException(context, "013007", context.getString(R.string.error_code_message_013007),
                            new LocalIOException("There is not enough free space."));
                }
                // Only the download itself is timed; the elapsed milliseconds go to mediaRestored.
                long downloadStartTime = SystemClock.elapsedRealtime();
                downloadChargeMedia(context, s3RestoreModel, authSupplier, dto, tempFile);
                long downloadEndTime = SystemClock.elapsedRealtime();
                // Measured after download and before compression, so reports and cache keys use
                // the downloaded size even when a compressed file is the one copied.
                long originalSize = tempFile.length();

                // Any match means the file already exists on the device, so nothing is copied for
                // this entry.
                List<File> duplicateFiles = DuplicateCheckUtil.getDuplicateFileList(context, tempFile,
                        restoringFile.getName(), true);
                if (!duplicateFiles.isEmpty()) {
                    context.getProgressCallback().skippedDuplicate(dto.localPath);
                    context.getProgressCallback().skipped(dto.localPath);
                    for (File duplicateFile : duplicateFiles) {
                        // Each duplicate is reported at most once per (path, size) in this run,
                        // and only when the service model's charge id equals the context's restore
                        // charge id.
                        if (context.isAvailableCharge() && !deterUploadMetaCache.contains(duplicateFile.getAbsolutePath(), originalSize) && s3RestoreModel.getChargeId().equals(context.getRestoreDataChargeId())) {
                            deterMediaUpload(context, s3RestoreModel, dto, duplicateFile, originalSize);
                            // Cached only after the report succeeds; a failed report throws before
                            // this line.
                            deterUploadMetaCache.cache(duplicateFile.getAbsolutePath(), originalSize);
                        }
                    }
                } else {
                    // Only type 8 with the compress option goes through compression; a compressed
                    // tempFile is checked for duplicates again because its contents now differ
                    // from the download.
                    if (targetFileType == 8 && context.isCompressIfNeed()) {
                        if (compress(context, tempFile)) {
                            List<File> duplicateCompressedFiles = DuplicateCheckUtil.getDuplicateFileList(context, tempFile,
                                    restoringFile.getName(), true);
                            if (!duplicateCompressedFiles.isEmpty()) {
                                context.getProgressCallback().skippedDuplicate(dto.localPath);
                                context.getProgressCallback().skipped(dto.localPath);
                                for (File duplicateFile : duplicateCompressedFiles) {
                                    if (context.isAvailableCharge() && !deterUploadMetaCache.contains(duplicateFile.getAbsolutePath(), originalSize) && s3RestoreModel.getChargeId().equals(context.getRestoreDataChargeId())) {
                                        deterMediaUpload(context, s3RestoreModel, dto, duplicateFile, originalSize);
                                        deterUploadMetaCache.cache(duplicateFile.getAbsolutePath(), originalSize);
                                    }
                                }
                            } else {
                                // The copy comes first, then the report names restoringFile rather
                                // than any duplicate.
                                copyFromTempFile(context, restoringFile, tempFile);
                                if (context.isAvailableCharge() && !deterUploadMetaCache.contains(restoringFile.getAbsolutePath(), originalSize) && s3RestoreModel.getChargeId().equals(context.getRestoreDataChargeId())) {
                                    deterMediaUpload(context, s3RestoreModel, dto, restoringFile, originalSize);
                                    deterUploadMetaCache.cache(restoringFile.getAbsolutePath(), originalSize);
                                }
                            }
                        } else {
                            // Compression kept the file as is, so it is copied like any other
                            // type.
                            copyFromTempFile(context, restoringFile, tempFile);
                            if (context.isAvailableCharge() && !deterUploadMetaCache.contains(restoringFile.getAbsolutePath(), originalSize) && s3RestoreModel.getChargeId().equals(context.getRestoreDataChargeId())) {
                                deterMediaUpload(context, s3RestoreModel, dto, restoringFile, originalSize);
                                deterUploadMetaCache.cache(restoringFile.getAbsolutePath(), originalSize);
                            }
                        }
                    } else {
                        copyFromTempFile(context, restoringFile, tempFile);
                        if (context.isAvailableCharge() && !deterUploadMetaCache.contains(restoringFile.getAbsolutePath(), originalSize) && s3RestoreModel.getChargeId().equals(context.getRestoreDataChargeId())) {
                            deterMediaUpload(context, s3RestoreModel, dto, restoringFile, originalSize);
                            deterUploadMetaCache.cache(restoringFile.getAbsolutePath(), originalSize);
                        }
                    }
                }
                // Reached for duplicates as well as copied files, so duplicates also count toward
                // restored size and time.
                context.getProgressCallback().mediaRestored(originalSize, downloadEndTime - downloadStartTime);
            } catch (ErrorCodeException e) {
                // Error-coded failures are reported and rethrown, stopping the whole restore;
                // processed and finished are not called for this or later entries.
                Log.e(TAG, String.format("Cannot restore the entry[%s]", metaData1), e);
                context.getProgressCallback().errored(e);
                throw e;
            } catch (DuplicateCheckUtil.CheckDuplicateFailedException e) {
                // A failed duplicate check is reported but not rethrown, so processed still runs
                // and the loop moves on.
                Log.e(TAG, String.format("Cannot restore the entry[%s]", metaData1), e);
                context.getProgressCallback().errored(e);
            } finally {
                cleanTempFile(tempFile);
            }
            context.getProgressCallback().processed();
        }
        // Reached only when every entry was handled with no cancellation and no rethrown error.
        context.getProgressCallback().finished();
    }

    /**
     * Loads the media already tied to the charge account so reports for those files can be
     * skipped. Without a charge, or when the account's charge id differs from the restore data's,
     * an empty cache is returned; a deleted account or a failed lookup throws a 022 code instead.
     */
    private DeterUploadMetaCache getDeterUploadMetaCache(RestoreContext context) throws ErrorCodeException {
        if (context.isAvailableCharge()) {
            JS3RestoreModel restoreModel = new JS3RestoreModel();
            try {
                restoreModel.initialize(context);
                if (!restoreModel.getChargeId().equals(context.getRestoreDataChargeId())) {
                    return DeterUploadMetaCache.createEmptyCache();
                }
                return DeterUploadMetaCache.createJS3Cache(restoreModel.getChargeBackupMediaFileList());
            } catch (JS3Model.JS3ChargeAccountDeletedException e) {
                throw new ErrorCodeException(context, "022001", context.getString(R.string.error_code_message_022001), e);
            } catch (JS3IOException e) {
                // The code depends on connectivity: 022003 when the network is up, 022002 when it
                // is down.
                if (Util.isNetworkConnected(context)) {
                    throw new ErrorCodeException(context, "022003", context.getString(R.string.error_code_message_022003), e);
                } else {
                    throw new ErrorCodeException(context, "022002", context.getString(R.string.error_code_message_022002), e);
                }
            } finally {
                // Runs on every path, including both early returns.
                restoreModel.dispose();
            }
        } else {
            return DeterUploadMetaCache.createEmptyCache();
        }
    }

    /**
     * 復元完了をS3サーバに伝えます。
     *
     * @throws ErrorCodeException 復元完了の送信に失敗した場合
     */
    private void deterMediaUpload(RestoreContext context, JS3RestoreServiceModel s3RestoreModel, BackupMediaFileDto restoredMedia,
            File restoredFile, long originalFileSize) throws ErrorCodeException {
        // The report describes the restored file at its new path, using the downloaded size.
        BackupMediaFileDto uploadSource = createDeterUploadMeta(restoredMedia, restoredFile,
                restoredMedia.restFromId, originalFileSize);
        try {
            // A 204 response becomes error 020001; every other status code returns normally.
            if (s3RestoreModel.deterMediaUpload(context.getTransaction(), uploadSource)
                    .getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                throw new ErrorCodeException(context, "020001",
                        context.getString(R.string.error_code_message_020001));
            }
        } catch (NetworkIOException e) {
            // Same connectivity rule as elsewhere: 020003 when online, 020002 when offline.
            if (Util.isNetworkConnected(context)) {
                throw new ErrorCodeException(context, "020003",
                        context.getString(R.string.error_code_message_020003), e);
            } else {
                throw new ErrorCodeException(context, "020002",
                        context.getString(R.string.error_code_message_020002), e);
            }
        } catch (UnexpectedException e) {
            throw new ErrorCodeException(context, "020004",
                    context.getString(R.string.error_code_message_020004) + "(" + e.getDisplayableError() + ")", e);
        }
    }

    /**
     * メディアをダウンロードする。
     */
    private static void downloadChargeMedia(RestoreContext context, JS3RestoreServiceModel model,
                                            TempAuthSupplier authSupplier, BackupMediaFileDto dto,
                                            File saveTo) throws ErrorCodeException {
        try {
            // directFlag 0 downloads through the service model; any other value fetches
            // backupMediaUri straight from S3 using credentials from authSupplier.
            if (dto.directFlag == 0) {
                int statusCode;
                // A non-empty hash from the context selects the QR download, otherwise the
                // charge-account download; both identify the file by backupMediaFileId.
                if (!StringUtil.isEmpty(context.getHash())) {
                    statusCode = model.downloadChargeMediaByQr(context.getTransaction(), saveTo,
                            context.getHash(), dto.backupMediaFileId).getStatusCode();
                } else {
                    statusCode = model.downloadChargeMediaByChargeAccount(context.getTransaction(), saveTo,
                            dto.backupMediaFileId).getStatusCode();
                }
                // Only 400, 401 and 403 become errors (013001 to 013003); any other status returns
                // as if the download succeeded.
                if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    throw new ErrorCodeException(context, "013001",
                            context.getString(R.string.error_code_message_013001));
                } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw new ErrorCodeException(context, "013002",
                            context.getString(R.string.error_code_message_013002));
                } else if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    throw new ErrorCodeException(context, "013003",
                            context.getString(R.string.error_code_message_013003));
                }
            } else {
                DownloadFromS3UseCase.downloadFromS3(context, authSupplier, dto.backupMediaUri, saveTo, null);
            }
        } catch (NetworkIOException
                | DownloadFromS3UseCase.FailedToDownloadFromS3Exception.FailedToGetTempAuth.Network
                | DownloadFromS3UseCase.FailedToDownloadFromS3Exception.Network e) {
            // Offline always maps to 013004. When connected, a failed S3 transfer is 013012, and a
            // failed service call or credential fetch is 013005.
            if (!Util.isNetworkConnected(context)) {
                throw new ErrorCodeException(context, "013004",
                        context.getString(R.string.error_code_message_013004), e);
            } else {
                if (e instanceof DownloadFromS3UseCase.FailedToDownloadFromS3Exception.Network) {
                    throw new ErrorCodeException(context, "013012",
                            context.getString(R.string.error_code_message_013012), e);
                }
                throw new ErrorCodeException(context, "013005",
                        context.getString(R.string.error_code_message_013005), e);
            }
        } catch (UnexpectedException e) {
            throw new ErrorCodeException(context, "013006",
                    context.getString(R.string.error_code_message_013006) + "(" + e.getDisplayableError() + ")", e);
        } catch (LocalIOException | DownloadFromS3UseCase.FailedToDownloadFromS3Exception.Local e) {
            // Local write failures are 013007 when the target directory lacks room for fileSize,
            // otherwise 013008.
            if (isSizeOver(saveTo.getParentFile(), dto.fileSize)) {
                throw new ErrorCodeException(context, "013007",
                        context.getString(R.string.error_code_message_013007), e);
            } else {
                throw new ErrorCodeException(context, "013008",
                        context.getString(R.string.error_code_message_013008), e);
            }
        } catch (DownloadFromS3UseCase.FailedToDownloadFromS3Exception.FailedToGetTempAuth.ErrorResponse e) {
            // Credential errors: 400 is 013009, 401 is 013010, and any other status is 013013 with
            // the status appended, so 500 gives the message followed by (500).
            if (e.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new ErrorCodeException(context, "013009",
                        context.getString(R.string.error_code_message_013009), e);
            } else if (e.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new ErrorCodeException(context, "013010",
                        context.getString(R.string.error_code_message_013010), e);
            } else {
                throw new ErrorCodeException(context, "013013",
                        context.getString(R.string.error_code_message_013013) + "(" + e.statusCode + ")", e);
            }
        } catch (DownloadFromS3UseCase.FailedToDownloadFromS3Exception.ErrorResponse e) {
            // Every S3 error response shares 013011, with its status appended.
            throw new ErrorCodeException(context, "013011",
                    context.getString(R.string.error_code_message_013011) + "(" + e.statusCode +  ")", e);
        } catch (DownloadFromS3UseCase.FailedToDownloadFromS3Exception.FailedToGetTempAuth.Unexpected unexpected) {
            // Shares 013013 with an unexpected credential status, but adds no status to the
            // message.
            throw new ErrorCodeException(context, "013013",
                    context.getString(R.string.error_code_message_013013));
        } catch (DownloadFromS3UseCase.FailedToDownloadFromS3Exception.Unexpected unexpected) {
            throw new ErrorCodeException(context, "013014",
                    context.getString(R.string.error_code_message_013014));
        }
    }

    /**
     * Copies the finished temp file to its restore location. Free space is checked against
     * tempFile's current length, which after compression is the compressed size. The up-front
     * check and any copy failure that isSizeOver attributes to space both give 014001; other copy
     * failures give 014002.
     */
    private static void copyFromTempFile(RestoreContext context, File restoredFile, File tempFile)
            throws ErrorCodeException {
        if (!AppUtil.existsFreeSpace(tempFile.length(),
                restoredFile.getParentFile())) {
            throw new ErrorCodeException(context, "014001",
                    context.getString(R.string.error_code_message_014001),
                    new LocalIOException("There is not enough free space."));
        }
        try {
            copy(context, restoredFile, tempFile);
        } catch (IOException e) {
            if (isSizeOver(restoredFile.getParentFile(), tempFile.length())) {
                throw new ErrorCodeException(context, "014001",
                        context.getString(R.string.error_code_message_014001), e);
            } else {
                throw new ErrorCodeException(context, "014002",
                        context.getString(R.string.error_code_message_014002), e);
            }
        }
    }

    /**
     * Returns true when the image was compressed and false when it was kept; any other result
     * throws 015001 when space is short, otherwise 015002.
     */
    private static boolean compress(RestoreContext context, File targetFile)
            throws ErrorCodeException {
        // Captured before compression so the space check after a failure uses the original size.
        long before = targetFile.length();
        ImageCompressUtil.CompressResult result = ImageCompressUtil.compressImage(targetFile);
        // 2: compressed, 1: kept as is
        if (result.getResult() == 2) {
            return true;
        }
        if (result.getResult() == 1) {
            return false;
        }
        if (isSizeOver(targetFile.getParentFile(), before)) {
            throw new ErrorCodeException(context, "015001",
                    context.getString(R.string.error_code_message_015001));
        } else {
            throw new ErrorCodeException(context, "015002",
                    context.getString(R.string.error_code_message_015002));
        }
    }

    /**
     * Resolves metaData1 under the backup directory from AppUtil.getLineBackupDirectory, giving
     * null when that directory is null or when the name resolves outside it.
     */
    private File getLineRestoringLocation(String metaData1) {
        final File lineTalkDir = AppUtil.getLineBackupDirectory();
        if (lineTalkDir == null) {
            return null;
        }
        final File location = new File(lineTalkDir, metaData1);
        if (!isWithin(lineTalkDir, location)) {
            return null;
        }
        return location;
    }

    /**
     * True only when the file's canonical path lies strictly inside baseDir. If the path cannot be
     * canonicalized, the file counts as outside.
     */
    private static boolean isWithin(File baseDir, File file) {
        try {
            // Canonical paths resolve .. segments, so /tmp/../etc/x compares as /etc/x.
            String base = baseDir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // The trailing separator stops /data/app2/x from matching /data/app, and makes baseDir
            // itself fail, since /data/app does not start with /data/app/; a base already ending
            // in a separator, such as /, is used as is.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Builds the report record for a restored file. It has a null id, the restored file's absolute
     * path and name, the downloaded size, and an empty hash and metaData3 to metaData10; the
     * remaining fields are copied from the downloaded entry.
     */
    private BackupMediaFileDto createDeterUploadMeta(BackupMediaFileDto restored, File saveTo, Long restFromId, long originalSize) {
        BackupMediaFileDto deterUploadMeta = new BackupMediaFileDto();
        deterUploadMeta.backupMediaFileId = null;
        deterUploadMeta.localPath = saveTo.getAbsolutePath();
        deterUploadMeta.fileType = restored.fileType;
        deterUploadMeta.fileName = restored.fileName;
        deterUploadMeta.productionDate = restored.productionDate;
        deterUploadMeta.fileSize = originalSize;
        deterUploadMeta.contentType = restored.contentType;
        deterUploadMeta.fileHash = "";
        deterUploadMeta.thumbnailData = restored.thumbnailData;
        deterUploadMeta.metaData1 = saveTo.getName();
        deterUploadMeta.metaData2 = restored.metaData2;
        deterUploadMeta.metaData3 = "";
        deterUploadMeta.metaData4 = "";
        deterUploadMeta.metaData5 = "";
        deterUploadMeta.metaData6 = "";
        deterUploadMeta.metaData7 = "";
        deterUploadMeta.metaData8 = "";
        deterUploadMeta.metaData9 = "";
        deterUploadMeta.metaData10 = "";
        deterUploadMeta.deleteFlag = restored.deleteFlag;
        deterUploadMeta.backupMediaUri = restored.backupMediaUri;
        deterUploadMeta.directFlag = restored.directFlag;
        // Points to the first source: with restFromId null the entry's own id is used, so id 42
        // gives 42; otherwise its restFromId, such as 7, is carried forward.
        deterUploadMeta.restFromId = restFromId == null ? restored.backupMediaFileId : restored.restFromId;
        return deterUploadMeta;
    }
}
