/*
 * Immutable CloudFile for a SugarSync file or folder, built either from an API reference plus its
 * parsed field map or from values passed in directly.
 */
package jp.co.milarix.backup.cloudapi.sugarsync;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import jp.co.milarix.backup.cloudapi.CloudFile;

/**
 * ファイル/ディレクトリの情報を表す.
 * 
 */
public class SugarSyncFile implements CloudFile {
	private static final long serialVersionUID = 4137707322363366802L;

	private final String mUnique;
	private final String mDisplayName;
	private final long mTimeCreated;
	private final long mSize;
	private final boolean mIsDirectory;

	SugarSyncFile(String ref, Map<String, String> fileMap, boolean isDirectory)
			throws ParseException {
		mUnique = ref.replaceFirst("^https?://[^/]+/", "");
		mDisplayName = fileMap.get("displayName");
		// The pattern takes milliseconds and a zone text. A malformed timeCreated throws
		// ParseException.
		mTimeCreated = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz"))
				.parse(fileMap.get("timeCreated")).getTime();

		if (isDirectory) {
			mSize = 0;
		} else {
			// Files need a numeric size; a missing or non-numeric value throws
			// NumberFormatException.
			mSize = Long.parseLong(fileMap.get("size"));
		}
		mIsDirectory = isDirectory;
	}

	public SugarSyncFile(String unique, String name, long timeCreated,
			long size, boolean isDirectory) {
		mUnique = unique;
		mDisplayName = name;
		mTimeCreated = timeCreated;
		mSize = size;
		mIsDirectory = isDirectory;
	}

	@Override
	public String getName() {
		return mDisplayName;
	}

	@Override
	public boolean isDirectory() {
		return mIsDirectory;
	}

	@Override
	public long getCreatedDateTime() {
		return mTimeCreated;
	}

	@Override
	public long getSize() {
		return mSize;
	}

	@Override
	public String getUnique() {
		return mUnique;
	}

	@Override
	public String toString() {
		return "SugarSyncFile [mUnique=" + mUnique + ", mDisplayName="
				+ mDisplayName + ", mTimeCreated=" + mTimeCreated + ", mSize="
				+ mSize + ", mIsDirectory=" + mIsDirectory + "]";
	}

}
