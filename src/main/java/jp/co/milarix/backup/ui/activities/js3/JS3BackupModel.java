/*
 * Runs JS3 backups of media and ZIP data: it starts the backup service, stores a transaction key
 * in chargeAccountId, groups the device's remote chunks by type, and uploads local files.
 * uploadFiles walks a list of BackupFile and copies each pending file to a temp file. It then
 * hands the copy to uploadFile, which sends small files straight to the charge API and larger ones
 * first to S3 under a tmp/ key before registering them. chargeAccountId stays null until
 * clearTempChargeAccount stores a key, and each charge API call for uploads and history sends its
 * current value. Media upload failures are sorted into FailedToBackupMediaException subtypes so
 * callers can react by cause.
 */
package jp.co.milarix.backup.ui.activities.js3;

import android.content.Intent;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.js3.dto.GpsInfoDto;
import jp.co.milarix.backup.api.product.BackupChunk;
import jp.co.milarix.backup.api.product.PurchaseItemDto;
import jp.co.milarix.backup.cloudhistory.OnlineStorageException;
import jp.co.milarix.backup.domain.file.BackupFile;
import jp.co.milarix.backup.domain.file.FileEntry;
import jp.co.milarix.backup.domain.file.FileEntrySet;
import jp.co.milarix.backup.domain.usecase.backup.JS3UploadToS3UseCase;
import jp.co.milarix.backup.logic.easybackup.EasyBackupThread;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.service.EasyBackupService;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.FileHashUtil;
import jp.co.milarix.backup.util.FileUtils;
import jp.co.milarix.backup.util.HashUtil;
import jp.co.milarix.backup.util.ImageCompressUtil;
import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.common.FileStateUtil;
import jp.co.milarix.jsbv.provider.GeoAccessHelper;
import lombok.SneakyThrows;

public class JS3BackupModel extends JS3Model {

    /**
     * Only assigned in clearTempChargeAccount, and nothing in this class resets it afterwards.
     */
    private Long chargeAccountId = null;

    /**
     * JS3バックアップを実行する
     * 
     * @param backupId 設定ID
     * @param passwd バックアップパスワード
     * @param fileType メディア対応状態
     * @param availableAutoUpdateProduct 自動更新製品が利用可能か
     * @param autoUpdateProduct 未使用
     */
    public void startBackupService(long backupId, final String passwd, final int fileType,
            boolean availableAutoUpdateProduct, boolean autoUpdateProduct) {
        // The extras carry the password, setting id, media support state and auto-update
        // availability to EasyBackupService.
        Intent serviceIntent = new Intent(context, EasyBackupService.class);
        serviceIntent.putExtra("passwd", passwd);
        serviceIntent.putExtra("backup_id", backupId);
        serviceIntent.putExtra("EXTRA_JS3_MEDIA_SUPPORT_STATE", fileType);
        serviceIntent.putExtra("extra_available_auto_update_product",
                availableAutoUpdateProduct);
        // ContextCompat starts it as a foreground service on Android 8.0 and later and as a plain
        // service before that, so the service must call startForeground soon after it starts.
        android.support.v4.content.ContextCompat.startForegroundService(context, serviceIntent);
    }

    /**
     * 仮の課金アカウントを取得する。
     */
    public void clearTempChargeAccount() throws JS3IOException {
        try {
            // An IOException is wrapped in JS3IOException and leaves the previous value of
            // chargeAccountId unchanged, since the assignment never happens.
            chargeAccountId = getChargeApi().fetchTransactionKey(getDeviceId());
        } catch (IOException e) {
            throw new JS3IOException(e);
        }
    }

    /**
     * FileTypeで分割された{@link FileEntry}のリストを返す。
     */
    public FileEntrySet splitByFileType() throws JS3IOException,
            JS3ChargeAccountDeletedException {
        List<FileEntry> pictures = new ArrayList<FileEntry>();
        List<FileEntry> songs = new ArrayList<FileEntry>();
        List<FileEntry> videos = new ArrayList<FileEntry>();
        List<FileEntry> contacts = new ArrayList<FileEntry>();
        List<FileEntry> others = new ArrayList<FileEntry>();
        // A null result from findDeviceCharges yields a set of five empty lists.
        List<BackupChunk> chunks = findDeviceCharges();
        if (chunks != null) {
            for (BackupChunk chunk : chunks) {
                // Each chunk goes to one list by its numeric fileType: 8 pictures, 16 songs, 32
                // videos, 128 contacts, 256 others.
                if (8 == chunk.fileType) {
                    pictures.add(new FileItem(chunk));
                } else if (16 == chunk.fileType) {
                    songs.add(new FileItem(chunk));
                } else if (32 == chunk.fileType) {
                    videos.add(new FileItem(chunk));
                } else if (128 == chunk.fileType) {
                    contacts.add(new FileItem(chunk));
                } else if (256 == chunk.fileType) {
                    others.add(new FileItem(chunk));
                } else {
                    // Any other value aborts the whole split, so a single unknown chunk means no
                    // set is returned at all.
                    throw new IllegalStateException("fileType=" + chunk.fileType);
                }
            }
        }
        return new FileEntrySet(pictures, songs, videos, contacts,
                others);
    }

    /**
     * Adapts a BackupChunk to a FileEntry by passing on its local path, size and name, and adds no
     * state of its own.
     */
    private static final class FileItem extends FileEntry {
        
        private FileItem(BackupChunk chunk) {
            super(chunk.localPath, chunk.fileSize, chunk.fileName);
        }
        
    }

    /**
     * 未アップロードのファイルをアップロードし、画像の場合は必要に応じて圧縮する。
     * 
     * @param autoUpload 画像を圧縮するか
     * @param cancelable 通信・充電条件を満たさない場合に中断するか
     */
    @SneakyThrows
    public void uploadFiles(
            EasyBackupThread.BackupContext context,
            TempAuthProvider backupTask,
            Integer fileType,
            List<BackupFile> files,
            boolean autoUpload,
            boolean cancelable) throws JS3UploadToS3UseCase.FailedToUploadException,
            FailedToBackupMediaException.ChargeAccountDeleted,
            FailedToBackupMediaException.IO,
            FailedToBackupMediaException.Local,
            FailedToBackupMediaException.Network.JS3,
            FailedToBackupMediaException.Network.S3,
            FailedToBackupMediaException.NotCharged,
            FailedToBackupMediaException.Other,
            FailedToBackupMediaException.UploadableSizeOver {
        // An empty list returns before started(), so no progress callback fires at all.
        if (files.isEmpty()) {
            return;
        }
        
        // Fix count
        int fixCount = 0;
        // Completed files are not counted. Files needing rename count only when autoUpload is set
        // and fileType is 8, matching when the loop below reports progress for them.
        for (BackupFile file : files) {
            if (file.getCompleted()) {
                continue;
            }
            if (!file.getNeedsRename()) {
                ++fixCount;
            } else if (autoUpload && fileType == 8) {
                ++fixCount;
            }
        }

        // Example: with autoUpload true and fileType 8, a list of one completed file, one new file
        // and one file needing rename gives fixCount 2; with fileType 16 the same list gives 1.
        context.getProgressCallback().started(fixCount);

        for (BackupFile file : files) {
            // The network and charging settings are read again for each file, so a change during
            // the run takes effect at the next file.
            if (cancelable) {
                boolean onlyWifi = isUploadOnlyWifi();
                boolean onlyAcCharge = isUploadOnlyCharging();
                boolean includingMobileRoaming = isUploadAlsoRoaming();

                // Each failed condition returns from the whole method, not just this file, and the
                // remaining files stay pending.
                if (onlyWifi && !ContextUtils.isWifiConnected(context)) {
                    // cancel
                    return;
                }
                if (onlyAcCharge && !ContextUtils.isCharging(context)) {
                    // cancel
                    return;
                }
                if (!includingMobileRoaming && ContextUtils.isRoaming(context)) {
                    // cancel
                    return;
                }
            }

            // Files without needsRename go through upload; after a successful upload needsRename
            // is set, so a later pass over the same list only compresses them.
            if (!file.getNeedsRename()) {
                if (file.getCompleted()) {
                    continue;
                }
                // Taken before the cancel check and the temp copy, so the elapsed time given to
                // linkSpeed covers copying and upload but not compression.
                long square = SystemClock.elapsedRealtime();
                // Checked once per pending file before copying; a file whose upload has started
                // runs to the end.
                if (context.isCancelRequested()) {
                    context.getProgressCallback().canceled();
                    return;
                }
                
                File tempFile = null;
                try {
                    // Uploads always read a copy in the temp dir, never the original; any copy
                    // error becomes Local and stops the whole loop.
                    tempFile = BackupUtils.copyToTempDir(
                            this.context, file.getFile(), file.getName());
                } catch (Exception e) {
                    throw new FailedToBackupMediaException.Local(e);
                }
                try {
                    uploadFile(context, backupTask, fileType, file, tempFile);
                    // Set before compression, so if compression throws, the file is still marked
                    // as uploaded.
                    file.setNeedsRename(true);
                    long elapsedRealtime = SystemClock.elapsedRealtime()
                            - square;
    
                    // 画像圧縮
                    if (fileType == 8 && autoUpload
                            && !file.getCompleted()) {
                        File oldFile = file.getFile();
                        File newFile = tempFile;
                        // The temp copy is passed first and the original second, whereas the
                        // compress-only branch passes the original twice.
                        int resultCode = ImageCompressUtil.compressImage(
                                context, newFile, oldFile).getCode();
                        // Only result code 2 marks the file completed and notifies FileStateUtil
                        // of the change.
                        if (resultCode == 2) {
                            file.setCompleted(true);
                            FileStateUtil.notifyChanged(context, file.getFile(), false);
                        }
                    }
    
                    // 終了
                    ((BackupContext.BackupProgressCallback) context.getProgressCallback())
                            .linkSpeed(file.getFile().length(), elapsedRealtime);
                    // Size and speed are read from file.getFile() after any compression, while the
                    // upload used the temp copy; both casts require the callback to be a
                    // BackupContext.BackupProgressCallback.
                    context.getProgressCallback().processed();
                    ((BackupContext.BackupProgressCallback) context.getProgressCallback())
                            .addSize(file.getFile().length());

                } catch (FailedToBackupMediaException.InvalidTempAuthWhenRetry e) {
                    // リトライ可能なファイル
                    context.getProgressCallback().skipped(
                            file.getFile().getAbsolutePath());
                    // A file rejected this way is reported as skipped and counted as processed,
                    // keeps needsRename false, and the loop goes on to the next file.
                    context.getProgressCallback().processed();
                } finally {
                    // The temp copy is deleted on every outcome, including exceptions that end the
                    // loop.
                    if (tempFile != null && tempFile.exists()) {
                        tempFile.delete();
                    }
                }

            } else {
                // 圧縮のみ
                if (file.getCompleted()) {
                    continue;
                }
                // 画像圧縮
                if (fileType == 8 && autoUpload) {
                    File oldFile = file.getFile();
                    File newFile = file.getFile();
                    // processed() is called only inside this block, which matches how fixCount
                    // counts files needing rename.
                    int resultCode = ImageCompressUtil
                            .compressImage(context, oldFile, newFile)
                            .getCode();
                    if (resultCode == 2) {
                        file.setCompleted(true);
                        FileStateUtil.notifyChanged(context, file.getFile(), false);
                    }
                    context.getProgressCallback().processed();
                }
            }
        }

        // Reached only when the loop ends without a cancel return or an exception.
        context.getProgressCallback().finished();
    }

    private void uploadFile(
            EasyBackupThread.BackupContext context,
            TempAuthProvider backupTask,
            int fileType,
            BackupFile file,
            File tempFile)
            throws JS3UploadToS3UseCase.FailedToUploadException,
            FailedToBackupMediaException.ChargeAccountDeleted,
            FailedToBackupMediaException.IO,
            FailedToBackupMediaException.InvalidTempAuthWhenRetry,
            FailedToBackupMediaException.Local,
            FailedToBackupMediaException.Network.JS3,
            FailedToBackupMediaException.Network.S3,
            FailedToBackupMediaException.NotCharged,
            FailedToBackupMediaException.Other,
            FailedToBackupMediaException.UploadableSizeOver {

        // 200 * 1024 * 1024 = 209,715,200 bytes, well within int range; a temp file of exactly
        // that size still goes direct, and one byte more goes through S3.
        final int DIRECT_LIMIT = 200 * 1024 * 1024; /* 200MB */

        // GPS info is read from the original file rather than the temp copy, and may be null.
        GpsInfoDto gpsInfo = GeoAccessHelper.getJs3GpsInfoDto(context, fileType, file.getFile());

        if (tempFile.length() <= DIRECT_LIMIT) {
            /* 直接アップロード */
            try {
                final BackupChunk request = buildUploadRequest(file.getFile(), fileType,
                        tempFile, gpsInfo, false);
                // Direct path: metadata and bytes go in one call, with directFlag 0 in the
                // request.
                getChargeApi().uploadMedia(
                        chargeAccountId, getDeviceId(), getChargeId(), request, tempFile);
            } catch (JS3AuthRequiredException e) {
                // Charge data is cleared before ChargeAccountDeleted is thrown.
                clearAllChargeData();
                throw new FailedToBackupMediaException.ChargeAccountDeleted(e);
            } catch (IOException e) {
                throw new FailedToBackupMediaException.IO(e);
            } catch (JS3RequestEntityTooLargeException e) {
                throw new FailedToBackupMediaException.UploadableSizeOver(e);
            } catch (JS3NoContentException e) {
                throw new FailedToBackupMediaException.NotCharged(e);
            }
        } else {
            /* 間接アップロード */
            String remoteName = buildRemoteName(file.getFile());
            try {
                // Example: with charge id c1 and device id d1, a jpg file is staged as
                // tmp/c1_d1_<uuid>.jpg, and the same name without tmp/ is registered below.
                String key = "tmp/" + remoteName;
                JS3UploadToS3UseCase.execute(
                        context, backupTask, tempFile, key, true);
            } catch (JS3UploadToS3UseCase.FailedToUploadException.FailedToGetTempAuth.ErrorResponse e) {
                // From the temp auth request: 400 becomes Other and 401 clears the charge data.
                // Any other status becomes Other.
                switch (e.statusCode) {
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    throw new FailedToBackupMediaException.Other(e);
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    clearAllChargeData();
                    throw new FailedToBackupMediaException.ChargeAccountDeleted(e);
                default:
                    throw new FailedToBackupMediaException.Other(e);
                }
            } catch (JS3UploadToS3UseCase.FailedToUploadException.ErrorResponse e) {
                // A 400 from the S3 transfer becomes InvalidTempAuthWhenRetry, which uploadFiles
                // treats as a skipped file rather than an abort; any other status aborts as Other.
                if (e.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    throw new JS3BackupModel.FailedToBackupMediaException.InvalidTempAuthWhenRetry(e);
                } else {
                    throw new FailedToBackupMediaException.Other(e);
                }
            } catch (JS3UploadToS3UseCase.FailedToUploadException.FailedToGetTempAuth.Network e) {
                // Network failures are split by service: the temp auth request maps to
                // Network.JS3, the S3 transfer to Network.S3.
                throw new FailedToBackupMediaException.Network.JS3(e);
            } catch (JS3UploadToS3UseCase.FailedToUploadException.Network e) {
                throw new FailedToBackupMediaException.Network.S3(e);
            } catch (JS3UploadToS3UseCase.FailedToUploadException.Local e) {
                throw new FailedToBackupMediaException.Local(e);
            } catch (JS3UploadToS3UseCase.FailedToUploadException.FailedToGetTempAuth.Unexpected
                    | JS3UploadToS3UseCase.FailedToUploadException.Unexpected e) {
                throw new FailedToBackupMediaException.Other(e);
            }

            // Registration runs only after the S3 transfer succeeded; the request carries
            // directFlag 1 and names the staged object by remoteName.
            try {
                final BackupChunk request = buildUploadRequest(file.getFile(), fileType, tempFile,
                        gpsInfo, true);
                // The value from getSize() is treated as the HTTP status of the registration.
                int statusCode = getChargeApi().directMediaUpload(
                        chargeAccountId,
                        getDeviceId(), getChargeId(), remoteName, request).getSize();
                // 200 continues; 204, 400, 413 and 401 map to NotCharged, Other,
                // UploadableSizeOver and ChargeAccountDeleted, and 401 clears charge data first.
                switch (statusCode) {
                case HttpURLConnection.HTTP_OK:
                    break;
                case HttpURLConnection.HTTP_NO_CONTENT:
                    throw new FailedToBackupMediaException.NotCharged();
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    throw new FailedToBackupMediaException.Other(
                            "statusCode=" + statusCode);
                case HttpURLConnection.HTTP_ENTITY_TOO_LARGE:
                    throw new FailedToBackupMediaException.UploadableSizeOver();
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    clearAllChargeData();
                    throw new FailedToBackupMediaException.ChargeAccountDeleted();
                default:
                    throw new Error("statusCode=" + statusCode);
                }
            } catch (NetworkIOException e) {
                // Network and unexpected failures of the registration call map to Network.JS3 and
                // Other.
                throw new FailedToBackupMediaException.Network.JS3(e);
            } catch (UnexpectedException e) {
                throw new FailedToBackupMediaException.Other(e);
            }
        }
    }

    /**
     * Path, modification date and size come from the original file, but fileName comes from the
     * uploaded temp copy, while originalName keeps the original's name; text metadata is sent as
     * empty strings and rating as 0.
     */
    private static BackupChunk buildUploadRequest(
            File originalFile, int fileType, File uploadFile, GpsInfoDto gpsInfo,
            boolean uploadedViaS3) {
        BackupChunk request = new BackupChunk();
        request.backupMediaFileId = null;
        request.localPath = originalFile.getAbsolutePath();
        request.fileType = fileType;
        request.fileName = uploadFile.getName(); /* ファイル名 */
        request.productionDate = originalFile.lastModified();
        request.fileSize = originalFile.length(); /* サイズ */
        String mime = FileUtils.getMimeType(originalFile);
        // Files with no known MIME type are sent as application/octet-stream.
        if (mime == null) {
            mime = "application/octet-stream";
        }
        request.contentType = mime;
        request.title = "";
        request.description = "";
        request.originalName = originalFile.getName();
        // A null GPS info becomes an empty string instead of JSON.
        request.gpsInfo = gpsInfo == null ? "" : JS3Client.GpsInfoDto2Json(gpsInfo);
        request.artist = "";
        request.album = "";
        request.genre = "";
        request.composer = "";
        request.cameraMaker = "";
        request.cameraModel = "";
        request.comment = "";
        request.tag = "";
        request.rating = 0;
        request.takenAt = null;
        request.directFlag = uploadedViaS3 ? 1 : 0;
        request.deleteFlag = null;
        return request;
    }

    /**
     * ZIPファイルをハッシュ値付きでアップロードする。
     */
    @SneakyThrows
    public void uploadFileWithHash(String path, File dataFile, boolean autoUpload) {

        // A missing data file returns silently, with no upload and no error.
        if (!dataFile.exists()) {
            return;
        }

        try {
            // The hash is computed before any network call, so a hash failure aborts before
            // anything is sent.
            String fileHash = FileHashUtil.getFileHash(dataFile);
            // The charge id is sent only when autoUpload is set; otherwise null goes in its place.
            getChargeApi().uploadData(
                    chargeAccountId, getDeviceId(), path, buildZipMetadata(dataFile, fileHash),
                    dataFile, autoUpload ? getChargeId() : null);
        } catch (JS3AuthRequiredException e) {
            clearAllChargeData();
            throw new JS3ChargeAccountDeletedException(e);
        } catch (HashUtil.GetHashFailedException e) {
            throw e;
        } catch (Exception e) {
            throw new BackupService.OnlineStorageException(
                    getString2(R.string.message_failed_to_upload_js3), e);
        }

    }

    /**
     * Packs the ZIP into a PurchaseItemDto: code holds the file name, amount the length, note the
     * hash, label the MIME type, and both ids are 0.
     */
    private PurchaseItemDto buildZipMetadata(File file, String hash) {
        final PurchaseItemDto zipMetadata = new PurchaseItemDto();
        zipMetadata.itemId = 0L;
        zipMetadata.purchaseId = 0L;
        zipMetadata.label = "application/zip";
        zipMetadata.code = file.getName();
        zipMetadata.amount = file.length();
        zipMetadata.note = hash;
        return zipMetadata;
    }

    public void deleteRemoteFile()
            throws OnlineStorageException, JS3IOException,
            JS3ChargeAccountDeletedException {
        try {
            // Calls createHistory for the current account, device and charge id; 204 becomes
            // OnlineStorageException with an empty message, and 401 clears charge data first.
            getChargeApi().createHistory(
                    chargeAccountId, getDeviceId(), getChargeId());
        } catch (JS3AuthRequiredException e) {
            clearAllChargeData();
            throw new JS3ChargeAccountDeletedException(e);
        } catch (JS3NoContentException e) {
            throw new OnlineStorageException("", e);
        } catch (IOException e) {
            throw new JS3IOException(e);
        }
    }

    /**
     * S3上の一時ファイル名を生成する。
     */
    private String buildRemoteName(File file) {
        // Charge id, device id and a random UUID are joined by underscores, so each call yields a
        // fresh name.
        String name = String.format("%s_%s_%s", getChargeId(), getDeviceId(),
                UUID.randomUUID().toString());
        String extension = FileUtils.getExtension(file);
        // Without an extension the name gets no dot suffix.
        if (extension == null) {
            return name;
        }
        return name + "." + extension;
    }

    /**
     * 最終更新日時の新しい順でソートする。
     */
    public static class LastModifiedDescComparator implements
            Comparator<BackupFile> {
        @Override
        public int compare(BackupFile object1, BackupFile object2) {
            long lastModified1 = object1.getFile().lastModified();
            long lastModified2 = object2.getFile().lastModified();
            // Newer files sort first: comparing 2000 with 1000 returns -1; comparing instead of
            // subtracting avoids cutting the long difference down to int.
            if (lastModified1 < lastModified2) {
                return 1;
            } else if (lastModified1 == lastModified2) {
                return 0;
            } else {
                return -1;
            }
        }            
    }

    /**
     * Every constructor is private, so only the nested subtypes extend it and only code inside
     * JS3BackupModel creates them; callers catch the subtype to learn the cause.
     */
    public abstract static class FailedToBackupMediaException extends Exception {

        private FailedToBackupMediaException() {
        }

        private FailedToBackupMediaException(String detailMessage) {
            super(detailMessage);
        }

        private FailedToBackupMediaException(Throwable throwable) {
            super(throwable);
        }

        public static class UploadableSizeOver extends FailedToBackupMediaException {

            private UploadableSizeOver() {
            }

            private UploadableSizeOver(JS3RequestEntityTooLargeException cause) {
                super(cause);
            }

        }

        public static class ChargeAccountDeleted extends FailedToBackupMediaException {

            private ChargeAccountDeleted() {
            }

            private ChargeAccountDeleted(Exception cause) {
                super(cause);
            }

        }

        public static class NotCharged extends FailedToBackupMediaException {

            private NotCharged() {
            }

            private NotCharged(JS3NoContentException cause) {
                super(cause);
            }

        }

        public static class Other extends FailedToBackupMediaException {

            private Other(Exception cause) {
                super(cause);
            }

            private Other(String detailMessage) {
                super(detailMessage);
            }

        }

        public static class InvalidTempAuthWhenRetry extends FailedToBackupMediaException {

            private InvalidTempAuthWhenRetry(
                    JS3UploadToS3UseCase.FailedToUploadException.ErrorResponse cause) {
                super(cause);
            }

        }

        public static class Local extends FailedToBackupMediaException {

            private Local(Exception cause) {
                super(cause);
            }

        }

        public static class IO extends FailedToBackupMediaException {

            private IO(IOException cause) {
                super(cause);
            }

        }

        /**
         * S3 marks failures of the S3 transfer, and JS3 marks failures talking to JS3 for temp
         * auth or registration.
         */
        public abstract static class Network extends FailedToBackupMediaException {

            private Network(Exception cause) {
                super(cause);
            }

            public static class S3 extends Network {
                private S3(JS3UploadToS3UseCase.FailedToUploadException.Network cause) {
                    super(cause);
                }
            }

            public static class JS3 extends Network {
                private JS3(Exception cause) {
                    super(cause);
                }
            }

        }

    }

}
