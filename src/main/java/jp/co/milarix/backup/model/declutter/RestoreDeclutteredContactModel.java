/*
 * Restores device contacts from the one archive in a work folder, in two phases. First the
 * archive's tables are copied into the given database inside a single transaction, and the
 * metadata is kept. Then every contact on the device is deleted and a contacts restorer reads the
 * copied tables through a session object. Progress from the restorer goes through a counting
 * listener into the static callback, which holds the caller's callback only while restore runs.
 */
package jp.co.milarix.backup.model.declutter;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.OperationContext;
import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.media.columns.ContentTableMapper;
import jp.co.milarix.backup.process.restorer.ContactsRestorer;
import jp.co.milarix.backup.process.restorer.RestorerFactory;
import jp.co.milarix.backup.util.LocalZipSource;
import jp.co.milarix.backup.util.PreferenceCommitFailedException;
import jp.co.milarix.backup.util.ZipArchiveAccess;
import jp.co.milarix.common.ContextUtils;

import net.lingala.zip4j.exception.ZipException;

public class RestoreDeclutteredContactModel {
    private final Context context;
    private final SQLiteDatabase database;
    /**
     * Shared by all instances of this class, so it holds at most one caller's callback at a time.
     */
    private static ProgressCallback callback;

    /**
     * コンストラクタ
     * @param context
     * @param database
     */
    public RestoreDeclutteredContactModel(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
    }

    /**
     * リストア
     * @param backupId 復元対象のバックアップID
     * @param callback 進捗用コールバック
     * @throws RestoreFailedException リストアに失敗
     */
    public void restore(long backupId, ProgressCallback callback) throws RestoreFailedException, WorkFolderException {
        // This runs before the callback is set, so a failed preference commit escapes as an
        // unchecked exception and no progress is reported.
        saveZipEncoding(context);
        // Kept in a static field so the static reportProgress can reach it. It is cleared when
        // restore returns or throws.
        this.callback = callback;
        try {

        // A null result covers both a missing external files directory and a work folder that
        // could not be created.
        File zipDir = getDataWipeDir(context);
        if (zipDir == null) {
            throw new WorkFolderException("failed to getTempDataWipeDir");
        }
        File[] zipFiles = zipDir.listFiles();
        if (zipFiles == null || zipFiles.length == 0) {
            throw new WorkFolderException("no archive in work folder");
        }
        // Only the first listed entry is used, and File.listFiles gives no ordering, so with
        // several files the code does not fix which one is read.
        File zip = zipFiles[0];

        LocalZipSource source = null;
        BackupMetadata metadata;

        // Clearing and refilling the tables share this transaction, so a read failure ends it
        // without setTransactionSuccessful and rolls back to the previous table contents.
        database.beginTransaction();

        try {
            source = LocalZipSource.openZip(context, zip);

            ContentTableMapper mapper = new ContentTableMapper();

            // The metadata is read before the tables are cleared and is passed to the session
            // after the transaction ends.
            metadata = mapper.readMetadata(source);

            mapper.clearTables(database);
            mapper.restoreTables(database, Long.valueOf(backupId), source);

            database.setTransactionSuccessful();
        } catch (IOException| ZipException e) {
            throw new RestoreFailedException(e);
        } finally {
            // This runs on success and failure alike; a failed terminate is only logged, so it
            // cannot replace the restore result or exception.
            database.endTransaction();

            if (source != null) {
                try {
                    source.terminate();
                } catch (IOException e) {
                    Log.e("RsDeclutteredContact", "", e);
                }
            }
        }

        // Each restore builds a new listener whose counts start at zero, and the restorer reports
        // to it through this session.
        RestoreSession2 session = new RestoreSession2(
                this.context,
                this.database,
                backupId,
                metadata,
                new CountingProgressListener()
        );

        ContactsRestorer restorer = RestorerFactory.create(session, ContactsRestorer.class);
        if (restorer == null) {
            throw new RestoreFailedException("failed to getRestorer");
        }

        // This runs only after the archive has been read and the restorer obtained, so an
        // earlier failure leaves the device contacts in place.
        deleteAllContacts(this.context);

        restorer.setRestorePatternList(null);

        // Only unchecked exceptions are wrapped here; the checked exceptions declared by restore
        // pass through unchanged.
        try {
            restorer.restore(session);
        } catch (RuntimeException e) {
            throw new RestoreFailedException("failed to restore", e);
        }

        } finally {
            // This runs on every exit, including a WorkFolderException, so later progress events
            // have no callback to reach.
            this.callback = null;
        }
    }

    private static void saveZipEncoding(Context context) {
        SharedPreferences.Editor editor = ContextUtils.getDefaultPrefs(context)
                .edit();
        editor.putString("zip_encoding",
                "UTF-8");
        if (!editor.commit()) {
            throw new PreferenceCommitFailedException();
        }
    }

    /**
     * Returns temp/.data_wipe under the app's external files directory and creates it if needed.
     * The second isDirectory check accepts a directory that exists even though mkdirs returned
     * false. A plain file with that name makes the method return null.
     */
    private static File getDataWipeDir(Context context) {
        File tempDir = context.getExternalFilesDir(
                "temp");
        if (tempDir == null) {
            return null;
        }
        File dir = new File(tempDir,
                ".data_wipe");
        boolean mk = false;
        if (dir.isDirectory()) {
            mk = true;
        } else {
            if (dir.mkdirs()) {
                mk = true;
            } else if (dir.isDirectory()) {
                mk = true;
            }
        }
        if (mk) {
            return dir;
        } else {
            return null;
        }
    }

    /**
     * Answers the restorer's questions from fixed values: the copied tables' database, the backup
     * id and the metadata. It gives null for the app source, the media source and the internal
     * database, and Integer.MIN_VALUE for the destination and operation type.
     */
    private static class RestoreSession2 extends RestoreContext {
        private final SQLiteDatabase database;
        private final long backupId;
        private final BackupMetadata metadata;

        private RestoreSession2(Context context, SQLiteDatabase database,
                                  long backupId, BackupMetadata metadata,
                                  CountingProgressListener io){
            super(context, io);
            this.database = database;
            this.backupId = backupId;
            this.metadata = metadata;
        }

        /**
         * コピー先のデータベース
         *
         * @return 一時データベース
         */
        @Override
        public SQLiteDatabase getTemporaryDatabase() {
            return this.database;
        }
        @Override
        public Long getBackupId() {
            return this.backupId;
        }
        @Override
        public BackupMetadata getMetadata() {
            return this.metadata;
        }

        /**
         * Device contacts are already removed by deleteAllContacts before the restorer runs, and
         * this answer is false.
         */
        @Override
        public boolean doesDeleteBeforeRestore() {
            return false;
        }

        @Override
        public boolean doesRestoreSyncData() {
            return true;
        }


        @Override
        public boolean isCompressIfNeed() {
            // Any restorer path that asks this question fails with an unchecked exception, which
            // restore turns into RestoreFailedException.
            throw new UnsupportedOperationException();
        }

        @Override
        public ZipArchiveAccess getAppSource() {
            return null;
        }

        @Override
        public int getDestination() {
            return Integer.MIN_VALUE;
        }

        @Override
        public SQLiteDatabase getInternalDatabase() {
            return null;
        }

        @Override
        public ZipArchiveAccess getMediaSource() {
            return null;
        }

        @Override
        public int getOperationType() {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Deletes each aggregate contact by its URI and applies the deletes in batches of at most 499.
     * For example, 1200 contacts give batches of 499, 499 and 202. Each batch is a separate call,
     * so a failure keeps the deletions of earlier batches.
     */
    private static void deleteAllContacts(Context context) throws RestoreFailedException {
        try {
            ContentResolver resolver = context.getContentResolver();
            List<Long> contactIds = queryContactIds(resolver);

            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (long contactId : contactIds) {
                operations.add(ContentProviderOperation.newDelete(
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId))
                        .build()
                );
                if (operations.size() == 499) {
                    resolver.applyBatch(ContactsContract.AUTHORITY, operations);
                    operations.clear();
                }
            }
            if (operations.size() > 0) {
                resolver.applyBatch(ContactsContract.AUTHORITY, operations);
            }
        } catch (OperationApplicationException|RemoteException e) {
            throw new RestoreFailedException(e);
        }
    }

    private static List<Long> queryContactIds(ContentResolver resolver) {
        // A null cursor gives an empty list, and then nothing is deleted.
        Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[] {ContactsContract.Contacts._ID}, null, null, null);
        List<Long> contactIds = new ArrayList<Long>();
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    contactIds.add(c.getLong(0));
                }
            } finally {
                c.close();
            }
        }
        return contactIds;
    }


    /**
     * Each processed raw contact is one step (the restorer reports processed for an errored or
     * skipped one too).
     */
    private static class CountingProgressListener implements OperationContext.ProgressCallback {
        /**
         * Set by started and never changed by later events.
         */
        private int total;
        private int done;

        /**
         * Resets the count, so a restorer that calls started again begins from zero and reports 0
         * percent.
         */
        @Override
        public void started(int totalSteps) {
            this.total = totalSteps;
            this.done = 0;
            reportProgress(done, total);
        }

        @Override
        public void processed() {
            done ++;
            reportProgress(done, total);
        }

        @Override
        public void finished() {
            // Reports the final counts again without changing them.
            reportProgress(done, total);
        }
        @Override
        public void errored(Exception e) {
        }
        @Override
        public void skipped(String path) {
        }
        @Override
        public void startedDeletionBeforeRestore() {
        }
        @Override
        public void deletedBeforeRestore() {
        }
        @Override
        public void canceled() {
        }
    }

    private static void reportProgress(int done, int total) {
        // Allows 0.1 minute for each remaining step and rounds up: 25 remaining steps give 2.5,
        // which becomes 3 minutes, and 0 remaining gives 0.
        int estimatedMinutesLeft = (int) Math.ceil((total - done) * 0.1f);
        callback.onProgress(
                percentOf(done, total),
                done,
                total,
                estimatedMinutesLeft
        );
    }

    /**
     * Integer division truncates the percentage: 2 of 3 gives 66. A total of zero returns 0
     * instead of dividing by zero.
     */
    private static int percentOf(int done, int total) {
        if (total == 0) {
            return 0;
        }
        return done * 100 / total;
    }

    /**
     * 進捗用コールバック
     */
    public static interface ProgressCallback {
        /**
         * 進捗コールバック
         * @param progress 0～100
         * @param current 0～total
         * @param total 全件数
         * @param estimatedInMin 残り時間 分単位
         */
        public void onProgress(int progress, int current, int total, int estimatedInMin);
    }

    /**
     * ワークフォルダ関連の例外
     */
    public static class WorkFolderException extends Exception {
        /**
         * The private constructor means only this class creates the exception, and restore throws
         * it for work folder problems.
         */
        private WorkFolderException(String msg) {
            super(msg);
        }
    }

    /**
     * リストア時の例外
     */
    public static class RestoreFailedException extends Exception {
        /**
         * The constructors cover a message alone, a message with a cause, and a cause alone: the
         * last is used for archive errors and contact deletion errors.
         */
        private RestoreFailedException(String msg) {
            super(msg);
        }
        private RestoreFailedException(String msg, Throwable cause) {
            super(msg, cause);
        }
        private RestoreFailedException(Throwable cause) {
            super(cause);
        }
    }
}
