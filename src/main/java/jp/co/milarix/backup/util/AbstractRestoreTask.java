/*
 * Restores data from a feature-phone backup by running a file-processing importer over the backup
 * files and then passing the task context to a Restorer. A caller builds one of the four nested
 * tasks, calls execute to parse or copy the files, and then calls restore; for mail, restore
 * replays counts that only execute fills in. The storage type code sets the charset once in the
 * constructor and, for contacts, also picks the parser. The contacts and mail tasks guard
 * cancellation with the task's own monitor, so cancel can run while execute is working.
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

import net.lingala.zip4j.exception.ZipException;


import jp.co.milarix.backup.RestoreTask;
import jp.co.milarix.backup.process.contacts.AltVCardRestorer;
import jp.co.milarix.backup.process.contacts.ContactsImporter;
import jp.co.milarix.backup.process.contacts.CountingVCardRestorer;
import jp.co.milarix.backup.process.contacts.ProgressCounter;
import jp.co.milarix.backup.process.contacts.VCalendarImporter;
import jp.co.milarix.backup.process.contacts.VCardRestorer;
import jp.co.milarix.backup.process.restorer.BookmarksRestorer;
import jp.co.milarix.backup.process.restorer.CalendarsRestorer;
import jp.co.milarix.backup.process.restorer.ContactsRestorer;
import jp.co.milarix.backup.process.restorer.Restorer;
import jp.co.milarix.backup.process.restorer.RestorerFactory;
import jp.co.milarix.common.IoUtils;

public abstract class AbstractRestoreTask<R extends Restorer> {
    /**
     * Turns the storage type into a charset name, checking each candidate with Charset.forName so
     * that only a name the runtime accepts is returned. Types 2 to 4 try their own charset first.
     * For example, type 3 on a runtime without that charset logs and falls through to Shift_JIS,
     * and type 0 goes straight to Shift_JIS. UTF-8 is returned only when Shift_JIS is missing too,
     * and it needs no check because every Java runtime must support it.
     */
    private static String resolveCharset(int galapagosPhoneStorageType) {
        String charset = null;
        switch (galapagosPhoneStorageType) {
        case 2: // docomo
            charset = "x-docomo-shift_jis-2012";
            break;
        case 3: // KDDI
            charset = "x-kddi-shift_jis-2012";
            break;
        case 4: // SoftBank
            charset = "x-softbank-shift_jis-2012";
            break;
        default:
            break;
        }
        if (charset != null) {
            try {
                // The result is thrown away; the call is made only so that an unsupported name
                // throws here.
                Charset.forName(charset);
                return charset;
            } catch (Exception e) {
                Log.d("Importer", "emoji not supported", e);
            }
        }
        try {
            String shiftJisCharsetName = "SHIFT_JIS";
            Charset.forName(shiftJisCharsetName);
            return shiftJisCharsetName;
        } catch (Exception e) {
            Log.d("Importer", "sjis no supported", e);
        }
        return "UTF-8";
    }

    /**
     * Imports contacts into one target account, using one of three parsing strategies chosen by
     * the storage type. mImporter always holds the parser that is currently running, so cancel can
     * reach it.
     */
    public static class AccountRestoreTask extends AbstractRestoreTask<ContactsRestorer> {
        private VCardRestorer mImporter;
        private final ProgressCounter.ProgressListener mListener;
        /**
         * Set by cancel and read before each parser is created, always under this object's lock.
         */
        private boolean mCancel;

        public AccountRestoreTask(
                RestoreTask context,
                int galapagosPhoneStorageType,
                File[] files,
                ProgressCounter.ProgressListener listener,
                Account importTargetAccount) {
            super(
                    context,
                    galapagosPhoneStorageType,
                    RestorerFactory.create(context, ContactsRestorer.class),
                    files);
            mListener = listener;
            restorer.setAccountResolver(new AccountResolver(importTargetAccount));
        }

        @Override
        public void execute() {
            // Only the three codes that resolveCharset maps to their own charsets are accepted
            // here, and any other code throws, while the other tasks accept any code.
            switch (storageType) {
            case 2: // docomo
                importDefault();
                break;
            case 3: // KDDI
                importAlternate();
                break;
            case 4: // SoftBank
                importMixed();
                break;
            default:
                throw new IllegalStateException("galapagosPhoneStorageType=" + storageType);
            }
        }

        /**
         * Uses one parser for all files. Cancel is checked only before that parser is created, so
         * a later cancel relies on finish stopping it. A failure in one file is swallowed so that
         * the remaining files are still parsed.
         */
        private void importDefault() {
            synchronized (this) {
                if (mCancel) return;
                mImporter = new VCardRestorer(context, charsetName, mListener);
            }
            for (File file : files) {
                try {
                    mImporter.parseFile(file);
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        private void importMixed() {
            for (File file : files) {
                // First pass only counts, to choose the parser for the second pass
                ImportListeners.CountingListener counter = new ImportListeners.CountingListener();
                try {
                    synchronized (this) {
                        if (mCancel) return;
                        // The counting pass gets no task context and reports only to the local
                        // counter, so it records nothing and only measures.
                        mImporter = new CountingVCardRestorer(null, charsetName, counter);
                    }
                    mImporter.parseFile(file);
                } catch (Exception e) {
                }
                synchronized (this) {
                    if (mCancel) return;
                    // Exactly one counted entry selects the counting parser for the real pass, and
                    // zero or several entries select the plain parser; for example, a count of 3
                    // gives VCardRestorer. If the first pass threw partway, the count reached
                    // before the failure still decides.
                    if (counter.getCount() == 1) {
                        mImporter = new CountingVCardRestorer(context, charsetName, mListener);
                    } else {
                        mImporter = new VCardRestorer(context, charsetName, mListener);
                    }
                }
                try {
                    mImporter.parseFile(file);
                } catch (Exception e) {
                }
            }
        }

        /**
         * Works like importDefault, but with the alternate parser.
         */
        private void importAlternate() {
            synchronized (this) {
                if (mCancel) return;
                mImporter = new AltVCardRestorer(context, charsetName, mListener);
            }
            for (File file : files) {
                try {
                    mImporter.parseFile(file);
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        @Override
        public void cancel() {
            // Creation and cancel share one lock, so a parser is either stopped here or never
            // created after this point. If execute has not yet started, only the flag is set.
            synchronized (this) {
                if (mImporter != null) {
                    mImporter.finish();
                }
                mCancel = true;
            }
        }
        /**
         * Ignores the account found in the backup and returns the same fixed account for every
         * contact.
         */
        private static class AccountResolver implements ContactsRestorer.AccountResolver {
            private com.google.android.accounts.Account account;
            private AccountResolver(Account account) {
                // A null account, or one with an empty type or name, gives a null result;
                // otherwise the account is copied into the other Account class.
                if (account != null && !TextUtils.isEmpty(account.type) && !TextUtils.isEmpty(account.name)) {
                    this.account = new com.google.android.accounts.Account(account.name, account.type);
                } else {
                    this.account = null;
                }
            }
            @Override
            public com.google.android.accounts.Account resolveAccount(RestoreTask task, com.google.android.accounts.Account originalAccount) {
                return account;
            }
        }
    }

    /**
     * Runs a ContactsImporter over every file and pairs it with a BookmarksRestorer from the
     * factory. The importer is built in the constructor, so cancel can call finish at any time
     * without a null check. There is no cancel flag, so stopping relies entirely on finish.
     */
    public static class ItemRestoreTask extends AbstractRestoreTask<BookmarksRestorer> {
        private final ContactsImporter importer;
        public ItemRestoreTask(
                RestoreTask context,
                int galapagosPhoneStorageType,
                File[] files,
                ProgressCounter.ProgressListener progressListener) {
            super(
                    context,
                    galapagosPhoneStorageType,
                    RestorerFactory.create(context, BookmarksRestorer.class),
                    files);
            importer = new ContactsImporter(context, charsetName, progressListener);
        }

        @Override
        public void execute() {
            for (File file : files) {
                try {
                    importer.importFile(file);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void cancel() {
            importer.finish();
        }
    }

    /**
     * Imports calendar files with VCalendarImporter and sends every restored event to the single
     * calendar given to the constructor.
     */
    public static class CalendarRestoreTask extends AbstractRestoreTask<CalendarsRestorer> {
        private final VCalendarImporter importer;
        public CalendarRestoreTask(
                RestoreTask context,
                int galapagosPhoneStorageType,
                File[] files,
                ProgressCounter.ProgressListener progressListener,
                ContentValues calendar) {
            super(
                    context,
                    galapagosPhoneStorageType,
                    RestorerFactory.create(context, CalendarsRestorer.class),
                    files);
            importer = new VCalendarImporter(context, charsetName, progressListener);
            restorer.setCalendarResolver(new CalendarResolver(calendar));
        }

        @Override
        public void execute() {
            for (File file : files) {
                try {
                    importer.importFile(file);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void cancel() {
            importer.finish();
        }

        /**
         * Ignores every argument and returns the ContentValues it was built with, which may be
         * null.
         */
        private static class CalendarResolver implements CalendarsRestorer.CalendarResolver {
            final private ContentValues values;

            private CalendarResolver(ContentValues values) {
                this.values = values;
            }

            @Override
            public ContentValues resolveCalendar(RestoreTask taskParams, String name, String displayName,
                    String accountName, String accountType) {
                return values;
            }
        }

    }

    /**
     * Copies the backup files into a fixed folder on external storage and keeps the counts in
     * MailRestoreState, which restore later replays as progress.
     */
    public static class MailRestoreTask extends AbstractRestoreTask<MailRestoreTask.MailRestoreState> {
        private boolean cancelled = false;

        public MailRestoreTask(
                RestoreTask context,
                int galapagosPhoneStorageType,
                File[] files) {
            super(context, galapagosPhoneStorageType, new MailRestoreState(), files);
        }

        @Override
        public void execute() {
            // The total is set before the folder check, so it equals the number of files even when
            // execute returns early.
            restorer.total = files.length;
            // The leading slash in the child path still places the folder under the external
            // storage root, because File joins the child path to the parent.
            File destinationPathMails = new File(Environment.getExternalStorageDirectory(), "/private/docomo/mail");
            if (!destinationPathMails.isDirectory()) {
                boolean success = destinationPathMails.mkdirs();
                if (!success) {
                	// mkdirs also returns false when the folder appeared in the meantime, so the
                	// code checks again and aborts only if there is still no folder, leaving
                	// copied at 0.
                	if (!destinationPathMails.isDirectory()) {
                		return;
                	}
                }
            }
            for (File file : files) {
            	synchronized (this) {
            		// After a cancel, the loop runs through the remaining files without copying
            		// any of them.
            		if (cancelled) continue;
            	}
            	try {
            		IoUtils.copyFile(file, new File(destinationPathMails, file.getName()));
            		// Counted only after a copy succeeds, so copied never exceeds total.
            		restorer.copied++;
            	} catch (Exception e) {
            		// ignore
            	}
            }
        }

        @Override
        public void cancel() {
            synchronized (this) {
            	cancelled = true;
            }
        }

        /**
         * Replays progress from the counts: onProgress with the total, one onStep for each copied
         * file, then onFinish. For example, 5 files with 3 copied gives onProgress(5), three
         * onStep calls and one onFinish.
         */
        static class MailRestoreState implements Restorer {
            private int total;
            private int copied;

            @Override
            public void restore(RestoreTask context) {
            	  context.getProgressCallback().onProgress(total);
            	  for (int i=0;i<copied;i++){
            		  context.getProgressCallback().onStep();
            	  }
            	  context.getProgressCallback().onFinish();
            }

            @Override
            public boolean isAvailable(RestoreTask context) {
                return false;
            }
        }
    }

    /**
     * These fields are package-private so the nested tasks can read them directly; context is
     * passed to both the importers and the restorer.
     */
    final RestoreTask context;
    final int storageType;
    final R restorer;
    final File[] files;
    final String charsetName;

    private AbstractRestoreTask(
            RestoreTask context,
            int galapagosPhoneStorageType,
            R restorer,
            File[] files){
        this.context = context;
        this.storageType = galapagosPhoneStorageType;
        this.restorer = restorer;
        this.files = files;
        // Resolved once here, so every importer in the task uses the same charset.
        this.charsetName = resolveCharset(galapagosPhoneStorageType);
    }

    /**
     * Adds up File.length for each file; a file that is missing adds 0.
     */
    public long getTotalSize() {
        long totalSize = 0;
        for (File file : files) {
            totalSize += file.length();
        }
        return totalSize;
    }

    public abstract void execute();

    public abstract void cancel();

    /**
     * Hands off to the restorer. For mail, this reports what execute copied, so it belongs after
     * execute.
     */
    public void restore() throws IOException, ZipException {
        restorer.restore(context);
    }

    public boolean hasRestorer() {
        return restorer != null;
    }
}
