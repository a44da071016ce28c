/*
 * Downloads a remote backup archive into the file given by getJs3Directory, scans it, and prepares
 * the restore screen. setHash starts a new session by resetting uid, transaction id and user
 * token. A download method then stores the transaction id and, for the token path, the token.
 * scanBackup reads the archive, records its uid and rebuilds every t_restore_* table in one
 * transaction. createRestoreIntent must follow a successful scan: it computes contact and calendar
 * restore patterns from those tables and the device's accounts, writes them with
 * RestorePatternWriter, and packs uid, hash, transaction id and token into an Intent for
 * RestoreStartupActivity.
 */
package jp.co.milarix.backup.ui.activities.js3;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.LocalBackupFileScanner;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.product.BackupChunk;
import jp.co.milarix.backup.api.product.CatalogDto;
import jp.co.milarix.backup.dao.RestoreBackupMediaFileDao;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.dto.RestorePatternDto;
import jp.co.milarix.backup.process.media.columns.ContentTableMapper;
import jp.co.milarix.backup.schema.BackupJobWithAccount;
import jp.co.milarix.backup.schema.DataBackupResults;
import jp.co.milarix.backup.schema.DataGroupTable;
import jp.co.milarix.backup.schema.DocumentEntryTable;
import jp.co.milarix.backup.schema.FileEntryTable;
import jp.co.milarix.backup.schema.ItemEntryTable;
import jp.co.milarix.backup.schema.MediaEntryTable;
import jp.co.milarix.backup.schema.PackageEntryTable;
import jp.co.milarix.backup.schema.PackageSummaryTable;
import jp.co.milarix.backup.ui.activities.RestoreStartupActivity;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.FileHashUtil.ZipFileBrokenException;
import jp.co.milarix.backup.util.LocalZipSource;
import jp.co.milarix.backup.util.ResourceLabelProvider;
import jp.co.milarix.backup.util.RestorePatternWriter;
import jp.co.milarix.common.SyncAccountHelper;

/**
 * Relies on members inherited from JS3Model: context, getChargeApi, getDeviceId, getChargeId,
 * getString2, hashSha256, clearAllChargeData and getJs3Directory. All downloads and scans share
 * the single archive file returned by getJs3Directory.
 */
public class JS3RestoreModel extends JS3Model {
	
	/**
	 * Set by scanBackup from the scanned metadata and cleared by setHash. It filters
	 * t_history_detail and t_history and is sent as the uid extra, so it is null until a scan
	 * succeeds.
	 */
	private String uid;
	/**
	 * Fetched once per instance with getDatabase(true). Every read and write in this class,
	 * including the restore transactions, goes through this helper.
	 */
	private final InternalBackupDatabase dbHelper = BackupDbOpenHelper.getDatabase(true);
	
	private boolean running;

	/**
	 * Backup key for the server. downloadZip sends it unchanged; downloadBackup and
	 * downloadZipForTransaction first remove every ",true" substring.
	 */
	private String hash;
	
	/**
	 * A Long rather than a long, so that null can mean no successful transactional download yet.
	 * createRestoreIntent adds the extra only when it is non-null.
	 */
	private Long transactionId = null;
	private String userToken;
	
	/**
	 * Clearing uid, transaction id and token here keeps values from a previous backup from
	 * reaching createRestoreIntent for the new hash.
	 */
	public void setHash(String hash) {
		transactionId = null;
		uid = null;
		this.hash = hash;
		userToken = null;
	}

	/**
	 * The plain password never reaches the server; only the result of hashSha256 is sent. The hash
	 * field must be set first, because a null hash throws NullPointerException at replace. No
	 * field of this model is changed.
	 */
	public CatalogDto downloadBackup(String password) throws IOException {
		password = hashSha256(password);
		return getChargeApi().downloadDataList(
				getDeviceId(), 
				hash.replace(",true", ""),
				password);
	}

	/**
	 * Returns the server's backup list for this device and charge id. An auth-required response
	 * first wipes the local charge data through clearAllChargeData, then surfaces as
	 * JS3ChargeAccountDeletedException, so callers handle a lost charge account as a single
	 * exception type.
	 */
	public List<CatalogDto> clearTempChargeAccount() throws IOException, JS3ChargeAccountDeletedException {
		try {
			List<CatalogDto> dataList = getChargeApi().fetchBackupList(getDeviceId(), getChargeId());
			return dataList;
		} catch (JS3AuthRequiredException e) {
			clearAllChargeData();
			throw new JS3ChargeAccountDeletedException(e);
		}
	}

	/**
	 * Uses the modified time of data/metadata.csv inside the downloaded archive, formatted with
	 * the localized pattern in the default locale. When the archive cannot be read, the timestamp
	 * is -1, so the text shows one millisecond before the epoch in the local time zone.
	 */
	public String getBackupDateText() {
		File zip = getJs3Directory();
		long timestamp = readBackupTimestamp(zip, BackupApplication.archivePassword);
		SimpleDateFormat sdf = new SimpleDateFormat(getString2(R.string.format_file_timestamp), Locale.getDefault());
		return sdf.format(new Date(timestamp));
	}
	
	/**
	 * Any failure while opening or reading the archive becomes -1 instead of an exception. The
	 * source is always terminated in finally, and errors from terminate are swallowed so they
	 * cannot replace the returned value.
	 */
	private long readBackupTimestamp(File zip, String password) {
		LocalZipSource source = null;
		try {
			source = LocalZipSource.openZipWithPassword(context, zip, password);
			long timestamp = source.getEntryInfo("data/metadata.csv").getModifiedTime();
			return timestamp;
		} catch (Exception e) {
			return -1;
		} finally {
			if (source != null) {
				try {
					source.terminate();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Fetches a fresh transaction key on every attempt. The result of createFile is ignored here,
	 * and the transaction key is not stored, so createRestoreIntent gets no transaction extra from
	 * this path. Other IOExceptions pass straight out without any retry.
	 */
	public void downloadZip() throws IOException, ZipFileBrokenException {
		if (hash == null) {
			throw new IllegalStateException("mHash=null");
		}
		File destFile = getJs3Directory();
		createFile(destFile);
		// At most two attempts. If attempt 0 throws ZipFileBrokenException, the loop continues. If
		// attempt 1 also throws it, the condition retry >= 1 holds and the exception is rethrown.
		for (int retry=0; retry<2; retry++) {
			try {
				long transaction = getChargeApi().fetchTransactionKey(getDeviceId());
				getChargeApi().downloadData(transaction, destFile, getDeviceId(), 
						hash, null);
				return;
			} catch (ZipFileBrokenException e) {
				if (retry >= 1) {
					Log.d("JS3RestoreModel", "zip file is broken -> exceed retry limit -> error");
					throw e;
				}
				Log.d("JS3RestoreModel", "zip file is broken -> retry");
				// ファイルが壊れている場合は 1 回まで再トライしてみる。
				continue;
			}
		}
	}

	/**
	 * Same retry scheme as downloadZip, but it sends the hash with ",true" removed through
	 * downloadChargeData. The transaction key is stored only after a download succeeds, so a
	 * failed run leaves transactionId unchanged.
	 */
	public void downloadZipForTransaction() throws IOException, ZipFileBrokenException {
		if (hash == null) {
			throw new IllegalStateException("mHash=null");
		}
		File destFile = getJs3Directory();
		// createFile also returns false when the file already exists, and the parent then exists
		// too, so the download goes ahead and reuses the file. The method stops only when nothing
		// could be created and the parent directory is missing.
		if (!createFile(destFile) && !destFile.getParentFile().exists())
			throw new IOException("cannot create file");
		for (int retry=0; retry<2; retry++) {
			try {
				long transaction = getChargeApi().fetchTransactionKey(getDeviceId());
				getChargeApi().downloadChargeData(transaction, destFile, getDeviceId(), 
						hash.replace(",true", ""), null, null, null, null);
				transactionId = transaction;
				break;
			} catch (ZipFileBrokenException e) {
				if (retry >= 1) {
					Log.d("JS3RestoreModel", "zip file is broken -> exceed retry limit -> error");
					throw e;
				}
				Log.d("JS3RestoreModel", "zip file is broken -> retry");
				// ファイルが壊れている場合は 1 回まで再トライしてみる。
				continue;
			}
		}
	}
	
	/**
	 * Downloads by the given earlier transaction id and user token plus the charge id instead of
	 * by hash. On success it stores the newly fetched transaction key, not the argument, together
	 * with the token. An auth error clears charge data and ends the method at once, with no retry.
	 */
	public void downloadWithToken(Long transactionId, String userToken) throws IOException, JS3ChargeAccountDeletedException, ZipFileBrokenException {
		File destFile = getJs3Directory();
		if (!createFile(destFile) && !destFile.getParentFile().exists())
			throw new IOException("cannot create file");
		for (int retry=0; retry<2; retry++) {
			try {
				long transaction = getChargeApi().fetchTransactionKey(getDeviceId());
				getChargeApi().downloadChargeData(transaction, destFile, getDeviceId(), 
						null, transactionId, userToken, getChargeId(), null);
				// The qualified names are needed because the parameters transactionId and
				// userToken shadow the fields of the same names.
				JS3RestoreModel.this.transactionId = transaction;
				JS3RestoreModel.this.userToken = userToken;
				break;
			} catch (JS3AuthRequiredException e) {
				clearAllChargeData();
				throw new JS3ChargeAccountDeletedException(e);
			} catch (ZipFileBrokenException e) {
				if (retry >= 1) {
					Log.d("JS3RestoreModel", "zip file is broken -> exceed retry limit -> error");
					throw e;
				}
				Log.d("JS3RestoreModel", "zip file is broken -> retry");
				// ファイルが壊れている場合は 1 回まで再トライしてみる。
				continue;
			}
		}
	}

	/**
	 * Returns true only when the file was absent and both mkdirs and createNewFile succeeded.
	 * File.mkdirs returns false when the directory already exists, so a missing file in an
	 * existing directory also yields false and is not created. Callers must therefore check the
	 * parent directory themselves.
	 */
	private boolean createFile(File file) throws IOException {
		if (!file.exists()) {
			File parentDir = file.getParentFile();
			if (parentDir.mkdirs() && file.createNewFile()) {
                return true;
			}
		}
		return false;
	}
	
	/**
	 * Empties the seven summary tables that queryRestoreItems reads, and every detail media-file
	 * row. It runs inside scanBackup's transaction, so a later failure there rolls these deletes
	 * back.
	 */
	private void clearRestoreTables(SQLiteDatabase db) {
		// 情報系
		db.execSQL("DELETE FROM t_restore_standard_app_data");
		db.execSQL("DELETE FROM t_restore_user_app_data");
		db.execSQL("DELETE FROM t_restore_user_application");
		db.execSQL("DELETE FROM t_restore_image");
		db.execSQL("DELETE FROM t_restore_audio");
		db.execSQL("DELETE FROM t_restore_video");
		db.execSQL("DELETE FROM t_restore_document");

		// 詳細系
		RestoreBackupMediaFileDao.deleteAllRestoreBackupMediaFiles(db);
	}
	
	/**
	 * Copies rows of t_history_detail for this uid with group type 2 and a result flag other than
	 * 2 into t_restore_standard_app_data, in id order. Each copied row is marked selected and
	 * present and gets its label from the data type. Cursor indexes 1 and 2 follow the projection
	 * order: data type, then count.
	 */
	private void insertStandardAppData(SQLiteDatabase db, String uid) {
		ResourceLabelProvider provider = new ResourceLabelProvider(context);

		Cursor cur = null;
		try {
			cur = db.query(
					"t_history_detail",
					new String[]{
							DataBackupResults.ID.name,
							DataBackupResults.DATA_TYPE.name,
							DataBackupResults.DATA_COUNT.name,
					},
					DataBackupResults.UID + " = ? AND "
					+ DataBackupResults.DATA_GROUP_TYPE.name + " = ? AND "
					+ DataBackupResults.RESULT_FLAG.name + " <> ? ",
					new String[]{
							uid,
							Integer.toString(2),
							String.valueOf(2)
					},
					null, null, DataBackupResults.ID.name);
			for (boolean hasNext = cur.moveToFirst(); hasNext; hasNext = cur.moveToNext()) {
				ContentValues cv = new ContentValues();
				cv.put(DataGroupTable.dataType.name, cur.getInt(1));
				cv.put(DataGroupTable.displayName.name, 
						provider.getSystemAppLabel(cur.getInt(1)));
				cv.put(DataGroupTable.dataCount.name, cur.getInt(2));
				cv.put(DataGroupTable.selectedFlag.name, 1);
				cv.put(DataGroupTable.entryExists.name, 1);
				// SQLiteDatabase.insert returns -1 on failure. The RuntimeException aborts
				// scanBackup's transaction, so the restore tables keep their previous contents.
				if (db.insert("t_restore_standard_app_data", null, cv) < 1) {
					throw new RuntimeException(getString2(R.string.message_failed_to_load_backup_detail));
				}
			}
		} finally {
			if (cur != null) cur.close();
		}
	}
	
	/**
	 * Writes one detail row per chunk. The chunk fields are passed by position, so their order
	 * must match the DAO's parameter list.
	 */
	private void insertEntries(SQLiteDatabase db, List<BackupChunk> chunks) {
		for (BackupChunk chunk : chunks) {
			RestoreBackupMediaFileDao.insertRestoreBackupMediaFile(
					db, chunk.backupMediaFileId, chunk.localPath, chunk.fileType, chunk.fileName, chunk.productionDate, chunk.fileSize, chunk.contentType, 
					chunk.fileHash, chunk.thumbnailData, chunk.metaData1, chunk.metaData2, chunk.metaData3, chunk.metaData4, chunk.metaData5, chunk.metaData6,
					chunk.metaData7, chunk.metaData8, chunk.metaData9, chunk.metaData10, chunk.deleteFlag, chunk.backupMediaUri, chunk.directFlag, chunk.restFromId);
		}
	}
	
	/**
	 * The listener hands over the given password on the first request only. Any later request is
	 * treated as a rejected password and cancelled. A scan result of 0 then means false after a
	 * cancel, or a RuntimeException otherwise. On success, the tables are rebuilt and optional
	 * entries are deduplicated before insertion.
	 */
	public boolean scanBackup(String password, List<BackupChunk> optionalEntries) {
		 // One-element arrays let the anonymous listener change flags that the enclosing method
		 // reads afterwards, since captured locals must be effectively final.
		 final boolean[] passwordGiven = { false };
		 final boolean[] cancelled = { false };
		 LocalBackupFileScanner scanner = new LocalBackupFileScanner(
				 new LocalBackupFileScanner.PasswordListener() {
					@Override
					public void requestPassword(PasswordCallback callback) {
						if (!passwordGiven[0]) {
							passwordGiven[0] = true;
							callback.onPassword(password);
						} else {
							cancelled[0] = true;
							callback.onCancel();
						}
					}
				 });
        if (scanner.scan(context, getJs3Directory(), dbHelper.getReadableDatabase(), 1) == 0) {
        	if (!cancelled[0]) {
        		throw new RuntimeException("may be broken");
        	} else {
        		return false;
        	}
        } else {
        	// uid is stored before the table writes because insertStandardAppData filters by it
        	// and createRestoreIntent sends it later.
        	uid = scanner.metadata.getUid();
		     SQLiteDatabase db = dbHelper.getWritableDatabase();
		     // The clear and all inserts commit together. Any exception skips
		     // setTransactionSuccessful, so endTransaction rolls everything back.
		     db.beginTransaction();
		     try {
		    	 clearRestoreTables(db);
		    	 insertStandardAppData(db, uid);
		    	 if (optionalEntries != null) {
		    		 insertEntries(db, removeOlderDuplicates(optionalEntries));
		    	 }
		    	 db.setTransactionSuccessful();
		     } finally {
		    	 db.endTransaction();
		     }
        }
        return true;
	}

	/**
	 * Sorts the caller's list in place by localPath, then by descending sequence number, so the
	 * newest copy of each path comes first. It keeps the first entry per path whose deleteFlag is
	 * not 1. Example: a_002 (deleted) and a_001 for one path sort as a_002, a_001. The first is
	 * skipped and prevName does not advance, so a_001 is kept.
	 */
	private static List<BackupChunk> removeOlderDuplicates(List<BackupChunk> optionalEntries) {
		Collections.sort(optionalEntries, new Comparator<BackupChunk>() {
			@Override
			public int compare(BackupChunk lhs, BackupChunk rhs) {
				int compare = lhs.localPath.compareTo(rhs.localPath);
				if (compare == 0) {
					// The arguments are swapped, rhs before lhs, to make the sequence order
					// descending.
					compare = parseSequence(rhs.fileName).compareTo(parseSequence(lhs.fileName));
				}
				return compare;
			}
			
			// 最後の '_' の後ろ 3 桁を連番として取り出す
			private Integer parseSequence(String fileName) {
				// Reads the three characters after the last underscore. For example,
				// "IMG_20_005.jpg" gives "005", which is 5. A name with no underscore throws
				// RuntimeException, fewer than three characters after it throw
				// StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
				int renameSeparatorIndex = fileName.lastIndexOf('_');
				if (renameSeparatorIndex == -1) {
					throw new RuntimeException("renameSeparatorIndex not found");
				}
				return Integer.parseInt(fileName.substring(
						renameSeparatorIndex + 1, 
						renameSeparatorIndex + 1 + 3));
			}
			
		});
		String prevName = null;
		List<BackupChunk> newList = new ArrayList<BackupChunk>();
		for (BackupChunk e : optionalEntries) {
			if (e.deleteFlag == 1) {
				continue;
			} else {
				if (e.localPath.equals(prevName)) {
					// 2つ目以降は無視
					continue;
				}
			}
			newList.add(e);
			prevName = e.localPath;
		}
		return newList;
	}

	/**
	 * Must run after scanBackup, because uid and the restore tables come from the scan. It
	 * rewrites the stored restore patterns against the accounts on the device at this moment,
	 * before building the Intent. hash, transaction id and token are added only when non-null.
	 */
	public Intent createRestoreIntent() {
		Intent intent = new Intent(context,
				RestoreStartupActivity.class);
		intent.putExtra("jp.co.milarix.backup.ApkRestoreActivity_uid",
				uid);
		ArrayList<RestorePatternDto> rpdtoList = buildRestorePatterns(getAccounts2());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		RestorePatternWriter.rewrite(db, rpdtoList);
		
		intent.putExtra("extra_easy_transfer", true);
		if (hash != null) {
			intent.putExtra(RestoreStartupActivity.EXTRA_HASH_KEY, hash);
		}
		if (transactionId != null) {
			intent.putExtra("extra_transaction", transactionId);
		}
		if (userToken != null) {
			intent.putExtra("extra_user_token", userToken);
		}
		return intent;
	}
	
	/**
	 * Copies every account visible through AccountManager, of any type, into a mutable list.
	 */
	private List<Account> getAccounts2() {
		List<Account> accounts = new ArrayList<Account>();
		Collections.addAll(accounts, AccountManager.get(context)
				.getAccounts());
		return accounts;
	}
	
	/**
	 * A first pass over the merged cursor sets hasContacts or hasCalendar when a selected row with
	 * a non-zero count exists. It uses column indexes 1 group_type, 2 data_type, 4 selected and 6
	 * data_count from queryRestoreItems. If neither is set, it returns null. Otherwise it reads
	 * patterns from the app-data archive and assigns each pattern a restorePattern value.
	 */
	private ArrayList<RestorePatternDto> buildRestorePatterns(List<Account> accounts) {
		boolean hasContacts = false;
		boolean hasCalendar = false;
		MergeCursor cur = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			cur = queryRestoreItems(db);
			if (cur.moveToFirst()) {
				do {
					int groupType = cur.getInt(1);
					int dataType = cur.getInt(2);
					// Header rows from queryRestoreItems carry data_type 0, so only real rows with
					// data type 1 or 9 can set these flags.
					if (groupType == 1 && dataType == 1) {
						boolean selected = cur.getInt(4)==1;
						int dataCount = cur.getInt(6);
						if (selected && dataCount != 0) {
							hasContacts = true;
						}
					}
					if (groupType == 1 && dataType == 9) {
						boolean selected = cur.getInt(4)==1;
						int dataCount = cur.getInt(6);
						if (selected && dataCount != 0) {
							hasCalendar = true;
						}
					}
				} while (cur.moveToNext());
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		if (!hasContacts && !hasCalendar) {
			return null;
		}

		ArrayList<RestorePatternDto> rpdtoList = new ArrayList<RestorePatternDto>();
		LocalZipSource source = null;
		try {
			// If no history row exists, hdto is null and the dereference below throws. The catch
			// logs it, and the method goes on with an empty list.
			HistoryDto hdto = queryHistory(db, uid);

			ContentTableMapper mapper = new ContentTableMapper();
			// Only the part of the stored file name before the first colon is used. For example,
			// "x.zip:extra" gives "x.zip".
			File file = BackupUtils.getAppDataZipFile(hdto.storageType,
					hdto.fileName.split(":")[0]);
			source = LocalZipSource.openZipWithPassword(
					context, file, BackupApplication.archivePassword);

			if (hasContacts) {
				List<RestorePatternDto> rawContactsPatterns = mapper
						.readRawContactPatterns(source);
				rpdtoList.addAll(rawContactsPatterns);
			}
			if (hasCalendar) {
				List<RestorePatternDto> calEventPatterns = mapper
						.readCalendarEventPatterns(source);
				rpdtoList.addAll(calEventPatterns);
			}
			// Any exception in this block is logged and swallowed. Patterns already added stay in
			// the list and still get a restorePattern below.
			source.release();
		} catch (Exception e) {
			Log.e("JS3RestoreModel", "", e);
		} finally {
			if (source != null) {
				try {
					source.terminate();
				} catch (IOException e) {
				}
			}
		}

		// A syncable account type that does not match isGoogleAccount gives 4. Otherwise the
		// account name is looked up on the device. For a match, isGoogleAccount gives 4 with auto
		// sync on and 3 without, and any other account gives 2. A name not on the device gives 1,
		// and so does a syncable account that matches isGoogleAccount but is absent.
		for (RestorePatternDto rpdto : rpdtoList) {
			String accountType = rpdto.accountType;
			String accountName = rpdto.accountName;
			boolean syncable = hasSyncAccount(
					rpdto.type == 1,
					accountType);
			if (syncable && !isGoogleAccount(accountType, accountName)) {
				rpdto.restorePattern = 4;
				continue;
			}
			if (containsAccount(accounts, accountName)) {
				if (isGoogleAccount(accountType, accountName)) {
					if (isAutoSyncEnabled(
							rpdto.type == 1,
							accountName, accountType)) {
						rpdto.restorePattern = 4;
					} else {
						rpdto.restorePattern = 3;
					}
				} else {
					rpdto.restorePattern = 2;
				}
			} else {
				rpdto.restorePattern = 1;
			}
		}
		return rpdtoList;
	}

	/**
	 * Builds one nine-column list from seven tables. Each table's query fits the same column
	 * order, with a constant group type (1, 6, 2, 3, 4, 5 or 7) and row_type 2. Each non-empty
	 * table is preceded by a header row with row_type 1, data_type 0, selected 1 and a label. Only
	 * the first two tables fill data_count; the rest fill size.
	 */
	private MergeCursor queryRestoreItems(SQLiteDatabase db) {
		String[] columns = { "_id", "group_type", "data_type", "row_type",
				"selected", "display_name", "data_count", "size", "error" };
		List<Cursor> curs = new ArrayList<Cursor>();
		
		Cursor stdCur = null;
		Cursor uasCur = null;
		Cursor uapkCur = null;
		Cursor imCur = null;
		Cursor acCur = null;
		Cursor vdoCur = null;
		Cursor docCur = null;
		
		try {
			stdCur = db.rawQuery(
					"SELECT " + DataGroupTable.id.name + ", 1, "
							+ DataGroupTable.dataType.name + ", 2, "
							+ DataGroupTable.selectedFlag.name + ", "
							+ DataGroupTable.displayName.name + ", "
							+ DataGroupTable.dataCount.name + ", null ,"
							+ DataGroupTable.entryExists.name
							+ "  FROM t_restore_standard_app_data ORDER BY "
							+ DataGroupTable.id.name, null);

			if (stdCur.getCount() > 0) {
				MatrixCursor stdHeader = new MatrixCursor(columns);
				try {
					stdHeader.addRow(new Object[] {
							1, 1, 0, 1, 1,
							getString2(R.string.label_system_app_data), null, null,
							null,
							});
					curs.add(stdHeader);
					curs.add(stdCur);
				} finally {
					stdHeader.close();
				}
			}

			uasCur = db.rawQuery(
					"SELECT " + PackageSummaryTable.id.name
							+ ", 6, 0 ,2, "
							+ PackageSummaryTable.selectedFlag.name
							+ ", "
							+ PackageSummaryTable.displayName.name
							+ ", "
							+ PackageSummaryTable.dataCount
							+ ", null, "
							+ PackageSummaryTable.entryExists.name
							+ "  FROM t_restore_user_app_data ORDER BY "
							+ PackageSummaryTable.id.name,
					null);

			if (uasCur.getCount() > 0) {
				MatrixCursor uaHeader = new MatrixCursor(columns);
				try {
					uaHeader.addRow(new Object[] {
							1, 6, 0, 1, 1,
							getString2(R.string.label_user_app_data), null, null,
							null
							});
					curs.add(uaHeader);
					curs.add(uasCur);
				} finally {
					uaHeader.close();
				}
			}

			uapkCur = db.rawQuery(
					"SELECT " + PackageEntryTable.id.name
							+ ", 2, 0 ,2, "
							+ PackageEntryTable.selectedFlag.name
							+ ", "
							+ PackageEntryTable.displayName.name
							+ ", null, "
							+ PackageEntryTable.size.name
							+ ", "
							+ PackageEntryTable.entryExists.name
							+ "  FROM t_restore_user_application ORDER BY "
							+ PackageEntryTable.id.name,
					null);

			if (uapkCur.getCount() > 0) {
				MatrixCursor uapkHeader = new MatrixCursor(columns);
				try {
					uapkHeader
							.addRow(new Object[] {
									1, 2, 0, 1,
									1,
									getString2(R.string.label_user_application),
									null, null, null });
					curs.add(uapkHeader);
					curs.add(uapkCur);
				} finally {
					uapkHeader.close();
				}
			}

			imCur = db.rawQuery(
							"SELECT " + ItemEntryTable.id.name
									+ ", 3, 0 ,2, "
									+ ItemEntryTable.selectedFlag.name + ", "
									+ ItemEntryTable.displayName.name + ", null, "
									+ ItemEntryTable.size.name + ","
									+ ItemEntryTable.entryExists.name
									+ "  FROM t_restore_image ORDER BY "
									+ ItemEntryTable.id.name, null);
				
			if (imCur.getCount() > 0) {
				MatrixCursor imHeader = new MatrixCursor(columns);
				try {
					imHeader.addRow(new Object[] {
							1, 3, 0, 1, 1,
							getString2(R.string.label_image_data),
							null, null, null });
					curs.add(imHeader);
					curs.add(imCur);
				} finally {
					imHeader.close();
				}
			}

			acCur = db.rawQuery(
							"SELECT " + MediaEntryTable.id.name
									+ ", 4, 0 ,2, "
									+ MediaEntryTable.selectedFlag.name + ", "
									+ MediaEntryTable.displayName.name
									+ ", null, "
									+ MediaEntryTable.size.name
									+ ", "
									+ MediaEntryTable.entryExists.name
									+ "  FROM t_restore_audio ORDER BY "
									+ MediaEntryTable.id.name,
							null);
			if (acCur.getCount() > 0) {
				MatrixCursor acHeader = new MatrixCursor(columns);
				try {
					acHeader.addRow(new Object[] {
							1, 4, 0, 1, 1,
							getString2(R.string.label_audio_data), null,
							null, null });
					curs.add(acHeader);
					curs.add(acCur);
				} finally {
					acHeader.close();
				}
			}

			vdoCur = db.rawQuery(
					"SELECT " + FileEntryTable.id.name
							+ ", 5, 0 ,2, "
							+ FileEntryTable.selectedFlag.name + ", "
							+ FileEntryTable.displayName.name + ", null, "
							+ FileEntryTable.size.name + ", "
							+ FileEntryTable.entryExists.name
							+ "  FROM t_restore_video"
							+ " ORDER BY " + FileEntryTable.id.name, null);

			if (vdoCur.getCount() > 0) {
				MatrixCursor vdoHeader = new MatrixCursor(columns);
				try {
					vdoHeader.addRow(new Object[] {
							1, 5, 0, 1, 1,
							getString2(R.string.label_video_data), null,
							null, null });
					curs.add(vdoHeader);
					curs.add(vdoCur);
				} finally {
					vdoHeader.close();
				}
			}
			
			// ドキュメントデータ
			docCur =  db.rawQuery(
									"SELECT " + DocumentEntryTable.id.name
											+ ", 7, 0 ,2, "
											+ DocumentEntryTable.selectedFlag.name + ", "
											+ DocumentEntryTable.displayName.name + ", null, "
											+ DocumentEntryTable.size.name + ", "
											+ DocumentEntryTable.entryExists.name
											+ "  FROM t_restore_document"
											+ " ORDER BY " + DocumentEntryTable.id.name, null);

			if (docCur.getCount() > 0) {
				MatrixCursor docHeader = new MatrixCursor(columns);
				try {
					docHeader.addRow(new Object[] {
							1, 7, 0, 1, 1,
							getString2(R.string.label_document_data), null,
							null, null });
					curs.add(docHeader);
					curs.add(docCur);
				} finally {
					docHeader.close();
				}
			}
			
			// The caller owns the returned MergeCursor, and closing it closes the cursors merged
			// into it.
			MergeCursor cur = new MergeCursor(
					curs.toArray(new Cursor[curs.size()]));
			return cur;
		} finally {
			// 0件のカーソルはマージしていないためここで閉じる
			if (stdCur != null && stdCur.getCount() == 0) {
				stdCur.close();
			}
			if (uasCur != null && uasCur.getCount() == 0) {
				uasCur.close();
			}
			if (uapkCur != null && uapkCur.getCount() == 0) {
				uapkCur.close();
			}
			if (imCur != null && imCur.getCount() == 0) {
				imCur.close();
			}
			if (acCur != null && acCur.getCount() == 0) {
				acCur.close();
			}
			if (vdoCur != null && vdoCur.getCount() == 0) {
				vdoCur.close();
			}
			if (docCur != null && docCur.getCount() == 0) {
				docCur.close();
			}
		}
	}
	
	/**
	 * Maps the first t_history row for the uid into a HistoryDto, reading columns by their
	 * projection position. Returns null when no row matches.
	 */
	private HistoryDto queryHistory(SQLiteDatabase db, String uid) {
		Cursor cur = null;
		try {
			cur = db
					.query("t_history",
							new String[] { BackupJobWithAccount.ID.name,
									BackupJobWithAccount.UID.name,
									BackupJobWithAccount.STORAGE_TYPE.name,
									BackupJobWithAccount.BACKUP_TYPE.name,
		 							BackupJobWithAccount.FILE_NAME.name,
									BackupJobWithAccount.FILE_SIZE.name,
									BackupJobWithAccount.START_DATETIME.name,
									BackupJobWithAccount.ELAPSED_TIME.name,
									BackupJobWithAccount.RESULT_FLAG.name,
									BackupJobWithAccount.RESULT_MESSAGE.name,
									BackupJobWithAccount.FILE_EXIST_FLAG.name, },
							BackupJobWithAccount.UID.name + " = ?",
							new String[] { uid },
							null, null, null);
			if (cur.moveToFirst()) {
				HistoryDto hdto = new HistoryDto();
				hdto.id = cur.getLong(0);
				hdto.uid = cur.getString(1);
				hdto.storageType = cur.getInt(2);
				hdto.backupType = cur.getInt(3);
				hdto.fileName = cur.getString(4);
				hdto.fileSize = cur.getLong(5);
				hdto.startDatetime = cur.getLong(6);
				hdto.elapsedTime = cur.getLong(7);
				hdto.resultFlag = cur.getInt(8);
				hdto.resultMessage = cur.getString(9);
				return hdto;
			}
			return null;
		} finally {
			if (cur != null) cur.close();
		}
	}

	/**
	 * The application context is used so the sync helpers do not hold on to the component context.
	 */
	private Context getContext() {
		return context.getApplicationContext();
	}

	/**
	 * The caller passes rpdto.type == 1 as the flag. True checks the contacts authority; false
	 * checks the calendar authority.
	 */
	private boolean hasSyncAccount(boolean isCal, String accountType) {
		return isCal ? 
			new SyncAccountHelper(getContext()).isSyncable("com.android.contacts", accountType) :
			new SyncAccountHelper(getContext()).isSyncable("com.android.calendar", accountType);
	}

	private boolean isGoogleAccount(String accountType, String name) {
		if (!TextUtils.isEmpty(accountType)
				&& accountType.endsWith("com.google")) {
			if (!TextUtils.isEmpty(name) && name.endsWith("@gmail.com")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches on account name only; the account type is not compared. A null or empty list gives
	 * false.
	 */
	private boolean containsAccount(List<Account> accounts, String name) {
		if (accounts == null) {
			return false;
		}
		if (accounts.size() == 0) {
			return false;
		}
		for (Account account : accounts) {
			if (account.name.equals(name)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True only when global auto sync and this account's auto sync for the chosen authority are
	 * both on. A true flag selects the contacts authority.
	 */
	private boolean isAutoSyncEnabled(boolean isCal, String name, String accountType) {
		if (isCal) {
			Account account = new Account(name, accountType);
			if (ContentResolver.getMasterSyncAutomatically()
					&& ContentResolver.getSyncAutomatically(account, "com.android.contacts")) {
				return true;
			} else {
				return false;
			}
		} else {
			Account account = new Account(name, accountType);
			if (ContentResolver.getMasterSyncAutomatically()
					&& ContentResolver.getSyncAutomatically(account, "com.android.calendar")) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Bits 0 to 4 of excludes remove detail rows of groups 8, 16, 32, 128 and 256, in that order.
	 * Higher bits are ignored. All deletes commit in one transaction, so any failure removes none
	 * of them.
	 */
	public void applyRestoreFlags(BitSet excludes) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			if (excludes.get(0)) {
				RestoreBackupMediaFileDao.deleteRestoreBackupMediaFilesByGroup(db, 8);
			}
			if (excludes.get(1)) {
				RestoreBackupMediaFileDao.deleteRestoreBackupMediaFilesByGroup(db, 16);
			}
			if (excludes.get(2)) {
				RestoreBackupMediaFileDao.deleteRestoreBackupMediaFilesByGroup(db, 32);
			}
			if (excludes.get(3)) {
				RestoreBackupMediaFileDao.deleteRestoreBackupMediaFilesByGroup(db, 128);
			}
			if (excludes.get(4)) {
				RestoreBackupMediaFileDao.deleteRestoreBackupMediaFilesByGroup(db, 256);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The running flag is changed only through setRunning; no other method of this class reads or
	 * sets it.
	 */
	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}
}
