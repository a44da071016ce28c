/*
 * Finds the newest contact file that AuDataDetector reports and returns it as an Information with
 * storage type 3, its modification time and a null path, or returns null when no file is found.
 */
package jp.co.milarix.backup.restoreanalyzer;

import android.content.Context;

import java.io.File;

import jp.co.milarix.backup.process.foma.AuDataDetector;

public class AuAnalyzer extends AbstractAnalyzer {
    private final AuAnalyzer self = this;
    public AuAnalyzer(Context context) {
        super(context);
    }
    @Override
    public Information getLatestBackupFile() {
        AuDataDetector d = new AuDataDetector(mContext);
        File f = getLatestFile(d.detectContacts(false));
        if (f == null)
            return null;
        else
            return new Information(3, f.lastModified(), null);
    }
}
