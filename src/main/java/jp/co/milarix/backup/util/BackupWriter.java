/*
 * Registers a new backup in the local database and fills its per-category tables. createBackup
 * inserts the backup record first to get its id, then optionally adds one row per standard data
 * type and one row per plugin app that reports items. The selected flags and counts written to
 * t_backup_standard_app_data and t_backup_user_app_data are what BackupSizeCalculator later reads
 * from those tables. renameBackup changes a backup's name inside a transaction and reports success
 * as 0 and failure as 1.
 */
package jp.co.milarix.backup.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;
import java.util.Locale;

import jp.co.milarix.backup.dao.BackupDao;
import jp.co.milarix.backup.plugin.PluginContext;
import jp.co.milarix.backup.process.extractor.AlarmsExtractor;
import jp.co.milarix.backup.process.extractor.ApkExtractor;
import jp.co.milarix.backup.process.extractor.BookmarksExtractor;
import jp.co.milarix.backup.process.extractor.CalendarsExtractor;
import jp.co.milarix.backup.process.extractor.CallLogsExtractor;
import jp.co.milarix.backup.process.extractor.ContactsExtractor;
import jp.co.milarix.backup.process.extractor.CountableExtractor;
import jp.co.milarix.backup.process.extractor.ExtractorFactory;
import jp.co.milarix.backup.process.extractor.HomeShortcutsExtractor;
import jp.co.milarix.backup.process.extractor.MediaExtractor;
import jp.co.milarix.backup.process.extractor.MmsExtractor;
import jp.co.milarix.backup.process.extractor.MusicPlaylistsExtractor;
import jp.co.milarix.backup.process.extractor.SettingsSystemExtractor;
import jp.co.milarix.backup.process.extractor.SmsExtractor;
import jp.co.milarix.backup.process.extractor.UserAppDataPluginExtractor;
import jp.co.milarix.backup.process.extractor.UserDictionaryExtractor;
import jp.co.milarix.backup.schema.BackupCategory;
import jp.co.milarix.backup.schema.ReceiverItem;

public class BackupWriter {
    private static final String TAG = "n";

    /**
     * バックアップを登録する。
     */
    public static long createBackup(SQLiteDatabase db, int backupType, int storageType, String path, int version,
            Context context, boolean updateStandardApp, boolean updateUserApp, boolean updateContent) {
        // The backup record must come first because every category row written below carries its
        // id.
        long backupId = insertBackupRecord(db, backupType, storageType, path, version, context);

        // テーブルデータ登録
        ResourceLabelProvider resourceLabelProvider = new ResourceLabelProvider(context);
        PackageManager pm = context.getPackageManager();
        // A failed standard-app insert throws out of this method, unlike the plugin errors handled
        // below.
        if (updateStandardApp) {
            insertStandardAppData(db, backupId, context, resourceLabelProvider, updateContent);
        }
        if (updateUserApp) {
            // Plugin errors are logged and swallowed, so the backup id is still returned. A plugin
            // that fails gets no row, and the remaining plugins are still processed.
            try {
                PluginContext pluginContext = new PluginContext(context);
                List<ResolveInfo> pluginList = pluginContext.queryStartReceivers();
                for (ResolveInfo plugin : pluginList) {
                    try {
                        insertUserAppRow(db, backupId, context, pm, plugin, updateContent);
                    } catch (Exception ex) {
                        Log.e(TAG, "FAILED TO ACCESS BACKUP PLUGIN.", ex);
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "FAILED TO ACCESS BACKUP PLUGIN.", ex);
            }
        }

        return backupId;
    }

    /**
     * Returns 0 when exactly one backup row was renamed and 1 otherwise. Any other affected-row
     * count throws inside the try, so the transaction ends without being marked successful and the
     * change is rolled back. Exceptions are logged, not rethrown.
     */
    public static int renameBackup(SQLiteDatabase db, Long backupId, String newName){
        int result = 0;
        db.beginTransaction();
        try{
            int ret = BackupDao.updateName(db, backupId, newName);
            if(ret != 1){
                throw new RuntimeException("failure updating backup.");
            }
            db.setTransactionSuccessful();
        }catch(Exception ex){
            Log.e(TAG, ex.toString());
            result = 1;
        }finally{
            db.endTransaction();
        }
        return result;
    }

    /** 標準アプリのデータ登録 */
    private static void insertStandardAppData(SQLiteDatabase db, long backupId, Context context,
            ResourceLabelProvider resourceLabelProvider, boolean updateContent) {
        // One row is written per data type. These twelve codes are the same ones estimateSize
        // accepts, so every row written here can be sized later.
        int[] dataTypes = new int[] { 1, 2,
                3, 11,
                4, 5,
                6, 7,
                8, 9,
                10, 12 };
        for (int t : dataTypes) {
            insertStandardAppRow(db, backupId, t, context, resourceLabelProvider, updateContent);
        }
    }

    /**
     * 標準アプリのデータ登録(1行)
     */
    private static void insertStandardAppRow(SQLiteDatabase db, long backupId, int dataType, Context context, ResourceLabelProvider resourceLabelProvider, boolean updateContent) {
        // Maps the data type to an extractor. The factory may return null, which is treated below
        // as a category with no data.
        CountableExtractor extractor = null;
        switch (dataType) {
        case 1:
            extractor = ExtractorFactory.create(context, ContactsExtractor.class);
            break;
        case 2: {
            extractor = ExtractorFactory.create(context, CallLogsExtractor.class);
        }
            break;
        case 3: {
            extractor = ExtractorFactory.create(context, SmsExtractor.class);
        }
            break;
        case 11: {
            extractor = ExtractorFactory.create(context, MmsExtractor.class);
        }
            break;
        case 4: {
            extractor = ExtractorFactory.create(context, BookmarksExtractor.class);
        }
            break;
        case 5: {
            extractor = ExtractorFactory.create(context, SettingsSystemExtractor.class);
        }
            break;
        case 6: {
            extractor = ExtractorFactory.create(context, HomeShortcutsExtractor.class);
        }
            break;
        case 7: {
            extractor = ExtractorFactory.create(context, AlarmsExtractor.class);
        }
            break;
        case 8: {
            extractor = ExtractorFactory.create(context, UserDictionaryExtractor.class);
        }
            break;
        case 9: {
            extractor = ExtractorFactory.create(context, CalendarsExtractor.class);
        }
            break;
        case 10: {
            extractor = ExtractorFactory.create(context, MusicPlaylistsExtractor.class);
            // Music playlists are read from the external volume, and the cast relies on the
            // playlist extractor being a MediaExtractor.
            if(extractor != null){
                ((MediaExtractor)extractor).setVolume("external");
            }
        }
            break;
        case 12: {
            extractor = ExtractorFactory.create(context, ApkExtractor.class);
        }
            break;
        default:
            throw new RuntimeException("invalid dataType . [" + dataType + "]");
        }

        // With no extractor the row is still inserted, with count 0, selected flag 0 and result
        // flag 1.
        boolean hasData = (extractor != null);
        long count = 0;
        if (hasData) {
            count = extractor.count(context);
        }
        ContentValues values = new ContentValues();
        values.put(
                BackupCategory.backupId.name,
                backupId);
        values.put(
                BackupCategory.dataType.name,
                dataType);
        // When updateContent is true every row starts unselected. Otherwise a row is selected only
        // if an extractor exists: with updateContent false, a null extractor gives 0 and a present
        // one gives 1.
        int selectedFlag = (updateContent) ? 0 : (hasData ? 1 : 0);
        values.put(
                BackupCategory.selectedFlag.name,
                selectedFlag);
        values.put(
                BackupCategory.displayName.name,
                resourceLabelProvider.getSystemAppLabel(dataType));
        values.put(
                BackupCategory.count.name,
                count);
        values.put(
                BackupCategory.resultFlag.name,
                (hasData ? 0 : 1));
        // A negative insert result becomes an unchecked exception that propagates through
        // createBackup.
        long l = db.insert("t_backup_standard_app_data", null, values);
        if (l < 0) {
            throw new RuntimeException();
        }
    }
    /**
     * Myアプリのデータ登録(1行)
     */
    private static void insertUserAppRow(SQLiteDatabase db, long backupId, Context context, PackageManager pm, ResolveInfo plugin, boolean updateContent) {
        // The package name selects the plugin's extractor and is also stored, together with the
        // receiver class name and the app label loaded through the package manager.
        String packageName = plugin.activityInfo.packageName;
        String receiverName = plugin.activityInfo.name;
        String displayName = plugin.activityInfo.applicationInfo.loadLabel(pm).toString();
        UserAppDataPluginExtractor extractor =
                ExtractorFactory.create(context, UserAppDataPluginExtractor.class, packageName);
        long count = 0;
        // A null extractor leaves the count at 0, so the check below skips that plugin just like
        // one reporting no items.
        if(extractor != null){
            extractor.setPackageName(packageName);
            count = extractor.count(context);
        }
        if(count <= 0){
            //カウント0件のプラグインは登録しない。
            return;
        }
        ContentValues values = new ContentValues();

        values.put(
                ReceiverItem.backupId.name,
                backupId);
        values.put(
                ReceiverItem.packageName.name,
                packageName);
        values.put(
                ReceiverItem.receiverName.name,
                receiverName);
        // Every plugin row that reaches this point has items, so it is selected unless
        // updateContent is set, and its result flag is always 0.
        int selectedFlag = (updateContent) ? 0 : 1;
        values.put(
                ReceiverItem.selectedFlag.name,
                selectedFlag);
        values.put(
                ReceiverItem.displayName.name,
                displayName);
        values.put(
                ReceiverItem.count.name,
                count);
        values.put(
                ReceiverItem.resultFlag.name,
                0);

        // This exception is caught per plugin in createBackup, so only this plugin's row is lost.
        long l = db.insert("t_backup_user_app_data", null, values);
        if (l < 0) {
            throw new RuntimeException();
        }

    }

    /**
     * バックアップデータ登録(1行)
     */
    private static long insertBackupRecord(SQLiteDatabase db, int backupType, int storageType, String path, int version, Context context) {
        // The record stores the creation time in milliseconds, the default locale string and a 1/0
        // external storage flag, and the fourth value is passed as null.
        int hasExternalStorage = (BackupUtils.hasExternalStorage()) ? 1 : 0;
        return BackupDao.insert(db,
                backupType, storageType, null, version, System.currentTimeMillis(),
                Locale.getDefault().toString(), hasExternalStorage,
                path);
    }
}
