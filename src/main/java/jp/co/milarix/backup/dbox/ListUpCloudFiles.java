/*
 * Collects the files and folders under one cloud storage item through a chain of asynchronous
 * ServiceInterface requests, offered as a Future. start() queues the parent and sends the first
 * request. Each reply reaches the main-looper Handler, which records entries, queues subfolders
 * when child search is on and requests the next queued item. When the queue empties the latch
 * opens and get() returns the entries or throws the first error recorded.
 */
package jp.co.milarix.backup.dbox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixvano.android.sdk.cloudstorageservice.ServiceInterface;
import com.ixvano.android.sdk.cloudstorageservice.StorageData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ListUpCloudFiles implements Future<StorageEntry[]> {

	private Context mContext;
	private StorageData mParent;
	private CountDownLatch mLatch;
	private boolean mCanceled;
	private boolean mError;
	private int mWhat;
	private boolean mChild;

	public ListUpCloudFiles(Context context, StorageData parent, boolean searchChild) {
		mContext = context;
		mParent = parent;
		mLatch = new CountDownLatch(1);
		mChild = searchChild;
	}

	/**
	 * Replies arrive on the main looper, so get() must be called off the main thread or the latch
	 * never opens. A message whose what is not 200 is ignored and ends the chain. An arg1 of 1 or
	 * more carries a StorageData array, and 0 adds nothing. Any other value is an error, yet every
	 * 200 message still moves on to the next item.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what != 200) {
				return;
			}
			if (msg.arg1 >= 1) {
				StorageData[] data = (StorageData[]) msg.obj;
				addStorageData(data);
				appendTargetStorage(data);
			} else if (msg.arg1 != 0) {
				setError(msg.arg1);
			}
			listUpStorage();
			return;
		}
	};

	/**
	 * Keeps the first error code; later errors do not replace it.
	 */
	private void setError(int error) {
		if (!mError) {
			this.mError = true;
			mWhat = error;
		}
	}

	private void appendTargetStorage(StorageData[] source) {
		if (!mChild) {
			return;
		}
		// Element 0 is skipped, as in addStorageData; queued folders are listed by later replies.
		for (int i = 1; i < source.length; i++) {
			StorageData data = source[i];
			if (data.isFolder(1)) {
				mTargetStorage.add(data);
			}
		}
	}

	private List<StorageEntry> mStorageEntryList = new ArrayList<StorageEntry>();
	private List<StorageData> mTargetStorage = new ArrayList<StorageData>();

	private void addStorageData(StorageData[] source) {
		for (int i = 1; i < source.length; i++) {
			if (source[i].isFile(1)
					|| source[i].isFolder(1)) {
				mStorageEntryList.add(new StorageEntry(source[i]));
			}
		}
	}

	private Object mManagementObject;

	private void listUpStorage() {
		if (mTargetStorage.size() != 0) {
			// Taking from the front lists folders in the order they were found; the handle is kept
			// for cancel().
			StorageData target = mTargetStorage.remove(0);
			mManagementObject = ServiceInterface.getCloudStorageInfo(mContext, mHandler,
					1,
					1, true, target, 0);
		} else {
			mLatch.countDown();
		}
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		// Cancels only the latest request handle and does not count down the latch, so a waiting
		// get() is not released here.
		if (!mCanceled) {
			mCanceled = true;
			ServiceInterface.cancel(mContext, mHandler,
					0, mManagementObject);
		}
		return true;
	}

	@Override
	public boolean isCancelled() {
		return mCanceled;
	}

	@Override
	public boolean isDone() {
		return mLatch.getCount() == 0;
	}

	@Override
	public StorageEntry[] get() throws InterruptedException,
			ExecutionException {
		if (mCanceled) {
			throw new CancellationException();
		}
		mLatch.await();
		checkResult();
		return mStorageEntryList.toArray(new StorageEntry[mStorageEntryList
				.size()]);
	}

	@Override
	public StorageEntry[] get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		if (mCanceled) {
			throw new CancellationException();
		}
		if (!mLatch.await(timeout, unit)) {
			throw new TimeoutException();
		}
		checkResult();
		return mStorageEntryList.toArray(new StorageEntry[mStorageEntryList
				.size()]);
	}

	/**
	 * Must run once before get(); the parent is the first listed target.
	 */
	public void start() {
		mTargetStorage.add(mParent);
		listUpStorage();
	}

	private void checkResult() {
		if (mError) {
			throw new DBoxClientException(mWhat);
		}
	}
}
