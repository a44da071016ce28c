/*
 * Restores backed-up files held on external cloud services into a restored folder on the device's
 * primary external storage. restoreEntries drives the run. It loads one file type's entries from
 * the internal database, authenticates, and fetches the server-side meta list once. For each entry
 * it downloads into a temp file through a per-service CloudApi, checks for duplicates, optionally
 * compresses, copies into place and records the result. Failures are sorted by exception type:
 * some skip the entry, some mark a whole service as failed so its later entries are skipped, and
 * ErrorCodeException ends the run, with the create*Error helpers picking a service-specific code
 * for each condition.
 */
package jp.co.milarix.backup.cloudhistory;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.api.exception.LocalIOException;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.ReauthIOException;
import jp.co.milarix.backup.api.exception.ReauthUnexpectedException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.jscloud.CredentialInfo;
import jp.co.milarix.backup.api.jscloud.JsCloudAuth;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.MetaFile;
import jp.co.milarix.backup.cloudapi.CloudApi;
import jp.co.milarix.backup.cloudapi.CloudFile;
import jp.co.milarix.backup.cloudapi.datasavebox.DBoxFile;
import jp.co.milarix.backup.cloudapi.dropbox.DropboxFile2;
import jp.co.milarix.backup.cloudapi.google.GoogleDriveFile;
import jp.co.milarix.backup.cloudapi.sugarsync.SugarSyncFile;
import jp.co.milarix.backup.dao.RestoreMetaFileDao;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.DuplicateCheckUtil;
import jp.co.milarix.backup.util.ErrorCodeException;
import jp.co.milarix.backup.util.FileEntryList;
import jp.co.milarix.backup.util.ImageCompressUtil;
import jp.co.milarix.backup.util.MultiCloudRestoreUtil;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.common.StorageUtils;

/**
 * その他Cloudファイルの復帰処理
 *
 */
public class OtherCloudDownloader extends CloudHistoryBase {
    /**
     * Lazily created map from external service id to its CloudApi, held per instance so later
     * calls reuse clients. A null value records that creation failed and is kept so it is not
     * retried.
     */
    private Map<Long, CloudApi> cloudApiCache = null;

    /**
     * Thrown when a download returns the re-authentication status. Because it extends
     * IllegalFileException, its catch in restoreEntries has to come before that one, and the entry
     * is reported as skipped rather than errored.
     */
    static class ReauthRequiredException extends IllegalFileException {
        public ReauthRequiredException() {
        }
    }

    /**
     * Thrown for a download status other than success or not-found. restoreEntries then adds the
     * entry's service to the failed set, so every later entry of that service is skipped.
     */
    static class DownloadFailedException extends Exception {
        public DownloadFailedException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Per-entry failure, such as an unknown service, a missing client or a not-found status. The
     * entry is reported as errored and the loop goes on.
     */
    static class IllegalFileException extends Exception {
        public IllegalFileException() {
        }
        public IllegalFileException(String detailMessage) {
            super(detailMessage);
        }
    }

	/**
	 * Each entry ends as skipped, recorded as a duplicate, copied, errored, or aborting the run.
	 * processed is reported for every entry that is not cut short by cancellation or by a rethrown
	 * ErrorCodeException.
	 */
	@Override
	public void restoreEntries(RestoreContext task, int fileType) throws ErrorCodeException {
        SQLiteDatabase db = task.getInternalDatabase();
        // Entries are filtered by fileType. An empty list still reports started(0), authenticates,
        // fetches the meta list and ends with finished.
        List<MetaFile> files = RestoreMetaFileDao.getByFileType(db, fileType);
        // The total is reported before authentication, so a failed authentication reports onError
        // after started and rethrows.
        task.getProgressCallback().started(files.size());
        try {
            authenticate(task);
        } catch (ErrorCodeException e) {
            Log.e("OtherCloudDownloader", "Failed to authentication for cloud manager.", e);
            task.getProgressCallback().errored(e);
            throw e;
        }
        String jsCloudDeviceId = task.getJsCloudDeviceId();
        final Set<Long> failedServices = new HashSet<>();
        // Fetched once per run, outside the per-entry try, so a failure here propagates as
        // ErrorCodeException without an errored callback. The list tracks which path and size
        // pairs are already known, and the loop adds to it as it records files.
        FileEntryList entryList = fetchMetaFileList(task);
        for (MetaFile file : files) {
            // Cancellation is checked only between entries and returns without calling finished.
            if (task.isCancelRequested()) {
                task.getProgressCallback().canceled();
                return;
            }

            // metaData1 is used only for logging and for the skipped report below, since localPath
            // may be null at that point.
            final String id = file.metaData1;
            Log.d("OtherCloudDownloader", String.format("restoring entry - %s", id));
            Log.d("OtherCloudDownloader", String.format("originalPath=%s", file.localPath));
            // Entries whose service already failed with DownloadFailedException are skipped
            // without another download. For example, after one failure on service 5, every
            // remaining entry with exServiceId 5 lands here.
            if (file.localPath == null || failedServices.contains(file.exServiceId)) {
                task.getProgressCallback().skipped(id);
                task.getProgressCallback().processed();
                continue;
            }
            // null means the path cannot be placed inside the restore folder, which includes the
            // case where storage is removable.
            final File localFile = getRestoreFile(file.localPath);
            Log.d("OtherCloudDownloader", String.format("restore to %s", localFile));
            if (localFile == null){
                task.getProgressCallback().skipped(file.localPath);
                task.getProgressCallback().processed();
                continue;
            }
            // Only the last path component names the temp file, so entries whose names end in the
            // same component share a temp path. The delete before download and the delete in
            // finally keep one entry's data from carrying into the next.
            final String tmpFileName = getTempFileName(file.fileName);
            if (tmpFileName == null) {
                task.getProgressCallback().skipped(file.localPath);
                task.getProgressCallback().processed();
                continue;
            }
            File tmpFile = new File(BackupUtils.getTempDir(task), tmpFileName);
            deleteIfExists(tmpFile);
            // Neither lookup is checked here. A null service type or client is rejected inside
            // downloadFile as IllegalFileException.
            String serviceType = getServiceType(file);
            CloudApi api = getCloudApi(task, file.exServiceId);
            try {
                // The metadata size is checked against the temp directory before downloading.
                // Later checks and the records use the actual downloaded length instead.
                boolean hasEnoughSpace = BackupUtils.hasEnoughSpace(file.fileSize, tmpFile.getParentFile());
                if (hasEnoughSpace) {
                	// Only the download is timed. Duplicate checks and copying are excluded from
                	// the elapsed time reported through mediaRestored.
                	long start = SystemClock.elapsedRealtime();
                    downloadFile(task, file, tmpFile, serviceType, api);
                    long elapsedTime = SystemClock.elapsedRealtime() - start;

                    // Size is read right after download, before any compression, and is the value
                    // stored in records and reported.
                    long size = tmpFile.length();
                    // A non-empty result means files already exist locally that are reported as
                    // duplicates, so nothing is copied. Each one not yet in entryList gets a
                    // restored record with the downloaded size and is added, so later entries do
                    // not record it again.
                    List<File> duplicates = DuplicateCheckUtil.findDuplicates(task,
                            tmpFile, localFile.getName(), false);
                    if (!duplicates.isEmpty()) {
                        task.getProgressCallback().skippedDuplicate(file.localPath);
                        task.getProgressCallback().skipped(file.localPath);
                        // 重複ファイルが存在している。
                        for (File destFile : duplicates) {
                            if (!entryList.contains(destFile.getAbsolutePath(), size)) {
                                saveRestoredRecord(db, file, destFile, jsCloudDeviceId, size);
                                entryList.add(destFile.getAbsolutePath(), size);
                            }
                        }
                    } else {
                        // For file type 8 with compression requested, isCompressedFile works on
                        // the temp file. Only a true result leads to a second duplicate search,
                        // false falls through to the plain copy below, and any other result throws
                        // ErrorCodeException.
                        if (fileType == 8 && task.isCompressIfNeed() && isCompressedFile(task, tmpFile)) {
                            List<File> duplicates2 = DuplicateCheckUtil.findDuplicates(task, tmpFile, localFile.getName(), false);
                            if (!duplicates2.isEmpty()) {
                                // 重複ファイルが存在している。(圧縮した場合)
                                task.getProgressCallback().skippedDuplicate(file.localPath);
                                task.getProgressCallback().skipped(file.localPath);
                                // 重複ファイルが存在している。
                                for (File destFile : duplicates2) {
                                    if (!entryList.contains(destFile.getAbsolutePath(), size)) {
                                        saveRestoredRecord(db, file, destFile, jsCloudDeviceId, size);
                                        entryList.add(destFile.getAbsolutePath(), size);
                                    }
                                }
                            } else {
                                // Copies to the computed restore path, then records it unless
                                // entryList already holds that path with this size.
                                copyFileWithSpaceCheck(task, localFile, tmpFile);
                                if (!entryList.contains(localFile.getAbsolutePath(), size)) {
                                    saveRestoredRecord(db, file, localFile, jsCloudDeviceId, size);
                                    entryList.add(localFile.getAbsolutePath(), size);
                                }
                            }
                        } else {
                            copyFileWithSpaceCheck(task, localFile, tmpFile);
                            if (!entryList.contains(localFile.getAbsolutePath(), size)) {
                                saveRestoredRecord(db, file, localFile, jsCloudDeviceId, size);
                                entryList.add(localFile.getAbsolutePath(), size);
                            }
                        }
                    }

                    // Reported on every path through the space-available branch, including when
                    // the entry was recorded as a duplicate.
                    task.getProgressCallback().mediaRestored(size, elapsedTime);
                } else {
                    // An unrecognised or null service type is reported as IllegalFileException
                    // before createLocalIOError, whose switch has no case for it. For example, a
                    // null serviceType fails all four equals checks and lands here.
                    if (!"com.dropbox".equals(serviceType) && !"com.sugarsync".equals(serviceType)
                            && !"com.google.drive".equals(serviceType) && !"com.databox".equals(serviceType)) {
                        throw new IllegalFileException(String.format("illegal service. serviceId=%d", file.exServiceId));
                    }
                    // With a recognised service, lack of space is thrown as that service's
                    // low-space ErrorCodeException, which the catch below reports and rethrows,
                    // ending the run.
                    throw createLocalIOError(task, serviceType, true,
                            new LocalIOException("There is not enough free space."));
                }
            } catch (ReauthRequiredException e) {
                Log.e("OtherCloudDownloader", String.format("Cannot restore the entry[%s]", id), e);
                task.getProgressCallback().skippedDatasaveboxVirus(file.localPath);
                task.getProgressCallback().skipped(file.localPath);
            } catch (IllegalFileException e) {
                Log.e("OtherCloudDownloader", String.format("Cannot restore the entry[%s]", id), e);
                task.getProgressCallback().errored(e);
            } catch (DownloadFailedException e) {
                Log.e("OtherCloudDownloader", String.format("Cannot restore the entry[%s]", id), e);
                task.getProgressCallback().errored(e);
                failedServices.add(file.exServiceId);
            } catch (DuplicateCheckUtil.CheckDuplicateFailedException e) {
                Log.e("OtherCloudDownloader", String.format("Cannot restore the entry[%s]", id), e);
                task.getProgressCallback().errored(e);
            } catch (ErrorCodeException e) {
                Log.e("OtherCloudDownloader", String.format("Cannot restore the entry[%s]", id), e);
                task.getProgressCallback().errored(e);
                throw e;
            } finally {
                // Runs on every outcome, including a rethrow, so no temp file outlives its entry.
                deleteIfExists(tmpFile);
            }
            task.getProgressCallback().processed();
        }
        // Reached only when the loop completes without cancellation or rethrow.
        task.getProgressCallback().finished();
	}

	/**
	 * クラウド認証を実行します。 <br>
	 * 認証に失敗した場合には、例外をスローします。<br>
	 * 認証処理中にネットワーク切断が発生した場合も認証に失敗したとみなします。<br>
	 *
	 * @throws ErrorCodeException
	 *             認証に失敗した場合
	 */
	private static void authenticate(RestoreContext task) throws ErrorCodeException {
	    try {
	        MultiCloudUtil2.fetchAuthPreferences(task, true);
        } catch (MultiCloudUtil2.FailedToGetAuthPrefsException.ErrorResponse e) {
            final int statusCode = e.getStatusCode();
            // 400 and 401 get their own codes. Any other status raises IllegalStateException,
            // which is unchecked and so escapes the ErrorCodeException catch in restoreEntries
            // without an errored callback.
            switch (statusCode) {
            case 400:
                throw new ErrorCodeException(task, "016001", task.getString(R.string.error_code_message_016001));
            case 401:
                throw new ErrorCodeException(task, "016002", task.getString(R.string.error_code_message_016002));
            default:
                throw new IllegalStateException("statusCode" + statusCode);
            }
        } catch (MultiCloudUtil2.FailedToGetAuthPrefsException.Network e) {
            // Connectivity is checked after the failure: 016004 when a connection exists, 016003
            // when it does not.
            if (ContextUtils.isNetworkConnected(task)) {
                throw new ErrorCodeException(task, "016004", task.getString(R.string.error_code_message_016004), e);
            } else {
                throw new ErrorCodeException(task, "016003", task.getString(R.string.error_code_message_016003), e);
            }
        } catch (MultiCloudUtil2.FailedToGetAuthPrefsException.Unexpected e) {
            // The cause's detail is appended in parentheses to the message text.
            throw new ErrorCodeException(task, "016005", (task.getString(R.string.error_code_message_016005) + "("
                    + e.cause.getDetail() + ")"), e);
        }
	}


	/**
	 * Loads the stored credential and asks the cloud client for this device's meta list. The
	 * result becomes a FileEntryList tied to the same device id.
	 */
	private FileEntryList fetchMetaFileList(RestoreContext task) throws ErrorCodeException {
		JsCloudClient client = new JsCloudClient(task);
        try {
			JsCloudAuth.Credential cc = MultiCloudUtil2.loadCredential(task);
			// A missing credential is treated as an error rather than as an empty list.
			if (cc == null) {
			    throw new ErrorCodeException(task, "021001", task.getString(R.string.error_code_message_021001));
			}

			return FileEntryList.fromMetaFiles(client.getMetaList(cc.deviceId, cc.token, null, 2).getMetaData().fileList,
					cc.deviceId);
        } catch (NetworkIOException e) {
            // Same connectivity split as authentication: 021003 when connected, 021002 when not.
            if (ContextUtils.isNetworkConnected(task)) {
                throw new ErrorCodeException(task, "021003", task.getString(R.string.error_code_message_021003), e);
            } else {
                throw new ErrorCodeException(task, "021002", task.getString(R.string.error_code_message_021002), e);
            }
        } catch (UnexpectedException e) {
            throw new ErrorCodeException(task, "021004", task.getString(R.string.error_code_message_021004), e);
        }
	}

    /**
     * Maps a backed-up original path to a location under the canonical external storage path plus
     * /jsbackup/restored, or returns null when that cannot be done.
     */
    private File getRestoreFile(String originalPath) {

        StringBuilder appSdDirBuilder = null;
        // When the primary storage is removable, this always returns null, so every entry that
        // reaches it is skipped.
        if (StorageUtils.isStorageRemovable()) {
        	return null;
        } else {
            File externalStorage = Environment.getExternalStorageDirectory();
            if (externalStorage != null) {
                try {
                    appSdDirBuilder = new StringBuilder();
                    appSdDirBuilder.append(externalStorage.getCanonicalPath());
                    appSdDirBuilder.append("/jsbackup/restored");
                } catch (IOException e) {
                    return null;
                }
            } else {
            	return null;
            }
        }

        if(appSdDirBuilder != null){
            File baseDir = new File(appSdDirBuilder.toString());
            // File(parent, child) resolves originalPath against the base even when it starts with
            // a separator, so the containment check below is what rejects escaping paths.
            File restoreFile = new File(baseDir, originalPath).getAbsoluteFile();
            try {
                String basePath = baseDir.getCanonicalPath() + File.separator;
                // The canonical path must start with the base plus a separator, which keeps the
                // result strictly inside the base. For example, "../x" canonicalises into the
                // jsbackup folder and is rejected. An empty originalPath resolves to the base
                // itself, which lacks the trailing separator and is rejected too.
                if (!restoreFile.getCanonicalPath().startsWith(basePath)) {
                    return null;
                }
            } catch (IOException e) {
                return null;
            }
            return restoreFile;
        }else{
            return null;
        }
    }

    /**
     * Keeps only the last name component. For example, "DCIM/a.jpg" gives "a.jpg", while "", "."
     * and ".." give null, so the entry is skipped and no temp path can point at the temp directory
     * or its parent.
     */
    private static String getTempFileName(String fileName) {
        String name = new File(fileName).getName();
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return null;
        }
        return name;
    }

	/**
	 * The service type comes from the external credentials keyed by the service id's decimal
	 * string. An id without credentials yields null.
	 */
	private String getServiceType(MetaFile file) {
		Map<String, CredentialInfo> extCredentials = JsCloudClient.getExtCredentials();
		CredentialInfo info = extCredentials.get(String.valueOf(file.exServiceId));
		return info == null ? null : info.serviceType;
	}

	private CloudApi getCloudApi(RestoreContext task, long exServiceId) {
	    if (cloudApiCache == null) {
	        cloudApiCache = new HashMap<>();
	    }
	    // containsKey is used rather than a null check, so a cached null from a failed creation
	    // counts as already tried.
	    if (!cloudApiCache.containsKey(exServiceId)) {
	        CloudApi api = null;
            try {
                api = MultiCloudUtil2.createCloudApi(task, exServiceId);
            } catch (MultiCloudUtil2.FailedToCreateDBoxClientException e) {
                // 生成に失敗した場合は null をキャッシュする。
            }
	        cloudApiCache.put(exServiceId, api);
	    }
	    return cloudApiCache.get(exServiceId);
	}

	/**
	 * Builds the service's CloudFile from the entry and downloads it into tmpFile. Success is
	 * status 200 or 0, and every failure leaves as one of the declared exceptions.
	 */
	private static void downloadFile(RestoreContext task, MetaFile file, File tmpFile, String serviceType,
			CloudApi api)
            throws IllegalFileException, DownloadFailedException, ErrorCodeException {
		final String cloudPath = file.cloudPath;
		final String fileName = file.fileName;
		final Long productionDate = file.productionDate;
		final Long fileSize = file.fileSize;
		final String metaData3 = file.metaData3;

		if (api == null || TextUtils.isEmpty(serviceType)) {
			throw new IllegalFileException(String.format("illegal service. serviceId=%d", file.exServiceId));
		}
		final CloudFile cloudFile = createCloudFile(serviceType, cloudPath, fileName, productionDate,
				fileSize, metaData3);
		if (cloudFile == null) {
			throw new IllegalFileException(String.format("illegal file. serviceType=%s, cloudPath=%s, fileName=%s",
					serviceType, cloudPath, fileName));
		}

        try {
			int status = api.downloadAndReAuth_v2(cloudFile, tmpFile, null).getNumber();
			// 再認証が必要
			if (status == -30) {
				throw new ReauthRequiredException();
			}
			// Any status other than 200 or 0 fails. A 404 means only this entry errs, while
			// anything else fails the whole service for the rest of the run.
			if (status != HttpURLConnection.HTTP_OK && status != 0) {
			    if (status == HttpURLConnection.HTTP_NOT_FOUND) {
			        throw new IllegalFileException();
			    } else {
			        throw new DownloadFailedException("failed to download.(" + status + ")");
			    }
            }
		} catch (NetworkIOException e) {
            // Client exceptions are mapped by service type. Here serviceType is one of the four
            // known types, because createCloudFile returned non-null, so the create*Error switches
            // match a case.
            boolean isNetworkConnected = ContextUtils.isNetworkConnected(task);
            throw createNetworkError(task, serviceType, isNetworkConnected, e);
        } catch (UnexpectedException e) {
            throw createUnexpectedError(task, serviceType, e);
        } catch (LocalIOException e) {
            // Low space is judged against the temp directory and the metadata size, to choose
            // between the two local I/O codes.
            boolean isLowOnSpace = isLowOnSpace(tmpFile.getParentFile(), fileSize);
            throw createLocalIOError(task, serviceType, isLowOnSpace, e);
        } catch (ReauthIOException e) {
            boolean isNetworkConnected = ContextUtils.isNetworkConnected(task);
            throw createReauthError(task, serviceType, isNetworkConnected, e);
        } catch (ReauthUnexpectedException e) {
            throw createReauthUnexpectedError(task, serviceType, e);
        }
	}

	/**
	 * クラウドファイルを生成します。
	 *
	 * @param serviceType
	 * @param cloudPath
	 * @param fileName
	 * @param productionDate
	 * @param fileSize
	 * @return
	 */
	private static CloudFile createCloudFile(String serviceType, String cloudPath, String fileName,
			Long productionDate, Long fileSize, String metaData3) {
		// Maps each of the four service types to its CloudFile class, with Google Drive also
		// taking metaData3. Any other type returns null, so downloadFile reports the entry as
		// illegal.
		if ("com.dropbox".equals(serviceType)) {
			return new DropboxFile2(fileName, productionDate, false, fileSize, cloudPath);
		} else if ("com.sugarsync".equals(serviceType)) {
			return new SugarSyncFile(cloudPath, fileName, productionDate, fileSize, false);
		} else if ("com.google.drive".equals(serviceType)) {
			return new GoogleDriveFile(metaData3, fileName, productionDate, fileSize, cloudPath);
		} else if ("com.databox".equals(serviceType)) {
			return new DBoxFile(fileName, productionDate, false, fileSize, cloudPath);
		} else {
			return null;
		}
	}

    /**
     * Checks that the destination folder can take the downloaded length before copying. After an
     * IOException it checks space again, choosing the low-space code 018001 or the general 018002.
     */
    private static void copyFileWithSpaceCheck(RestoreContext task, File originalFile, File downloadedFile)
            throws ErrorCodeException {
        boolean enoughSpace = BackupUtils.hasEnoughSpace(downloadedFile.length(), originalFile.getParentFile());
        if (!enoughSpace) {
            throw new ErrorCodeException(task, "018001", task.getString(R.string.error_code_message_018001),
                    new LocalIOException("There is not enough free space."));
        }
        try {
            copyRestoredFile(task, originalFile, downloadedFile);
        } catch (IOException e) {
            if (isLowOnSpace(originalFile.getParentFile(), downloadedFile.length())) {
                throw new ErrorCodeException(task, "018001", task.getString(R.string.error_code_message_018001), e);
            } else {
                throw new ErrorCodeException(task, "018002", task.getString(R.string.error_code_message_018002), e);
            }
        }
    }

    /**
     * Returns true only when compressImage reports code 2, and false for code 1. Any other code is
     * thrown as an error: 019001 when space is low for the size taken before compression,
     * otherwise 019002.
     */
    private static boolean isCompressedFile(RestoreContext task, File originalFile) throws ErrorCodeException {
        final long originalFileSize = originalFile.length();
        ImageCompressUtil.CompressResult compressResult = ImageCompressUtil.compressImage(originalFile);
        if (compressResult.getCode() == 2) {
            return true;
        } else if (compressResult.getCode() == 1) {
            return false;
        } else {
            boolean isLowOnSpace = isLowOnSpace(originalFile.getParentFile(), originalFileSize);
            if (isLowOnSpace) {
                throw new ErrorCodeException(task, "019001", task.getString(R.string.error_code_message_019001));
            } else {
                throw new ErrorCodeException(task, "019002", task.getString(R.string.error_code_message_019002));
            }
        }
    }

    /**
     * Records a restored local file. lastModified receives whatever the caller passes, which in
     * restoreEntries is the downloaded size.
     */
    private void saveRestoredRecord(SQLiteDatabase db, MetaFile file,
            File destFile, String jsCloudDeviceId, long lastModified) {
        Long jsCloudRestFromId = file.restFromId;
        // Entries without restFromId use their own id as the source id.
        if (jsCloudRestFromId == null) {
            jsCloudRestFromId = file.id;
        }
        
    	MultiCloudRestoreUtil.insertLocalFile(db, file, destFile, jsCloudDeviceId, jsCloudRestFromId, lastModified);
    }

    /**
     * ローカルIOエラーを生成します。
     *
     * @param task
     * @param serviceType
     * @param isLowOnSpace
     * @param e
     * @return
     */
    private static ErrorCodeException createLocalIOError(RestoreContext task, String serviceType,
            boolean isLowOnSpace, LocalIOException e) {
        // Each create*Error returns one code per service type and condition. An unknown type
        // throws IllegalArgumentException instead of returning.
        if (isLowOnSpace) {
            switch (serviceType) {
            case "com.dropbox":
                return new ErrorCodeException(task, "017004", task.getString(R.string.error_code_message_017004), e);
            case "com.sugarsync":
                return new ErrorCodeException(task, "017009", task.getString(R.string.error_code_message_017009), e);
            case "com.google.drive":
                return new ErrorCodeException(task, "017017", task.getString(R.string.error_code_message_017017), e);
            case "com.databox":
                return new ErrorCodeException(task, "017025", task.getString(R.string.error_code_message_017025), e);
            default:
                throw new IllegalArgumentException("invalid serviceType : " + serviceType);
            }
        } else {
            switch (serviceType) {
            case "com.dropbox":
                return new ErrorCodeException(task, "017005", task.getString(R.string.error_code_message_017005), e);
            case "com.sugarsync":
                return new ErrorCodeException(task, "017010", task.getString(R.string.error_code_message_017010), e);
            case "com.google.drive":
                return new ErrorCodeException(task, "017018", task.getString(R.string.error_code_message_017018), e);
            case "com.databox":
                return new ErrorCodeException(task, "017026", task.getString(R.string.error_code_message_017026), e);
            default:
                throw new IllegalArgumentException("invalid serviceType : " + serviceType);
            }
        }
    }

    /**
     * ネットワークエラーを生成します。
     *
     * @param task
     * @param serviceType
     * @param isNetworkConnected
     * @param e
     * @return
     */
    private static ErrorCodeException createNetworkError(RestoreContext task, String serviceType,
            boolean isNetworkConnected, NetworkIOException e) {
        // True and false select different codes for the same service; for example, Dropbox gives
        // 017002 when connected and 017001 when not.
        if (isNetworkConnected) {
            switch (serviceType) {
            case "com.dropbox":
                return new ErrorCodeException(task, "017002", task.getString(R.string.error_code_message_017002), e);
            case "com.sugarsync":
                return new ErrorCodeException(task, "017007", task.getString(R.string.error_code_message_017007), e);
            case "com.google.drive":
                return new ErrorCodeException(task, "017015", task.getString(R.string.error_code_message_017015), e);
            case "com.databox":
                return new ErrorCodeException(task, "017023", task.getString(R.string.error_code_message_017023), e);
            default:
                throw new IllegalArgumentException("invalid serviceType : " + serviceType);
            }
        } else {
            switch (serviceType) {
            case "com.dropbox":
                return new ErrorCodeException(task, "017001", task.getString(R.string.error_code_message_017001), e);
            case "com.sugarsync":
                return new ErrorCodeException(task, "017006", task.getString(R.string.error_code_message_017006), e);
            case "com.google.drive":
                return new ErrorCodeException(task, "017014", task.getString(R.string.error_code_message_017014), e);
            case "com.databox":
                return new ErrorCodeException(task, "017022", task.getString(R.string.error_code_message_017022), e);
            default:
                throw new IllegalArgumentException("invalid serviceType : " + serviceType);
            }
        }
    }

    /**
     * 原因不明のエラーを生成します。
     *
     * @param task
     * @param serviceType
     * @param e
     * @return
     */
    private static ErrorCodeException createUnexpectedError(RestoreContext task, String serviceType,
            UnexpectedException e) {
        // Appends the exception's detail in parentheses to the service's message.
        switch (serviceType) {
        case "com.dropbox":
            return new ErrorCodeException(task, "017003", (task.getString(R.string.error_code_message_017003)
                    + "(" + e.getDetail() + ")"), e);
        case "com.sugarsync":
            return new ErrorCodeException(task, "017008", (task.getString(R.string.error_code_message_017008)
                    + "(" + e.getDetail() + ")"), e);
        case "com.google.drive":
            return new ErrorCodeException(task, "017016", (task.getString(R.string.error_code_message_017016)
                    + "(" + e.getDetail() + ")"), e);
        case "com.databox":
            return new ErrorCodeException(task, "017024", (task.getString(R.string.error_code_message_017024)
                    + "(" + e.getDetail() + ")"), e);
        default:
            throw new IllegalArgumentException("invalid serviceType : " + serviceType);
        }
    }

    /**
     * 再認証エラーを生成します。
     *
     * @param task
     * @param serviceType
     * @param isNetworkConnected
     * @param e
     * @return
     */
    private static ErrorCodeException createReauthError(RestoreContext task, String serviceType,
            boolean isNetworkConnected, ReauthIOException e) {
        // Dropbox has no re-authentication code on either branch. A ReauthIOException for it
        // therefore becomes an IllegalStateException, which restoreEntries does not catch.
        if (isNetworkConnected) {
            switch (serviceType) {
            case "com.dropbox":
                throw new IllegalStateException(serviceType + " is not reauth");
            case "com.sugarsync":
                return new ErrorCodeException(task, "017012", task.getString(R.string.error_code_message_017012), e);
            case "com.google.drive":
                return new ErrorCodeException(task, "017020", task.getString(R.string.error_code_message_017020), e);
            case "com.databox":
                return new ErrorCodeException(task, "017028", task.getString(R.string.error_code_message_017028), e);
            default:
                throw new IllegalArgumentException("invalid serviceType : " + serviceType);
            }
        } else {
            switch (serviceType) {
            case "com.dropbox":
                throw new IllegalStateException(serviceType + " is not reauth");
            case "com.sugarsync":
                return new ErrorCodeException(task, "017011", task.getString(R.string.error_code_message_017011), e);
            case "com.google.drive":
                return new ErrorCodeException(task, "017019", task.getString(R.string.error_code_message_017019), e);
            case "com.databox":
                return new ErrorCodeException(task, "017027", task.getString(R.string.error_code_message_017027), e);
            default:
                throw new IllegalArgumentException("invalid serviceType : " + serviceType);
            }
        }
    }

    /**
     * 原因不明の再認証エラーを生成します。
     *
     * @param task
     * @param serviceType
     * @param e
     * @return
     */
    private static ErrorCodeException createReauthUnexpectedError(RestoreContext task, String serviceType,
            ReauthUnexpectedException e) {
        // As in createReauthError, Dropbox throws IllegalStateException, while the other three
        // services get codes with the exception's detail appended.
        switch (serviceType) {
        case "com.dropbox":
            throw new IllegalStateException(serviceType + " is not reauth");
        case "com.sugarsync":
            return new ErrorCodeException(task, "017013", (task.getString(R.string.error_code_message_017013)
                    + "(" + e.getDetail() + ")"), e);
        case "com.google.drive":
            return new ErrorCodeException(task, "017021", (task.getString(R.string.error_code_message_017021)
                    + "(" + e.getDetail() + ")"), e);
        case "com.databox":
            return new ErrorCodeException(task, "017029", (task.getString(R.string.error_code_message_017029)
                    + "(" + e.getDetail() + ")"), e);
        default:
            throw new IllegalArgumentException("invalid serviceType : " + serviceType);
        }
    }
}
