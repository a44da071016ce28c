/*
 * Converts files exported from older phones into restorable data and then restores it, with one
 * nested subclass per data kind. A caller builds a subclass, calls loadData to run every file
 * through a converter, and then calls restoreLoadedData to hand the restore context to the
 * restorer chosen in the constructor. cancel may arrive from another thread while loadData runs.
 * The file charset is fixed once from the storage type, and conversion errors are swallowed per
 * file, so one bad file does not stop the rest.
 */
package jp.co.milarix.backup.util;

import android.accounts.Account;
import android.content.ContentValues;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.foma.AuVCard2BackupDataConverter;
import jp.co.milarix.backup.process.foma.SoftbankVCard2BackupDataConverter;
import jp.co.milarix.backup.process.foma.V2BackupDataConverter;
import jp.co.milarix.backup.process.foma.VBookmark2BackupDataConverter;
import jp.co.milarix.backup.process.foma.VCalendar2BackupDataConverter;
import jp.co.milarix.backup.process.foma.VCard2BackupDataConverter;
import jp.co.milarix.backup.process.restorer.BookmarksRestorer;
import jp.co.milarix.backup.process.restorer.CalendarsRestorer;
import jp.co.milarix.backup.process.restorer.ContactsRestorer;
import jp.co.milarix.backup.process.restorer.Restorer;
import jp.co.milarix.backup.process.restorer.RestorerManager;
import jp.co.milarix.backup.util.helper.ConverterCallbackHelper;
import jp.co.milarix.util.IOUtil;

import net.lingala.zip4j.exception.ZipException;

public abstract class Importer<R extends Restorer> {

    private static final String TAG = "Importer";

    final RestoreContext restoreContext;
    final int galapagosPhoneStorageType;
    final String defaultCharset;

    final R restorer;
    final File[] files;

    /**
     * Private, so only the nested subclasses can extend Importer. The restorer passed in may be
     * null, and subclasses check for that before using it.
     */
    private Importer(final RestoreContext restoreContext,
                     int galapagosPhoneStorageType,
                     R restorer,
                     File[] files) {
        this.restoreContext = restoreContext;
        this.galapagosPhoneStorageType = galapagosPhoneStorageType;
        this.restorer = restorer;
        this.files = files;
        defaultCharset = getDefaultCharset(galapagosPhoneStorageType);
    }

    /**
     * Sums the sizes of all input files; for example, 1,200 and 800 bytes give 2,000. File.length
     * reports 0 for a file that does not exist.
     */
    public long getTotalFileBytes() {
        long bytes = 0;
        for (File file : files) {
            bytes += file.length();
        }
        return bytes;
    }

    /**
     * Call this after loadData, and only when isCorrespondence is true, because restorer is used
     * here without a null check.
     */
    public final void restoreLoadedData() throws Exception {
        restorer.restore(restoreContext);
    }

    public boolean isCorrespondence() {
        return restorer != null;
    }

    public abstract void loadData() throws Exception;

    public abstract void cancel();

    /**
     * Chooses the charset in up to three steps: the emoji-capable variant for types 2, 3 and 4;
     * plain SHIFT_JIS when that variant is missing or the type is anything else; and UTF-8 only
     * when the runtime lacks Shift_JIS too. For example, type 3 on a runtime without its variant
     * ends up as SHIFT_JIS.
     */
    private static String getDefaultCharset(int galapagosPhoneStorageType) {
        String defaultCharset = null;
        // キャリアごとの絵文字対応Shift_JIS
        switch (galapagosPhoneStorageType) {
        case 2:
            defaultCharset = "x-docomo-shift_jis-2012";
            break;
        case 3:
            defaultCharset = "x-kddi-shift_jis-2012";
            break;
        case 4:
            defaultCharset = "x-softbank-shift_jis-2012";
            break;
        default:
            break;
        }
        if (defaultCharset != null) {
            try {
                // This is only a probe: forName throws when the runtime cannot supply the charset,
                // and the returned object is discarded.
                Charset.forName(defaultCharset);
            } catch (Exception e) {
                // 開けないときにはSJISへフォールバック
                Log.d(TAG, "emoji not supported", e);
                defaultCharset = null;
            }
        }
        if (defaultCharset == null) {
            try {
                Charset.forName("SHIFT_JIS");
                defaultCharset = "SHIFT_JIS";
            } catch (Exception e) {
                Log.d(TAG, "sjis no supported", e);
                defaultCharset = "UTF-8";
            }
        }
        return defaultCharset;
    }

    /**
     * Imports vCard contacts into the account given at construction. cancel can run on another
     * thread, so the converter field is replaced and the cancel flag is checked under the instance
     * lock; cancel then reaches whichever converter is in use, or stops the next one from being
     * built.
     */
    public static class Contact extends Importer<ContactsRestorer> {

        private final V2BackupDataConverter.ConverterCallback converterCallback;

        private VCard2BackupDataConverter vCard2BackupDataConverter;

        private boolean cancel;

        public Contact(RestoreContext restoreContext,
                       int galapagosPhoneStorageType,
                       File[] vcardFiles,
                       V2BackupDataConverter.ConverterCallback converterCallback,
                       Account account) {
            super(restoreContext,
                    galapagosPhoneStorageType,
                    RestorerManager.getRestorer(
                            restoreContext, ContactsRestorer.class),
                    vcardFiles);
            this.converterCallback = converterCallback;
            // No restorer on this phone: isCorrespondence() reports it.
            if (restorer != null) {
                restorer.setAccountResolver(new AccountResolver(account));
            }
        }

        @Override
        public void loadData() {
            // Storage types other than 2, 3 and 4 have no loader and throw IllegalStateException;
            // type 1, for example, fails here.
            switch (galapagosPhoneStorageType) {
            case 2:
                loadDataDocomo();
                break;
            case 3:
                loadDataAu();
                break;
            case 4:
                loadDataSoftBank();
                break;
            default:
                throw new IllegalStateException(
                        "galapagosPhoneStorageType=" + galapagosPhoneStorageType);
            }
        }

        /**
         * One converter is built once and reused for every file. After it exists, the loop no
         * longer checks the cancel flag, so stopping depends on the converter's own cancel.
         */
        private void loadDataDocomo() {
            synchronized (this) {
                if (cancel) return;
                vCard2BackupDataConverter = new VCard2BackupDataConverter(
                        restoreContext, defaultCharset, converterCallback);
            }
            for (File vcardFile : files) {
                try {
                    vCard2BackupDataConverter.convert(vcardFile);
                } catch (Exception ignore) {
                    // 変換に失敗したファイルは無視して続行する
                }
            }
        }

        /**
         * Each file is parsed twice. The first pass runs the format-specific converter with no
         * restore context and a counting helper callback, only to learn how many entries the file
         * holds; the second pass does the real conversion.
         */
        private void loadDataSoftBank() {
            for (File vcardFile : files) {
                ConverterCallbackHelper converterCallbackHelper = new ConverterCallbackHelper();
                try {
                    synchronized (this) {
                        if (cancel) return;
                        vCard2BackupDataConverter = new SoftbankVCard2BackupDataConverter(
                                null, defaultCharset, converterCallbackHelper);
                    }
                    vCard2BackupDataConverter.convert(vcardFile);
                } catch (Exception ignore) {
                }
                // 事前解析のエントリ数が1件ならSoftBank形式として変換する
                synchronized (this) {
                    if (cancel) return;
                    // Exactly one entry selects the format-specific converter for the real pass.
                    // Zero or several entries, including a first pass that threw, fall back to the
                    // generic vCard converter.
                    if (converterCallbackHelper.getEntrys() == 1) {
                        vCard2BackupDataConverter = new SoftbankVCard2BackupDataConverter(
                                restoreContext, defaultCharset, converterCallback);
                    } else {
                        vCard2BackupDataConverter = new VCard2BackupDataConverter(
                                restoreContext, defaultCharset, converterCallback);
                    }
                }
                try {
                    vCard2BackupDataConverter.convert(vcardFile);
                } catch (Exception ignore) {
                    // 変換に失敗したファイルは無視して続行する
                }
            }
        }

        private void loadDataAu() {
            synchronized (this) {
                if (cancel) return;
                vCard2BackupDataConverter = new AuVCard2BackupDataConverter(
                        restoreContext, defaultCharset, converterCallback);
            }
            for (File vcardFile : files) {
                try {
                    vCard2BackupDataConverter.convert(vcardFile);
                } catch (Exception ignore) {
                    // 変換に失敗したファイルは無視して続行する
                }
            }
        }

        /**
         * Sets the flag and cancels the active converter in one locked step, so a loader that has
         * not yet built its next converter sees the flag and returns instead.
         */
        @Override
        public void cancel() {
            synchronized (this) {
                if (vCard2BackupDataConverter != null) {
                    vCard2BackupDataConverter.cancel();
                }
                cancel = true;
            }
        }

        /**
         * Returns one fixed target account for every restored contact, ignoring the account
         * recorded in the backup.
         */
        private static class AccountResolver implements ContactsRestorer.AccountResolver {

            private com.google.android.accounts.Account account;

            private AccountResolver(Account account) {
                // A missing account, or one with an empty name or type, becomes null rather than a
                // half-filled account object.
                if (account == null ||
                        TextUtils.isEmpty(account.type) || TextUtils.isEmpty(account.name)) {
                    this.account = null;
                } else {
                    this.account = new com.google.android.accounts.Account(account.name, account.type);
                }
            }

            @Override
            public com.google.android.accounts.Account resolveAccount(RestoreContext context,
                                          com.google.android.accounts.Account originalAccount) {
                return account;
            }
        }
    }

    /**
     * Imports vCalendar files into the single calendar described by the given ContentValues. The
     * converter is created in the constructor, so cancel is valid at any time, even before
     * loadData.
     */
    public static class Calendar extends Importer<CalendarsRestorer> {

        private final VCalendar2BackupDataConverter vCalendar2BackupDataConverter;

        public Calendar(RestoreContext restoreContext,
                        int galapagosPhoneStorageType,
                        File[] vcalFiles,
                        V2BackupDataConverter.ConverterCallback converterCallback, ContentValues calendar) {
            super(restoreContext, galapagosPhoneStorageType,
                    RestorerManager.getRestorer(restoreContext, CalendarsRestorer.class),
                    vcalFiles);
            this.vCalendar2BackupDataConverter = new VCalendar2BackupDataConverter(
                    restoreContext,
                    defaultCharset,
                    converterCallback
            );
            if (restorer != null) {
                restorer.setCalendarResolver(new CalendarResolver(calendar));
            }
        }

        @Override
        public void loadData() throws Exception {
            for (File vcalFile : files) {
                try {
                    vCalendar2BackupDataConverter.convert(vcalFile);
                } catch (Exception ignore) {
                    // 変換に失敗したファイルは無視して続行する
                }
            }
        }

        @Override
        public void cancel() {
            vCalendar2BackupDataConverter.cancel();
        }

        /**
         * Answers every lookup with the same calendar values, whatever account or calendar name
         * the restorer passes in.
         */
        private static class CalendarResolver implements CalendarsRestorer.CalendarResolver {

            private final ContentValues contentValues;

            private CalendarResolver(ContentValues contentValues) {
                this.contentValues = contentValues;
            }

            @Override
            public ContentValues resolveCalendar(RestoreContext context,
                                                 String accountName,
                                                 String accountType,
                                                 String name,
                                                 String ownerAccount) {
                return contentValues;
            }
        }
    }

    /**
     * Imports bookmark files in the same way as Calendar, but sets no resolver on the restorer.
     */
    public static class Bookmark extends Importer<BookmarksRestorer> {

        private final VBookmark2BackupDataConverter vBookmark2BackupDataConverter;

        public Bookmark(RestoreContext restoreContext,
                        int galapagosPhoneStorageType,
                        File[] vbookmarkFiles,
                        V2BackupDataConverter.ConverterCallback converterCallback) {
            super(
                    restoreContext, galapagosPhoneStorageType,
                    RestorerManager.getRestorer(restoreContext, BookmarksRestorer.class),
                    vbookmarkFiles);
            vBookmark2BackupDataConverter =
                    new VBookmark2BackupDataConverter(
                            restoreContext, defaultCharset, converterCallback);
        }

        @Override
        public void loadData() throws Exception {
            for (File vbookmarkFile : files) {
                try {
                    vBookmark2BackupDataConverter.convert(vbookmarkFile);
                } catch (Exception ignore) {
                    // 変換に失敗したファイルは無視して続行する
                }
            }
        }

        @Override
        public void cancel() {
            vBookmark2BackupDataConverter.cancel();
        }

    }

    /**
     * Copies mail files unchanged into a fixed directory under external storage instead of
     * converting them, and uses DummyRestorer to report the copy count as restore progress.
     */
    public static class Mail extends Importer<Mail.DummyRestorer> {

        private boolean cancel = false;

        public Mail(RestoreContext restoreContext, int galapagosPhoneStorageType, File[] mailFiles) {
            super(restoreContext, galapagosPhoneStorageType, new DummyRestorer(), mailFiles);
        }

        @Override
        public void loadData() throws Exception {
            // total counts every input file and processed counts only successful copies;
            // DummyRestorer reads both later.
            restorer.total = files.length;

            File destDir = new File(Environment.getExternalStorageDirectory(),
                    "/private/docomo/mail");
            // The second isDirectory covers mkdirs returning false because the directory appeared
            // in the meantime. If the directory still cannot be obtained, nothing is copied and
            // processed stays 0.
            if (destDir.isDirectory() || destDir.mkdirs() || destDir.isDirectory()) {
                for (File mailFile : files) {
                    synchronized (this) {
                        // Uses continue rather than return, so the loop still runs to the end but
                        // skips every file after a cancel without copying it.
                        if (cancel) continue;
                    }
                    try {
                        // The copy keeps the source file name. A failed copy is skipped and not
                        // counted in processed.
                        IOUtil.copy(mailFile, new File(destDir, mailFile.getName()));
                        restorer.processed++;
                    } catch (Exception ignore) {
                    }
                }
            }
        }

        @Override
        public void cancel() {
            synchronized (this) {
                cancel = true;
            }
        }

        /**
         * Performs no restore of its own; restore replays the counts gathered during loadData as
         * progress events. With 5 files and 3 successful copies, it reports started(5), then
         * processed() three times, then finished().
         */
        static class DummyRestorer implements Restorer {

            private int processed;

            private int total;

            @Override
            public void restore(RestoreContext restoreContext)
                    throws IOException, ZipException, RuntimeException {
                restoreContext.getProgressCallback().started(total);
                for (int i = 0; i < processed; i++) {
                    restoreContext.getProgressCallback().processed();
                }
                restoreContext.getProgressCallback().finished();
            }

            @Override
            public boolean isAvailable(RestoreContext restoreContext) {
                return false;
            }
        }

    }
}
