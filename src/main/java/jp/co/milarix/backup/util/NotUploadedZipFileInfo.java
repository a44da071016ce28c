/*
 * Pairs a local zip file with the name to upload it under, plus an uploaded flag that starts false
 * and changes only through setUploaded.
 */
package jp.co.milarix.backup.util;

import java.io.File;

public class NotUploadedZipFileInfo {
	private final File mFile;
	private final String mUploadName;

	private boolean isUploaded;

	public NotUploadedZipFileInfo(File file, String uploadName) {
		super();

		mFile = file;
		mUploadName = uploadName;
	}

	public File getFile() {
		return mFile;
	}

	public String getUploadName() {
		return mUploadName;
	}

	public boolean getUploaded() {
		return isUploaded;
	}

	public void setUploaded(boolean uploaded) {
		isUploaded = uploaded;
	}
}
