/*
 * Links local SQLite backup records with the cloud side. It prunes old device backups, scans cloud
 * storage folders into t_meta_file rows, copies history details and app lists into meta tables,
 * and builds usage-statistics rows. Metadata reaches the server through uploadMetaData, which
 * drains four meta tables in batches into a zip and deletes each batch inside a transaction that
 * commits only after the upload returns. Usage statistics take a similar path through
 * uploadUseStatsArchive, which zips three t_use_stats tables whole and clears them after
 * LogUploader returns. Scans and groupings share integer file-type codes: 1 for zipped backups, 8
 * pictures, 16 music, 32 video, 128 documents.
 */
package jp.co.milarix.backup.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.co.milarix.backup.api.jscloud.CredentialInfo;
import jp.co.milarix.backup.api.jscloud.GpsInfo;
import jp.co.milarix.backup.api.jscloud.JsCloudAuth;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.JsbvAccount;
import jp.co.milarix.backup.api.jscloud.MetaData;
import jp.co.milarix.backup.api.jscloud.MetaFile;
import jp.co.milarix.backup.api.log.LogUploader;
import jp.co.milarix.backup.cloudapi.CloudApi;
import jp.co.milarix.backup.cloudapi.CloudException;
import jp.co.milarix.backup.cloudapi.CloudFile;
import jp.co.milarix.backup.cloudapi.CloudIOException;
import jp.co.milarix.backup.cloudapi.CloudIllegalStatusCodeException;
import jp.co.milarix.backup.cloudapi.datasavebox.DBoxClientApi;
import jp.co.milarix.backup.cloudapi.google.GoogleDriveFile;
import jp.co.milarix.backup.dao.BackupCloudStoragePriorityDao;
import jp.co.milarix.backup.dao.HistoryDetailV2Dao;
import jp.co.milarix.backup.dao.HistoryV2Dao;
import jp.co.milarix.backup.dao.MetaFileDao;
import jp.co.milarix.backup.dao.MetaFileDeleteDao;
import jp.co.milarix.backup.domain.file.FileEntry;
import jp.co.milarix.backup.domain.file.FileEntrySet;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.dto.HistoryDetail2Dto;
import jp.co.milarix.backup.dto.BackupCloudStoragePriorityDto;
import jp.co.milarix.backup.process.dataaccess.def.local.ApplicationListBackupColumns;
import jp.co.milarix.backup.schema.AppTable;
import jp.co.milarix.backup.schema.AppUidTable;
import jp.co.milarix.backup.schema.BackupDataSummary;
import jp.co.milarix.backup.schema.BackupFileTable;
import jp.co.milarix.backup.schema.BackupHistory;
import jp.co.milarix.backup.schema.BackupJobWithAccount;
import jp.co.milarix.backup.schema.DataBackupResults;
import jp.co.milarix.backup.schema.DataSummaryTable;
import jp.co.milarix.backup.schema.FileTypeTable;
import jp.co.milarix.backup.schema.KeyValueSettings;
import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.common.StringUtils;
import net.lingala.zip4j.exception.ZipException;

public class CloudBackupUtil {
	/**
	 * Row limit applied to each of the four meta tables per archive in uploadMetaData. With 120
	 * pending t_meta_file rows the loop sends three archives holding 50, 50 and 20 of them.
	 */
	private static final int CLOUD_MAX_UPLOAD_COUNT = 50;

	/***
	 * 保存数を超えた古いバックアップファイルを削除する
	 */
	public static void trimOldBackups(Context context, SQLiteDatabase db) {
		// The save_limit preference is a string, and "0" (also the default when unset) means no
		// limit, so every cloud backup stays. Any other value must be a decimal integer string,
		// because the parse below sits outside the try block.
		String number = ContextUtils.getDefaultPrefs(context).getString("save_limit", "0");
		if ("0".equals(number)) {
			return;
		}

		int numberInt = Integer.parseInt(number);
		JsCloudClient client = new JsCloudClient(context);
		try {
			// 取り得る限り最新のクラウド情報を取得
			MetaData metaData = client.getMetaList(
					null, Integer.valueOf(1));
			// getMetaList is called with 1 here and its dataList is read, while groupFilesByType
			// passes 2 and reads fileList. A missing result or list ends the whole trim with a
			// RuntimeException, which the outer catch rethrows.
			if (metaData == null) {
				throw new RuntimeException("failed to get metaData");
			}
			if (metaData.dataList == null) {
				throw new RuntimeException("failed to get dataList");
			}

			// Only entries of this device with dummyFlag 0 are candidates, so backups other
			// devices uploaded are never removed here.
			String deviceId = client.getDeviceId();
			List<MetaFile> deviceBackups =
					new ArrayList<MetaFile>();
			for (MetaFile file : metaData.dataList) {
				if (deviceId.equals(file.deviceId)
						&& file.dummyFlag.intValue() == 0) {
					deviceBackups.add(file);
				}
			}


			/*
			 * デバイスのバックアップをグルーピングする
			 * ペア：アプリデータとメディアのバックアップファイル
			 * ひとり：単体のバックアップファイル
			 */
			Map<String, MetaFilePair> pairMap = new HashMap<String, MetaFilePair>();
			// pairMap joins "<key>_app_data.zip" and "<key>_media.zip" under one key so both
			// halves count as one backup, and singleMap holds every other zip. Example:
			// "bk01_app_data.zip" and "bk01_media.zip" both land under "bk01", and "bk02.zip" goes
			// to singleMap as "bk02".
			Map<String, MetaFilePair> singleMap = new HashMap<String, MetaFilePair>();
			for (MetaFile deviceBackup : deviceBackups) {
				String fileName = deviceBackup.fileName;
				// The suffix checks must stay in this order, since both paired suffixes also end
				// in ".zip" and would otherwise be taken as singles. A name with no ".zip" ending
				// at all aborts the trim.
				if (fileName.endsWith("_app_data.zip")) {
					// アプリとデータのバックアップ
					String key = fileName.substring(0, fileName.lastIndexOf("_app_data.zip"));
					// Whichever half is met first creates the pair and the other fills its slot. A
					// pair whose other half is absent keeps one null field.
					if (pairMap.containsKey(key)) {
						pairMap.get(key).dataFile = deviceBackup;
					} else {
						MetaFilePair pair = new MetaFilePair();
						pair.dataFile = deviceBackup;
						pairMap.put(key, pair);
					}
				} else if (fileName.endsWith("_media.zip")) {
					// メディアのバックアップ
					String key = fileName.substring(0, fileName.lastIndexOf("_media.zip"));
					if (pairMap.containsKey(key)) {
						pairMap.get(key).mediaFile = deviceBackup;
					} else {
						MetaFilePair pair = new MetaFilePair();
						pair.mediaFile = deviceBackup;
						pairMap.put(key, pair);
					}
				} else if (fileName.endsWith(".zip")) {
					String key = fileName.substring(0, fileName.lastIndexOf(".zip"));
					MetaFilePair pair = new MetaFilePair();
					pair.dataFile = deviceBackup;
					singleMap.put(key, pair);
				} else {
					throw new RuntimeException("illegal fileName" + fileName);
				}
			}

			// Pairs and singles go into one list so the save limit counts a pair as a single
			// backup.
			List<MetaFilePair> backups = new ArrayList<MetaFilePair>(pairMap.size() + singleMap.size());
			backups.addAll(pairMap.values());
			backups.addAll(singleMap.values());

			// 新しい順に並べる
			Collections.sort(backups, new Comparator<MetaFilePair>() {
				@Override
				public int compare(MetaFilePair lhs, MetaFilePair rhs) {
					// Sorts newest first, returning -1 when lhs has the later production date.
					// Dates 300, 100, 200 end up ordered 300, 200, 100, so index 0 is the newest
					// backup.
					return rhs.getProductionDate() < lhs.getProductionDate() ? -1 :
							(rhs.getProductionDate() == lhs.getProductionDate() ? 0 : 1);
				}

			});

			// ここで認証情報を取得
			MultiCloudUtil2.fetchAuthPreferences(context, true);

			// 古いバックアップから削除
			for (int i = numberInt; i < backups.size(); i++) {
				// Indices from numberInt onward are the backups beyond the limit. With a limit of
				// 3 and five backups, indices 3 and 4 (the two oldest) are removed, and with five
				// or fewer nothing is. Auth preferences are fetched after grouping and before this
				// loop, so a failure there ends the trim before any removal.
				MetaFilePair pair = backups.get(i);

				// Each half is removed on its own and recorded through MetaFileDeleteDao only
				// after removeCloudFile returns. A checked failure on one file is reported and the
				// loop moves on, while an unchecked one stops the trim.
				if (pair.dataFile != null) {
					try {
						MetaFile file = pair.dataFile;
						removeCloudFile(context, file);
						MetaFileDeleteDao.insertMetaFileDelete(db, file.id, file.fileType);
					} catch (RuntimeException e) {
						// Rethrown so the catch-all below handles only checked exceptions.
						throw e;
					} catch (Exception e) {
						CrashReporter.recordException(e);
					}
				}
				if (pair.mediaFile != null) {
					try {
						MetaFile file = pair.mediaFile;
						removeCloudFile(context, file);
						MetaFileDeleteDao.insertMetaFileDelete(db, file.id, file.fileType);
					} catch (RuntimeException e) {
						throw e;
					} catch (Exception e) {
						CrashReporter.recordException(e);
					}
				}
			}
		} catch (MultiCloudUtil2.FailedToGetAuthPrefsException e) {
			// A failure to fetch auth preferences is reported, and the method returns normally
			// without touching the cloud.
			CrashReporter.recordException(e);
		} catch (Exception e) {
			// IOException comes through getMetaList's @SneakyThrows.
			if (!(e instanceof IOException)) {
				// Of the remaining exceptions only IOException is reported and swallowed.
				// Everything else, including the RuntimeExceptions raised above, propagates to the
				// caller.
				throw e;
			}
			CrashReporter.recordException(e);
		}
	}

	/**
	 * Looks up the credential entry keyed by exServiceId written as a decimal string. Its
	 * serviceType decides how CloudServiceUtil wraps the MetaFile as a CloudFile, and
	 * MultiCloudUtil2 builds the CloudApi for the same service id before removeFileAndReAuth is
	 * called.
	 */
	private static void removeCloudFile(Context context, MetaFile file) throws MultiCloudUtil2.FailedToCreateDBoxClientException {
		// ファイル削除
		Map<String, CredentialInfo> credentials = JsCloudClient.getExtCredentials();
		String serviceType = credentials.get(Long.toString(file.exServiceId)).serviceType;
		CloudApi cloudApi = MultiCloudUtil2.createCloudApi(
				context, file.exServiceId);
		CloudFile cloudFile = CloudServiceUtil.createCloudFile(
				serviceType, file);

		cloudApi.removeFileAndReAuth(cloudFile);
	}

	/**
	 * Copies the t_history_detail rows of one history into t_meta_detail under metaFileId, keeping
	 * only data group types 2 and 64. Both tables are in the same database. Getter indexes 0 to 3
	 * follow the columns array, so the array and the getters must change together.
	 */
	public static void copyMediaDetailsToMeta(SQLiteDatabase db,
			String historyId, long metaFileId) {
		String[] columns = new String[] {
				DataBackupResults.DATA_GROUP_TYPE.name,
				DataBackupResults.DATA_TYPE.name,
				DataBackupResults.DATA_COUNT.name,
				DataBackupResults.DATA_SIZE.name
		};
		String selection = DataBackupResults.UID.name + " = ?";
		String[] selectionArgs = new String[]{ historyId };

		Cursor c = null;
		try {
			// The uid is bound as a parameter, and a history with no detail rows inserts nothing.
			c = db.query("t_history_detail", columns, selection, selectionArgs, null, null, null);
			if (c.moveToFirst()) {
				do {
					int dataGroupType = c.getInt(0);

					if (dataGroupType != 2
							&& dataGroupType != 64) {
						Log.d("MultiCloudBackupUtil", "skip insert media meta detail");
						// A continue inside do-while jumps to the while condition, so moveToNext
						// still advances past the skipped row.
						continue;
					}

					ContentValues values = new ContentValues();
					values.put(DataSummaryTable.metaFileId.name, metaFileId);
					values.put(DataSummaryTable.dataGroupType.name, c.getInt(0));
					values.put(DataSummaryTable.dataType.name, c.getInt(1));
					values.put(DataSummaryTable.dataCount.name, c.getInt(2));
					values.put(DataSummaryTable.dataSize.name, c.getLong(3));

					// insertOrThrow throws on a failed insert, leaving rows already inserted
					// unless the caller's transaction rolls them back.
					db.insertOrThrow("t_meta_detail", null, values);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Reads application_list rows whose backup_id equals historyId from db and writes them into metaDb
	 * under metaFileId.
	 */
	public static void copyAppListToMeta(SQLiteDatabase db, SQLiteDatabase metaDb,
			long historyId, long metaFileId) {
		// Unlike copyMediaDetailsToMeta, this reads from db and writes to metaDb and copies every
		// matching row with no filter. Getter indexes 0 to 4 follow this array, and the long
		// historyId is bound as text.
		String[] columns = new String[] {
				ApplicationListBackupColumns.APP_NAME.name,
				ApplicationListBackupColumns.PACKAGE_NAME.name,
				ApplicationListBackupColumns.APP_ICON.name,
				ApplicationListBackupColumns.APP_VERSION.name,
				ApplicationListBackupColumns.APP_SIZE.name
		};
		String selection = ApplicationListBackupColumns.BACKUP_ID.name + " = ?";
		String[] selectionArgs = new String[]{ Long.toString(historyId) };
		Cursor c = null;
		try {
			c = db.query("application_list", columns, selection, selectionArgs, null, null, null);
			if (c.moveToFirst()) {
				do {
					ContentValues values = new ContentValues();
					values.put(AppTable.metaFileId.name, metaFileId);
					values.put(AppTable.appName.name, c.getString(0));
					values.put(AppTable.packageName.name, c.getString(1));
					values.put(AppTable.appIcon.name, c.getString(2));
					values.put(AppTable.appVersion.name, c.getString(3));
					values.put(AppTable.appSize.name, c.getLong(4));
					metaDb.insertOrThrow("t_meta_app", null, values);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * ファイルベースのバックアップファイルのヒストリの挿入を行う。
	 * 主にデータのZIPファイルに使用する。
	 */
	public static long insertHistoryFile(SQLiteDatabase db, long metaFileId,
			File localFile, CloudFile remoteFile, boolean deleteOnExit, String encoding, String password) {
		// Records a zip backup as file type 1 with an empty local path. It stores the cloud unique
		// id and name, the local file's modification time and length, and the Drive id when the
		// remote file is a GoogleDriveFile. deleteOnExit is stored as 1 or 0, and the value
		// MetaFileDao returns is passed back.
		return MetaFileDao.insertMetaFile(db,
				metaFileId, "", remoteFile.getUnique(), 1,
				deleteOnExit ? 1 : 0, remoteFile.getName(),
				localFile.lastModified(), localFile.length(), "", "",
				encoding, "", "",
				remoteFile instanceof GoogleDriveFile ? ((GoogleDriveFile) remoteFile).getId() : "",
				password, "", "", "", "", "", "", null);
	}

	public static void insertHistoryFileWithGps(SQLiteDatabase db, long metaFileId,
			File localFile, CloudFile remoteFile, int fileType, String encoding, String password,
			GpsInfo gpsInfo) {
		// Unlike insertHistoryFile, stores the local absolute path and file name and a
		// caller-chosen file type, with the delete-on-exit column fixed at 0. It also stores
		// gpsInfo as JSON from JsCloudClient, or an empty string when gpsInfo is null.
		MetaFileDao.insertMetaFile(db, metaFileId, localFile.getAbsolutePath(),
				remoteFile.getUnique(), fileType, 0,
				remoteFile.getName(), localFile.lastModified(),
				localFile.length(), "", "",
				encoding, localFile.getName(), password,
				remoteFile instanceof GoogleDriveFile ? ((GoogleDriveFile) remoteFile).getId() : "", "",
				gpsInfo == null ? "" : JsCloudClient.gpsInfoToJson(gpsInfo), "", "", "", "", "", null);
	}

	/**
	 * Runs the category-folder scan before the legacy scan. Both parse serviceId as a long for
	 * every row, so it must be numeric, and a cloud exception in the first scan skips the second.
	 */
	public static void scanCloudBackups(SQLiteDatabase db, CloudApi cloudApi,
			String serviceId) throws CloudException, CloudIOException,
					CloudIllegalStatusCodeException {

		// スキャン（カテゴリ分けの新規格）
		scanCategoryFolders(db, cloudApi, serviceId);
		// スキャン(旧来)
		scanUploadedZips(db, cloudApi, serviceId);
	}

	private static void scanUploadedZips(SQLiteDatabase db,
			CloudApi cloudApi, String serviceId) throws CloudException,
			CloudIOException, CloudIllegalStatusCodeException {

		// DBoxClientApi keeps legacy zips under "data" and other services under "jsbackup". That
		// "jsbackup" root is the same one scanCategoryFolders walks, but the two scans do not
		// overlap: this one takes only files and that one only subdirectories.
		CloudFile cloudDirectory = cloudApi.checkExistDirectory(
				null,
				cloudApi instanceof DBoxClientApi ?
						"data" : "jsbackup");
		// A missing or non-directory root means there is nothing to scan, not an error.
		if (cloudDirectory == null
				|| !cloudDirectory.isDirectory()) {
			return;
		}

		for (CloudFile infoFile : cloudApi.listAndReauth(cloudDirectory)) {
			if (infoFile.isDirectory()) {
				continue;
			}

			// .zip以外は無視
			if (!infoFile.getName().endsWith(".zip")) {
				continue;
			}

			// Legacy zips are stored as type 1, with "old" in the argument slot where
			// insertHistoryFile passes the encoding and the cloud creation time where a local
			// modification time would go.
			MetaFileDao.insertMetaFile(db, Long.parseLong(serviceId), "",
					infoFile.getUnique(), 1,
					0, infoFile.getName(),
					infoFile.getCreatedDateTime(),
					infoFile.getSize(), "", "", "old", "", "",
					infoFile instanceof GoogleDriveFile ? ((GoogleDriveFile) infoFile).getId() : "",
					"", "", "", "", "", "", "", null);
		}
	}

	/**
	 * Walks jsbackup/<category>/<child>, storing the category folder's name with every row found
	 * beneath it. A child named exactly "jsbackup" holds zip backups. Children whose names start
	 * with picture, music, video or document hold media trees stored as types 8, 16, 32 and 128,
	 * and any other child is ignored.
	 */
	private static void scanCategoryFolders(SQLiteDatabase db, CloudApi cloudApi,
			String serviceId) throws CloudException, CloudIOException,
			CloudIllegalStatusCodeException {

		CloudFile backupDirectory = cloudApi.checkExistDirectory(null, "jsbackup");
		if (backupDirectory == null
				|| !backupDirectory.isDirectory()) {
			return;
		}

		// カテゴリフォルダを調べる
		for (CloudFile categoryDirectory
				: cloudApi.listAndReauth(backupDirectory)) {

			if (!categoryDirectory.isDirectory()) {
				continue;
			}

			String categoryType = categoryDirectory.getName();

			for (CloudFile categoryChildDirectory : cloudApi.listAndReauth(
					categoryDirectory)) {

				if (!categoryChildDirectory.isDirectory()) {
					continue;
				}

				// バックアップデータフォルダを調べる
				if (categoryChildDirectory.getName().equals("jsbackup")) {
					// JsBackup
					for (CloudFile backupFile :
						cloudApi.listAndReauth(categoryChildDirectory)) {

						if (backupFile.isDirectory()) {
							continue;
						}
						// .zip以外は無視
						if (!backupFile.getName().endsWith(".zip")) {
							continue;
						}

						// Zips here are type 1 like legacy ones, but carry the category folder
						// name in the slot where the legacy scan puts "old".
						MetaFileDao.insertMetaFile(db, Long.parseLong(serviceId), "",
								backupFile.getUnique(), 1,
								0, backupFile.getName(),
								backupFile.getCreatedDateTime(),
								backupFile.getSize(), "", "",
								categoryType, "", "",
								backupFile instanceof GoogleDriveFile ? ((GoogleDriveFile) backupFile).getId() : "",
								"", "", "", "", "", "", "", null);
					}
				} else if (categoryChildDirectory.getName().startsWith(
						"picture")) {
					// 画像フォルダを調べる
					for (CloudFile imageDirectory :
						cloudApi.listAndReauth(categoryChildDirectory)) {
						if (!imageDirectory.isDirectory()) {
							continue;
						}

						// Each immediate subdirectory starts a recursive scan with an empty path
						// prefix, while loose files directly inside the picture folder are
						// skipped; the music, video and document branches below follow the same
						// pattern.
						scanMediaFolder(db, cloudApi, imageDirectory, serviceId,
								"", 8, categoryType);
					}
				} else if (categoryChildDirectory.getName().startsWith(
						"music")) {
					// 音楽フォルダを調べる
					for (CloudFile musicDirectory :
						cloudApi.listAndReauth(categoryChildDirectory)) {
						if (!musicDirectory.isDirectory()) {
							continue;
						}

						scanMediaFolder(db, cloudApi, musicDirectory, serviceId,
								"", 16, categoryType);
					}
				} else if (categoryChildDirectory.getName().startsWith(
						"video")) {
					// 動画フォルダを調べる
					for (CloudFile videoDirectory :
						cloudApi.listAndReauth(categoryChildDirectory)) {
						if (!videoDirectory.isDirectory()) {
							continue;
						}

						scanMediaFolder(db, cloudApi, videoDirectory, serviceId,
								"", 32, categoryType);
					}
				} else if (categoryChildDirectory.getName().startsWith(
						"document")) {
					// 書類フォルダを調べる
					for (CloudFile documentDirectory :
						cloudApi.listAndReauth(categoryChildDirectory)) {
						if (!documentDirectory.isDirectory()) {
							continue;
						}

						scanMediaFolder(db, cloudApi, documentDirectory, serviceId,
								"", 128, categoryType);
					}
				}
			}
		}
	}

	/**
	 * Walks a media tree depth first and stores each file with the given type. The stored path is
	 * built from directory names relative to the media child folder, such as
	 * "/2020/trip/photo.jpg", while the original cloud name goes into the name column.
	 */
	private static void scanMediaFolder(SQLiteDatabase db, CloudApi cloudApi,
			CloudFile categoryBasedFolder, String serviceId, String folder, int type,
			String categoryType) throws CloudException,
			CloudIOException, CloudIllegalStatusCodeException {
		// Appending to the parameter keeps the prefix local to this call, so sibling directories
		// each start from the parent's path.
		folder += "/" + categoryBasedFolder.getName();

		for (CloudFile mediaFile
				: cloudApi.listAndReauth(categoryBasedFolder)) {

			if (mediaFile.isDirectory()) {
				scanMediaFolder(db, cloudApi, mediaFile, serviceId, folder, type, categoryType);
			} else {
				String fileName = mediaFile.getName();
				// Example: "photo.HEIC_123" becomes "photo.HEIC", and the HEIC check below then
				// turns it into "photo.jpg".
				fileName = stripTimestampSuffix(fileName);
				if (fileName != null &&
						"HEIC".equalsIgnoreCase(FileUtils.getExtension(fileName))) {
					fileName = FileUtils.stripExtension(fileName) + ".jpg";
				}

				String fullPath = folder + "/" + fileName;
				MetaFileDao.insertMetaFile(db, Long.parseLong(serviceId), fullPath,
						mediaFile.getUnique(), type,
						0, mediaFile.getName(),
						mediaFile.getCreatedDateTime(),
						mediaFile.getSize(), "", "",
						categoryType, fileName, "",
						mediaFile instanceof GoogleDriveFile ? ((GoogleDriveFile) mediaFile).getId() : "",
						"", "", "", "", "", "", "", null);
			}
		}
	}

	/**
	 * Uses each file's own name as its target name, keeps argument order, and gives an empty list
	 * for no arguments.
	 */
	public static List<FileTarget> wrapFiles(File... files) {
		List<FileTarget> target = new ArrayList<FileTarget>();
		for (File f : files) {
			target.add(new FileTarget(f, f.getName()));
		}
		return target;
	}

	public static void uploadMetaData(Context context, SQLiteDatabase db,
			Collection<String> metaFileIdsToKeep, int line) throws IOException {

		// Without a stored credential the method returns before touching any table, so pending
		// rows wait for a later call.
		JsCloudAuth cloudAuth = new JsCloudAuth(context);
		if (cloudAuth.loadCredential() == null) {
			return;
		}

		// Rows of meta files whose metaData1 is not in metaFileIdsToKeep are removed and committed
		// first, whether or not the upload loop later succeeds.
		db.beginTransaction();
		try {
			deleteMetaNotIn(db, metaFileIdsToKeep);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		// meta.zip in the app-private ".cloud" directory is reused for every batch, and
		// deleteOnExit plus the delete in the finally block below remove it after use.
		File tmpDir = context.getDir(".cloud", 0);
		File archive = new File(tmpDir, "meta.zip");
		if (archive.exists()) {
			archive.delete();
		}
		archive.deleteOnExit();

		// Each round runs in its own transaction: the four exports read and delete up to 50 rows
		// per table, the zip is uploaded, and only then is the transaction marked successful. If
		// writing or uploading throws, endTransaction rolls the deletes back and the same rows go
		// out on the next call. The loop ends once hasMetaRows finds all four tables empty.
		while (hasMetaRows(db)) {
			db.beginTransaction();

			try {
				ZipArchiveWriter zipWriter = ZipArchiveWriter.create(archive, null, null);
				FileInputStream fis = null;

				try {
					exportMetaFileCsv(db, zipWriter, CLOUD_MAX_UPLOAD_COUNT);
					exportMetaDetailCsv(db, zipWriter, CLOUD_MAX_UPLOAD_COUNT);
					exportMetaAppCsv(db, zipWriter, CLOUD_MAX_UPLOAD_COUNT);
					exportMetaFileDeleteCsv(db, zipWriter, CLOUD_MAX_UPLOAD_COUNT);
				} finally {
					// The writer must be closed before the archive is opened for reading, so the
					// upload sends the finished zip.
					zipWriter.close();
				}

				try {
					JsCloudClient cloudClient = new JsCloudClient(context);
					fis = new FileInputStream(archive);
					// line is passed to metaUpload unchanged and has nothing to do with the
					// per-table row limit.
					cloudClient.metaUpload(fis, archive.getName(), line);
				} finally {
					if (fis != null) {
						fis.close();
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				archive.delete();
			}
		}
	}

	/**
	 * Returns true as soon as t_meta_file, t_meta_detail, t_meta_app or t_meta_file_delete,
	 * checked in that order, holds a row. COUNT(*) yields a single row, so each while loop reads
	 * at most once, and each block closes its own cursor before the variable is reused.
	 */
	private static boolean hasMetaRows(SQLiteDatabase db) {
		Cursor c = null;

		try {
			c = db.rawQuery("SELECT COUNT(*) FROM t_meta_file", null);
			while (c.moveToNext()) {
				if (c.getInt(0) > 0) {
					return true;
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		try {
			c = db.rawQuery("SELECT COUNT(*) FROM t_meta_detail", null);
			while (c.moveToNext()) {
				if (c.getInt(0) > 0) {
					return true;
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		try {
			c = db.rawQuery("SELECT COUNT(*) FROM t_meta_app", null);
			while (c.moveToNext()) {
				if (c.getInt(0) > 0) {
					return true;
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		try {
			c = db.rawQuery("SELECT COUNT(*) FROM t_meta_file_delete", null);
			while (c.moveToNext()) {
				if (c.getInt(0) > 0) {
					return true;
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return false;
	}

	private static void exportMetaFileCsv(SQLiteDatabase db,
			ZipArchiveWriter writer, int line) throws IOException {
		Cursor cursor = null;
		try {
			cursor = db.query("t_meta_file",
					null, null, null, null, null,
					BackupFileTable.id.name + " ASC",
					Integer.toString(line));
			CsvExporter.exportCursor(writer, "MetaFile.csv",
					new BackupFileTable(cursor));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		StringBuilder sql = new StringBuilder();
		sql.append("DELETE");
		sql.append(" FROM t_meta_file");
		sql.append(" WHERE ").append(BackupFileTable.id.name).append(" IN (");
		sql.append(" SELECT ").append(BackupFileTable.id.name);
		sql.append(" FROM t_meta_file");
		sql.append(" ORDER BY ").append(BackupFileTable.id.name).append(" ASC LIMIT ?");
		sql.append(" )");

		Object[] bindArgs = new Object[] {
				line
		};
		db.execSQL(sql.toString(), bindArgs);
	}

	/**
	 * Same select-then-delete pattern as exportMetaFileCsv, on t_meta_detail into MetaDetail.csv,
	 * ordered by the DataSummaryTable id column. The ORDER BY and LIMIT in both statements must
	 * stay identical, or rows could be deleted without being written.
	 */
	private static void exportMetaDetailCsv(SQLiteDatabase db,
			ZipArchiveWriter writer, int line) throws IOException {
		Cursor cursor = null;
		try {
			cursor = db.query("t_meta_detail",
					null, null, null, null, null,
					DataSummaryTable.id.name + " ASC",
					Integer.toString(line));
			CsvExporter.exportCursor(writer, "MetaDetail.csv",
					new DataSummaryTable(cursor));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		StringBuilder sql = new StringBuilder();
		sql.append("DELETE");
		sql.append(" FROM t_meta_detail");
		sql.append(" WHERE ").append(DataSummaryTable.id.name).append(" IN (");
		sql.append(" SELECT ").append(DataSummaryTable.id.name);
		sql.append(" FROM t_meta_detail");
		sql.append(" ORDER BY ").append(DataSummaryTable.id.name).append(" ASC LIMIT ?");
		sql.append(" )");

		Object[] bindArgs = new Object[] {
				line
		};
		db.execSQL(sql.toString(), bindArgs);
	}

	/**
	 * Same pattern for t_meta_app into MetaApp.csv, with AppTable supplying the columns and the id
	 * used for ordering and deletion.
	 */
	private static void exportMetaAppCsv(SQLiteDatabase db,
			ZipArchiveWriter writer, int line) throws IOException {
		Cursor cursor = null;
		try {
			cursor = db.query("t_meta_app",
					null, null, null, null, null,
					AppTable.id.name + " ASC",
					Integer.toString(line));
			CsvExporter.exportCursor(writer, "MetaApp.csv",
					new AppTable(cursor));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		StringBuilder sql = new StringBuilder();
		sql.append("DELETE");
		sql.append(" FROM t_meta_app");
		sql.append(" WHERE ").append(AppTable.id.name).append(" IN (");
		sql.append(" SELECT ").append(AppTable.id.name);
		sql.append(" FROM t_meta_app");
		sql.append(" ORDER BY ").append(AppTable.id.name).append(" ASC LIMIT ?");
		sql.append(" )");

		Object[] bindArgs = new Object[] {
				line
		};
		db.execSQL(sql.toString(), bindArgs);
	}

	/**
	 * Same pattern for t_meta_file_delete into MetaFileDelete.csv, with FileTypeTable supplying
	 * the columns and the id column.
	 */
	private static void exportMetaFileDeleteCsv(SQLiteDatabase db,
			ZipArchiveWriter writer, int line) throws IOException {
		Cursor cursor = null;
		try {
			cursor = db.query("t_meta_file_delete",
					null, null, null, null, null,
					FileTypeTable.id.name + " ASC",
					Integer.toString(line));
			CsvExporter.exportCursor(writer, "MetaFileDelete.csv",
					new FileTypeTable(cursor));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		StringBuilder sql = new StringBuilder();
		sql.append("DELETE");
		sql.append(" FROM t_meta_file_delete");
		sql.append(" WHERE ").append(FileTypeTable.id.name).append(" IN (");
		sql.append(" SELECT ").append(FileTypeTable.id.name);
		sql.append(" FROM t_meta_file_delete");
		sql.append(" ORDER BY ").append(FileTypeTable.id.name).append(" ASC LIMIT ?");
		sql.append(" )");

		Object[] bindArgs = new Object[] {
				line
		};
		db.execSQL(sql.toString(), bindArgs);
	}

	/**
	 * Buckets this device's fileList entries into pictures, audio, video and documents by type
	 * codes 8, 16, 32 and 128, the same codes scanCategoryFolders writes. Entries of any other
	 * type, including type 1 zips, are dropped. A missing result or file list throws
	 * RuntimeException instead of giving an empty set.
	 */
	public static FileEntrySet groupFilesByType(Context context) {

		JsCloudClient client = new JsCloudClient(context);
		MetaData metaData = client.getMetaList(null, Integer.valueOf(2));
		if (metaData == null) {
			throw new RuntimeException("failed to get meta data");
		}

		if (metaData.fileList == null) {
			throw new RuntimeException("failed to get file list");
		}

		List<FileEntry> images = new ArrayList<>();
		List<FileEntry> audios = new ArrayList<>();
		List<FileEntry> videos = new ArrayList<>();
		List<FileEntry> documents = new ArrayList<>();

		String deviceId = client.getDeviceId();
		for (MetaFile file : metaData.fileList) {
			if (!deviceId.equals(file.deviceId)) {
				continue;
			}

			if (file.fileType == 8) {
				images.add(new MetaFileItem(file));
			} else if (file.fileType == 16) {
				audios.add(new MetaFileItem(file));
			} else if (file.fileType == 32) {
				videos.add(new MetaFileItem(file));
			} else if (file.fileType == 128) {
				documents.add(new MetaFileItem(file));
			}
		}

		return new FileEntrySet(images, audios, videos, documents);
	}

	/**
	 * One logical backup: the data half, the media half, or a single zip held in dataFile.
	 * trimOldBackups sets at least one field whenever it creates a pair, and getProductionDate
	 * relies on that.
	 */
	private static class MetaFilePair {
		private MetaFile dataFile;
		private MetaFile mediaFile;

		/**
		 * Prefers the data file's date and falls back to the media file when only the media half
		 * exists.
		 */
		private long getProductionDate() {
			if (dataFile != null) {
				return dataFile.productionDate;
			} else {
				return mediaFile.productionDate;
			}
		}
	}

	/**
	 * Adapts a MetaFile to FileEntry from its local path, file size and file name.
	 */
	private static final class MetaFileItem extends FileEntry {
		private MetaFileItem(MetaFile file) {
			super(file.localPath, file.fileSize, file.fileName);
		}
	}

	/**
	 * Returns the text before the last '_' when the three characters after it parse as an int,
	 * otherwise null. "abc_123xyz" gives "abc", and "abc_-12" also passes because parseInt accepts
	 * a sign. "abc_12" gives null because the substring runs past the end and the exception is
	 * caught, and "abc" gives null because it has no '_'.
	 */
	private static String stripTimestampSuffix(String path) {
		int lastIndexOf = path.lastIndexOf('_');
		if (lastIndexOf == -1) {
			return null;
		}
		// '_' に続く3文字が数値であれば、'_' 以降を取り除く
		try {
			Integer.parseInt(path.substring(lastIndexOf + 1, lastIndexOf + 4));
		} catch (RuntimeException e) {
			return null;
		}
		return path.substring(0, lastIndexOf);
	}

	/**
	 * Returns 1 for any context without reading the argument.
	 */
	public static int getVersionCode(Context context) {
		return 1;
	}

	/**
	 * Zips the three usage-stats tables into data.zip and uploads it with LogUploader, using the
	 * stored credential's device id and token. It then clears the tables. Upload and deletes share
	 * one transaction, so rows are removed only after uploadLog returns, and the archive is
	 * deleted in every case.
	 */
	public static void uploadUseStatsArchive(Context context, SQLiteDatabase db) throws IOException {

		File file = new File(context.getDir(".index", 0), "data.zip");
		if (file.exists()) {
			file.delete();
		}

		db.beginTransaction();
		try {
			file.deleteOnExit();
			ZipArchiveWriter2 writer = null;
			FileInputStream fis = null;

			writer = ZipArchiveWriter2.open(file, null, null);
			try {
				exportUseStatsCsv(db, writer);
				exportUseStatsDetailCsv(db, writer);
				exportUseStatsAppCsv(db, writer);
			} finally {
				try {
					writer.close();
				} catch (ZipException e) {
					// A ZipException from close is rethrown as IOException to fit the method's
					// signature.
					throw new IOException(e);
				}
			}

			try {
				fis = new FileInputStream(file);
				JsCloudAuth.Credential credential = MultiCloudUtil2.loadCredential(context);
				// Returning here leaves the transaction unmarked, so the tables keep their rows,
				// while the finally block still ends the transaction and deletes the archive.
				if (credential == null) {
					return;
				}
				LogUploader uploader = new LogUploader(context);

				uploader.uploadLog(credential.deviceId, credential.token, fis, file.getName());
			} finally {
				if (fis != null) {
					fis.close();
				}
			}

			// Reached only after uploadLog returns without throwing.
			db.delete("t_use_stats", null, null);
			db.delete("t_use_stats_detail", null, null);
			db.delete("t_use_stats_app", null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			file.delete();
		}
	}

	/**
	 * Dumps the whole t_use_stats table in query order, with BackupHistory describing its columns.
	 */
	private static void exportUseStatsCsv(SQLiteDatabase db,
			ZipArchiveWriter2 writer) throws IOException {
		Cursor cursor = null;
		try {
			cursor = db.query("t_use_stats",
					null, null, null, null, null,
					null);
			CsvBackupUtils.writeTable(writer, "UseStats.csv",
					new BackupHistory(cursor));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Dumps all of t_use_stats_detail with BackupDataSummary as the column schema.
	 */
	private static void exportUseStatsDetailCsv(SQLiteDatabase db,
			ZipArchiveWriter2 writer) throws IOException {
		Cursor cursor = null;
		try {
			cursor = db.query("t_use_stats_detail",
					null, null, null, null, null,
					null);
			CsvBackupUtils.writeTable(writer, "UseStatsDetail.csv",
					new BackupDataSummary(cursor));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Dumps all of t_use_stats_app with AppUidTable as the column schema.
	 */
	private static void exportUseStatsAppCsv(SQLiteDatabase db,
			ZipArchiveWriter2 writer) throws IOException {
		Cursor cursor = null;
		try {
			cursor = db.query("t_use_stats_app",
					null, null, null, null, null,
					null);
			CsvBackupUtils.writeTable(writer, "UseStatsApp.csv",
					new AppUidTable(cursor));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Copies every t_history_detail row of historyId into t_use_stats_detail, using historyId
	 * itself as the row id. A null result message is stored as an empty string.
	 */
	public static void insertUseStatsDetails(SQLiteDatabase db, String historyId) {
		String[] columns = new String[] {
				DataBackupResults.DATA_GROUP_TYPE.name,
				DataBackupResults.DATA_TYPE.name,
				DataBackupResults.DATA_COUNT.name,
				DataBackupResults.DATA_SIZE.name,
				DataBackupResults.RESULT_FLAG.name,
				DataBackupResults.RESULT_MESSAGE.name
		};
		String selection = DataBackupResults.UID.name + " = ?";
		String[] selectionArgs = new String[]{ historyId };

		Cursor c = null;
		try {
			c = db.query("t_history_detail", columns, selection, selectionArgs, null, null, null);
			if (c.moveToFirst()) {
				do {
					ContentValues values = new ContentValues();
					values.put(BackupDataSummary.rowId.name, historyId);
					values.put(BackupDataSummary.dataGroupType.name, c.getInt(0));
					values.put(BackupDataSummary.dataType.name, c.getInt(1));
					values.put(BackupDataSummary.dataCount.name, c.getInt(2));
					values.put(BackupDataSummary.dataSize.name, c.getLong(3));
					values.put(BackupDataSummary.resultFlag.name, c.getInt(4));
					values.put(BackupDataSummary.resultMessage.name, c.getString(5) == null ? "" : c.getString(5));
					db.insertOrThrow("t_use_stats_detail", null, values);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Writes the same kind of rows as insertUseStatsDetails, but reads them through
	 * HistoryDetailV2Dao and links them to a caller-supplied rowId instead of historyId.
	 */
	public static void insertUseStatsDetailsFromHistory(SQLiteDatabase db, String historyId, String rowId) {
		List<HistoryDetail2Dto> details = HistoryDetailV2Dao
				.findHistoryDetailsV2(db, historyId);
		for (HistoryDetail2Dto detail : details) {
			ContentValues values = new ContentValues();
			values.put(BackupDataSummary.rowId.name, rowId);
			values.put(BackupDataSummary.dataGroupType.name, detail.dataGroupType);
			values.put(BackupDataSummary.dataType.name, detail.dataType);
			values.put(BackupDataSummary.dataCount.name, detail.dataCount);
			values.put(BackupDataSummary.dataSize.name, detail.dataSize);
			values.put(BackupDataSummary.resultFlag.name, detail.resultFlag);
			values.put(BackupDataSummary.resultMessage.name, detail.resultMessage == null ? "" : detail.resultMessage);

			db.insertOrThrow("t_use_stats_detail", null, values);
		}
	}

	/**
	 * Copies only the name and package of each app listed under historyId from db into statsDb,
	 * linking every row to rowId.
	 */
	public static void insertUseStatsApps(SQLiteDatabase db, SQLiteDatabase statsDb, long historyId, String rowId) {
		String[] columns = new String[] {
				ApplicationListBackupColumns.APP_NAME.name,
				ApplicationListBackupColumns.PACKAGE_NAME.name
		};
		String selection = ApplicationListBackupColumns.BACKUP_ID.name + " = ?";
		String[] selectionArgs = new String[]{ Long.toString(historyId) };
		Cursor c = null;
		try {
			c = db.query("application_list", columns, selection, selectionArgs, null, null, null);
			if (c.moveToFirst()) {
				do {
					ContentValues values = new ContentValues();
					values.put(AppUidTable.id.name, rowId);
					values.put(AppUidTable.appName.name, c.getString(0));
					values.put(AppUidTable.packageName.name, c.getString(1));
					statsDb.insertOrThrow("t_use_stats_app", null, values);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Assembles one t_use_stats row for the job identified by historyId. exeType 1 and 3 read
	 * history and index-log data. Any other value keeps the defaults: zero times, empty strings,
	 * and null backup type, schedule flag, file size and storage.
	 */
	public static void insertUseStatsRecord(SQLiteDatabase db, String historyId, int exeType, boolean upScheduleSetting,
			Context context, String rowId, boolean savePct) {

		String[] columns;
		String selection;
		String[] selectionArgs;
		long startDatetime = 0L;
		long elapsedTime = 0L;
		int resultFlag = 0;
		String resultMessage = "";
		String country = "";
		String language = "";
		String deviceModelName = "";
		String osVersion = "";
		String carrier = "";
		String bearerType = "";
		String scheduleSetting = "";
		String fileName = null;
		Long fileSize = null;
		Integer scheduleFlag = null;
		Integer backupType = null;
		Integer backupStorage = null;
		Cursor c;

		// exeType 1 sets backup type 2 and storage 1, with scheduleFlag taken from
		// upScheduleSetting. fileSize starts at 0 and adds every detail size, so sizes 100 and 250
		// give 350 and a history without details gives 0.
		if (exeType == 1) {
			backupType = 2;
			scheduleFlag = upScheduleSetting ? 1 : 0;
			fileSize = 0L;

			columns = new String[] {
					BackupJobWithAccount.FILE_NAME.name,
					BackupJobWithAccount.START_DATETIME.name,
					BackupJobWithAccount.ELAPSED_TIME.name,
					BackupJobWithAccount.RESULT_FLAG.name,
					BackupJobWithAccount.RESULT_MESSAGE.name
			};
			selection = BackupJobWithAccount.UID.name + " = ?";
			selectionArgs = new String[]{ historyId };
			c = null;
			try {
				c = db.query("t_history", columns, selection, selectionArgs, null, null, null);
				// If several t_history rows share the uid, the values of the last one read win.
				if (c.moveToFirst()) {
					do {
						fileName = c.getString(0);
						startDatetime = c.getLong(1);
						// Elapsed time is read as an int and widened to long.
						elapsedTime = c.getInt(2);
						resultFlag = c.getInt(3);
						resultMessage = c.getString(4);
					} while (c.moveToNext());
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}

			columns = new String[] {
					DataBackupResults.DATA_SIZE.name
			};
			selection = DataBackupResults.UID.name + " = ?";
			selectionArgs = new String[]{ historyId };
			c = null;
			try {
				c = db.query("t_history_detail", columns, selection, selectionArgs, null, null, null);
				if (c.moveToFirst()) {
					do {
						fileSize = fileSize + c.getLong(0);
					} while (c.moveToNext());
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}

			selection = KeyValueSettings.UID.name + " = ?";
			selectionArgs = new String[]{ historyId };
			c = null;
			try {
				c = db.query("t_index_log", null, selection, selectionArgs, null, null, null);
				if (c.moveToFirst()) {
					do {
						// All columns are selected, so name and value are found by column name.
						// Each recognised key fills one field and other keys are ignored, and
						// schedule_setting is kept only when upScheduleSetting is true.
						String key = c.getString(c.getColumnIndex(KeyValueSettings.NAME.name));
						String value = c.getString(c.getColumnIndex(KeyValueSettings.VALUE.name));
						if ("country".equals(key)) {
							country = value;
						} else if ("lang".equals(key)) {
							language = value;
						} else if ("device_model".equals(key)) {
							deviceModelName = value;
						} else if ("firmware_version".equals(key)) {
							osVersion = value;
						} else if ("career".equals(key)) {
							carrier = value;
						} else if ("bearer_type".equals(key)) {
							bearerType = value;
						} else if ("schedule_setting".equals(key)) {
							if (upScheduleSetting) {
								scheduleSetting = value;
							}
						}
					} while (c.moveToNext());
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}

			backupStorage = 1;
		} else if (exeType == 3) {
			// exeType 3 reads the same timing, result and device fields but no file name, sizes or
			// schedule setting. backupType, scheduleFlag, fileSize and backupStorage stay null.
			columns = new String[] {
					BackupJobWithAccount.START_DATETIME.name,
					BackupJobWithAccount.ELAPSED_TIME.name,
					BackupJobWithAccount.RESULT_FLAG.name,
					BackupJobWithAccount.RESULT_MESSAGE.name
			};
			selection = BackupJobWithAccount.UID.name + " = ?";
			selectionArgs = new String[]{ historyId };
			c = null;
			try {
				c = db.query("t_history", columns, selection, selectionArgs, null, null, null);
				if (c.moveToFirst()) {
					do {
						startDatetime = c.getLong(0);
						elapsedTime = c.getInt(1);
						resultFlag = c.getInt(2);
						resultMessage = c.getString(3);
					} while (c.moveToNext());
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}

			selection = KeyValueSettings.UID.name + " = ?";
			selectionArgs = new String[]{ historyId };
			c = null;
			try {
				c = db.query("t_index_log", null, selection, selectionArgs, null, null, null);
				if (c.moveToFirst()) {
					do {
						String key = c.getString(c.getColumnIndex(KeyValueSettings.NAME.name));
						String value = c.getString(c.getColumnIndex(KeyValueSettings.VALUE.name));
						if ("country".equals(key)) {
							country = value;
						} else if ("lang".equals(key)) {
							language = value;
						} else if ("device_model".equals(key)) {
							deviceModelName = value;
						} else if ("firmware_version".equals(key)) {
							osVersion = value;
						} else if ("career".equals(key)) {
							carrier = value;
						} else if ("bearer_type".equals(key)) {
							bearerType = value;
						}
					} while (c.moveToNext());
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}

		// Joins service types from BackupCloudStoragePriorityDao, in the order it returns them,
		// with ";" and no trailing separator: "A", "B", "C" gives "A;B;C".
		StringBuilder dataServices = null;
		for (BackupCloudStoragePriorityDto service : BackupCloudStoragePriorityDao
				.queryOrderByName(db)) {

			if (dataServices == null) {
				dataServices = new StringBuilder();
				dataServices.append(service.serviceType);
			} else {
				dataServices.append(";").append(service.serviceType);
			}
		}

		// upSchedule comes from the pref_is_auto_upload preference, separate from the
		// upScheduleSetting argument that drives scheduleFlag and scheduleSetting.
		int upSchedule = ContextUtils.getDefaultPrefs(context)
				.getBoolean("pref_is_auto_upload", false)
				? 1 : 0;

		ContentValues values = new ContentValues();
		values.put(BackupHistory.uid.name, rowId);
		values.put(BackupHistory.backupType.name, backupType);
		values.put(BackupHistory.scheduleFlag.name, scheduleFlag);
		values.put(BackupHistory.fileName.name, fileName);
		values.put(BackupHistory.fileSize.name, fileSize);
		values.put(BackupHistory.startDatetime.name, startDatetime);
		values.put(BackupHistory.elapsedTime.name, elapsedTime);
		values.put(BackupHistory.resultFlag.name, resultFlag);
		values.put(BackupHistory.resultMessage.name, resultMessage);
		values.put(BackupHistory.country.name, country);
		values.put(BackupHistory.lang.name, language);
		values.put(BackupHistory.deviceModel.name, deviceModelName);
		values.put(BackupHistory.firmwareVersion.name, osVersion);
		values.put(BackupHistory.career.name, carrier);
		values.put(BackupHistory.bearerType.name, bearerType);
		values.put(BackupHistory.scheduleSetting.name, scheduleSetting);
		values.put(BackupHistory.appBackupFlag.name, 0);
		values.put(BackupHistory.exeType.name, exeType);
		values.put(BackupHistory.backupStorage.name, backupStorage);
		values.put(BackupHistory.upScheduleSetting.name, upSchedule);
		values.put(BackupHistory.serviceType.name, dataServices.toString());
		// The osVersion column gets "Android " plus the release string, while firmwareVersion
		// holds the value read from the index log.
		values.put(BackupHistory.osVersion.name, "Android " + Build.VERSION.RELEASE);
		values.put(BackupHistory.imgCompressSetting.name, savePct ? 1 : 0);

		db.insertOrThrow("t_use_stats", null, values);
	}

	/**
	 * Writes a t_use_stats row with exeType 2 from live device state instead of the index log. It
	 * uses locale country and language, Build.MODEL, SDK_INT as the firmware version, current
	 * networks and the SIM operator. Backup type, schedule flag and storage are null and the
	 * schedule setting is empty.
	 */
	public static void insertCurrentUseStats(SQLiteDatabase db, String historyId,
			Context context, String rowId, boolean savePct) {

		long startDatetime = 0L;
		long elapsedTime = 0L;
		int resultFlag = 0;
		String resultMessage = "";
		String fileName = null;
		String country;
		String language;
		String deviceModelName;
		String osVersion;
		String carrier;
		String bearerType;
		long fileSize = 0L;

		List<HistoryDto> histories = HistoryV2Dao.findHistories(db, historyId);
		// The last matching history wins, and with none the file name stays null and the numbers
		// 0.
		if (histories.size() != 0) {
			for (HistoryDto hist : histories) {
				fileName = hist.fileName;
				startDatetime = hist.startDatetime;
				elapsedTime = hist.elapsedTime;
				resultFlag = hist.resultFlag;
				resultMessage = hist.resultMessage;
				fileSize = hist.fileSize;
			}
		}

		Locale locale = Locale.getDefault();
		country = locale.getCountry();
		language = locale.getLanguage();
		deviceModelName = Build.MODEL;
		osVersion = String.valueOf(Build.VERSION.SDK_INT);

		ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] nets = mgr.getAllNetworkInfo();
		StringBuilder sb = null;
		// Lists each available network except the MMS, SUPL, DUN and HIPRI mobile types, comma
		// separated, with "*" before connected ones. A connected Wi-Fi and an available mobile
		// network give "*WIFI,MOBILE".
		for (NetworkInfo net : nets) {
			if (net.isAvailable()) {
				switch (net.getType()) {
				case ConnectivityManager.TYPE_MOBILE_MMS:
				case ConnectivityManager.TYPE_MOBILE_SUPL:
				case ConnectivityManager.TYPE_MOBILE_DUN:
				case ConnectivityManager.TYPE_MOBILE_HIPRI:
					break;
				default:
					if (sb == null) {
						sb = new StringBuilder();
					} else {
						sb.append(",");
					}
					if (net.isConnected()) {
						sb.append("*");
					}
					sb.append(StringUtils.nullToEmpty(net.getTypeName()));
				}
			}
		}
		// TextUtils.isEmpty treats a null builder as empty, so no qualifying network yields an
		// empty string.
		if (!TextUtils.isEmpty(sb)) {
			bearerType = sb.toString();
		} else {
			bearerType = "";
		}

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getSimOperator gives the SIM's MCC plus MNC digits.
		carrier = tm.getSimOperator();


		StringBuilder dataServices = null;
		for (BackupCloudStoragePriorityDto service : BackupCloudStoragePriorityDao
				.queryOrderByName(db)) {

			if (dataServices == null) {
				dataServices = new StringBuilder();
				dataServices.append(service.serviceType);
			} else {
				dataServices.append(";").append(service.serviceType);
			}
		}

		int upSchedule = ContextUtils.getDefaultPrefs(context)
				.getBoolean("pref_is_auto_upload", false)
				? 1 : 0;

		ContentValues values = new ContentValues();
		values.put(BackupHistory.uid.name, rowId);
		values.put(BackupHistory.backupType.name, (Integer) null);
		values.put(BackupHistory.scheduleFlag.name, (Integer) null);
		values.put(BackupHistory.fileName.name, fileName);
		values.put(BackupHistory.fileSize.name, fileSize);
		values.put(BackupHistory.startDatetime.name, startDatetime);
		values.put(BackupHistory.elapsedTime.name, elapsedTime);
		values.put(BackupHistory.resultFlag.name, resultFlag);
		values.put(BackupHistory.resultMessage.name, resultMessage);
		values.put(BackupHistory.country.name, country);
		values.put(BackupHistory.lang.name, language);
		values.put(BackupHistory.deviceModel.name, deviceModelName);
		values.put(BackupHistory.firmwareVersion.name, osVersion);
		values.put(BackupHistory.career.name, carrier);
		values.put(BackupHistory.bearerType.name, bearerType);
		values.put(BackupHistory.scheduleSetting.name, "");
		values.put(BackupHistory.appBackupFlag.name, 0);
		values.put(BackupHistory.exeType.name, 2);
		values.put(BackupHistory.backupStorage.name, (Integer) null);
		values.put(BackupHistory.upScheduleSetting.name, upSchedule);
		values.put(BackupHistory.serviceType.name, dataServices.toString());
		values.put(BackupHistory.osVersion.name, "Android " + Build.VERSION.RELEASE);
		values.put(BackupHistory.imgCompressSetting.name, savePct ? 1 : 0);

		db.insertOrThrow("t_use_stats", null, values);
	}

	/**
	 * Removes every t_meta_file row whose metaData1 is not among keepMetaFileIds, together with
	 * its t_meta_detail and t_meta_app rows. The child tables go first because their subqueries
	 * find the ids to drop through t_meta_file, which would no longer hold them once the parent
	 * rows were deleted.
	 */
	public static void deleteMetaNotIn(SQLiteDatabase db, Collection<String> keepMetaFileIds) {

		StringBuilder notInBuilder = new StringBuilder();
		notInBuilder.append("(");
		boolean first = true;
		for (String metaId : keepMetaFileIds) {
			// シングルクォートをエスケープして埋め込む
			String escaped = String.valueOf(metaId).replace("'", "''");
			if (first) {
				notInBuilder.append("'").append(escaped).append("'");
				first = false;
			} else {
				notInBuilder.append(", '").append(escaped).append("'");
			}
		}

		notInBuilder.append(")");

		String metaNotIn =  " NOT IN " + notInBuilder.toString();
		StringBuilder removeSql = new StringBuilder();

		removeSql.append("DELETE FROM t_meta_detail");
		removeSql.append(" WHERE ").append(DataSummaryTable.metaFileId.name).append(" IN ");
		removeSql.append("( ");
		removeSql.append("SELECT ").append(BackupFileTable.id.name);
		removeSql.append(" FROM t_meta_file");
		removeSql.append(" WHERE ").append(BackupFileTable.metaData1.name).append(metaNotIn);
		removeSql.append(")");
		db.execSQL(removeSql.toString());

		removeSql.setLength(0);
		removeSql.append("DELETE FROM t_meta_app");
		removeSql.append(" WHERE ").append(AppTable.metaFileId.name).append(" IN ");
		removeSql.append("( ");
		removeSql.append("SELECT ").append(BackupFileTable.id.name);
		removeSql.append(" FROM t_meta_file");
		removeSql.append(" WHERE ").append(BackupFileTable.metaData1.name).append(metaNotIn);
		removeSql.append(")");
		db.execSQL(removeSql.toString());

		db.delete("t_meta_file",
				BackupFileTable.metaData1.name + metaNotIn, null);
	}

	/**
	 * Sends the locale as "language-country", for example "ja-JP", along with the default time
	 * zone ID. It also sends 1 when BackupUtils reports license checking disabled, otherwise 0.
	 */
	public static JsbvAccount getJsbvAccountInfo(Context context)
			throws IOException {
		JsCloudClient cloud = new JsCloudClient(context);
		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		String country = locale.getCountry();
		TimeZone tz = TimeZone.getDefault();

		return cloud.getJsbvAccount(
				String.format("%s-%s", lang, country),
				tz.getID(),
				BackupUtils.isLicenseCheckDisabled(context) ? 1 : 0);
	}

}
