package jp.co.milarix.backup.ui.callback;

/**
 * A screen that backs up to the cloud destination and is asked to add a cloud storage when none is
 * registered yet.
 */
public interface CloudStorageCallback {

	/** Opens the screen that adds a cloud storage. */
	void addCloudStorage();

	/** The user declined to add one. */
	void onCloudAddCancelled();
}
