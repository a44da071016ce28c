/*
 * Wraps one StorageData; the cloud getters pass 1 and the local getters pass 4 to the same
 * StorageData methods, so each pair differs only by that argument.
 */
package jp.co.milarix.backup.dbox;

import com.ixvano.android.sdk.cloudstorageservice.StorageData;

public class StorageEntry {

	private StorageData mStorageData;

	public StorageEntry(StorageData sd) {
		mStorageData = sd;
	}

	public String getLocalPath() {
		return mStorageData.getPath(4);
	}

	public String getCloudPath() {
		return mStorageData.getPath(1);
	}

	public String getLocalName() {
		return mStorageData.getFileName(4);
	}

	public String getCloudName() {
		return mStorageData.getFileName(1);
	}

	public boolean isCloudFolder() {
		return mStorageData.isFolder(1);
	}

	public boolean isLocalFolder() {
		return mStorageData.isFolder(4);
	}

	public long getCloudLastModified() {
		return mStorageData.getLastModified(1);
	}

	public long getCloudFileSize() {
		return mStorageData.getFileSize(1);
	}

	/**
	 * Returns the wrapped object itself, not a copy.
	 */
	public StorageData getStorageData() {
		return mStorageData;
	}
}
