/*
 * Binds to a service that implements IDprofilerService and, for each handled intent, either starts
 * it with a config built from string resources or stops it, depending on DprofilerSupport.
 * onCreate requests the binding, onHandleIntent polls for the connection for up to five seconds
 * before calling the remote service, and onDestroy unbinds. The connection callbacks run on the
 * main thread while onHandleIntent runs on the worker thread, so the shared flags and the binder
 * are volatile.
 */
package jp.co.milarix.backup.service;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.quatefen.dprofiler.IDprofilerService;
import com.quatefen.dprofiler.data.DprofilerConfig;

import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.DprofilerSupport;

public class DprofilerInitializeService extends IntentService {

	private volatile boolean bound = false;
	private volatile IDprofilerService dprofilerService;
	/**
	 * Records that bindService was called, so that onDestroy unbinds only in that case; unbinding
	 * a connection that was never bound throws IllegalArgumentException.
	 */
	private volatile boolean bindRequested = false;

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// IDprofilerを入手
			dprofilerService = IDprofilerService.Stub.asInterface(service);
			bound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			dprofilerService = null;
			bound = false;
		}
	};
	
	public DprofilerInitializeService() {
		super("DprofilerInitialize");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// IDprofilerServiceに束縛する
		Intent intent = new Intent(IDprofilerService.class.getName());
		PackageManager pm = getPackageManager();
		List<ResolveInfo> queryIntentServices = pm.queryIntentServices(intent, 0);
		// The first match is the default, and a match from this app's own package is then
		// preferred; with no match nothing is bound and every intent does nothing.
		ResolveInfo service = queryIntentServices.isEmpty() ? null : queryIntentServices.get(0);
		String servicePackageName = getPackageName();
		for(ResolveInfo info : queryIntentServices) {
			if(servicePackageName.equals(info.serviceInfo.packageName)) {
				service = info;
				break;
			}
		}
		if(null != service) {
			String serviceName = service.serviceInfo.name;
			// An explicit component is needed because bindService rejects implicit intents from
			// Android 5.0 on.
			intent.setComponent(new ComponentName(
					service.serviceInfo.packageName,
			        serviceName));
            // パッケージ指定
            intent.setPackage(service.serviceInfo.packageName);
		}
		if(null != service) {
			bindRequested = true;
			bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		boolean enabled = isDprofilerEnabled();

		// サービス接続済確認
		waitForConnection(5 * 1000L);
		// If the wait timed out or was interrupted, the intent completes without calling the
		// service.
		if(bound) {
			try {
				// Dprofilerサービスの起動
				if(enabled) {
					// Both timeouts are 5 * 60 * 1000 = 300000 ms, which is five minutes; any
					// exception from the remote call is dropped.
					dprofilerService.start(
						new DprofilerConfig.Builder()
							.setApplicationId(getString(R.string.dprofiler_application_id))
							.setServerSdkUrl(getString(R.string.dprofiler_server_sdk_url))
							.setServerSdkConnectTimeout(5 * 60 * 1000)
							.setServerSdkReadTimeout(5 * 60 * 1000)
							.build());
				} else {
					dprofilerService.stop();
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// サービスを破棄
		if(bindRequested) {
			// Unbinds whenever bindService was called. onServiceDisconnected also clears bound.
			unbindService(connection);
			bindRequested = false;
			bound = false;
		}
	}

	/**
	 * Dprofilerが有効かを判定します。
	 * @return Dprofilerが有効な場合にtrue
	 */
	private boolean isDprofilerEnabled() {
		return DprofilerSupport.isEnabled(getApplicationContext());
	}

	/**
	 * 接続済であるか否かを確認します。
	 * @param timeoutTime タイムアウト時間[ms]これを過ぎると勝手に抜けます
	 */
	private void waitForConnection(long timeoutTime) {
		long timeout;
		try {
			timeout = System.currentTimeMillis() + timeoutTime;
			// Polls every 500 ms, so the 5000 ms timeout allows about ten checks; an interrupt
			// ends the wait early.
			while(!bound && System.currentTimeMillis() < timeout) {
				Thread.sleep(500L);
			}
		} catch (InterruptedException e) {
		}
	}
}
