/*
 * Result-code future for one cloud lookup, exposing the found entry both as a StorageItem and as
 * raw StorageData.
 */
package jp.co.milarix.backup.dbox;

import com.ixvano.android.sdk.cloudstorageservice.StorageData;

import java.util.concurrent.Future;

public interface StorageFuture extends Future<Integer> {
	public Integer awaitResult() throws InterruptedException;

	public StorageItem getFile();

	public StorageData getData();
}
