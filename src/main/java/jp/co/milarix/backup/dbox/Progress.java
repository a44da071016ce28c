/*
 * A Future with an Integer result that also reports a percent value and the StorageEntry it
 * concerns; both get variants also declare DBoxClientException.
 */
package jp.co.milarix.backup.dbox;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public interface Progress extends
		Future<Integer> {

	public Integer get() throws CancellationException, InterruptedException,
			DBoxClientException;

	public Integer get(long timeout, TimeUnit unit)
			throws CancellationException, InterruptedException,
			TimeoutException, DBoxClientException;

	public int getPercent(); 

	public StorageEntry getStorageEntry();
}
