/*
 * Callback that receives a single long start ID.
 */
package jp.co.milarix.backup.ui.activities.js3;

public interface JS3IdCallback {
	void onIdReceived(long startId);
}
