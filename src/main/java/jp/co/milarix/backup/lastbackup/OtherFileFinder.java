/*
 * Looks across the contact, calendar and bookmark file lists of a MailFileCollector for the file
 * that sorts first by modification time. It returns that file's lastModified in a
 * GalapagosPhoneInfo tagged 4, or null when all three lists are empty.
 */
package jp.co.milarix.backup.lastbackup;

import android.content.Context;

import java.io.File;

import jp.co.milarix.backup.process.contacts.MailFileCollector;

public class OtherFileFinder extends LastFileFinder {
	private final OtherFileFinder self = this;

	public OtherFileFinder(Context context) {
		super(context);
	}

	@Override
	public GalapagosPhoneInfo findLastBackup() {
		MailFileCollector collector = new MailFileCollector(context);
		File[] msFiles = collector.getContactFiles(false);
		File[] gmailFiles = collector.getBookmarkFiles(false);
		File file = self.findLatestFile(
				msFiles,
				collector.getCalendarFiles(false),
				gmailFiles);
		if (file == null) {
			return null;
		}
		
		return new GalapagosPhoneInfo(4, file.lastModified(), null);
	}
}
