/*
 * Runs one backup at a time as a foreground service and reports its progress and outcome to
 * observers bound through IBackupService. A start command checks the license and the extras, marks
 * the service running in both a static flag and preferences, takes the application-wide lock, and
 * runs Backup on a worker thread under wake and Wi-Fi locks. On success the running state is
 * committed as false. An exception escaping the worker is posted to BackupHandler, which tells
 * observers, clears the state and stops the service. A completion that no observer was registered
 * to hear is kept and handed to the next observer.
 */
package jp.co.milarix.backup.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.logic.backup.Backup;
import jp.co.milarix.backup.pc.JsBackupPcServerManager;
import jp.co.milarix.backup.pc.provider.JsBackupPcProvider;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.backup.util.PreferenceCommitFailedException;
import jp.co.milarix.common.ContextUtils;

/**
 * バックアップの実行サービス。
 */
public class BackupService extends ForegroundService {

	/** 画像を圧縮するか (logic.backup.Backup が読む)。 */
	public static final String EXTRA_COMPRESSION = "EXTRA_COMPRESSION_CONFIRM";

	/** 以下は v3 のバックアップ画面の間で受け渡す値。バックグラウンド実行か。 */
	public static final String EXTRA_BACKGROUND_MODE = "extraBackgroundMode";

	/** 手動実行か。 */
	public static final String EXTRA_MANUAL_MODE = "extraManualMode";

	/** バックアップの種類。 */
	public static final String EXTRA_BACKUP_MODE = "extraBackupMode";

	/** 失敗時に再試行できるか。 */
	public static final String EXTRA_RETRYABLE = "extraRetryable";

	/** サービスから開かれたか。 */
	public static final String EXTRA_KEY_IS_CALLED_BY_SERVICE = "extraCalledByService";

	/** スケジュールから開かれたか。 */
	public static final String EXTRA_KEY_IS_CALLED_BY_SCHEDULER = "extraScheduledBackup";

	/** 結果を知らせずに実行するか。 */
	public static final String EXTRA_KEY_IS_SILENT = "extraSilent";

	/** サービスの実行結果 (1 成功、2・3 失敗)。 */
	public static final String EXTRA_KEY_SERVICE_RESULT = "extraServiceResult";

	/**
	 * このサービスが起動中か否か。
	 */
	static boolean running;

	/**
	 * How the last backup ended when no observer was registered to be told (its progress screen had
	 * not yet connected): the arguments of notifyCompleted, told to the first observer that registers.
	 */
	private static Object[] untoldCompletion;

	/**
	 * Set in onCreate, so binder calls and start commands that come after creation find it
	 * non-null.
	 */
	private Context appContext;
	
	/**
	 * 最終的な状態や進捗の通知を行う先のコレクション。
	 */
	private final RemoteCallbackList<IBackupServiceObserver> callbacks = new RemoteCallbackList<IBackupServiceObserver>();
	
	/**
	 * このサービスが管理するバックアップのID。
	 */
	private long backupId;
	
	/**
	 * バックアップ処理を進行する実体。
	 */
	private Backup backupTask;
	
	/**
	 * 実行結果を別スレッドから通知するためのハンドラー。
	 */
	private BackupHandler handler;
	
	/**
	 * バックアップをPCと接続して行うか否か。
	 */
	private boolean pcConnection = false;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		handler = new BackupHandler();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	private final IBackupService.BackupServiceStub binder = new IBackupService.BackupServiceStub() {

		@Override
		public void startBackup() {
			synchronized (BackupService.this) {
				if (backupTask != null) {
					backupTask.requestCancel();
				}
			}
		}
		
		@Override
		public int getBackupStatus() {
			// Locks the class, the same monitor used by commitRunningState and applyRunningState,
			// so the saved flag and running are read as a pair that no state change can split.
			synchronized (BackupService.class) {
				boolean committedRunning = ContextUtils.getDefaultPrefs(appContext).getBoolean(
						"pref_backup_service_is_running", false);
				// Returns -1 when the saved preference and the static flag disagree, for example
				// when the preference is still true but running is false in a fresh process.
				// Otherwise it returns 1 while running and 0 when idle.
				if (committedRunning ^ running) {
					// 状態異常
					return -1;
				}
				if (running) {
					return 1;
				} else {
					return 0;
				}
			}
		}
		
		@Override
		public void registerObserver(IBackupServiceObserver observer) throws RemoteException {
			// Holds the same monitor as the synchronized notifyCompleted. A completion therefore
			// either reaches this observer through the broadcast or is stored in untoldCompletion
			// first and delivered here; it cannot fall between the two. The stored value is
			// cleared, so only the first observer to register receives it.
			synchronized (BackupService.this) {
				callbacks.register(observer);
				// a backup that ended before its screen connected is told to that screen now
				Object[] c = untoldCompletion;
				untoldCompletion = null;
				if (c != null) {
					observer.completed((Long) c[0], (String) c[1], (Boolean) c[2], (ParcelableException) c[3]);
				}
			}
		}
		
		@Override
		public void unregisterObserver(IBackupServiceObserver observer) {
			callbacks.unregister(observer);
		}
	};

	/**
	 * Reports a backup that never started. It records the error, then on a new thread waits half a
	 * second, tells observers (or stores the completion), clears the running flag that
	 * onStartCommand set, and stops the service.
	 */
	private void failBackup(final long backupId, final Throwable throwable) {
		CrashReporter.recordException(throwable);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try { Thread.sleep(500); } catch (InterruptedException ignore) {}
				notifyCompleted(backupId, null, false, new ParcelableException(throwable));
				applyRunningState(appContext, false);
				stopSelf();
			}
		}).start();
	}
	
	/**
	 * インテントを検証します。
	 * インテントあるいはエクストラがnullの場合に例外をスローします。
	 * @param intent 検証対象のインテント
	 */
	private static void validateIntent(Intent intent) {
		if (intent == null) {
			throw new RuntimeException("intent is null");
		}
		if (intent.getExtras() == null) {
			throw new RuntimeException("extras is null");
		}
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// An invalid license returns before the running state is touched.
		if (!BackupUtils.isLicenseValid(getApplicationContext())) {
			return START_NOT_STICKY;
		}
		/* この同期ブロックから外に出す際には必ず対応するロックの解除を行うこと。 */
		try {
			validateIntent(intent);
			// The running check and the commit happen under the class monitor, so two start
			// commands cannot both pass. The second one throws, is recorded, and returns without
			// affecting the running backup. Clearing untoldCompletion keeps a previous run's
			// result from being told to this run's observer.
			synchronized (BackupService.class) {
				if (running) {
					throw new RuntimeException("Service was already running.");
				}
				commitRunningState(appContext, true);
				untoldCompletion = null;
			}
		} catch (RuntimeException e) {
			CrashReporter.recordException(e);
			return START_NOT_STICKY;
		}
		// If the application lock is already taken, failBackup reports that and undoes the running
		// state. Once the lock is acquired, it is released only in the worker's outermost finally.
		if (BackupApplication.tryLock()) {
			Bundle extras = intent.getExtras();
			backupId = extras.getLong("backup_id");
			pcConnection = extras.getBoolean("pc_connection");
			sendStartBroadcast();
			Thread worker = new Thread("BackupService") {
				@Override
				public void run() {
					/* BackupApplication.tryLock()本処理を終えた際には必ずBackupApplication.unlock()でロックの解除を行うこと */
					try {

				        	SharedPreferences.Editor editor = ContextUtils.getDefaultPrefs(appContext).edit();
				        	editor.putString("zip_encoding", "UTF-8");
				        	// A failed commit throws out of the worker before the wake and Wi-Fi
				        	// locks are acquired, and the uncaught handler below reports it.
				        	if (!editor.commit()) {
				        		throw new PreferenceCommitFailedException();
				        	}

						long t1 = System.currentTimeMillis();
						PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
						WifiManager wifi = (WifiManager)getApplicationContext().getSystemService(
								WIFI_SERVICE);
						PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BackupService");
						wakeLock.acquire();
						try {
							/* WifiLockの取得に失敗してもWakeLockとBackupApplicationのロックはfinallyで解除される */
							WifiManager.WifiLock wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "BackupService");
							wifiLock.acquire();
							try {
								/* [PCバックアップ] PCバックアップ状態確認 */
								if(pcConnection){
									// For a PC backup, a null status from the server manager
									// cancels the PC side's backup. The IllegalStateException then
									// ends the worker and reaches the uncaught handler.
									if(JsBackupPcServerManager.getStatus(appContext, 0L) == null){
										try {
											JsBackupPcProvider.cancelBackup(appContext);
										} catch (RemoteException e) {
											CrashReporter.recordException(e);
										}
										throw new IllegalStateException();
									}
								}
								backupTask = new Backup(BackupService.this, intent.getExtras(), t1);
								backupTask.backupProcess();
								// Only a normal return reaches this commit. Any throw skips it and
								// leaves clearing the state to BackupHandler.
								commitRunningState(appContext, false);
								stopSelf();
								Log.v("BackupService", "Backup finished.");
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

			};
			// The handler was created in onCreate on the main thread, so failure reporting and
			// stopSelf run there rather than on the dying worker.
			worker.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					CrashReporter.recordException(ex);
					Message msg = handler.obtainMessage(1);
					msg.obj = ex;
					handler.sendMessage(msg);
				}
			});
			worker.start();
		} else {
			failBackup(intent.getExtras().getLong("backup_id"), new Exception("backupdata database permit was not acquired"));
		}
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		// The finish broadcast is sent on every destruction, including after starts that failed
		// before the start broadcast was sent.
		sendFinishBroadcast();
		super.onDestroy();
	}

	private void sendFinishBroadcast() {
		Intent i = new Intent("jp.co.milarix.backup.FINISH_BACKUP");
		sendBroadcast(i);
	}

	private void sendStartBroadcast() {
		Intent i = new Intent("jp.co.milarix.backup.START_BACKUP");
		sendBroadcast(i);
	}

	/**
	 * 登録されたコールバックに進捗を通知します。
	 * @param backupId このサービスが処理しているバックアップのID
	 * @param targetType 対象の種類
	 * @param totalFileCount 総ファイル数
	 * @param totalSize 総サイズ
	 * @param targetName 対象の名前
	 * @param percent 対象の処理進捗度
	 */
	public void notifyProgress(long backupId, int targetType,
	        int totalFileCount, int totalSize, String targetName, int percent) {
		// beginBroadcast takes a snapshot of the registered observers and must be matched by
		// finishBroadcast before the next beginBroadcast. A RemoteException from one observer is
		// only logged, and the loop moves on to the next.
		int count = callbacks.beginBroadcast();
		for (int i = 0; i < count; ++i) {
			try {
				callbacks.getBroadcastItem(i).progress(backupId, targetType,
						totalFileCount, totalSize, targetName, percent);
			} catch (RemoteException e) {
				CrashReporter.recordException(e);
				Log.e("BackupService", "error occurred...", e);
			}
		}
		callbacks.finishBroadcast();
	}
	
	/**
	 * 登録された全オブザーバに対して、全体の進捗を通知します。
	 * @param backupId このサービスが処理しているバックアップのID
	 * @param targetType 対象の種類
	 * @param targetName 対象の名前
	 * @param doneCount 完了した対象数
	 * @param targetCount 対象数の総数
	 * @param doneFileCount 完了したファイル数
	 * @param totalFileCount 対象の総ファイル数
	 * @param cancelled キャンセル要求がされているか否か
	 */
	public void notifyTotalProgress(long backupId, int targetType,
			String targetName, int doneCount, int targetCount, int doneFileCount,
	        int totalFileCount, boolean cancelled) {
		int count = callbacks.beginBroadcast();
		for (int i = 0; i < count; ++i) {
			try {
				callbacks.getBroadcastItem(i).totalProgress(backupId, targetType,
						targetName, doneCount, targetCount, doneFileCount,
						totalFileCount, cancelled);
			} catch (RemoteException e) {
				CrashReporter.recordException(e);
				Log.e("BackupService", "error occurred...", e);
			}
		}
		callbacks.finishBroadcast();
	}
	
	/**
	 * 登録された全オブザーバに対して、バックアップの完了を通知します。
	 * @param backupId このサービスが処理しているバックアップのID
	 * @param backupName バックアップの名前
	 * @param success バックアップに成功したか否か
	 * @param throwable 例外。成功時にはnull。
	 */
	public synchronized void notifyCompleted(long backupId, String backupName,
			boolean success, ParcelableException throwable) {
		int count = callbacks.beginBroadcast();
		// With no observers, the completion is kept for registerObserver and the loop runs zero
		// times.
		if (count == 0) {
			untoldCompletion = new Object[] { backupId, backupName, success, throwable };
		}
		for (int i = 0; i < count; ++i) {
			try {
				callbacks.getBroadcastItem(i).completed(backupId, backupName,
						success, throwable);
			} catch (RemoteException e) {
				CrashReporter.recordException(e);
				Log.e("BackupService", "error occured...", e);
			}
		}
		callbacks.finishBroadcast();
	}
	
	/**
	 * UIスレッドが終了通知を受け取るためのハンドラー。
	 */
	private class BackupHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			// Only what 1 is handled, which is the uncaught worker exception posted by
			// onStartCommand.
			switch (msg.what) {
			case 1:
				Throwable throwable = (Throwable) msg.obj;
				ParcelableException pe = new ParcelableException(throwable);
				notifyCompleted(backupId, null, false, pe);
				// Uses apply rather than commit: the static flag changes at once and the
				// preference write finishes in the background.
				applyRunningState(appContext, false);
				Log.v("BackupService", "Backup finished.");
				stopSelf();
				break;
			}
		}
	}
	
	/**
	 * バックアップを最後まで実行しきれなかった場合に例外としてスローします。
	 */
	public static class OnlineStorageException extends Exception {
		/**
		 * 新しい例外を作成します。
		 * @param message 例外の詳細を示すメッセージ
		 * @param cause 例外の原因として機能する例外
		 */
		public OnlineStorageException(String message, Throwable cause) {
			super(message, cause);
		}

		/**
		 * 新しい例外を作成します。
		 * @param message 例外の詳細を示すメッセージ
		 */
		public OnlineStorageException(String message) {
			super(message);
		}
	}
	
	/**
	 * サービスの動作状態を示す情報をSharedPreferenceにコミットします。
	 * コミットした状態はBinder#getBackupStatusでの整合性チェックに使われます。
	 * @param appcontext Applicationコンテキスト
	 * @param running 現在の動作状態
	 * @throws PreferenceCommitFailedException 設定ファイルへの書き込みに失敗した場合。
	 */
	static void commitRunningState(Context appcontext, boolean running) {
		// The static flag changes only after a successful commit, so a failed write leaves running
		// unchanged.
		synchronized (BackupService.class){
			SharedPreferences.Editor editor = ContextUtils.getDefaultPrefs(appcontext).edit();
			editor.putBoolean("pref_backup_service_is_running", running);
			if (!editor.commit()) {
				throw new PreferenceCommitFailedException();
			}
			BackupService.running = running;
		}
	}
	
	/**
	 * サービスの動作状態を示す情報をSharedPreferenceに非同期で保存します。
	 * 保存の完了を待たずに{@link BackupService#running}を変更します。
	 * @param appcontext Applicationコンテキスト
	 * @param running 現在の動作状態
	 */
	static void applyRunningState(Context appcontext, boolean running) {
		// Unlike commitRunningState, this never throws on a failed write; running changes even if
		// the saved value is not persisted.
		synchronized (BackupService.class) {
			ContextUtils.getDefaultPrefs(appcontext).edit().putBoolean("pref_backup_service_is_running", running).apply();
			BackupService.running = running;
		}
	}
}
