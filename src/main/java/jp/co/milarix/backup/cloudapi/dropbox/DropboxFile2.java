/*
 * Wraps Dropbox SDK metadata, or values passed in directly, as an immutable CloudFile whose fields
 * are fixed at construction and only read back by the getters. Folder metadata and any type other
 * than a file get zero size and zero timestamp.
 */
package jp.co.milarix.backup.cloudapi.dropbox;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;

import jp.co.milarix.backup.cloudapi.CloudFile;

/**
 * ファイル/ディレクトリの情報を表す.
 */
public class DropboxFile2 implements CloudFile {
	private final String fileName;
	private final boolean isDirectory;
	private final long serverModified;
	private final  String pathDisplay;
	private final long size;

	/**
	 * Branches on the runtime metadata type: only FileMetadata supplies a server-modified time,
	 * converted to epoch milliseconds, and a size.
	 */
	DropboxFile2(Metadata sm) {
		fileName = sm.getName();
		if (sm instanceof FolderMetadata) {
			isDirectory = true;
			serverModified = 0L;
			size= 0L;
		} else if (sm instanceof FileMetadata) {
			isDirectory = false;
			serverModified = ((FileMetadata)sm).getServerModified().getTime();
			size = ((FileMetadata)sm).getSize();
		} else {
			//not expected
			isDirectory = false;
			serverModified = 0L;
			size = 0L;
		}
		// The display path is taken for every metadata type and later serves as the key returned
		// by getUnique.
		pathDisplay = sm.getPathDisplay();
	}

	public DropboxFile2(String fileName, long serverModified, boolean isDirectory, long size, String pathDisplay) {
		this.fileName = fileName;
		this.isDirectory = isDirectory;
		this.serverModified = serverModified;
		this.pathDisplay = pathDisplay;
		this.size = size;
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
	 * 不明の場合は0
	 */
	@Override
	public long getCreatedDateTime() {
		// Dropboxの場合は最終更新日と作成日の区別をつけられない.
		// Modifiedしか取れないのでそれを使う.
		return serverModified;
	}

	/**
	 * ファイルサイズ
	 * 不明の場合は0
	 */
	@Override
	public long getSize() {
		return size;
	}

	/**
	 * ファイルを一意に定める文字列
	 * 不明の場合はnull
	 */
	@Override
	public String getUnique() {
		return pathDisplay;
	}

}
