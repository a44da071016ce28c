/*
 * Wraps an SDK StorageData behind a small accessor type. Each SDK accessor is called with argument
 * 1, and getStorageData returns the wrapped object itself.
 */
package jp.co.milarix.backup.dbox;

import com.ixvano.android.sdk.cloudstorageservice.StorageData;

/**
 * Cloud Stroageのアイテムを外部の型で抽象化します。
 * 
 */
public class StorageItem {

	private StorageData storage;

	/**
	 * Null is accepted, after which every getter except getStorageData throws
	 * NullPointerException.
	 */
	public StorageItem(StorageData createCloudStorageFolder) {
		this.storage = createCloudStorageFolder;
	}

	/**
	 * 絶対パスを返します。
	 * 
	 * @return パスです。
	 */
	public String getPath() {
		return storage.getPath(1);
	}

	/**
	 * フォルダかどうかを示します。
	 * 
	 * @return フォルダの場合はtrueを返します。
	 */
	public boolean isFolder() {
		return storage.isFolder(1);
	}

	/**
	 * ファイルの場合はファイルサイズを返します。
	 * 
	 * @return ファイルサイズ。
	 */
	public long getFileSize() {
		return storage.getFileSize(1);
	}

	public StorageData getStorageData() {
		return storage;
	}
}
