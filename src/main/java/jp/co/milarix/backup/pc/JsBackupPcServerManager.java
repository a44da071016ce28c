/*
 * Static helpers that drive JsBackupPcServer through start intents and query its state by binding
 * to it. getStatus binds, asks the binder for a RunningStatusData and waits up to a timeout.
 * RunningStatus listens for the server's started, shut down and connected broadcasts, runs
 * getStatus on a shared single-thread executor, and hands each result to its observers through a
 * Handler. isStartableServer decides, from the saved SSID list, whether a service restarted by the
 * system should start the server again.
 */
package jp.co.milarix.backup.pc;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.milarix.backup.dto.BackupAutoSyncScheduleDto;
import jp.co.milarix.backup.ui.activities.pc.PcSsidSettingDialogActivity;
import jp.co.milarix.common.ArrayUtils;

public class JsBackupPcServerManager {

	private static final String tag = JsBackupPcServerManager.class.getSimpleName();

	/**
	 * One thread for all RunningStatus instances, so status queries run one at a time and each may
	 * wait up to its full timeout.
	 */
	private static final ExecutorService sSinglePool =
			Executors.newSingleThreadExecutor();

	public static final class RunningStatus {

		static final int MESSAGE_NOTIFY = 1;

		static final IntentFilter FILTER = new IntentFilter();
		static {
			FILTER.addAction(JsBackupPcServer.ACTION_SERVER_STARTED);
			FILTER.addAction(JsBackupPcServer.ACTION_SERVER_SHUTDOWNED);
			FILTER.addAction(JsBackupPcServer.ACTION_SERVER_CONNECTED);
		}

		/**
		 * Created with no Looper argument, so it binds to the Looper of the thread that builds
		 * RunningStatus, and observers run on that thread.
		 */
		Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MESSAGE_NOTIFY) {
					for (RunningStatusObserver observer : mObservers) {
						observer.onRunningStatusChanged((RunningStatusData)msg.obj);
					}
				}
			}
		};

		/**
		 * Copy-on-write so observers can be added or removed while handleMessage is iterating.
		 */
		final Set<RunningStatusObserver> mObservers =
				new CopyOnWriteArraySet<RunningStatusObserver>();

		final BroadcastReceiver mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent == null) return;
				String action = intent.getAction();
				// Only the started broadcast marks the status with isStartServer = true; the other
				// two go through the overload that leaves the field unset.
				if (JsBackupPcServer.ACTION_SERVER_STARTED.equals(action)) {
					notifyObservers(context, true);
				}
				if (JsBackupPcServer.ACTION_SERVER_SHUTDOWNED.equals(action) ||
						JsBackupPcServer.ACTION_SERVER_CONNECTED.equals(action)) {
					notifyObservers(context);
				}
			}
		};

		RunningStatus() {
		}

		void notifyObservers(final Context context) {
			sSinglePool.submit(new Runnable() {

				public void run() {
					// status is null when the server is not running or the bind does not answer
					// within 1000 ms, and observers receive that null.
					RunningStatusData status = getStatus(context, 1000);
					Message msg = mHandler.obtainMessage(MESSAGE_NOTIFY, status);
					mHandler.sendMessage(msg);
				}
			});
		}

		void notifyObservers(final Context context, final boolean isStartServer) {
			sSinglePool.submit(new Runnable() {

				public void run() {
					RunningStatusData status = getStatus(context, 1000);
					if (status != null) {
						status.isStartServer = isStartServer;
					}
					Message msg = mHandler.obtainMessage(MESSAGE_NOTIFY, status);
					mHandler.sendMessage(msg);
				}
			});
		}

		public void addObserver(RunningStatusObserver observer) {
			mObservers.add(observer);
		}

		public boolean removeObserver(RunningStatusObserver observer) {
			return mObservers.remove(observer);
		}

		/**
		 * Registers the receiver and posts one status at once so observers start with the current
		 * state; stopObserve must later use the same context.
		 */
		public void startObserve(Context context) {
			context.registerReceiver(mReceiver, FILTER);
			notifyObservers(context);
		}

		public void stopObserve(Context context) {
			context.unregisterReceiver(mReceiver);
		}
	}

	public static interface RunningStatusObserver {

		void onRunningStatusChanged(RunningStatusData status);
	}

	private JsBackupPcServerManager() {
	}

	public static RunningStatus newRunningStatus() {
		return new RunningStatus();
	}

	public static void startServer(Context context) {
		Intent startIntent = new Intent(context, JsBackupPcServer.class);
		startIntent.setAction(JsBackupPcServer.ACTION_START_SERVER);
		// Sent with startForegroundService, which is why the service calls startForeground in
		// onCreate.
		ContextCompat.startForegroundService(context, startIntent);
	}

	public static void shutdownServer(Context context) {
		Intent startIntent = new Intent(context, JsBackupPcServer.class);
		startIntent.setAction(JsBackupPcServer.ACTION_SHUTDOWN_SERVER);
		// This intent may create the service only to stop it; onStartCommand then finds no server
		// and stops the service.
		ContextCompat.startForegroundService(context, startIntent);
	}

	/**
	 * Lets the server's service leave the foreground (its ongoing notification goes away).
	 */
	public static void stopForeground(Context context) {
		Intent intent = new Intent(context, JsBackupPcServer.class);
		intent.setAction(JsBackupPcServer.ACTION_STOP_FOREGROUND);
		ContextCompat.startForegroundService(context, intent);
	}

	/**
	 * Stops the server's service itself; shutdownServer only asks it to stop its server.
	 */
	public static void stopPcServerProcess(Context context) {
		context.stopService(new Intent(context, JsBackupPcServer.class));
	}

	public static RunningStatusData getStatus(Context context, final long timeout) {
		// The method blocks waiting for the binder callback, which arrives on the main thread, so
		// calling it there is refused.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			throw new IllegalStateException("you cannot call this on main thread.");
		}
		final Bucket<RunningStatusData> status = new Bucket<RunningStatusData>();

		ServiceConnection conn = new ServiceConnection() {

			public void onServiceDisconnected(ComponentName name) {
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				IJsBackupPcServer mediator =
						IJsBackupPcServer.Stub.asInterface(service);
				synchronized (status) {
					try {
						status.value = mediator.getRunningStatus();
					} catch (RemoteException e) {
						status.value = null;
					}
					status.notifyAll(); // 通知する。
				}
			}
		};
		// The monitor is taken before bindService so onServiceConnected cannot notifyAll before
		// wait starts; wait releases it. If the timeout passes first, value is still null and null
		// is returned. The service is unbound in every case.
		synchronized (status) {
			context.bindService(new Intent(context, JsBackupPcServer.class), conn,
					Context.BIND_AUTO_CREATE);
			try {
				status.wait(timeout);
				return status.value;
			} catch (InterruptedException e) {
				return null;
			} finally {
				try {
					context.unbindService(conn);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * With no saved settings or an empty SSID setting any network is allowed; otherwise the
	 * connected SSID must be known and be in the split list, e.g. with two saved names, only a
	 * network named exactly like one of them passes.
	 */
	public static boolean isStartableServer(Context ctx) {
		//設定
		BackupAutoSyncScheduleDto setting = JsBackupPcPrefProviderHelper.getSyncSettings(ctx);
		if(setting == null)
			return true;
		//SSIDが設定されている場合は現在接続しているSSIDをチェック。
		if(!TextUtils.isEmpty(setting.ssid))
		{
			String ssids[] = PcSsidSettingDialogActivity.splitSsids(setting.ssid);
			String currentSsid = PcSsidSettingDialogActivity.getConnectedSsid(ctx);

			if(TextUtils.isEmpty(currentSsid) ||
					ssids == null)
				return false;
			else if(!ArrayUtils.containsString(ssids, currentSsid))
				return false;
		}
		return true;
	}

	/**
	 * Holds the binder result between the callback thread and the waiting thread; volatile plus
	 * the monitor make the write visible.
	 */
	private static class Bucket<T> {
		volatile T value;
	}
}
