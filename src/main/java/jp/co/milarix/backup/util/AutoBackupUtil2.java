/*
 * Stores and removes the scheduled-backup setup: one row in t_backup_schedule holding a start time
 * and an RRULE string, the backup records that belong to the schedule, and shared preferences for
 * auto upload. save replaces the schedule row and the other scheduled backups in one transaction,
 * then writes the password and preferences, notifies AutoUploadStarterReceiver and starts
 * ScheduleService; cancel removes the row and resets auto upload before sending the same
 * notifications. The three AsyncTask subclasses work on a shared OnMemoryAutoBackupInfo and the
 * internal database off the UI thread, and each leaves handling of its result to a subclass's
 * onPostExecute.
 */
package jp.co.milarix.backup.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.format.Time;
import android.util.Log;
import android.util.Pair;

import java.util.Calendar;
import java.util.Date;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.AuthPreference;
import jp.co.milarix.backup.columns.BackupScheduleColumns;
import jp.co.milarix.backup.dto.BackupDto;
import jp.co.milarix.backup.receiver.AutoUploadStarterReceiver;
import jp.co.milarix.backup.repository.BackupAudioRepository;
import jp.co.milarix.backup.repository.BackupDocumentRepository;
import jp.co.milarix.backup.repository.BackupGroupStateRepository;
import jp.co.milarix.backup.repository.BackupImageRepository;
import jp.co.milarix.backup.repository.BackupRepository;
import jp.co.milarix.backup.repository.BackupStandardAppDataRepository;
import jp.co.milarix.backup.repository.BackupUserAppDataRepository;
import jp.co.milarix.backup.repository.BackupUserApplicationRepository;
import jp.co.milarix.backup.repository.BackupVideoRepository;
import jp.co.milarix.backup.service.ScheduleService;
import jp.co.milarix.com.android.calendarcommon.EventRecurrence;
import jp.co.milarix.util.StringUtil;
import jp.co.milarix.util.Util;

/**
 * The deprecated android.text.format.Time and AsyncTask types are used throughout the class, so
 * deprecation warnings are suppressed here.
 */
@SuppressWarnings("deprecation")
public class AutoBackupUtil2 {
    private static final String TAG = "AutoBackupUtil2";

    /**
     * Returns the smallest _ID in t_backup_schedule, because the query sorts by _ID ascending with
     * a limit of 1, or null when the table is empty; callers use a non-null result to mean a
     * schedule is set.
     */
    public static Long getSavedBackupEventId(SQLiteDatabase db) {
        String tabName = "t_backup_schedule";
        String idCol = BackupScheduleColumns._ID.name;
        Cursor cursor = db.query(tabName, new String[] { idCol }, null, null,
                null, null, idCol, "1");
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            // The cursor is closed in finally, so it is released even when moveToFirst or getLong
            // throws.
            cursor.close();
        }
        return null;
    }

    /**
     * If id is null or no row matches, the result holds a null backupId, a null dtstart and an
     * EventRecurrence that was never parsed; callers must allow for those nulls.
     */
    public static AutoBackupUtil.ScheduleData loadBackupSchedule(SQLiteDatabase db, Long id) {
        EventRecurrence rrule = new EventRecurrence();
        Long backupId = null, dtstart = null;
        if (id != null) {
            Cursor cursor = db.query("t_backup_schedule", new String[] {
                    BackupScheduleColumns._ID.name,
                    BackupScheduleColumns.BACKUP_ID.name,
                    BackupScheduleColumns.DTSTART.name,
                    BackupScheduleColumns.RRULE.name }, BackupScheduleColumns._ID + "=" + id, null,
                    null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    backupId = cursor.getLong(1);
                    dtstart = cursor.getLong(2);
                    String rruleStr = cursor.getString(3);
                    // A null RRULE column leaves rrule in its default state instead of passing
                    // null to parse.
                    if (rruleStr != null) {
                        rrule.parse(rruleStr);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return new AutoBackupUtil.ScheduleData(backupId, dtstart, rrule);
    }

    /**
     * Deletes every backup whose schedule flag is 1, together with all of its child rows, except
     * the backup whose id equals excludeBackupId; a null excludeBackupId deletes all of them.
     */
    public static void deleteBackupDB(SQLiteDatabase db, Long excludeBackupId) {
        try {
            for (BackupDto backup : BackupRepository.listByScheduleFlag(db, 1)) {
                long backupId = backup._id;
                // This compares against longValue() so the check is on the numeric value and never
                // on the Long object's identity.
                if (excludeBackupId != null && backupId == excludeBackupId.longValue()) {
                    continue;
                }
                //バックアップ対象アプリケーションの削除（および状態の削除）
                BackupStandardAppDataRepository.deleteByBackupId(db, backupId);
                //ユーザーアプリケーションの削除（および状態の削除）
                BackupUserApplicationRepository.deleteByBackupId(db, backupId);
                //ユーザーデータ
                BackupUserAppDataRepository.deleteByBackupId(db, backupId);
                //画像ファイルを削除
                BackupImageRepository.deleteByBackupId(db, backupId);
                //動画ファイルを削除
                BackupVideoRepository.deleteByBackupId(db, backupId);
                //音楽ファイルを削除
                BackupAudioRepository.deleteByBackupId(db, backupId);
                //書類ファイルを削除
                BackupDocumentRepository.deleteByBackupId(db, backupId);
                //バックアップ
                BackupRepository.deleteById(db, backupId);
                //グループ状態
                BackupGroupStateRepository.deleteByBackupId(db, backupId);
            }
        } catch (Exception e) {
            // Any exception is only logged, so the loop stops at the failing backup and the caller
            // goes on; rows deleted before that point stay deleted once the caller's transaction
            // commits.
            Log.e(TAG, "", e);
        }
    }

    /**
     * 既存のデータを削除し、メモリ上にあるメディアデータをDBに永続化する
     *
     * @param db
     *            内部DB
     * @param backupId
     */
    public static void deleteInsertMediaAndMediaGroupSelection(Context context, SQLiteDatabase db, Long backupId) {
        // The four media tables are cleared first so the records saved from memory below replace
        // the old selection and are not added next to it. This method opens no transaction;
        // ValidateTask runs it inside one.
        BackupImageRepository.deleteByBackupId(db, backupId);
        BackupAudioRepository.deleteByBackupId(db, backupId);
        BackupVideoRepository.deleteByBackupId(db, backupId);
        BackupDocumentRepository.deleteByBackupId(db, backupId);
        BackupMenuUtil2.saveImageRecords(db, backupId);
        BackupMenuUtil2.saveAudioRecords(db, backupId);
        BackupMenuUtil2.saveVideoRecords(db, backupId);
        BackupMenuUtil2.saveDocumentRecords(db, backupId);
        // Group states are rebuilt last, after all four media record sets for this backupId have
        // been written.
        BackupMenuUtil2.rebuildGroupStates(context, db, backupId);
    }

    public static void save(Context context, SQLiteDatabase db,
            Long backupScheduleEventId, Long backupId,
            String password,
            AutoUploadUtil2.AutoUploadConfig config,
            int freq, int[] weekList, int monthDay,
            int hour, int min,
            AutoBackupUtil.UploadSettings advancedSetting) {
        // Auto upload is pointed at backup id -1 and the receiver is notified before the database
        // changes; a fresh notification with a restart action goes out at the end.
        AutoUploadUtil.setAutoUploadBackupId(context, -1L);
        context.sendBroadcast(new Intent(context, AutoUploadStarterReceiver.class));

        db.beginTransaction();
        try {
            // A non-null event id only triggers clearing the whole table; every schedule row is
            // deleted, not just that id, so at most the one row inserted below remains.
            if (backupScheduleEventId != null) {
                db.delete("t_backup_schedule", null, null);
            }
            // Passing backupId keeps the backup being saved and removes every other scheduled
            // backup.
            deleteBackupDB(db, backupId);

            ContentValues insertBackupSchedule =
                    getBackupScheduleContentValues(backupId,
                    freq, weekList, monthDay, hour, min);
            // The delete, the cleanup and the insert commit together. If anything throws before
            // setTransactionSuccessful, endTransaction rolls back all of them.
            db.insert("t_backup_schedule", null, insertBackupSchedule);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // An empty or null password clears the stored schedule password, so a schedule saved
        // without one never keeps an older password.
        if (StringUtil.isEmpty(password)) {
            AppUtil.clearSchedulePassword(context);
        } else {
            AppUtil.putSchedulePassword(context, password);
        }

        //自動アップロード設定をプリファレンスに保存
        AutoUploadUtil.setAutoUploadPrefs(context,
                Boolean.TRUE.equals(config.getAutoUpload()),
                Boolean.TRUE.equals(config.getAutoUploadImage()),
                Boolean.TRUE.equals(config.getAutoUploadAudio()),
                Boolean.TRUE.equals(config.getAutoUploadVideo()),
                Boolean.TRUE.equals(config.getAutoUploadDocument()));

        // プリファレンス保存
        SharedPreferences.Editor editor = Util.getPref(context).edit();
        editor.putBoolean("pref_enable_upload_only_wifi", Boolean.TRUE.equals(advancedSetting.uploadOnlyWifi));
        editor.putBoolean("pref_enable_upload_only_charging", Boolean.TRUE.equals(advancedSetting.uploadOnlyCharging));
        editor.putBoolean("pref_enable_upload_also_roaming", Boolean.TRUE.equals(advancedSetting.uploadAlsoRoaming));
        editor.putString("save_limit", String.valueOf(advancedSetting.saveLimit));
        // The database transaction has already committed at this point, so a failed commit leaves
        // the new schedule row in place. The exception also means the compression setting, the
        // broadcast and the service start below are skipped.
        if (!editor.commit()) {
            throw new PreferenceCommitFailedException();
        }
        ImageCompressUtil.setCompressionEnabled(context, advancedSetting.autoUploadEnabled);

        //自動アップロード設定の再読み込みを通知する
        Intent intent = new Intent(context, AutoUploadStarterReceiver.class);
        intent.setAction("jp.co.milarix.backup.receiver.AutoUploadStarterReceiver.ACTION_RESTART_AUTO_UPLOAD_SETTING");
        context.sendBroadcast(intent);

        //スケジュールサービスを開始する
        Intent svcIntent = new Intent(context, ScheduleService.class);
        // startForegroundService is called even when the service may already be running, so it
        // picks up the new schedule.
        ContextCompat.startForegroundService(context, svcIntent);
    }

    /**
     * バックアップスケジュールをコンテンツバリューにつめる
     */
    public static ContentValues getBackupScheduleContentValues(Long backupId,
                                                               int freq, int[] weekList, int monthDay,
                                                               int hour, int min) {
        // dtstart starts from the current date and time with seconds set to zero; the branches
        // below set only hour and minute, plus the day for frequencies 5 and 6.
        Time dtstart = new Time();
        dtstart.setToNow();
        dtstart.second = 0;

        // The RRULE is built before freq is checked, so an unsupported freq still builds a rule
        // before the IllegalStateException below is thrown.
        String rrule = getEventRecurrenceString(freq, weekList, monthDay);
        Log.d(TAG, "New rrule: " + rrule);
        // Frequency 4 keeps today's date and only moves the time, so dtstart can end up earlier
        // than now on the same day.
        if (freq == 4) {
            dtstart.hour = hour;
            dtstart.minute = min;
        } else if (freq == 5) {
            dtstart.hour = hour;
            dtstart.minute = min;
            // Moves forward one day at a time until the weekday appears in weekList. Example:
            // today is Wednesday and weekList holds only Friday, so the loop runs twice. weekList
            // must contain at least one value of the kind timeDay2Day returns, otherwise this loop
            // never ends.
            while (!isContainsWeekday(EventRecurrence.timeDay2Day(dtstart.weekDay), weekList)) {
                ++dtstart.monthDay;
                // normalize(true) rolls day overflow into the next month or year and recomputes
                // weekDay, which the loop condition reads on the next pass.
                dtstart.normalize(true);
            }
        } else if (freq == 6) {
            Calendar cal = Calendar.getInstance();
            // The maximum comes from the current month of the default Calendar. Example: monthDay
            // 31 in a 30-day month gives a start day of 30; in February of a non-leap year it
            // gives 28.
            int maxMonthDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            dtstart.monthDay = monthDay > maxMonthDay ? maxMonthDay : monthDay;
            dtstart.hour = hour;
            dtstart.minute = min;
        } else {
            throw new IllegalStateException("freq=" + freq);
        }

        ContentValues values = new ContentValues();
        values.put(BackupScheduleColumns.BACKUP_ID.name, backupId);
        // toMillis(false) lets Time take daylight saving into account when turning the local
        // fields into UTC milliseconds; the same value is stored and logged.
        values.put(BackupScheduleColumns.DTSTART.name, dtstart.toMillis(false));
        values.put(BackupScheduleColumns.RRULE.name, rrule);
        Log.d(TAG, "dtstart: " + new Date(dtstart.toMillis(false)));
        return values;
    }

    /**
     * Builds the RRULE text for frequency 4 (time only), 5 (the weekdays in weekList) or 6 (a day
     * of the month). Any other freq leaves the recurrence fields at their defaults apart from
     * wkst.
     */
    private static String getEventRecurrenceString(int freq,
            int[] weekList,
            int monthDay) {
        EventRecurrence rrule = new EventRecurrence();
        if (freq == 4) {
            rrule.freq = 4;
            rrule.interval = 1;
            rrule.bydayCount = 0;
            // All by-lists are cleared so the rule repeats every interval with no extra filters.
            rrule.byday = null;
            rrule.bymonthdayCount = 0;
            rrule.bymonthday = null;
            rrule.bysetposCount = 0;
            rrule.bysetpos = null;
        } else if (freq == 5) {
            rrule.freq = 5;
            rrule.interval = 1;
            int length = weekList.length;
            int[] bydayNum = new int[length];
            for (int i = 0; i < length; i++) {
                // A bydayNum of 0 for each weekday means every occurrence of that weekday and not
                // an ordinal such as the second Monday.
                bydayNum[i] = 0;
            }
            // weekList is assigned directly, so the rule shares the caller's array.
            rrule.byday = weekList;
            rrule.bydayNum = bydayNum;
            rrule.bydayCount = length;
            rrule.bymonthdayCount = 0;
            rrule.bysetposCount = 0;
        } else if (freq == 6) {
            rrule.freq = 6;
            rrule.bydayCount = 0;
            int bysetposCount, bydayCount, bymonthdayCount;
            bysetposCount = 0;
            // 29日以降の指定では28日から指定日までをbymonthdayに並べ、bysetposに-1を指定する
            int tmpmonthday = monthDay >= 28 ? monthDay - 28 + 1 : 1;
            if (tmpmonthday == 1) {
                // 指定日のみを指定するパターン
                bysetposCount = 0;
                bydayCount = 0;
                bymonthdayCount = 1;
            } else {
                // -1を指定するパターン
                bysetposCount = 1;
                bydayCount = 0;
                bymonthdayCount = tmpmonthday;
            }
            rrule.bydayCount = bydayCount;
            rrule.bymonthdayCount = bymonthdayCount;
            rrule.bysetposCount = bysetposCount;

            int[] bymonthday = new int[bymonthdayCount];
            int[] bysetpos = new int[bysetposCount];
            for (int i = 0; i < bymonthdayCount; i++) {
                // With one entry the chosen day itself is used; with several, entry i is day 28 +
                // i, so the list runs from 28 to monthDay.
                bymonthday[i] = bymonthdayCount == 1 ? monthDay : i + 28;
            }
            if (bysetposCount > 0) {
                for (int i = 0; i < bysetposCount; i++) {
                    bysetpos[i] = -1;
                }
            }
            rrule.bymonthday = bymonthday;
            rrule.bysetpos = bysetpos;
        }
        // The week start follows the first day of the week in the default locale's Calendar,
        // converted to the EventRecurrence day form.
        rrule.wkst = EventRecurrence.calendarDay2Day(Calendar.getInstance().getFirstDayOfWeek());
        return rrule.toString();
    }

    /**
     * Linear search of weekList; an empty array returns false.
     */
    private static boolean isContainsWeekday(int target, int[] weekList) {
        for (int weekday : weekList) {
            if (weekday == target) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike save, this removes only the schedule rows and leaves the backup records in place. The
     * table is cleared only when a saved event id was passed in.
     */
    public static void cancel(Context context, SQLiteDatabase db,
            Long backupScheduleEventId) {
        if (backupScheduleEventId != null) {
            db.delete("t_backup_schedule", null, null);
        }

        AppUtil.clearSchedulePassword(context);

        //自動アップロードのリセット
        AutoUploadUtil2.resetAutoUpload(context);

        //自動アップロードの状態変更を通知する
        Intent intent = new Intent(context, AutoUploadStarterReceiver.class);
        // The intent has no action, unlike the restart action sent by save.
        context.sendBroadcast(intent);

        //スケジュールサービスを開始する
        Intent svcIntent = new Intent(context, ScheduleService.class);
        ContextCompat.startForegroundService(context, svcIntent);
    }

    /**
     * Opens the database and queries on the calling thread, so callers on the main thread do disk
     * I/O. Returns true when any schedule row exists.
     */
    public static boolean isSettingScheduleBackup() {
        SQLiteDatabase db = BackupDbOpenHelper.getDatabase(false).getWritableDatabase();
        Long backupScheduleEventId = AutoBackupUtil2.getSavedBackupEventId(db);
        return backupScheduleEventId != null;
    }

    /**
     * Writes the app selections of the in-memory backup info into the database and copies the
     * resulting states back into memory. Returns TASK_RESULT_SUCCESS or TASK_RESULT_ERROR to the
     * subclass's onPostExecute.
     */
    public static abstract class CreateBackupInfoTask
            extends AsyncTask<Void, Void, Integer> {
        protected static final int TASK_RESULT_SUCCESS = 1;
        /**
         * These codes belong to this task only; the value 2 means something else in ValidateTask.
         */
        protected static final int TASK_RESULT_ERROR = 2;

        private final Context context;
        protected final SQLiteDatabase internalDb;
        protected final OnMemoryAutoBackupInfo onMemoryAutoBackupInfo;

        protected CreateBackupInfoTask(Context context, SQLiteDatabase internalDb,
                                       OnMemoryAutoBackupInfo onMemoryAutoBackupInfo) {
            this.context = context;
            this.internalDb = internalDb;
            this.onMemoryAutoBackupInfo = onMemoryAutoBackupInfo;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            long backupId = onMemoryAutoBackupInfo.getBackupId();
            // previousBackupId is read from getStartTime and passed to every apply call as their
            // previous-backup argument.
            Long previousBackupId = onMemoryAutoBackupInfo.getStartTime();

            BackupDataSelectState standardAppState;
            BackupDataSelectState userAppState;

            internalDb.beginTransaction();
            try {
                standardAppState = BackupMenuUtil2.applyStandardAppState(
                        context, internalDb, backupId,
                        previousBackupId, onMemoryAutoBackupInfo.getState1());
                userAppState = BackupMenuUtil2.applyUserAppState(
                        context, internalDb, backupId,
                        previousBackupId, onMemoryAutoBackupInfo.getState6());
                // The transaction is marked successful after the two app states are applied. The
                // media calls below still run inside it, and because it is already marked
                // successful, an exception from them still commits at endTransaction while the
                // task returns TASK_RESULT_ERROR.
                internalDb.setTransactionSuccessful();
                //DBのバックアップ対象アプリ、ユーザーアプリの状態を更新
                if (standardAppState != null) {
                    onMemoryAutoBackupInfo.setState1(standardAppState);
                }
                if (userAppState != null) {
                    onMemoryAutoBackupInfo.setState6(userAppState);
                }

                BackupDataSelectState imageState = BackupMenuUtil2.applyImageState(
                        context, internalDb, previousBackupId, onMemoryAutoBackupInfo.getState2());
                if (imageState != null) {
                    onMemoryAutoBackupInfo.setState2(imageState);
                }
                BackupDataSelectState videoState = BackupMenuUtil2.applyVideoState(
                        context, internalDb, previousBackupId, onMemoryAutoBackupInfo.getState3());
                if (videoState != null) {
                    onMemoryAutoBackupInfo.setState3(videoState);
                }
                BackupDataSelectState audioState = BackupMenuUtil2.applyAudioState(
                        context, internalDb, previousBackupId, onMemoryAutoBackupInfo.getState4());
                if (audioState != null) {
                    onMemoryAutoBackupInfo.setState4(audioState);
                }
                BackupDataSelectState documentState = BackupMenuUtil2.applyDocumentState(
                        context, internalDb, previousBackupId, onMemoryAutoBackupInfo.getState5());
                if (documentState != null) {
                    onMemoryAutoBackupInfo.setState5(documentState);
                }
                // The client config is synchronized last, so it is derived from the in-memory info
                // after all six states have been updated.
                onMemoryAutoBackupInfo.setClientState(
                        AutoUploadUtil2.AutoUploadConfig.synchronizeConfig(onMemoryAutoBackupInfo));
                return TASK_RESULT_SUCCESS;
            } catch (RuntimeException e) {
                CrashReporter.recordException(e);
                return TASK_RESULT_ERROR;
            } finally {
                internalDb.endTransaction();
            }
        }

        @Override
        protected abstract void onPostExecute(Integer result);
    }

    /**
     * コンテンツの有効性のチェック
     *
     */
    public static abstract class ValidateTask
            extends AsyncTask<Void, Void, Integer> {
        protected static final int TASK_RESULT_SUCCESS = 1;
        protected static final int TASK_RESULT_NOT_SELECTED = 2;
        protected static final int TASK_RESULT_BACKUP_SIZE_OVER = 3;
        protected static final int TASK_RESULT_NO_SDCARD = 4;
        protected static final int TASK_RESULT_OVER_SIZE = 5;
        // 宛先ストレージのタイプにオンラインストレージを選択しているが自動アップロード対象が存在しない
        protected static final int TASK_RESULT_NOT_SELECTED_AUTO_UPLOAD_TARGET = 6;
        protected static final int TASK_RESULT_STORAGE_MAY_BE_BROKEN = 7;
        protected static final int TASK_RESULT_ERROR = 8;

        private final Context context;
        protected final SQLiteDatabase internalDb;
        protected final OnMemoryAutoBackupInfo onMemoryAutoBackupInfo;

        protected ValidateTask(Context context, SQLiteDatabase internalDb,
                               OnMemoryAutoBackupInfo onMemoryAutoBackupInfo) {
            this.context = context;
            this.internalDb = internalDb;
            this.onMemoryAutoBackupInfo = onMemoryAutoBackupInfo;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                long backupId = onMemoryAutoBackupInfo.getBackupId();
                int storageType = onMemoryAutoBackupInfo.getMode();
                String fileName;
                // Storage type 1 uses the name held in the in-memory info; every other type uses
                // the fixed scheduled-backup name resource.
                if (storageType == 1) {
                    fileName = onMemoryAutoBackupInfo.getName();
                } else {
                    // それ以外のストレージでは固定のファイル名を設定
                    fileName = context.getString(R.string.word_schedule_backup);
                }
                // These writes commit before any check below, so the stored storage type, file
                // name and media rows stay updated even when validation then fails.
                internalDb.beginTransaction();
                try {
                    BackupRepository.updateStorageTypeById(internalDb, backupId, storageType);
                    BackupRepository.updateFileNameById(internalDb, backupId, fileName);
                    deleteInsertMediaAndMediaGroupSelection(context, internalDb, backupId);
                    internalDb.setTransactionSuccessful();
                } finally {
                    internalDb.endTransaction();
                }

                //選択されているデータが存在するか
                long backupSize =
                        new BackupSizeCalculator(context, internalDb)
                                .totalSize(2, backupId);
                // A total size of 0 means nothing is selected, and this is checked before any
                // storage-specific rule.
                if (backupSize == 0) {
                    return TASK_RESULT_NOT_SELECTED;
                }

                // For storage type 14, the 4 GB limit and the free-space checks below are skipped.
                // Auto upload that is switched on but has none of the four media targets enabled
                // is rejected; otherwise the result is success.
                if (storageType == 14) {
                    AutoUploadUtil2.AutoUploadConfig autoUploadConfig = onMemoryAutoBackupInfo.getClientState();
                    if (Boolean.TRUE.equals(autoUploadConfig.getAutoUpload())) {
                        // 自動アップロード指定あり
                        if (!Boolean.TRUE.equals(autoUploadConfig.getAutoUploadImage())
                                && !Boolean.TRUE.equals(autoUploadConfig.getAutoUploadAudio())
                                && !Boolean.TRUE.equals(autoUploadConfig.getAutoUploadVideo())
                                && !Boolean.TRUE.equals(autoUploadConfig.getAutoUploadDocument())) {
                            // 自動アップロード対象がない
                            return TASK_RESULT_NOT_SELECTED_AUTO_UPLOAD_TARGET;
                        }
                    }
                    return TASK_RESULT_SUCCESS;
                }
                // 4GBを超えるバックアップは不可
                if (backupSize > 4294967296L) {
                    return TASK_RESULT_BACKUP_SIZE_OVER;
                }
                Pair<Long, Long> statFs = StorageUtil.getStorageSizes(
                        AppUtil.getRootDirectoryOf(storageType));
                // The check fails only when both values are -1. If only the available size is -1,
                // any positive backupSize is at least -1 and ends as TASK_RESULT_OVER_SIZE.
                if (statFs.first == -1 && statFs.second == -1) {
                    // ストレージの容量を取得できない
                    return TASK_RESULT_STORAGE_MAY_BE_BROKEN;
                }
                long availableMediaSize = statFs.second;
                if (availableMediaSize == 0) {
                    // 空き容量が取得できない（ストレージを認識していない）
                    return TASK_RESULT_NO_SDCARD;
                }
                // Equal sizes count as too large. Example: 1,000 bytes free and a 1,000-byte
                // backup gives TASK_RESULT_OVER_SIZE.
                if (backupSize >= availableMediaSize) {
                    return TASK_RESULT_OVER_SIZE;
                }
                return TASK_RESULT_SUCCESS;
            } catch (RuntimeException e) {
                CrashReporter.recordException(e);
                return TASK_RESULT_ERROR;
            }
        }

        @Override
        protected abstract void onPostExecute(Integer result);
    }

    /**
     * Reports whether any online storage account is authenticated. The database and in-memory info
     * fields are not read here and are kept for subclasses.
     */
    public static abstract class OnlineStorageAuthenticateConfirmTask
            extends AsyncTask<Void, Void, Boolean> {
        private final Context context;
        protected final SQLiteDatabase internalDb;
        protected final OnMemoryAutoBackupInfo onMemoryAutoBackupInfo;

        protected OnlineStorageAuthenticateConfirmTask(
                Context context, SQLiteDatabase internalDb,
                OnMemoryAutoBackupInfo onMemoryAutoBackupInfo) {
            this.context = context;
            this.internalDb = internalDb;
            this.onMemoryAutoBackupInfo = onMemoryAutoBackupInfo;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return isAuthenticated();
        }

        private boolean isAuthenticated() {
            try {
                // Returns true at the first preference with a non-null serviceId. An empty list
                // gives false, and so does any exception, which is logged first.
                for (AuthPreference authPreference : MultiCloudUtil2.fetchAuthPreferences(context, true)) {
                    if (authPreference.serviceId != null)
                        return true;
                }
            } catch (Exception e) {
                Log.e(TAG, "", e);
                return false;
            }
            return false;
        }

        @Override
        protected abstract void onPostExecute(Boolean result);
    }
}
