/*
 * Runs one restore at a time in a started service and reports its progress to bound observers.
 * onStartCommand validates the Intent, claims the static running flag, takes the BackupApplication
 * lock, broadcasts a start, then runs RestoreTask on a worker thread that releases the lock and
 * stops the service when done. Failures reach observers through broadcastError, from reportFailure
 * when the lock is unavailable or through RestoreHandler for exceptions the worker throws; running
 * is cleared on each of these paths. Observers register through the binder from onBind, and the
 * finish broadcast is sent in onDestroy.
 */
package jp.co.milarix.backup.service;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.logic.progress.RestoreTask;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.common.Stopwatch;

public class RestoreService extends ForegroundService {

	/** The extra of an easy-transfer hash, under the key the restore processes read it by. */
	public static final String EXTRA_HASH = "RestoreServiceextraHash";

	/**
	 * Process-wide flag for an active restore. It is set under the RestoreService.class lock in
	 * onStartCommand and cleared without that lock by the worker, reportFailure and
	 * RestoreHandler; isRestoring returns it.
	 */
	static boolean running;

	/**
	 * RemoteCallbackList requires each beginBroadcast to be paired with finishBroadcast, which
	 * every broadcast method below does.
	 */
	private final RemoteCallbackList<RestoreServiceObserver> callbacks
		= new RemoteCallbackList<RestoreServiceObserver>();

	private final RestoreService2.RestoreServiceStub binder = new RestoreService2.RestoreServiceStub() {

		@Override
		public void startRestore() {
			synchronized (RestoreService.this) {
				if (restoreWorker != null) restoreWorker.cancel();
			}
		}

		@Override
		public boolean isRestoring() {
			return running;
		}

		@Override
		public void registerObserver(RestoreServiceObserver observer) {
			callbacks.register(observer);
		}

		@Override
		public void unregisterObserver(RestoreServiceObserver observer) {
			callbacks.unregister(observer);
		}
	};

	private RestoreHandler handler;

	private RestoreTask restoreWorker;

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new RestoreHandler();
	}

	/**
	 * Records the throwable, then, on a new thread after a 500 ms pause, sends a failed result to
	 * observers, clears running and stops the service.
	 */
	private void reportFailure(final String name, final Throwable t) {
		CrashReporter.recordException(t);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					;
				}
				broadcastError(name, false, new ParcelableException(t));
				running = false;
				stopSelf();
			}
		});
		thread.start();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		try {
			// A null intent or null extras, or a start while a restore is running, is recorded and
			// rejected with START_NOT_STICKY. The flag is not changed in those cases, so an active
			// restore keeps it.
			validateIntent(intent);
			synchronized (RestoreService.class) {
				if (running) {
					Log.w("RestoreService", "Service was already running.");
					throw new RuntimeException("Service was already running.");
				} else {
					running = true;
				}
			}
		} catch (RuntimeException e) {
			CrashReporter.recordException(e);
			return START_NOT_STICKY;
		}
		// running is already true here and stays so until reportFailure clears it; the lock is not
		// released because it was never acquired.
		if (!BackupApplication.tryLock()) {
			reportFailure(intent.getStringExtra("uid"),
					new Exception("backupdata database permit was not acquired"));
			return START_NOT_STICKY;
		}
		final Stopwatch stopwatch = Stopwatch.create();

		broadcastStart();

		Thread thread = new Thread(null, new Runnable() {
			@Override
			public void run() {
				try {
					restoreWorker = new RestoreTask(RestoreService.this, intent.getExtras());
					restoreWorker.runRestore(stopwatch);
					running = false;
					stopSelf();
					Log.v("RestoreService", "Restore finished.");
				} finally {
					// Releases the lock on success and on any exception; after an exception,
					// clearing running and stopping are left to the uncaught exception handler.
					BackupApplication.unlock();
				}
			}
		} , "RestoreService");
		// An uncaught worker exception is posted to the handler created in onCreate, which reports
		// it, clears running and stops the service. It is set before start().
		thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				Message m = handler.obtainMessage(1);
				m.obj = e;
				m.getData().putString("uid", intent.getStringExtra("uid"));
				handler.sendMessage(m);
			}
		});
		thread.start();
		Log.d("RestoreService", "end onStartCommand");
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		broadcastFinish();
		super.onDestroy();
	}

	private void broadcastStart() {
		sendBroadcast(new Intent("jp.co.milarix.backup.START_RESTORE"));
	}

	private void broadcastFinish() {
		sendBroadcast(new Intent("jp.co.milarix.backup.FINISH_RESTORE"));
	}

	private static void validateIntent(Intent intent) {
		if (intent == null) {
			Log.w("RestoreService", "intent is null");
			throw new RuntimeException("intent is null");
		}
		if (intent.getExtras() == null) {
			Log.w("RestoreService", "extras is null");
			throw new RuntimeException("extras is null");
		}
	}

	public void broadcastProgress(String uid, int step, int maxStep, int next,
			String nextTable) {
		// A RemoteException from one observer is recorded and logged, and the loop goes on to the
		// remaining observers; the other broadcast methods do the same.
		int n = callbacks.beginBroadcast();
		for (int i = 0; i < n; ++i) {
			RestoreServiceObserver callback = callbacks.getBroadcastItem(i);
			try {
				callback.onRestoreProgress(uid, step, maxStep, next, nextTable);
			} catch (RemoteException e) {
				CrashReporter.recordException(e);
				Log.e("RestoreService", "error occurred...", e);
			}
		}
		callbacks.finishBroadcast();
	}

	/**
	 * Sends the finished callback with the given result; both failure paths pass false.
	 */
	public void broadcastError(String uid, boolean result, ParcelableException e) {
		int n = callbacks.beginBroadcast();
		for (int i = 0; i < n; ++i) {
			RestoreServiceObserver callback = callbacks.getBroadcastItem(i);
			try {
				callback.onRestoreFinished(uid, result, e);
			} catch (RemoteException ex) {
				CrashReporter.recordException(ex);
				Log.e("RestoreService", "error occurred...", ex);
			}
		}
		callbacks.finishBroadcast();
	}

	public void broadcastDetail(String uid, int current, String tablename,
			int rows, int currentRow, int maxStep, int maxRows, boolean finished) {
		int n = callbacks.beginBroadcast();
		for (int i = 0; i < n; ++i) {
			RestoreServiceObserver callback = callbacks.getBroadcastItem(i);
			try {
				callback.onTableProgress(uid, current, tablename, rows, currentRow, maxStep, maxRows, finished);
			} catch (RemoteException e) {
				CrashReporter.recordException(e);
				Log.e("RestoreService", "error occurred...", e);
			}
		}
		callbacks.finishBroadcast();
	}

	/**
	 * Created in onCreate, so it uses the main thread's looper and handles message 1 there rather
	 * than on the failed worker thread.
	 */
	private class RestoreHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			if (message.what == 1) {
				Throwable t = (Throwable)message.obj;
				CrashReporter.recordException(t);
				broadcastError(message.getData().getString("uid"), false, new ParcelableException(t));
				running = false;
				Log.v("RestoreService", "Restore finished.");
				stopSelf();
			}
		}
	}
}
