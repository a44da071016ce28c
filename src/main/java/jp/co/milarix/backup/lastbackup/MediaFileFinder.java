/*
 * Finds the latest backed-up media file from a BackupFileSource listing and returns its
 * modification time in a GalapagosPhoneInfo tagged 3, or null when the listing is empty.
 */
package jp.co.milarix.backup.lastbackup;

import android.content.Context;

import java.io.File;

import jp.co.milarix.backup.process.contacts.BackupFileSource;

public class MediaFileFinder extends LastFileFinder {
	private final MediaFileFinder self = this;

	public MediaFileFinder(Context context) {
		super(context);
	}

	@Override
	public GalapagosPhoneInfo findLastBackup() {
		BackupFileSource fileSource = new BackupFileSource(context);
		File file = self.findLatestFile(
				fileSource.getFiles(false));
		if (file == null) {
			return null;
		}
		
		return new GalapagosPhoneInfo(3, file.lastModified(), null);
	}
}
