/*
 * Builds and reads a local SQLite cache of backup summaries: standard app rows (group type 2),
 * media counts (types 8, 16, 32, 128 and 256), one account row and the standard app's last backup
 * time. The cache is filled from three sources: history detail rows already in the database, the
 * charge catalog fetched over the network and checked against files on this device, and the result
 * and result_detail CSV entries of a downloaded backup ZIP. Each method that reaches the charge
 * service creates its own model, calls isDeviceIdMissing, returns early without a charge id or a
 * type 2 charge, and closes the charge API in a finally block. The get and delete methods only
 * read or clear rows by type, so a caller usually deletes a type before caching it again.
 */
package jp.co.milarix.backup.model.js3;


import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.api.product.BackupChunk;
import jp.co.milarix.backup.api.product.CatalogDto;
import jp.co.milarix.backup.api.product.ChargeCreateResult;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.dao.AccountDataCacheDao;
import jp.co.milarix.backup.dao.BackupDataCacheDao;
import jp.co.milarix.backup.dao.HistoryDetailDao;
import jp.co.milarix.backup.dto.BackupDataCacheDto;
import jp.co.milarix.backup.dto.AccountDataCacheDto;
import jp.co.milarix.backup.dto.HistoryDetailDto;
import jp.co.milarix.backup.schema.BackupJobWithAccount;
import jp.co.milarix.backup.schema.DataBackupResults;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.activities.js3.JS3RestoreModel;
import jp.co.milarix.backup.util.BackupItemInfo;
import jp.co.milarix.backup.util.CsvBackupUtils;
import jp.co.milarix.backup.util.FileHashUtil;
import jp.co.milarix.backup.util.LocalZipSource;
import jp.co.milarix.backup.util.MediaListCache;
import jp.co.milarix.common.ExifUtil;
import jp.co.milarix.common.IoUtils;

import net.lingala.zip4j.exception.ZipException;
import lib.text.csv.io.TableReader;
import android.support.media.ExifInterface;
import java.util.ArrayList;

/**
 * JS3バックアップ履歴のローカルキャッシュを扱うモデル.
 */
public class JS3BackupHistoryCacheModel {

    /**
     * Wraps whichever checked exception stopped cacheFromZipFile, so callers catch one type and
     * read the original from getCause; the private constructor means only this class creates it.
     */
    public static class FailedToCacheByJs3ZipFileException extends Exception{
        private FailedToCacheByJs3ZipFileException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * 履歴詳細のうち種別2かつフラグ0のものをキャッシュに保存する.
     */
    public static void cacheStandardAppData(SQLiteDatabase db, String historyId) {
        // The same filter is applied to ZIP rows in readResultDetailFile, so both sources fill the
        // type 2 cache in the same shape: group type, data type and count.
        for (HistoryDetailDto dto : HistoryDetailDao.findHistoryDetails(db, historyId)) {
            if (dto.dataGroupType == 2 && dto.resultFlag == 0) {
                BackupDataCacheDao.insert(db, dto.dataGroupType, dto.dataType, dto.dataCount);
            }
        }
    }

    /**
     * Returns the type 2 rows written by cacheStandardAppData or by readResultDetailFile, removed
     * again by deleteStandardAppData.
     */
    public static List<BackupDataCacheDto> getStandardAppData(SQLiteDatabase db) {
        return BackupDataCacheDao.queryByType(db, 2);
    }

    /**
     * Keys are 8, 16, 32 and 128, each mapped to the first cached row of that type; a type with no
     * rows gets no key, so an empty cache gives an empty map. Type 256 rows are read by
     * getSpecialHistory instead.
     */
    public static Map<Integer,BackupDataCacheDto> getMediaData(SQLiteDatabase db) {
        Map<Integer,BackupDataCacheDto> result = new HashMap<>();
        List<BackupDataCacheDto> history = BackupDataCacheDao.queryByType(db, 8);
        List<BackupDataCacheDto> video = BackupDataCacheDao.queryByType(db, 16);
        List<BackupDataCacheDto> music = BackupDataCacheDao.queryByType(db, 32);
        List<BackupDataCacheDto> voice = BackupDataCacheDao.queryByType(db, 128);
        if ( !history.isEmpty()) {
            result.put(8, history.get(0));
        }
        if ( !video.isEmpty()) {
            result.put(16, video.get(0));
        }
        if( !music.isEmpty() ) {
            result.put(32, music.get(0));
        }
        if( !voice.isEmpty() ) {
            result.put(128, voice.get(0));
        }
        return result;
    }

    /**
     * Type 256 rows hold the call log count that cacheMediaData writes.
     */
    public static List<BackupDataCacheDto> getSpecialHistory(SQLiteDatabase db) {
        return BackupDataCacheDao.queryByType(db, 256);
    }

    public static List<AccountDataCacheDto> getAccountData(SQLiteDatabase db) {
        return AccountDataCacheDao.queryAll(db);
    }

    /**
     * The value lives in the model, not in the database; cacheLastBackupTime writes it and
     * deleteLastBackupTime clears it.
     */
    public static long getLastBackupTime(JS3Model model, Context context) {
        return model.getLastBackupTimeOfStandardApp(context);
    }

    public static void deleteStandardAppData(SQLiteDatabase db) {
        BackupDataCacheDao.deleteByType(db, 2);
    }

    /**
     * Type 2 rows are not removed here; deleteStandardAppData removes them.
     */
    public static void deleteMediaData(SQLiteDatabase db) {
        // These are the five types cacheMediaData can write.
        BackupDataCacheDao.deleteByType(db, 8);
        BackupDataCacheDao.deleteByType(db, 16);
        BackupDataCacheDao.deleteByType(db, 32);
        BackupDataCacheDao.deleteByType(db, 128);
        BackupDataCacheDao.deleteByType(db, 256);
    }

    public static void deleteAccountData(SQLiteDatabase db) {
        AccountDataCacheDao.deleteAll(db);
    }

    /**
     * ローカルキャッシュデータを作成する.
     */
    public static void cacheAccountData(SQLiteDatabase db, Context context) throws IOException,
            NetworkIOException, UnexpectedException,
            JS3Model.FailedToChargeListException, JS3Model.JS3ChargeAccountDeletedException {
        // 前準備
        final JS3Model js3Model = new JS3Model();
        // The finally block closes the charge API whether the method returns early, completes or
        // throws.
        try {
            js3Model.isDeviceIdMissing(context);
            // With no charge id or no type 2 charge, no account row is written.
            if ( ! js3Model.hasChargeId() || ! isChargeAvailable(js3Model)) {
                return;
            }
            // The stored total is media plus app capacity, e.g. 3000 bytes of media and 2000 of
            // app gives 5000, saved under type 12 with the available capacity.
            final ChargeCreateResult ret = js3Model.fetchChargeAccount();
            // 集計.
            final long chargeByteSize = ret.totalMediaCapacity + ret.totalAppCapacity;
            // レコード保存.
            AccountDataCacheDao.insert(db, 12,
                    ret.accountName,
                    chargeByteSize, ret.availableCapacity);
        } finally {
            js3Model.closeChargeApi();
        }
    }

    /**
     * 当端末で復帰可能なファイル数を種別ごとに集計してローカルに保存.
     */
    public static void cacheMediaData(SQLiteDatabase db,
            Context context) throws IOException, NetworkIOException, UnexpectedException,
            JS3Model.FailedToChargeListException, JS3Model.JS3ChargeAccountDeletedException {
        // 前準備
        final JS3RestoreModel js3Model = new JS3RestoreModel();
        // Every counter starts at zero; one still zero at the end gets no row, so getMediaData
        // then has no key for that type.
        int imageCount = 0;
        int videoCount = 0;
        int musicCount = 0;
        int voiceCount = 0;
        int callLogCount = 0;
        try {
            js3Model.isDeviceIdMissing(context);
            if ( ! js3Model.hasChargeId() || ! isChargeAvailable(js3Model)) {
                return;
            }
            // 付加情報リスト取得.
            final List<CatalogDto> backupCatalogs = js3Model.clearTempChargeAccount();
            // 自分の端末IDのもので、ファイルが存在するもの.
            final String myDeviceId = js3Model.getDeviceId();
            // Only catalogs whose type equals this device's id are counted; catalogs of other
            // devices are skipped whole.
            for (CatalogDto catalogDto : backupCatalogs) {
                if ( ! myDeviceId.equals(catalogDto.type)) {
                    continue;
                }
                for (BackupChunk chunk : catalogDto.catalogItems) {
                    if (0 != chunk.deleteFlag.intValue()) {
                        // 復帰対象じゃない.
                        continue ;
                    }
                    // A chunk counts only if its local file exists with the recorded size, e.g. a
                    // chunk recorded at 2048 bytes whose file is 2000 bytes long is skipped.
                    if ( ! isFileSizeMatch(chunk.localPath, chunk.fileSize)) {
                        continue;
                    }
                    final int fileType = chunk.fileType;
                    // A file type other than the five listed matches no case and is not counted.
                    switch (fileType) {
                        case 8:
                            imageCount++;
                            break;
                        case 16:
                            videoCount++;
                            break;
                        case 32:
                            musicCount++;
                            break;
                        case 128:
                            voiceCount++;
                            break;
                        case 256:
                            callLogCount++;
                            break;
                    }
                }
            }
            // 端末内のjsbackupファイル数を加算.
            final int nImageCount = countBackupFiles(context);
            // Images on the device whose EXIF Make is JsBackup are added to the catalog count,
            // e.g. 10 matching catalog images and 3 such files give 13.
            imageCount = nImageCount + imageCount;
        } finally {
            js3Model.closeChargeApi();
            // Clearing here drops the media list that countBackupFiles read through
            // MediaListCache, also when the count stops with an exception.
            MediaListCache.clearCache();
        }
        // レコード保存.
        if (0 < imageCount) {
            BackupDataCacheDao.insert(db,
                    8,
                    0,
                    imageCount);
        }
        if (0 < videoCount) {
            BackupDataCacheDao.insert(db,
                    16,
                    0,
                    videoCount);
        }
        if (0 < musicCount) {
            BackupDataCacheDao.insert(db,
                    32,
                    0,
                    musicCount);
        }
        if (0 < voiceCount) {
            BackupDataCacheDao.insert(db,
                    128,
                    0,
                    voiceCount);
        }
        if (0 < callLogCount) {
            BackupDataCacheDao.insert(db,
                    256,
                    0,
                    callLogCount);
        }
    }

    /**
     * アプリレコードのチャージ時間を更新する.
     */
    public static void cacheLastBackupTime(JS3Model model, Context context, long lastBackupTime) {
        // readResultFile calls this with the start time parsed from the ZIP's result entry.
        model.setLastBackupTimeOfStandardApp(context, lastBackupTime);
    }

    /**
     * ZIPバックアップデータよりキャッシュデータを付加情報から取得する.
     * @throws FailedToCacheByJs3ZipFileException
     */
    public static void cacheFromZipFile(SQLiteDatabase db, Context context) throws
            FailedToCacheByJs3ZipFileException {

        // 前準備.
        final JS3RestoreModel js3Model = new JS3RestoreModel();
        try {
            js3Model.isDeviceIdMissing(context);
            if ( ! js3Model.hasChargeId() || ! isChargeAvailable(js3Model)) {
                return;
            }

            // The first catalog whose type matches this device's id is used, or null when none
            // matches.
            final CatalogDto current = findCurrentEntry(js3Model);
            // With no catalog for this device, or no purchases, it returns without downloading or
            // reading the ZIP.
            if ((null == current) || (current.purchases == null) || current.purchases.isEmpty()) {
                return;
            }

            // ZIPバックアップデータ取得.
            js3Model.downloadWithToken(
                    current.total,
                    current.purchases.get(0).description);

            // The ZIP of the first backup is downloaded with its account id and user token, then
            // read below.
            restoreFromZipFile(context, js3Model, db);
        }
        catch (NetworkIOException | UnexpectedException e) {
            // Network, charge, IO, broken ZIP and ZIP failures all leave as
            // FailedToCacheByJs3ZipFileException with the original as cause.
            throw new FailedToCacheByJs3ZipFileException(e);
        }
        catch (JS3Model.FailedToChargeListException | JS3Model.JS3ChargeAccountDeletedException e) {
            throw new FailedToCacheByJs3ZipFileException(e);
        }
        catch (IOException e) {
            throw new FailedToCacheByJs3ZipFileException(e);
        }
        catch (FileHashUtil.ZipFileBrokenException e) {
            throw new FailedToCacheByJs3ZipFileException(e);
        }
        catch (ZipException e) {
            throw new FailedToCacheByJs3ZipFileException(e);
        }
        finally {
            // Closes the charge API after the download and read, and also on early returns and
            // wrapped failures.
            js3Model.closeChargeApi();
        }
    }

    /**
     * アプリのチャージ時間をクリアする.
     */
    public static void deleteLastBackupTime(JS3Model model, Context context) {
        model.clearLastBackupTimeOfStandardApp(context);
    }

    /**
     * 指定したパスのファイルが存在し、サイズが一致するかチェックする.
     */
    private static boolean isFileSizeMatch(String localPath, long fileSize) {
        final File uploadFile = new File(localPath);
        // A missing file gives false before its length is read; an existing file must match the
        // size to the byte.
        return uploadFile.exists() && (uploadFile.length() == fileSize);
    }

    /**
     * チャージが利用可能か.
     *
     * @return true=利用可能.
     */
    private static boolean isChargeAvailable(JS3Model model) throws NetworkIOException,
            UnexpectedException, JS3Model.FailedToChargeListException,
            JS3Model.JS3ChargeAccountDeletedException {
        // Any exception from fetching the product charge map propagates to the calling cache
        // method.
        return model.getProductChargeMap().hasCharge(2);
    }

    /**
     * jsbackupファイルの数をカウントする.
     */
    private static int countBackupFiles(Context context) {
        int count = 0;
        // Images come from MediaListCache.listImages with the argument 1; cacheMediaData clears
        // that cache afterwards.
        final List<BackupItemInfo> items = MediaListCache.listImages(
                context, 1);
        for (BackupItemInfo item : items) {
            // MakeプロパティがJsBackupなもの.
            if (isJsBackupFile(item.getName())) {
                count++;
            }
        }
        return count;
    }

    /**
     * MakeプロパティがJsBackupならtrue.
     */
    private static boolean isJsBackupFile(String path) {
        String exifMake = null;
        // An image whose EXIF cannot be read counts as not a JsBackup file, so one unreadable
        // image does not stop the count.
        try {
            exifMake = ExifUtil.getMake(new ExifInterface(path));
        }
        catch (IOException ignore) {
            return false;
        }
        // Calling equals on the literal makes a null Make give false.
        return "JsBackup".equals(exifMake);
    }

    /**
     * 付加情報リストから当端末の付加情報を取得.
     *
     * @return the current device catalog
     */
    private static CatalogDto findCurrentEntry(JS3RestoreModel js3Model) throws IOException,
            JS3Model.JS3ChargeAccountDeletedException {
        // Returns null when no catalog matches, which cacheFromZipFile treats as nothing to
        // restore.
        final String myDeviceId = js3Model.getDeviceId();
        final List<CatalogDto> catalogList = js3Model.clearTempChargeAccount();
        for (CatalogDto entry : catalogList) {
            if (myDeviceId.equals(entry.type)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * ZIPバックアップデータのresult, result_detailからキャッシュを復帰する.
     */
    private static void restoreFromZipFile(Context context,
                                 JS3RestoreModel js3Model,
                                 SQLiteDatabase db) throws IOException, ZipException {
        LocalZipSource source = null;
        try {
            // result is read before result_detail, so a bad result entry throws before any detail
            // row is inserted.
            source = LocalZipSource.openZip(context, js3Model.getJs3Directory());
            // result
            readResultFile(context, js3Model, source);
            // result_detail
            readResultDetailFile(source, db);
            source.release();
        } finally {
            // Releasing in finally also covers exceptions thrown while either entry is read.
            if ( source != null ) source.release();
        }
    }

    /**
     * resultファイルを読み取り、チャージ情報書き込み.
     */
    private static void readResultFile(Context context, JS3Model js3Model,
                                       LocalZipSource source) throws IOException, ZipException {
        LocalZipSource.ZipEntryStream in = null;
        TableReader reader = null;
        try {
            in = source.getLocalSource("result");
            // A missing entry becomes an IOException, which cacheFromZipFile wraps.
            if (in == null) {
                throw new IOException();
            }
            reader = CsvBackupUtils.createCsvReader(in);
            // The first row is the header; an empty entry has none and is rejected.
            String[] columns = reader.readRow();
            if (columns == null) {
                throw new IOException();
            }

            // The column is found by its header name, so its position in the CSV may vary.
            int index = Arrays.asList(columns).indexOf(
                    BackupJobWithAccount.START_DATETIME.name);
            if (index == -1) {
                throw new IOException();
            }

            // Only the first data row is used; e.g. with the start column at index 3, a first row
            // of three fields is rejected.
            final List<String[]> records = readRows(reader);
            if (records.isEmpty()) {
                throw new IOException();
            }
            final String[] record = records.get(0);
            if (record.length <= index) {
                throw new IOException();
            }

            // チャージ情報書き込み.
            try {
                // The text must parse as a long; anything else becomes an IOException and no time
                // is stored.
                cacheLastBackupTime(js3Model, context,
                        Long.parseLong(record[index]));
            } catch (NumberFormatException e) {
                throw new IOException();
            }
            reader.close();
            in.close();
        } finally {
            // Quiet closes in finally release the reader and stream when a check above throws.
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * result_detailファイルを読み取り、キャッシュに保存する.
     */
    private static void readResultDetailFile(LocalZipSource source, SQLiteDatabase db)
            throws IOException, ZipException {
        LocalZipSource.ZipEntryStream in = null;
        TableReader reader = null;
        try {
            in = source.getLocalSource("result_detail");
            if (in == null) {
                throw new IOException();
            }
            reader = CsvBackupUtils.createCsvReader(in);
            String[] columns = reader.readRow();
            if (columns == null) {
                throw new IOException();
            }

            // All four columns are located by header name; if any is missing the entry is rejected
            // before any row is inserted.
            final List<String> headers = Arrays.asList(columns);
            int typeIndex = headers.indexOf(DataBackupResults.DATA_GROUP_TYPE.name);
            int kindIndex = headers.indexOf(DataBackupResults.DATA_TYPE.name);
            int countIndex = headers.indexOf(DataBackupResults.DATA_COUNT.name);
            int flagIndex = headers.indexOf(DataBackupResults.RESULT_FLAG.name);
            if (typeIndex == -1 || kindIndex == -1 || countIndex == -1 || flagIndex == -1) {
                throw new IOException();
            }

            // Rows are inserted one at a time, so a short or non-integer row later in the file
            // throws after earlier rows are already in the cache.
            final List<String[]> records = readRows(reader);
            for (String[] recode : records) {
                if (recode.length <= typeIndex ||
                        recode.length <= kindIndex ||
                        recode.length <= countIndex ||
                        recode.length <= flagIndex) {

                    throw new IOException();
                }

                try {
                    // Each of the four fields must parse as an int; e.g. a count of "12a" turns
                    // into an IOException.
                    int type = Integer.parseInt(recode[typeIndex]);
                    int kind = Integer.parseInt(recode[kindIndex]);
                    int count = Integer.parseInt(recode[countIndex]);
                    int flag = Integer.parseInt(recode[flagIndex]);

                    // Only type 2 rows with flag 0 are cached, matching cacheStandardAppData.
                    if (type == 2 && flag == 0) {
                        BackupDataCacheDao.insert(db, type, kind, count);
                    }
                } catch (NumberFormatException e) {
                    throw new IOException();
                }
            }
            reader.close();
            in.close();
        } finally {
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(in);
        }
    }


    /** The rows left in the reader, to its end. */
    private static List<String[]> readRows(TableReader reader) throws IOException {
        // Callers have already read the header, so the list holds only data rows, and is empty
        // when the entry has none.
        List<String[]> rows = new ArrayList<>();
        String[] row;
        while ((row = reader.readRow()) != null) {
            rows.add(row);
        }
        return rows;
    }
}
