/*
 * Allows one upload worker thread per process, shared through a static field guarded by the class
 * lock. A service created while that thread is still alive stops itself. The worker returns early
 * unless all thumbnail upload permissions are granted and isUploadPending reports work. Either
 * way, it clears the field and stops the service when it ends, and onDestroy interrupts it.
 */
package jp.co.milarix.backup.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import jp.co.milarix.backup.util.RuntimePermissionUtil;

public class ThumbnailUploadService extends ForegroundService {

	private Context context;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		this.context = this.getApplicationContext();

		synchronized (ThumbnailUploadService.class) {
			if (uploadThread == null) {
				uploadThread = new UploadThread();
				uploadThread.start();
			} else {

				// 既にアップロード用のスレッドが動いているので終了する
				stopSelf();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY: the system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		synchronized (ThumbnailUploadService.class) {
			if (uploadThread != null) {
				// Only interrupts; the thread clears the field itself when run ends.
				uploadThread.interrupt();
			}
		}
	}

	private static UploadThread uploadThread;

	private class UploadThread extends Thread {
		@Override
		public void run() {
			try {
				uploadThumbnails();
			} finally {
				synchronized (ThumbnailUploadService.class) {
					// Cleared under the same lock before stopSelf, so a later onCreate can start a
					// fresh thread.
					uploadThread = null;
				}
				ThumbnailUploadService.this.stopSelf();
			}
		}
	}

	private void uploadThumbnails() {
		if (!RuntimePermissionUtil.checkThumbnailUploadPermissions(context).isAllGranted()) {
			return;
		}
		if (!isUploadPending()) {
			return;
		}
	}

	private boolean isUploadPending() {
		return false;
	}

}
