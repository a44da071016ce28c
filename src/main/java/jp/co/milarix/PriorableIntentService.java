/*
 * Runs each start Intent on one HandlerThread, created in onCreate with the priority given to the
 * constructor. onStartCommand queues the intent with its startId. The handler calls onHandleIntent
 * in arrival order and then stopSelf(startId). onDestroy quits the looper, which ends the worker
 * thread.
 */
package jp.co.milarix;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * 作業スレッドの優先度を指定できる IntentService。
 * 受け取った Intent を1件ずつ {@link #onHandleIntent(Intent)} で処理し、全て終われば停止する。
 */
public abstract class PriorableIntentService extends Service {

	private final String mName;
	private final int mPriority;
	private volatile Looper mServiceLooper;
	private volatile ServiceHandler mServiceHandler;

	private final class ServiceHandler extends Handler {
		ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			onHandleIntent((Intent) msg.obj);
			// stopSelf(startId) stops the service only if no later start has arrived, so a queue
			// of intents is worked through before the service goes.
			stopSelf(msg.arg1);
		}
	}

	/**
	 * @param name 作業スレッド名
	 * @param priority 作業スレッドの優先度 ({@link android.os.Process} の THREAD_PRIORITY_*)
	 */
	public PriorableIntentService(String name, int priority) {
		super();
		mName = name;
		mPriority = priority;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		HandlerThread thread = new HandlerThread("PriorableIntentService[" + mName + "]", mPriority);
		thread.start();
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		mServiceHandler.sendMessage(msg);
		// START_NOT_STICKY: the system does not recreate the service only to redeliver intents
		// after it is killed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Quitting the looper ends the worker thread, and messages still queued are not handled.
		mServiceLooper.quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected abstract void onHandleIntent(Intent intent);
}
