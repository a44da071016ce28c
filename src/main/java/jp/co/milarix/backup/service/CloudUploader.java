/*
 * CloudUploader copies local files to one cloud account, builds a remote folder tree under
 * "jsbackup/<device id>/<media folder>", uploads a temporary copy of each file, records a history
 * row in SQLite and subtracts the file size from a local quota counter. The constructor looks up
 * the account's credential, picks a CloudApi backend from its service type and applies an access
 * token before any upload method can run. Every backend failure becomes an ErrorCodeException
 * whose first three digits follow the operation (001 lookup/listing, 002 folder creation, 003
 * upload, 010 list, 011 delete, 012 metadata) and whose last digits follow the backend and status.
 * The nested UploaderProvider hands out one uploader at a time, walking accounts in stored
 * priority order and skipping those without enough space or a known quota.
 */
package jp.co.milarix.backup.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.google.api.client.http.HttpResponseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.CredentialInfo;
import jp.co.milarix.backup.api.jscloud.GpsInfo;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.MetaFile;
import jp.co.milarix.backup.cloudapi.CloudApi;
import jp.co.milarix.backup.cloudapi.CloudException;
import jp.co.milarix.backup.cloudapi.CloudFile;
import jp.co.milarix.backup.cloudapi.CloudIOException;
import jp.co.milarix.backup.cloudapi.CloudIllegalStatusCodeException;
import jp.co.milarix.backup.cloudapi.CloudSpaceInfo;
import jp.co.milarix.backup.cloudapi.datasavebox.DBoxClientApi;
import jp.co.milarix.backup.cloudapi.datasavebox.DBoxFile;
import jp.co.milarix.backup.cloudapi.dropbox.DropboxCloudApi2;
import jp.co.milarix.backup.cloudapi.google.GoogleCloudApi;
import jp.co.milarix.backup.cloudapi.sugarsync.SugarSyncCloudApi;
import jp.co.milarix.backup.dao.BackupCloudStoragePriorityDao;
import jp.co.milarix.backup.dao.MetaFileDeleteDao;
import jp.co.milarix.backup.dbox.DBoxAuthClient;
import jp.co.milarix.backup.dbox.DBoxClientException;
import jp.co.milarix.backup.dbox.WorkFolderException;
import jp.co.milarix.backup.domain.entity.backup.TargetMediaFileInfo;
import jp.co.milarix.backup.dto.BackupCloudStoragePriorityDto;
import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.CloudBackupUtil;
import jp.co.milarix.backup.util.CloudServiceUtil;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.backup.util.ErrorCodeException;
import jp.co.milarix.backup.util.FileHashUtil;
import jp.co.milarix.backup.util.FileTarget;
import jp.co.milarix.backup.util.GsonUtil;
import jp.co.milarix.backup.util.HashUtil;
import jp.co.milarix.backup.util.ImageCompressUtil;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.common.FileStateUtil;
import jp.co.milarix.common.StringUtils;
import jp.co.milarix.jsbv.provider.GeoAccessHelper;

public class CloudUploader {
	/**
	 * Supplies strings, preferences, the cancel flag, the progress callback and the internal
	 * database; all progress reporting goes through it.
	 */
	private final BackupContext task;
	private final SQLiteDatabase database;
	/**
	 * Used both as the key into the external credential map (as a string) and as the account
	 * column of every history row written here.
	 */
	private final long accountId;
	/**
	 * Chosen once in the constructor from storageType; every remote lookup, folder creation,
	 * listing, upload and delete goes through it.
	 */
	private final CloudApi cloudApi;
	/**
	 * Holds the credential's service type; by the time the constructor finishes it is one of the
	 * four strings toStorageType accepts, and applyToken branches on it.
	 */
	private final String serviceType;

	/**
	 * One of 4, 5, 7 or 10; every error mapper switches on it to pick the code suffix and message,
	 * and its default branch throws IllegalArgumentException.
	 */
	public final int storageType;
	/**
	 * Checked before each file and reduced by the local file length after each successful upload,
	 * so a single file may push it below zero; the next file then stops the run. Example: 100 left
	 * and a 150-byte file gives -50, and the following file throws 004001 or 008001.
	 */
	private long remainingQuota;

	/**
	 * Resolves the account's service type, builds the matching backend and sets its token; any
	 * backend or token failure surfaces as ErrorCodeException, and an unknown or missing service
	 * type as IllegalArgumentException.
	 */
	public CloudUploader(BackupContext task, long accountId, SQLiteDatabase database, long remainingQuota) throws ErrorCodeException {
		this.task = task;
		this.database = database;
		this.remainingQuota = remainingQuota;

		// The credential map is keyed by the decimal string of the account id, so 42 is looked up
		// as "42".
		Map<String, CredentialInfo> extCredentials = JsCloudClient.getExtCredentials();
		CredentialInfo credentialInfo = extCredentials.get(String.valueOf(accountId));
		// When no credential exists the service type stays empty, and toStorageType then throws,
		// so an account without credentials cannot yield an uploader.
		String serviceType = "";
		if (credentialInfo != null) {
			serviceType = credentialInfo.serviceType;
		}

		storageType = toStorageType(serviceType);
		this.serviceType = serviceType;
		this.accountId = accountId;

		// The numeric storage type selects the backend; only the storage type 10 client is created
		// with the task alone and can fail during construction.
		switch (storageType) {
		case 4: // Dropbox
			cloudApi = new DropboxCloudApi2(this.task, accountId);
			break;
		case 7: // Google Drive
			cloudApi = new GoogleCloudApi(this.task, accountId);
			break;
		case 5: // SugarSync
			cloudApi = new SugarSyncCloudApi(this.task, accountId);
			break;
		case 10: // データお預かりボックス
			try {
				// This client talks to its server while being built, so each failure kind is
				// mapped to its own code from 005001 to 005005 before applyToken is reached.
				cloudApi = new DBoxClientApi(this.task);
			} catch (CloudException e) {
    			throw new ErrorCodeException(this.task,"005001",getString(R.string.message_error_data_save_box_other),e);
			} catch (DBoxAuthClient.HttpException e) {
				// The HTTP status from the login attempt is appended in parentheses so the
				// user-facing message carries it.
				throw new ErrorCodeException(this.task,"005002",getString(R.string.message_error_data_save_box_login)+"("+e.getStatusCode()+")",e);
			} catch (IOException e) {
				throw new ErrorCodeException(this.task,"005003",getString(R.string.message_error_not_connection),e);
			} catch (WorkFolderException e) {
				throw new ErrorCodeException(this.task,"005004",getString(R.string.message_error_data_save_box_work_folder),e);
			} catch (DBoxClientException e) {
    			throw new ErrorCodeException(this.task,"005005",getString(R.string.message_error_data_save_box_other),e);
			}
			break;
		default:
			// Unreachable in practice, since toStorageType only returns the four values handled
			// above.
			throw new IllegalArgumentException("illegal storageType=" + storageType);
		}

		// トークンをセット
		applyToken();
	}

	/**
	 * Uploads a list of media files of one media type, mirroring each file's local parent
	 * directories under the media root; on storage type 10 it moves to numbered sibling roots when
	 * a folder already holds 1000 entries. A job run stops silently when Wi-Fi, charging or
	 * roaming preferences are not met. error_flg must not be null, since it is unboxed and only 0
	 * turns on GPS lookup.
	 */
	public void uploadMediaToCloud(Integer mediaType, List<TargetMediaFileInfo> files, Integer error_flg, boolean isJob) throws ErrorCodeException {
		// An empty list returns before any remote call and without calling finished on the
		// progress callback.
		if (files.isEmpty()) {
			return;
		}

		// デバイスID
		String deviceId = CloudServiceUtil.getDeviceId(task);

		// メディアタイプ
		String mediaFolderName = getFolderName(mediaType);

		// ルートフォルダ
		CloudFile rootFolder = findOrCreatePath(null, new String[] {
				"jsbackup",
				deviceId,
				mediaFolderName
		});

		// アップロード
		for (TargetMediaFileInfo file : files) {
			// アップロード条件に合致?
			if (isJob) {
				// Preferences are reread for every file, so a change made while the loop runs
				// takes effect from the next file.
				boolean onlyWifi = ContextUtils.getDefaultPrefs(task).getBoolean("pref_enable_upload_only_wifi", true);
				boolean onlyCharging = ContextUtils.getDefaultPrefs(task).getBoolean("pref_enable_upload_only_charging", false);
				// Despite the variable name, this value being false is what blocks uploading while
				// roaming; true allows it.
				boolean onlyRoaming = ContextUtils.getDefaultPrefs(task).getBoolean("pref_enable_upload_also_roaming", false);

				// Unlike cancellation, an unmet condition returns without calling canceled or
				// finished, leaving the remaining files untouched for a later run.
				if ((onlyWifi && !ContextUtils.isWifiConnected(task)) ||
						(onlyCharging && !ContextUtils.isCharging(task)) ||
						(!onlyRoaming && ContextUtils.isRoaming(task))) {
					// 条件に合致しないので中断
					return;
				}
			}
			// A file already recorded as uploaded is not sent again; only pictures (type 8) with
			// compression enabled and not yet compressed are compressed in place, and only then is
			// processed counted.
			if (file.getUploaded()) {
				// 履歴登録済み
				// 圧縮処理しなきゃ
				if (!file.isCompressed() && mediaType.intValue() == 8
						&& ImageCompressUtil.isCompressionEnabled(task) && ! file.isCompressed()) {
					// Only a result code of 2 marks the file compressed and updates its stored
					// completion state; any other code leaves it to be tried again next time.
					if (ImageCompressUtil.compressImage(task, file.getFile(), file.getFile()).getCode() == 2) {
						file.setCompressed(true);
						FileStateUtil.setCompleted(task, file.getFile(), false);
					}
					task.getProgressCallback().processed();
				}
				continue;
			}
			// A compressed file that is not flagged uploaded is skipped without upload or progress
			// count.
			if (file.isCompressed()) {
				continue;
			}

			// キャンセルチェック
			if (task.isCancelRequested()) {
				task.getProgressCallback().canceled();
				return;
			}
			// 容量チェック
			if (remainingQuota < 0) {
				throw new ErrorCodeException(task, "004001", getString(R.string.message_backup_failure_cloud_size_over));
			}

			// アップロード先フォルダ
			String filePath = file.getFile().getParent();
			String[] pathElements = splitPath(filePath);
			// Filled only for segments found to exist on storage type 10; other slots stay null,
			// and findOrCreatePath skips nulls, so an overflow copy of the path contains just
			// those recorded segments.
			String[] subPathElements = new String[pathElements.length];

			CloudFile uploadFolder = rootFolder;
			// The timing used for the link-speed report starts here, so it includes the folder
			// walk, the temp copy and the upload.
			long beginUpload = SystemClock.elapsedRealtime();
			// Counts overflow roots for this file only; it restarts at 0 for every file, so each
			// file probes "picture1", "picture2" and so on again from the start.
			int loop1_idx = 0;
			loop1 :
			for (int i = 0; i < pathElements.length; i++) {
				String pathElement = pathElements[i];
				// Each segment is looked up under the folder reached so far; a null result means
				// it must be created.
				CloudFile pathFolder = findDirectory(uploadFolder, pathElement);
				if (pathFolder != null) {
					// 既にあるフォルダ
					if (storageType == 10) {
						subPathElements[i] = pathElement;
						// 既にあるフォルダの中にファイルが保存できるか?
						uploadFolder = pathFolder;
						// Repeats until the current folder is not full or the next path segment
						// already exists inside it; each pass either moves to a new overflow root
						// or leaves for the next segment.
						loop2 :
						while (true) {
							List<CloudFile> list = listFiles(uploadFolder);
							// A folder with 1000 or more entries, files and folders together,
							// counts as full.
							boolean full = list.size() >= 1000;
							if (full) {
								// 次のフォルダ
								boolean next = false;
								// On the last segment there is no next name to find, so a full
								// last folder always triggers an overflow root.
								if (i != pathElements.length - 1) {
									String nextElement = pathElements[i + 1];
									// If the next segment already exists inside the full folder,
									// the walk goes on into it instead of moving to an overflow
									// root.
									next = containsName(list, nextElement);
								}
								if (!next) {
									// Example: a full "picture/.../DCIM" moves the walk to
									// "jsbackup/<device>/picture1/..." and, if that is also full,
									// to "picture2/...".
									loop1_idx++;
									CloudFile uploadBaseFolder = findOrCreatePath(null,
											new String[] { "jsbackup", deviceId, mediaFolderName + String.valueOf(loop1_idx) });
									// The overflow root receives the same recorded segments, and
									// the loop lists that new folder on its next pass.
									uploadFolder = findOrCreatePath(uploadBaseFolder, subPathElements);
									continue loop2;
								}
							}
							// Continuing the outer loop skips the assignment below; uploadFolder
							// was already set to the existing folder or its overflow copy.
							continue loop1;
						}
					}
					uploadFolder = pathFolder;
				} else {
					// アップロード先フォルダなし
					uploadFolder = createDirectory(uploadFolder, pathElement);
				}
			}

			File tempFile = null;
			try {
				// アップロードファイルのコピー
				try {
					// The temporary copy carries the upload name, so the remote file and any
					// upload error message use that name rather than the local one.
					tempFile = BackupUtils.copyToTempDir(task, file.getFile(), file.getUploadName());
				} catch (IOException e) {
					// エラー:一時ファイルの作成に失敗しました
					throw new ErrorCodeException(task, "004002",
							getFormattedString(R.string.message_failed_to_upload, file.getFile().getName()) + "\n" + getString(R.string.message_backuped_error_for_media), e);

				}
				// アップロード
				CloudFile cloudFile = null;
				try {
					// The upload errors below are built from the temp file, so their messages name
					// the uploaded name.
					cloudFile = uploadFile(uploadFolder, tempFile);
					// The uploaded flag and the quota change happen before the history insert, so
					// an exception later in this iteration still leaves the file marked as
					// uploaded.
					file.setUploaded(true);
					// The quota is reduced by the original file's length, read after upload and
					// before any compression below.
					remainingQuota -= file.getFile().length();
				} catch (CloudIOException e) {
					throw toUploadNetworkError(e, tempFile);
				} catch (CloudIllegalStatusCodeException e) {
					throw toUploadStatusError(e, tempFile);
				} catch (CloudException e) {
					throw toUploadError(e, tempFile);
				}

				GpsInfo gpsInfo = null;
				// Only an error_flg of 0 fetches GPS data; any other value writes the history row
				// without it.
				if (error_flg == 0) {
					gpsInfo = GeoAccessHelper.getCloudManagementServerGpsInfo(task, mediaType, file.getFile());
				}

				// Records where the file went, including the remote cloudFile, its media type,
				// device id and audio info, in the database given to the constructor.
				CloudBackupUtil.insertHistoryFileWithGps(database, accountId, file.getFile(), cloudFile, mediaType, deviceId, file.getAudioFileInfo(), gpsInfo);
				long diff = SystemClock.elapsedRealtime() - beginUpload;

				// 圧縮処理
				if (mediaType.intValue() == 8) {
					if (ImageCompressUtil.isCompressionEnabled(task) && ! file.isCompressed()) {
						if (ImageCompressUtil.compressImage(task, tempFile, file.getFile()).getCode() == 2) {
							file.setCompressed(true);
							FileStateUtil.setCompleted(task, file.getFile(), false);
						}
					}
				}
				// Deletes the temp copy on success; the finally block covers every exit by
				// exception.
				tempFile.delete();

				((BackupContext.BackupProgressCallback) task.getProgressCallback()).linkSpeed(file.getFile().length(), diff);
				task.getProgressCallback().processed();
				((BackupContext.BackupProgressCallback) task.getProgressCallback()).addSize(file.getFile().length());

			} finally {
				if (tempFile != null && tempFile.exists()) {
					tempFile.delete();
				}
			}
		}
		// Reached only when the loop ends normally; early returns for conditions or cancellation
		// skip it.
		task.getProgressCallback().finished();
	}

	/**
	 * Uploads selected backup items into jsbackup/<device id>/jsbackup and returns the history id
	 * of the first file recorded in this call, or Long.MIN_VALUE when the list is empty or nothing
	 * got uploaded before a cancel. Items whose selected flag is already set are skipped, and the
	 * flag is set after each successful upload.
	 */
	public long uploadItems(List<FileTarget> files, boolean afterBackup) throws ErrorCodeException {
		// アップロード
		if (files.isEmpty()) {
			return Long.MIN_VALUE;
		}

		long id = Long.MIN_VALUE;

		// バックアップ対象ファイルを格納するフォルダを作成する
		String deviceId = CloudServiceUtil.getDeviceId(task);
		// Media type 1 maps to "jsbackup", so the third folder repeats the top-level name.
		String mediaFolderName = getFolderName(1);
		CloudFile rootFolder = null;
		// Builds the root one segment at a time, starting from a null parent, which is passed
		// unchanged to the backend as the starting point.
		for (String folder : new String[] {
				"jsbackup",
				deviceId,
				mediaFolderName
		}) {
			CloudFile dir = findDirectory(rootFolder, folder);
			if (dir == null) {
				rootFolder = createDirectory(rootFolder, folder);
			} else {
				rootFolder = dir;
			}
		}

		for (FileTarget file : files) {
			// The selected flag acts as an already-uploaded marker here: true items are skipped
			// and each upload sets it, so calling again with the same list only retries unfinished
			// items.
			if (file.isSelected()) {
				continue;
			}
			// キャンセルチェック
			if (task.isCancelRequested()) {
				task.getProgressCallback().canceled();
				// Returns the first id recorded so far, or Long.MIN_VALUE if none, after reporting
				// cancellation.
				return id;
			}
			if (remainingQuota < 0) {
				throw new ErrorCodeException(task, "008001", getString(R.string.message_uploadable_size_over_or_auth_error));
			}

			File tempFile = null;
			// アップロードファイルのコピー
			try {
				// Unlike the media path, the temp copy is named from the item's own name.
				tempFile = BackupUtils.copyToTempDir(task, file.getFile(), file.getName());
			} catch (IOException e) {
				throw new ErrorCodeException(task, "008002",
						getFormattedString(R.string.message_failed_to_upload, file.getFile().getName()) + "\n" + getString(R.string.message_backuped_error_for_media), e);
			}

			String hash = "";

			// ファイルハッシュ値
			try {
				// The hash is taken from the temp copy that is about to be uploaded and is stored
				// with the history row.
				hash = FileHashUtil.getFileHash(tempFile);
			} catch (HashUtil.GetHashFailedException e) {
				// The temp file must be removed by hand here because the finally block that cleans
				// it up only guards the upload step below.
				tempFile.delete();
				throw new ErrorCodeException(task, "008003", getFormattedString(R.string.message_failed_to_upload, tempFile.getName()), e);
			}

			// アップロード
			CloudFile cloudFile = null;
			try {
				// The inner try retries once for storage type 10 when the server answers -201: a
				// same-named file in the root is deleted and the upload repeated. Any failure of
				// the retry, or any other status, reaches the outer catches.
				try {
					cloudFile = uploadFile(rootFolder, tempFile);
				} catch (CloudIllegalStatusCodeException e) {
					if (storageType == 10 &&
							e.getStatusCode() == -201) {
						// The cast is only reached on storage type 10, where folders returned by
						// the backend are DBoxFile instances.
						DBoxFile sameNameFile = findDBoxFile((DBoxFile) rootFolder, tempFile);
						if (sameNameFile != null) {
							// 同名のファイルを削除してからアップロードし直す
							removeDBoxFile(sameNameFile);
							cloudFile = uploadFile(rootFolder, tempFile);
						} else {
							// With no same-named file to remove, the original status error is
							// passed on to the upload status mapping.
							throw e;
						}
					} else {
						throw e;
					}
				}
			} catch (CloudIOException e) {
				throw toUploadNetworkError(e, tempFile);
			} catch (CloudIllegalStatusCodeException e) {
				throw toUploadStatusError(e, tempFile);
			} catch (CloudException e) {
				throw toUploadError(e, tempFile);
			} finally {
				// Removes the temp copy whether the upload succeeded or threw.
				if (tempFile != null && tempFile.exists()) {
					tempFile.delete();
				}
			}
			file.setSelected(true);
			// Quota is reduced by the local file length, so the next item's quota check sees this
			// upload.
			remainingQuota -= file.getFile().length();

			// 履歴を登録し、最初に登録したIDを保持する
			long completed = CloudBackupUtil.insertHistoryFile(database, accountId, file.getFile(), cloudFile, afterBackup, deviceId, hash);
			if (id == Long.MIN_VALUE) {
				id = completed;
			}

			task.getProgressCallback().processed();
		}
		task.getProgressCallback().finished();

		return id;
	}

	// ファイル名の一致するファイルを検索する
	private DBoxFile findDBoxFile(DBoxFile rootFolder, File file)
			throws ErrorCodeException {
		DBoxFile findFile = null;
		try {
			List<CloudFile> list = cloudApi.listAndReauth(rootFolder);
			for (CloudFile cloudFile : list) {
				if (cloudFile.isDirectory()) {
					continue;
				}
				if (StringUtils.isEqual(cloudFile.getName(), file.getName())) {
					findFile = (DBoxFile) cloudFile;
					break;
				}
			}
		} catch (CloudIOException e) {
			throw toListNetworkError(e);
		} catch (CloudIllegalStatusCodeException e) {
			throw toListStatusError(e);
		} catch (CloudException e) {
			throw toListError(e);
		}

		return findFile;
	}

	// ファイルを削除する
	private void removeDBoxFile(DBoxFile dboxFile)
			throws ErrorCodeException {
		MetaFile metaFile = findMetaFile(dboxFile);

		try {
			cloudApi.removeFileAndReAuth(dboxFile);
		} catch (Exception e) {
			// CloudIOException, CloudIllegalStatusCodeException and CloudException come through
			// removeFileAndReAuth's @SneakyThrows.
			if (e instanceof CloudIOException) {
				// Each cloud failure is mapped to its 0110xx delete code; anything else is
				// rethrown unchanged.
				throw toDeleteNetworkError((CloudIOException) e);
			} else if (e instanceof CloudIllegalStatusCodeException) {
				throw toDeleteStatusError((CloudIllegalStatusCodeException) e);
			} else if (e instanceof CloudException) {
				throw toDeleteError((CloudException) e);
			}
			throw e;
		}

		// Without a metadata match the remote file is still deleted, but nothing is queued.
		if (metaFile != null) {
			MetaFileDeleteDao.insertMetaFileDelete(task.getInternalDatabase(), metaFile.id, 1);
		}
	}

	/**
	 * Fetches the account's metadata list (second argument 1) through a fresh client and returns
	 * the entry whose cloudPath equals the file's unique id, or null when none matches.
	 */
	private MetaFile findMetaFile(DBoxFile dBoxFile) throws ErrorCodeException {
		JsCloudClient jsClient = new JsCloudClient(task);
		try {
			for (MetaFile metaFile : jsClient.getMetaList(accountId, 1).dataList) {
				if (StringUtils.isEqual(metaFile.cloudPath, dBoxFile.getUnique())) {
					return metaFile;
				}
			}
		} catch (Exception e) {
			// HttpResponseException and IOException come through getMetaList's @SneakyThrows.
			if (e instanceof HttpResponseException) {
				// An HTTP failure keeps its status in the 012002 message; other I/O failures
				// become 012001.
				throw toMetadataHttpError((HttpResponseException) e);
			} else if (e instanceof IOException) {
				throw toMetadataError((IOException) e);
			}
			throw e;
		}
		return null;
	}

	// 名前が一致するフォルダを取得する
	private CloudFile findDirectory(CloudFile parent, String name) throws ErrorCodeException {
		try {
			return cloudApi.checkExistDirectory(parent, name);
		} catch (CloudIOException e) {
			throw toNetworkError(e);
		} catch (CloudIllegalStatusCodeException e) {
			throw toStatusError(e);
		} catch (CloudException e) {
			// Only generic cloud failures are sent to the crash reporter; network and status
			// failures are mapped without recording.
			CrashReporter.recordException(e);
			throw toFolderInfoError(e);
		}
	}

	// フォルダを作成する
	private CloudFile createDirectory(CloudFile parent, String name) throws ErrorCodeException {
		try {
			return cloudApi.makeDirectoryAndReAuth(parent, name);
		} catch (CloudIOException e) {
			throw toCreateFolderNetworkError(e);
		} catch (CloudIllegalStatusCodeException e) {
			throw toCreateFolderStatusError(e);
		} catch (CloudException e) {
			CrashReporter.recordException(e);
			throw toCreateFolderError(e);
		}
	}

	/**
	 * Leaves backend exceptions unmapped so each caller can build upload-specific codes that
	 * include the file name.
	 */
	private CloudFile uploadFile(CloudFile parent, File file) throws CloudException, CloudIOException, CloudIllegalStatusCodeException {
		return cloudApi.postFileAndReAuth(parent, file, null);
	}

	// ファイル、フォルダ一覧を取得する
	private List<CloudFile> listFiles(CloudFile folder) throws ErrorCodeException {
		try {
			return cloudApi.listAndReauth(folder);
		} catch (CloudIOException e) {
			throw toNetworkError(e);
		} catch (CloudIllegalStatusCodeException e) {
			throw toStatusError(e);
		} catch (CloudException e) {
			CrashReporter.recordException(e);
			throw toFolderInfoError(e);
		}
	}

	// 指定フォルダ以下を作成しながら取得する
	private CloudFile findOrCreatePath(CloudFile parent, String[] pathElements) throws ErrorCodeException {
		CloudFile find = parent;
		for (String pathElement : pathElements) {
			if (pathElement == null) {
				continue;
			}
			CloudFile folder = findDirectory(find, pathElement);
			if (folder == null) {
				find = createDirectory(find, pathElement);
			} else {
				find = folder;
			}
		}
		return find;
	}

	// 指定フォルダ以下のファイル/フォルダ一覧の中に指定ファイル/フォルダがある?
	private boolean containsName(List<CloudFile> list, String name) {
		for (CloudFile cloudFile : list) {
			if (cloudFile.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Used only by applyToken to choose the login failure message for the current backend.
	 */
	private String getLoginErrorMessage() {
		switch (storageType) {
		case 10:
			return getString(R.string.message_failed_to_login_datastoragebox);
		case 4:
			return getString(R.string.message_failed_to_login_dropbox);
		case 7:
			return getString(R.string.message_failed_to_login_googledocs);
		case 5:
			return getString(R.string.message_failed_to_login_sugarsync);
		default:
			throw new IllegalArgumentException("illegal storageType=" + storageType);
		}
	}

	/**
	 * Network failures during lookup or listing: suffix 001 for Dropbox, 002 for SugarSync, 003
	 * for Google Drive and 004 for storage type 10; folder creation and upload below use the same
	 * suffixes.
	 */
	private ErrorCodeException toNetworkError(CloudIOException e) {
		String message = getString(R.string.message_error_not_connection);

		switch (storageType) {
		case 10:
			return new ErrorCodeException(task, "001004", message, e);
		case 4:
			return new ErrorCodeException(task, "001001", message, e);
		case 7:
			return new ErrorCodeException(task, "001003", message, e);
		case 5:
			return new ErrorCodeException(task, "001002", message, e);
		default:
			throw new IllegalArgumentException("illegal storageType=" + storageType);
		}
	}

	private ErrorCodeException toCreateFolderNetworkError(CloudIOException e) {
		String message = getString(R.string.message_error_not_connection);

		switch (storageType) {
		case 10:
			return new ErrorCodeException(task, "002004", message, e);
		case 4:
			return new ErrorCodeException(task, "002001", message, e);
		case 7:
			return new ErrorCodeException(task, "002003", message, e);
		case 5:
			return new ErrorCodeException(task, "002002", message, e);
		default:
			throw new IllegalArgumentException("illegal storageType=" + storageType);
		}
	}

	private ErrorCodeException toUploadNetworkError(CloudIOException e, File file) {
		String message = getFormattedString(R.string.message_failed_to_upload, file.getName()) + "\n" + getString(R.string.message_error_not_connection);

		switch (storageType) {
		case 10:
			return new ErrorCodeException(task, "003004", message, e);
		case 4:
			return new ErrorCodeException(task, "003001", message, e);
		case 7:
			return new ErrorCodeException(task, "003003", message, e);
		case 5:
			return new ErrorCodeException(task, "003002", message, e);
		default:
			throw new IllegalArgumentException("illegal storageType=" + storageType);
		}
	}

	/**
	 * Maps a lookup or listing status to a 001 code; storage type 10 reports negative codes, the
	 * other backends HTTP statuses. Each inner switch returns in every case, so no outer case
	 * falls through, and unlisted statuses get the catch-all code with the status in parentheses.
	 */
	private ErrorCodeException toStatusError(CloudIllegalStatusCodeException e) {
		int statusCode = e.getStatusCode();
		String message = "";

		switch (storageType) {
		case 10:
			switch(statusCode){
			case -406:
				message = getString(R.string.message_error_cloud_settings_off);
				return new ErrorCodeException(task, "001036", message, e);
				
			case -403:
				message = getString(R.string.message_error_cloud_settings_off);
				return new ErrorCodeException(task, "001037", message, e);
				
			case -4000:
				message = getString(R.string.message_error_cloud_settings_off);
				return new ErrorCodeException(task, "001038", message, e);
				
			case -4001:
				message = getString(R.string.message_error_cloud_settings_off);
				return new ErrorCodeException(task, "001039", message, e);
				
			case -4002:
				message = getString(R.string.message_error_cloud_settings_off);
				return new ErrorCodeException(task, "001040", message, e);
				
			case -4003:
				message = getString(R.string.message_error_cloud_settings_off);
				return new ErrorCodeException(task, "001041", message, e);
				
			case -411:
				message = getString(R.string.message_error_data_save_box_size_over);
				return new ErrorCodeException(task, "001042", message, e);
			
			case -413:
				message = getString(R.string.message_error_data_save_box_server_full);
				return new ErrorCodeException(task, "001043", message, e);
				
			case -414:
				message = getString(R.string.message_error_data_save_box_uri_too_long);
				return new ErrorCodeException(task, "001044", message, e);
				
			case -415:
				message = getString(R.string.message_error_data_save_box_copyright_error);
				return new ErrorCodeException(task, "001045", message, e);
				
			case -594:
				message = getString(R.string.message_error_data_save_box_in_folder_limit_over);
				return new ErrorCodeException(task, "001046", message, e);
				
			case -26:
				message = getString(R.string.message_error_data_save_box_modification_detected);
				return new ErrorCodeException(task, "001047", message, e);
			
			case -4030:
				message = getString(R.string.message_error_data_save_box_connection_timeout);
				return new ErrorCodeException(task, "001048", message, e);
				
			case -18:
				message = getString(R.string.message_error_not_connection);
				return new ErrorCodeException(task, "001031", message, e);
				
			case -17:
				message = getString(R.string.message_error_not_connection);
				return new ErrorCodeException(task, "001030", message, e);
			
			case -16:
				message = getString(R.string.message_error_not_connection);
				return new ErrorCodeException(task, "001029", message, e);
				
			case -14:
				message = getString(R.string.message_error_data_save_box_other);
				return new ErrorCodeException(task, "001028", message, e);
				
			case -503:
				message = getString(R.string.message_error_data_save_box_other);
				return new ErrorCodeException(task, "001027", message, e);
				
			case -501:
				message = getString(R.string.message_error_data_save_box_other);
				return new ErrorCodeException(task, "001026", message, e);
				
			case -500:
				message = getString(R.string.message_error_data_save_box_other);
				return new ErrorCodeException(task, "001025", message, e);
				
			case -5:
				message = getString(R.string.message_error_data_save_box_other);
				return new ErrorCodeException(task, "001024", message, e);
				
			case -2:
				message = getString(R.string.message_error_data_save_box_other);
				return new ErrorCodeException(task, "001023", message, e);
				
			case -1:
				message = getString(R.string.message_error_data_save_box_other);
				return new ErrorCodeException(task, "001022", message, e);
				
			case -401:
				message = getString(R.string.message_error_data_save_box_login);
				return new ErrorCodeException(task, "001032", message, e);
				
			case -902:
				message = getString(R.string.message_error_data_save_box_login);
				return new ErrorCodeException(task, "001035", message, e);
				
			case -901:
				message = getString(R.string.message_error_data_save_box_login);
				return new ErrorCodeException(task, "001034", message, e);
				
			case -900:
				message = getString(R.string.message_error_data_save_box_login);
				return new ErrorCodeException(task, "001033", message, e);
				
			// Example: status -999 on storage type 10 gives 001049 with the generic message
			// followed by "(-999)".
			default:
				message = getString(R.string.message_error_data_save_box_other)+ "(" + e.getStatusCode() + ")";
				return new ErrorCodeException(task, "001049", message, e);
			}
		// Dropbox statuses map to 001005 through 001010, and anything else to 001011 with the
		// status appended.
		case 4:
			switch (statusCode) {
			case 503:
				message = getString(R.string.message_dropbox_code_503);
				return new ErrorCodeException(task, "001009", message, e);
			case 507:
				message = getString(R.string.message_dropbox_code_507);
				return new ErrorCodeException(task, "001010", message, e);
			case 429:
				message = getString(R.string.message_retry_new_item);
				return new ErrorCodeException(task, "001008", message, e);
			case 404:
				message = getString(R.string.message_not_found_file);
				return new ErrorCodeException(task, "001007", message, e);
			case 401:
				message = getString(R.string.message_re_authentication);
				return new ErrorCodeException(task, "001006", message, e);
			case 400:
				message = getString(R.string.message_dropbox_code_400);
				return new ErrorCodeException(task, "001005", message, e);
			default:
				message = getString(R.string.message_dropbox_code_etc) + "(" + e.getStatusCode() + ")";
				return new ErrorCodeException(task, "001011", message, e);
			}
		case 7:
			switch (statusCode) {
			case 503:
				message = getString(R.string.message_googledrive_code_503);
				return new ErrorCodeException(task, "001020", message, e);
			case 404:
				message = getString(R.string.message_not_found_file);
				return new ErrorCodeException(task, "001019", message, e);
			case 401:
				message = getString(R.string.message_re_authentication_for_googledrive);
				return new ErrorCodeException(task, "001018", message, e);
			case 400:
				message = getString(R.string.message_googledrive_code_400);
				return new ErrorCodeException(task, "001017", message, e);
			default:
				message = getString(R.string.message_googledrive_code_etc) + "(" + e.getStatusCode() + ")";
				return new ErrorCodeException(task, "001021", message, e);
			}
		// For SugarSync every status uses the same list-failure message; only the code and the
		// appended status for unlisted values differ.
		case 5:
			switch (statusCode) {
			case 404:
				return new ErrorCodeException(task, "001015", getString(R.string.message_failed_to_get_file_and_folder_list), e);
			case 403:
				return new ErrorCodeException(task, "001014", getString(R.string.message_failed_to_get_file_and_folder_list), e);
			case 401:
				return new ErrorCodeException(task, "001013", getString(R.string.message_failed_to_get_file_and_folder_list), e);
			case 400:
				return new ErrorCodeException(task, "001012", getString(R.string.message_failed_to_get_file_and_folder_list), e);
			default:
				return new ErrorCodeException(task, "001016", getString(R.string.message_failed_to_get_file_and_folder_list) + "(" + e.getStatusCode() + ")", e);
			}
		default:
			throw new IllegalArgumentException("illegal storageType=" + storageType);
		}
	}

	/**
	 * Same status table as toStatusError with the 002 prefix, used when folder creation fails.
	 */
	private ErrorCodeException toCreateFolderStatusError(CloudIllegalStatusCodeException e) {
		int statusCode = e.getStatusCode();
		String message = "";

		switch (storageType) {
		case 10:
			switch (statusCode) {
			case -406:
				message = getString(R.string.message_error_cloud_settings_off);
				return new ErrorCodeException(task, "002036", message, e);
				
			case -403:
				message = getString(R.string.message_error_cloud_settings_off);
				return new ErrorCodeException(task, "002037", message, e);
			
			case -4000:
				message = getString(R.string.message_error_cloud_settings_off);
				return new ErrorCodeException(task, "002038", message, e);
			
			case -4001:
				message = getString(R.string.message_error_cloud_settings_off);
				return new ErrorCodeException(task, "002039", message, e);
				
			case -4002:
				message = getString(R.string.message_error_cloud_settings_off);
				return new ErrorCodeException(task, "002040", message, e);
				
			case -4003:
				message = getString(R.string.message_error_cloud_settings_off);
				return new ErrorCodeException(task, "002041", message, e);
				
			case -411:
				message = getString(R.string.message_error_data_save_box_size_over);
				return new ErrorCodeException(task, "002042", message, e);
				
			case -413:
				message = getString(R.string.message_error_data_save_box_server_full);
				return new ErrorCodeException(task, "002043", message, e);
			
			case -414:
				message = getString(R.string.message_error_data_save_box_uri_too_long);
				return new ErrorCodeException(task, "002044", message, e);
			
			case -415:
				message = getString(R.string.message_error_data_save_box_copyright_error);
				return new ErrorCodeException(task, "002045", message, e);
				
			case -594:
				message = getString(R.string.message_error_data_save_box_in_folder_limit_over);
				return new ErrorCodeException(task, "002046", message, e);
				
			case -26:
				message = getString(R.string.message_error_data_save_box_modification_detected);
				return new ErrorCodeException(task, "002047", message, e);
			
			case -4030:
				message = getString(R.string.message_error_data_save_box_connection_timeout);
				return new ErrorCodeException(task, "002048", message, e);
				
			case -18:
				message = getString(R.string.message_error_not_connection);
				return new ErrorCodeException(task, "002031", message, e);
				
			case -17:
				message = getString(R.string.message_error_not_connection);
				return new ErrorCodeException(task, "002030", message, e);
			
			case -16:
				message = getString(R.string.message_error_not_connection);
				return new ErrorCodeException(task, "002029", message, e);
				
			case -14:
				message = getString(R.string.message_error_data_save_box_other);
				return new ErrorCodeException(task, "002028", message, e);
				
			case -503:
				message = getString(R.string.message_error_data_save_box_other);
				return new ErrorCodeException(task, "002027", message, e);
				
			case -501:
				message = getString(R.string.message_error_data_save_box_other);
				return new ErrorCodeException(task, "002026", message, e);
				
			case -500:
				message = getString(R.string.message_error_data_save_box_other);
				return new ErrorCodeException(task, "002025", message, e);
				
			case -5:
				message = getString(R.string.message_error_data_save_box_other);
				return new ErrorCodeException(task, "002024", message, e);
				
			case -2:
				message = getString(R.string.message_error_data_save_box_other);
				return new ErrorCodeException(task, "002023", message, e);
				
			case -1:
				message = getString(R.string.message_error_data_save_box_other);
				return new ErrorCodeException(task, "002022", message, e);
				
			case -401:
				message = getString(R.string.message_error_data_save_box_login);
				return new ErrorCodeException(task, "002032", message, e);
				
			case -902:
				message = getString(R.string.message_error_data_save_box_login);
				return new ErrorCodeException(task, "002035", message, e);
				
			case -901:
				message = getString(R.string.message_error_data_save_box_login);
				return new ErrorCodeException(task, "002034", message, e);
				
			case -900:
				message = getString(R.string.message_error_data_save_box_login);
				return new ErrorCodeException(task, "002033", message, e);

			default:
				message = getString(R.string.message_error_data_save_box_other)+ "(" + e.getStatusCode() + ")";
				return new ErrorCodeException(task, "002049", message, e);
			}
			
		// Most Dropbox cases here append the status through getStringWithCode, for example
		// "...(503)"; the 400 case uses the plain message.
		case 4:
			switch (statusCode) {
			case 503:
				return new ErrorCodeException(task, "002009", getStringWithCode(R.string.message_dropbox_code_503, e.getStatusCode()), e);
			case 507:
				return new ErrorCodeException(task, "002010", getStringWithCode(R.string.message_dropbox_code_507, e.getStatusCode()), e);
			case 429:
				return new ErrorCodeException(task, "002008", getStringWithCode(R.string.message_retry_new_item, e.getStatusCode()), e);
			case 404:
				return new ErrorCodeException(task, "002007", getStringWithCode(R.string.message_not_found_file, e.getStatusCode()), e);
			case 401:
				return new ErrorCodeException(task, "002006", getStringWithCode(R.string.message_re_authentication, e.getStatusCode()), e);
			case 400:
				return new ErrorCodeException(task, "002005", getString(R.string.message_dropbox_code_400), e);
			default:
				message = getString(R.string.message_dropbox_code_etc) + "(" + e.getStatusCode() + ")";
				return new ErrorCodeException(task, "002011", message, e);
			}
		case 7:
			switch (statusCode) {
			case 503:
				return new ErrorCodeException(task, "002020", getString(R.string.message_googledrive_code_503), e);
			case 404:
				return new ErrorCodeException(task, "002019", getString(R.string.message_not_found_file), e);
			case 401:
				return new ErrorCodeException(task, "002018", getString(R.string.message_re_authentication_for_googledrive), e);
			case 400:
				return new ErrorCodeException(task, "002017", getString(R.string.message_googledrive_code_400), e);
			default:
				return new ErrorCodeException(task, "002021", getString(R.string.message_failed_to_create_folder) + "(" + e.getStatusCode() + ")", e);
			}
		case 5:
			switch (statusCode) {
			case 404:
				return new ErrorCodeException(task, "002015", getString(R.string.message_failed_to_create_folder), e);
			case 403:
				return new ErrorCodeException(task, "002014", getString(R.string.message_failed_to_create_folder), e);
			case 401:
				return new ErrorCodeException(task, "002013", getString(R.string.message_failed_to_create_folder), e);
			case 400:
				return new ErrorCodeException(task, "002012", getString(R.string.message_failed_to_create_folder), e);
			default:
				return new ErrorCodeException(task, "002016", getString(R.string.message_failed_to_create_folder) + "(" + e.getStatusCode() + ")", e);
			}
		default:
			throw new IllegalArgumentException("illegal storageType=" + storageType);
		}
	}

	/**
	 * Same status table with the 003 prefix; every message starts with the failed-upload line
	 * naming the file, and the backend-specific text is appended after a newline.
	 */
	private ErrorCodeException toUploadStatusError(CloudIllegalStatusCodeException e, File file) {
		int statusCode = e.getStatusCode();
		String message = getFormattedString(R.string.message_failed_to_upload, file.getName()) + "\n";

		switch (storageType) {
		case 10:
			switch (statusCode) {
			case -406:
				message += getString(R.string.message_error_cloud_settings_off);
				return new ErrorCodeException(task, "003036", message, e);
				
			case -403:
				message += getString(R.string.message_error_cloud_settings_off);
				return new ErrorCodeException(task, "003037", message, e);
				
			case -4000:
				message += getString(R.string.message_error_cloud_settings_off);
				return new ErrorCodeException(task, "003038", message, e);
				
			case -4001:
				message += getString(R.string.message_error_cloud_settings_off);
				return new ErrorCodeException(task, "003039", message, e);
				
			case -4002:
				message += getString(R.string.message_error_cloud_settings_off);
				return new ErrorCodeException(task, "003040", message, e);
				
			case -4003:
				message += getString(R.string.message_error_cloud_settings_off);
				return new ErrorCodeException(task, "003041", message, e);
			
			case -411:
				message += getString(R.string.message_error_data_save_box_size_over);
				return new ErrorCodeException(task, "003042", message, e);
				
			case -413:
				message += getString(R.string.message_error_data_save_box_server_full);
				return new ErrorCodeException(task, "003043", message, e);
				
			case -414:
				message += getString(R.string.message_error_data_save_box_uri_too_long);
				return new ErrorCodeException(task, "003044", message, e);
				
			case -415:
				message += getString(R.string.message_error_data_save_box_copyright_error);
				return new ErrorCodeException(task, "003045", message, e);
				
			case -594:
				message += getString(R.string.message_error_data_save_box_in_folder_limit_over);
				return new ErrorCodeException(task, "003046", message, e);
				
			case -26:
				message += getString(R.string.message_error_data_save_box_modification_detected);
				return new ErrorCodeException(task, "003047", message, e);
			
			case -4030:
				message += getString(R.string.message_error_data_save_box_connection_timeout);
				return new ErrorCodeException(task, "003048", message, e);
				
			case -18:
				message += getString(R.string.message_error_not_connection);
				return new ErrorCodeException(task, "003031", message, e);
				
			case -17:
				message += getString(R.string.message_error_not_connection);
				return new ErrorCodeException(task, "003030", message, e);
			
			case -16:
				message += getString(R.string.message_error_not_connection);
				return new ErrorCodeException(task, "003029", message, e);
				
			case -14:
				message += getString(R.string.message_error_data_save_box_other);
				return new ErrorCodeException(task, "003028", message, e);
				
			case -503:
				message += getString(R.string.message_error_data_save_box_other);
				return new ErrorCodeException(task, "003027", message, e);
				
			case -501:
				message += getString(R.string.message_error_data_save_box_other);
				return new ErrorCodeException(task, "003026", message, e);
				
			case -500:
				message += getString(R.string.message_error_data_save_box_other);
				return new ErrorCodeException(task, "003025", message, e);
				
			case -5:
				message += getString(R.string.message_error_data_save_box_other);
				return new ErrorCodeException(task, "003024", message, e);
				
			case -2:
				message += getString(R.string.message_error_data_save_box_other);
				return new ErrorCodeException(task, "003023", message, e);
				
			case -1:
				message += getString(R.string.message_error_data_save_box_other);
				return new ErrorCodeException(task, "003022", message, e);
				
			case -401:
				message += getString(R.string.message_error_data_save_box_login);
				return new ErrorCodeException(task, "003032", message, e);
				
			case -902:
				message += getString(R.string.message_error_data_save_box_login);
				return new ErrorCodeException(task, "003035", message, e);
				
			case -901:
				message += getString(R.string.message_error_data_save_box_login);
				return new ErrorCodeException(task, "003034", message, e);
				
			case -900:
				message += getString(R.string.message_error_data_save_box_login);
				return new ErrorCodeException(task, "003033", message, e);

			default:
				message += getString(R.string.message_error_data_save_box_other)+ "(" + e.getStatusCode() + ")";
				return new ErrorCodeException(task, "003049", message, e);
			}
			
		case 4:
			switch (statusCode) {
			case 503:
				return new ErrorCodeException(task, "003009", message + getString(R.string.message_dropbox_code_503), e);
			case 507:
				return new ErrorCodeException(task, "003010", message + getString(R.string.message_dropbox_code_507), e);
			case 429:
				return new ErrorCodeException(task, "003008", message + getString(R.string.message_retry_new_item), e);
			case 404:
				return new ErrorCodeException(task, "003007", message + getString(R.string.message_not_found_file), e);
			case 401:
				return new ErrorCodeException(task, "003006", message + getString(R.string.message_re_authentication), e);
			case 400:
				return new ErrorCodeException(task, "003005", message + getString(R.string.message_dropbox_code_400), e);
			default:
				return new ErrorCodeException(task, "003011", message + getString(R.string.message_dropbox_code_etc) + "(" + e.getStatusCode() + ")", e);
			}
		case 7:
			switch (statusCode) {
			case 503:
				return new ErrorCodeException(task, "003020", message + getString(R.string.message_googledrive_code_503), e);
			case 404:
				return new ErrorCodeException(task, "003019", message + getString(R.string.message_not_found_file), e);
			case 401:
				return new ErrorCodeException(task, "003018", message + getString(R.string.message_re_authentication_for_googledrive), e);
			case 400:
				return new ErrorCodeException(task, "003017", message + getString(R.string.message_googledrive_code_400), e);
			default:
				// Unlisted Google Drive statuses add the check-amount message naming the service,
				// then the status in parentheses.
				return new ErrorCodeException(task, "003021", message + getFormattedString(R.string.message_failed_to_upload_check_amount, getString(R.string.label_storage_type_google)) + "(" + e.getStatusCode() + ")", e);
			}
		case 5:
			switch (statusCode) {
			case 404:
				return new ErrorCodeException(task, "003015", message + getFormattedString(R.string.message_failed_to_upload_check_amount, getString(R.string.label_storage_type_sugarsync)), e);
			case 403:
				return new ErrorCodeException(task, "003014", message + getFormattedString(R.string.message_failed_to_upload_check_amount, getString(R.string.label_storage_type_sugarsync)), e);
			case 401:
				return new ErrorCodeException(task, "003013", message + getFormattedString(R.string.message_failed_to_upload_check_amount, getString(R.string.label_storage_type_sugarsync)), e);
			case 400:
				return new ErrorCodeException(task, "003012", message + getFormattedString(R.string.message_failed_to_upload_check_amount, getString(R.string.label_storage_type_sugarsync)), e);
			default:
				return new ErrorCodeException(task, "003016", message + getFormattedString(R.string.message_failed_to_upload_check_amount, getString(R.string.label_storage_type_sugarsync)) + "(" + e.getStatusCode() + ")", e);
			}
		default:
			throw new IllegalArgumentException("illegal storageType=" + storageType);
		}
	}

	/**
	 * Generic lookup failures: 050 for Dropbox, 051 for SugarSync, 052 for Google Drive and 053
	 * for storage type 10; folder creation and upload use the same suffixes.
	 */
	private ErrorCodeException toFolderInfoError(CloudException e) {
		switch (storageType) {
		case 10:
			return new ErrorCodeException(task, "001053", getString(R.string.message_failed_to_get_folderinfo), e);
		case 4:
			return new ErrorCodeException(task, "001050", getString(R.string.message_failed_to_get_folderinfo), e);
		case 7:
			return new ErrorCodeException(task, "001052", getString(R.string.message_failed_to_get_folderinfo), e);
		case 5:
			return new ErrorCodeException(task, "001051", getString(R.string.message_failed_to_get_folderinfo), e);
		default:
			throw new IllegalArgumentException("illegal storageType=" + storageType);
		}
	}

	private ErrorCodeException toCreateFolderError(CloudException e) {
		switch (storageType) {
		case 10:
			return new ErrorCodeException(task, "002053", getString(R.string.message_failed_to_create_folder), e);
		case 4:
			return new ErrorCodeException(task, "002050", getString(R.string.message_failed_to_create_folder), e);
		case 7:
			return new ErrorCodeException(task, "002052", getString(R.string.message_failed_to_create_folder), e);
		case 5:
			return new ErrorCodeException(task, "002051", getString(R.string.message_failed_to_create_folder), e);
		default:
			throw new IllegalArgumentException("illegal storageType=" + storageType);
		}
	}

	/**
	 * The generic upload failure adds a check-amount hint naming the backend's label after the
	 * failed-upload line.
	 */
	private ErrorCodeException toUploadError(CloudException e, File file) {
		String message = getFormattedString(R.string.message_failed_to_upload, file.getName()) + "\n";

		switch (storageType) {
		case 10:
			return new ErrorCodeException(task, "003053", message + getFormattedString(R.string.message_failed_to_upload_check_amount, getString(R.string.label_storage_type_data_save_box_jsbackup_format)), e);
		case 4:
			return new ErrorCodeException(task, "003050", message + getFormattedString(R.string.message_failed_to_upload_check_amount, getString(R.string.label_storage_type_dropbox)), e);
		case 7:
			return new ErrorCodeException(task, "003052", message + getFormattedString(R.string.message_failed_to_upload_check_amount, getString(R.string.label_storage_type_google)), e);
		case 5:
			return new ErrorCodeException(task, "003051", message + getFormattedString(R.string.message_failed_to_upload_check_amount, getString(R.string.label_storage_type_sugarsync)), e);
		default:
			throw new IllegalArgumentException("illegal storageType=" + storageType);
		}
	}

	// ファイル一覧取得時
	private ErrorCodeException toListNetworkError(CloudIOException e) {
		String message = getString(R.string.message_error_not_connection);
		return new ErrorCodeException(task, "010001", message, e);
	}

	// ファイル一覧取得時
	private ErrorCodeException toListStatusError(CloudIllegalStatusCodeException e) {
		int statusCode = e.getStatusCode();
		String message = "";

		switch(statusCode){
		case -406:
			message = getString(R.string.message_error_cloud_settings_off);
			return new ErrorCodeException(task, "010016", message, e);
			
		case -403:
			message = getString(R.string.message_error_cloud_settings_off);
			return new ErrorCodeException(task, "010017", message, e);
		
		case -4000:
			message = getString(R.string.message_error_cloud_settings_off);
			return new ErrorCodeException(task, "010018", message, e);
		
		case -4001:
			message = getString(R.string.message_error_cloud_settings_off);
			return new ErrorCodeException(task, "010019", message, e);
			
		case -4002:
			message = getString(R.string.message_error_cloud_settings_off);
			return new ErrorCodeException(task, "010020", message, e);
			
		case -4003:
			message = getString(R.string.message_error_cloud_settings_off);
			return new ErrorCodeException(task, "010021", message, e);
		
		case -411:
			message = getString(R.string.message_error_data_save_box_size_over);
			return new ErrorCodeException(task, "010022", message, e);
		
		case -413:
			message = getString(R.string.message_error_data_save_box_server_full);
			return new ErrorCodeException(task, "010023", message, e);
		
		case -414:
			message = getString(R.string.message_error_data_save_box_uri_too_long);
			return new ErrorCodeException(task, "010024", message, e);
		
		case -415:
			message = getString(R.string.message_error_data_save_box_copyright_error);
			return new ErrorCodeException(task, "010025", message, e);
			
		case -594:
			message = getString(R.string.message_error_data_save_box_in_folder_limit_over);
			return new ErrorCodeException(task, "010026", message, e);
			
		case -26:
			message = getString(R.string.message_error_data_save_box_modification_detected);
			return new ErrorCodeException(task, "010027", message, e);
			
		case -4030:
			message = getString(R.string.message_error_data_save_box_connection_timeout);
			return new ErrorCodeException(task, "010028", message, e);
		
		case -18:
			message = getString(R.string.message_error_not_connection);
			return new ErrorCodeException(task, "010011", message, e);
			
		case -17:
			message = getString(R.string.message_error_not_connection);
			return new ErrorCodeException(task, "010010", message, e);
		
		case -16:
			message = getString(R.string.message_error_not_connection);
			return new ErrorCodeException(task, "010009", message, e);
			
		case -14:
			message = getString(R.string.message_error_data_save_box_other);
			return new ErrorCodeException(task, "010008", message, e);
			
		case -503:
			message = getString(R.string.message_error_data_save_box_other);
			return new ErrorCodeException(task, "010007", message, e);
			
		case -501:
			message = getString(R.string.message_error_data_save_box_other);
			return new ErrorCodeException(task, "010006", message, e);
			
		case -500:
			message = getString(R.string.message_error_data_save_box_other);
			return new ErrorCodeException(task, "010005", message, e);
			
		case -5:
			message = getString(R.string.message_error_data_save_box_other);
			return new ErrorCodeException(task, "010004", message, e);
			
		case -2:
			message = getString(R.string.message_error_data_save_box_other);
			return new ErrorCodeException(task, "010003", message, e);
			
		case -1:
			message = getString(R.string.message_error_data_save_box_other);
			return new ErrorCodeException(task, "010002", message, e);
			
		case -401:
			message = getString(R.string.message_error_data_save_box_login);
			return new ErrorCodeException(task, "010012", message, e);
			
		case -902:
			message = getString(R.string.message_error_data_save_box_login);
			return new ErrorCodeException(task, "010015", message, e);
			
		case -901:
			message = getString(R.string.message_error_data_save_box_login);
			return new ErrorCodeException(task, "010014", message, e);
			
		case -900:
			message = getString(R.string.message_error_data_save_box_login);
			return new ErrorCodeException(task, "010013", message, e);

		default:
			message = getString(R.string.message_error_data_save_box_other)+ "(" + e.getStatusCode() + ")";
			return new ErrorCodeException(task, "010029", message, e);
		}
	}

	// アップロード済みファイル一覧取得時
	private ErrorCodeException toListError(CloudException e) {
		return new ErrorCodeException(task, "010030", getString(R.string.message_failed_to_get_file_and_folder_list), e);
	}

	// ファイル削除時
	private ErrorCodeException toDeleteNetworkError(CloudIOException e) {
		// Network, status and generic delete failures share one message; only the status variant
		// appends the code.
		return new ErrorCodeException(task, "011001", getString(R.string.message_failed_to_delete), e);
	}

	// ファイル削除時
	private ErrorCodeException toDeleteStatusError(CloudIllegalStatusCodeException e) {
		return new ErrorCodeException(task, "011002", getString(R.string.message_failed_to_delete) + "(" + e.getStatusCode() + ")", e);
	}

	// ファイル削除時
	private ErrorCodeException toDeleteError(CloudException e) {
		return new ErrorCodeException(task, "011003", getString(R.string.message_failed_to_delete), e);
	}

	// メタデータ取得時
	private ErrorCodeException toMetadataError(IOException e) {
		return new ErrorCodeException(task, "012001", getString(R.string.message_failed_to_load_metadata), e);
	}

	// メタデータ取得時
	private ErrorCodeException toMetadataHttpError(HttpResponseException e) {
		// The HTTP status code is appended in parentheses.
		return new ErrorCodeException(task, "012002", getString(R.string.message_failed_to_load_metadata) + "(" + e.getStatusCode() + ")", e);
	}

	private String getString(int resId) {
		return task.getString(resId);
	}

	private String getFormattedString(int resId, Object formatArg) {
		return task.getString(resId, formatArg);
	}

	/**
	 * Appends the numeric code in parentheses, so resource text "Busy" with 503 becomes
	 * "Busy(503)".
	 */
	private String getStringWithCode(int resId, int code) {
		return task.getString(resId) + "(" + code + ")";
	}

	/**
	 * Accepts only four exact service type strings; anything else, including the empty value left
	 * when no credential exists, throws.
	 */
	private int toStorageType(String serviceType) {
		if ("com.dropbox".equals(serviceType)) {
			return 4;
		} else if ("com.google.drive".equals(serviceType)) {
			return 7;
		} else if ("com.sugarsync".equals(serviceType)) {
			return 5;
		} else if ("com.databox".equals(serviceType)) {
			return 10;
		} else {
			throw new IllegalArgumentException("illegal serviceType=" + serviceType);
		}
	}

	/**
	 * For "com.databox" the token is requested from the already-built client; for the other
	 * backends it is read from the credential's JSON map under "accessToken". Any exception on
	 * either path, parsing failures included, becomes 005006 with the backend's login message.
	 */
	private void applyToken() throws ErrorCodeException {
		try {
			if ("com.databox".equals(serviceType)) {
				String token = ((DBoxClientApi) cloudApi).requestingAccessToken();
				cloudApi.setToken(token);
			} else {
				CredentialInfo credential = JsCloudClient.getExtCredentials().get(String.valueOf(accountId));
				Map<String, String> accessToken;
				if (credential != null) {
					accessToken = GsonUtil.fromJson(credential.credential,
							new TypeToken<Map<String, String>>(){}.getType());
				} else {
					accessToken = GsonUtil.fromJson("",
							new TypeToken<Map<String, String>>(){}.getType());
				}
				// A credential map without an "accessToken" key yields null, which is passed to
				// setToken as it is.
				String token = accessToken.get("accessToken");
				cloudApi.setToken(token);
			}
		} catch (Exception e) {
			String message = getLoginErrorMessage();
			throw new ErrorCodeException(task, "005006", message, e);
		}
	}

	/**
	 * Maps the media type flags 1, 8, 16, 32 and 128 to folder names; null or any other value
	 * gives null, which findOrCreatePath skips.
	 */
	private String getFolderName(Integer mediaType) {
		if (mediaType == null) {
			return null;
		} else {
			switch (mediaType) {
			case 1:
				return "jsbackup";
			case 8:
				return "picture";
			case 16:
				return "music";
			case 32:
				return "video";
			case 128:
				return "document";
			default:
				return null;
			}
		}
	}

	/**
	 * Strips one leading "/" and splits on the platform separator. Example: "/sdcard/DCIM" gives
	 * ["sdcard", "DCIM"]; without stripping, the first element would be empty.
	 */
	private String[] splitPath(String filePath) {
		if (filePath.indexOf("/") == 0) {
			filePath = filePath.substring(1, filePath.length());
		}
		String[] pathElements = filePath.split(File.separator);
		return pathElements;
	}

	/**
	 * Hands out uploaders for accounts in stored priority order; the queue is loaded once, and
	 * each call consumes accounts until one qualifies, so a rejected account is not offered again
	 * by this provider.
	 */
	public static class UploaderProvider {
		private final BackupContext task;
		private final Queue<Long> accountIds;
		private final boolean requireSpace;

		public UploaderProvider(BackupContext task, boolean requireSpace) {
			this.task = task;
			this.accountIds = loadAccountIds(task.getInternalDatabase());
			this.requireSpace = requireSpace;
		}

		/**
		 * Returns an uploader for the next account that passes the space test and has a known
		 * quota, or null once the queue is empty; constructor failures propagate and the account
		 * is already removed from the queue.
		 */
		public CloudUploader nextUploader() throws ErrorCodeException {
			while (accountIds.size() > 0) {
				Long accountId = accountIds.poll();
				if (hasEnoughSpace(accountId, task, requireSpace)) {
					Long remainingQuota = CloudServiceUtil.getRemainingQuota(task, accountId);
					// A null quota drops the account and moves on to the next one rather than
					// failing.
					if (remainingQuota == null) {
						continue;
					}
					// The uploader writes its history into the task's internal database.
					return new CloudUploader(task, accountId, task.getInternalDatabase(), remainingQuota);
				}
			}
			return null;
		}

		/**
		 * Keeps the DAO's priority order; each entry's serviceId becomes the account id used
		 * throughout.
		 */
		private Queue<Long> loadAccountIds(SQLiteDatabase internalDatabase) {
			List<BackupCloudStoragePriorityDto> list = BackupCloudStoragePriorityDao.queryOrderByPriority(internalDatabase);
			Queue<Long> accountIds = new LinkedList<Long>();
			for (BackupCloudStoragePriorityDto smsDto : list) {
				accountIds.add(smsDto.serviceId);
			}
			return accountIds;
		}

		/**
		 * Returns false when no space information is available. For "com.databox" accounts the
		 * result is true only when requireSpace is set and the available bytes reach the fixed
		 * threshold; for any other account requireSpace is ignored.
		 */
		private static boolean hasEnoughSpace(long accountId, Context context, boolean requireSpace) {
			CloudSpaceInfo cloudSpaceInfo = MultiCloudUtil2.getCloudSpaceInfo(
					context,
					accountId);
			if (cloudSpaceInfo == null) {
				return false;
			}
			boolean result = false;
			if ("com.databox".equals(CloudServiceUtil.getServiceType(accountId))) {
				// When requireSpace is false, result stays false, so a "com.databox" account is
				// never chosen in that mode.
				if (requireSpace) {
					// 1GB以上の空きが必要
					result = 1073741824L <= cloudSpaceInfo
							.getAvailableBytes();
				}
			} else {
				// 空き容量が20%以上必要
				int rate = (int) ((double) cloudSpaceInfo.getAvailableBytes()
						/ cloudSpaceInfo.getTotalBytes() * 100);
				// The percentage is truncated to an int: 19.9% available becomes 19 and fails,
				// while exactly 20% passes.
				result = 20 <= rate;
			}
			return result;
		}
	}
}
