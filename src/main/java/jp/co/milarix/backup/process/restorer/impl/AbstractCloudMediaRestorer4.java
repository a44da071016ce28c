/*
 * Restores cloud-backed media entries listed in the restore metadata table for the subclass's file
 * type, in service-id order. Cloud auth preferences are refreshed once per run. Then, for each
 * row, the code picks a local destination, downloads into a temp file through a per-service cached
 * CloudApi client, checks for duplicates, optionally compresses, copies the file into place,
 * announces the change and records the original-to-restored mapping through the subclass hook.
 * Failures from downloadFile are sorted by exception type. Continuable ones fail only that row. An
 * unavailable service is remembered, so its later rows are skipped. IO and runtime failures end
 * the whole run.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.api.jscloud.AuthPreference;
import jp.co.milarix.backup.api.jscloud.AuthenticationException;
import jp.co.milarix.backup.api.jscloud.CredentialInfo;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.JsCloudServerClient;
import jp.co.milarix.backup.columns.MetaFileColumns;
import jp.co.milarix.backup.cloudapi.CloudApi;
import jp.co.milarix.backup.cloudapi.CloudException;
import jp.co.milarix.backup.cloudapi.CloudFile;
import jp.co.milarix.backup.cloudapi.CloudIOException;
import jp.co.milarix.backup.cloudapi.CloudIllegalStatusCodeException;
import jp.co.milarix.backup.cloudapi.datasavebox.DBoxFile;
import jp.co.milarix.backup.cloudapi.dropbox.DropboxFile;
import jp.co.milarix.backup.cloudapi.google.GoogleDriveFile;
import jp.co.milarix.backup.cloudapi.sugarsync.SugarSyncFile;
import jp.co.milarix.backup.process.restorer.Restorer2;
import jp.co.milarix.backup.util.BackupStateUtil;
import jp.co.milarix.backup.util.CompressResult;
import jp.co.milarix.backup.util.DuplicateChecker;
import jp.co.milarix.backup.util.MediaRestoreException;
import jp.co.milarix.backup.util.BackupDatabaseNameResolver;
import jp.co.milarix.backup.util.StorageUtils;
import jp.co.milarix.backup.util.FileSizeUtils;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.util.AddressFormatter;
import jp.co.milarix.common.FileStateUtil;
import lombok.SneakyThrows;

/**
 * Subclasses supply the file type that filters the metadata query, a media type name, and how each
 * original-to-restored path pair is stored; the restore loop, client cache and destination rules
 * are shared here.
 */
public abstract class AbstractCloudMediaRestorer4 extends AbstractRestorer implements Restorer2 {
    private static final String TAG = "AbsCloudMediaRestorer4";

    /**
     * Cache of one CloudApi per service id, created on first use by getClient; a null client from
     * the resolver is also stored, so containsKey stops a second lookup for that id.
     */
    private Map<Long, CloudApi> mClients = null;
    /**
     * Storage id to root path, read once when the instance is built; used by getRestoringLocation
     * for same-device restores and by getVolumeByPath for the prefix test.
     */
    protected SortedMap<Integer, String> mPathsByStorageType = FileSizeUtils.getPathsByStorageType();	//ストレージID, ルートパス MAP

    /**
     * Matched against the FILE_TYPE column in querySelectedEntry, and compared with 8 in restore
     * to decide whether compression is attempted.
     */
    protected abstract int getFileType();

    protected abstract String getMediaTypeName();

    /**
     * Called only after the file has been copied and announced, with the destination's absolute
     * path.
     */
    protected abstract void saveRestoringMapping(RestoreContext session, String originalPath, String restoringPath);

    @Override
    @SneakyThrows
    public void restore(RestoreContext job) {
        Cursor c = null;
        try {
            // リストアして良いエントリーを取得
            c = querySelectedEntry(job);
            // started receives the row count before authentication, so a failed authentication
            // reports a started run followed by errored and no finished.
            job.getProgressCallback().started(c.getCount());

            // Fetched once and passed to every download; a null list is treated as failed
            // authentication and aborts the run before any row is read.
            List<AuthPreference> authPreferences = job.getJsCloudClient().getAuthPreferences(JsCloudServerClient.REFRESH_FLG_EXECUTION, true);
            if (authPreferences == null) {
                AuthenticationException ex = new AuthenticationException();
                e(String.format("Failed to authentication for cloud manager."), ex);
                job.getProgressCallback().errored(ex);
                throw ex;
            }

            String jsCloudDeviceId = job.getJsCloudDeviceId();
            // Filled when downloadFile throws UnavailableServiceException; every later row with
            // the same service id is skipped without a download, and since rows are ordered by
            // service id those rows follow one another.
            Set<Long> unavailableServices = new HashSet<Long>();
            while (c.moveToNext()) {
                if (job.isCancelRequested()) {
                    job.getProgressCallback().canceled();
                    return;
                }

                // Indices must follow the projection order in querySelectedEntry, and unread
                // columns still advance the index: serviceId is 0, modified date (6) and extra
                // info (7) are stepped over, so originDeviceId is 8, uuid 9 and the Drive id 11.
                int colIndex = 0;
                Long serviceId = c.isNull(colIndex) ? null : c.getLong(colIndex); colIndex++;		// 01.サービスID
                String originalPath = c.isNull(colIndex) ? null : c.getString(colIndex); colIndex++;// 02.オリジナルパス
                String cloudPath = c.isNull(colIndex) ? null : c.getString(colIndex); colIndex++;	// 03.クラウドパス
                String fileName = c.isNull(colIndex) ? null : c.getString(colIndex); colIndex++;	// 04.ファイル名
                Long size = c.isNull(colIndex) ? null : c.getLong(colIndex); colIndex++;			// 05.サイズ
                Long createDate = c.isNull(colIndex) ? null : c.getLong(colIndex); colIndex++;		// 06.作成日時
                colIndex++; /* modifieddate */														// 07.最終更新日時
                colIndex++; /* extra info */														// 08.拡張情報
                String originDeviceId = c.isNull(colIndex) ? null : c.getString(colIndex); colIndex++;	// 09.デバイスID from backup
                String uuid = c.isNull(colIndex) ? null : c.getString(colIndex); colIndex++;			// 10.UUID from backup
                colIndex++; /* uuidVersion */														// 11.バージョン from backup
                String googleDriveId = c.isNull(colIndex) ? null : c.getString(colIndex); colIndex++;	// 12.Google Drive file ID

                d("restoring entry - %s", uuid);
                d("originalPath=%s", originalPath);
                // A row with no original path, or from a service already marked unavailable, is
                // reported by uuid as skipped and still counted by processed at the loop's end.
                if ((originalPath == null) || unavailableServices.contains(serviceId)) {
                    job.getProgressCallback().skipped(uuid);
                } else {
                    // Null means no destination could be found, either because the storage is
                    // missing, no writable directory exists, or the path would leave the restore
                    // directory; such rows are skipped.
                    File restoringPath = getRestoringLocation(job, jsCloudDeviceId, originDeviceId, originalPath);
                    d("restore to %s", restoringPath);
                    if (restoringPath == null) {
                        // ストレージが存在しません => restoring error
                        job.getProgressCallback().skipped(originalPath);
                    } else {
                        // The backup's file name becomes the temp file's name, so empty, dot, or
                        // separator-containing names are rejected; processed is called here
                        // because continue bypasses the call at the loop's end.
                        if (!isPlainFileName(fileName)) {
                            job.getProgressCallback().skipped(originalPath);
                            job.getProgressCallback().processed();
                            continue;
                        }
                        // TODO generate unique filename?
                        final File tmpFile = new File(StorageUtil.getTempDir(job),
                                fileName);
                        // A leftover temp file with the same name is removed so the download
                        // starts from an empty target.
                        if (tmpFile.exists()) {
                            tmpFile.delete();
                        }
                        try {
                            // Throws the typed exceptions caught below; size, date and Drive id
                            // are only used to build the service-specific CloudFile.
                            downloadFile(job, authPreferences, serviceId, tmpFile, cloudPath, fileName, size, createDate, googleDriveId);

                            String fileTitle = restoringPath.getName();
                            // Checked on the downloaded bytes against the destination's file name
                            // and the temp file's length, with false as the last argument.
                            if (DuplicateChecker.isDuplicated(job, tmpFile, fileTitle, tmpFile.length(), false)) {
                                job.getProgressCallback().skippedDuplicate(originalPath);
                                job.getProgressCallback().skipped(originalPath);
                            } else if (getFileType() == 8
                                    && job.isCompressIfNeed()) {
                                CompressResult result = BackupStateUtil.compress(tmpFile);
                                // 2: compressed, 1: no compression needed
                                if (result.getStatus() == 2) {
                                    if (DuplicateChecker.isDuplicated(job, tmpFile, fileTitle, tmpFile.length(), false)) {
                                        job.getProgressCallback().skippedDuplicate(originalPath);
                                        job.getProgressCallback().skipped(originalPath);
                                    } else {
                                        // Parent directories are made before the copy;
                                        // notification and mapping follow only if the copy
                                        // returns, so a failed copy records no mapping.
                                        restoringPath.getParentFile().mkdirs();
                                        AddressFormatter.copyFile(tmpFile, restoringPath, 1024);
                                        FileStateUtil.notifyFileChanged(job, restoringPath, true);
                                        saveRestoringMapping(job, originalPath, restoringPath.getAbsolutePath());
                                    }
                                } else if ((result.getStatus() == 1)){
                                    restoringPath.getParentFile().mkdirs();
                                    AddressFormatter.copyFile(tmpFile, restoringPath, 1024);
                                    FileStateUtil.notifyFileChanged(job, restoringPath, true);
                                    saveRestoringMapping(job, originalPath, restoringPath.getAbsolutePath());
                                } else {
                                    throw new IOException("failed to compress");
                                }
                            } else {
                                restoringPath.getParentFile().mkdirs();
                                AddressFormatter.copyFile(tmpFile, restoringPath, 1024);
                                FileStateUtil.notifyFileChanged(job, restoringPath, true);
                                saveRestoringMapping(job, originalPath, restoringPath.getAbsolutePath());
                            }
                        } catch (MediaRestoreException ex) {
                            e(String.format("Cannot restore the entry[%s]", uuid), ex);
                            job.getProgressCallback().errored(ex);
                        } catch (DatasaveboxVirusContinuableException ex) {
                            e(String.format("Cannot restore the entry[%s]", uuid), ex);
                            job.getProgressCallback().skippedDatasaveboxVirus(originalPath);
                            job.getProgressCallback().skipped(originalPath);
                        } catch (ContinuableException ex) {
                            e(String.format("Cannot restore the entry[%s]", uuid), ex);
                            job.getProgressCallback().errored(ex);
                        } catch (UnavailableServiceException ex) {
                            e(String.format("Cannot restore the entry[%s]", uuid), ex);
                            job.getProgressCallback().errored(ex);
                            unavailableServices.add(serviceId);
                        } catch (CloudIOException ex) {
                            e(String.format("Cannot restore the entry[%s]", uuid), ex);
                            job.getProgressCallback().errored(ex);
                            throw new IOException(ex.getMessage());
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
                // Reached once per row that is not cancelled or aborted, skipped rows included.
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
     * Resolves each service id at most once per instance through BackupDatabaseNameResolver and
     * returns the cached client, which may be null.
     */
    private CloudApi getClient(RestoreContext job, long serviceId) {
        if (mClients == null) {
            mClients = new HashMap<Long, CloudApi>();
        }
        if (!mClients.containsKey(serviceId)) {
            CloudApi client = BackupDatabaseNameResolver.getCloudApi(serviceId, job);
            mClients.put(serviceId, client);
        }
        return mClients.get(serviceId);
    }

    /**
     * Chooses the CloudFile class by the credential's service type string; an unrecognised type
     * returns null, which downloadFile turns into a ContinuableException. Only the Google Drive
     * file uses fileId, and constructor argument orders differ between the classes.
     */
    private CloudFile createCloudFile(String serviceType, String cloudPath,
            String fileName, Long sizeNonNull, Long createDateNonNull, String fileId) {
        CloudFile file = null;
        if ("com.dropbox".equals(serviceType)) {
            file = new DropboxFile(fileName, createDateNonNull, false, sizeNonNull, cloudPath);
        } else if ("com.sugarsync".equals(serviceType)) {
            file = new SugarSyncFile(cloudPath, fileName, createDateNonNull, sizeNonNull, false);
        } else if ("com.google.drive".equals(serviceType)) {
            file = new GoogleDriveFile(fileId, fileName, createDateNonNull, sizeNonNull, cloudPath);
        } else if ("com.databox".equals(serviceType)) {
            file = new DBoxFile(
                    fileName, createDateNonNull, false, sizeNonNull, cloudPath);
        }
        return file;
    }

    /**
     * Credentials are looked up by the service id as a string, e.g. id 3 uses key "3"; the service
     * type found there selects both the client check and the CloudFile class.
     */
    protected void downloadFile(RestoreContext job, List<AuthPreference> prefs, Long serviceId, File downloadFile,
            String cloudPath, String fileName, Long sizeNonNull, Long createDateNonNull, String fileId)
                    throws CloudIOException, ContinuableException, UnavailableServiceException {
        CredentialInfo info = JsCloudClient.getExtCredentials().get(String.valueOf(serviceId));
        String serviceType = (info == null) ? null : info.serviceType;
        CloudApi client = getClient(job, serviceId);
        // A missing client or service type fails only this entry, not the service.
        if ((client == null) || TextUtils.isEmpty(serviceType)) {
            throw new ContinuableException(
                    String.format("illegal service. serviceId=%d", serviceId));
        } else {
            CloudFile file = createCloudFile(serviceType, cloudPath, fileName, sizeNonNull, createDateNonNull, fileId);
            if (file == null) {
                throw new ContinuableException(String.format("illegal file. serviceType=%s, cloudPath=%s, fileName=%s",
                        serviceType, cloudPath, fileName));
            } else {
                try {
                    client.downloadAndReAuth(file, downloadFile, null);
                } catch (CloudIllegalStatusCodeException ex) {
                    // A 404 status or any other CloudException fails just this entry; the status
                    // code -30 becomes the virus skip; every other status code marks the whole
                    // service unavailable for the rest of the run.
                    if (ex.getStatusCode() == 404) {
                        throw new ContinuableException(ex);
                    } else if (ex.getStatusCode() == -30) {	// FileContentVirusError
                        throw new DatasaveboxVirusContinuableException(ex);
                    } else {
                        throw new UnavailableServiceException(serviceType, ex);
                    }
                } catch (CloudException ex) {
                    throw new ContinuableException(ex);
                }
            }
        }
    }

    /**
     * Returns "external" when the path starts with any known storage root, otherwise "internal";
     * e.g. with root "/storage/sdcard1", "/storage/sdcard1/DCIM/a.jpg" gives "external".
     */
    protected String getVolumeByPath(String targetPath) {
        String volume = "internal";
        for (String path : mPathsByStorageType.values()) {
            if (targetPath.startsWith(path)) {
                volume = "external";
                break;
            }
        }
        return volume;
    }

    /**
     * For the same device the original path is mapped onto the session's storage; otherwise the
     * file goes under jsbackup/restored in the primary directory, or in the secondary one if the
     * primary is missing or not writable. For example, "/DCIM/a.jpg" becomes
     * <dir>/jsbackup/restored/DCIM/a.jpg.
     */
    protected File getRestoringLocation(RestoreContext session, String jsCloudDeviceId, String originDeviceId, String originalPath) {
        File restoringPath = null;
        // A null device id for this install never matches, so such rows take the fallback
        // directory.
        if ((jsCloudDeviceId != null) && jsCloudDeviceId.equals(originDeviceId)) {
            String storageId = session.getMetadata().getStorageId();
            restoringPath = StorageUtil.getRestoringFile(storageId, originalPath, mPathsByStorageType);
        } else {
            File dir = StorageUtils.getPrimaryDir();
            if (dir == null || !dir.canWrite()) {
                dir = StorageUtils.getSecondaryDir();
            }
            if (dir != null && dir.canWrite()) {
                dir = new File(dir, "jsbackup");
                dir = new File(dir, "restored");
                File candidate = new File(dir, originalPath);
                // A path such as "../../x" resolves outside the restore directory and leaves
                // restoringPath null, which the caller treats as a skip.
                if (isWithin(dir, candidate)) {
                    restoringPath = candidate;
                }
            }
        }
        return restoringPath;
    }

    /**
     * Compares canonical paths, so ".." parts and symbolic links are resolved first; the trailing
     * separator keeps "/a/restored2/x" from passing for base "/a/restored". An IOException counts
     * as outside.
     */
    private static boolean isWithin(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException ex) {
            return false;
        }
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
     * Selects this file type's rows ordered by service id, which groups each service's rows
     * together; the projection order is what restore's column indices rely on.
     */
    protected Cursor querySelectedEntry(RestoreContext session) {
        Cursor c = session.getInternalDatabase().query(
                "t_restore_meta_file",
                new String[] {
                    MetaFileColumns.SERVICE_ID.name,	// 01.サービスID
                    MetaFileColumns.ORIGINAL_PATH.name,	// 02.オリジナルパス
                    MetaFileColumns.CLOUD_PATH.name,	// 03.クラウドパス
                    MetaFileColumns.FILE_NAME.name,	// 04.ファイル名
                    MetaFileColumns.SIZE.name,	// 05.サイズ
                    MetaFileColumns.CREATE_DATE.name,	// 06.作成日時
                    MetaFileColumns.MODIFIED_DATE.name,	// 07.最終更新日時
                    MetaFileColumns.EXTRA_INFO.name,	// 08.拡張情報 from backup
                    MetaFileColumns.DEVICE_ID.name,	// 09.デバイスID from backup
                    MetaFileColumns.UUID.name,	// 10.UUID from backup
                    MetaFileColumns.VERSION.name,	// 11.バージョン from backup
                    MetaFileColumns.FILE_ID.name		// 12.Google Drive file ID
                },
                MetaFileColumns.FILE_TYPE.name + " = ?",
                new String[] { String.valueOf(getFileType()) },
                null, null, MetaFileColumns.SERVICE_ID.name);

        return c;
    }

    /**
     * 1エントリーの復元はできなかったが、全体の処理は処理は継続できることを表す例外クラス
     *
     */
    class ContinuableException extends Exception {
        private static final long serialVersionUID = -1491798499608286917L;

        public ContinuableException() {
        }

        public ContinuableException(String detailMessage) {
            super(detailMessage);
        }

        public ContinuableException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public ContinuableException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * 1エントリーの復元はできなかったが、全体の処理は処理は継続できることを表す例外クラス
     * ウイルス感染によるエラーレスポンス時
     */
    class DatasaveboxVirusContinuableException extends ContinuableException {

        private static final long serialVersionUID = 4471899243212513256L;

        public DatasaveboxVirusContinuableException() {
            super();
        }

        public DatasaveboxVirusContinuableException(String detailMessage) {
            super(detailMessage);
        }

        public DatasaveboxVirusContinuableException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public DatasaveboxVirusContinuableException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * 復元できなかったが、他のエントリーの復元は継続できることを表す例外クラス
     *
     */
    class UnavailableServiceException extends Exception {
        private static final long serialVersionUID = -2966631541561706370L;

        /**
         * The service type string that downloadFile passes along with the failing status
         * exception.
         */
        private final String serviceType;

        public UnavailableServiceException(String serviceType) {
            this.serviceType = serviceType;
        }

        public UnavailableServiceException(String serviceType, String detailMessage) {
            super(detailMessage);
            this.serviceType = serviceType;
        }

        public UnavailableServiceException(String serviceType, String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
            this.serviceType = serviceType;
        }

        public UnavailableServiceException(String serviceType, Throwable throwable) {
            super(throwable);
            this.serviceType = serviceType;
        }

        public String getServiceType() {
            return serviceType;
        }
    }
}
