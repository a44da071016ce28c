package jp.co.milarix.backup.restoreanalyzer;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.milarix.backup.LocalBackupFileScanner;

public abstract class AbstractAnalyzer {
    protected final Context mContext;
    public AbstractAnalyzer(Context context) {
        mContext = context;
    }
    public abstract Information getLatestBackupFile();
    /**
     * Pools every given array and returns the first file in LocalBackupFileScanner.sortByModifiedDesc
     * order. Returns null when no arrays are passed or all of them are empty.
     */
    protected File getLatestFile(File[]... allFiles) {
        if (allFiles == null || allFiles.length == 0)
            return null;
        List<File> files = new ArrayList<>();
        for (File[] a : allFiles) {
            Collections.addAll(files, a);
        }
        if (files.size() > 0) {
            return LocalBackupFileScanner.sortByModifiedDesc(files.toArray(new File[files.size()]))[0];
        } else {
            return null;
        }
    }
}
