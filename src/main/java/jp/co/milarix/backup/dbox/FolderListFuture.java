/*
 * Lists the entries under a cloud folder as a Future, walking subfolders breadth-first when
 * recursive. start queues the root, and fetchNextFolder sends one listing request at a time. The
 * main-looper handler adds each reply's entries, queues subfolders, keeps only the first error and
 * then requests the next queued folder. The latch opens when the queue empties; get then returns
 * every item gathered, or throws DBoxClientException if any listing failed.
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
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * フォルダ・リストの非同期取得クラスです。
 * 
 * 
 */
public class FolderListFuture implements Future<StorageItem[]> {

	private final Context context;
	private final StorageData root;

	private List<StorageItem> items = new ArrayList<StorageItem>();
	/**
	 * Queue of folders still to list. remove(0) paired with appends at the end gives breadth-first
	 * order.
	 */
	private List<StorageData> pendingFolders = new ArrayList<StorageData>();
	private Object pendingRequest;
	private boolean cancelled;

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Messages with any other what are ignored and do not advance the walk.
			case 200:
				// Only positive codes carry entries. A failure is recorded, but the walk still
				// moves on to the next queued folder.
				if (1 <= msg.arg1) {
					collectItems((StorageData[]) msg.obj);
					collectFolders((StorageData[]) msg.obj);
				} else if (msg.arg1 == 0) {
					// OK
				} else {
					// 失敗
					setError(msg.arg1);
				}
				fetchNextFolder();
				break;
			}
		}
	};

	@Override
	public StorageItem[] get() throws InterruptedException {
		return awaitItems();
	}

	@Override
	public StorageItem[] get(long timeout, TimeUnit unit)
			throws InterruptedException, TimeoutException {
		return awaitItems(timeout, unit);
	}

	private int errorCode;
	private boolean failed;
	private CountDownLatch latch;
	private boolean recursive;

	public FolderListFuture(Context context, StorageData target, boolean subfolders) {
		this.context = context;
		root = target;
		latch = new CountDownLatch(1);
		this.recursive = subfolders;
	}

	/**
	 * Keeps the first error code; later failures are ignored.
	 */
	private void setError(int errorCode) {
		if (!failed) {
			failed = true;
			this.errorCode = errorCode;
		}
	}

	/**
	 * StorageDataにあるフォルダの一覧をフォルダの収集リストに収集します。
	 * 
	 * @param contents
	 *            Cloud Storageから取得されたエントリです。
	 */
	private void collectFolders(StorageData[] contents) {
		// Without recursion no folder is queued, so only the root is listed.
		if (recursive) {
			// [0]は自身なので無視する。
			for (int i = 1; i < contents.length; i++) {
				StorageData entry = contents[i];
				if (entry.isFolder(1)) {
					pendingFolders.add(entry);
				}
			}
		}
	}

	/**
	 * StorageDataにあるアイテムのリストをアイテムの収集リストに収集します。
	 * 
	 * @param contents
	 *            Cloud Storageから取得されたエントリです。
	 */
	private void collectItems(StorageData[] contents) {
		// [0]は自身なので無視する。
		for (int i = 1; i < contents.length; i++) {
			StorageData content = contents[i];
			if (content.isFile(1)
					|| content.isFolder(1)) {
				items.add(new StorageItem(content));
			}
		}
	}

	/**
	 * 次に訪問するフォルダのリクエストを送信します。キューが空になっている場合は処理を完了します。
	 */
	private void fetchNextFolder() {
		// Called after every reply, so completion happens on the main looper once no folders
		// remain.
		if (pendingFolders.size() == 0) {
			latch.countDown();
			return;
		}

		StorageData target = pendingFolders.remove(0);
		pendingRequest = ServiceInterface.getCloudStorageInfo(context, handler,
				1, 1, true, target,
				0);
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		if (!cancelled) {
			// サービスへのキャンセルをキック
			cancelled = true;
			ServiceInterface.cancel(context, handler, 0, pendingRequest);
		}
		return true;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public boolean isDone() {
		return latch.getCount() == 0;
	}

	public StorageItem[] awaitItems() throws InterruptedException {
		if (cancelled) {
			throw new CancellationException();
		}
		latch.await();
		// Waits for the whole walk, then throws if any listing failed; otherwise it copies the
		// items gathered.
		checkError();
		return items.toArray(new StorageItem[items.size()]);
	}

	public StorageItem[] awaitItems(long timeout, TimeUnit unit)
			throws InterruptedException, TimeoutException {
		if (cancelled) {
			throw new CancellationException();
		}
		// A false return means the timeout elapsed before the walk finished.
		if (latch.await(timeout, unit)) {
			checkError();
			return items.toArray(new StorageItem[items.size()]);
		} else {
			throw new TimeoutException();
		}
	}

	/**
	 * リストアップを開始します。
	 */
	public void start() {
		pendingFolders.add(root);
		fetchNextFolder();
	}

	/**
	 * ResultFutureのverifyResultと同じ実装です。
	 */
	private void checkError() {
		if (failed) {
			throw new DBoxClientException(errorCode);
		}
	}
}
