/*
 * Builds the lists of backups a user can restore from, and stages a chosen backup in the app's
 * SQLite database. Cloud backups come from MultiCloudRestoreUtil metadata, grouped by base name
 * into app-data and media ZIP pairs; local backups come from directory scans matched against
 * t_history rows. Importing a local ZIP loads its CSV result tables into t_tmp_* tables, merges
 * rows with unseen UIDs into the permanent history tables in one transaction, and empties the temp
 * tables again. RestoreTask then refills the t_restore_* tables from history details and the ZIPs'
 * CSV listings, and RestorePatternLoader classifies contact and calendar accounts.
 * BackupFileImporter stores the working password in BackupApplication.archivePassword, which
 * getRestorePatterns and RestoreTask later use to open the archives, so an import is expected to
 * come first.
 */
package jp.co.milarix.backup.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.LocalBackupFileScanner;
import jp.co.milarix.backup.api.cloudmanagement.model.ExternalService;
import jp.co.milarix.backup.api.exception.LocalIOException;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.ReauthIOException;
import jp.co.milarix.backup.api.exception.ReauthUnexpectedException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.jscloud.MetaFile;
import jp.co.milarix.backup.cloudapi.CloudApi;
import jp.co.milarix.backup.cloudapi.CloudFile;
import jp.co.milarix.backup.dao.HistoryDao;
import jp.co.milarix.backup.dao.HistoryDetailDao;
import jp.co.milarix.backup.dao.RestoreAudioDao;
import jp.co.milarix.backup.dao.RestoreDocumentDao;
import jp.co.milarix.backup.dao.RestoreImageDao;
import jp.co.milarix.backup.dao.RestoreMetaFileDao;
import jp.co.milarix.backup.dao.RestoreStandardAppDataDao;
import jp.co.milarix.backup.dao.RestoreUserAppDataDao;
import jp.co.milarix.backup.dao.RestoreVideoDao;
import jp.co.milarix.backup.dto.HistoryDetailDto;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.dto.RestorePatternDto;
import jp.co.milarix.backup.dto.RestoreStandardAppDataDto;
import jp.co.milarix.backup.dto.ScheduleDto2;
import jp.co.milarix.backup.lastbackup.AppDataFileFinder;
import jp.co.milarix.backup.lastbackup.GalapagosPhoneInfo;
import jp.co.milarix.backup.lastbackup.LastFileFinder;
import jp.co.milarix.backup.lastbackup.MediaFileFinder;
import jp.co.milarix.backup.lastbackup.OtherFileFinder;
import jp.co.milarix.backup.process.media.columns.ContentTableMapper;
import jp.co.milarix.backup.schema.AccountCredentials;
import jp.co.milarix.backup.schema.AccountTable;
import jp.co.milarix.backup.schema.AppDataRecords;
import jp.co.milarix.backup.schema.BackupJobWithAccount;
import jp.co.milarix.backup.schema.DataBackupResults;
import jp.co.milarix.backup.schema.DataGroupTable;
import jp.co.milarix.backup.schema.DocumentEntryTable;
import jp.co.milarix.backup.schema.FileEntryTable;
import jp.co.milarix.backup.schema.ItemEntryTable;
import jp.co.milarix.backup.schema.KeyValueSettings;
import jp.co.milarix.backup.schema.MediaEntryTable;
import jp.co.milarix.backup.schema.PackageEntryTable;
import jp.co.milarix.backup.schema.PackageSummaryTable;
import jp.co.milarix.backup.schema.ServiceTable;
import jp.co.milarix.backup.schema.SimpleTable;
import jp.co.milarix.backup.schema.SyncStateTable;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.LongComparator;
import jp.co.milarix.common.ObjectUtils;
import jp.co.milarix.common.SyncAccountHelper;
import jp.co.milarix.common.async.AsyncResult;

import net.lingala.zip4j.exception.ZipException;

/**
 * 復元メニューのヘルパクラス群。
 * ローカルバックアップ・クラウドバックアップのファイルをリスト化したり、復元の準備を行ったりする。
 */
public class RestoreMenuUtil {
    /**
     * Log tag used where getRestorePatterns and RestoreTask log caught exceptions.
     */
    private static final String TAG = "RestoreMenuUtil";

    /**
     * Followed by ".zip", these suffixes split one backup into an app-data archive and a media
     * archive sharing a base name: "abc_app_data.zip" and "abc_media.zip" both give "abc". The
     * cloud grouping, the local directory scans and the last-history lookup all rely on this
     * pairing.
     */
    private static final String ZIP_KEY_APP_DATA_SUFFIX = "_app_data";
    private static final String ZIP_KEY_MEDIA_SUFFIX = "_media";

    /**
     * Builds the cloud restore list. Cloud data files are split three ways by name:
     * "<key>_app_data.zip" and "<key>_media.zip" merge into one FileGroupEntry per key, any other
     * ".zip" becomes a standalone entry, and non-ZIP names are dropped. Grouped entries also carry
     * every device file whose deviceId matches theirs, or null when there is none. Dummy entries
     * are then pruned and the list is returned newest first by production date.
     * FailedToGetMetaListException from the data list call reaches the caller unchanged.
     */
    public static List<MultiCloudRestoreFileInfo> getMultiCloudRestoreFileList(
            Context context) throws MultiCloudRestoreUtil.FailedToGetMetaListException {
        List<MetaFile> metaFiles = MultiCloudRestoreUtil.getDataList(context);
        Map<String, FileGroupEntry> fileGroupEntries = new HashMap<String, FileGroupEntry>();
        Map<String, MultiCloudRestoreFileInfo> simpleRestoreFileInfoMap = new HashMap<String, MultiCloudRestoreFileInfo>();
        for (MetaFile metaFile : metaFiles) {
            final String fileName = metaFile.fileName;
            if (fileName.endsWith(ZIP_KEY_APP_DATA_SUFFIX + ".zip")) {
                // lastIndexOf finds the suffix at the end of the name, so earlier text inside the
                // key is kept: "a_app_data_x_app_data.zip" gives the key "a_app_data_x".
                String key = fileName.substring(
                        0, fileName.lastIndexOf(ZIP_KEY_APP_DATA_SUFFIX + ".zip"));
                // A later file with the same key and suffix overwrites the earlier one in the
                // entry. A media file seen first creates the entry that the app-data file later
                // fills.
                if (fileGroupEntries.containsKey(key)) {
                    FileGroupEntry entry = fileGroupEntries.get(key);
                    entry.appDataFile = metaFile;
                } else {
                    FileGroupEntry entry = new FileGroupEntry();
                    entry.appDataFile = metaFile;
                    fileGroupEntries.put(key, entry);
                }
            } else if (fileName.endsWith(ZIP_KEY_MEDIA_SUFFIX + ".zip")) {
                String key = fileName.substring(
                        0, fileName.lastIndexOf(ZIP_KEY_MEDIA_SUFFIX + ".zip"));
                if (fileGroupEntries.containsKey(key)) {
                    FileGroupEntry entry = fileGroupEntries.get(key);
                    entry.mediaFile = metaFile;
                } else {
                    FileGroupEntry entry = new FileGroupEntry();
                    entry.mediaFile = metaFile;
                    fileGroupEntries.put(key, entry);
                }
            } else if (fileName.endsWith(".zip")) {
                // Standalone archives get no device files. When two of them share a key, only the
                // one seen last is kept, because put replaces the map value.
                String key = fileName.substring(0, fileName.lastIndexOf(".zip"));
                MultiCloudRestoreFileInfo fileInfo = new MultiCloudRestoreFileInfo(
                        key, true, metaFile, null, null);
                simpleRestoreFileInfoMap.put(key, fileInfo);
            }
        }

        // 端末IDごとに端末ファイルをまとめる
        List<MetaFile> deviceFiles = MultiCloudRestoreUtil.getFileList(context);
        // Device files are indexed by deviceId, so each grouped entry can pick up its list with
        // one map lookup. The lookup uses the deviceId of the entry's app-data file or, failing
        // that, its media file.
        Map<String, ArrayList<MetaFile>> deviceIdDeviceFileInfoMap = new HashMap<String, ArrayList<MetaFile>>();
        for (MetaFile deviceFile : deviceFiles) {
            if (deviceIdDeviceFileInfoMap.containsKey(deviceFile.deviceId)) {
                deviceIdDeviceFileInfoMap.get(deviceFile.deviceId).add(deviceFile);
            } else {
                ArrayList<MetaFile> deviceInfoList = new ArrayList<MetaFile>();
                deviceInfoList.add(deviceFile);
                deviceIdDeviceFileInfoMap.put(deviceFile.deviceId, deviceInfoList);
            }
        }

        List<MultiCloudRestoreFileInfo> result = new ArrayList<MultiCloudRestoreFileInfo>(
                fileGroupEntries.size() + simpleRestoreFileInfoMap.size());
        for (Map.Entry<String, FileGroupEntry> e : fileGroupEntries.entrySet()) {
            String name = e.getKey();
            FileGroupEntry entry = e.getValue();
            ArrayList<MetaFile> deviceInfoList = deviceIdDeviceFileInfoMap.get(
                    entry.getDeviceId());
            result.add(new MultiCloudRestoreFileInfo(
                    name, false, entry.appDataFile, entry.mediaFile, deviceInfoList));
        }

        // 単体ZIPファイルを追加
        result.addAll(simpleRestoreFileInfoMap.values());

        // First ordering puts non-dummy entries before dummy ones, each group newest first by
        // production date. The pruning loop below therefore meets every real backup before any
        // dummy, and the newest dummy of a device before its older ones.
        Collections.sort(result, new Comparator<MultiCloudRestoreFileInfo>() {
            @Override
            public int compare(
                    MultiCloudRestoreFileInfo object1,
                    MultiCloudRestoreFileInfo object2) {
                // ダミーのデータは常に末尾に集める
                if (object1.isDummy() == object2.isDummy()) {
                    long mills1 = object1.getProductionDate();
                    long mills2 = object2.getProductionDate();
                    // Returns -1 when object1 has the larger production date, so newer entries
                    // sort first.
                    return (mills2 < mills1) ? -1 : ((mills2 == mills1) ? 0 : 1);
                } else {
                    // Mixed pairs ignore dates: the dummy side always compares greater and goes
                    // after.
                    return object1.isDummy() ? 1 : -1;
                }
            }
        });

        // 既に同じ端末IDが出てきたダミーファイルは一覧から除く
        Set<String> dummyFileDeviceInfoSet = new HashSet<String>();
        // The set collects the deviceId of every visited entry, dummy or not, so a dummy survives
        // only when it is the first entry for its device. Example: real A (device X, time 5) and
        // dummies B (X, 9), C (Y, 7), D (Y, 3) are ordered A, B, C, D. B and D are removed, C is
        // kept, and the final sort yields C then A.
        Iterator<MultiCloudRestoreFileInfo> iterator = result.iterator();
        while (iterator.hasNext()) {
            MultiCloudRestoreFileInfo info = iterator.next();
            if (info.isDummy() && dummyFileDeviceInfoSet.contains(info.getDeviceId())) {
                iterator.remove();
            }
            dummyFileDeviceInfoSet.add(info.getDeviceId());
        }

        // 並び順を整える
        Collections.sort(result, new Comparator<MultiCloudRestoreFileInfo>() {
            @Override
            public int compare(
                    MultiCloudRestoreFileInfo object1,
                    MultiCloudRestoreFileInfo object2) {
                // After pruning, dummy and real entries are interleaved purely by production date,
                // newest first, using the same three-way comparison as the first sort.
                long mills1 = object1.getProductionDate();
                long mills2 = object2.getProductionDate();
                return (mills2 < mills1) ? -1 : ((mills2 == mills1) ? 0 : 1);
            }
        });

        return result;
    }

    /**
     * Collects the app-data and media cloud files that share a base name.
     * getMultiCloudRestoreFileList sets at least one of the two, which getDeviceId's
     * requireNonNull depends on.
     */
    private static class FileGroupEntry {
        private MetaFile appDataFile;
        private MetaFile mediaFile;

        /**
         * The device ID comes from the app-data file when present, otherwise from the media file.
         */
        String getDeviceId() {
            return ObjectUtils.requireNonNull(appDataFile != null ? appDataFile : mediaFile).deviceId;
        }
    }

    /**
     * Imports one local backup ZIP into the history tables. The temp tables are cleared before
     * reading, so rows left by an earlier failed import cannot be merged, and cleared again after
     * merging. If reading throws, the merge is skipped and the exception reaches the caller; the
     * temp rows then stay until the next call clears them.
     */
    private static BackupMetadata restoreFromZip(Context context, SQLiteDatabase db,
            File file, String zipPassword) throws ZipException, IOException {
        clearTempTables(db);
        BackupMetadata metadata = readZipIntoTempTables(context, db, file, zipPassword);
        mergeTempTables(db);
        clearTempTables(db);

        return metadata;
    }

    /**
     * Reads the ZIP's metadata and its result CSVs into t_tmp_history, t_tmp_history_detail and
     * t_tmp_history_user_app_data, then calls BackupIndexLogWriter with the metadata. Returns the
     * metadata, whose UID drives the later lookups.
     */
    private static BackupMetadata readZipIntoTempTables(Context context, SQLiteDatabase db,
            File file, String zipPassword) throws ZipException, IOException {
        // 保存先が判別できなければ1とする
        Integer storageType = BackupUtils.findStorageType(file);
        // findStorageType gives null when it cannot infer a code from the file's location, and 1
        // is used then. This value only matters for history rows rewritten below.
        if (storageType == null) {
            storageType = 1;
        }

        LocalZipSource source = null;
        // TextUtils.isEmpty is true for both null and "", so either one opens the archive without
        // a password.
        if ( TextUtils.isEmpty(zipPassword)) {
        	source = LocalZipSource.openZip(context, file);
        } else {
        	source = LocalZipSource.openZipWithPassword(context, file, zipPassword);
        }

        Cursor c = null;
        try {
            BackupMetadata metadata = CsvBackupUtils.readMetadata(source);
            c = db.query("t_tmp_history", null,
                    SyncStateTable.UID + " = ?", new String[] {
                            metadata.getUid()
                    }, null, null, null);

            // A UID already present in t_tmp_history ends the import early with the metadata,
            // without reading any more CSV data.
            if (c.moveToNext()) {
                return metadata;
            }

            InputStream in = source.getLocalSource("result");
            // insertCsvRows returns the number of rows inserted. Zero means the archive held no
            // usable result rows, which is reported as an IOException naming the file.
            if (CsvBackupUtils.insertCsvRows(in, db, null,
                    "t_tmp_history",
                    BackupJobWithAccount.COLUMNS) == 0) {
                throw new IOException(String.format(
                        "missing results in %s", file.getAbsolutePath()));
            }

            // Rereads the storage type stored in the history row just inserted for this UID. The
            // row is expected to exist because the result CSV rows were inserted just above.
            Cursor cc = db.query("t_tmp_history",
                    new String[] {
                    	SyncStateTable.STORAGE_TYPE.name,
                    }, SyncStateTable.UID + " = ? ", new String[] {
                            metadata.getUid()
                    }, null, null, null);

            try {
                cc.moveToFirst();
                int currentStorageType = cc.getInt(0);
                // Only rows whose recorded storage type is none of 7, 10, 12, 14, 4 or 5 are
                // rewritten with the type derived from the file's location. Rows with one of those
                // six codes keep the value from the CSV. Example: a row recorded as 1 in a file
                // for which findStorageType gives 6 is updated to 6.
                if (currentStorageType != 7
                        && currentStorageType != 10
                        && currentStorageType != 12
                        && currentStorageType != 14
                        && currentStorageType != 4
                        && currentStorageType != 5) {

                    ContentValues cv = new ContentValues();
                    cv.put(SyncStateTable.STORAGE_TYPE.name, storageType);
                    db.update("t_tmp_history", cv,
                            SyncStateTable.UID + " = ? ", new String[] {
                                metadata.getUid()
                            });
                }
            } finally {
                cc.close();
            }

            // restoreTable copies one CSV entry of the ZIP into a temp table using the given
            // column specs. The detail and per-app rows land beside the history row, so
            // mergeTempTables can move all three together.
            CsvBackupUtils.restoreTable(source, "result_detail", db, null,
                    "t_tmp_history_detail",
                    DataBackupResults.COLUMNS);
            CsvBackupUtils.restoreTable(source, "result_user_app_data", db, null,
                    "t_tmp_history_user_app_data",
                    AppDataRecords.COLUMNS);

            // Called only after the result, detail and per-app CSV tables have loaded without
            // throwing.
            BackupIndexLogWriter.writeIndexLog(db, metadata, true);

            return metadata;
        } finally {
            if (c != null) {
                c.close();
            }
            // release runs after the early return and after exceptions too, so the ZIP source is
            // released on every path.
            source.release();
        }
    }

    /**
     * Moves temp rows into the permanent tables inside one transaction. t_history,
     * t_history_account, t_history_detail, t_history_user_app_data and t_index_log each receive
     * only rows whose UID they do not already hold, so importing the same backup twice adds
     * nothing. Any exception before setTransactionSuccessful makes endTransaction roll the whole
     * merge back. Returns the two error counts computed from the detail rows.
     */
    private static Pair<Integer, Integer> mergeTempTables(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            StringBuilder columns = null;
            // c is the target column list, built from the ColumnSpec string forms; columns is the
            // matching SELECT list, built from column.name. Both follow COLUMNS order, so
            // positions line up. For columns ID, UID, A the statement becomes INSERT INTO
            // t_history (ID,UID,A) SELECT NULL,UID,A FROM t_tmp_history.
            String c = TextUtils.join(",", BackupJobWithAccount.COLUMNS);
            for (ColumnSpec column : BackupJobWithAccount.COLUMNS) {
                if (columns == null) {
                    columns = new StringBuilder();
                } else {
                    columns.append(",");
                }

                if (column.name.equals(BackupJobWithAccount.ID.name)) {
                    // 必ず新規のIDを振る
                    columns.append("NULL");
                } else {
                    columns.append(column.name);
                }
            }

            String sql = " INSERT INTO t_history (" + c + ") ";
            sql += " SELECT " + columns.toString() + " FROM t_tmp_history ";
            sql += " WHERE " + " " + SyncStateTable.UID + " NOT IN "
                    + " (SELECT " + BackupJobWithAccount.UID + " FROM t_history) ";

            db.execSQL(sql);

            String c2 = TextUtils.join(",", new String[] {
                    AccountCredentials.UID.name, AccountCredentials.LOGIN_ID.name
            });
            String c3 = TextUtils.join(",", new String[] {
                    SyncStateTable.UID.name, SyncStateTable.ONLINE_STORAGE_ACCOUNT_NAME.name
            });
            // Links each imported history UID to its online storage account name. Temp rows
            // without an account name are skipped, and a UID already linked is not linked twice.
            String sql2 = " INSERT INTO t_history_account (" + c2 + ") ";
            sql2 += " SELECT " + c3 + " FROM t_tmp_history ";
            sql2 += " WHERE " + " " + SyncStateTable.ONLINE_STORAGE_ACCOUNT_NAME.name + " IS NOT NULL "
                    + "   AND " + SyncStateTable.UID + " NOT IN " + " (SELECT "
                    + AccountCredentials.UID + " FROM t_history_account) ";
            db.execSQL(sql2);

            StringBuilder columns2 = null;
            String c4 = TextUtils.join(",", DataBackupResults.COLUMNS);
            for (ColumnSpec column : DataBackupResults.COLUMNS) {
                if (columns2 == null) {
                    columns2 = new StringBuilder();
                } else {
                    columns2.append(",");
                }
                if (column.name.equals(DataBackupResults.ID.name)) {
                    columns2.append("NULL");
                } else {
                    columns2.append(column.name);
                }
            }

            // Detail rows are added only for UIDs not yet in t_history_detail, so a backup whose
            // details already exist keeps its old rows unchanged.
            String sql3 = " INSERT INTO t_history_detail (" + c4 + ") ";
            sql3 += " SELECT " + columns2.toString() + " FROM t_tmp_history_detail ";
            sql3 += " WHERE " + " " + AccountTable.UID + " NOT IN "
                    + " (SELECT " + DataBackupResults.UID + " FROM t_history_detail) ";
            db.execSQL(sql3);

            // Re-reads the detail rows for the UIDs in the temp detail table, including rows that
            // were already present before this merge.
            String sql4 = "select * from t_history_detail where " + DataBackupResults.UID
                    + " IN (SELECT " + AccountTable.UID + " FROM t_tmp_history_detail) ";

            Cursor cur = null;
            int storageErrorCount = 0;
            int restoreErrorCount = 0;
            try {
                cur = db.rawQuery(sql4, null);
                while (cur.moveToNext()) {
                    // Reads by position from select *, so this depends on the column order of
                    // t_history_detail. Only rows whose seventh column reads "0" are counted, and
                    // the third column decides the bucket.
                    if (!"0".equals(cur.getString(6))) {
                        continue;
                    }
                    // Value 2 counts toward storageErrorCount, values 8, 16, 32, 64 and 128 count
                    // toward restoreErrorCount, and anything else is ignored. Example: qualifying
                    // rows with third-column values 2, 8, 64 and 4 give the pair (1, 2).
                    switch (cur.getInt(2)) {
                        case 2:
                            storageErrorCount++;
                            break;
                        case 8:
                        case 16:
                        case 32:
                        case 64:
                        case 128:
                            restoreErrorCount++;
                            break;
                        default:
                            break;
                    }
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }

            Pair<Integer, Integer> storageAndRestoreErrorCount = new Pair<Integer, Integer>(
                    storageErrorCount, restoreErrorCount);

            StringBuilder columns3 = null;
            String c5 = TextUtils.join(",", AppDataRecords.COLUMNS);
            for (ColumnSpec column : AppDataRecords.COLUMNS) {
                if (columns3 == null) {
                    columns3 = new StringBuilder();
                } else {
                    columns3.append(",");
                }
                if (column.name.equals(AppDataRecords.ID.name)) {
                    columns3.append("NULL");
                } else {
                    columns3.append(column.name);
                }
            }

            String sql5 = " INSERT INTO t_history_user_app_data (" + c5 + ") ";
            sql5 += " SELECT " + columns3.toString() + " FROM t_tmp_history_user_app_data ";
            sql5 += " WHERE " + " " + ServiceTable.UID + " NOT IN "
                    + " (SELECT " + AppDataRecords.UID + " FROM t_history_user_app_data) ";

            db.execSQL(sql5);

            // t_index_log is copied column for column, without replacing an ID with NULL as the
            // three inserts above do.
            String c6 = TextUtils.join(",", KeyValueSettings.COLUMNS);
            String sql7 = " INSERT INTO t_index_log (" + c6 + ") ";
            sql7 += " SELECT " + c6 + " FROM t_tmp_index_log ";
            sql7 += " WHERE " + " " + SimpleTable.UID + " NOT IN "
                    + " (SELECT " + KeyValueSettings.UID + " FROM t_index_log) ";
            db.execSQL(sql7);

            // Recomputes file_exist_flag for every row in t_history, not just the imported ones.
            // Rows whose UID appears in t_tmp_history get 1 and all others get 0, so after an
            // import only the rows named in that ZIP's result CSV stay flagged.
            String sql6 = "UPDATE t_history SET file_exist_flag =   (CASE WHEN EXISTS           (SELECT 'x' FROM t_tmp_history t "
                    + "            WHERE t." + SyncStateTable.UID + " = t_history."
                    + BackupJobWithAccount.UID + ") " + "        THEN 1 ELSE 0 END) ";
            db.execSQL(sql6);
            db.setTransactionSuccessful();
            return storageAndRestoreErrorCount;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Empties the four staging tables used by readZipIntoTempTables and mergeTempTables. No
     * transaction is opened here, so each delete takes effect on its own.
     */
    private static void clearTempTables(SQLiteDatabase db) {
        db.delete("t_tmp_history", null, null);
        db.delete("t_tmp_history_detail", null, null);
        db.delete("t_tmp_history_user_app_data", null, null);
        db.delete("t_tmp_index_log", null, null);
    }

    /**
     * Classifies each contact or calendar account found in the backup into a restore pattern. It
     * returns null, not an empty list, when neither data type 1 nor data type 9 is both selected
     * and present in t_restore_standard_app_data, so that table must already be filled by
     * RestoreTask. An exception while reading the ZIP is logged, and any patterns read before it
     * are kept.
     */
    public static ArrayList<RestorePatternDto> getRestorePatterns(Context context, SQLiteDatabase db,
            List<Account> accountList, File zipFile) {
        boolean contactsEnabled = false;
        boolean calendarEnabled = false;
        List<RestoreStandardAppDataDto> all = RestoreStandardAppDataDao.queryAll(db);
        for (RestoreStandardAppDataDto dto : all) {
            if (dto.dataType == 1) {
                if (dto.selectedFlag == 1
                        && dto.entryExists != 0) {
                    contactsEnabled = true;
                }
            } else if (dto.dataType == 9) {
                if (dto.selectedFlag == 1
                        && dto.entryExists != 0) {
                    calendarEnabled = true;
                }
            }
        }

        ArrayList<RestorePatternDto> results = null;
        if (contactsEnabled || calendarEnabled) {
            results = new ArrayList<RestorePatternDto>();
            LocalZipSource source = null;
            try {
                ContentTableMapper mapper = new ContentTableMapper();
                // Opens the archive with BackupApplication.archivePassword, the value
                // BackupFileImporter stores after a successful import.
                source = LocalZipSource.openZipWithPassword(context, zipFile,
                        BackupApplication.archivePassword);
                if (contactsEnabled) {
                    List<RestorePatternDto> list = mapper.readRawContactPatterns(source);
                    results.addAll(list);
                }

                if (calendarEnabled) {
                    List<RestorePatternDto> list = mapper.readCalendarEventPatterns(source);
                    results.addAll(list);
                }
            } catch (Exception e) {
                Log.e(TAG, "error", e);
            } finally {
                if (source != null) {
                    source.release();
                }
            }

            for (RestorePatternDto pattern : results) {
                String accountType = pattern.accountType;
                String accountName = pattern.accountName;
                // Type 1 selects the contacts authority for the sync checks; any other type is
                // treated as calendar.
                boolean infoSync = pattern.type == 1;
                if (isSyncEnabledFor(context, infoSync, accountType)
                        && !isGoogleAccount(accountType, accountName)) {
                    pattern.restorePattern = 4;
                    continue;
                }
                if (containsAccount(accountList, accountName)) {
                    if (!isGoogleAccount(accountType, accountName)) {
                        pattern.restorePattern = 2;
                        continue;
                    }

                    if (isAutoSyncEnabled(infoSync, accountName, accountType)) {
                        pattern.restorePattern = 4;
                    } else {
                        pattern.restorePattern = 3;
                    }

                } else {
                    pattern.restorePattern = 1;
                }
            }
        }

        return results;
    }

    /**
     * True only when master auto-sync is on and this account syncs the authority automatically.
     * The two branches differ only in the authority string, which infoSync selects.
     */
    private static boolean isAutoSyncEnabled(boolean infoSync, String accountName,
            String accountType) {
        if (infoSync) {
            Account account = new Account(accountName, accountType);
            return ContentResolver.getMasterSyncAutomatically()
                    && ContentResolver.getSyncAutomatically(account, "com.android.contacts");
        } else {
            Account account = new Account(accountName, accountType);
            return ContentResolver.getMasterSyncAutomatically()
                    && ContentResolver.getSyncAutomatically(account, "com.android.calendar");
        }
    }

    /**
     * Compares names only and ignores the account type, so an account of another type with the
     * same name still matches. A null or empty list yields false.
     */
    private static boolean containsAccount(List<Account> accountList, String name) {
        if (accountList == null || accountList.size() == 0) {
            return false;
        }
        for (Account account : accountList) {
            if (account.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isGoogleAccount(String accountType, String accountName) {
        return !TextUtils.isEmpty(accountType) && accountType.endsWith("com.google")
                && !TextUtils.isEmpty(accountName) && accountName.endsWith("@gmail.com");
    }

    /**
     * Delegates to SyncAccountHelper.isSyncable with the contacts or calendar authority picked by
     * infoSync, creating a new helper on each call.
     */
    private static boolean isSyncEnabledFor(Context context, boolean infoSync, String accountType) {
        if (infoSync) {
            return new SyncAccountHelper(context).isSyncable(
                    "com.android.contacts", accountType);
        } else {
            return new SyncAccountHelper(context).isSyncable(
                    "com.android.calendar", accountType);
        }
    }

    /**
     * Picks the newest paired local backup across the directories for storage codes 1 and 6. Each
     * directory contributes at most its own newest candidate, and the two are compared again with
     * the same ordering. Returns null when neither directory holds an app-data or media ZIP.
     */
    public static ZipFilePair findLatestZipFile() {
        List<ZipCandidate> candidates = new ArrayList<ZipCandidate>();
        ZipCandidate localCandidate = findLatestZipCandidate(
                BackupUtils.getJsbackupDataDir(1));
        if (localCandidate != null) {
            candidates.add(localCandidate);
        }
        ZipCandidate customCandidate = findLatestZipCandidate(
                BackupUtils.getJsbackupDataDir(6));
        if (customCandidate != null) {
            candidates.add(customCandidate);
        }

        if (candidates.isEmpty()) {
            return null;
        } else {
            ZipCandidate latest = Collections.max(candidates);
            return new ZipFilePair(latest.baseName, latest.appDataFile,
                    latest.mediaFile);
        }
    }

    private static ZipCandidate findLatestZipCandidate(File targetDir) {
        // listFiles gives null when the path is not a readable directory, and that case is treated
        // as having no candidates.
        File[] files = targetDir.listFiles();
        if (files == null) {
            return null;
        }
        Map<String, ZipCandidate> fileCandidateMap = new HashMap<String, ZipCandidate>();
        // Files ending in neither suffix are skipped; each base name gathers its app-data and
        // media archives into one candidate.
        for (File file : files) {
            String fileName = file.getName();
            if (fileName.endsWith(ZIP_KEY_APP_DATA_SUFFIX + ".zip")) {
                String baseName = fileName.substring(0, fileName.lastIndexOf(
                        ZIP_KEY_APP_DATA_SUFFIX + ".zip"));
                if (fileCandidateMap.containsKey(baseName)) {
                    ZipCandidate candidate = fileCandidateMap.get(baseName);
                    candidate.appDataFile = file;
                } else {
                    ZipCandidate candidate = new ZipCandidate(baseName);
                    candidate.appDataFile = file;
                    fileCandidateMap.put(baseName, candidate);
                }
            } else if (fileName.endsWith(ZIP_KEY_MEDIA_SUFFIX + ".zip")) {
                String baseName = fileName.substring(0, fileName.lastIndexOf(
                        ZIP_KEY_MEDIA_SUFFIX + ".zip"));
                if (fileCandidateMap.containsKey(baseName)) {
                    ZipCandidate candidate = fileCandidateMap.get(baseName);
                    candidate.mediaFile = file;
                } else {
                    ZipCandidate candidate = new ZipCandidate(baseName);
                    candidate.mediaFile = file;
                    fileCandidateMap.put(baseName, candidate);
                }
            }
        }

        if (fileCandidateMap.isEmpty()) {
            return null;
        } else {
            return Collections.max(fileCandidateMap.values());
        }
    }

    /**
     * A pair of ZIP files sharing baseName, ordered by the modification time of getFile() and then
     * by name. getFile requires at least one of the two files to be set before compareTo is
     * called.
     */
    private static class ZipCandidate implements Comparable<ZipCandidate> {
        private final String baseName;
        private File appDataFile;
        private File mediaFile;

        private ZipCandidate(String baseName) {
            this.baseName = baseName;
        }

        @Override
        public int compareTo(ZipCandidate another) {
            return compareByModified(another);
        }

        /**
         * Older files compare lower, so Collections.max returns the most recently modified
         * candidate. Equal times fall back to String.compareTo on baseName, so the lexically
         * larger name wins. File.lastModified returns 0 for a missing file.
         */
        public int compareByModified(ZipCandidate another) {
            int result = LongComparator.compare(
                    getFile().lastModified(), another.getFile().lastModified());
            if (result != 0) {
                return result;
            }
            return baseName.compareTo(another.baseName);
        }

        /**
         * Prefers the app-data archive; the media archive is used only when no app-data file was
         * found.
         */
        public File getFile() {
            return ObjectUtils.requireNonNull(
                    appDataFile != null ? appDataFile : mediaFile);
        }
    }

    /**
     * 最終バックアップを利用して復元を行う場合、zipファイル及び最終バックアップの情報を取得
     */
    public static ZipFilePair findLastHistoryZipFile(SQLiteDatabase db) {
        // Looks up the newest history row with storage type 1 and rebuilds its ZIP pair from the
        // part of its file name before the first ':'. The directory for code 1 is searched first,
        // and the one for code 6 only when nothing matched there, so halves from different
        // directories are never combined. Returns null when there is no such history row or no
        // matching file.
        HistoryDto history = findLastHistory(db);
        if (history != null) {
            String[] s = history.fileName.split(":");
            String name = s[0];

            ZipCandidate candidate = new ZipCandidate(name);
            //内部ストレージ取得
            File dir = BackupUtils.getJsbackupDataDir(1);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        String fileName = file.getName();
                        // Matching strips the suffix with replace, which removes every occurrence,
                        // and compares what is left to the history name: "abc_app_data.zip"
                        // matches the name "abc".
                        if (fileName.endsWith(ZIP_KEY_APP_DATA_SUFFIX + ".zip")
                                && fileName.replace(ZIP_KEY_APP_DATA_SUFFIX + ".zip", "").equals(name)) {
                            candidate.appDataFile = file;
                        } else if (fileName.endsWith(ZIP_KEY_MEDIA_SUFFIX + ".zip")
                                && fileName.replace(ZIP_KEY_MEDIA_SUFFIX + ".zip", "").equals(name)) {
                            candidate.mediaFile = file;
                        }
                    }
                }
            }

            //zipファイルが無かったら、別のフォルダを探す
            if (candidate.appDataFile == null && candidate.mediaFile == null) {
                File defaultDir = BackupUtils.getJsbackupDataDir(6);
                if (defaultDir.exists() && defaultDir.isDirectory()) {
                    File[] files = defaultDir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            String fileName = file.getName();
                            if (fileName.endsWith(ZIP_KEY_APP_DATA_SUFFIX + ".zip")
                                    && fileName.replace(ZIP_KEY_APP_DATA_SUFFIX + ".zip", "").equals(name)) {
                                candidate.appDataFile = file;
                            } else if (fileName.endsWith(ZIP_KEY_MEDIA_SUFFIX + ".zip")
                                    && fileName.replace(ZIP_KEY_MEDIA_SUFFIX + ".zip", "").equals(name)) {
                                candidate.mediaFile = file;
                            }
                        }
                    }
                }
            }
            if (candidate.appDataFile != null || candidate.mediaFile != null) {
                return new ZipFilePair(candidate.baseName, candidate.appDataFile,
                        candidate.mediaFile);
            }
        }

        return null;
    }

    /**
     * 最終バックアップ情報を取得
     */
    private static HistoryDto findLastHistory(SQLiteDatabase db) {
        // Returns the newest t_history row with storage type 1, ordered by START_DATETIME
        // descending with a limit of "1", or null when none exists. The getters read by index, so
        // they must follow the projection order.
        Cursor cur = null;
        try {
            cur = db.query("t_history", new String[] {
                    BackupJobWithAccount.ID.name,
                    BackupJobWithAccount.UID.name,
                    BackupJobWithAccount.STORAGE_TYPE.name,
                    BackupJobWithAccount.BACKUP_TYPE.name,
                    BackupJobWithAccount.SCHEDULE_FLAG.name,
                    BackupJobWithAccount.FILE_NAME.name,
                    BackupJobWithAccount.FILE_SIZE.name,
                    BackupJobWithAccount.START_DATETIME.name,
                    BackupJobWithAccount.ELAPSED_TIME.name,
                    BackupJobWithAccount.RESULT_FLAG.name,
                    BackupJobWithAccount.RESULT_MESSAGE.name,
                    BackupJobWithAccount.FILE_EXIST_FLAG.name,
                    BackupJobWithAccount.USE_INDEXSERVER.name,
                    BackupJobWithAccount.SENT.name,
                    BackupJobWithAccount.ONLINE_STORAGE_ACCOUNT_NAME.name,
            }, BackupJobWithAccount.STORAGE_TYPE.name
                    + " = ? ", new String[] {
                            String.valueOf(1)
                    }, null, null, BackupJobWithAccount.START_DATETIME.name + " DESC", "1");
            if (cur.moveToFirst()) {
                HistoryDto history = new HistoryDto();
                history.id = cur.getLong(0);
                history.uid = cur.getString(1);
                history.storageType = cur.getInt(2);
                history.backupType = cur.getInt(3);
                history.scheduleFlag = cur.getInt(4);
                history.fileName = cur.getString(5);
                history.fileSize = cur.getLong(6);
                history.startDatetime = cur.getLong(7);
                history.elapsedTime = cur.getLong(8);
                history.resultFlag = cur.getInt(9);
                history.resultMessage = cur.getString(10);
                history.fileExistFlag = cur.getInt(11);
                history.useIndexServer = cur.getInt(12);
                history.sent = cur.getInt(13);
                history.onlineStorageAccountName = cur.getString(14);
                return history;
            } else {
                return null;
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * ローカルバックアップ(カスタムフォルダ含む)の一覧を取得する。
     */
    public static abstract class LocalStorageLoader extends
            AsyncTask<Void, Void, ArrayList<LocalStorageFileInfo>> {
        private final Context context;
        private final InternalBackupDatabase dbHelper;
        /**
         * When true, backup files are discovered through BackupFileFinder, and history rows whose
         * expected paths are missing may be matched to them. When false, only the directory for
         * storage code 1 is scanned.
         */
        private final boolean includeCustom;

        @Override
        protected ArrayList<LocalStorageFileInfo> doInBackground(Void... params) {
            return loadLocalStorageFiles(params);
        }

        protected LocalStorageLoader(Context context, InternalBackupDatabase dbHelper,
                boolean includeCustom) {
            this.context = context;
            this.dbHelper = dbHelper;
            this.includeCustom = includeCustom;
        }

        /**
         * Builds the local restore list from two sources: history rows whose ZIPs can be located,
         * and ZIPs found by LocalBackupFileScanner, which are added without history. The combined
         * list is sorted by getLastModified, newest first.
         */
        protected ArrayList<LocalStorageFileInfo> loadLocalStorageFiles(Void... params) {
        	
        	LocalBackupFileScanner scanner = new LocalBackupFileScanner(null);
            // Stays empty unless includeCustom is set, and is read only in the includeCustom
            // branch below.
            File[] files = new File[0];
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            List<LocalBackupFileScanner.ScanEntry> scanEntries;
            if (includeCustom) {
                files = BackupFileFinder.getInstance().findBackupFiles(context);
                scanEntries = scanner.scanZipFiles(context, files, db);
            } else {
                File dir = BackupUtils.getJsbackupDataDir(1);
                scanEntries = scanner.scanZipFiles(context, new File[]{dir}, db);
            }

            ArrayList<LocalStorageFileInfo> infoList = new ArrayList<LocalStorageFileInfo>();
            List<HistoryDto> historys = HistoryDao.findAllHistories(db);
            for (HistoryDto dto : historys) {
                // Histories with storage codes 8 and 9 are never listed here.
                if (dto.storageType == 8
                        || dto.storageType == 9) {
                    continue;
                }
                // This check sits inside the loop, so unmounted external storage skips every
                // history row while scanner entries are still added.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    continue;
                }

                ZipFilePair zipFilePair = null;
                // A history file name may carry extra text after ':'; only the part before the
                // first ':' names the ZIPs.
                String name = dto.fileName.split(":")[0];
                File appDataFile = BackupUtils.getAppDataZipFile(dto.storageType, name);
                File mediaFile = BackupUtils.getMediaZipFile(dto.storageType, name);
                // When neither expected path exists and includeCustom is set, the files found by
                // BackupFileFinder are matched by getBackupName. A match that does not end in the
                // app-data suffix is taken as the media archive. Without includeCustom, or when
                // nothing matches, the history row is left out.
                if (!appDataFile.exists() && !mediaFile.exists()) {
                    if (includeCustom) {
                        // 検出したバックアップファイルから同じ名前のものを探す
                        File appDataZipFile = null;
                        File mediaZipFile = null;

                        for (int i = 0, length = files.length; i < length; i++) {
                            File file = files[i];
                            String fileDateName = BackupUtils.getBackupName(file);
                            if (name.equals(fileDateName)) {
                                if (file.getName().endsWith(
                                        ZIP_KEY_APP_DATA_SUFFIX + ".zip")) {
                                    appDataZipFile = file;
                                } else {
                                    mediaZipFile = file;
                                }
                            }
                        }
                        if (appDataZipFile != null || mediaZipFile != null) {
                            zipFilePair = new ZipFilePair(name, appDataZipFile,
                                    mediaZipFile);
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else {
                    // A missing half is passed as null, so the pair only refers to files that
                    // exist.
                    zipFilePair = new ZipFilePair(name,
                            appDataFile.exists() ? appDataFile : null,
                            mediaFile.exists() ? mediaFile : null);
                }

                List<HistoryDetailDto> list = HistoryDetailDao.findHistoryDetails(
                        db, dto.uid);
                LocalStorageFileInfo info = new LocalStorageFileInfo(zipFilePair, dto, list);
                infoList.add(info);
            }
            
            // Scanner entries have no history or detail rows, so they use the single-argument
            // LocalStorageFileInfo constructor.
            for ( LocalBackupFileScanner.ScanEntry entry : scanEntries ) {
            	ZipFilePair zipFilePair = new ZipFilePair(entry.backupId, entry.files.appDataFile, entry.files.mainFile);
            	LocalStorageFileInfo info = new LocalStorageFileInfo(zipFilePair);
            	infoList.add(info);
            }
            Collections.sort(infoList, new Comparator<LocalStorageFileInfo>() {
                @Override
                public int compare(LocalStorageFileInfo object1,
                        LocalStorageFileInfo object2) {
                    // The arguments are swapped to give a newest-first order.
                    return LongComparator.compare(object2.getLastModified(), object1.getLastModified());
                }
            });

            return infoList;
        }
    }

    public static abstract class OnlineStorageLoader extends
            AsyncTask<Void, Void, Pair<Integer, ArrayList<OnlineStorageFileInfo>>> {

        private final Context context;
        private final InternalBackupDatabase dbHelper;

        @Override
        protected Pair<Integer, ArrayList<OnlineStorageFileInfo>> doInBackground(Void... params) {
            return loadOnlineStorageFiles(params);
        }

        protected OnlineStorageLoader(Context context, InternalBackupDatabase dbHelper) {
            this.context = context;
            this.dbHelper = dbHelper;
        }

        /**
         * Returns a status with the list: 3 when the cloud metadata list cannot be fetched, 2 when
         * it is empty (both with a null list), and otherwise 1 with one OnlineStorageFileInfo per
         * cloud entry. Entries are paired with local history by the part of the history file name
         * before ':'. When several histories share a name, the first one returned by
         * findAllHistories is used.
         */
        protected Pair<Integer, ArrayList<OnlineStorageFileInfo>> loadOnlineStorageFiles(Void... params) {
            List<MultiCloudRestoreFileInfo> fileInfoList;
            try {
                fileInfoList = getMultiCloudRestoreFileList(context);
            } catch (MultiCloudRestoreUtil.FailedToGetMetaListException e) {
                return new Pair<Integer, ArrayList<OnlineStorageFileInfo>>(
                        3, null);
            }
            if (fileInfoList.isEmpty()) {
                return new Pair<Integer, ArrayList<OnlineStorageFileInfo>>(
                        2, null);
            }

            Map<String, Pair<HistoryDto, List<HistoryDetailDto>>> map
                    = new HashMap<String, Pair<HistoryDto, List<HistoryDetailDto>>>();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            List<HistoryDto> historys = HistoryDao.findAllHistories(db);
            for (HistoryDto dto : historys) {
                List<HistoryDetailDto> list = HistoryDetailDao.findHistoryDetails(db, dto.uid);
                String name = dto.fileName.split(":")[0];
                if (!map.containsKey(name)) {
                    map.put(name, new Pair<HistoryDto, List<HistoryDetailDto>>(
                            dto, list));
                }
            }

            ArrayList<OnlineStorageFileInfo> infoList = new ArrayList<OnlineStorageFileInfo>();
            // Cloud entries keep the newest-first order of getMultiCloudRestoreFileList; those
            // without matching history use the one-argument constructor.
            for (MultiCloudRestoreFileInfo info : fileInfoList) {
                Pair<HistoryDto, List<HistoryDetailDto>> historyPair = map.get(info.getName());
                if (historyPair == null) {
                    infoList.add(new OnlineStorageFileInfo(info));
                } else {
                    HistoryDto dto = historyPair.first;
                    List<HistoryDetailDto> list = historyPair.second;
                    infoList.add(new OnlineStorageFileInfo(info, dto, list));
                }
            }

            return new Pair<Integer, ArrayList<OnlineStorageFileInfo>>(
                    1, infoList);
        }
    }

    /**
     * 復元対象の一覧をDBに用意する。
     */
    public static abstract class RestoreTask extends
            AsyncTask<Void, Void, AsyncResult<Exception, BackupMetadata, int[]>> {
        private final Context context;
        private final InternalBackupDatabase dbHelper;
        /**
         * Supplies the display labels for standard data types when the restore rows are built.
         */
        private final ResourceLabelProvider restoreHelper;
        /**
         * Used as the history UID when reading t_history_detail, both for the standard data rows
         * and for the per-app data counts.
         */
        protected final String backupName;
        protected final ZipFilePair zipFiles;
        /**
         * Passed to MultiCloudRestoreUtil.groupFilesByType only when targetType is 14.
         */
        protected final String cloudKey;
        /**
         * A value of 14 makes the media counts come from the meta-file table; any other value uses
         * the per-kind restore tables.
         */
        protected final int targetType;

        @Override
        protected AsyncResult<Exception, BackupMetadata, int[]> doInBackground(Void... params) {
            return runRestore(params);
        }

        protected RestoreTask(Context context, InternalBackupDatabase dbHelper,
                String backupName, ZipFilePair zipFiles, int targetType, String cloudKey) {
            this.context = context;
            this.dbHelper = dbHelper;
            this.restoreHelper = new ResourceLabelProvider(context);
            this.backupName = backupName;
            this.zipFiles = zipFiles;
            this.targetType = targetType;
            this.cloudKey = cloudKey;
        }

        /**
         * Stages the restore and reports, per category, whether anything can be restored; on
         * failure only the exception is returned. Otherwise six slots are filled: 0 for standard
         * data, 1 to 4 for the four media tables and 5 for user app data. With targetType 14,
         * slots 1 to 4 instead count meta files of types 8, 32, 16 and 128, in the positions the
         * image, video, audio and document counts take otherwise.
         */
        protected AsyncResult<Exception, BackupMetadata, int[]> runRestore(Void... params) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Pair<Exception, BackupMetadata> errorPair = clearAndRestoreTables(db);
            if (errorPair.first != null) {
                return new AsyncResult<Exception, BackupMetadata, int[]>(
                        errorPair.first, null, null);
            } else {
                // 0: 復元できるファイルあり, 4: 復元できるファイルなし
                int[] noRestoreFilesState = new int[6];
                long count;
                count = RestoreStandardAppDataDao.count(db);
                noRestoreFilesState[0] = 0 < count ? 0 : 4;
                if (targetType == 14) {
                    count = RestoreMetaFileDao.countByFileType(db, 8);
                    noRestoreFilesState[1] = 0 < count ? 0 : 4;
                    count = RestoreMetaFileDao.countByFileType(db, 32);
                    noRestoreFilesState[2] = 0 < count ? 0 : 4;
                    count = RestoreMetaFileDao.countByFileType(db, 16);
                    noRestoreFilesState[3] = 0 < count ? 0 : 4;
                    count = RestoreMetaFileDao.countByFileType(db, 128);
                    noRestoreFilesState[4] = 0 < count ? 0 : 4;
                } else {
                    count = RestoreImageDao.count(db);
                    noRestoreFilesState[1] = 0 < count ? 0 : 4;
                    count = RestoreVideoDao.count(db);
                    noRestoreFilesState[2] = 0 < count ? 0 : 4;
                    count = RestoreAudioDao.countRestoreAudio(db);
                    noRestoreFilesState[3] = 0 < count ? 0 : 4;
                    count = RestoreDocumentDao.count(db);
                    noRestoreFilesState[4] = 0 < count ? 0 : 4;
                }
                count = RestoreUserAppDataDao.count(db);
                noRestoreFilesState[5] = 0 < count ? 0 : 4;

                return new AsyncResult<Exception, BackupMetadata, int[]>(
                        null, errorPair.second, noRestoreFilesState);
            }
        }

        /**
         * Replaces the contents of the t_restore_* tables and the meta-file table inside one
         * transaction. IOException and ZipException roll back and come back as the pair's
         * exception. A RuntimeException from a failed insert propagates out and is also rolled
         * back by endTransaction. If neither ZIP could be opened, the cleared and partly refilled
         * tables are committed and an IOException without a message is returned.
         */
        private Pair<Exception, BackupMetadata> clearAndRestoreTables(SQLiteDatabase db) {
            BackupMetadata metadata = null;
            db.beginTransaction();
            try {
                // Every restore table is emptied first, so rows left from a previous selection are
                // removed before refilling.
                db.execSQL("DELETE FROM t_restore_standard_app_data");
                db.execSQL("DELETE FROM t_restore_user_app_data");
                db.execSQL("DELETE FROM t_restore_user_application");
                db.execSQL("DELETE FROM t_restore_image");
                db.execSQL("DELETE FROM t_restore_audio");
                db.execSQL("DELETE FROM t_restore_video");
                db.execSQL("DELETE FROM t_restore_document");
                RestoreMetaFileDao.deleteAll(db);

                insertStandardAppData(db, backupName);
                boolean isCloudMedia = targetType == 14;
                // For targetType 14, the cloud meta files are grouped by type and written to the
                // meta-file table inside the same transaction, before either ZIP is opened.
                if (isCloudMedia) {
                    List<MetaFile>[] mediaFiles = MultiCloudRestoreUtil
                            .groupFilesByType(context, cloudKey);
                    for (List<MetaFile> files : mediaFiles) {
                        MultiCloudRestoreUtil.insertMetaFiles(db, files);
                    }
                }

                LocalZipSource appDataSource = null;
                LocalZipSource mediaSource = null;
                try {
                    String zipPassword = BackupApplication.archivePassword;
                    Map<String, String[]> userAppDataInfoList = new HashMap<String, String[]>();
                    File appDataFile = zipFiles.getAppDataFile();
                    // Archives larger than 4294967296 bytes (4 GiB) are skipped as if absent. A
                    // pair whose only files are oversized ends with no metadata and returns the
                    // IOException result.
                    if (appDataFile != null && appDataFile.exists()
                            && appDataFile.length() <= 4294967296L) {
                        appDataSource = LocalZipSource.openZipWithPassword(context,
                                appDataFile, zipPassword);

                        // Metadata comes from the app-data archive first and is replaced by the
                        // media archive's when that archive opens too.
                        metadata = CsvBackupUtils.readMetadata(appDataSource);
                        // Both readers key their rows by the second CSV column, which is later
                        // stored as packageName. The second putAll lets a media-archive row
                        // replace an app-data row with the same key.
                        userAppDataInfoList.putAll(readUserAppDataCursor(appDataSource));
                    }

                    File mediaFile = zipFiles.getMediaFile();
                    if (mediaFile != null && mediaFile.exists()
                            && mediaFile.length() <= 4294967296L) {
                        mediaSource = LocalZipSource
                                .openZipWithPassword(context, mediaFile, zipPassword);

                        metadata = CsvBackupUtils.readMetadata(mediaSource);
                        userAppDataInfoList.putAll(readUserAppDataFiles(mediaSource));

                        // The APK, image, video, audio and document listings are read only from
                        // the media archive.
                        restoreApks(db, mediaSource);
                        restoreImageEntries(db, mediaSource);
                        restoreVideoEntries(db, mediaSource);
                        restoreAudioEntries(db, mediaSource);
                        restoreDocumentEntries(db, mediaSource);
                    }

                    // Runs after both archives are open, so each user-app row can be looked up in
                    // either one.
                    for (String[] array : userAppDataInfoList.values()) {
                        insertUserAppData(db, appDataSource, mediaSource, array, backupName);
                    }
                } finally {
                    if (appDataSource != null) {
                        appDataSource.release();
                    }
                    if (mediaSource != null) {
                        mediaSource.release();
                    }
                }

                db.setTransactionSuccessful();
            } catch (IOException e) {
                Log.e(TAG, "error occured", e);
                return new Pair<Exception, BackupMetadata>(e, null);
            } catch (ZipException e) {
                Log.e(TAG, "error occured", e);
                return new Pair<Exception, BackupMetadata>(e, null);
            } finally {
                db.endTransaction();
            }

            if (metadata != null) {
                return new Pair<Exception, BackupMetadata>(
                        null, metadata);
            } else {
                return new Pair<Exception, BackupMetadata>(
                        new IOException(), null);
            }
        }

        /**
         * ユーザアプリデータのカーソルを読み込む。
         * キーは2列目の値、CSV内のファイルが存在する行のみ。
         */
        private Map<String, String[]> readUserAppDataCursor(ZipArchiveAccess source)
                throws IOException, ZipException {
            // A missing CSV entry gives an empty map. The first row is treated as a header and
            // skipped, and a later row with the same key replaces an earlier one.
            Map<String, String[]> result = new HashMap<String, String[]>();
            InputStream in = source.getLocalSource(BackupUtils
                    .getCsvPath("user_app_data_cursor"));
            if (in != null) {
                try {
                    au.com.bytecode.opencsv.CSVReader reader = BackupUtils.createCsvReader(in);
                    try {
                        List<String[]> rows = reader.readAll();
                        // row[4] names the data entry checked with hasEntry; rows pointing at a
                        // missing entry are dropped here rather than stored as missing.
                        for (String[] row : rows.subList(1, rows.size())) {
                            if (source.hasEntry(BackupUtils.getCsvPath(row[4]))) {
                                result.put(row[1], row);
                            }
                        }
                    } finally {
                        reader.close();
                    }
                } finally {
                    in.close();
                }
            }
            return result;
        }

        /**
         * ユーザアプリデータのファイル情報を読み込む。
         * キーは2列目の値、CSV内のファイルが存在する行のみ。
         */
        private Map<String, String[]> readUserAppDataFiles(ZipArchiveAccess source)
                throws IOException, ZipException {
            // Works like readUserAppDataCursor but reads the "user_app_data_file" CSV, which
            // clearAndRestoreTables reads only from the media archive.
            Map<String, String[]> result = new HashMap<String, String[]>();
            InputStream in = source.getLocalSource(BackupUtils
                    .getCsvPath("user_app_data_file"));
            if (in != null) {
                try {
                    au.com.bytecode.opencsv.CSVReader reader = BackupUtils.createCsvReader(in);
                    try {
                        List<String[]> rows = reader.readAll();
                        for (String[] row : rows.subList(1, rows.size())) {
                            if (source.hasEntry(BackupUtils.getCsvPath(row[4]))) {
                                result.put(row[1], row);
                            }
                        }
                    } finally {
                        reader.close();
                    }
                } finally {
                    in.close();
                }
            }
            return result;
        }

        /**
         * Each data row of the "apk" CSV becomes one t_restore_user_application row; a missing CSV
         * inserts nothing.
         */
        private void restoreApks(SQLiteDatabase db, ZipArchiveAccess source) throws IOException, ZipException {
            InputStream in = source.getLocalSource(BackupUtils
                    .getCsvPath("apk"));
            if (in != null) {
                try {
                    au.com.bytecode.opencsv.CSVReader reader = BackupUtils.createCsvReader(in);
                    try {
                        List<String[]> rows = reader.readAll();
                        for (String[] row : rows.subList(1, rows.size())) {
                            insertUserApplication(db, source, row);
                        }
                    } finally {
                        reader.close();
                    }
                } finally {
                    in.close();
                }
            }
        }

        /**
         * Copies the backup's standard data results into t_restore_standard_app_data, each row
         * preselected and marked present. Only t_history_detail rows with this UID, data group
         * type 2 and a result flag other than 2 qualify, taken in ID order. A failed insert
         * returns -1 and becomes a RuntimeException, which aborts the surrounding transaction.
         */
        private void insertStandardAppData(SQLiteDatabase db, String uid) {
            Cursor cur = null;
            try {
                cur = db.query("t_history_detail", new String[] {
                        DataBackupResults.ID.name,
                        DataBackupResults.DATA_TYPE.name,
                        DataBackupResults.DATA_COUNT.name,
                }, DataBackupResults.UID + " = ? AND "
                        + DataBackupResults.DATA_GROUP_TYPE.name + " = ? AND "
                        + DataBackupResults.RESULT_FLAG.name + " <> ? ", new String[] {
                        uid,
                        Integer.toString(2),
                        String.valueOf(2)
                }, null, null, DataBackupResults.ID.name);

                for (boolean ret = cur.moveToFirst(); ret; ret = cur.moveToNext()) {
                    ContentValues values = new ContentValues();
                    values.put(DataGroupTable.dataType.name, cur.getInt(1));
                    values.put(DataGroupTable.displayName.name,
                            restoreHelper.getSystemAppLabel(cur.getInt(1)));
                    values.put(DataGroupTable.dataCount.name, cur.getInt(2));
                    values.put(DataGroupTable.selectedFlag.name, 1);
                    values.put(DataGroupTable.entryExists.name, 1);

                    long id = db.insert(
                            "t_restore_standard_app_data", null,
                            values);
                    if (id < 1) {
                        throw new RuntimeException();
                    }
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }

        /**
         * array[1] is the package name, used both for the APK path and for the stored name;
         * array[2] is the display name.
         */
        private void insertUserApplication(SQLiteDatabase db, ZipArchiveAccess source,
                String[] array) {
            ContentValues values = new ContentValues();
            String apk = BackupUtils.getApkPath(array[1]);

            values.put(PackageEntryTable.packageName.name, array[1]);
            values.put(PackageEntryTable.displayName.name, array[2]);
            values.put(PackageEntryTable.entryName.name, apk);
            // An exception from getEntryInfo or getSize replaces the flags and size put just
            // before with 0, because a later put overwrites the value under the same key.
            try {
                values.put(PackageEntryTable.entryExists.name, 1);
                values.put(PackageEntryTable.selectedFlag.name, 1);
                values.put(PackageEntryTable.size.name, source.getEntryInfo(apk).getSize());
            } catch (Exception e) {
                values.put(PackageEntryTable.entryExists.name, 0);
                values.put(PackageEntryTable.selectedFlag.name, 0);
                values.put(PackageEntryTable.size.name, 0);
            }
            long id = db.insert(
                    "t_restore_user_application", null, values);
            if (id < 1) {
                throw new RuntimeException();
            }
        }

        /**
         * Reads "media_images" and inserts one image row per data row. The video, audio and
         * document readers follow the same flow with their own CSV names and insert methods.
         */
        private void restoreImageEntries(SQLiteDatabase db, ZipArchiveAccess source)
                throws IOException, ZipException {
            InputStream in = source.getLocalSource(BackupUtils
                    .getCsvPath("media_images"));
            if (in != null) {
                try {
                    au.com.bytecode.opencsv.CSVReader reader = BackupUtils.createCsvReader(in);
                    try {
                        List<String[]> rows = reader.readAll();
                        for (String[] row : rows.subList(1, rows.size())) {
                            insertImage(db, row);
                        }
                    } finally {
                        reader.close();
                    }
                } finally {
                    in.close();
                }
            }
        }

        private void restoreVideoEntries(SQLiteDatabase db, ZipArchiveAccess source)
                throws IOException, ZipException {
            InputStream in = source.getLocalSource(BackupUtils
                    .getCsvPath("media_videos"));
            if (in != null) {
                try {
                    au.com.bytecode.opencsv.CSVReader reader = BackupUtils.createCsvReader(in);
                    try {
                        List<String[]> rows = reader.readAll();
                        for (String[] row : rows.subList(1, rows.size())) {
                            insertVideo(db, row);
                        }
                    } finally {
                        reader.close();
                    }
                } finally {
                    in.close();
                }
            }
        }

        private void restoreAudioEntries(SQLiteDatabase db, ZipArchiveAccess source)
                throws IOException, ZipException {
            InputStream in = source.getLocalSource(BackupUtils
                    .getCsvPath("media_audios"));
            if (in != null) {
                try {
                    au.com.bytecode.opencsv.CSVReader reader = BackupUtils.createCsvReader(in);
                    try {
                        List<String[]> rows = reader.readAll();
                        for (String[] row : rows.subList(1, rows.size())) {
                            insertAudio(db, row);
                        }
                    } finally {
                        reader.close();
                    }
                } finally {
                    in.close();
                }
            }
        }

        private void restoreDocumentEntries(SQLiteDatabase db, ZipArchiveAccess source)
                throws IOException, ZipException {
            InputStream in = source.getLocalSource(BackupUtils
                    .getCsvPath("media_documents"));
            if (in != null) {
                try {
                    au.com.bytecode.opencsv.CSVReader reader = BackupUtils.createCsvReader(in);
                    try {
                        List<String[]> rows = reader.readAll();
                        for (String[] row : rows.subList(1, rows.size())) {
                            insertDocument(db, row);
                        }
                    } finally {
                        reader.close();
                    }
                } finally {
                    in.close();
                }
            }
        }

        /**
         * Image CSV columns used here are 3 for the media path, 4 for the size and 5 for the
         * display name. A size that fails to parse stays 0, because fileSize starts at 0L and the
         * exception is swallowed.
         */
        private void insertImage(SQLiteDatabase db, String[] array) {
            String displayName = array[5];
            String entryName = BackupUtils.getMediaPath("image", array[3]);
            Long fileSize = 0L;
            try {
                fileSize = Long.valueOf(array[4]);
            } catch (Exception e) {
            }
            ContentValues values = new ContentValues();
            values.put(FileEntryTable.displayName.name, displayName);
            values.put(FileEntryTable.entryName.name, entryName);
            values.put(FileEntryTable.size.name, fileSize == null ? 0L : fileSize);
            values.put(FileEntryTable.selectedFlag.name, 1);
            values.put(FileEntryTable.entryExists.name, 1);
            long id = db.insert(
                    "t_restore_image", null, values);
            if (id < 1) {
                throw new RuntimeException();
            }
        }

        /**
         * The video CSV orders its columns differently from images: the display name is column 4
         * and the size is column 5, while the path is still column 3. The size and flags are
         * written under ItemEntryTable names, the rest under FileEntryTable names.
         */
        private void insertVideo(SQLiteDatabase db, String[] array) {
            String displayName = array[4];
            String entryName = BackupUtils.getMediaPath("video", array[3]);
            Long fileSize = 0L;
            try {
                fileSize = Long.valueOf(array[5]);
            } catch (Exception e) {
            }
            ContentValues values = new ContentValues();
            values.put(FileEntryTable.displayName.name, displayName);
            values.put(FileEntryTable.entryName.name, entryName);
            values.put(ItemEntryTable.size.name, fileSize == null ? 0L : fileSize);
            values.put(ItemEntryTable.selectedFlag.name, 1);
            values.put(ItemEntryTable.entryExists.name, 1);
            long id = db.insert(
                    "t_restore_video", null, values);
            if (id < 1) {
                throw new RuntimeException();
            }
        }

        /**
         * Audio rows take the display name from column 9 and store column 5 as the size string, or
         * "0" when the cell is null, without parsing it.
         */
        private void insertAudio(SQLiteDatabase db, String[] array) {
            ContentValues values = new ContentValues();
            values.put(MediaEntryTable.displayName.name, array[9]);
            values.put(MediaEntryTable.entryName.name,
                    BackupUtils.getMediaPath("audio", array[3]));
            values.put(MediaEntryTable.size.name, array[5] == null ? "0" : array[5]);
            values.put(MediaEntryTable.selectedFlag.name, 1);
            values.put(MediaEntryTable.entryExists.name, 1);
            long id = db.insert(
                    "t_restore_audio", null, values);
            if (id < 1) {
                throw new RuntimeException();
            }
        }

        /**
         * Uses the same column layout as images: path 3, size 4, display name 5.
         */
        private void insertDocument(SQLiteDatabase db, String[] array) {
            String displayName = array[5];
            String entryName = BackupUtils.getMediaPath("document", array[3]);
            Long size = 0L;
            try {
                size = Long.valueOf(array[4]);
            } catch (Exception e) {
            }
            ContentValues values = new ContentValues();
            values.put(DocumentEntryTable.displayName.name, displayName);
            values.put(DocumentEntryTable.entryName.name, entryName);
            values.put(DocumentEntryTable.size.name, size == null ? 0L : size);
            values.put(DocumentEntryTable.selectedFlag.name, 1);
            values.put(DocumentEntryTable.entryExists.name, 1);
            long id = db.insert(
                    "t_restore_document", null, values);
            if (id < 1) {
                throw new RuntimeException();
            }
        }

        /**
         * array[1] becomes the package name, array[5] the display name, and array[4] the data
         * entry path looked up in the archives.
         */
        private void insertUserAppData(SQLiteDatabase db, ZipArchiveAccess appDataSource,
                ZipArchiveAccess mediaSource, String[] array, String backupName) {
            ContentValues values = new ContentValues();
            String entryName = BackupUtils.getCsvPath(array[4]);
            values.put(PackageSummaryTable.packageName.name, array[1]);
            values.put(PackageSummaryTable.displayName.name, array[5]);

            // アプリ復元件数の取得
            int restoreCount = 0;
            Cursor cur = null;
            try {
                // restoreCount is the DATA_COUNT of the first t_history_detail row with data group
                // type 64 for backupName, or 0 when there is none. Every user-app row gets that
                // same count.
                cur = db.query(
                        "t_history_detail",
                        new String[] {
                            DataBackupResults.DATA_COUNT.name
                        },
                        DataBackupResults.DATA_GROUP_TYPE.name + " = ? And "
                                + DataBackupResults.UID.name + " = ?",
                        new String[] {
                                String.valueOf(64),
                                backupName
                        }, null, null, null);

                // getCount is checked before getInt, so an empty cursor leaves restoreCount at 0.
                cur.moveToFirst();
                if (cur.getCount() != 0) {
                    restoreCount = cur.getInt(0);
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }

            // Any exception in this block, including the RuntimeException from a failed insert, is
            // discarded. That row is then simply missing from t_restore_user_app_data, and the
            // surrounding transaction continues.
            try {
                boolean exists = false;
                // The app-data archive is tried before the media archive; the entry only needs to
                // exist in one of them for the row to be preselected.
                if (appDataSource != null && appDataSource.hasEntry(entryName)) {
                    exists = appDataSource.hasEntry(entryName);
                } else if (mediaSource != null && mediaSource.hasEntry(entryName)) {
                    exists = mediaSource.hasEntry(entryName);
                }

                if (exists) {
                    values.put(PackageSummaryTable.entryExists.name, 1);
                    values.put(PackageSummaryTable.selectedFlag.name, 1);
                } else {
                    values.put(PackageSummaryTable.entryExists.name, 0);
                    values.put(PackageSummaryTable.selectedFlag.name, 0);
                    values.put(PackageSummaryTable.dataCount.name, restoreCount);
                }
                values.put(PackageSummaryTable.dataCount.name, restoreCount);

                long id = db.insert(
                        "t_restore_user_app_data", null, values);
                if (id < 1) {
                    throw new RuntimeException();
                }
            } catch (Exception e) {
            }
        }
    }

    public static abstract class BackupFileImporter extends
            AsyncTask<Void, Void, AsyncResult<Integer, BackupMetadata, HistoryDto>> {

        private final Context context;
        private final InternalBackupDatabase dbHelper;
        private final File zipFile;
        /**
         * Used to open the ZIP and, after a successful import, kept in
         * BackupApplication.archivePassword for the later restore steps.
         */
        private final String password;

        @Override
        protected AsyncResult<Integer, BackupMetadata, HistoryDto> doInBackground(Void... params) {
            return importBackupFile(params);
        }

        protected BackupFileImporter(Context context, InternalBackupDatabase dbHelper, File zipFile,
        		String password) {
            this.context = context;
            this.dbHelper = dbHelper;
            this.zipFile = zipFile;
            this.password = password;
        }

        /**
         * The status in the first slot is 2 when the hash check fails, so the ZIP is never opened,
         * and 3 when LocalZipSource reports a wrong password. It is 4 for other IO, ZIP or runtime
         * failures, and runtime failures are also sent to CrashReporter. On success it is 1,
         * together with the metadata and the history row for its UID.
         */
        protected AsyncResult<Integer, BackupMetadata, HistoryDto> importBackupFile(Void... p) {

        	SQLiteDatabase db = dbHelper.getWritableDatabase();
            boolean isValid = FileHashUtil.isHashFileValid(zipFile);

            if (!isValid) {
                return new AsyncResult<Integer, BackupMetadata, HistoryDto>(
                        2, null, null);
            }

            try {
                BackupMetadata metadata = restoreFromZip(context, db, zipFile, password);
                // The password is stored only after restoreFromZip succeeds, so getRestorePatterns
                // and RestoreTask open archives with a password that has already worked.
                BackupApplication.archivePassword = password;

                // The row found may have been merged just now or may have existed before, since
                // mergeTempTables skips UIDs it already has.
                HistoryDto dto = HistoryDao.findHistoryByKey(
                        db, metadata.getUid());
                return new AsyncResult<Integer, BackupMetadata, HistoryDto>(
                        1, metadata, dto);

            } catch (LocalZipSource.WrongPasswordException e) {
            	return new AsyncResult<Integer, BackupMetadata, HistoryDto>(
                        3, null, null);
            } catch (IOException e) {
                return new AsyncResult<Integer, BackupMetadata, HistoryDto>(
                        4, null, null);
            } catch (ZipException e) {
                return new AsyncResult<Integer, BackupMetadata, HistoryDto>(
                        4, null, null);
            } catch (RuntimeException e) {
            	CrashReporter.recordException(e);
            	return new AsyncResult<Integer, BackupMetadata, HistoryDto>(
            			4, null, null);
            }
        }
    }

    /**
     * 復元パターンを取得してDBに登録する。
     */
    public static abstract class RestorePatternLoader extends AsyncTask<Void, Void, Boolean> {

        private final Context context;
        private final InternalBackupDatabase dbHelper;
        protected final File backupFile;

        @Override
        protected Boolean doInBackground(Void... params) {
            return applyRestorePatterns(params);
        }

        protected RestorePatternLoader(Context context,
                InternalBackupDatabase dbHelper, File backupFile) {
            this.context = context;
            this.dbHelper = dbHelper;
            this.backupFile = backupFile;
        }

        /**
         * Loads every device account, classifies the backup's contact and calendar patterns
         * against them, and writes the result through RestorePatternWriter. Returns true when at
         * least one pattern is 3, the Google case with auto-sync off. A null result from
         * getRestorePatterns gives false.
         */
        protected Boolean applyRestorePatterns(Void... p) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Account[] accounts = AccountManager.get(context).getAccounts();
            ArrayList<Account> list = new ArrayList<Account>();
            Collections.addAll(list, accounts);
            ArrayList<RestorePatternDto> results = getRestorePatterns(
                    context, db, list, backupFile);

            RestorePatternWriter.rewrite(dbHelper.getWritableDatabase(), results);

            boolean nowRestorableAccountExists = false;
            if (results != null) {
                for (RestorePatternDto dto : results) {
                    if (dto.restorePattern == 3) {
                        nowRestorableAccountExists = true;
                        break;
                    }
                }
            }

            return nowRestorableAccountExists;
        }
    }

    /**
     * クラウド(統合ストレージ)のファイルをダウンロードして、復元元ZIPファイルとして利用ディレクトリへ
     * ダウンロードを行う。
     */
    public static abstract class CloudFileDownloader extends
            AsyncTask<Void, Void, Pair<Integer, ZipFilePair>> {

        private final Context context;
        protected final MultiCloudRestoreFileInfo fileInfo;

        @Override
        protected Pair<Integer, ZipFilePair> doInBackground(Void... params) {
            return downloadBackupFiles(params);
        }

        protected CloudFileDownloader(Context context,
                MultiCloudRestoreFileInfo fileInfo) {
            this.context = context;
            this.fileInfo = fileInfo;
        }

        /**
         * Returns 1 with the local pair on success, 2 when a file is still broken after its retry,
         * and 3 when fetching auth preferences or any download step fails. Files go to the
         * directory for storage code 14, and a file that already exists is reused without
         * downloading or hash checking. On either failure both target files are deleted, including
         * one that existed beforehand.
         */
        protected Pair<Integer, ZipFilePair> downloadBackupFiles(Void... params) {
            try {
                MultiCloudUtil2.fetchAuthPreferences(context, true);
            } catch (MultiCloudUtil2.FailedToGetAuthPrefsException e) {
                return new Pair<Integer, ZipFilePair>(
                        3, null);
            }

            File folder = BackupUtils.getJsbackupDataDir(14);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            File appDataFile = null;
            MetaFile appMetaFile = fileInfo.getAppDataFile();
            MetaFile mediaMetaFile = fileInfo.getMediaFile();
            String name = fileInfo.getName();

            if (appMetaFile != null) {
                appDataFile = BackupUtils.getAppDataZipFile(14, name);
            }
            File mediaFile = null;
            if (mediaMetaFile != null) {
                mediaFile = BackupUtils.getMediaZipFile(14, name);
            }

            try {
                // A path stays null for a half the cloud entry lacks, and the returned ZipFilePair
                // keeps that null.
                if (appDataFile != null && !appDataFile.exists()) {
                    downloadFile(appMetaFile, appDataFile);
                }
                if (mediaFile != null && !mediaFile.exists()) {
                    downloadFile(mediaMetaFile, mediaFile);
                }

                return new Pair<Integer, ZipFilePair>(1,
                        new ZipFilePair(name, appDataFile, mediaFile));
            } catch (DownloadException.ZipBrokenException e) {
                deleteFile(appDataFile);
                deleteFile(mediaFile);
                return new Pair<Integer, ZipFilePair>(
                        2, null);
            } catch (DownloadException e) {
                deleteFile(appDataFile);
                deleteFile(mediaFile);
                return new Pair<Integer, ZipFilePair>(3, null);
            }
        }

        private void deleteFile(File file) {
            if (file != null && file.exists()) {
                file.delete();
            }
        }

        /**
         * Downloads one cloud file through the API of the service registered for its exServiceId.
         * An unknown service, a failed or null API client, or any status other than 200 or 0
         * throws DownloadException. A successful status is accepted only when the file's hash
         * matches metaData4.
         */
        private void downloadFile(MetaFile fileInfo, File dest)
                throws DownloadException {

            ExternalService service = ExternalServiceCache.getService(fileInfo.exServiceId.longValue());
            if (service == null) {
                throw new DownloadException();
            }

            CloudApi api;
            try {
                api = MultiCloudUtil2.createCloudApi(context,
                        service.getServiceId());
            } catch (MultiCloudUtil2.FailedToCreateDBoxClientException e) {
                throw new DownloadException();
            }
            if (api == null) {
                throw new DownloadException();
            }

            CloudFile downloadTarget = CloudServiceUtil.createCloudFile(
                    service.getServiceType(), fileInfo);
            // A hash mismatch is thrown as ZipFileBrokenException and caught by the same try,
            // which loops once more. The first mismatch raises retryCount from 0 to 1 and
            // downloads again; the second becomes ZipBrokenException.
            int retryCount = 0;
            while (true) {
                try {
                    int statusCode = api.downloadAndReAuth_v2(downloadTarget, dest, null)
                            .getNumber();
                    if ((statusCode == 200) || (statusCode == 0)) {
                        boolean isFileValid = FileHashUtil.verifyFileHash(
                                dest, fileInfo.metaData4);
                        if (isFileValid) {
                            break;
                        } else {
                            throw new FileHashUtil.ZipFileBrokenException();
                        }
                    }
                    throw new DownloadException("statusCode=" + statusCode);
                } catch (FileHashUtil.ZipFileBrokenException e) {
                    // 壊れたファイルは1回だけ再ダウンロードする
                    if (retryCount < 1) {
                        retryCount++;
                    } else {
                        throw new DownloadException.ZipBrokenException(e);
                    }
                } catch (NetworkIOException e) {
                    // Network, local IO, unexpected and re-auth exceptions from the API are
                    // wrapped and thrown at once, without a retry.
                    throw new DownloadException(e);
                } catch (LocalIOException e) {
                    throw new DownloadException(e);
                } catch (UnexpectedException e) {
                    throw new DownloadException(e);
                } catch (ReauthIOException e) {
                    throw new DownloadException(e);
                } catch (ReauthUnexpectedException e) {
                    throw new DownloadException(e);
                }
            }
        }

        /**
         * Checked exception used only inside CloudFileDownloader. ZipBrokenException marks the
         * broken-after-retry case so downloadBackupFiles can return 2 instead of 3; being a
         * subclass, its catch must come before the general one.
         */
        private static class DownloadException extends Exception {

            private static class ZipBrokenException extends DownloadException {

                private ZipBrokenException(FileHashUtil.ZipFileBrokenException e) {
                    super(e);
                }
            }

            private DownloadException() {
            }

            private DownloadException(String message) {
                super(message);
            }

            private DownloadException(Throwable cause) {
                super(cause);
            }
        }
    }

    /**
     * Parcelable description of one cloud restore choice: either an app-data and media pair with
     * the device files of its device, or a standalone ZIP held in appDataFile. Date, device ID and
     * dummy state all come from getMetaFile, so at least one file must be set.
     */
    public static final class MultiCloudRestoreFileInfo implements Parcelable {
        private final String name;
        /**
         * True for a plain ZIP without a suffix; its MetaFile sits in appDataFile, with no media
         * file and no device files.
         */
        private final boolean standalone;
        private final MetaFile appDataFile;
        private final MetaFile mediaFile;
        private final ArrayList<MetaFile> deviceFiles;

        private MultiCloudRestoreFileInfo(String name, boolean standalone,
                MetaFile appDataFile, MetaFile mediaFile,
                ArrayList<MetaFile> deviceFiles) {
            this.name = name;
            this.standalone = standalone;
            this.appDataFile = appDataFile;
            this.mediaFile = mediaFile;
            this.deviceFiles = deviceFiles;
        }

        public String getName() {
            return name;
        }

        public MetaFile getAppDataFile() {
            return appDataFile;
        }

        public MetaFile getMediaFile() {
            return mediaFile;
        }

        public List<MetaFile> getDeviceFiles() {
            return deviceFiles;
        }

        public long getProductionDate() {
            return getMetaFile().productionDate;
        }

        public String getDeviceId() {
            return getMetaFile().deviceId;
        }

        /**
         * A dummyFlag of 1 marks a dummy entry. getMultiCloudRestoreFileList keeps at most one
         * dummy per device ID, and only when no real entry shares that ID.
         */
        public boolean isDummy() {
            return getMetaFile().dummyFlag.intValue() == 1;
        }

        public MetaFile getMetaFile() {
            return ObjectUtils.requireNonNull(
                    appDataFile != null ? appDataFile : mediaFile);
        }

        /**
         * Lets Parcel rebuild instances through the private Parcel constructor.
         */
        public static final Creator<MultiCloudRestoreFileInfo> CREATOR = new Creator<MultiCloudRestoreFileInfo>() {
            @Override
            public MultiCloudRestoreFileInfo createFromParcel(Parcel in) {
                return new MultiCloudRestoreFileInfo(in);
            }

            @Override
            public MultiCloudRestoreFileInfo[] newArray(int size) {
                return new MultiCloudRestoreFileInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order here must match the Parcel constructor: name, one byte for
            // standalone, then the two MetaFiles and the device list as Serializable values.
            dest.writeString(name);
            dest.writeByte((byte) (standalone ? 1 : 0));
            dest.writeSerializable(appDataFile);
            dest.writeSerializable(mediaFile);
            dest.writeSerializable(deviceFiles);
        }

        private MultiCloudRestoreFileInfo(Parcel in) {
            this.name = in.readString();
            // Any nonzero byte reads back as standalone; writeToParcel only writes 1 or 0.
            this.standalone = in.readByte() != 0;
            this.appDataFile = (MetaFile) in.readSerializable();
            this.mediaFile = (MetaFile) in.readSerializable();
            this.deviceFiles = (ArrayList<MetaFile>) in.readSerializable();
        }
    }

    /**
     * クラウド(統合ストレージ)上で、アプリデータのZIPを持つ最初のバックアップを探す。
     */
    public static abstract class FirstCloudFileFinder extends
            AsyncTask<Void, Void, Pair<Integer, MultiCloudRestoreFileInfo>> {
        private final Context context;

        @Override
        protected Pair<Integer, MultiCloudRestoreFileInfo> doInBackground(Void... params) {
            return findFirstBackupFile(params);
        }

        protected FirstCloudFileFinder(Context context) {
            this.context = context;
        }

        /**
         * Walks the cloud list, which is ordered newest first, and returns its first entry with an
         * app-data file, which is the newest such backup. The status is 1 with that entry, 2 when
         * no entry has an app-data file, and 3 when the metadata list cannot be fetched.
         */
        protected Pair<Integer, MultiCloudRestoreFileInfo> findFirstBackupFile(Void... params) {
            MultiCloudRestoreFileInfo targetFile = null;
            try {
                List<MultiCloudRestoreFileInfo> fileInfoList = getMultiCloudRestoreFileList(context);
                for (MultiCloudRestoreFileInfo fileInfo : fileInfoList) {
                    if (fileInfo.getAppDataFile() != null) {
                        targetFile = fileInfo;
                        break;
                    }
                }

                if (targetFile == null) {
                    return new Pair<Integer, MultiCloudRestoreFileInfo>(
                            2, null);
                } else {
                    return new Pair<Integer, MultiCloudRestoreFileInfo>(
                            1, targetFile);
                }
            } catch (MultiCloudRestoreUtil.FailedToGetMetaListException e) {
                return new Pair<Integer, MultiCloudRestoreFileInfo>(
                        3, null);
            }
        }
    }

    /**
     * 各検出元のうち、最も新しいバックアップの情報を取得する。
     */
    public static abstract class BestSourceFinder extends
            AsyncTask<Void, Void, GalapagosPhoneInfo> {
        private final Context context;

        @Override
        protected GalapagosPhoneInfo doInBackground(Void... params) {
            return pickBestBackupSource(params);
        }

        protected BestSourceFinder(Context context) {
            this.context = context;
        }

        /**
         * Asks the app-data, media and other finders for their last backup and returns the one
         * with the latest getLastBackupTime, or null when all three find nothing. Collections.sort
         * is stable, so on equal times the finder listed earlier wins.
         */
        protected GalapagosPhoneInfo pickBestBackupSource(Void... params) {
            List<GalapagosPhoneInfo> candidateList = new ArrayList<GalapagosPhoneInfo>();
            LastFileFinder[] finders = new LastFileFinder[] {
                    new AppDataFileFinder(context),
                    new MediaFileFinder(context),
                    new OtherFileFinder(context)
            };
            for (LastFileFinder finder : finders) {
                GalapagosPhoneInfo phoneInfo = finder.findLastBackup();
                if (phoneInfo != null) {
                    candidateList.add(phoneInfo);
                }
            }

            if (candidateList.isEmpty()) {
                return null;
            }
            Collections.sort(candidateList, new Comparator<GalapagosPhoneInfo>() {
                @Override
                public int compare(GalapagosPhoneInfo p1, GalapagosPhoneInfo p2) {
                    return LongComparator.compare(p2.getLastBackupTime(), p1.getLastBackupTime());
                }
            });

            return candidateList.get(0);
        }
    }

    /**
	 * 復元対象のZipファイルと名前を受け渡すためのデータ構造。
	 */
    public static class TempRestoreInfo implements Parcelable {
    	private final ZipFilePair zipFiles;
    	private final String name;

    	public TempRestoreInfo(ZipFilePair zipFiles, String name) {
    		this.zipFiles = zipFiles;
    		this.name = name;
    	}

    	public ZipFilePair getZipFiles() {
    		return zipFiles;
    	}
    	public String getName() {
    		return name;
    	}


    	@Override
    	public int describeContents() {
    		return 0;
    	}

    	@Override
    	public void writeToParcel(Parcel dest, int flags) {
    		// Writes the ZipFilePair before the name. The Parcel constructor reads them back in
    		// the same order, loading ZipFilePair with its own class loader.
    		dest.writeParcelable(zipFiles, flags);
    		dest.writeString(name);
    	}

    	public static final Creator<TempRestoreInfo> CREATOR = new Creator<TempRestoreInfo>() {

    		@Override
    		public TempRestoreInfo createFromParcel(Parcel source) {
    			return new TempRestoreInfo(source);
    		}

    		@Override
    		public TempRestoreInfo[] newArray(int size) {
    			return new TempRestoreInfo[size];
    		}
    	};

    	private TempRestoreInfo(Parcel source) {
    		zipFiles = (ZipFilePair) source.readParcelable(ZipFilePair.class.getClassLoader());
    		name = source.readString();
    	}
    }
}
