package jp.co.milarix.backup;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

import jp.co.milarix.backup.schema.WifiSchedule;
import jp.co.milarix.backup.service.FomaDataDetectIntentService;
import jp.co.milarix.backup.pc.provider.JsBackupPcPrefProvider;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.PreferenceCommitFailedException;
import jp.co.milarix.backup.util.GoogleAnalyticsHelper;
import jp.co.milarix.backup.util.TalterelTracker;
import jp.co.milarix.backup.util.ApplicationListTracker;
import jp.co.milarix.backup.util.SdCardStorage;
import jp.co.milarix.backup.util.StorageHelper;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.jhp.core.JhpProtocol;

import com.google.android.gms.ads.AdRequest;

/**
 * Application object that owns the process-wide backup lock and runs start-up setup; getInstance()
 * returns null until onCreate has run.
 */
public class BackupApplication extends MultiDexApplication {
	public static String appTag;
	
	/**
	 * ロック
	 */
	private static volatile Semaphore semaphore = new Semaphore(1);

	/**
	 * アンロックした時のスタックトレース
	 */
	private static volatile StackTraceElement[] lockOwnerTrace;
	
	/**
	 * 既定の ZIP パスワード（利用者がパスワードを指定しないバックアップは暗号化しない）
	 */
	public static final String DEFAULT_ZIP_PASSWORD = null;

	/**
	 * 復元するアーカイブのパスワード（復元画面で入力されたもの）
	 */
	public static volatile String archivePassword;

	/**
	 * Data a screen hands to the next one it opens; the v3 main menu drops it whenever it comes
	 * back to the front.
	 */
	public static volatile Object pendingData;

	/**
	 * インスタンス
	 */
	private static BackupApplication instance;

	public static BackupApplication getInstance() {
		return instance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		// MultiDex.install must run before any class from a secondary dex is touched. The database
		// objects are not kept; each is built only for the setup its constructor does, before
		// onCreate.
		super.attachBaseContext(base);
		// MultiDex対応 | MultiDex support
		MultiDex.install(this);
		// 内部ストレージのデータベースの初期化 | Initialization of memory storage database
		new InternalBackupDatabase(this, "internal");
		// JhpProtocol Initialization & Upgrade | JhpProtocol 初期化, Upgrade
		new InternalBackupDatabase(this, BackupConstants.js3DatabaseName);
		// BackupDataDatabase Initialization & Upgrade | BackupDataDatabase 初期化, Upgrade
		new BackupDataDatabase(this);
	}

	@Override
	public void onCreate() {
		Log.v("BackupApplication", "onCreate()");

		// Allow network access in main thread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Handler() binds to the calling main thread, so the policy is set before any other
			// queued message runs. The builder starts empty, so every other thread-policy check is
			// off as well.
			new Handler().postAtFrontOfQueue(
					new Runnable() {
						@Override
						public void run() {
							StrictMode.setThreadPolicy(
									new StrictMode.ThreadPolicy.Builder().
											permitNetwork().build()
							);
						}
					}
			);
		} else {
			StrictMode.setThreadPolicy(
					new StrictMode.ThreadPolicy.Builder().
							permitNetwork().build()
			);
		}

		super.onCreate();
		JhpProtocol.debug = false;
		instance = this;

		// Analytics
		GoogleAnalyticsHelper.init(this);
		ApplicationListTracker.init(this);
		TalterelTracker.init(this);

		// The crash reporter is set up only after consent; without consent both reporters are
		// explicitly disabled.
		if (AgreementVersion.CRASHLOG_KPI.isAgreed(this)) {
			CrashReporter.init(instance);
			CrashReporter.setEnabled(true);
			GoogleAnalyticsHelper.setEnabled(true);
		} else {
			CrashReporter.setEnabled(false);
			GoogleAnalyticsHelper.setEnabled(false);
		}

		// The context must be set before the path check uses it.
		SdCardStorage.setContext(getApplicationContext());
		StorageHelper.setContext(getApplicationContext());
		SdCardStorage.validateSdCardPath();

		// Sync path setting
		syncSyncPathSetting();

		// Migrate consent version
		migrateConsentVersion();

		// mkdirs
		// This must stay after migrateConsentVersion, whose test for an existing zip_encoding
		// would otherwise always see the UTF-8 written here.
		initialize();

		// ZIP encoding
		setDefaultZipEncoding();

		// Delete history.db
		deleteDatabase("history.db");

		BackupUtils.resetPrefsOnCloudChange(getApplicationContext());

		// 通知チャネルを指定（Android 8.0 以降）
		if (26 <= Build.VERSION.SDK_INT) {
			NotificationManager nm =
					(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

			// These IDs must match the ones used when notifications are posted.
			String channelIdDefault = "channel_id_default";
			String channelIdService = "channel_id_service";

			// 通常
			NotificationChannel notificationChannel = new NotificationChannel(channelIdDefault,
					getString(R.string.notification_channel_default),
					NotificationManager.IMPORTANCE_LOW);
			nm.createNotificationChannel(notificationChannel);

			// サービス
			notificationChannel = new NotificationChannel(channelIdService,
					getString(R.string.notification_channel_service),
					NotificationManager.IMPORTANCE_MIN);
			nm.createNotificationChannel(notificationChannel);
		}
	}

	/**
	 * Makes the data directory of each storage there is now (one may have been mounted since the
	 * start) and starts the feature phone's data detection; the v3 menus call it before they look
	 * for backups.
	 */
	public static void initialize() {
		for (int storageId : BackupUtils.getStorageDirs().keySet()) {
			BackupUtils.getJsbackupDataDir(storageId).mkdirs();
		}
		instance.startService(new Intent(instance, FomaDataDetectIntentService.class));
	}

	private void setDefaultZipEncoding() {
		SharedPreferences sp = ContextUtils.getDefaultPrefs(this);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("zip_encoding", "UTF-8");
		// commit() is synchronous; a failed write throws and aborts start-up.
		if (!editor.commit()) {
			throw new PreferenceCommitFailedException();
		}
	}

	private void migrateConsentVersion() {
		SharedPreferences sp = ContextUtils.getDefaultPrefs(this);
		SharedPreferences.Editor editor = sp.edit();
		// No consent code but an existing zip_encoding means the preferences predate the consent
		// code, so the previous encoding is kept under old_zip_encoding. Once the code below is
		// written, this branch never runs again.
		if (!sp.contains("pref_consent_version_code")
				&& sp.contains("zip_encoding")) {
			// 同意バージョンが未保存で zip_encoding が既にある場合、その値を old_zip_encoding に保存する
			editor.putString("old_zip_encoding", sp.getString("zip_encoding", ""));
			if (!editor.commit()) {
				throw new PreferenceCommitFailedException();
			}

		}

		// This is written on every launch and overwrites any stored code.
		editor.putInt("pref_consent_version_code", 151);
		if (!editor.commit()) {
			throw new PreferenceCommitFailedException();
		}
	}

	/**
	 * 同期先ディレクトリ設定の同期
	 */
    private void syncSyncPathSetting() {
		// Only the first row is read. A missing provider, a null cursor, an empty path or a
		// canonical-path failure all leave the setting unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String localPath = null;
	        Cursor c = null;
	        Uri uri = null;
			try {
				ContentResolver cr = getContentResolver();
				if (cr == null)
					return;
	
				uri = JsBackupPcPrefProvider.getUriFor("sync_settings");
				c = cr.query(uri , null, null, null, null);
				if (c == null)
					return;
	
				if (c.moveToFirst())
					localPath = c.getString(c.getColumnIndex(WifiSchedule.syncPath.name));
			} finally {
				if (c != null)
					c.close();
			}
			
			if (TextUtils.isEmpty(localPath))
				return;
			
			String recommendedPath = null;
			try {
				// The canonical path resolves symlinks, e.g.
				// /storage/emulated/0/jsbackup/syncfolder, so a stored alias of the same folder is
				// still rewritten.
				recommendedPath = Environment.getExternalStorageDirectory().getCanonicalPath() + 
							"/jsbackup/syncfolder";
			} catch (IOException e) {
				return;
			}
			
			if (localPath.equals(recommendedPath))
				return;
			
			uri = JsBackupPcPrefProvider.getUriFor("syncpath_update");
			ContentValues values = new ContentValues();
			values.put("preferences_value_string",recommendedPath);
			getContentResolver().update(uri, values, null, null);
		}
	}

	/**
	 * Non-blocking; returns false while another caller holds the single permit.
	 */
	/**
	 * 簡単データ移行 (JS3) のバックアップ・復元として画面が動いているか。
	 */
	private static volatile boolean js3Mode;

	public static boolean isJs3Mode() {
		return js3Mode;
	}

	public static void setJs3Mode(boolean mode) {
		js3Mode = mode;
	}

	/**
	 * サービスから開かれたバックアップ結果の表示を終えます。サービスが動かす処理は簡単データ移行ではありません。
	 */
	public static void finishServiceSession() {
		js3Mode = false;
	}

	/**
	 * バックグラウンドで実行したバックアップの進捗表示を終えます。
	 */
	public static void endBackgroundBackup() {
		js3Mode = false;
	}

	/**
	 * バナー広告の取得要求を作成します。
	 */
	public static AdRequest newAdRequest() {
		return new AdRequest.Builder().build();
	}

	public static synchronized boolean tryLock() {
		return semaphore.tryAcquire();
	}

	/**
	 * Call this only after a successful tryLock. A release without a hold leaves two permits and
	 * throws an Error carrying the stack of the previous unlock.
	 */
	public static synchronized void unlock() {
		semaphore.release();
		if (semaphore.availablePermits() != 1) {
			throw new Error(Arrays.toString(lockOwnerTrace));
		}
		lockOwnerTrace = Thread.currentThread().getStackTrace();
	}
}
