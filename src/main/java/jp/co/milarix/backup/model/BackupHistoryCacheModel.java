/*
 * Keeps a local summary of backups: per-type item counts in the backup data cache table,
 * per-account storage figures in the account cache table, and the last backup time in preferences.
 * The cache methods fill these from history detail rows, from the cloud meta list plus local
 * files, from stored cloud accounts, or from the newest backup zip. The get methods read them back
 * and the delete methods clear them. None of the cache methods deletes table rows before
 * inserting. The zip path runs findLatestBackupFile, then downloadCloudFile when no local copy
 * exists, then restoreFromZip.
 */
package jp.co.milarix.backup.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.BackupConstants;
import jp.co.milarix.backup.api.cloudmanagement.model.ExternalService;
import jp.co.milarix.backup.api.exception.LocalIOException;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.jscloud.JsCloudAuth;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.MetaFile;
import jp.co.milarix.backup.cloudapi.CloudApi;
import jp.co.milarix.backup.cloudapi.CloudException;
import jp.co.milarix.backup.cloudapi.CloudIOException;
import jp.co.milarix.backup.cloudapi.CloudIllegalStatusCodeException;
import jp.co.milarix.backup.cloudapi.CloudSpaceInfo;
import jp.co.milarix.backup.cloudapi.google.GoogleCloudApi;
import jp.co.milarix.backup.dao.AccountDataCacheDao;
import jp.co.milarix.backup.dao.BackupCloudStoragePriorityDao;
import jp.co.milarix.backup.dao.BackupDataCacheDao;
import jp.co.milarix.backup.dao.HistoryDetailDao;
import jp.co.milarix.backup.dto.BackupDataCacheDto;
import jp.co.milarix.backup.dto.AccountDataCacheDto;
import jp.co.milarix.backup.dto.HistoryDetailDto;
import jp.co.milarix.backup.dto.BackupCloudStoragePriorityDto;
import jp.co.milarix.backup.schema.BackupJobWithAccount;
import jp.co.milarix.backup.schema.DataBackupResults;
import jp.co.milarix.backup.util.BackupItemInfo;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.CloudServiceUtil;
import jp.co.milarix.backup.util.CsvBackupUtils;
import jp.co.milarix.backup.util.ExternalServiceCache;
import jp.co.milarix.backup.util.LocalZipSource;
import jp.co.milarix.backup.util.MediaListCache;
import jp.co.milarix.backup.util.MultiCloudRestoreUtil;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.backup.util.PreferenceHelper;
import jp.co.milarix.common.ExifUtil;
import jp.co.milarix.common.IoUtils;
import jp.co.milarix.common.LongComparator;

import net.lingala.zip4j.exception.ZipException;
import lib.text.csv.io.TableReader;
import android.support.media.ExifInterface;
import java.util.ArrayList;

public class BackupHistoryCacheModel {

	/**
	 * Copies each detail row of history id that has group type 2 and result flag 0 into the cache
	 * as type, data type and count; rows with any other flag are left out.
	 */
	public static void cacheStandardAppData(SQLiteDatabase db, String id) {
		List<HistoryDetailDto> details = HistoryDetailDao.findHistoryDetails(
				db, id);
		for (HistoryDetailDto d : details) {
			if (d.dataGroupType == 2 && d.resultFlag == 0) {
				BackupDataCacheDao.insert(db, d.dataGroupType, d.dataType, d.dataCount);
			}
		}
	}

	/**
	 * Same as cacheStandardAppData, but for group type 64.
	 */
	public static void cacheUserAppData(SQLiteDatabase db, String id) {
		List<HistoryDetailDto> details = HistoryDetailDao.findHistoryDetails(
				db, id);
		for (HistoryDetailDto d : details) {
			if (d.dataGroupType == 64 && d.resultFlag == 0) {
				BackupDataCacheDao.insert(db, d.dataGroupType, d.dataType, d.dataCount);
			}
		}
	}

	public static void cacheMediaData(SQLiteDatabase db, Context context)
			throws NetworkIOException, UnexpectedException {
		JsCloudClient client = new JsCloudClient(context);
		// 文章の件数を設定
		int fileMessageNum = 0;
		// 回線の件数を設定
		int fileLoudnessNum = 0;
		// 画像の件数を設定
		int fileImageNum = 0;
		// 動画の件数を設定
		int fileVideoNum = 0;
		try {
			JsCloudAuth.Credential credential = MultiCloudUtil2.loadCredential(context);
			// Returning here still runs the finally block, so the media list cache is cleared even
			// when there is no credential.
			if (credential == null) {
				// トークンなしの場合は終了
				return;
			}
			List<MetaFile> metaList = client.getMetaList(credential.deviceId,
					credential.token, null,
					2).getMetaData().fileList;
			// Entries are counted by fileType only if they belong to this device, are not deleted,
			// and have a local file of the recorded size; other file types are ignored.
			for (MetaFile meta : metaList) {
				if (!credential.deviceId.equals(meta.deviceId)) {
					continue;
				}
				if (meta.deleteFlag != 0) {
					continue;
				}
				// A meta size of 1000 with a local file of 999 bytes is not counted.
				if (!isFileOfSize(meta.localPath, meta.fileSize)) {
					// ファイルが存在しないかサイズが異なる場合は除外
					continue;
				}
				switch (meta.fileType) {
				case 8:
					++fileImageNum;
					break;
				case 16:
					++fileVideoNum;
					break;
				case 32:
					++fileLoudnessNum;
					break;
				case 128:
					++fileMessageNum;
					break;
				default:
					// nop.
				}
			}
			// Local images whose EXIF make is JsBackup add to the image count only; 3 cloud images
			// and 2 such files give 5.
			fileImageNum += countJsBackupFiles(context);
		} finally {
			// メディア一覧のキャッシュを削除
			MediaListCache.clearCache();
		}
		// A zero count writes no row, so getMediaData(db) then has no entry for that type.
		if (fileImageNum > 0) {
			BackupDataCacheDao.insert(db, 8, 0,
					fileImageNum);
		}
		if (fileVideoNum > 0) {
			BackupDataCacheDao.insert(db, 16, 0,
					fileVideoNum);
		}
		if (fileLoudnessNum > 0) {
			BackupDataCacheDao.insert(db,
					32, 0, fileLoudnessNum);
		}
		if (fileMessageNum > 0) {
			BackupDataCacheDao.insert(db, 128,
					0, fileMessageNum);
		}

	}

	/**
	 * Writes one account row per priority entry, in priority order, holding the service type,
	 * account name, used bytes and total bytes.
	 */
	public static void cacheAccountData(SQLiteDatabase db, Context context)
			throws MultiCloudUtil2.FailedToGetAuthPrefsException {
		// バックアップ対象をクラウドストレージごとの優先順位の順に取得
		List<BackupCloudStoragePriorityDto> accountDatas = BackupCloudStoragePriorityDao
				.queryOrderByPriority(db);

		// Auth preferences are fetched once before the loop, and not at all when there are no
		// entries.
		if (accountDatas.size() != 0) {
			MultiCloudUtil2.fetchAuthPreferences(context, false);
		}
		for (BackupCloudStoragePriorityDto d : accountDatas) {
			long original_id = d.serviceId;
			// An unknown service string throws IllegalArgumentException and stops the loop,
			// leaving the rows already inserted in place.
			int serviceType = serviceTypeOf(d.serviceType);
			String account = null;
			// The looked-up name can be null, and null is then stored as the account.
			if (serviceType == 7) {
				// グーグルアカウントの場合はアカウント名を取得
				account = getCloudAccountName(context, d.serviceId);
			} else {
				// Google Drive以外の場合はUIDを使う
				account = d.accountName;
			}

			// ストレージの総容量、使用容量を取得する
			CloudSpaceInfo info = null;
			info = MultiCloudUtil2.getCloudSpaceInfo(context, original_id);

			// データを保存
			long usesize = (info == null ? 0 : info.getUsedBytes());
			long totalsize = (info == null ? 0 : info.getTotalBytes());
			AccountDataCacheDao.insert(db, serviceType, account, usesize,
					totalsize);
		}
	}

	/**
	 * Overwrites any earlier value under the same key; getLastBackupTime reads it back.
	 */
	public static void cacheLastBackupTime(Context context, long time) {
		PreferenceHelper.putLong(context, BackupConstants.lastBackupTimeKey, time);

	}

	/**
	 * Does nothing when there is no credential or no matching backup file. A local file with the
	 * meta name is reused without a size check; otherwise it is downloaded first. The four checked
	 * failures are wrapped in FailedToCacheByCloudZipFileException.
	 */
	public static void cacheByCloudZipFile(SQLiteDatabase db, Context context)
			throws FailedToCacheByCloudZipFileException {
		try {
			MetaFile metaFile = findLatestBackupFile(context);
			if (metaFile == null) {
				return;
			}

			// The path depends only on the directory for 14 and the meta file name, so a file left
			// by an earlier download is found by the exists check.
			File zipFile = new File(
					BackupUtils.getJsbackupDataDir(14),
					metaFile.fileName);
			if (!zipFile.exists()) {
				downloadCloudFile(context, metaFile, zipFile);
			}

			// ZIPファイルを復元
			restoreFromZip(context, zipFile, db);
		} catch (MultiCloudRestoreUtil.FailedToGetMetaListException e) {
			throw new FailedToCacheByCloudZipFileException(e);
		} catch (CacheRestoreException e) {
			throw new FailedToCacheByCloudZipFileException(e);
		} catch (IOException e) {
			throw new FailedToCacheByCloudZipFileException(e);
		} catch (ZipException e) {
			throw new FailedToCacheByCloudZipFileException(e);
		}

	}

	public static List<BackupDataCacheDto> getStandardAppData(SQLiteDatabase db) {
		return BackupDataCacheDao.queryByType(db, 2);
	}

	public static List<BackupDataCacheDto> getUserAppData(SQLiteDatabase db) {
		return BackupDataCacheDao.queryByType(db, 64);
	}

	/**
	 * Only the first row of each of the four types is kept, keyed by its type; a type with no rows
	 * gets no key.
	 */
	public static Map<Integer, BackupDataCacheDto> getMediaData(SQLiteDatabase db) {
		Map<Integer, BackupDataCacheDto> map = new HashMap<Integer, BackupDataCacheDto>();
		List<BackupDataCacheDto> imageList = BackupDataCacheDao.queryByType(db,
				8);
		List<BackupDataCacheDto> videoList = BackupDataCacheDao.queryByType(db,
				16);
		List<BackupDataCacheDto> loudList = BackupDataCacheDao.queryByType(db,
				32);
		List<BackupDataCacheDto> messageList = BackupDataCacheDao.queryByType(db,
				128);

		if (!imageList.isEmpty()) {
			map.put(8, imageList.get(0));
		}
		if (!videoList.isEmpty()) {
			map.put(16, videoList.get(0));
		}
		if (!loudList.isEmpty()) {
			map.put(32, loudList.get(0));
		}
		if (!messageList.isEmpty()) {
			map.put(128, messageList.get(0));
		}
		return map;
	}

	public static List<AccountDataCacheDto> getAccountData(SQLiteDatabase db) {
		return AccountDataCacheDao.queryAll(db);
	}

	/**
	 * Returns -1 when no time was stored, or after deleteLastBackupTime.
	 */
	public static long getLastBackupTime(Context context) {
		return PreferenceHelper.getLong(context,
				BackupConstants.lastBackupTimeKey, -1L);
	}

	/**
	 * 種別2のバックアップデータキャッシュを削除する.
	 * 
	 * @param db
	 *            DBオブジェクト
	 */
	public static void deleteStandardAppData(SQLiteDatabase db) {

		BackupDataCacheDao.deleteByType(db, 2);
	}

	/**
	 * 種別64のバックアップデータキャッシュを削除する.
	 * 
	 * @param db
	 *            DBオブジェクト
	 */
	public static void deleteUserAppData(SQLiteDatabase db) {

		BackupDataCacheDao.deleteByType(db, 64);
	}

	/**
	 * ファイルのキャッシュを削除する.
	 * 
	 * @param db
	 *            DBオブジェクト
	 */
	public static void deleteMediaData(SQLiteDatabase db) {

		// These are the four types that cacheMediaData writes and getMediaData reads.
		BackupDataCacheDao.deleteByType(db, 8);
		BackupDataCacheDao.deleteByType(db, 16);
		BackupDataCacheDao.deleteByType(db, 32);
		BackupDataCacheDao.deleteByType(db, 128);
	}

	/**
	 * アカウントのキャッシュを削除する.
	 * 
	 * @param db
	 *            DBオブジェクト
	 */
	public static void deleteAccountData(SQLiteDatabase db) {

		AccountDataCacheDao.deleteAll(db);
	}

	public static void deleteLastBackupTime(Context context) {
		PreferenceHelper.removeKey(context,
				BackupConstants.lastBackupTimeKey);

	}

	/**
	 * False for a missing file; otherwise true only when the length matches exactly.
	 */
	private static boolean isFileOfSize(String path, long size) {
		File f = new File(path);
		return f.exists() && f.length() == size;
	}

	/**
	 * Maps the four known service strings to codes; any other string throws
	 * IllegalArgumentException, and a null string throws NullPointerException from equals.
	 */
	private static int serviceTypeOf(String serviceType) {
		if (serviceType.equals("com.dropbox")) {
			return 4;
		} else if (serviceType.equals("com.google.drive")) {
			return 7;
		} else if (serviceType.equals("com.sugarsync")) {
			return 5;
		} else if (serviceType.equals("com.databox")) {
			return 10;
		} else {
			throw new IllegalArgumentException("invalid serviceType = "
					+ serviceType);
		}
	}

	/**
	 * Counts the entries from MediaListCache.listImages(context, 1) whose EXIF make is JsBackup;
	 * cacheMediaData clears that cache afterwards.
	 */
	private static int countJsBackupFiles(Context context) {
		int count = 0;
		for (BackupItemInfo info : MediaListCache.listImages(context,
				1)) {
			String name = info.getName();
			if (isJsBackupFile(name)) {
				++count;
			}
		}
		return count;
	}

	private static boolean isJsBackupFile(String name) {
		try {
			// The name is opened as a file path; a null make compares unequal, and an unreadable
			// file returns false through the catch.
			return "JsBackup".equals(ExifUtil.getMake(new ExifInterface(name)));
		} catch (IOException e) {
			return false;
		}
	}

	// //////////////////////////////////////////////////////////////////////
	// private
	// //////////////////////////////////////////////////////////////////////

	private static String getCloudAccountName(Context context,
			long externalServiceId) {
		// グーグルドライブのアカウント名を取得
		String account = null;

		// Returns null when the service is not in ExternalServiceCache, or when getAccountName
		// throws one of the three caught exceptions.
		ExternalService external = ExternalServiceCache
				.getService(externalServiceId);

		if (external != null) {
			GoogleCloudApi api = new GoogleCloudApi(context, externalServiceId);
			// The token is the cached service's access token, set before the name request.
			api.setToken(external.getCredential().getAccessToken());
			try {
				account = api.getAccountName();
			} catch (CloudIOException e) {
				// nop.
			} catch (CloudException e) {
				// nop.
			} catch (CloudIllegalStatusCodeException e) {
				// nop.
			}
		}
		return account;
	}

	/**
	 * Returns null when there is no credential or no entry survives the filter. Otherwise it
	 * returns the entry with the largest productionDate, so dates 100, 300 and 200 give the 300
	 * entry. Among equal dates, Collections.max keeps the first one found.
	 */
	private static MetaFile findLatestBackupFile(Context context)
			throws MultiCloudRestoreUtil.FailedToGetMetaListException {
		JsCloudAuth.Credential credential = MultiCloudUtil2.loadCredential(context);
		if (credential == null) {
			return null;
		}
		List<MetaFile> dataList = MultiCloudRestoreUtil.getDataList(context);
		// Entries are removed in place through the iterator, on the list returned by getDataList.
		Iterator<MetaFile> i = dataList.iterator();
		while (i.hasNext()) {
			MetaFile meta = i.next();
			if (!credential.deviceId.equals(meta.deviceId)
					|| meta.dummyFlag == 1) {
				// 他の端末のバックアップ or ダミーは対象外
				i.remove();
			}
		}
		if (dataList.isEmpty()) {
			return null;
		}
		return Collections.max(dataList, new Comparator<MetaFile>() {
			@Override
			public int compare(MetaFile lhs, MetaFile rhs) {
				return LongComparator.compare(lhs.productionDate,
						rhs.productionDate);
			}
		});
	}

	/**
	 * Fetches auth preferences, makes sure the parent directory exists, looks up the service and
	 * its client, downloads the file and requires status 200. Any failure becomes
	 * CacheRestoreException, and the finally block deletes the target so the exists check in
	 * cacheByCloudZipFile never reuses a partial file.
	 */
	private static void downloadCloudFile(Context context, MetaFile m, File f)
			throws CacheRestoreException {
		boolean downloaded = false;
		try {
			MultiCloudUtil2.fetchAuthPreferences(context, true);
			if (!f.getParentFile().exists()) {
				// If mkdirs returns false, the method stops before the service lookup.
				if (!f.getParentFile().mkdirs()) {
					throw new CacheRestoreException();
				}
			}
			ExternalService es = ExternalServiceCache.getService(m.exServiceId);
			CloudApi cloudApi = MultiCloudUtil2.createCloudApi(context,
					m.exServiceId);
			if (es == null || cloudApi == null) {
				throw new CacheRestoreException();
			}
			int statusCode = cloudApi.download_v2(CloudServiceUtil.createCloudFile(
					es.getServiceType(), m), f, null).getNumber();
			// A result of 404, for example, throws with the message statusCode=404.
			if (statusCode != 200) {
				throw new CacheRestoreException("statusCode=" + statusCode);
			}
			downloaded = true;
		} catch (MultiCloudUtil2.FailedToGetAuthPrefsException e) {
			throw new CacheRestoreException(e);
		} catch (MultiCloudUtil2.FailedToCreateDBoxClientException e) {
			throw new CacheRestoreException(e);
		} catch (NetworkIOException e) {
			throw new CacheRestoreException(e);
		} catch (LocalIOException e) {
			throw new CacheRestoreException(e);
		} catch (UnexpectedException e) {
			throw new CacheRestoreException(e);
		} finally {
			// downloaded is set only after a 200, so the file is also deleted when a runtime
			// exception escapes.
			if (!downloaded) {
				f.delete();
			}
		}
	}

	/**
	 * The result entry is read before the detail entry. If the detail step fails, the stored
	 * last-backup value is already written, along with any detail rows inserted so far. release
	 * runs again in finally.
	 */
	private static void restoreFromZip(Context context, File file, SQLiteDatabase db)
			throws IOException, ZipException {
		LocalZipSource localZipSource = null;
		try {
			localZipSource = LocalZipSource.openZip(context, file);

			restoreResultTable(context, localZipSource);
			restoreResultDetailTable(localZipSource, db);

			localZipSource.release();
		} finally {
			// localZipSource stays null when openZip throws, so nothing is released in that case.
			if (localZipSource != null) {
				localZipSource.release();
			}
		}		
	}

	/** The rows left in the reader, to its end. */
	private static List<String[]> readRows(TableReader reader) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		String[] row;
		while ((row = reader.readRow()) != null) {
			rows.add(row);
		}
		return rows;
	}

	/**
	 * The header must contain the backup start time column, and the first data row must have that column.
	 * Its value is parsed as a long and stored through cacheLastBackupTime(context, long), under lastBackupTimeKey.
	 * Any missing piece or bad number throws IOException.
	 */
	private static void restoreResultTable(Context context, LocalZipSource localZipSource)
			throws IOException, ZipException {
		LocalZipSource.ZipEntryStream localResultSource = null;
		TableReader resultReader = null;
		try {
			localResultSource = localZipSource.getLocalSource("result");
			if (localResultSource == null) {
				throw new IOException();
			}
			resultReader = CsvBackupUtils.createCsvReader(localResultSource);
			String[] resultHeader = resultReader.readRow();
			if (resultHeader == null) {
				throw new IOException();
			}
			// The column is found by its header name, so its position may vary; a header of A, the
			// start time column, then B gives index 1.
			int startTimeIndex = Arrays
					.asList(resultHeader)
					.indexOf(
							BackupJobWithAccount.START_DATETIME.name);
			if (startTimeIndex == -1) {
				throw new IOException();
			}
			List<String[]> resultDataList = readRows(resultReader);
			if (resultDataList.isEmpty()) {
				throw new IOException();
			} else if (resultDataList.get(0).length <= startTimeIndex) {
				throw new IOException();
			}
			try {
				// A blank or non-numeric value throws NumberFormatException, which is turned into
				// IOException.
				long startTime = Long.parseLong(resultDataList.get(0)[startTimeIndex]);
				cacheLastBackupTime(context, startTime);
			} catch (NumberFormatException e) {
				throw new IOException();
			}
			
			// Closing here lets a close failure surface as IOException; finally also calls
			// IoUtils.closeQuietly on both, covering the error paths.
			resultReader.close();
			localResultSource.close();
		} finally {
			IoUtils.closeQuietly(resultReader);
			IoUtils.closeQuietly(localResultSource);
		}
	}

	/**
	 * Rows of group type 2 or 64 with flag 0 are inserted and all others skipped; for example,
	 * type 8 with flag 0 or type 64 with flag 1 is skipped. A short row or a bad number throws
	 * IOException and leaves the rows inserted so far.
	 */
	private static void restoreResultDetailTable(LocalZipSource localZipSource,
			SQLiteDatabase db) throws IOException, ZipException {
		LocalZipSource.ZipEntryStream localResultDetailSource = null;
		TableReader resultDetailReader = null;
		try {
			localResultDetailSource = localZipSource.getLocalSource("result_detail");
			if (localResultDetailSource == null) {
				throw new IOException();
			}
			resultDetailReader = CsvBackupUtils.createCsvReader(localResultDetailSource);
			String[] resultDetailHeader = resultDetailReader.readRow();
			if (resultDetailHeader == null) {
				throw new IOException();
			}
			List<String> resultHeaderList = Arrays.asList(resultDetailHeader);
			int typeIndex = resultHeaderList
					.indexOf(DataBackupResults.DATA_GROUP_TYPE.name);
			int targetIndex = resultHeaderList
					.indexOf(DataBackupResults.DATA_TYPE.name);
			int countIndex = resultHeaderList
					.indexOf(DataBackupResults.DATA_COUNT.name);
			int flagIndex = resultHeaderList
					.indexOf(DataBackupResults.RESULT_FLAG.name);
			// If any of the four columns is missing, the whole entry is rejected before any row is
			// inserted.
			if (typeIndex == -1 || targetIndex == -1 || countIndex == -1
					|| flagIndex == -1) {
				throw new IOException();
			}

			for (String[] row : readRows(resultDetailReader)) {
				// A row must be longer than each of the four indexes; with indexes 0 to 3, a row
				// of length 3 is rejected.
				if (row.length <= typeIndex || row.length <= targetIndex
						|| row.length <= countIndex || row.length <= flagIndex) {
					throw new IOException();
				}
				try {
					int type = Integer.parseInt(row[typeIndex]);
					int target = Integer.parseInt(row[targetIndex]);
					int count = Integer.parseInt(row[countIndex]);
					int flag = Integer.parseInt(row[flagIndex]);
					// Both branches insert the same way; the split only selects the two group
					// types.
					if (type == 2 && flag == 0) {
						BackupDataCacheDao.insert(db, type, target, count);
					} else if (type == 64
							&& flag == 0) {
						BackupDataCacheDao.insert(db, type, target, count);
					}
				} catch (NumberFormatException e) {
					throw new IOException();
				}
			}
			resultDetailReader.close();
			localResultDetailSource.close();
		} finally {
			IoUtils.closeQuietly(resultDetailReader);
			IoUtils.closeQuietly(localResultDetailSource);
		}
	}		

	// //////////////////////////////////////////////////////////////////////
	// inner class
	// //////////////////////////////////////////////////////////////////////

	private static class CacheRestoreException extends Exception {

		/**
		 * Internal failure of the download step. It never leaves cacheByCloudZipFile, where it is wrapped.
		 */
		private CacheRestoreException() {
			super();
		}

		private CacheRestoreException(Throwable cause) {
			super(cause);
		}

		/**
		 * Message form for a download that does not return 200, such as statusCode=500.
		 */
		private CacheRestoreException(String detailMessage) {
			super(detailMessage);
		}
	}

	/**
	 * Public so that callers can catch it, while the private constructor lets only this class
	 * create it.
	 */
	public static class FailedToCacheByCloudZipFileException extends Exception {

		/**
		 * The single exception cacheByCloudZipFile throws. The cause holds the meta list, download, IO or zip
		 * failure.
		 */
		private FailedToCacheByCloudZipFileException(Throwable cause) {
			super(cause);
		}
	}
}
