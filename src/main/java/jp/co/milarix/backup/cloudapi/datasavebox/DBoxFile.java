/*
 * Holds one file or directory entry of the data storage box as an immutable CloudFile value. All
 * five fields are set once in the constructor and are only read back afterwards, with the
 * last-modified time standing in for the creation time and the absolute cloud path serving as the
 * unique key.
 */
package jp.co.milarix.backup.cloudapi.datasavebox;

import jp.co.milarix.backup.cloudapi.CloudFile;

/**
 * データお預かりボックスのファイル/ディレクトリの情報を表す.
 */
public class DBoxFile implements CloudFile {

	private static final long serialVersionUID = 1L;

	private final String fileName;
	private final long lastModified;
	private final boolean isDirectory;
	private final long size;
	/**
	 * クラウド上の絶対パス
	 */
	private final String cloudPath;

	/**
	 * Takes every value as given, with no checks, so a null name or path is stored and returned
	 * unchanged.
	 */
	public DBoxFile(String fileName, long lastModified, boolean isDirectory, long size, String cloudPath) {
		this.fileName = fileName;
		this.lastModified = lastModified;
		this.isDirectory = isDirectory;
		this.size = size;
		this.cloudPath = cloudPath;
	}

	@Override
	public String getName() {
		return fileName;
	}

	@Override
	public boolean isDirectory() {
		return isDirectory;
	}

	/**
	 * ファイルの作成日時
	 * 最終更新日時しか取れないのでそれを使う.
	 */
	@Override
	public long getCreatedDateTime() {
		return lastModified;
	}

	/**
	 * クラウド上の絶対パス
	 */
	@Override
	public String getUnique() {
		return cloudPath;
	}

	@Override
	public long getSize() {
		return size;
	}

}
