/*
 * Wraps the asynchronous SDK calls on ServiceInterface behind Future objects. Each public
 * operation builds a future and pairs it with a ResponseCallback registered under a fresh request
 * id. It then starts the SDK call with the shared main-looper handler and that id, and returns the
 * future at once. The handler finds the callback by msg.arg2 and unregisters it once handleResult
 * returns true. Chained operations (createFolderPath, findByPath) start the next request from
 * inside a callback and move the future's canceller to it. Callers block in get, which waits on a
 * latch opened by setResult or cancel and throws DBoxClientException for a nonzero result.
 */
package jp.co.milarix.backup.dbox;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixvano.android.sdk.cloudstorageservice.ServiceInterface;
import com.ixvano.android.sdk.cloudstorageservice.StorageData;
import com.ixvano.android.sdk.cloudstorageservice.UserAgentParam;
import com.ixvano.android.sdk.cloudstorageservice.WorkFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public class DBoxClient {
	private Context context;
	/**
	 * Callbacks still waiting for a final message, keyed by request id. Entries may be added from
	 * any calling thread while the main-looper handler reads and removes them, hence the
	 * concurrent map. An entry leaves when handleResult returns true or when the callback is
	 * cancelled.
	 */
	Map<Integer, DBoxClient.ResponseCallback> pendingCallbacks = new ConcurrentHashMap<Integer, DBoxClient.ResponseCallback>();
	// SDK内処理からのコールバックを受け取るハンドラ
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// msg.arg2 carries the id handed to the SDK at registration. Messages whose id is no
			// longer registered, for example after cancel, are dropped here.
			DBoxClient.ResponseCallback callback = pendingCallbacks
					.get(msg.arg2);
			if (callback != null) {
				// A false return keeps the callback registered, so later messages for the same
				// request, such as progress counts, still reach it.
				if (callback.handleResult(msg)) {
					pendingCallbacks.remove(msg.arg2);
				}
			}
		}
	};
	/**
	 * Next request id, read and incremented only inside the synchronized registerCallback, so ids
	 * from one client are distinct and start at 0.
	 */
	private int requestCounter;

	/**
	 * The SDK must be initialized before any other call. A nonzero code aborts construction with
	 * DBoxClientException, so an instance exists only after initialization succeeded.
	 */
	public DBoxClient(Context context, String applicationName, String applicationVersion,
			String companyName, String uniqueId) {
		UserAgentParam param = new UserAgentParam();
		param.applicationVersion = applicationVersion;
		param.companyName = companyName;
		param.uniqueId = uniqueId;
		int errorCode = ServiceInterface.initialize(context, param,
				applicationName);
		if (errorCode != 0) {
			throw new DBoxClientException(errorCode);
		}
		this.context = context;
	}

	/**
	 * Stores the callback and gives it its own id so its cancel can remove the entry. It runs
	 * before the SDK call that receives the id, so the callback is in the map before any reply can
	 * arrive.
	 */
	private synchronized int registerCallback(ResponseCallback callback) {
		int requestId = requestCounter++;
		pendingCallbacks.put(requestId, callback);
		callback.setRequestId(requestId);
		return requestId;
	}
	
	/**
	 * アクセストークンを設定する。
	 * @param accessToken
	 */
	public void setAccessToken(String accessToken) {
		// Synchronous call; any nonzero SDK code becomes DBoxClientException.
		int errorCode = ServiceInterface.setAccessToken(context, accessToken);
		if (errorCode != 0) {
			throw new DBoxClientException(errorCode);
		}
	}

	public int getStorageStatus() {
		// Returns the SDK status code unchanged, without mapping or exceptions.
		return WorkFolder.checkStorageStatus(context);
	}

	public void createWorkFolder() {
		int errorCode = WorkFolder.createStorageDiscrimination(context);
		if (errorCode != 0) {
			// Unlike the other operations, a failure here is reported as WorkFolderException.
			throw new WorkFolderException(errorCode);
		}
	}

	/**
	 * ワークフォルダーを削除
	 * 
	 * @return
	 */
	public Future<Integer> deleteWorkFolder() {
		// The future ends with msg.arg1 of the first message, and get throws if that code is
		// nonzero.
		final DBoxClient.ResultFuture future = new ResultFuture();
		final DBoxClient.ResponseCallback callback = new ResponseCallback() {
			@Override
			boolean handleResult(Message msg) {
				future.setResult(msg.arg1);
				return true;
			}
		};
		// The canceller is set before the request starts. Until setPendingOperation runs, a cancel
		// only unregisters the callback and does not reach the SDK task.
		future.setCanceller(callback);

		int requestId = registerCallback(callback);
		Object pendingTask = ServiceInterface.deleteWorkFolder(context,
				handler, requestId);
		callback.setPendingOperation(pendingTask);

		return future;
	}

	/**
	 * フォルダーを作成
	 * @param workFolder 制御対象となるフォルダー
	 * @param folder 作成しようとするフォルダー
	 * @param parent 作成しようとするフォルダーの親
	 * @return
	 */
	public ResultFuture createFolderPath(File workFolder, File folder, StorageData parent) {
		ResultFuture future = new ResultFuture();
		String[] pathElements = splitPath(workFolder, folder);
		// Null means folder is not below workFolder, and an empty array means it is workFolder
		// itself; both are rejected.
		if (pathElements == null || pathElements.length <= 0) {
			throw new IllegalArgumentException();
		}
		// 最後から順に作成/検索を掛けてゆく
		if (parent != null) {
			// splitPath lists names innermost first, so the walk starts at the last index, the
			// outermost folder. For workFolder /w and folder /w/a/b the array is [b, a], and
			// creation starts with a under the parent.
			createFolderAt(future, parent, pathElements, pathElements.length - 1);
		} else {
			createFolderAt(future, StorageData.getCloudTopFolder(),
					pathElements, pathElements.length - 1);
		}
		return future;
	}

	/**
	 * One step of the walk: creates pathElements[index] under data. When that succeeds,
	 * findFolderAt lists data to get the new folder's entry and descends; any nonzero code ends
	 * the future with that code. An index below 0 means every element was handled, so the future
	 * ends with 0.
	 */
	final void createFolderAt(final ResultFuture future, final StorageData data,
			final String[] pathElements, final int index) {
		if (index < 0) {
			future.setResult(0);
			return;
		}

		final StorageData parentData = data;

		final ResponseCallback callback = new ResponseCallback() {
			@Override
			boolean handleResult(Message msg) {
				if (msg.arg1 != 0) {
					future.setResult(msg.arg1);
				} else {
					findFolderAt(future, parentData, pathElements, index);
				}
				return true;
			}
		};
		// Each step replaces the canceller, so cancelling the future stops only the request
		// currently in flight.
		future.setCanceller(callback);

		Object pendingTask = ServiceInterface.createCloudStorageFolder(context,
				handler, registerCallback(callback), parentData,
				pathElements[index]);
		callback.setPendingOperation(pendingTask);
	}

	/**
	 * Lists parent's children and picks pathElements[index] by name. The match becomes the parent
	 * for the next createFolderAt with index - 1, which walks inward toward the innermost folder.
	 */
	final void findFolderAt(final ResultFuture future, final StorageData parent,
			final String[] pathElements, final int index) {
		final StorageData data = parent;
		final ResponseCallback callback = new ResponseCallback() {
			@Override
			boolean handleResult(Message msg) {
				if (msg.arg1 != 0) {
					future.setResult(msg.arg1);
				} else {
					StorageData child = findByName((StorageData[]) msg.obj,
							pathElements[index]);
					if (child == null) {
						future.setResult(-2); // 探したけど無かった
					} else {
						createFolderAt(future, child, pathElements, index - 1);
					}
				}
				return true;
			}
		};
		future.setCanceller(callback);
		Object pendingTask = ServiceInterface.getCloudStorageInfo(context,
				handler, registerCallback(callback),
				2, true, data,
				0);
		callback.setPendingOperation(pendingTask);
	}

	/**
	 * Returns the first candidate whose getFileName(1) equals name ignoring case, or null. A null
	 * array would throw NullPointerException.
	 */
	private StorageData findByName(StorageData[] candidates, String name) {
		for (StorageData candidate : candidates) {
			if (name.equalsIgnoreCase(candidate
					.getFileName(1))) {
				return candidate;
			}
		}
		return null;
	}

	/**
	 * クラウド・ストレージ内からファイルをアップロードせずにデバイス・ストレージ内にダウンロードする
	 * 
	 * @param source
	 * @param destination
	 * @return
	 */
	public ResultFuture moveToDevice(StorageItem source, File destination) {
		final ResultFuture future = new ResultFuture();
		ResponseCallback callback = new ResponseCallback() {
			@Override
			boolean handleResult(Message msg) {
				// The future ends with msg.arg1 of the first message; the source is sent as a
				// one-element array and the destination directory as device-side StorageData.
				future.setResult(msg.arg1);
				return true;
			}
		};
		future.setCanceller(callback);
		
		StorageData[] sources = new StorageData[] { source.getStorageData() };
		StorageData destinationData = toDeviceStorageData(destination);

		Object pendingTask = ServiceInterface.moveDeviceStorageFile(context,
				handler, registerCallback(callback), sources, destinationData);
		callback.setPendingOperation(pendingTask);

		return future;
	}

	private StorageData toDeviceStorageData(File dir) {
		return StorageData.getDeviceInfo(dir.getAbsolutePath());
	}

	/**
	 * workFolderからdirectoryまでをスラッシュで分断して返す。
	 * 
	 * @param workFolder
	 * @param directory
	 * @return
	 */
	private String[] splitPath(File workFolder, File directory) {
		ArrayList<String> pathElements = new ArrayList<String>();
		// When given a file, the walk starts at its parent folder.
		if (directory.isFile()) {
			directory = directory.getParentFile();
		}
		// Collects each name while walking up until workFolder is reached, so workFolder itself is
		// excluded. File.equals compares path strings, so both arguments must be written in the
		// same form, for example both absolute.
		for (; directory != null && !directory.equals(workFolder); directory = directory.getParentFile()) {
			pathElements.add(directory.getName());
		}
		// Null when the walk passed the filesystem root without meeting workFolder.
		if (directory == null) {
			return null;
		} else {
			return pathElements.toArray(new String[pathElements.size()]);
		}
	}

	public Future<StorageItem[]> listChildren(boolean subfolders,
			StorageItem parent) {
		// FolderListFuture uses its own handler and needs no registered callback; start is called
		// here, so the returned future is already running.
		FolderListFuture listFuture = new FolderListFuture(context,
				parent.getStorageData(), subfolders);
		listFuture.start();
		return listFuture;
	}

	/**
	 * DownloadFutureを実装します。
	 * 
	 */
	class DownloadFutureImpl extends DBoxClient.ResultFuture implements
			DownloadFuture {

		/**
		 * Latest percentage written by the download callback on the main looper and read from any
		 * thread, hence atomic.
		 */
		AtomicInteger progress = new AtomicInteger(0);
		/**
		 * Written before setResult counts down the latch, so a caller returning from get or
		 * awaitResult sees it.
		 */
		StorageItem result = null;

		private DownloadFutureImpl() {
		}

		@Override
		public Integer awaitResult(long timeout, TimeUnit unit)
				throws InterruptedException, TimeoutException {
			// Timed get: throws TimeoutException, CancellationException, or DBoxClientException
			// for a nonzero code.
			return super.get(timeout, unit);
		}

		public void setProgress(int downloadedSize) {
			progress.set(downloadedSize);
		}

		public int getProgress() {
			return progress.get();
		}

		@Override
		public StorageItem getFile() {
			return result;
		}

		public void setFile(StorageItem file) {
			this.result = file;
		}

	}

	public DownloadFuture download(final StorageItem source) {
		final DownloadFutureImpl future = new DownloadFutureImpl();

		// Captured once so the callback can turn byte counts into percentages.
		final long totalSize = source.getFileSize();

		ResponseCallback callback = new ResponseCallback() {
			
			long offset;
			
			@Override
			boolean handleResult(Message msg) {
				// An arg1 of 1 or more is a progress count: 100 * (offset + arg1) / totalSize in
				// long arithmetic. For example, 500 bytes of 2000 gives 25.
				if (1 <= msg.arg1) {
					// 更新する場合はfalseを返す。
					future.setProgress((int) (100L * (offset + msg.arg1) / totalSize));
					return false;
				} else if (msg.arg1 == 0) {
					// On 0 the message object is the downloaded entry's StorageData. It is stored
					// before setResult unblocks waiters.
					StorageData storageData = (StorageData) msg.obj;
					future.setFile(new StorageItem(storageData));
					future.setResult(msg.arg1);
					future.setProgress(100);
				} else if (msg.arg1 == -3) {
					return false;
				} else if (msg.arg1 == -4) {
					return false;
				} else {
					// Any other negative code ends the future, and get then throws with that code.
					future.setResult(msg.arg1);
				}
				return true;
			}
		};
		future.setCanceller(callback);

		Object pendingTask = ServiceInterface.downloadCloudStorage(context,
				handler, registerCallback(callback), 4,
				new StorageData[] { source.getStorageData() }, false);
		callback.setPendingOperation(pendingTask);

		return future;
	}

	public UploadFuture upload(final StorageItem folder, File destination) {
		final UploadFuture future = new UploadFuture();
		// The local file named destination is wrapped as the device-side source, and the upload
		// goes into the cloud item folder.
		StorageData sourceData = StorageData.getDeviceInfo(destination
				.getAbsolutePath());
		ResponseCallback callback = new ResponseCallback() {
			@Override
			boolean handleResult(Message msg) {
				// 0 stores the uploaded entry from msg.obj before completing. -3 and -4 keep
				// waiting. Every other code, positive ones included, ends the future with that
				// code.
				switch (msg.arg1) {
				case 0:
					future.setData((StorageData) msg.obj);
					future.setResult(0);
					return true;
				case -3:
					return false;
				case -4:
					return false;
				default:
					future.setResult(msg.arg1);
					return true;
				}
			}
		};
		future.setCanceller(callback);
		
		Object pendingTask = ServiceInterface.uploadCreateCloudStorage(context,
				handler, registerCallback(callback),
				new StorageData[] { sourceData }, folder.getStorageData(),
				true);
		callback.setPendingOperation(pendingTask);

		return future;
	}

	/**
	 * クラウドの容量を返します。
	 * 
	 * @return クラウドの容量です。
	 */
	public ValueFuture getCapacity() {
		final CapacityFutureImpl future = new CapacityFutureImpl();
		ResponseCallback callback = new ResponseCallback() {
			@Override
			boolean handleResult(Message msg) {
				// On success msg.obj is a long array whose first element becomes the value. On
				// failure the value stays 0 and get throws.
				if (msg.arg1 == 0) {
					long[] storageData = (long[]) msg.obj;
					future.setCapacity(storageData[0]);
				}
				future.setResult(msg.arg1);
				return true;
			}
		};
		future.setCanceller(callback);

		Object pendingTask = ServiceInterface.getCloudStorageCapacity(context,
				handler, registerCallback(callback));
		callback.setPendingOperation(pendingTask);

		return future;
	}

	/**
	 * Carries the StorageData of the uploaded entry, set only when the upload ended with code 0.
	 */
	public class UploadFuture extends DBoxClient.ResultFuture {

		StorageData data;

		public UploadFuture() {
		}

		void setData(StorageData data) {
			this.data = data;
		}

		public StorageData getData() {
			return this.data;
		}
	}

	/**
	 * getValue is meaningful only after get has returned without throwing.
	 */
	class CapacityFutureImpl extends ResultFuture implements ValueFuture {
		long capacity;

		private CapacityFutureImpl() {
		}

		public void setCapacity(long capacity) {
			this.capacity = capacity;
		}

		@Override
		public long getValue() {
			return capacity;
		}
	}

	/**
	 * Integer result where 0 means success; verifyResult turns any other code into
	 * DBoxClientException inside get.
	 */
	public class ResultFuture extends BaseFuture<Integer> {

		@Override
		void verifyResult() {
			if (getResult() != 0) {
				throw new DBoxClientException(getResult());
			}
		}
	}

	/**
	 * 任意のクラウド内パスからエントリを取得します。
	 * @param path 起点からのパスです。
	 * @param full 経路上のすべてのエントリを取得します。
	 * @param parent 起点です。起点ではなくクラウド直下から起動する場合はnullを指定します。
	 * @return
	 */
	public StorageFileFuture findByPath(final String path,
			final boolean full, final StorageData parent) {
		final StorageFileFuture future = new StorageFileFuture();
		// Components run outermost first, for example "/a/b" gives [a, b]. Each component costs
		// one listing request.
		String[] pathComponents = toPathParts(path);
		if (parent != null) {
			resolvePath(future, parent, pathComponents, 0, full);
		} else {
			resolvePath(future, StorageData.getCloudTopFolder(), pathComponents, 0, full);
		}
		return future;
	}

	private String[] toPathParts(String path) {
		// Only one leading slash is removed before splitting.
		if (path.indexOf("/") == 0) {
			path = path.substring(1, path.length());
		}
		return path.split(File.separator);
	}

	/**
	 * Once index passes the last component, the future ends with 0 and data set to parent, the
	 * last entry resolved. Otherwise it lists parent and looks for the component by name.
	 */
	final void resolvePath(final StorageFileFuture future, final StorageData parent,
			final String[] pathComponents, final int index, final boolean full) {
		if (pathComponents.length <= index) {
			future.setData(parent);
			future.setResult(0);
			return;
		}

		final StorageData lastData = parent;

		final ResponseCallback callback = new ResponseCallback() {
			@Override
			boolean handleResult(Message msg) {
				if (msg.arg1 != 0) {
					future.setResult(msg.arg1);
				} else {
					final StorageData candidate = findByName(
							(StorageData[]) msg.obj, pathComponents[index]);
					// A missing component still ends with 0. In full mode data keeps the deepest
					// entry already found, or stays unset if the first component is missing.
					// Otherwise data is set to null, and file then wraps null.
					if (candidate == null) {
						// パスのエントリは存在しない
						if (full) {
							future.setResult(0);
						} else {
							future.setData(null);
							future.setResult(0);
						}
					} else {
						// In full mode each entry is stored as it is reached; the base case then
						// stores the final one again.
						if (full) {
							future.setData(candidate);
						}
						resolvePath(future, candidate, pathComponents, index + 1, full);
					}
				}
				return true;
			}
		};
		future.setCanceller(callback);
		Object pendingTask = ServiceInterface.getCloudStorageInfo(context,
				handler, registerCallback(callback),
				2, true, lastData,
				0);
		callback.setPendingOperation(pendingTask);
	}

	/**
	 * クラウド内のデータを削除します。
	 * 
	 * @param file
	 *            対象のデータです。
	 * @return 成功要否です。
	 */
	public ResultFuture deleteFile(StorageData file) {
		final ResultFuture future = new ResultFuture();
		ResponseCallback callback = new ResponseCallback() {

			@Override
			boolean handleResult(Message msg) {
				// The future ends with the code of the first message.
				future.setResult(msg.arg1);
				return true;
			}
		};
		future.setCanceller(callback);
		Object pendingTask = ServiceInterface.deleteCloudStorageFile(context,
				handler, registerCallback(callback),
				new StorageData[] { file });
		callback.setPendingOperation(pendingTask);
		return future;
	}

	public StorageFileFuture searchFile(final File file) {
		final StorageFileFuture future = new StorageFileFuture();
		ResponseCallback callback = new ResponseCallback() {
			@Override
			boolean handleResult(Message msg) {
				if (msg.arg1 != 0) {
					future.setResult(msg.arg1);
				} else {
					StorageData[] candidates = (StorageData[]) msg.obj;
					for (StorageData candidate : candidates) {
						// A candidate matches when its cloud path ends with file's path. For file
						// a/b.txt, a cloud path ending in /a/b.txt matches. Later matches
						// overwrite earlier data.
						if (candidate.getPath(1).endsWith(file.getPath())) {
							future.setData(candidate);
							future.setResult(0);
						}
					}
					// No match still ends with 0, so callers must check getData for null rather
					// than rely on an exception.
					if (!future.isDone()) {
						future.setResult(0);
					}
				}
				return true;
			}
		};
		future.setCanceller(callback);
		Object pendingTask = ServiceInterface.searchCloudStorageFile(context, handler, registerCallback(callback),
				file.getName(), StorageData.getCloudTopFolder());
		callback.setPendingOperation(pendingTask);
		return future;
	}

	public Future<Integer> getDeviceStorage() {
		final ResultFuture future = new ResultFuture();
		final ResponseCallback callback = new ResponseCallback() {
			@Override
			boolean handleResult(Message msg) {
				// The future ends with the first code of 0 or below for the external storage
				// directory; only that code reaches the caller.
				if (1 <= msg.arg1) {
					// 途中経過の通知は無視する
					return false;
				}
				future.setResult(msg.arg1);
				return true;
			}
		};
		future.setCanceller(callback);

		String path = Environment.getExternalStorageDirectory().getAbsolutePath();

		StorageData data = StorageData.getDeviceInfo(path);
		Object pendingTask = ServiceInterface.getDeviceStorageInfo(context,
				handler, registerCallback(callback), 1,
				data, Integer.MAX_VALUE);
		callback.setPendingOperation(pendingTask);
		return future;
	}

	/**
	 * ファイルまたはフォルダを示すデータ・アイテム
	 * 
	 */
	public class StorageFileFuture extends ResultFuture implements StorageFuture {

		/**
		 * Both fields are set together by setData.
		 */
		StorageItem file;
		StorageData data;

		private StorageFileFuture() {
		}

		@Override
		public Integer awaitResult() throws InterruptedException {
			// Untimed get: blocks until the result or a cancel, then throws on cancel or on a
			// nonzero code.
			return super.get();
		}

		@Override
		public StorageItem getFile() {
			return file;
		}

		public void setData(StorageData data) {
			this.data = data;
			// The wrapper is rebuilt on every call, even for null data.
			file = new StorageItem(data);
		}

		@Override
		public StorageData getData() {
			return data;
		}
	}

	abstract class ResponseCallback {

		private int requestId;
		/**
		 * The SDK task of the latest request, or null before setPendingOperation and after cancel.
		 */
		private Object pendingOperation;

		void setRequestId(int requestId) {
			this.requestId = requestId;
		}

		void setPendingOperation(Object pendingOperation) {
			this.pendingOperation = pendingOperation;
		}

		/**
		 * ハンドラから結果が返された場合呼び出されます。
		 * 
		 * @param msg
		 *            結果を運ぶハンドラ・メッセージです。
		 * @return 最終結果を返す場合はtrueを返します。(ハンドラ経由でResultFutureのsetResultが呼ばれていれば呼ばれたことになります)
		 */
		abstract boolean handleResult(Message msg);

		/**
		 * Unregisters first, so a reply already queued on the handler is dropped. Then cancels the
		 * SDK task and clears it, so a repeated cancel does not call the SDK again.
		 */
		void cancel() {
			pendingCallbacks.remove(requestId);
			if (pendingOperation != null) {
				ServiceInterface.cancel(context, handler, 0, pendingOperation);
				pendingOperation = null;
			}
		}
	}

	private abstract class BaseFuture<T> implements Future<T> {

		/**
		 * Opened by the first setResult or cancel; isDone and both get methods depend on it.
		 */
		private CountDownLatch latch = new CountDownLatch(1);
		private T result;

		/**
		 * The callback of the request in flight, replaced at each step of chained operations.
		 */
		private ResponseCallback canceller;
		private boolean cancelled;

		public void setCanceller(ResponseCallback canceller) {
			this.canceller = canceller;
		}

		public T getResult() {
			return result;
		}

		public void setResult(T result) {
			// The value is stored before the count-down, so a waiter released by the latch sees
			// it.
			this.result = result;
			latch.countDown();
		}

		/**
		 * Only the first call acts: it marks the future cancelled, stops the current request,
		 * releases waiters and returns true. Later calls return false. mayInterruptIfRunning is
		 * ignored.
		 */
		public boolean cancel(boolean mayInterruptIfRunning) {
			if (!cancelled) {
				// サービスへのキャンセルをキック
				cancelled = true;
				canceller.cancel();
				latch.countDown();
				return true;
			}
			return false;
		}

		@Override
		public boolean isCancelled() {
			return cancelled;
		}

		@Override
		public boolean isDone() {
			return latch.getCount() == 0;
		}

		@Override
		public T get() throws InterruptedException {
			if (cancelled) {
				throw new CancellationException();
			}
			latch.await();
			// Checked again after waiting, so a cancel that arrives while a caller is blocked
			// throws CancellationException instead of returning a result.
			if (cancelled) {
				throw new CancellationException();
			}
			verifyResult();
			return result;
		}

		@Override
		public T get(long timeout, TimeUnit unit) throws InterruptedException,
				TimeoutException {
			if (cancelled) {
				throw new CancellationException();
			}
			// A false return means the timeout elapsed before setResult or cancel.
			if (latch.await(timeout, unit)) {
				if (cancelled) {
					throw new CancellationException();
				}
				verifyResult();
				return result;
			} else {
				throw new TimeoutException();
			}
		}

		abstract void verifyResult();
	}

}
