/*
 * Runs one easy restore at a time as a foreground service. It is guarded by the static
 * RestoreService.running flag, set under the RestoreService.class lock, and by the
 * application-wide backup database permit. EasyRestoreProcess runs on a worker thread with the
 * service instance, the intent's extras, and a stopwatch started in onStartCommand. Observers
 * registered through the binder get progress, table progress and completion. A completion that
 * finds no observer is kept in untoldCompletion for the next observer to register.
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
import jp.co.milarix.backup.logic.easyrestore.EasyRestoreProcess;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.common.Stopwatch;

/**
 * リストア処理
 * 
 */
public class EasyRestoreService extends ForegroundService {
	public static final String TAG = "EasyRestoreService";

	/**
	 * Null until the worker thread creates it.
	 */
	private EasyRestoreProcess restoreTask;
	private CompletionHandler handler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		handler = new CompletionHandler();
	}

	/**
	 * Clears the running flag and stops the service after reporting.
	 */
	private void finishWithError(final String uid, final Throwable e) {
		CrashReporter.recordException(e);
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
				}
				broadcastCompleted(uid, false, new ParcelableException(e));
				RestoreService.running = false;
				stopSelf();
			}
		});
		thread.start();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		try {
			validateIntent(intent);

			synchronized (RestoreService.class) {
				// Check and set share one lock, so concurrent starts can't both run.
				// untoldCompletion is cleared here so an earlier restore's result is never handed
				// to this run's observers.
				if (RestoreService.running) {
					Log.w(TAG, "Service was already running.");
					throw new RuntimeException("Service was already running.");
				}

				RestoreService.running = true;
				untoldCompletion = null;
			}
		} catch (RuntimeException e) {
			CrashReporter.recordException(e);
			return START_NOT_STICKY;
		}

		// The flag is already set, so a missing permit must go through finishWithError to clear
		// it.
		boolean acquired = BackupApplication.tryLock();
		if (!acquired) {
			finishWithError(intent.getStringExtra("uid"), new Exception("backupdata database permit was not acquired"));
			return START_NOT_STICKY;
		}

		final Stopwatch sw = Stopwatch.create();
		sendStartBroadcast();
		
		Thread thread = new Thread(null, new Runnable() {
			public void run() {
				// The finally returns the permit whether restore ends normally or throws; only a
				// normal end clears the flag and stops the service here.
				try {
					restoreTask = new EasyRestoreProcess(EasyRestoreService.this, intent.getExtras());
					restoreTask.restore(sw);

					RestoreService.running = false;
					stopSelf();
					Log.v(TAG, "Restore finished.");
				} finally {
					BackupApplication.unlock();
				}
			}
		}, TAG);
		
		// The handler is attached before start(), so it is in place when the worker runs.
		thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				// The uid goes in the message's data bundle because CompletionHandler reads it
				// from there.
				Message msg = handler.obtainMessage(CompletionHandler.MESSAGE_ERROR_OCCURRED);
				msg.obj = e;
				msg.getData().putString("uid", intent.getStringExtra("uid"));
				handler.sendMessage(msg);
			}
		});
		thread.start();
		Log.d(TAG, "end onStartCommand");
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onDestroy() {
		sendFinishBroadcast();
		super.onDestroy();
	}
	
	private void sendStartBroadcast() {
		Intent intent = new Intent("jp.co.milarix.backup.START_RESTORE");
		sendBroadcast(intent);
	}

	private void sendFinishBroadcast() {
		Intent intent = new Intent("jp.co.milarix.backup.FINISH_RESTORE");
		sendBroadcast(intent);
	}

	private static void validateIntent(Intent intent) {
		if (intent == null) {
			Log.w(TAG, "intent is null");
			throw new RuntimeException("intent is null");
		}
		if (intent.getExtras() == null) {
			Log.w(TAG, "extras is null");
			throw new RuntimeException("extras is null");
		}
	}

/////////////////////////////////////
// Observer
	
	private final RemoteCallbackList<RestoreServiceObserver> callbacks
	= new RemoteCallbackList<RestoreServiceObserver>();

	/**
	 * How the last restore ended when no observer was registered to be told (its progress screen had
	 * not yet connected): the arguments of broadcastCompleted, told to the first observer that registers.
	 */
	private static Object[] untoldCompletion;

	private final RestoreService2.RestoreServiceStub binder = 
	new RestoreService2.RestoreServiceStub() {
		@Override
		public void startRestore() {
			// Cancels the restore process if the worker has created it, otherwise does nothing.
			synchronized (EasyRestoreService.this) {
				if (restoreTask != null) {
					restoreTask.cancel();
				}
			}
		}

		@Override
		public boolean isRestoring() {
			// True from a successful start check until a completion or failure path clears it.
			return RestoreService.running;
		}

		@Override
		public void registerObserver(RestoreServiceObserver observer) throws RemoteException {
			// This holds the same monitor as broadcastCompleted, so a completion is either
			// broadcast to this observer or stored for it, never lost between the two. Clearing
			// the field means a stored completion is handed over once.
			synchronized (EasyRestoreService.this) {
				callbacks.register(observer);
				// a restore that ended before its screen connected is told to that screen now
				Object[] c = untoldCompletion;
				untoldCompletion = null;
				if (c != null) {
					observer.onRestoreFinished((String) c[0], (Boolean) c[1], (ParcelableException) c[2]);
				}
			}
		}

		@Override
		public void unregisterObserver(RestoreServiceObserver observer) {
			callbacks.unregister(observer);
		}
	};
	
	public void broadcastProgress(String uid, int type, int index, int count,
			String message) {
		final int n = callbacks.beginBroadcast();
		for (int i = 0; i < n; ++i) {
			try {
				callbacks.getBroadcastItem(i).onRestoreProgress(uid, type, index, count, message);
			} catch (RemoteException e) {
				CrashReporter.recordException(e);
				Log.e(TAG, "error occurred...", e);
			}
		}
		callbacks.finishBroadcast();
	}

	/**
	 * With no observers, the arguments are stored in the order uid, success, e, which matches the
	 * casts in registerObserver; a later untold completion replaces an earlier one.
	 */
	public synchronized void broadcastCompleted(String uid, boolean success, ParcelableException e) {
		final int n = callbacks.beginBroadcast();
		if (n == 0) {
			untoldCompletion = new Object[] { uid, success, e };
		}
		for (int i = 0; i < n; ++i) {
			try {
				callbacks.getBroadcastItem(i).onRestoreFinished(uid, success, e);
			} catch (RemoteException e1) {
				CrashReporter.recordException(e1);
				Log.e(TAG, "error occurred...", e1);
			}
		}
		callbacks.finishBroadcast();
	}

	/**
	 * Same fan-out for per-table progress; a RemoteException from one observer is recorded and the
	 * rest still get the call.
	 */
	public void broadcastTotalProgress(final String uid, final int type, final String tableType, final int num,final int count, int totalProgress, int nowProgerss, boolean start) {
		final int n = callbacks.beginBroadcast();
		for (int i = 0; i < n; ++i) {
			try {
				callbacks.getBroadcastItem(i).onTableProgress(uid, type, tableType, num, count, totalProgress, nowProgerss, start);
			} catch (RemoteException e) {
				CrashReporter.recordException(e);
				Log.e(TAG, "error occurred...", e);
			}
		}
		callbacks.finishBroadcast();
	}

	/**
	 * Runs on the looper of the thread that created it in onCreate; only MESSAGE_ERROR_OCCURRED is
	 * acted on.
	 */
	private class CompletionHandler extends android.os.Handler {
		private static final int MESSAGE_ERROR_OCCURRED = 1;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_ERROR_OCCURRED:
				Throwable e = (Throwable) msg.obj;

				// Reports the failure, clears the flag and stops the service.
				CrashReporter.recordException(e);
				broadcastCompleted(msg.getData().getString("uid"), false, new ParcelableException(e));
				RestoreService.running = false;
				Log.v(TAG, "Restore finished.");
				stopSelf();
				break;
			}
		}
	}
}
