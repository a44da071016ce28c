/*
 * A Future with an Integer result that exposes its target both as a raw StorageData and as a
 * StorageEntry wrapper; both get variants redeclare cancellation, interruption, timeout and
 * DBoxClientException.
 */
package jp.co.milarix.backup.dbox;

import com.ixvano.android.sdk.cloudstorageservice.StorageData;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public interface SearchStorageData extends Future<java.lang.Integer>{
	public Integer get() throws CancellationException, InterruptedException,
			DBoxClientException;
	public Integer get(long timeout, TimeUnit unit)
			throws CancellationException, InterruptedException,
			TimeoutException, DBoxClientException;
	public StorageData getTargetStorageData();
	public StorageEntry getTargetStorageEntry();
}
