/*
 * Names the pair of ZIP files made by one backup and lets it pass between Android components as a
 * Parcelable. The name and both files are fixed at construction. The display helpers take the
 * app-data file first, fall back to the media file, and use the name when neither file is set.
 * Equality and hashing cover all three fields, nulls included.
 */
package jp.co.milarix.backup.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * 1回のバックアップで作られるZIPファイルの組（アプリデータ用とメディア用）。<br>
 * どちらか一方は null のことがある。
 */
public class ZipFilePair implements Parcelable {

	private final String name;
	private final File appDataFile;
	private final File mediaFile;

	public ZipFilePair(String name, File appDataFile, File mediaFile) {
		this.name = name;
		this.appDataFile = appDataFile;
		this.mediaFile = mediaFile;
	}

	private ZipFilePair(Parcel in) {
		this.name = in.readString();
		String app = in.readString();
		String media = in.readString();
		// A null path stands for a missing file and is read back as a null File, so a pair
		// survives the round trip through writeToParcel unchanged.
		this.appDataFile = app != null ? new File(app) : null;
		this.mediaFile = media != null ? new File(media) : null;
	}

	public String getName() {
		return name;
	}

	public File getAppDataFile() {
		return appDataFile;
	}

	public File getMediaFile() {
		return mediaFile;
	}

	/** アプリデータのZIPがあればそれを、なければメディアのZIPを返す。 */
	public File getZipFile() {
		return appDataFile != null ? appDataFile : mediaFile;
	}

	public File getFile() {
		return getZipFile();
	}

	public String getFileName() {
		File file = getZipFile();
		// With both files null the pair's own name is returned instead, so the result is null only
		// when the name is null too.
		return file != null ? file.getName() : name;
	}

	/** 拡張子を除いたファイル名。 */
	public String getShortFileName() {
		String fileName = getFileName();
		// The test ignores case, so "backup.ZIP" becomes "backup"; four characters are cut because
		// ".zip" has four.
		if (fileName != null && fileName.toLowerCase().endsWith(".zip")) {
			return fileName.substring(0, fileName.length() - 4);
		}
		return fileName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ZipFilePair)) return false;
		ZipFilePair other = (ZipFilePair) o;
		return same(name, other.name) && same(appDataFile, other.appDataFile) && same(mediaFile, other.mediaFile);
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		int h = name != null ? name.hashCode() : 0;
		h = h * 31 + (appDataFile != null ? appDataFile.hashCode() : 0);
		return h * 31 + (mediaFile != null ? mediaFile.hashCode() : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Strings are written in the order the private constructor reads them: name, app-data
		// path, media path. Changing one side alone garbles the other.
		dest.writeString(name);
		dest.writeString(appDataFile != null ? appDataFile.getPath() : null);
		dest.writeString(mediaFile != null ? mediaFile.getPath() : null);
	}

	public static final Creator<ZipFilePair> CREATOR = new Creator<ZipFilePair>() {
		@Override
		public ZipFilePair createFromParcel(Parcel in) {
			return new ZipFilePair(in);
		}

		@Override
		public ZipFilePair[] newArray(int size) {
			return new ZipFilePair[size];
		}
	};
}
