/*
 * Download handle combining the result-code future with a timed wait, a progress percentage and
 * the downloaded item.
 */
package jp.co.milarix.backup.dbox;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public interface DownloadFuture extends Future<Integer> {
	Integer awaitResult(long timeout, TimeUnit timeunit) throws InterruptedException,
			TimeoutException;

	int getProgress();

	StorageItem getFile();
}
