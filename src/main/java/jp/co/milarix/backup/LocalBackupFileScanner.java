/*
 * Imports backup archives from local files into the history tables of a SQLite database, and
 * separately lists zip archive pairs whose backups are not yet recorded there. scan walks a file
 * or a directory newest first and calls scanFile for each file, which opens the archive with no
 * password, then the cached application password, then passwords asked of the listener on the main
 * thread. scanFileWithPassword loads each archive's CSV tables into the t_tmp_* staging tables,
 * and scan then copies rows with unseen UIDs into the permanent tables in one transaction. Both
 * scan entry points refuse the main thread and record the calling thread so that cancel can
 * interrupt it, while checkCancelled aborts between steps.
 */
package jp.co.milarix.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import jp.co.milarix.backup.schema.AccountCredentials;
import jp.co.milarix.backup.schema.AccountTable;
import jp.co.milarix.backup.schema.AppDataRecords;
import jp.co.milarix.backup.schema.BackupJobWithAccount;
import jp.co.milarix.backup.schema.DataBackupResults;
import jp.co.milarix.backup.schema.KeyValueSettings;
import jp.co.milarix.backup.schema.ServiceTable;
import jp.co.milarix.backup.schema.SimpleTable;
import jp.co.milarix.backup.schema.SyncStateTable;
import jp.co.milarix.backup.util.BackupIndexLogWriter;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.CsvBackupUtils;
import jp.co.milarix.backup.util.LocalZipSource;
import jp.co.milarix.common.ColumnSpec;

import net.lingala.zip4j.exception.ZipException;

public class LocalBackupFileScanner implements Parcelable {

    /**
     * Receives password requests from scanFile: requestPassword is posted to the main looper, and
     * the scanning thread blocks until onPassword or onCancel is called once on that request.
     */
    public interface PasswordListener {
        /**
         * request password for each file.
         * One requesting {@link PasswordCallback} is requested each call(even if wrong password was specified before)
         */
        public void requestPassword(PasswordCallback callback);

        /**
         * In scanFile's implementation, getAttempt starts at 1 for each file and rises by one
         * after every wrong password, and getFile is the archive being opened.
         */
        public static interface PasswordCallback {
            public File getFile();
            public int getAttempt();

            /**
             * callback when password was specified.
             * @param password null to cancel scanning this file.
             */
            public void onPassword(String password);
            public void onCancel();
        };
    }

    private static final String TAG = "LocalBackupFileScanner";

    /**
     * A main archive and its "_app_data.zip" companion found in one directory under the same
     * backup name; either field stays null when only one of the two exists.
     */
    public static class ZipFilePair2 {
        public File mainFile;
        public File appDataFile;
    }

    /**
     * One result of scanZipFiles: uuid is freshly random on every call, and backupId is the backup
     * name taken from the app data file when present, otherwise from the main file.
     */
    public static class ScanEntry {
        public String uuid;
        public ZipFilePair2 files;
        public String backupId;
    }

    public static final Creator<LocalBackupFileScanner> CREATOR = new Creator<LocalBackupFileScanner>() {
        @Override
        public LocalBackupFileScanner createFromParcel(Parcel parcel) {
            return new LocalBackupFileScanner(parcel);
        }

        @Override
        public LocalBackupFileScanner[] newArray(int i) {
            return new LocalBackupFileScanner[i];
        }
    };

    /**
     * Set by cancel and tested by checkCancelled under the class lock; scan and scanZipFiles reset
     * it on entry, so a cancel only affects a scan already running.
     */
    protected boolean cancelled;

    /**
     * Thread running the current scan, kept so cancel can interrupt a blocking wait such as the
     * password prompt; releaseScanThread clears it.
     */
    private Thread scanThread;

    /**
     * Metadata of the archive most recently read by scanFileWithPassword, overwritten for each
     * file.
     */
    public BackupMetadata metadata;

    protected PasswordListener listener;

    public LocalBackupFileScanner(PasswordListener lister) {
        this.listener = lister;
    }

    /**
     * Locks on the class rather than the instance because scan and scanZipFiles hold the instance
     * monitor for their whole run, so an instance lock would block cancel until the scan ended.
     */
    public void cancel() {
        synchronized (LocalBackupFileScanner.class) {
            cancelled = true;
            if (scanThread != null) {
                scanThread.interrupt();
            }
        }
    }

    /**
     * Thread.interrupted clears any interrupt status cancel left on this thread, so the caller
     * does not get a pending interrupt back.
     */
    private void releaseScanThread() {
        synchronized (LocalBackupFileScanner.class) {
            scanThread = null;
            Thread.interrupted();
        }
    }

    protected void checkCancelled() throws InterruptedException {
        synchronized (LocalBackupFileScanner.class) {
            if (cancelled) {
                throw new InterruptedException("cancel requested.");
            }
        }
    }

    /**
     * Returns the row count of t_tmp_history, or 0 when the cursor has no row; scan uses it both
     * as the scanLimit stop test and as its return value.
     */
    private int countTmpHistory(SQLiteDatabase db) {
        Cursor c = null;
        try {
            c = db.query("t_tmp_history",
                    new String[] { "COUNT(" + BackupJobWithAccount.ID.name + ")" },
                    null, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }
        } finally {
            if (c!= null) {
                c.close();
            }
        }
        return 0;
    }

    /**
     * Returns the number of rows staged in t_tmp_history during this run, or 0 when cancelled.
     * scanLimit 0 means no limit; otherwise reading stops once that many rows are staged, e.g.
     * with a limit of 3 the loop ends after the file that brings the count to 3, even if more
     * files remain. Throws IllegalStateException on the main thread.
     */
    public synchronized int scan(Context context, File file, SQLiteDatabase sqlDb, int scanLimit) {
        synchronized (LocalBackupFileScanner.class) {
            if (cancelled) {
                cancelled = false;
            }
            if (context.getMainLooper().getThread() == Thread.currentThread()) {
                throw new IllegalStateException("you cannot call scanner on main thread.");
            }
            scanThread = Thread.currentThread();
        }
    	List<File> files = new ArrayList<File>();
    	if (file.isDirectory()) {
    	    // Newest files go first so that, when scanLimit ends the loop early, the most recently
    	    // modified archives are the ones read; subdirectories are skipped, not searched.
    	    File[] childFiles = sortByModifiedDesc(file.listFiles());
    	    for (File file_child : childFiles != null ? childFiles : new File[0]) {
    	        if (file_child.isFile()) {
    	            files.add(file_child);
    	        }
    	    }
    	}
    	else {
    	    files.add(file);
    	}
        // Clearing first means the UID duplicate test in scanFileWithPassword only sees archives
        // read in this run.
        clearTmpTables(sqlDb);
    	for (File target : files) {
            Log.d(TAG, String.format("scanning... %s", target.getAbsolutePath()));
    	    // A file that fails for any reason other than cancellation is logged and skipped, and
    	    // the loop goes on with the next file.
    	    try {
    	        scanFile(context, sqlDb, target);
    	    } catch (InterruptedException e) {
    	        Log.e(TAG, "scanner interrupted!!!", e);
    	        releaseScanThread();
    	        return 0;
    	    } catch (Exception e) {
    	        Log.w(TAG, String.format("file [%s] cannot be read as backup file.", target.getAbsolutePath()), e);
            } finally {
    	        // Sits in finally so the limit is checked after every file, whether it was read,
    	        // rejected or failed.
    	        if (scanLimit != 0 && countTmpHistory(sqlDb) >= scanLimit) {
    	            break;
    	        }
    	    }
    	}
    	// Counted before merging, so rows whose UID already existed in t_history are included.
    	int scannedFilesNum = countTmpHistory(sqlDb);
        // All copies and the flag update commit together; a cancel between the steps rolls every
        // one of them back.
        sqlDb.beginTransaction();
        try {
            checkCancelled();

            //t_tmp_history から バックアップされているが、t_history に保存済みのUIDを除いて、
            //t_history に保存する
            String columnNames_CsvStyle = TextUtils.join(",", BackupJobWithAccount.COLUMNS);
            // Builds the SELECT list in the same order as the column list, with NULL in place of
            // the id column so the staging table's ids are not copied; e.g. columns (id, uid, x)
            // give "NULL,uid,x".
            StringBuilder insertSelectValues = null;
            for (ColumnSpec column : BackupJobWithAccount.COLUMNS) {
                if (insertSelectValues == null) {
                    insertSelectValues = new StringBuilder();
                }
                else {
                    insertSelectValues.append(",");
                }
                if (column.name.equals(BackupJobWithAccount.ID.name)) {
                    //idは取り込まない(null)
                    insertSelectValues.append("NULL");
                }
                else {
                    insertSelectValues.append(column.name);
                }
            }
            // Rows whose UID is already in t_history are skipped, so scanning the same archive
            // again adds no duplicate.
            sqlDb.execSQL
                    (" INSERT INTO t_history"
                    + " (" + columnNames_CsvStyle + ") "

                    + " SELECT " + insertSelectValues.toString()
                    + " FROM t_tmp_history"

                    + " WHERE " + SyncStateTable.UID + " NOT IN "
                    + " (SELECT " + BackupJobWithAccount.UID
                    + " FROM t_history)");

            checkCancelled();

            // Account rows come from the staged history rows: each UID is paired with its online
            // storage account name, and rows whose account name is null are not copied.
            columnNames_CsvStyle = TextUtils.join(",",
                    new String[] {
                            AccountCredentials.UID.name,
                            AccountCredentials.LOGIN_ID.name });
            String insertSelectValues_CsvStyle = TextUtils.join(",",
                    new String[] {
                            SyncStateTable.UID.name,
                            SyncStateTable.ONLINE_STORAGE_ACCOUNT_NAME.name });

            //t_tmp_history から バックアップされているが、t_history_account に保存済みのUIDを除いて、
            //t_history_account に保存する
            sqlDb.execSQL
                    (" INSERT INTO t_history_account"
                    + " (" + columnNames_CsvStyle + ") "

                    + " SELECT " + insertSelectValues_CsvStyle
                    + " FROM t_tmp_history"

                    + " WHERE " + SyncStateTable.ONLINE_STORAGE_ACCOUNT_NAME.name + " IS NOT NULL "
                    + "   AND " + SyncStateTable.UID + " NOT IN "
                    + " (SELECT " + AccountCredentials.UID
                    + " FROM t_history_account)");

            checkCancelled();

            //t_tmp_history_detail から バックアップされているが、t_history_detail に保存済のUIDを除いて、
            //t_history_detail に保存する
            columnNames_CsvStyle = TextUtils.join(",", DataBackupResults.COLUMNS);
            // Same NULL-for-id SELECT list as for t_history, built from the detail columns.
            insertSelectValues = null;
            for (ColumnSpec column : DataBackupResults.COLUMNS) {
                if (insertSelectValues == null) {
                    insertSelectValues = new StringBuilder();
                }
                else {
                    insertSelectValues.append(",");
                }
                if (column.name.equals(DataBackupResults.ID.name)) {
                    //idは取り込まない(null)
                    insertSelectValues.append("NULL");
                }
                else {
                    insertSelectValues.append(column.name);
                }
            }
            sqlDb.execSQL
                    (" INSERT INTO t_history_detail"
                    + " (" + columnNames_CsvStyle + ") "
                    + " SELECT " + insertSelectValues.toString()
                    + " FROM t_tmp_history_detail"

                    + " WHERE " + AccountTable.UID + " NOT IN "
                    + " (SELECT " + DataBackupResults.UID
                    + " FROM t_history_detail)" );

            checkCancelled();

            //t_tmp_history_user_app_data から バックアップされているが、t_history_user_app_data に保存済のUIDを除いて、
            //t_history_user_app_data に保存する
            columnNames_CsvStyle = TextUtils.join(",", AppDataRecords.COLUMNS);
            // Same NULL-for-id SELECT list, built from the app data columns.
            insertSelectValues = null;
            for (ColumnSpec column : AppDataRecords.COLUMNS) {
                if (insertSelectValues == null) {
                    insertSelectValues = new StringBuilder();
                }
                else {
                    insertSelectValues.append(",");
                }
                if (column.name.equals(AppDataRecords.ID.name)) {
                    //idは取り込まない(null)
                    insertSelectValues.append("NULL");
                }
                else {
                    insertSelectValues.append(column.name);
                }
            }
            sqlDb.execSQL
                    (" INSERT INTO t_history_user_app_data"
                    + " (" + columnNames_CsvStyle + ") "
                    + " SELECT " + insertSelectValues.toString()
                    + " FROM t_tmp_history_user_app_data"

                    + " WHERE " + ServiceTable.UID + " NOT IN "
                    + " (SELECT " + AppDataRecords.UID
                    + " FROM t_history_user_app_data)");

            checkCancelled();

            //t_tmp_index_log から、t_index_logに保存済のUIDを除いて、
            //t_index_log に保存する
            columnNames_CsvStyle = TextUtils.join(",", KeyValueSettings.COLUMNS);

            sqlDb.execSQL
                    (" INSERT INTO t_index_log"
                    + " (" + columnNames_CsvStyle + ") "
                    + " SELECT " + columnNames_CsvStyle
                    + " FROM t_tmp_index_log"

                    + " WHERE " + SimpleTable.UID + " NOT IN "
                    + " (SELECT " + KeyValueSettings.UID
                    + " FROM t_index_log)");

            checkCancelled();

            //フラグ付け
            //t_historyに存在するuidがt_tmp_historyで存在するなら
            //ファイルは存在フラグを1にしておく
            sqlDb.execSQL
                    (     "UPDATE t_history"
                      + " SET file_exist_flag"
                      + " = ( CASE WHEN EXISTS "
                      + "    (SELECT 'x'"
                      + "     FROM t_tmp_history t"
                      + "     WHERE t." + SyncStateTable.UID + " = t_history." + BackupJobWithAccount.UID + ") "
                      + "    THEN 1 ELSE 0 END ) ");

            sqlDb.setTransactionSuccessful();
        } catch (InterruptedException e) {
            // setTransactionSuccessful was not reached, so endTransaction rolls back everything
            // merged above and the caller gets 0.
            scannedFilesNum = 0;
        } finally {
            sqlDb.endTransaction();
        }
        // Emptied again so staged rows do not outlive the scan, whether the merge committed or
        // rolled back.
        clearTmpTables(sqlDb);
    	releaseScanThread();
    	return scannedFilesNum;
    }

    /**
     * Returns one entry per backup name found among the .zip files of the given directories (not
     * searched recursively) or among the given .zip files, leaving out backups whose id already
     * appears in t_history. It only lists files: no archive is opened and no table is written.
     * Refuses the main thread like scan.
     */
    public synchronized List<ScanEntry> scanZipFiles(Context context, File[] targets, SQLiteDatabase db) {
        synchronized (LocalBackupFileScanner.class) {
            if (cancelled) {
                cancelled = false;
            }
            if (context.getMainLooper().getThread() == Thread.currentThread()) {
                throw new IllegalStateException("you cannot call scanner on main thread.");
            }
            scanThread = Thread.currentThread();
        }
        List<File> zipFiles = new ArrayList<File>();
        for (File parent : targets) {
            if (parent.isDirectory()) {
                File[] childFiles = parent.listFiles();
                if (childFiles != null) {
                    for (File file : childFiles) {
                        if (file.isFile() && file.getName().endsWith(".zip")) {
                            zipFiles.add(file);
                        }
                    }
                }
            }
            else if (parent.exists() && parent.isFile() && parent.getName().endsWith(".zip")) {
                zipFiles.add(parent);
            }
        }
        Map<String, ZipFilePair2> files = new HashMap<String, ZipFilePair2>();
        for (File file : zipFiles) {
            // The key joins the directory with the name from BackupUtils.getBackupName, so a main
            // archive and an app data archive mapped to the same name in one folder share a pair,
            // while same-named backups in different folders stay apart.
            String key = file.getParent() + "/" + BackupUtils.getBackupName(file);
            ZipFilePair2 pair = null;
            if (files.containsKey(key)) {
                pair = files.get(key);
            }
            else {
                pair = new ZipFilePair2();
                files.put(key, pair);
            }
            if (file.getName().endsWith("_app_data.zip")) {
                pair.appDataFile = file;
            }
            else {
                pair.mainFile = file;
            }
        }

        List<ScanEntry> entries = new ArrayList<ScanEntry>();

        Set<String> jobIds = new HashSet<String>();
        Cursor c = null;
        try {
            // Grouping by FILE_NAME returns each distinct name once, and only the text before the
            // first ":" is kept as the id; e.g. a stored name "abc:1" yields "abc".
            c = db.query(
                    "t_history",
                    new String[] { BackupJobWithAccount.FILE_NAME.name },
                    null, null, BackupJobWithAccount.FILE_NAME.name,
                    null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    jobIds.add(c.getString(0).split(":")[0]);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        for (Map.Entry<String, ZipFilePair2> f : files.entrySet()) {
            Log.d(TAG, String.format("scanning... %s", f.getKey()));
            File appDataFile = f.getValue().appDataFile;
            File mainFile = f.getValue().mainFile;
            ScanEntry entry = new ScanEntry();
            // The uuid is random for each entry, so it differs between calls even for the same
            // files.
            entry.uuid = UUID.randomUUID().toString();
            entry.files = f.getValue();
            entry.backupId = BackupUtils.getBackupName(appDataFile != null ? appDataFile : mainFile);
            if (!jobIds.contains(entry.backupId)) {
                entries.add(entry);
            }
        }

        releaseScanThread();
        return entries;
    }

    /**
     * Sorts newest first by prefixing each absolute path with the 19-digit sum of a fixed offset
     * and lastModified plus an underscore, then ordering the strings in reverse. E.g. lastModified
     * 1234 gives "1000000000000001234_/d/a.zip", and substring(20) drops that 20-character prefix
     * to recover the path. While the sum keeps 19 digits, string order matches time order, and
     * equal times fall back to reverse path order. A null or empty array is returned as is.
     */
    public static File[] sortByModifiedDesc(File[] files) {
        if (files == null || files.length == 0) {
            return files;
        }
        List<String> datafiles = new ArrayList<String>();
        for (File f : files) {
            datafiles.add(String.valueOf(1000000000000000000L + f.lastModified()) + "_" + f.getAbsolutePath());
        }
        Collections.sort(datafiles, new Comparator<Object>() {
            @Override
            public int compare(Object first, Object second) {
                String s1 = first.toString();
                String s2 = second.toString();
                return s2.compareTo(s1);
            }

        });
        File[] resultFiles = new File[files.length];
        for (int i = 0; i < files.length; i++) {
            resultFiles[i] = new File(datafiles.get(i).substring(20));
        }
        return resultFiles;
    }

    /**
     * Empties the four staging tables; t_history_account has no staging table because it is filled
     * from t_tmp_history.
     */
    protected void clearTmpTables(SQLiteDatabase sqlDb) {
        sqlDb.delete("t_tmp_history", null, null);
        sqlDb.delete("t_tmp_history_detail", null, null);
        sqlDb.delete("t_tmp_history_user_app_data", null, null);
        sqlDb.delete("t_tmp_index_log", null, null);
    }

    /**
     * Tries no password, then BackupApplication.archivePassword when it is non-empty, then asks
     * the listener again and again until a password opens the file or the request is cancelled.
     * With no listener, a file that needs a password raises IOException, which scan logs and
     * skips; other exceptions pass straight to scan.
     */
    protected void scanFile(Context context, SQLiteDatabase sqlDb, File file)
            throws IOException, InterruptedException, ZipException {
        try {
            scanFileWithPassword(context, sqlDb, file, null);
        } catch (LocalZipSource.WrongPasswordException e) {
            String usingPassword = BackupApplication.archivePassword;
            if (!TextUtils.isEmpty(usingPassword)) {
                try {
                    scanFileWithPassword(context, sqlDb, file, usingPassword);
                    return;
                } catch (LocalZipSource.WrongPasswordException e1) {
                    // nop
                }
            }
            if (listener == null) {
                throw new IOException("cannot read as backup file.");
            }
            Log.d(TAG, String.format("confirming password - %s", file.getAbsolutePath()));
            // Shared monitor between this thread, which waits, and PasswordRequest.finish, which
            // notifies from the thread that answers.
            final Object lock = new Object();
            int attempt = 1;
            while (true) {
                class PasswordRequest implements PasswordListener.PasswordCallback {
                    String password;
                    final File file;
                    final int attempt;
                    boolean done = false;
                    @Override
                    public void onPassword(String password) {
                        this.password = password;
                        finish();
                    }
    
                    @Override
                    public void onCancel() {
                        password = null;
                        finish();
                    }
    
                    void finish() {
                        synchronized (lock) {
                            if (done) {
                                // A second answer to the same request throws IllegalStateException
                                // rather than notifying again.
                                throw new IllegalStateException("already done.");
                            }
                            lock.notifyAll();
                            done = true;
                        }
                    }
    
                    PasswordRequest(File file, int attempt) {
                        this.file = file;
                        this.attempt = attempt;
                    }
    
                    @Override
                    public File getFile() {
                        return file;
                    }
    
                    @Override
                    public int getAttempt() {
                        return attempt;
                    }
    
                }
                PasswordRequest passwordRequest = new PasswordRequest(file, attempt);
                // The lock is held while posting, and wait releases it, so finish, which needs the
                // lock, cannot notify before this thread is waiting; an answer given at once on
                // the main thread is not lost.
                synchronized (lock) {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.requestPassword(passwordRequest);
                        }
                    });
                    // An interrupt from cancel ends this wait with InterruptedException, which
                    // scan treats as cancellation.
                    lock.wait();
                }
                // onCancel or onPassword(null) returns without reading the file or raising an
                // error, so scan moves on as if the file had been handled.
                if (passwordRequest.password == null) {
                    if (Log.isLoggable(TAG, Log.VERBOSE)) {
                        Log.v(TAG, "cancelled.");
                    }
                    return;
                }
                try {
                    scanFileWithPassword(context, sqlDb, file, passwordRequest.password);
                    // A password that worked is cached so later files try it before prompting.
                    BackupApplication.archivePassword = passwordRequest.password;
                    return;
                } catch (LocalZipSource.WrongPasswordException e1) {
                    // nop
                }
                // After a wrong password, the next pass builds a new request whose attempt is one
                // higher.
                attempt++;
            }
        }
    }

    /**
     * Reads one archive in its own transaction. If its metadata UID already has a row in
     * t_tmp_history, nothing is written. Otherwise the "result" CSV goes into t_tmp_history,
     * result_detail and result_user_app_data into their staging tables, and an index log entry is
     * written. Only that path calls setTransactionSuccessful; any exception rolls back this file's
     * rows. An empty or null password opens the archive without one.
     */
    protected void scanFileWithPassword(Context context, SQLiteDatabase sqlDb, File file, String password)
            throws IOException, InterruptedException, ZipException {
        sqlDb.beginTransaction();
        try {
            checkCancelled();
            LocalZipSource source;
            if (TextUtils.isEmpty(password)) {
                source = LocalZipSource.openZip(context, file);
            }
            else {
                source = LocalZipSource.openZipWithPassword(context, file, password);
            }
            try {
                metadata = CsvBackupUtils.readMetadata(source);
                final BackupMetadata metadata = this.metadata;
                Cursor c;
                c = sqlDb.query(
                        "t_tmp_history",
                        null,
                        SyncStateTable.UID + " = ?",
                        new String[] { metadata.getUid() },
                        null, null, null);
                try {
                    if (c.moveToNext()) {
                        //同じUIDのバックアップは取り込み済みなので何もしない
                    }
                    else {
                        //未取り込みのバックアップ
                        if (0 == CsvBackupUtils.insertCsvRows(
                                source.getLocalSource("result"),
                                sqlDb,
                                null,
                                "t_tmp_history",
                                BackupJobWithAccount.COLUMNS)) {
                            // An archive with no result rows is rejected; the transaction is not
                            // marked successful, so nothing from this file stays staged.
                            throw new IOException(String.format("missing results in %s", file.getAbsolutePath()));
                        }

                        Cursor statusCursor = null;
                        try {
                            statusCursor = sqlDb.query("t_tmp_history",
                                    new String[] { SyncStateTable.RESULT_FLAG.name },
                                    SyncStateTable.UID + " = ? ",
                                    new String[] { metadata.getUid() },
                                    null, null, null);

                            // Reads the RESULT_FLAG of the row just staged for this UID.
                            statusCursor.moveToFirst();
                            int resultStatus = statusCursor.getInt(0);
                            //以下のステータス以外はステータスを 1 に書き換える
                            switch (resultStatus) {
                                case 4:
                                case 5:
                                case 7:
                                case 10:
                                case 12:
                                case 14:
                                    break;

                                default:
                                    ContentValues cv = new ContentValues();
                                    cv.put(SyncStateTable.RESULT_FLAG.name, 1);
                                    sqlDb.update("t_tmp_history", cv,
                                            SyncStateTable.UID + " = ? ",
                                            new String[]{metadata.getUid()});
                                    break;
                            }
                        }
                        finally {
                            if (statusCursor != null) {
                                statusCursor.close();
                            }
                        }

                        CsvBackupUtils.restoreTable(source, "result_detail", sqlDb,
                                null, "t_tmp_history_detail", DataBackupResults.COLUMNS);
                        CsvBackupUtils.restoreTable(source, "result_user_app_data", sqlDb,
                                null, "t_tmp_history_user_app_data", AppDataRecords.COLUMNS);
                        BackupIndexLogWriter.writeIndexLog(sqlDb, metadata, true);
                        Log.i(TAG, String.format("file [%s] was scanned as backup file [UID:%s]",
                                file.getAbsolutePath(),
                                metadata.getUid()));
                        sqlDb.setTransactionSuccessful();
                    }
                }
                finally {
                    if (c != null) {
                        c.close();
                    }
                }
            } finally {
                // Releases the archive whether reading succeeded or threw.
                source.release();
            }
        } finally {
            sqlDb.endTransaction();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only cancelled is parceled; the listener, metadata and thread are not, so a scanner
        // rebuilt from a parcel has a null listener and cannot prompt for passwords.
        out.writeBooleanArray(new boolean[] { cancelled });
    }

    private LocalBackupFileScanner(Parcel in) {
        boolean[] array = new boolean[1];
        in.readBooleanArray(array);
        cancelled = array[0];
    }

}
