/*
 * Adds a callback for each completed item to ProgressInputStream's listener.
 */
package jp.co.milarix.backup.process.contacts;

public interface ProgressCounter {
	public interface ProgressListener extends jp.co.milarix.io.ProgressInputStream.ProgressListener {
		void onComplete();
	}
}
