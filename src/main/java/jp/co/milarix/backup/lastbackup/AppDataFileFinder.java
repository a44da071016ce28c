/*
 * Reports when app data was last backed up. It gathers the files listed by the contacts,
 * schedules, bookmarks and mails sources of an AppDataSource and picks the first one after sorting
 * by modification time. That file's lastModified is wrapped in a GalapagosPhoneInfo tagged 2, and
 * the result is null when no source lists any file.
 */
package jp.co.milarix.backup.lastbackup;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.LocalBackupFileScanner;
import jp.co.milarix.backup.process.contacts.AppDataSource;
import jp.co.milarix.backup.process.contacts.DataSource;

public class AppDataFileFinder extends LastFileFinder {
	private final AppDataFileFinder self = this;

	public AppDataFileFinder(Context context) {
		super(context);
	}

	@Override
	public GalapagosPhoneInfo findLastBackup() {
		AppDataSource fileSource = new AppDataSource(context);
		File file = self.findLatestFromSources(
				fileSource.getContacts(false), fileSource.getSchedules(false),
				fileSource.getBookmarks(false), fileSource.getMails(false));
		if (file == null) {
			return null;
		}
		
		return new GalapagosPhoneInfo(2, file.lastModified(), null);
	}
	
	/**
	 * Same newest-file rule as findLatestFile, but it reads DataSource listings. Each source and
	 * its file set must be non-null.
	 */
	private File findLatestFromSources(DataSource... sources) {
		if (sources == null || sources.length == 0) {
			return null;
		}
		
		// Files from every source are pooled first, so a single sort can compare them across
		// sources.
		List<File> allFiles = new ArrayList<File>();
		for (DataSource source: sources) {
			for (File file: source.getFiles()) {
				allFiles.add(file);
			}
		}
		if (allFiles.size() > 0) {
			File[] sortedFiles = LocalBackupFileScanner.sortByModifiedDesc(allFiles.toArray(new File[allFiles.size()]));
			return sortedFiles[0];
		}
		return null;
	}
}
