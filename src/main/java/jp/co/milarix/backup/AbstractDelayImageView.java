/*
 * An ImageView whose bitmap is produced off the UI thread. setRequest records the latest key,
 * frees the current bitmap and queues the view and key on one Channel shared by all instances. The
 * Channel's single WorkerThread takes requests in FIFO order, calls loadBitmap and posts the
 * result back through a Handler. On the UI thread, a result is shown only if its key still equals
 * the view's latest key; otherwise it is recycled. dispose() stops the worker, and the next
 * setRequest starts a new channel and thread.
 */
package jp.co.milarix.backup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 非同期的に画像の取得と表示を行うWidget。
 *
 * 画像の取得にバックグラウンドのスレッドを使うが、スレッドは1つのみ。
 * スレッドはJVM(実際にはZygoteプロセス以下のAppRuntime)が終了するまで
 * 存在するが、GCの対象となるようdispose()でスレッドを終了できる。
 *
 * 画像を生成するコード(loadBitmap)はバックグラウンドのスレッドでよばれる。
 * 画像をImageViewに適用するコードはUIスレッド上で行われるため、
 * UIスレッドとの排他ロックを考慮する必要はない。
 */
public abstract class AbstractDelayImageView<RequestKey> extends ImageView {

	/** スレッドへメッセージを送るためのインターフェース */
	private static Disposable mWorkerChannel;

	/** リクエスト識別子 */
	private RequestKey mRequestKey;

	/**
	 * バックグランドスレッドをGC可能にする。
	 */
	public static void dispose() {
		if (mWorkerChannel != null) {
			// Disposing wakes the worker so it returns; the reset lets the next setRequest build a
			// fresh channel and thread.
			mWorkerChannel.dispose();
		}
		mWorkerChannel = null;
	}
	
	/**
	 * パラメータつきコンストラクタ。
	 * 通常、このWidgetはレイアウトファイルから使用されるため
	 * レイアウトファイル内のWidget定義のために使われる。
	 * @param context コンテキスト
	 * @param attrs 属性
	 */
	public AbstractDelayImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 画像をセットする。
	 * @param key リクエストの識別子。任意のID。
	 * idはノンブロッキングのため、バックグランドスレッドでの処理結果返却後
	 * に改めて最新のリクエストのみを伝達するために使用する。
	 * ただし非同期処理以前に、画像ソースを識別するにもこのIDの値をもちいても
	 * よい。
	 */
	public void setRequest(RequestKey key) {
		// Set before queuing, so a slower result for an earlier key is recognised as stale.
		mRequestKey = key;
		
		// Drawableを使いまわさないようにGC
		BitmapDrawable old = (BitmapDrawable)getDrawable();
		// The cast assumes the current drawable is a BitmapDrawable; the view stays blank until
		// the new result arrives.
		if (old != null) {
			old.getBitmap().recycle();
		}
		setImageDrawable(null);
		
		// Created lazily; its Handler binds to the looper of the calling thread, so the first
		// setRequest must run on the UI thread.
		if (mWorkerChannel == null) {
			mWorkerChannel = new Channel();
		}
		((Channel)mWorkerChannel).putRequest(new RequestData(this, key));
	}

	/**
	 * バックグランド処理の終了後、UIスレッドで呼び出される。
	 * @param bitmap Bitmapデータ
	 * @param key リクエストの識別子
	 */
	private void setBitmap(Bitmap bitmap, RequestKey key) {
		if (bitmap != null) {
			// Example: setRequest("a"), then setRequest("b"); if "a" finishes first, mRequestKey
			// is "b", so the "a" bitmap is recycled and only "b" is shown. A null bitmap is
			// ignored and the view stays blank.
			if (mRequestKey.equals(key)) {
				// 最新のリクエストの際のみ表示する
				// Drawableを使いまわさないようにGC
				BitmapDrawable old = (BitmapDrawable)getDrawable();
				if (old != null) {
					old.getBitmap().recycle();
				}
				setImageDrawable(new BitmapDrawable(bitmap));
			} else {
				bitmap.recycle();
			}
		}
	}
	
	/**
	 * バックグランド処理として呼び出される、画像の生成関数。
	 * 実装クラス側で処理委譲のために実装する。
	 * @param requestKey リクエストの識別子
	 * @return 生成されたBitmap
	 */
	protected abstract Bitmap loadBitmap(RequestKey requestKey);

	private class RequestData {
		public AbstractDelayImageView<RequestKey> view;
		public RequestKey data;
		public RequestData(AbstractDelayImageView<RequestKey> v, RequestKey d) { view = v; data = d; }
	};

	/**
	 * JVM終了時まで存在する単一スレッド。
	 * そのライフサイクルはAbstractDelayImageView側でGC可能にできる。
	 */
	private class WorkerThread extends Thread {
		
		private Channel mChannel; 

		public WorkerThread(Channel channel) {
			mChannel = channel;
		}

		// ここがスレッドのエントリポイント。
		public void run() {
			do {
				// Blocks until a request is queued; null means the channel was disposed, which
				// ends the thread.
				RequestData requestData = mChannel.takeRequest();
				if (requestData == null) {
					return;
				}
				Bitmap resultBitmap = null;
				resultBitmap = requestData.view.loadBitmap(requestData.data);
				setBitmap(requestData, resultBitmap);
			} while (true);
		}
		
		private void setBitmap(final RequestData data, final Bitmap bitmap) {
			// Posting through the channel drops results produced after dispose.
			mChannel.post(new Runnable() {
				@Override
				public void run() {
					data.view.setBitmap(bitmap, data.data);
				}
			});
		}
	};

	private interface Disposable {
		
		/**
		 * ファイナライザの代替者。
		 * リソースを解放する。
		 */
		void dispose();
	}
	
	/**
	 * All state is guarded by this object's monitor, shared by the UI thread and the worker.
	 */
	private class Channel implements Disposable {
		private Queue<RequestData> mQueue = new LinkedList<RequestData>();
		private Handler mHandler = new Handler();
		private boolean mDisposed = false;
		private WorkerThread mThread;

		public Channel() {
			mThread = new WorkerThread(this);
			mThread.start();
		}
		
		/**
		 * UIスレッドで呼び出される。
		 */
		public synchronized void putRequest(RequestData data) {
			// Requests after dispose are dropped silently.
			if (!mDisposed) {
				mQueue.add(data);
				notifyAll();
			}
		}

		/**
		 * 専用スレッドで呼び出される。
		 * データが無い場合、追加されるまで待つ。
		 * 解放済みの場合はnullを返す。
		 */
		public synchronized RequestData takeRequest() {
			// Disposal is checked before and during the wait; notifyAll from putRequest or dispose
			// wakes the worker.
			if (mDisposed) return null;
			while (mQueue.peek() == null) {
				if (mDisposed) return null;
				try {
					this.wait();
				} catch (InterruptedException e) {
					// キューが空の場合のみ待つのでループで再確認する。
				}
			}
			// Non-null here because the loop exits only when the queue has a head.
			return mQueue.remove();
		}

		/**
		 * 専用スレッドで呼び出される。
		 */
		public synchronized void post(Runnable r) {
			if (!mDisposed) {
				mHandler.post(r);
			}
		}

		@Override
		public synchronized void dispose() {
			mDisposed = true;
			// Removes results posted but not yet run, so they never reach setBitmap.
			mHandler.removeCallbacksAndMessages(null);
			notifyAll();
		}
	}
}
