/*
 * Static helpers that keep per-service backup metadata and usage statistics in SQLite and exchange
 * them with the cloud clients. Generation pruning lists this device's uploaded archives and groups
 * the app-data and media archives of one run. It removes every generation beyond the saved limit
 * from its cloud service and logs each removal in the delete table. Metadata rows enter the
 * t_meta_* tables after an upload, or by walking a service's folder tree when they must be
 * rebuilt; metaUpload later drains those tables in batches of 50 into a zip that JsCloudClient
 * sends. Usage statistics are copied from the history tables into t_use_stats*, and logUpload zips
 * and sends them, clearing the tables only after the upload returns.
 */
package jp.co.milarix.backup.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.api.client.http.HttpResponseException;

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

import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.jscloud.CredentialInfo;
import jp.co.milarix.backup.api.jscloud.GpsInfo;
import jp.co.milarix.backup.api.jscloud.JsCloudAuth;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.JsbvAccount;
import jp.co.milarix.backup.api.jscloud.MetaData;
import jp.co.milarix.backup.api.jscloud.MetaFile;
import jp.co.milarix.backup.api.us.UsClient;
import jp.co.milarix.backup.cloudapi.CloudApi;
import jp.co.milarix.backup.cloudapi.CloudException;
import jp.co.milarix.backup.cloudapi.CloudFile;
import jp.co.milarix.backup.cloudapi.CloudIOException;
import jp.co.milarix.backup.cloudapi.CloudIllegalStatusCodeException;
import jp.co.milarix.backup.cloudapi.datasavebox.DBoxClientApi;
import jp.co.milarix.backup.cloudapi.google.GoogleDriveFile;
import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.columns.HistoryDetailColumns;
import jp.co.milarix.backup.columns.IndexLogColumns;
import jp.co.milarix.backup.columns.MetaAppColumns;
import jp.co.milarix.backup.columns.MetaDetailColumns;
import jp.co.milarix.backup.columns.MetaFileColumns;
import jp.co.milarix.backup.columns.MetaFileDeleteColumns;
import jp.co.milarix.backup.columns.UseStatsAppColumns;
import jp.co.milarix.backup.columns.UseStatsColumns;
import jp.co.milarix.backup.columns.UseStatsDetailColumns;
import jp.co.milarix.backup.dbox.DBoxAuthClient;
import jp.co.milarix.backup.dbox.DBoxClientException;
import jp.co.milarix.backup.dbox.WorkFolderException;
import jp.co.milarix.backup.domain.entity.backup.BackedupFilePathAndSize;
import jp.co.milarix.backup.domain.entity.backup.BackedupFilePathAndSizeLists;
import jp.co.milarix.backup.dto.BackupCloudStoragePriorityDto;
import jp.co.milarix.backup.dto.HistoryDetail2Dto;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.process.dataaccess.def.local.ApplicationListBackupColumns;
import jp.co.milarix.backup.repository.BackupCloudStoragePriorityRepository;
import jp.co.milarix.backup.repository.History2Repository;
import jp.co.milarix.backup.repository.HistoryDetail2Repository;
import jp.co.milarix.backup.repository.MetaFileDeleteRepository;
import jp.co.milarix.backup.repository.MetaFileRepository;
import jp.co.milarix.util.StringUtil;
import jp.co.milarix.util.Util;

import net.lingala.zip4j.exception.ZipException;

/**
 * Holds no instance state: every method and the nested class are static, and the only field is the
 * log tag.
 */
public class MultiCloudBackupUtil {
	/**
	 * Log tag used by insertMetaDetail's debug message for skipped rows.
	 */
	private static final String TAG = "MultiCloudBackupUtil";
	
	public static void manageMultiCloudGeneration(Context context,
			SQLiteDatabase db) {
		// A stored limit of "0", which is also the default when unset, turns pruning off before
		// any network call. Any other value must parse as an int, or parseInt throws
		// NumberFormatException straight out of this method, since this runs before the try.
		String saveLimit = Util.getPref(context).getString("save_limit", "0");
		if ("0".equals(saveLimit)) {
			return;
		}
		int saveLimitInt = Integer.parseInt(saveLimit);
		
		JsCloudClient jsCloudClient = new JsCloudClient(context);
		try {
			// Only dataList of the response is used here. A null response or list aborts with a
			// RuntimeException, which the outer catch rethrows to the caller.
			MetaData metaData = jsCloudClient.getMetaList(null, 1);
			if (metaData == null) {
				throw new RuntimeException("failed to get metaData");
			}
			
			if (metaData.dataList == null) {
				throw new RuntimeException("failed to get dataList");
			}
			
			String deviceId = jsCloudClient.getDeviceId();
			List<MetaFile> myFiles = new ArrayList<MetaFile>();
			// Keeps only entries uploaded from this device with dummyFlag 0, so this method prunes
			// no other device's generations.
			for (MetaFile metaFile : metaData.dataList) {
				if (deviceId.equals(metaFile.deviceId) && metaFile.dummyFlag == 0) {
					myFiles.add(metaFile);
				}
			}
			
			// Groups the app-data and media archives of one backup run. getProductionDate prefers
			// the app entry and falls back to media, which works because every pair is created
			// with one of the two set.
			class MetaPair {
				private MetaFile app;
				private MetaFile media;
				private long getProductionDate() {
					return app != null ? app.productionDate : media.productionDate;
				}
			}
			// pairs is keyed by the shared base name so both halves of a run meet in one entry.
			// singles holds other .zip archives under their own base, in a separate map, so a
			// plain base.zip never merges with a base_app_data.zip pair.
			Map<String, MetaPair> pairs = new HashMap<String, MetaPair>();
			Map<String, MetaPair> singles = new HashMap<String, MetaPair>();
			for (MetaFile meta: myFiles) {
				String fileName = meta.fileName;
				// Suffix tests run from most to least specific because _app_data.zip and
				// _media.zip names also end with .zip. Example: 20200101_app_data.zip and
				// 20200101_media.zip both get base 20200101 and fill one MetaPair.
				if (fileName.endsWith("_app_data.zip")) {
					String base = fileName.substring(0, fileName.lastIndexOf("_app_data.zip"));
					if (pairs.containsKey(base)) {
						pairs.get(base).app = meta;
					} else {
						MetaPair pair = new MetaPair();
						pair.app = meta;
						pairs.put(base, pair);
					}
				} else if (fileName.endsWith("_media.zip")) {
					String base = fileName.substring(0, fileName.lastIndexOf("_media.zip"));
					if (pairs.containsKey(base)) {
						pairs.get(base).media = meta;
					} else {
						MetaPair pair = new MetaPair();
						pair.media = meta;
						pairs.put(base, pair);
					}
				} else if (fileName.endsWith(".zip")){
					String base = fileName.substring(0, fileName.lastIndexOf(".zip"));
					MetaPair meta2 = new MetaPair();
					meta2.app = meta;
					// A second single with the same base replaces the first in the map, so only
					// the last one read takes part in pruning.
					singles.put(base, meta2);
				}  else {
					// Any name not ending in .zip aborts the whole run; the RuntimeException
					// escapes through the outer catch before anything has been deleted.
					throw new RuntimeException("illegal fileName" + fileName);
				}
			}
			List<MetaPair> sortedPairs = new ArrayList<MetaPair>(pairs.size() + singles.size());
			sortedPairs.addAll(pairs.values());
			sortedPairs.addAll(singles.values());
			// newest first
			Collections.sort(sortedPairs, new Comparator<MetaPair>() {
				@Override
				public int compare(MetaPair lhs, MetaPair rhs) {
					return rhs.getProductionDate() < lhs.getProductionDate() ? -1 :
									(rhs.getProductionDate() == lhs.getProductionDate() ? 0 : 1);
				}
			});
			
			// Loaded before the first deletion. If this throws FailedToGetAuthPrefsException, the
			// outer catch records it and no generation is removed.
			MultiCloudUtil2.fetchAuthPreferences(context, true);
			
			// Every generation from index saveLimit on is beyond the limit. Example: a limit of 3
			// with 5 generations removes indices 3 and 4, the two oldest; with 3 or fewer
			// generations the loop body never runs.
			for (int i = saveLimitInt; i < sortedPairs.size(); i++) {
				MetaPair pair = sortedPairs.get(i);
				
				if (pair.app != null) {
					// A checked failure for one archive is recorded and the loop moves on. Because
					// the insert follows the delete, a failed archive gets no delete record.
					// Unchecked exceptions stop the whole run.
					try {
						delete(context, pair.app);
						MetaFileDeleteRepository.insert(db, pair.app.id, pair.app.fileType);
					} catch (RuntimeException e) {
						throw e;
					} catch (Exception e) {
						CrashReporter.recordException(e);
					}
				}
				
				if (pair.media != null) {
					try {
						delete(context, pair.media);
						MetaFileDeleteRepository.insert(db, pair.media.id, pair.media.fileType);
					} catch (RuntimeException e) {
						throw e;
					} catch (Exception e) {
						CrashReporter.recordException(e);
					}
				}
			}
		} catch (MultiCloudUtil2.FailedToGetAuthPrefsException e) {
			CrashReporter.recordException(e);
		} catch (Exception e) {
			// IOException comes through getMetaList's @SneakyThrows.
			if (!(e instanceof IOException)) {
				throw e;
			}
			CrashReporter.recordException(e);
		}
	}

	/**
	 * Removes one archive from the cloud service it was uploaded to. The archive's service id
	 * selects both the stored credential, whose serviceType tells MultiCloudUtil how to build the
	 * CloudFile, and the CloudApi whose removeFileAndReAuth performs the removal.
	 */
	private static void delete(Context context, MetaFile metaFileData) throws IOException,
			WorkFolderException, DBoxAuthClient.HttpException, DBoxClientException,
			CloudException, CloudIOException, CloudIllegalStatusCodeException,
			MultiCloudUtil2.FailedToCreateDBoxClientException {
		
		Map<String,CredentialInfo> credentials = JsCloudClient.getExtCredentials();
		CredentialInfo credentialInfo = credentials.get(Long.toString(metaFileData.exServiceId));
		
		String serviceType = credentialInfo.serviceType;
		
		CloudApi api = MultiCloudUtil2.createCloudApi(context, metaFileData.exServiceId);
		CloudFile file = MultiCloudUtil.getCloudFile(serviceType, metaFileData);
		api.removeFileAndReAuth(file);
	}
	
	/**
	 * Copies the history detail rows of one backup uid into t_meta_detail of the same database,
	 * tagging each with metaFileId. Only rows whose data group type is 2 or 64 are copied.
	 */
	public static void insertMetaDetail(SQLiteDatabase srcDb, String uid, long metaFileId) {
		Cursor c = null;
		try {
			String[] columns = {
				HistoryDetailColumns.DATA_GROUP_TYPE.name,
				HistoryDetailColumns.DATA_TYPE.name,
				HistoryDetailColumns.DATA_COUNT.name,
				HistoryDetailColumns.DATA_SIZE.name,
			};
			String selection = HistoryDetailColumns.UID.name + " = ?";
			String[] selectionArgs = {uid};
			c = srcDb.query("t_history_detail", columns, selection, selectionArgs, null, null, null);
			if (c.moveToFirst()) {
				do {
					// continue inside a do-while jumps to the moveToNext condition, so a skipped
					// row still advances the cursor and the loop ends normally.
					if (c.getInt(0) != 2 && c.getInt(0) != 64) {
						Log.d(TAG, "skip insert media meta detail");
						continue;
					}

					ContentValues values = new ContentValues();
					values.put(MetaDetailColumns.META_FILE_ID.name, metaFileId);
					values.put(MetaDetailColumns.DATA_GROUP_TYPE.name, c.getInt(0));
					values.put(MetaDetailColumns.DATA_TYPE.name, c.getInt(1));
					values.put(MetaDetailColumns.DATA_COUNT.name, c.getInt(2));
					values.put(MetaDetailColumns.DATA_SIZE.name, c.getLong(3));
					srcDb.insertOrThrow("t_meta_detail", null, values);
					
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) c.close();
		}
	}
	
	/**
	 * Copies the application list recorded for backupId in srcDb into t_meta_app of dbDb, one row
	 * per app, all pointing at metaFileId. insertOrThrow raises SQLException on the first failed
	 * row; earlier rows stay inserted unless the caller's transaction rolls back. The cursor is
	 * closed either way.
	 */
	public static void insertMetaApp(
			SQLiteDatabase srcDb, SQLiteDatabase dbDb, long backupId, long metaFileId) throws SQLException {
		Cursor c = null;
		try {
			String[] columns = {
				ApplicationListBackupColumns.APP_NAME.name,
				ApplicationListBackupColumns.PACKAGE_NAME.name,
				ApplicationListBackupColumns.APP_ICON.name,
				ApplicationListBackupColumns.APP_VERSION.name,
				ApplicationListBackupColumns.APP_SIZE.name,
			};
			String selection = ApplicationListBackupColumns.BACKUP_ID.name + " = ?";
			String[] selectionArgs = {Long.toString(backupId)};
			c = srcDb.query("application_list", columns, selection, selectionArgs, null, null, null);
			if (c.moveToFirst()) {
				do {
					ContentValues values = new ContentValues();
					values.put(MetaAppColumns.META_FILE_ID.name, metaFileId);
					values.put(MetaAppColumns.APP_NAME.name, c.getString(0));
					values.put(MetaAppColumns.PACKAGE_NAME.name, c.getString(1));
					values.put(MetaAppColumns.APP_ICON.name, c.getString(2));
					values.put(MetaAppColumns.APP_VERSION.name, c.getString(3));
					values.put(MetaAppColumns.APP_SIZE.name, c.getLong(4));
					
					dbDb.insertOrThrow("t_meta_app", null, values);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) c.close();
		}
	}

	public static long insertZipMetaFile(SQLiteDatabase db, long exServiceId, File zipFile, CloudFile cloudFile, boolean multiThread, String externalId, String md5) throws SQLException {
		// Records an uploaded backup archive as a data group 1 row with no local path, the zip's
		// modification time and length, and the multi-thread flag as 1 or 0. The Drive file id is
		// filled only for a GoogleDriveFile. The method returns whatever MetaFileRepository.insert
		// returns.
		return MetaFileRepository.insert(db, exServiceId, "", cloudFile.getUnique(), 1, multiThread ? 1 : 0, cloudFile.getName(), zipFile.lastModified(), zipFile.length(), "", "",
				externalId, "", "", 
				cloudFile instanceof GoogleDriveFile ? ((GoogleDriveFile) cloudFile).getId() : "", md5, "", "", "", "", "", "", null);
	}
	
	public static void insertMediaMetaFile(SQLiteDatabase db, long exServiceId, File zipFile, CloudFile cloudFile, int dataGroupType, String externalPath, String defaultName, GpsInfo gpsInfo) {
		// Records an uploaded media file under the caller's data group type, keeping the file's
		// absolute local path and name. GPS information is stored as JSON from
		// JsCloudClient.gpsInfoToJson, or as an empty string when gpsInfo is null. The insert's
		// result is discarded.
		MetaFileRepository.insert(db, exServiceId, zipFile.getAbsolutePath(), cloudFile.getUnique(), dataGroupType, 0, cloudFile.getName(), zipFile.lastModified(), zipFile.length(), "", "", 
				externalPath, zipFile.getName(), defaultName, 
				cloudFile instanceof GoogleDriveFile ? ((GoogleDriveFile) cloudFile).getId() : "", "", gpsInfo == null ? "" : JsCloudClient.gpsInfoToJson(gpsInfo), "", "", "", "", "", null);
	}

	/**
	 * メタが紛失して再取得する際に利用。
	 */
	public static void recreateMeta(SQLiteDatabase db, CloudApi cloudApi, String id)
			throws CloudException, CloudIOException,
			CloudIllegalStatusCodeException {
		
		// The new layout is scanned before the old one. For services other than DBoxClientApi both
		// scans start at the root jsbackup folder, but recreateNewMeta reads only files nested
		// under owner subfolders and recreateOldMeta reads only zip files lying directly in it, so
		// the two scans never insert the same file.
		recreateNewMeta(db, cloudApi, id);
		recreateOldMeta(db, cloudApi, id);
	}

	private static void recreateOldMeta(SQLiteDatabase db, CloudApi cloudApi, String id) 
			throws CloudException, CloudIOException,
			CloudIllegalStatusCodeException {
		
		// DBoxClientApi keeps old-layout archives under a root data folder and other services
		// under jsbackup. When the folder is absent, or is a file with that name, there is nothing
		// to rebuild.
		String dataDirPath = cloudApi instanceof DBoxClientApi ? "data" : "jsbackup";
		CloudFile dataDir = cloudApi.checkExistDirectory(null, dataDirPath);
		if (dataDir == null || !dataDir.isDirectory()) {
			return;
		}
		for (CloudFile file : cloudApi.listAndReauth(dataDir)) {
			if (file.isDirectory() || !file.getName().endsWith(".zip")) continue;
			
			// Each top-level zip becomes a data group 1 row with the literal owner value old and
			// the cloud creation time. id is the service id and must parse as a long, or
			// NumberFormatException escapes.
			MetaFileRepository.insert(db, Long.parseLong(id), "", file.getUnique(), 
					1, 0, file.getName(), file.getCreatedDateTime(), file.getSize(), "", "", 
					"old", "", "", 
					file instanceof GoogleDriveFile ? ((GoogleDriveFile) file).getId() : "",
					"", "", "", "", "", "", "", null);
		}
	}

	/**
	 * Walks jsbackup/<owner>/<type>/... and passes each owner folder's name into every row it
	 * inserts. A type folder named exactly jsbackup holds zip archives, stored as group 1. Folders
	 * whose names start with picture, music, video or document map to groups 8, 16, 32 and 128,
	 * and only their subfolders are walked, so files lying directly in them are skipped. Type
	 * folders with any other name are ignored.
	 */
	private static void recreateNewMeta(SQLiteDatabase db, CloudApi cloudApi,
			String id) 
			throws CloudIllegalStatusCodeException, CloudIOException, CloudException {
		
		CloudFile picDir = cloudApi.checkExistDirectory(null, "jsbackup");
		if (picDir == null || !picDir.isDirectory()) {
			return;
		}
		
		for (CloudFile ownerDir : cloudApi.listAndReauth(picDir)) {
			if (!ownerDir.isDirectory()) {
				continue;
			}
			String owner = ownerDir.getName();
			for (CloudFile typeDir : cloudApi.listAndReauth(ownerDir)) {
				if (!typeDir.isDirectory()) {
					continue;
				}
				if (typeDir.getName().equals("jsbackup")) {
					for (CloudFile file : cloudApi.listAndReauth(typeDir)) {
						if (file.isDirectory()) continue;
						if (!file.getName().endsWith(".zip")) continue;
						
						MetaFileRepository.insert(db, Long.parseLong(id), "", file.getUnique(), 
								1, 0, file.getName(), file.getCreatedDateTime(), file.getSize(), "", "", 
								owner, "", "", 
								file instanceof GoogleDriveFile ? ((GoogleDriveFile) file).getId() : "",
								"", "", "", "", "", "", "", null);
					}
				} else if (typeDir.getName().startsWith("picture")) {
					for (CloudFile file : cloudApi.listAndReauth(typeDir)) {
						if (!file.isDirectory()) continue;

						recursive(db, cloudApi, file, id, "", 8, owner);
					}
				} else if (typeDir.getName().startsWith("music")) {
					for (CloudFile file : cloudApi.listAndReauth(typeDir)) {
						if (!file.isDirectory()) continue;

						recursive(db, cloudApi, file, id, "", 16, owner);
					}
				} else if (typeDir.getName().startsWith("video")) {
					for (CloudFile file : cloudApi.listAndReauth(typeDir)) {
						if (!file.isDirectory()) continue;

						recursive(db, cloudApi, file, id, "", 32, owner);
					}
				} else if (typeDir.getName().startsWith("document")) {
					for (CloudFile file : cloudApi.listAndReauth(typeDir)) {
						if (!file.isDirectory()) continue;

						recursive(db, cloudApi, file, id, "", 128, owner);
					}
				}
			}
		}
	}

	/**
	 * Depth-first walk that records every file below dir, building the folder path from parent.
	 * Starting from an empty parent, a file under picture/DCIM/Camera gets the path /DCIM/Camera,
	 * and its stored local path is that path plus "/" plus the default name derived from the cloud
	 * name.
	 */
	private static void recursive(SQLiteDatabase db, CloudApi cloudApi, CloudFile dir, String id, String parent, int dataGroup, String owner) 
			throws CloudIOException, CloudIllegalStatusCodeException,
			CloudException {
		
		String path = parent + "/" + dir.getName();
		
		for (CloudFile file : cloudApi.listAndReauth(dir)) {
			
			if (file.isDirectory()) {
				recursive(db, cloudApi, file, id, path, dataGroup, owner);
			} else {
				// findDefaultName strips a three-digit suffix after the last underscore. When the
				// result's extension is HEIC, in any case, the stored name becomes
				// FileUtil.getBaseFileName of it plus .jpg. Example: IMG_1.HEIC_001 first becomes
				// IMG_1.HEIC.
				String defaultName = findDefaultName(file.getName());
				if (defaultName != null
						&& "HEIC".equalsIgnoreCase(FileUtil
								.getExtension(defaultName))) {
					defaultName = FileUtil.getBaseFileName(defaultName) + ".jpg";
				}
				
				MetaFileRepository.insert(db, Long.parseLong(id), path + "/" + defaultName, file.getUnique(), 
						dataGroup, 0, file.getName(), file.getCreatedDateTime(), file.getSize(), "", "", 
						owner, defaultName, "", 
						file instanceof GoogleDriveFile ? ((GoogleDriveFile) file).getId() : "",
						"", "", "", "", "", "", "", null);
			}
		}
	}

	/**
	 * Wraps each file with its own name as the display name, in argument order; calling it with no
	 * arguments gives an empty list.
	 */
	public static List<NotUploadedZipFileInfo> toNotUploadedFile(File... files) {
		List<NotUploadedZipFileInfo> ret = new ArrayList<NotUploadedZipFileInfo>();
		for (File file : files) {
			ret.add(new NotUploadedZipFileInfo(file, file.getName()));
		}
		return ret;
	}
	
	public static void metaUpload(Context context, SQLiteDatabase db, Collection<String> ids, int location) throws IOException {
		JsCloudAuth jsCloudAuth = new JsCloudAuth(context);
		JsCloudAuth.Credential credential = jsCloudAuth.loadCredential();
		// Without a stored credential nothing is pruned or uploaded, and the tables are left as
		// they are.
		if (credential == null) {
			return;
		}
		
		// Pruning the rows of services not in ids commits in its own transaction first, so those
		// rows are gone even if the upload below fails.
		db.beginTransaction();
		try {
			metaMismatchResolved(db, ids);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
		// meta.zip in the app-private .cloud folder is reused every round; a leftover from an
		// earlier run is removed before the first batch is written.
		File cloudDir = context.getDir(".cloud", Context.MODE_PRIVATE);
		File metaFile = new File(cloudDir, "meta.zip");
		
		if (metaFile.exists()) {
			metaFile.delete();
		}
		// deleteOnExit also schedules removal of the zip when the JVM exits.
		metaFile.deleteOnExit();
		
		// Each round moves at most 50 rows of each of the four tables. Example: 120 t_meta_file
		// rows and nothing else take three rounds of 50, 50 and 20. The rows are deleted inside
		// the transaction, which is marked successful only after metaUpload returns. A failed
		// upload therefore rolls the deletions back, and its exception leaves the loop with the
		// rows still queued.
		while (existsNotUploadedMeta(db)) {
			db.beginTransaction();
			try {
				LegacyLocalZipDestination destination = LegacyLocalZipDestination.create(metaFile, null, null);
				try {
					writeAndDeleteMetaFile(db, destination, 50);
					writeAndDeleteMetaDetail(db, destination, 50);
					writeAndDeleteMetaApp(db, destination, 50);
					writeAndDeleteMetaFileDelete(db, destination, 50);
				} finally {
					// terminate is called before the zip is opened for upload, and also when a
					// write fails.
					destination.terminate();
				}
				
				FileInputStream is = null;
				try {
					JsCloudClient jsCloudClient = new JsCloudClient(context);
					is = new FileInputStream(metaFile);
					jsCloudClient.metaUpload(is, metaFile.getName(), location);
				} finally {
					if (is != null) is.close();
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				// The zip is deleted after every round, whether it succeeded or not, so the next
				// round starts without the previous batch on disk.
				metaFile.delete();
			}
		}
	}
	
	/**
	 * Returns true as soon as any of t_meta_file, t_meta_detail, t_meta_app or t_meta_file_delete
	 * holds a row, checked in that order. The shared cursor variable is closed after each query.
	 */
	private static boolean existsNotUploadedMeta(SQLiteDatabase db) {
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT COUNT(*) FROM t_meta_file", null);
			if (c.moveToNext() && c.getInt(0) > 0) {
				return true;
			}
		} finally {
			if (c != null) c.close();
		}
		try {
			c = db.rawQuery("SELECT COUNT(*) FROM t_meta_detail", null);
			if (c.moveToNext() && c.getInt(0) > 0) {
				return true;
			}
		} finally {
			if (c != null) c.close();
		}
		try {
			c = db.rawQuery("SELECT COUNT(*) FROM t_meta_app", null);
			if (c.moveToNext() && c.getInt(0) > 0) {
				return true;
			}
		} finally {
			if (c != null) c.close();
		}
		try {
			c = db.rawQuery("SELECT COUNT(*) FROM t_meta_file_delete", null);
			if (c.moveToNext() && c.getInt(0) > 0) {
				return true;
			}
		} finally {
			if (c != null) c.close();
		}
		return false;
	}
	
	/**
	 * Writes the limit lowest-id rows to MetaFile.csv in the zip, then deletes those rows through
	 * a subquery with the same ORDER BY id and LIMIT. The caller runs both steps in one
	 * transaction. Changing the order or the limit on only one side would delete rows that were
	 * never written.
	 */
	private static void writeAndDeleteMetaFile(SQLiteDatabase db, LegacyLocalZipDestination destination, int limit) throws IOException {
		Cursor c = null;
		try {
			c = db.query("t_meta_file", 
					null, 
					null, null, null, null, 
					MetaFileColumns.ID.name + " ASC" , Integer.toString(limit));
			LegacyAbstractCsvPackager.writeRecords(destination, "MetaFile.csv", new MetaFileColumns(c));
		} finally {
			if (c != null) c.close();
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM t_meta_file")
			.append(" WHERE ")
			.append(MetaFileColumns.ID.name)
			.append(" IN (");
		sb.append(" SELECT ")
			.append(MetaFileColumns.ID.name)
			.append(" FROM t_meta_file");
		sb.append(" ORDER BY ").append(MetaFileColumns.ID.name).append(" ASC LIMIT ?");
		sb.append(" )");
		
		db.execSQL(sb.toString(), new Object[]{limit});
	}
	
	/**
	 * Same write-then-delete batch as writeAndDeleteMetaFile, for t_meta_detail into
	 * MetaDetail.csv.
	 */
	private static void writeAndDeleteMetaDetail(SQLiteDatabase db, LegacyLocalZipDestination destination, int limit) throws IOException {
		Cursor c = null;
		try {
			c = db.query("t_meta_detail", 
					null, 
					null, null, null, null, 
					MetaDetailColumns.ID.name + " ASC" , Integer.toString(limit));
			LegacyAbstractCsvPackager.writeRecords(destination, "MetaDetail.csv", new MetaDetailColumns(c));
		} finally {
			if (c != null) c.close();
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM t_meta_detail")
		.append(" WHERE ")
		.append(MetaDetailColumns.ID.name)
		.append(" IN (");
		sb.append(" SELECT ")
		.append(MetaDetailColumns.ID.name)
		.append(" FROM t_meta_detail");
		sb.append(" ORDER BY ").append(MetaDetailColumns.ID.name).append(" ASC LIMIT ?");
		sb.append(" )");
		
		db.execSQL(sb.toString(), new Object[]{limit});
	}
	
	/**
	 * Same write-then-delete batch as writeAndDeleteMetaFile, for t_meta_app into MetaApp.csv.
	 */
	private static void writeAndDeleteMetaApp(SQLiteDatabase db, LegacyLocalZipDestination destination, int limit) throws IOException {
		Cursor c = null;
		try {
			c = db.query("t_meta_app", 
					null, 
					null, null, null, null, 
					MetaAppColumns.ID.name + " ASC" , Integer.toString(limit));
			LegacyAbstractCsvPackager.writeRecords(destination, "MetaApp.csv", new MetaAppColumns(c));
		} finally {
			if (c != null) c.close();
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM t_meta_app")
		.append(" WHERE ")
		.append(MetaAppColumns.ID.name)
		.append(" IN (");
		sb.append(" SELECT ")
		.append(MetaAppColumns.ID.name)
		.append(" FROM t_meta_app");
		sb.append(" ORDER BY ").append(MetaAppColumns.ID.name).append(" ASC LIMIT ?");
		sb.append(" )");
		
		db.execSQL(sb.toString(), new Object[]{limit});
	}

	/**
	 * Same write-then-delete batch as writeAndDeleteMetaFile, for t_meta_file_delete into
	 * MetaFileDelete.csv.
	 */
	private static void writeAndDeleteMetaFileDelete(SQLiteDatabase db, LegacyLocalZipDestination destination, int limit) throws IOException {
		Cursor c = null;
		try {
			c = db.query("t_meta_file_delete", 
					null, 
					null, null, null, null, 
					MetaFileDeleteColumns.ID.name + " ASC" , Integer.toString(limit));
			LegacyAbstractCsvPackager.writeRecords(destination, "MetaFileDelete.csv", new MetaFileDeleteColumns(c));
		} finally {
			if (c != null) c.close();
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM t_meta_file_delete")
		.append(" WHERE ")
		.append(MetaFileDeleteColumns.ID.name)
		.append(" IN (");
		sb.append(" SELECT ")
		.append(MetaFileDeleteColumns.ID.name)
		.append(" FROM t_meta_file_delete");
		sb.append(" ORDER BY ").append(MetaFileDeleteColumns.ID.name).append(" ASC LIMIT ?");
		sb.append(" )");
		
		db.execSQL(sb.toString(), new Object[]{limit});
	}

	/**
	 * Lists this device's uploaded media from the server's fileList and splits it by file type: 8
	 * into images, 16 into musics, 32 into videos, 128 into documents. Other types and other
	 * devices' entries are dropped. A null response or file list throws RuntimeException, and
	 * IOException from the client propagates.
	 */
	public static BackedupFilePathAndSizeLists getUploadedFilePathAndSize(
			Context context) throws IOException {

		JsCloudClient jsCloudClient = new JsCloudClient(context);
		MetaData metaData = jsCloudClient.getMetaList(null, 2);
		if (metaData == null) {
			throw new RuntimeException("failed to get meta data");
		}
		
		if (metaData.fileList == null) {
			throw new RuntimeException("failed to get file list");
		}

		List<BackedupFilePathAndSize> images = new ArrayList<BackedupFilePathAndSize>();
		List<BackedupFilePathAndSize> musics = new ArrayList<BackedupFilePathAndSize>();
		List<BackedupFilePathAndSize> videos = new ArrayList<BackedupFilePathAndSize>();
		List<BackedupFilePathAndSize> documents = new ArrayList<BackedupFilePathAndSize>();
		String deviceId = jsCloudClient.getDeviceId();
		for (MetaFile metaFile : metaData.fileList) {
			if (deviceId.equals(metaFile.deviceId)) {
				if (metaFile.fileType == 8) {
					images.add(new FilePathAndSizeImpl(metaFile));
				} else if (metaFile.fileType == 16) {
					musics.add(new FilePathAndSizeImpl(metaFile));
				} else if (metaFile.fileType == 32) {
					videos.add(new FilePathAndSizeImpl(metaFile));
				} else if (metaFile.fileType == 128) {
					documents.add(new FilePathAndSizeImpl(metaFile));
				}
			}
		}
		return new BackedupFilePathAndSizeLists(
				images, musics, videos, documents);
		
	}
	
	/**
	 * Adapts a MetaFile to the entity by passing its local path, size and file name to the
	 * superclass constructor.
	 */
	static private final class FilePathAndSizeImpl extends BackedupFilePathAndSize {
		
		private FilePathAndSizeImpl(MetaFile metaFile) {
			super(metaFile.localPath, metaFile.fileSize, metaFile.fileName);
		}
	}

	/**
	 * Returns the part before the last '_' if it is followed by three digits, otherwise null.
	 */
	private static String findDefaultName(String name) {
		int index = name.lastIndexOf('_');
		if (index == -1)
			return null;

		try {
			// Only the three characters after the underscore are parsed. Examples: photo.jpg_001
			// gives photo.jpg, and a_1234 gives a because only 123 is read. a_12 makes substring
			// throw StringIndexOutOfBoundsException and a_12x fails parseInt; both are caught as
			// RuntimeException and give null.
			Integer.parseInt(name.substring(index + 1, index + 1 + 3));
		} catch (RuntimeException e) {
			return null;
		}

		return name.substring(0, index);
	}
	
	/**
	 * Packs the three usage-statistics tables into data.zip in the app-private .index folder and
	 * sends it through UsClient with the stored device id and token. Only after that call returns
	 * are the tables emptied and the transaction committed.
	 */
	public static void logUpload(Context context, SQLiteDatabase db) throws IOException, ZipException, NetworkIOException, UnexpectedException {
		File dir = context.getDir(".index", Context.MODE_PRIVATE);
		File dataFile = new File(dir, "data.zip");
		
		if (dataFile.exists()) {
			dataFile.delete();
		}
		
		// The transaction opens before the zip is built, so reading, uploading and clearing the
		// tables all happen inside it.
		db.beginTransaction();
		try {
			dataFile.deleteOnExit();

			LocalZipDestination destination = LocalZipDestination.create(dataFile, null, null);
			try {
				writeUseStats(db, destination);
				writeUseStatsDetail(db, destination);
				writeUseStatsApp(db, destination);
			} finally {
				destination.terminate();
			}
			
			FileInputStream is = null;
			try {
				is = new FileInputStream(dataFile);
				JsCloudAuth.Credential credential = MultiCloudUtil2.loadCredential(context);
				// Without a credential this returns from inside the try. The finally blocks still
				// close the stream, end the transaction without marking it successful and delete
				// the zip, so the statistics stay queued.
				if (credential == null) {
					return;
				}
				new UsClient(context).logUpload(credential.deviceId, credential.token, is, dataFile.getName());
			} finally {
				if (is != null) is.close();
			}
			
			// These deletes run only after the upload returns and in the same transaction, so a
			// failed upload leaves every row in place for the next call.
			db.delete("t_use_stats", null, null);
			db.delete("t_use_stats_detail", null, null);
			db.delete("t_use_stats_app", null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			dataFile.delete();
		}
	}
	
	/**
	 * Writes every t_use_stats row, in unspecified order since no ORDER BY is given, as
	 * UseStats.csv into the zip; the two methods below do the same for the detail and app tables.
	 */
	private static void writeUseStats(SQLiteDatabase db, LocalZipDestination destination) throws IOException, ZipException {
		Cursor c = null;
		try {
			c = db.query("t_use_stats", 
					null, 
					null, null, null, null, 
					null);
			AbstractCsvPackager.writeRecords(destination, "UseStats.csv", new UseStatsColumns(c));
		} finally {
			if (c != null) c.close();
		}
	}
	
	private static void writeUseStatsDetail(SQLiteDatabase db, LocalZipDestination destination) throws IOException, ZipException {
		Cursor c = null;
		try {
			c = db.query("t_use_stats_detail", 
					null, 
					null, null, null, null, 
					null);
			AbstractCsvPackager.writeRecords(destination, "UseStatsDetail.csv", new UseStatsDetailColumns(c));
		} finally {
			if (c != null) c.close();
		}
	}
	
	private static void writeUseStatsApp(SQLiteDatabase db, LocalZipDestination destination) throws IOException, ZipException {
		Cursor c = null;
		try {
			c = db.query("t_use_stats_app", 
					null, 
					null, null, null, null, 
					null);
			AbstractCsvPackager.writeRecords(destination, "UseStatsApp.csv", new UseStatsAppColumns(c));
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Copies every history detail row of backupUid within the same database into
	 * t_use_stats_detail under that uid, turning a null result message into an empty string.
	 */
	public static void insertUseStatsDetail(SQLiteDatabase destDb, String backupUid) {
		Cursor c = null;
		try {
			String[] columns = {
					HistoryDetailColumns.DATA_GROUP_TYPE.name,
					HistoryDetailColumns.DATA_TYPE.name,
					HistoryDetailColumns.DATA_COUNT.name,
					HistoryDetailColumns.DATA_SIZE.name,
					HistoryDetailColumns.RESULT_FLAG.name,
					HistoryDetailColumns.RESULT_MESSAGE.name,
			};
			String selection = HistoryDetailColumns.UID.name + " = ?";
			String[] selectionArgs = {backupUid};
			c = destDb.query("t_history_detail", columns, selection, selectionArgs, null, null, null);
			if (c.moveToFirst()) {
				do {
					ContentValues values = new ContentValues();
					values.put(UseStatsDetailColumns.UID.name, backupUid);
					values.put(UseStatsDetailColumns.DATA_GROUP_TYPE.name, c.getInt(0));
					values.put(UseStatsDetailColumns.DATA_TYPE.name, c.getInt(1));
					values.put(UseStatsDetailColumns.DATA_COUNT.name, c.getInt(2));
					values.put(UseStatsDetailColumns.DATA_SIZE.name, c.getLong(3));
					values.put(UseStatsDetailColumns.RESULT_FLAG.name, c.getInt(4));
					values.put(UseStatsDetailColumns.RESULT_MESSAGE.name, c.getString(5) == null ? "" : c.getString(5));
					destDb.insertOrThrow("t_use_stats_detail", null, values);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) c.close();
		}
	}
	
	/**
	 * Copies the details recorded under srcUid but files them under backupUid, read through
	 * HistoryDetail2Repository rather than a raw cursor; a null message becomes an empty string.
	 */
	public static void insertRestoreUseStatsDetail(SQLiteDatabase destDb,
			String srcUid, String backupUid) {
		List<HistoryDetail2Dto> details = HistoryDetail2Repository.listByUid(destDb, srcUid);
		for (HistoryDetail2Dto detail : details) {
			ContentValues values = new ContentValues();
			values.put(UseStatsDetailColumns.UID.name, backupUid);
			values.put(UseStatsDetailColumns.DATA_GROUP_TYPE.name, detail.dataGroupType);
			values.put(UseStatsDetailColumns.DATA_TYPE.name, detail.dataType);
			values.put(UseStatsDetailColumns.DATA_COUNT.name, detail.dataCount);
			values.put(UseStatsDetailColumns.DATA_SIZE.name, detail.dataSize);
			values.put(UseStatsDetailColumns.RESULT_FLAG.name, detail.resultFlag);
			values.put(UseStatsDetailColumns.RESULT_MESSAGE.name, detail.resultMessage == null ? "" : detail.resultMessage);
			destDb.insertOrThrow("t_use_stats_detail", null, values);
		}
	}
	
	/**
	 * Copies the name and package of each app listed for backupId in srcDb into t_use_stats_app of
	 * destDb, keyed by backupUid.
	 */
	public static void insertUseStatsApp(SQLiteDatabase srcDb, SQLiteDatabase destDb,
			long backupId, String backupUid) throws SQLiteException {
		Cursor c = null;
		try {
			String[] columns = {
				ApplicationListBackupColumns.APP_NAME.name,
				ApplicationListBackupColumns.PACKAGE_NAME.name,
			};
			String selection = ApplicationListBackupColumns.BACKUP_ID.name + " = ?";
			String[] selectionArgs = {Long.toString(backupId)};
			c = srcDb.query("application_list", columns, selection, selectionArgs, null, null, null);
			if (c.moveToFirst()) {
				do {
					ContentValues values = new ContentValues();
					values.put(UseStatsAppColumns.UID.name, backupUid);
					values.put(UseStatsAppColumns.APP_NAME.name, c.getString(0));
					values.put(UseStatsAppColumns.PACKAGE_NAME.name, c.getString(1));
					destDb.insertOrThrow("t_use_stats_app", null, values);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) c.close();
		}
	}
	
	/**
	 * Builds one t_use_stats row, identified by useStatsUid, from the history, detail and
	 * index-log rows of backupUid. exeType 1 fills backup type 2, the schedule flag, the file
	 * name, the summed size and storage 1. exeType 3 fills only timing, result and device fields
	 * and leaves backup type, schedule flag, file name, size and storage null. Any other value
	 * keeps every default. ContentValues writes the null Integer and Long fields as SQL NULL.
	 */
	public static void insertUseStats(SQLiteDatabase db, String backupUid, int exeType, boolean auto, Context context, String useStatsUid, boolean saveModeEnabled) throws SQLiteException {
		
		Integer backupType = null;
		Integer scheduleFlag = null;
		String fileName = null;
		Long fileSize = null;
		long startDatetime = 0;
		long elapsedTime = 0;
		int resultFlag = 0;
		String resultMessage = "";
		String country = "";
		String lang = "";
		String deviceModel = "";
		String firmwareVersion = "";
		String career = "";
		String bearerType = "";
		String scheduleSetting = "";
		Integer backupStorage = null;
		
		if (exeType == 1) {
			{
				backupType = 2;
				scheduleFlag = auto ? 1 : 0;
				fileSize = 0L;
				String[] columns = {
					HistoryColumns.FILE_NAME.name,
					HistoryColumns.START_DATETIME.name,
					HistoryColumns.ELAPSED_TIME.name,
					HistoryColumns.RESULT_FLAG.name,
					HistoryColumns.RESULT_MESSAGE.name,
				};
				String selection = HistoryColumns.UID.name + " = ?";
				String[] selectionArgs = {backupUid};
				Cursor c = null;
				try {
					c = db.query("t_history", columns, selection, selectionArgs, null, null, null);
					// If several history rows share the uid, each pass overwrites the fields, so
					// the last row returned wins.
					if (c.moveToFirst()) {
						do {
							fileName = c.getString(0);
							startDatetime = c.getLong(1);
							// Elapsed time is read as an int and widened into the long.
							elapsedTime = c.getInt(2);
							resultFlag = c.getInt(3);
							resultMessage = c.getString(4);
						} while (c.moveToNext());
					}
				} finally {
					if (c != null) c.close();
				}
			}
			
			{
				String[] columns = {
						HistoryDetailColumns.DATA_SIZE.name,
				};
				String selection = HistoryDetailColumns.UID.name + " = ?";
				String[] selectionArgs = {backupUid};
				Cursor c = null;
				try {
					c = db.query("t_history_detail", columns, selection, selectionArgs, null, null, null);
					if (c.moveToFirst()) {
						do {
							// Sums the size of every detail row. Example: sizes 100 and 250 give
							// 350.
							fileSize += c.getLong(0);
						} while (c.moveToNext());
					}
				} finally {
					if (c != null) c.close();
				}
			}
			
			{
				String selection = IndexLogColumns.UID.name + " = ?";
				String[] selectionArgs = {backupUid};
				Cursor c = null;
				try {
					c = db.query("t_index_log", null, selection, selectionArgs, null, null, null);
					if (c.moveToFirst()) {
						do {
							// t_index_log stores name/value pairs per uid. Unknown names are
							// ignored, and schedule_setting is taken only for automatic runs.
							String key = c.getString(c.getColumnIndex(IndexLogColumns.NAME.name));
							String value = c.getString(c.getColumnIndex(IndexLogColumns.VALUE.name));
							if ("country".equals(key)) {
								country = value;
							} else if ("lang".equals(key)) {
								lang = value;
							} else if ("device_model".equals(key)) {
								deviceModel = value;
							} else if ("firmware_version".equals(key)) {
								firmwareVersion = value;
							} else if ("career".equals(key)) {
								career = value;
							} else if ("bearer_type".equals(key)) {
								bearerType = value;
							} else if ("schedule_setting".equals(key) && auto) {
								scheduleSetting = value;
							}
						} while (c.moveToNext());
					}
				} finally {
					if (c != null) c.close();
				}
			}
			backupStorage = 1;
		} else if (exeType == 3) {
			{
				String[] columns = {
					HistoryColumns.START_DATETIME.name,
					HistoryColumns.ELAPSED_TIME.name,
					HistoryColumns.RESULT_FLAG.name,
					HistoryColumns.RESULT_MESSAGE.name,
				};
				String selection = HistoryColumns.UID.name + " = ?";
				String[] selectionArgs = {backupUid};
				Cursor c = null;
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
					if (c != null) c.close();
				}
			}
			
			{
				String selection = IndexLogColumns.UID.name + " = ?";
				String[] selectionArgs = {backupUid};
				Cursor c = null;
				try {
					c = db.query("t_index_log", null, selection, selectionArgs, null, null, null);
					if (c.moveToFirst()) {
						do {
							String key = c.getString(c.getColumnIndex(IndexLogColumns.NAME.name));
							String value = c.getString(c.getColumnIndex(IndexLogColumns.VALUE.name));
							if ("country".equals(key)) {
								country = value;
							} else if ("lang".equals(key)) {
								lang = value;
							} else if ("device_model".equals(key)) {
								deviceModel = value;
							} else if ("firmware_version".equals(key)) {
								firmwareVersion = value;
							} else if ("career".equals(key)) {
								career = value;
							} else if ("bearer_type".equals(key)) {
								bearerType = value;
							}
						} while (c.moveToNext());
					}
				} finally {
					if (c != null) c.close();
				}
			}
		}
		
		// Service types of all configured storages are joined with semicolons in ascending order,
		// e.g. two services give a value like 1;3.
		List<BackupCloudStoragePriorityDto> priorities = BackupCloudStoragePriorityRepository
				.listOrderByServiceTypeAsc(db);
		StringBuilder serviceTypeStringBuilder = null;
		for (BackupCloudStoragePriorityDto priority : priorities) {
			if (serviceTypeStringBuilder == null) {
				serviceTypeStringBuilder = new StringBuilder();
				serviceTypeStringBuilder.append(priority.serviceType);
			} else {
				serviceTypeStringBuilder.append(";")
						.append(priority.serviceType);
			}
		}
		String serviceType = serviceTypeStringBuilder.toString();
		
		int upScheduleSetting = 0;
		SharedPreferences pref = Util.getPref(context);
		// The auto-upload preference is recorded as 1 or 0, defaulting to 0 when unset.
		if (pref.getBoolean("pref_is_auto_upload", false)) {
			upScheduleSetting = 1;
		} else {
			upScheduleSetting = 0;
		}
		
		ContentValues values = new ContentValues();
		values.put(UseStatsColumns.UID.name, useStatsUid);
		values.put(UseStatsColumns.BACKUP_TYPE.name, backupType);
		values.put(UseStatsColumns.SCHEDULE_FLAG.name, scheduleFlag);
		values.put(UseStatsColumns.FILE_NAME.name, fileName);
		values.put(UseStatsColumns.FILE_SIZE.name, fileSize);
		values.put(UseStatsColumns.START_DATETIME.name, startDatetime);
		values.put(UseStatsColumns.ELAPSED_TIME.name, elapsedTime);
		values.put(UseStatsColumns.RESULT_FLAG.name, resultFlag);
		values.put(UseStatsColumns.RESULT_MESSAGE.name, resultMessage);
		values.put(UseStatsColumns.COUNTRY.name, country);
		values.put(UseStatsColumns.LANG.name, lang);
		values.put(UseStatsColumns.DEVICE_MODEL.name, deviceModel);
		values.put(UseStatsColumns.FIRMWARE_VERSION.name, firmwareVersion);
		values.put(UseStatsColumns.CAREER.name, career);
		values.put(UseStatsColumns.BEARER_TYPE.name, bearerType);
		values.put(UseStatsColumns.SCHEDULE_SETTING.name, scheduleSetting);
		values.put(UseStatsColumns.APP_BACKUP_FLAG.name, 0);
		values.put(UseStatsColumns.EXE_TYPE.name, exeType);
		values.put(UseStatsColumns.BACKUP_STORAGE.name, backupStorage);
		values.put(UseStatsColumns.UP_SCHEDULE_SETTING.name, upScheduleSetting);
		values.put(UseStatsColumns.SERVICE_TYPE.name, serviceType);
		// The OS version is the release string prefixed with Android, and the image-compression
		// flag mirrors saveModeEnabled.
		values.put(UseStatsColumns.OS_VERSION.name, "Android " + Build.VERSION.RELEASE);
		values.put(UseStatsColumns.IMG_COMPRESS_SETTING.name, saveModeEnabled ? 1 : 0);
		db.insertOrThrow("t_use_stats", null, values);
	}
	
	/**
	 * Builds the t_use_stats row for a restore. Result, time, name and size come from the last
	 * history row of backupUid, with defaults when there is none. Device, locale, network and
	 * operator fields are read live from the system instead of t_index_log. Exe type is written as
	 * 2, and backup type, schedule flag and storage stay null.
	 */
	public static void insertRestoreUseStats(SQLiteDatabase db, String backupUid,
			Context context, String useStatsUid, boolean saveModeEnabled) throws SQLiteException {

		List<HistoryDto> histories =
				History2Repository.listByUid(db, backupUid);
		
		Integer backupType = null;
		Integer scheduleFlag = null;
		String fileName = null;
		long fileSize = 0L;
		long startDatetime = 0;
		long elapsedTime = 0;
		int resultFlag = 0;
		String resultMessage = "";
		String country = "";
		String lang = "";
		String deviceModel = "";
		String firmwareVersion = "";
		String career = "";
		String bearerType = "";
		String scheduleSetting = "";
		Integer backupStorage = null;
		
		if (histories.size() != 0) {
			for (HistoryDto history : histories) {
				fileName = history.fileName;
				startDatetime = history.startDatetime;
				elapsedTime = history.elapsedTime;
				resultFlag = history.resultFlag;
				resultMessage = history.resultMessage;
				fileSize = history.fileSize;
			}
		}
		
		// Country and language come from the default Locale, and firmware_version holds the SDK
		// level number.
		Locale locale = Locale.getDefault();
		country = locale.getCountry();
		lang = locale.getLanguage();
		deviceModel = Build.MODEL;
		firmwareVersion = String.valueOf(Build.VERSION.SDK_INT);
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfos = connectivityManager.getAllNetworkInfo();
		StringBuilder bearerTypeStringBuilder = null;
		// Each available network except the four mobile sub-types below is listed,
		// comma-separated, with * marking a connected one. Example: a connected Wi-Fi and an idle
		// mobile network give *WIFI,MOBILE. With no network the builder stays null, which
		// TextUtils.isEmpty treats as empty.
		for (NetworkInfo networkInfo : netInfos) {
			if (!networkInfo.isAvailable()) {
				continue;
			}
			
			switch (networkInfo.getType()) {
			case ConnectivityManager.TYPE_MOBILE_MMS:
			case ConnectivityManager.TYPE_MOBILE_DUN:
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
			case ConnectivityManager.TYPE_MOBILE_SUPL:
				continue;
			default:
				break;
			}
			
			if (bearerTypeStringBuilder == null) {
				bearerTypeStringBuilder = new StringBuilder();
			} else {
				bearerTypeStringBuilder.append(",");
			}
			if (networkInfo.isConnected()) {
				bearerTypeStringBuilder.append("*");
			}
			bearerTypeStringBuilder.append(StringUtil.nullToEmpty(networkInfo.getTypeName()));
		}
		bearerType = TextUtils.isEmpty(bearerTypeStringBuilder) ? "" : bearerTypeStringBuilder.toString();
		
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// career holds the SIM operator code returned by TelephonyManager.getSimOperator.
		career = telephonyManager.getSimOperator();
		
		scheduleSetting = "";
		
		String serviceType = getServiceTypeForUseStats(db);
		
		int upScheduleSetting = 0;
		SharedPreferences pref = Util.getPref(context);
		if (pref.getBoolean("pref_is_auto_upload", false)) {
			upScheduleSetting = 1;
		} else {
			upScheduleSetting = 0;
		}
		
		ContentValues values = new ContentValues();
		values.put(UseStatsColumns.UID.name, useStatsUid);
		values.put(UseStatsColumns.BACKUP_TYPE.name, backupType);
		values.put(UseStatsColumns.SCHEDULE_FLAG.name, scheduleFlag);
		values.put(UseStatsColumns.FILE_NAME.name, fileName);
		values.put(UseStatsColumns.FILE_SIZE.name, fileSize);
		values.put(UseStatsColumns.START_DATETIME.name, startDatetime);
		values.put(UseStatsColumns.ELAPSED_TIME.name, elapsedTime);
		values.put(UseStatsColumns.RESULT_FLAG.name, resultFlag);
		values.put(UseStatsColumns.RESULT_MESSAGE.name, resultMessage);
		values.put(UseStatsColumns.COUNTRY.name, country);
		values.put(UseStatsColumns.LANG.name, lang);
		values.put(UseStatsColumns.DEVICE_MODEL.name, deviceModel);
		values.put(UseStatsColumns.FIRMWARE_VERSION.name, firmwareVersion);
		values.put(UseStatsColumns.CAREER.name, career);
		values.put(UseStatsColumns.BEARER_TYPE.name, bearerType);
		values.put(UseStatsColumns.SCHEDULE_SETTING.name, scheduleSetting);
		values.put(UseStatsColumns.APP_BACKUP_FLAG.name, 0);
		values.put(UseStatsColumns.EXE_TYPE.name, 2);
		values.put(UseStatsColumns.BACKUP_STORAGE.name, backupStorage);
		values.put(UseStatsColumns.UP_SCHEDULE_SETTING.name, upScheduleSetting);
		values.put(UseStatsColumns.SERVICE_TYPE.name, serviceType);
		values.put(UseStatsColumns.OS_VERSION.name, "Android " + Build.VERSION.RELEASE);
		values.put(UseStatsColumns.IMG_COMPRESS_SETTING.name, saveModeEnabled ? 1 : 0);
		db.insertOrThrow("t_use_stats", null, values);
	}

	/**
	 * Same semicolon join of service types as inside insertUseStats, ascending by service type.
	 */
	private static String getServiceTypeForUseStats(SQLiteDatabase db) {
		List<BackupCloudStoragePriorityDto> priorities = BackupCloudStoragePriorityRepository
				.listOrderByServiceTypeAsc(db);
		StringBuilder serviceTypeStringBuilder = null;
		for (BackupCloudStoragePriorityDto priority : priorities) {
			if (serviceTypeStringBuilder == null) {
				serviceTypeStringBuilder = new StringBuilder();
				serviceTypeStringBuilder.append(priority.serviceType);
			} else {
				serviceTypeStringBuilder.append(";")
						.append(priority.serviceType);
			}
		}
		return serviceTypeStringBuilder.toString();
	}
	
	/**
	 * Drops the metadata of every meta file whose service id is not in existingExServiceIds. Each
	 * id is quoted with DatabaseUtils.sqlEscapeString, so ids 3 and 7 give NOT IN ('3', '7').
	 * Detail and app rows are deleted first because their subqueries find their targets through
	 * t_meta_file; deleting the files first would leave those rows unreachable.
	 */
	public static void metaMismatchResolved(SQLiteDatabase db, Collection<String> existingExServiceIds) {
		StringBuilder whereInBuilder = new StringBuilder();
		whereInBuilder.append("(");
		boolean first = true;
		for (String exServiceId : existingExServiceIds) {
			if (first) {
				whereInBuilder.append(DatabaseUtils.sqlEscapeString(exServiceId));
				first = false;
			} else {
				whereInBuilder.append(", ").append(DatabaseUtils.sqlEscapeString(exServiceId));
			}
		}
		whereInBuilder.append(")");
		
		String where = " NOT IN " + whereInBuilder.toString();
		
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM t_meta_detail");
		sb.append(" WHERE ").append(MetaDetailColumns.META_FILE_ID.name).append(" IN ( SELECT ")
			.append(MetaFileColumns.ID.name).append(" FROM t_meta_file")
			.append(" WHERE ")
			.append(MetaFileColumns.EX_SERVICE_ID.name).append(where)
			.append(")");
		db.execSQL(sb.toString());
		sb.setLength(0);
		
		db.execSQL(sb.append("DELETE FROM t_meta_app")
		.append(" WHERE ").append(MetaAppColumns.META_FILE_ID.name).append(" IN ( SELECT ")
			.append(MetaFileColumns.ID.name).append(" FROM t_meta_file")
			.append(" WHERE ")
			.append(MetaFileColumns.EX_SERVICE_ID.name).append(where)
			.append(")")
			.toString());
		
		db.delete("t_meta_file", MetaFileColumns.EX_SERVICE_ID.name + where, null);
	}

	/**
	 * Requests the account with the default locale as language-country, e.g. ja-JP, the default
	 * time zone id, and 1 or 0 for whether AppUtil.isInstalledJSBV returns true.
	 */
	public static JsbvAccount getJsbvAccount(Context context) throws IOException,
			HttpResponseException {
		JsCloudClient client = new JsCloudClient(context);
		Locale locale = Locale.getDefault();
		return client.getJsbvAccount(String.format("%s-%s", locale.getLanguage(), locale.getCountry()),
				TimeZone.getDefault().getID(), AppUtil.isInstalledJSBV(context) ? 1 : 0);
	}
	
	/**
	 * Returns 1 without consulting the context and without throwing either declared exception.
	 */
	public static int getViewExeFlag(Context context) throws IOException,
			HttpResponseException {
		return 1;
	}
}
