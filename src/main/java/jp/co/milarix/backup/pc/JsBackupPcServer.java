/*
 * Runs an Android foreground service that hosts a JHP command server on the device's Wi-Fi
 * address, so a PC can drive backup and restore over the network. Start intents go through
 * onStartCommand to startServer and then startAutoConnect. The nested Server maps each command
 * name to a DroidCommandHandler, holds wake and Wi-Fi locks while it listens, and on shutdown
 * clears mServer, stops the AutoConnector and stops the service. Most reads and writes of mServer
 * and mAutoConnector happen under the static LOCK, which the binder, the handler threads and the
 * service callbacks share. Lifecycle changes go out as broadcasts with the ACTION_* strings, and
 * notification id 3 switches between standby and connected text.
 */
package jp.co.milarix.backup.pc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.pc.handlers.BackupAppDataHandler;
import jp.co.milarix.backup.pc.handlers.BackupOutlookDataHandler;
import jp.co.milarix.backup.pc.handlers.CancelBackupHandler;
import jp.co.milarix.backup.pc.handlers.GetAndroidUuidHandler;
import jp.co.milarix.backup.pc.handlers.GetDeviceInfoHandler;
import jp.co.milarix.backup.pc.handlers.GetDirInfoHandler;
import jp.co.milarix.backup.pc.handlers.GetFileMetadataHandler;
import jp.co.milarix.backup.pc.handlers.GetSyncMetadataHandler;
import jp.co.milarix.backup.pc.handlers.ListDirHandler;
import jp.co.milarix.backup.pc.handlers.PrepareRestoreHandler;
import jp.co.milarix.backup.pc.handlers.PullFileHandler;
import jp.co.milarix.backup.pc.handlers.PushFileHandler;
import jp.co.milarix.backup.pc.handlers.RestoreFileHandler;
import jp.co.milarix.backup.pc.handlers.SendPcUuidHandler;
import jp.co.milarix.backup.pc.handlers.StartRestoreAppDataHandler;
import jp.co.milarix.backup.pc.handlers.StartRestoreOutlookDataHandler;
import jp.co.milarix.backup.pc.handlers.StopServerHandler;
import jp.co.milarix.backup.pc.handlers.UpdateDeviceIdHandler;
import jp.co.milarix.backup.pc.provider.JsBackupPcProvider;
import jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.backup.util.FileHashUtil;
import jp.co.milarix.backup.util.PreferenceCommitFailedException;
import jp.co.milarix.common.NetworkUtils;
import jp.co.milarix.jhp.core.CommandHandler;
import jp.co.milarix.jhp.core.JHPReadableBody;
import jp.co.milarix.jhp.core.JhpServer;

public class JsBackupPcServer extends Service {

	public static final String tag = JsBackupPcServer.class.getSimpleName();

	public static final int VERSION = 2;

	/**
	 * サーバー起動を開始するアクション
	 */
	static final String ACTION_START_SERVER =
			JsBackupPcServer.class.getName() + ".ACTION_START_SERVER";

	/**
	 * サーバーシャットダウンを開始するアクション
	 */
	static final String ACTION_SHUTDOWN_SERVER =
			JsBackupPcServer.class.getName() + ".ACTION_SHUTDOWN_SERVER";

	/**
	 * サーバーが起動したことを通知するブロードキャスト
	 */
	static final String ACTION_SERVER_STARTED =
			JsBackupPcServer.class.getName() + ".ACTION_SERVER_STARTED";

	/**
	 * サーバーが接続初期化に成功したことを通知するブロードキャスト
	 */
	static final String ACTION_SERVER_CONNECTED =
			JsBackupPcServer.class.getName() + ".ACTION_SERVER_CONNECTED";

	/**
	 * サーバーがシャットダウンしたことを通知するブロードキャスト
	 */
	static final String ACTION_SERVER_SHUTDOWNED =
			JsBackupPcServer.class.getName() + ".ACTION_SERVER_SHUTDOWNED";

	/**
	 * フォアグラウンドを終える（常駐通知を消す）アクション
	 */
	static final String ACTION_STOP_FOREGROUND =
			JsBackupPcServer.class.getName() + ".ACTION_STOP_FOREGROUND";

	/**
	 * Start action handled in onStartCommand, which rebuilds notification 3 from the current
	 * server state; the boolean extra "ticker" picks whether a ticker is shown.
	 */
	static final String ACTION_REFRESH_NOTIFICATION =
			JsBackupPcServer.class.getName() + ".ACTION_REFRESH_NOTIFICATION";

	/**
	 * サーバーがエラーでシャットダウンしたことを通知するブロードキャスト
	 */
	public static final String ACTION_ERROR_SHUTDOWN =
			JsBackupPcServer.class.getName() + ".ACTION_ERROR_SHUTDOWN";

	@Deprecated
	public static final String ACTION_COMMAND_NONE =
            JsBackupPcServer.class.getName() + ".ACTION_COMMAND_NONE";

	/**
	 * SDカードがなくてサーバーがシャットダウンしたことを通知するブロードキャスト
	 */
	public static final String ACTION_NO_SDCARD =
			JsBackupPcServer.class.getName() + ".ACTION_NO_SDCARD";

	/**
	 * ZIPファイルが壊れていてサーバーがシャットダウンしたことを通知するブロードキャスト
	 */
		public static final String ACTION_ZIP_FILE_BROKEN =
				JsBackupPcServer.class.getName() + ".ACTION_ZIP_FILE_BROKEN";

	/** デフォルトのポート番号。 */
	private static final int DEFAULT_PORT = 44777;

	/** サーバーインスタンス。 */
	private Server mServer;

	/** 自動送信インスタンス。 */
	private AutoConnector mAutoConnector;

	/**
	 * Static, so every instance of the service shares it; methods that are also synchronized take
	 * the instance monitor first and then LOCK.
	 */
	private static final Object LOCK = new Object();

	/**
	 * Called through IJsBackupPcServer by JsBackupPcServerManager.getStatus; returns null both
	 * when no server runs and when its endpoint is not yet known, otherwise a snapshot of the
	 * endpoint and the connected flag.
	 */
	private final IJsBackupPcServer.Stub mBinder = new IJsBackupPcServer.Stub() {

		public synchronized RunningStatusData getRunningStatus() {
			synchronized (LOCK) {
				Server server = mServer;
				if (server == null) {
					return null;
				} else {
					InetSocketAddress endpoint = server.getEndpoint();
					if (endpoint == null) {
						return null;
					} else {
						RunningStatusData retVal = new RunningStatusData();
						retVal.endpoint = endpoint;
						retVal.connected = server.mConnected;
						return retVal;
					}
				}
			}
		}
	};

	/**
	 * PC からのコマンドを処理する JHP サーバークラス。
	 */
	class Server extends JhpServer {

		/** このオブジェクトで使える {@link DroidCommandHandler}。 */
		final Map<String, DroidCommandHandler<?>> mHandlers;

		/** サーバーが起動済みで、サーバーと接続できたかどうか。 */
		boolean mConnected;

		/**
		 * Held from onStart until onShutdown so the Wi-Fi radio stays up while the PC may connect.
		 */
		WifiManager.WifiLock mWifiLock;

		/**
		 * Partial wake lock held for the same span as mWifiLock, keeping the CPU running while
		 * commands are handled.
		 */
		PowerManager.WakeLock mWakeLock;

		/**
		 * Builds the command table once; the map is made unmodifiable so handler threads can read
		 * it without locking, and if two handlers returned the same command() the later one in the
		 * array would replace the earlier.
		 */
		Server(InetSocketAddress addr) {
			super(addr);

			DroidCommandHandler<?>[] handlers = new DroidCommandHandler<?>[] {
					new GetDeviceInfoHandler(JsBackupPcServer.this),
					new UpdateDeviceIdHandler(JsBackupPcServer.this),
					new ListDirHandler(JsBackupPcServer.this),
					new GetDirInfoHandler(JsBackupPcServer.this),
					new PushFileHandler(JsBackupPcServer.this),
					new GetFileMetadataHandler(JsBackupPcServer.this),
					new PullFileHandler(JsBackupPcServer.this),
					new PrepareRestoreHandler(JsBackupPcServer.this),
					new BackupAppDataHandler(JsBackupPcServer.this),
					new RestoreFileHandler(JsBackupPcServer.this),
					new StartRestoreAppDataHandler(JsBackupPcServer.this),
					new CancelBackupHandler(JsBackupPcServer.this),
					new StopServerHandler(JsBackupPcServer.this),
					new BackupOutlookDataHandler(JsBackupPcServer.this),
					new StartRestoreOutlookDataHandler(JsBackupPcServer.this),
					new GetAndroidUuidHandler(JsBackupPcServer.this),
					new GetSyncMetadataHandler(JsBackupPcServer.this),
					new SendPcUuidHandler(JsBackupPcServer.this)
			};
			Map<String, DroidCommandHandler<?>> tmp =
					new HashMap<String, DroidCommandHandler<?>>();
			for (DroidCommandHandler<?> handler : handlers) {
				tmp.put(handler.command(), handler);
			}
			mHandlers = Collections.unmodifiableMap(tmp);
		}

		@Override
		protected CommandHandler<?> resolveCommand(String command) {
			// Returns null when no handler is registered under that command name.
			return mHandlers.get(command);
		}

		@Override
		protected void onHandlingStart() {
		}

		@Override
		protected void onHandlingFinished(String command) {
			// The connected state is entered once per server instance, on the first finished
			// command after a device id has been stored, so the broadcast and the ticker
			// notification fire only on that transition.
			if (!mConnected) {
				if (DeviceIdStore.load(JsBackupPcServer.this) != null) {
					mConnected = true;
					sendBroadcast(new Intent(ACTION_SERVER_CONNECTED));
					refreshNotification(true);
				}
			}
		}

		@Override
		protected void onHandlingError(String command, SocketChannel channel, Throwable e) {
			// Shutdown is requested through a start intent to this service rather than directly,
			// then the UI is told the stop came from an error.
			JsBackupPcServerManager.shutdownServer(getApplicationContext());
			sendBroadcast(new Intent(ACTION_ERROR_SHUTDOWN));
		}

		@Override
		protected void onHandlingErrorForException (String command, SocketChannel channel, Exception e) {
			// Only these two exception types stop the server, each with its own broadcast so the
			// UI can show the cause; any other exception is left as is.
			if (e instanceof FileHashUtil.ZipFileBrokenException) {
				JsBackupPcServerManager.shutdownServer(getApplicationContext());
				sendBroadcast(new Intent(ACTION_ZIP_FILE_BROKEN));
			} else
			if (e instanceof JHPReadableBody.FileNotWritableException) {
				JsBackupPcServerManager.shutdownServer(getApplicationContext());
				sendBroadcast(new Intent(ACTION_NO_SDCARD));
			}
		}

		@Override
		protected void onStart() {
			// The result of acquireLocks is not checked, so the server keeps running even if a
			// lock could not be taken.
			acquireLocks();

			sendBroadcast(new Intent(ACTION_SERVER_STARTED));
			// Provider files are cleared on every start, before any command is handled.
			JsBackupPcProvider.deleteFiles(JsBackupPcServer.this);

			InetSocketAddress endpoint = getEndpoint();
			if (endpoint != null) {
				// Remembers the bound port so a later startServer can try it again when the
				// default port is busy.
				saveLastConnectedPort(endpoint.getPort());
			}
		}

		@Override
		protected void onListeningError(IOException e) {
		}

		@Override
		protected void onShutdown() {
			// Clearing mServer under LOCK makes the binder and isRunningServer report a stopped
			// server before the service stops itself.
			synchronized (LOCK) {
				releaseLocks();
				mServer = null;
				if (mAutoConnector != null) {
					mAutoConnector.stop();
					mAutoConnector = null;
				}
				sendBroadcast(new Intent(ACTION_SERVER_SHUTDOWNED));
				JsBackupPcServer.this.stopSelf();
			}
		}

		@Override
		protected ExecutorService createHandlingPool() {
			// Five fixed threads, so at most five commands run at once; each thread resets its
			// priority to the default before running its task, ignores any failure to do so, and
			// is named after the endpoint.
			return Executors.newFixedThreadPool(5, new ThreadFactory() {

				public Thread newThread(final Runnable runnable) {
					return new Thread(new Runnable() {

						public void run() {
							try {
								Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
							} catch (Exception e) {
							}
							runnable.run();
						}
					}, String.format("JHPServer-HandlingThread@%s", String.valueOf(getEndpoint())));
				}
			});
		}

		/**
		 * Releases first so a repeated call never leaves an earlier lock held; on a
		 * RuntimeException it frees whatever was taken and returns false.
		 */
		private synchronized boolean acquireLocks() {
			releaseLocks();
			try {
				PowerManager pw = (PowerManager)getSystemService(Context.POWER_SERVICE);
				mWakeLock = pw.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
				mWakeLock.acquire();

				WifiManager wm = (WifiManager)getApplicationContext()
						.getSystemService(WIFI_SERVICE);
				mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, tag);
				mWifiLock.acquire();
				return true;
			} catch (RuntimeException e) {
				releaseLocks();
				return false;
			}
		}

		/**
		 * Each lock is released in its own try, so a failure on the wake lock does not stop the
		 * Wi-Fi lock from being released; a field is set to null only after its release succeeds.
		 */
		private synchronized void releaseLocks() {
			try {
				if (mWakeLock != null) {
					mWakeLock.release();
					mWakeLock = null;
				}
			} catch (RuntimeException e) {
			}
			try {
				if (mWifiLock != null) {
					mWifiLock.release();
					mWifiLock = null;
				}
			} catch (RuntimeException e) {
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// A service launched with startForegroundService must call startForeground soon after, so
		// it does so at once with the standby message on channel "channel_id_default".
		Notification notification = new NotificationCompat.Builder(this, "channel_id_default")
				.setSmallIcon(R.drawable.ic_stat_icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getMessage())
				.setTicker(getMessage())
				.setOngoing(true)
				.build();

		startForeground(getNotificationId(), notification);
	}

	@Override
	public int onStartCommand(Intent startIntent, int flags, int startId) {
		try {
			// A null intent means the system restarted the sticky service; the server comes back
			// only if isStartableServer accepts the current Wi-Fi network.
			if (startIntent == null) {
				if (JsBackupPcServerManager.isStartableServer(getApplicationContext())) {
					startServer();
					startAutoConnect();
				}
			} else {
				final String intentAction = startIntent.getAction();
				if (ACTION_START_SERVER.equals(intentAction)) {
					startServer();
					startAutoConnect();
				} else if (ACTION_SHUTDOWN_SERVER.equals(intentAction)) {
					shutdownServer();
				} else if (ACTION_REFRESH_NOTIFICATION.equals(intentAction)) {
					refreshNotification(startIntent.getBooleanExtra("ticker", false));
				} else if (ACTION_STOP_FOREGROUND.equals(intentAction)) {
					stopForeground(true);
				}
			}
		} catch (RuntimeException e) {
			// Runtime failures are recorded instead of crashing, and the sticky decision below
			// still runs.
			CrashReporter.recordException(e);
		}

		// Stays sticky only while a server runs; stopSelf(startId) stops the service unless a
		// newer start request arrived, e.g. after ACTION_SHUTDOWN_SERVER or when startServer found
		// no Wi-Fi.
		if (isRunningServer()) {
			return START_STICKY;
		} else {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
	}

	/**
	 * Must match the id 3 used by notify and cancel below, so those calls replace or remove the
	 * foreground notification.
	 */
	protected int getNotificationId() {
		return 3;
	}

	protected String getMessage() {
		return getString(R.string.message_pc_server_running_standby);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Ensures the listening socket and the AutoConnector are stopped when the service goes
		// away.
		shutdownServer();
	}

	private synchronized void startServer() {
		synchronized (LOCK) {
			Server server = mServer;
			if (server == null) {
				// サーバーに起動していないので、起動する。
				// インスタンスを作って起動する。

				// 起動可能かどうか確認する。
				WifiInfo wifiInfo = NetworkUtils.getWifiInfo(this);
				// An IP of 0 means Wi-Fi has no address, so there is nothing to bind to.
				if (wifiInfo == null || wifiInfo.getIpAddress() == 0) {
					// Wi-Fiがつながっていなかったり、IPをもっていない場合
					// → 起動できないので放置。
					return;
				}

				// サーバーを起動していく。
				InetAddress addr;
				try {
					// The integer address from WifiInfo is turned into bytes for InetAddress; a
					// failure leaves mServer null.
					addr = InetAddress.getByAddress(
							NetworkUtils.intToBytes(wifiInfo.getIpAddress()));
				} catch (IOException e) {
					return; // 起動できないので、停止。
				}

				// #1 デフォルトのポート番号を使う。
				server = newStartedServerInstance(addr, DEFAULT_PORT);
				// Port order: 44777 first, then the saved port if it differs, then 0 so the system
				// picks a free port; e.g. with 44777 busy and 50000 saved, 50000 is tried next,
				// and if that fails too, port 0.
				if (server == null) {
					// #2 前回使ったポートをつかう。
					Integer port = loadLastConnectedPort();
					if (port != null && port != DEFAULT_PORT) {
						server = newStartedServerInstance(addr, port);
					}
				}
				if (server == null) {
					// #3 新しく付与されたポート番号をつかう。
					server = newStartedServerInstance(addr, 0);
				}
				// mServer is set only when a start succeeded; if all three tries fail it stays
				// null and onStartCommand stops the service.
				if (server != null) {
					mServer = server;
				}
			}
		}
	}

	/**
	 * Creates at most one AutoConnector per running server, only when PC connection is enabled in
	 * preferences, and starts its UDP sending on every start request.
	 */
	private synchronized void startAutoConnect() {
		synchronized (LOCK) {
			if (mServer != null) {
				// サーバーが起動している場合。
				if (JsBackupPcPrefProviderHelper.isPcConnection(getApplicationContext())) {
					// 自動送信を有効にしている場合。
					if (mAutoConnector == null && mServer != null) {
						// 自動送信インスタンスがまだない場合。
						InetSocketAddress endpoint = mServer.getEndpoint();
						if (endpoint != null) {
							try {
								// If construction throws, mAutoConnector stays null and no UDP
								// sending starts; a later start request tries again.
								mAutoConnector = new AutoConnector(
										getApplicationContext(), endpoint);
							} catch (IOException e) {
							}
						}
					}

					if (mAutoConnector != null) {
						mAutoConnector.startUdpSend();
					}
				}
			}
		}
	}

	/**
	 * Any IOException from creating or starting the server yields null, which lets startServer
	 * fall through to the next port.
	 */
	private Server newStartedServerInstance(InetAddress addr, int port) {
		try {
			Server server = new Server(new InetSocketAddress(addr, port));
			server.start();
			return server;
		} catch (IOException e) {
			return null;
		}
	}

	private synchronized boolean isRunningServer() {
		synchronized (LOCK) {
			return mServer != null;
		}
	}

	/**
	 * Both fields are copied first so the AutoConnector present on entry is the one stopped; an
	 * IOException from shutdown is ignored and mServer is cleared anyway.
	 */
	private synchronized void shutdownServer() {
		Server server = mServer;
		AutoConnector autoConnector = mAutoConnector;
		if (server != null) {
			try {
				server.shutdown();
			} catch (IOException e) {
			}
			mServer = null;
		}
		synchronized (LOCK) {
			if (autoConnector != null) {
				autoConnector.stop();
				mAutoConnector = null;
			}
		}
	}

	/**
	 * Builds a non-ongoing, auto-cancelling notification whose tap opens the main menu; a null
	 * ticker shows no ticker.
	 */
	private static Notification createNotification(
			Context ctx, CharSequence ticker, CharSequence title, CharSequence contentText) {
		return new NotificationCompat.Builder(ctx, "channel_id_default")
				.setSmallIcon(R.drawable.ic_stat_icon)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(contentText)
				.setContentIntent(createPendingIntent(ctx))
				.setOngoing(false)
				.setAutoCancel(true)
				.setWhen(0L)
				.build();
	}

	private static PendingIntent createPendingIntent(Context ctx) {
		Intent intent = new Intent(ctx, BackupAndRestoreMainMenuActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 and flags 0 with SINGLE_TOP, so an existing main menu on top is reused
		// rather than stacked.
		return PendingIntent.getActivity(ctx, 0, intent, 0);
	}

	/**
	 * 通常のバックアップ復元待ち受け時につける通知を作成する。
	 */
	private static Notification createStandbyNotification(Context context, boolean showTicker) {
		// The ticker is passed only when showTicker is true; title and text are the standby
		// strings.
		return createNotification(
				context,
				(showTicker ? context.getString(R.string.ticker_pc_server_running_standby) : null),
				context.getString(R.string.title_pc_server_running),
				context.getString(R.string.message_pc_server_running_standby));
	}

	public static void updateNotification(
			Context ctx, CharSequence ticker, CharSequence title, CharSequence contentText) {
		updateNotification(ctx, createNotification(ctx, ticker, title, contentText));
	}

	/**
	 * Lets other code replace notification 3 without a service instance, e.g. with progress text;
	 * revertNotification restores the server's own text.
	 */
	public static void updateNotification(Context context, Notification notification) {
		((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(3, notification);
	}

	public static Intent getRevertNotificationIntent(Context context) {
		Intent intent = new Intent(context, JsBackupPcServer.class);
		intent.setAction(ACTION_REFRESH_NOTIFICATION);
		return intent;
	}

	/**
	 * Sends ACTION_REFRESH_NOTIFICATION without the "ticker" extra, so the notification is rebuilt
	 * from server state with no ticker.
	 */
	public static void revertNotification(Context ctx) {
		ContextCompat.startForegroundService(ctx, getRevertNotificationIntent(ctx));
	}

	/**
	 * Shows connected or standby text depending on server.mConnected, and removes notification 3
	 * when no server runs.
	 */
	private void refreshNotification(boolean showTicker) {
		synchronized (LOCK) {
			NotificationManager nm =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			Server server = mServer;
			if (server != null) {
				Notification notification;
				if (server.mConnected) {
					notification = createNotification(
							this,
							(showTicker ? getString(R.string.ticker_pc_server_running_connected) : null),
							getString(R.string.title_pc_server_running),
							getString(R.string.message_pc_server_running_connected));
				} else {
					notification = createStandbyNotification(this, showTicker);
				}
				nm.notify(3, notification);
			} else {
				nm.cancel(3);
			}
		}
	}

	private SharedPreferences getMyPreferences() {
		return getSharedPreferences("jp.co.milarix.backup.pc.JsBackupPcServer", Context.MODE_PRIVATE);
	}

	/**
	 * 最後に接続に成功したポート番号を保存する。
	 */
	private boolean saveLastConnectedPort(int port) {
		try {
			// A false commit is turned into an exception so that every failure path returns false.
			if (!getMyPreferences().edit()
					.putInt("lastConnectedPort", port).commit()) {
				throw new PreferenceCommitFailedException();
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 保存した接続できたポートを読み出す。
	 */
	private Integer loadLastConnectedPort() {
		try {
			// -1 marks that no port was saved and maps to null, which startServer treats as no
			// previous port.
			int port = getMyPreferences().getInt("lastConnectedPort", -1);
			return port == -1 ? null : port;
		} catch (Exception e) {
			return null;
		}
	}
}
