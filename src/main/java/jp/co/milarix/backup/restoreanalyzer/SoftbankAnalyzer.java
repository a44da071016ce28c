/*
 * Collects the contact, bookmark and schedule files reported by SoftbankDataDetector and returns
 * an Information with storage type 4 and the modification time of the newest file, with a null
 * path. It returns null when none of the three lists contains a file.
 */
package jp.co.milarix.backup.restoreanalyzer;

import android.content.Context;

import java.io.File;

import jp.co.milarix.backup.process.foma.SoftbankDataDetector;

public class SoftbankAnalyzer extends AbstractAnalyzer {
    private final SoftbankAnalyzer self = this;
    public SoftbankAnalyzer(Context context) {
        super(context);
    }
    @Override
    public Information getLatestBackupFile() {
        SoftbankDataDetector d = new SoftbankDataDetector(mContext);
        File[] contacts = d.detectContacts(false);
        File[] bookmarks = d.detectBookmarks(false);
        File[] schedules = d.detectSchedules(false);
        // Argument order does not change the result, because getLatestFile pools all arrays before
        // sorting them by modification time.
        File f = getLatestFile(contacts, schedules, bookmarks);
        if (f == null)
            return null;
        else
            return new Information(4, f.lastModified(), null);
    }
}
