/*
 * Base for finders that locate the latest backup of one kind; subclasses implement findLastBackup
 * and may reuse findLatestFile, which merges several file arrays and returns the first file after
 * sorting.
 */
package jp.co.milarix.backup.lastbackup;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.milarix.backup.LocalBackupFileScanner;

public abstract class LastFileFinder {
	protected final Context context;
	
	public LastFileFinder(Context context) {
		this.context = context;
	}
	
	protected File findLatestFile(File[]... bundles) {
		if (bundles == null || bundles.length == 0) {
			return null;
		}
		
		List<File> allFiles = new ArrayList<File>();
		for (File[] files: bundles) {
			// Each array must be non-null, since addAll throws on a null one.
			Collections.addAll(allFiles, files);
		}
		if (allFiles.size() > 0) {
			File[] sortedFiles = LocalBackupFileScanner.sortByModifiedDesc(allFiles.toArray(new File[allFiles.size()]));
			return sortedFiles[0];
		}
		return null;
	}
	
	public abstract GalapagosPhoneInfo findLastBackup();
}
