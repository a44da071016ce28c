/*
 * Supplies the permission-name arrays that each feature must hold before it runs: SMS/MMS setup,
 * backup and restore, general app use, background-location upload and storage upload. The static
 * initializer picks one Impl once, at class load, from the running API level, and every public
 * method forwards to it. Below API 23 (M), where the platform grants permissions at install time
 * rather than at runtime, every method returns an empty array, so callers have nothing to request.
 * From API 23 on, each method returns a fixed array held in a field of the single ImplMarshmallow
 * instance.
 */
package jp.co.milarix.backup.util;

import android.Manifest;
import android.os.Build;

/**
 * バックアップのPermissionを管理するUtil
 *
 */
class JsBackupRuntimePermissions {
    /**
     * Flat catalogue of permission names grouped by the data area they concern, including several
     * launcher-specific settings permissions; the per-feature lists in ImplMarshmallow are
     * separate arrays and are not built from it.
     */
    private static final String[] ALL = new String[]{
	// App
	Manifest.permission.CAMERA,
	Manifest.permission.VIBRATE,
	Manifest.permission.FLASHLIGHT,
	Manifest.permission.GET_TASKS,
	Manifest.permission.WAKE_LOCK,
	
	// accounts
	Manifest.permission.READ_CONTACTS,
	Manifest.permission.WRITE_CONTACTS,
	Manifest.permission.READ_CALL_LOG,
	Manifest.permission.WRITE_CALL_LOG,
	
	// SDカード
	Manifest.permission.WRITE_EXTERNAL_STORAGE,
	
	// SMS
	Manifest.permission.READ_SMS,
	"android.permission.WRITE_SMS",
	"android.permission.READ_MMS",
	"android.permission.WRITE_MMS",
	
	// Browser
	"com.android.browser.permission.READ_HISTORY_BOOKMARKS",
	"com.android.browser.permission.WRITE_HISTORY_BOOKMARKS",
	
	// Launcher/DeskTopの整列
	"com.android.launcher.permission.READ_SETTINGS",
	"com.android.launcher.permission.WRITE_SETTINGS",
	
	// 辞書
	"android.permission.READ_USER_DICTIONARY",
	"android.permission.WRITE_USER_DICTIONARY",
	
	// スケジュール
	Manifest.permission.READ_CALENDAR,
	Manifest.permission.WRITE_CALENDAR,
	
	// 画面
	Manifest.permission.WRITE_SETTINGS,
	"android.permission.READ_SETTINGS",
	"android.permission.READ_SECURE_SETTINGS",
	"com.android.alarm.permission.SET_ALARM",
	
	// Googleアカウント
	Manifest.permission.GET_ACCOUNTS,
	
	// ネットワーク
	Manifest.permission.ACCESS_NETWORK_STATE,
	Manifest.permission.INTERNET,
	
	// ログ
	Manifest.permission.READ_LOGS,
	
	// アカウント同期
	Manifest.permission.READ_SYNC_SETTINGS,
	
	// ホーム画面
	"jp.co.sharp.android.home.permission.READ_SETTINGS",
	"jp.co.sharp.android.home.permission.WRITE_SETTINGS",
	
	// LGE
	"com.lge.launcher.permission.READ_SETTINGS",
	"com.lge.launcher.permission.WRITE_SETTINGS",
	
	// Fjts
	"com.fujitsu.mobile_phone.home.permission.READ_SETTINGS",
	"com.fujitsu.mobile_phone.home.permission.WRITE_SETTINGS",
	
	// Google
	"com.google.android.googleapps.permission.GOOGLE_AUTH",
	"android.permission.MANAGE_ACCOUNTS",
	"android.permission.USE_CREDENTIALS",
	"com.google.android.googleapps.permission.GOOGLE_AUTH.writely",
	
	// LGE
	"com.lge.launcher2.permission.READ_SETTINGS",
	"com.lge.launcher2.permission.WRITE_SETTINGS",
	
	// パナソニック
	"com.panasonic.mobile.simplehome.permission.READ_SETTINGS",
	"com.panasonic.mobile.simplehome.permission.WRITE_SETTINGS",
	"com.panasonic.mobile.speedselectorhome.permission.READ_SETTINGS",
	"com.panasonic.mobile.speedselectorhome.permission.WRITE_SETTINGS",
	
	// Misc
	Manifest.permission.ACCESS_WIFI_STATE,
	Manifest.permission.READ_PHONE_STATE,
	Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
	Manifest.permission.CHANGE_NETWORK_STATE,
	Manifest.permission.READ_EXTERNAL_STORAGE,
	Manifest.permission.RECEIVE_BOOT_COMPLETED,
	Manifest.permission.RECEIVE_SMS,

	// バックアップアプリ関連
	"jp.co.milarix.backup.MY_PROVIDER_PERMISSION",
	"com.android.vending.BILLING",
	"com.google.android.c2dm.permission.RECEIVE",
	"jp.co.milarix.backup.permission.C2D_MESSAGE",
	"android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
	Manifest.permission.ACCESS_FINE_LOCATION,
	Manifest.permission.ACCESS_COARSE_LOCATION,
	Manifest.permission.REQUEST_INSTALL_PACKAGES,
	    };
	/**
	 * Assigned once by the static block below, so the API-level check runs a single time per
	 * process, at class load.
	 */
	private static Impl IMPL;
	static {
		// SDK_INT below M (API 23) means the device has no runtime permission requests, so the
		// empty-array implementation is chosen.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			IMPL = new ImplBase();
		} else {
			IMPL = new ImplMarshmallow();
		}
	}
	
	private JsBackupRuntimePermissions() {
	}
	
	/**
	 * SMS/MMS初期処理に必要なpermission
	 * 
	 * @return SMS/MMS初期処理に必要なpermission
	 */
	public static String[] initSmsMmsPermissions() {
		return IMPL.initSmsMmsPermissions();
	}
	
	/**
	 * バックアップ・復元処理に必要なpermission
	 * @return バックアップ・復元処理に必要なpermission
	 */
	public static String[] backupAndRestorePermissions() {
		return IMPL.backupAndRestorePermissions();
	}
	
	/**
	 * アプリ使用可能なpermission
	 * @return アプリ使用可能なpermission
	 */
	public static String[] permissions() {
		return IMPL.permissions();
	}
	/**
	 * アクセス権限確認(バックグラウンド位置情報権限 付与)
	 */
	public static String[] travelingUploadPermissions(){
		// Returns only background location on API 23 and later, and an empty array below it.
		return IMPL.travelingUploadPermissions();
	}
	/**
	 * アクセス権限確認(ストレージ権限 付与)
	 */
	public static String[] thumbnailUploadPermissions(){
		return IMPL.thumbnailUploadPermissions();
	}
	
	/**
	 * Strategy contract with one method per public accessor; each implementation returns a
	 * non-null array, empty when nothing needs requesting.
	 */
	private interface Impl {
		String[] initSmsMmsPermissions();
		String[] backupAndRestorePermissions();
		String[] permissions();
		String[] travelingUploadPermissions();
		String[] thumbnailUploadPermissions();
	}
	
	private static class ImplBase implements Impl {
		@Override
		public String[] initSmsMmsPermissions() {
			// A new zero-length array on every call, so a caller looping over the result requests
			// nothing and never receives null.
			return new String[0];
		}
		
		@Override
		public String[] backupAndRestorePermissions() {
			return new String[0];
		}
		
		@Override
		public String[] permissions() {
			return new String[0];
		}
		@Override
		public String[] travelingUploadPermissions(){
			return new String[0];
		}
		@Override
		public String[] thumbnailUploadPermissions(){
			return new String[0];
		}
	}
	
	/**
	 * Keeps each list as an instance field and returns that same array object on every call, so a
	 * caller that writes into a returned array changes what every later caller gets.
	 */
	private static class ImplMarshmallow implements Impl {
		private final String[] INIT_SMS_MMS_PERMISSIONS = new String[]{
			Manifest.permission.READ_SMS,
			Manifest.permission.RECEIVE_SMS,
			"android.permission.WRITE_SMS"
		};

		/**
		 * Superset of INIT_SMS_MMS_PERMISSIONS: the same three SMS entries come first, followed by
		 * camera, calendar, storage, accounts, contacts, call log and phone state, 14 names in
		 * all.
		 */
		private final String[] BACKUP_AND_RESTORE_PERMISSIONS = new String[] {
			// SMS
			Manifest.permission.READ_SMS,
			Manifest.permission.RECEIVE_SMS,
			"android.permission.WRITE_SMS",

			// MEDIA
			Manifest.permission.CAMERA,
			Manifest.permission.READ_CALENDAR,
			Manifest.permission.WRITE_CALENDAR,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			
			// accounts/contacts
			Manifest.permission.GET_ACCOUNTS,
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_CONTACTS,
			Manifest.permission.READ_CALL_LOG,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_CALL_LOG
		};
		/**
		 * Only the two external storage entries, both also present in
		 * BACKUP_AND_RESTORE_PERMISSIONS.
		 */
		private final String[] THUMBNAIL_UPLOAD_PERMISSIONS = new String[] {
				// ストレージ
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
		};
		/**
		 * The 14 backup-and-restore names in the same order, plus fine and coarse location, 16 in
		 * all.
		 */
		private final String[] PERMISSIONS = new String[]{
				// SMS
				Manifest.permission.READ_SMS,
				Manifest.permission.RECEIVE_SMS,
				"android.permission.WRITE_SMS",

				// MEDIA
				Manifest.permission.CAMERA,
				Manifest.permission.READ_CALENDAR,
				Manifest.permission.WRITE_CALENDAR,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,

				// accounts/contacts
				Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.READ_CALL_LOG,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_CALL_LOG,
				
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION,
		    };
		/**
		 * Background location alone; fine and coarse location are listed in PERMISSIONS instead.
		 */
		private final String[] TRAVELING_UPLOAD_PERMISSIONS = new String[] {
				// 位置情報
				Manifest.permission.ACCESS_BACKGROUND_LOCATION,
		};

		@Override
		public String[] initSmsMmsPermissions() {
			return INIT_SMS_MMS_PERMISSIONS;
		}

		@Override
		public String[] backupAndRestorePermissions() {
			return BACKUP_AND_RESTORE_PERMISSIONS;
		}

		@Override
		public String[] permissions() {
			return PERMISSIONS;
		}
		@Override
		public String[] thumbnailUploadPermissions() {
			return THUMBNAIL_UPLOAD_PERMISSIONS;
		}

		@Override
		public String[] travelingUploadPermissions() {
			return TRAVELING_UPLOAD_PERMISSIONS;
		}
	}
}
