/*
 * Runs one easy backup at a time as a foreground service. onStartCommand checks the license and
 * the intent, sets the shared BackupService running state under the BackupService.class lock,
 * takes the application-wide backup database permit, and then runs EasyBackupThread on a worker
 * thread that holds wake and Wi-Fi locks. The public broadcast methods send progress and
 * completion to observers registered through the binder. A failure before the worker starts goes
 * through finishWithError. An exception that escapes the worker is posted to CompletionHandler,
 * which reports it, clears the running state and stops the service.
 */
package jp.co.milarix.backup.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.logic.easybackup.EasyBackupThread;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.backup.util.PreferenceCommitFailedException;
import jp.co.milarix.common.ContextUtils;

public class EasyBackupService extends ForegroundService {
	public static final String TAG = "EasyBackupService";

	private EasyBackupThread backupTask;
	private Context context;
	private CompletionHandler handler;
	/**
	 * Set from the start intent's backup_id extra; CompletionHandler reports failures under this
	 * id.
	 */
	private long backupId;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		handler = new CompletionHandler();
	}

	public void broadcastProgress(long backupId, int type,
			int tableTotal, int tableNum, String message, int progress) {
		// Each observer registered at beginBroadcast is called in turn. The try sits inside the
		// loop, so a RemoteException from one observer is recorded and logged, and the others
		// still get the call before finishBroadcast.
		final int count = callbacks.beginBroadcast();
		for (int i = 0; i < count; ++i) {
			try {
				callbacks.getBroadcastItem(i).progress(backupId, type, tableTotal, tableNum, message, progress);
			} catch (RemoteException e) {
				CrashReporter.recordException(e);
				Log.e(TAG, "error occurred...", e);
			}
		}
		callbacks.finishBroadcast();
	}

	public void broadcastTotalProgress(final long backupId, final int type, final String tableName, final int totalTable,
			final int processedTable, final int totalLine, final int processedLine, boolean start) {
		final int count = callbacks.beginBroadcast();
		for (int i = 0; i < count; ++i) {
			try {
				callbacks.getBroadcastItem(i).totalProgress(backupId, type, tableName, totalTable,
						processedTable, totalLine, processedLine, start);
			} catch (RemoteException e) {
				CrashReporter.recordException(e);
				Log.e(TAG, "error occurred...", e);
			}
		}
		callbacks.finishBroadcast();
	}

	/**
	 * Same pattern for the final result; a success of false with a ParcelableException is how
	 * finishWithError and CompletionHandler report failures.
	 */
	public void broadcastCompleted(long backupId, String message, boolean success, ParcelableException e) {
		final int count = callbacks.beginBroadcast();
		for (int i = 0; i < count; ++i) {
			try {
				callbacks.getBroadcastItem(i).completed(backupId, message, success, e);
			} catch (RemoteException e1) {
				CrashReporter.recordException(e1);
				Log.e(TAG, "error occurred...", e1);
			}
		}
		callbacks.finishBroadcast();
	}

	/**
	 * RemoteCallbackList drops a registered observer on its own when the client's process dies.
	 */
	private final RemoteCallbackList<IBackupServiceObserver> callbacks
	= new RemoteCallbackList<IBackupServiceObserver>();

	private final IBackupService.BackupServiceStub binder = 
	new IBackupService.BackupServiceStub() {
		@Override
		public void startBackup() {
			// Cancels the backup thread once the worker has created it; before that backupTask is
			// null and the call does nothing.
			synchronized (EasyBackupService.this) {
				if (backupTask != null) {
					backupTask.cancel();
				}
			}
		}

		@Override
		public int getBackupStatus() {
			// Uses the same monitor that onStartCommand holds while it checks and sets the running
			// state.
			synchronized (BackupService.class) {
				boolean flag = ContextUtils
						.getDefaultPrefs(context)
						.getBoolean("pref_backup_service_is_running", false);

				boolean running = BackupService.running;
				// Returns -1 when the stored preference and the in-memory flag disagree, otherwise
				// 1 for running and 0 for idle; for example, a flag of true with running false
				// gives -1.
				if (flag ^ running) return -1;
				return running ? 1 : 0;
			}
		}

		@Override
		public void registerObserver(IBackupServiceObserver observer) {
			callbacks.register(observer);
		}

		@Override
		public void unregisterObserver(IBackupServiceObserver observer) {
			callbacks.unregister(observer);
		}
	};

	/**
	 * Runs on its own thread so the half-second sleep doesn't hold up the caller. It then reports
	 * failure under the given id, resets the running state set in onStartCommand, and stops the
	 * service.
	 */
	private void finishWithError(final long backupId, final Throwable e) {
		CrashReporter.recordException(e);
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
				}
				broadcastCompleted(backupId, null, false, new ParcelableException(e));
				BackupService.applyRunningState(context, false);
				stopSelf();
			}
		});
		thread.start();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		if (!BackupUtils.isLicenseValid(getApplicationContext())) {
			return START_NOT_STICKY;
		}
		try {
			validateIntent(intent);

			// Check and set share one lock, so two start commands can't both pass; the second one
			// throws, is recorded, and returns.
			synchronized (BackupService.class) {
				if (BackupService.running) {
					throw new RuntimeException("Service was already running.");
				}

				BackupService.commitRunningState(context, true);
			}
		} catch (RuntimeException e) {
			CrashReporter.recordException(e);
			return START_NOT_STICKY;
		}

		// The running state is already set here, so a missing permit must go through
		// finishWithError to clear it; validateIntent has already ensured the extras are present.
		boolean acquired = BackupApplication.tryLock();
		if (!acquired) {
			finishWithError(intent.getExtras().getLong("backup_id"), new Exception("backupdata database permit was not acquired"));
			return START_NOT_STICKY;
		}
		backupId = intent.getExtras().getLong("backup_id");
		sendStartBroadcast();
		Thread thread = new Thread(null, new Runnable() {
			public void run() {
				try {
					// A failed commit throws and ends in the uncaught-exception handler below.
					SharedPreferences pref = ContextUtils.getDefaultPrefs(context);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("zip_encoding", "UTF-8");
					if (!editor.commit()) {
						throw new PreferenceCommitFailedException();
					}

					long backupId = System.currentTimeMillis();
					PowerManager powerManager 
					= (PowerManager)getSystemService(Context.POWER_SERVICE);
					WifiManager wifiManager 
					= (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

					// Nested finally blocks release the Wi-Fi lock, then the wake lock, then the
					// permit, whether runBackup returns or throws.
					final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
							PowerManager.PARTIAL_WAKE_LOCK, EasyBackupService.TAG);
					wakeLock.acquire();
					try {
						final WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(
								WifiManager.WIFI_MODE_FULL, EasyBackupService.TAG);
						wifiLock.acquire();
						try {
							backupTask = new EasyBackupThread(EasyBackupService.this, intent.getExtras());
							backupTask.runBackup(backupId);

							// Only a normal return clears the running state here; an exception
							// takes the handler path instead.
							BackupService.commitRunningState(context, false);
							stopSelf();
							Log.v(TAG, "Backup finished.");
						} finally {
							wifiLock.release();
						}
					} finally {
						wakeLock.release();
					}
				} finally {
					BackupApplication.unlock();
				}
			}
		}, EasyBackupService.TAG);
		// The finally blocks above have already run when this is called. handler was created in
		// onCreate, so the report and stopSelf run on the main thread.
		thread.setUncaughtExceptionHandler(
				new Thread.UncaughtExceptionHandler() {
					@Override
					public void uncaughtException(Thread t, Throwable e) {
						CrashReporter.recordException(e);
						Message msg = handler.obtainMessage(CompletionHandler.MESSAGE_ERROR_OCCURRED);
						msg.obj = e;
						handler.sendMessage(msg);
					}
				});
		thread.start();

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

	private void sendFinishBroadcast() {
		Intent intent = new Intent("jp.co.milarix.backup.FINISH_BACKUP");
		sendBroadcast(intent);
	}

	private void sendStartBroadcast() {
		Intent intent = new Intent("jp.co.milarix.backup.START_BACKUP");
		sendBroadcast(intent);
	}

	/**
	 * Throws for a null intent or missing extras, before onStartCommand touches the running state.
	 */
	private static void validateIntent(Intent intent) {
		if (intent == null) throw new RuntimeException("intent is null");
		if (intent.getExtras() == null) throw new RuntimeException("extra is null");
	}
	
	private class CompletionHandler extends android.os.Handler {
		private static final int MESSAGE_ERROR_OCCURRED = 1;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_ERROR_OCCURRED:
				Throwable e = (Throwable) msg.obj;
				ParcelableException ex = new ParcelableException(e);
				broadcastCompleted(backupId, null, false, ex);
				BackupService.applyRunningState(context, false);
				Log.v(TAG, "Backup finished.");
				stopSelf();
				break;
			}
		}
	}
}
