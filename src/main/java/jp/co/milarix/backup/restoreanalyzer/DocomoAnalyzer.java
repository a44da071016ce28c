/*
 * Pools the contact, schedule, bookmark and mail files that FomaDataDetector reports and takes the
 * most recently modified one. The result is an Information with storage type 2, that file's
 * modification time and a null path, or null when no file is found. Only the single newest file
 * across all four categories decides the time.
 */
package jp.co.milarix.backup.restoreanalyzer;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.LocalBackupFileScanner;
import jp.co.milarix.backup.process.foma.FomaDataDetector;
import jp.co.milarix.backup.process.foma.FomaDataFiles;

public class DocomoAnalyzer extends AbstractAnalyzer {
    private final DocomoAnalyzer self = this;
    public DocomoAnalyzer(Context context) {
        super(context);
    }
    @Override
    public Information getLatestBackupFile() {
        FomaDataDetector d = new FomaDataDetector(mContext);
        File f = getLatestFomaFile(d.detectContacts(false), d.detectSchedules(false),
                d.detectBookmarks(false), d.detectMails(false));
        if (f == null)
            return null;
        else
            return new Information(2, f.lastModified(), null);
    }

    /**
     * Flattens the getAllFiles output of each argument into one list, sorts it newest first with
     * LocalBackupFileScanner.sortByModifiedDesc and returns element 0. It returns null when no
     * arguments are passed or when every one of them holds no files.
     */
    private File getLatestFomaFile(FomaDataFiles... fomaDataFiles) {
        if (fomaDataFiles == null || fomaDataFiles.length == 0)
            return null;
        List<File> files = new ArrayList<>();
        for (FomaDataFiles f : fomaDataFiles) {
            for (File file : f.getAllFiles()) {
                files.add(file);
            }
        }
        if (files.size() > 0) {
            return LocalBackupFileScanner.sortByModifiedDesc(files.toArray(new File[files.size()]))[0];
        } else {
            return null;
        }
    }
}
