/*
 * Defines the contract shared by a content provider and its callers: the authority, the content
 * URIs under it, query-parameter keys, result column names and integer result codes. Each URI is
 * derived from AUTHORITY_URI by appending path text, and nested holders extend their parent's
 * private CONTENT_URI. So a URI such as js_backup_cloud/download/v1 is built in two steps when the
 * classes load. Fixed endpoints return their static URI unchanged, while endpoints that need input
 * build a fresh URI per call by adding query parameters to that base. Web-API endpoints share the
 * result and status_code columns and codes 0 to 3 from BaseWebApiResult.
 */
package jp.co.milarix.backup.provider;

import android.net.Uri;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class JsBackupViewerContract {

	public static final String AUTHORITY = "jp.co.milarix.backup.provider.jsbackupviewerprovider";
    /**
     * Private base for all paths below; nested classes can read it because they are members of
     * this class.
     */
    private static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

	private JsBackupViewerContract() {
	}

	/**
	 * Exposes the token and devid columns at the preferences/v1 path.
	 */
	public static final class Preferences {
		
		public static final String COLUMN_TOKEN = "token";
		
		public static final String COLUMN_DEVID= "devid";
		
		/**
		 * Uri.withAppendedPath adds the text as an already-encoded path, so the slash is kept and
		 * "preferences/v1" becomes two path segments under the authority.
		 */
		private static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "preferences/v1");
		
		public static Uri getContentUri() {
			return CONTENT_URI;
		}
		
		private Preferences() {
		}
	}

	/**
	 * Serves the charge_id and device_id columns at the v1 path; Js3PreferencesV2 repeats both
	 * names at v2 and adds prov_device_id.
	 */
	@Deprecated
	public static final class Js3Preferences {

		public static final String COLUMN_CHARGE_ID = "charge_id";

		public static final String COLUMN_DEVICE_ID= "device_id";

		private static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "js3/preferences/v1");

		public static Uri getContentUri() {
			return CONTENT_URI;
		}

		private Js3Preferences() {
		}
	}

	public static final class Js3PreferencesV2 {

		public static final String COLUMN_CHARGE_ID = "charge_id";

		public static final String COLUMN_DEVICE_ID= "device_id";

		public static final String COLUMN_PROV_DEVICE_ID = "prov_device_id";

		private static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "js3/preferences/v2");

		public static Uri getContentUri() {
			return CONTENT_URI;
		}

		private Js3PreferencesV2() {
		}
	}
	
	/**
	 * Implementing classes inherit these implicitly public static final constants, so a caller can
	 * compare a cursor's result column against, for example, MetaList.RESULT_SUCCESS. RESULT_FIRST
	 * is the first value left free for endpoint-specific failures. Code 3 therefore means
	 * different things depending on which URI was queried.
	 */
	protected interface BaseWebApiResult {
		public static final String COLUMN_RESULT = "result";

		public static final String COLUMN_STATUS_CODE = "status_code";

		public static final int RESULT_SUCCESS = 0;

		public static final int RESULT_FAILED_IO_ERROR = 1;

		public static final int RESULT_FAILED_STATUS_CODE = 2;

		public static final int RESULT_FIRST = 3;
	}
	
	/**
	 * Holds the js_backup_cloud base path only; it has no getter, so callers reach it through the
	 * nested endpoint classes.
	 */
	public static final class JsBackupCloud {
		private static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "js_backup_cloud");

		private JsBackupCloud() {
		}
		
		public static final class MetaList implements BaseWebApiResult {
			
			public static final String COLUMN_BODY = "body";
			/**
			 * Declared as a literal 3, which equals the inherited RESULT_FIRST; for this endpoint
			 * code 3 means an account-deletion failure.
			 */
			public static final int RESULT_FAILED_DELETE_ACCOUNT = 3;
			
			private static final Uri CONTENT_URI = Uri.withAppendedPath(JsBackupCloud.CONTENT_URI, "meta_list/v1");
			
			public static Uri getContentUri() {
				return CONTENT_URI;
			}
			
			private MetaList() {
			}
		}
		
		public static final class ExistImage implements BaseWebApiResult {
			
			public static final String COLUMN_EXIST = "exist";
			
			public static final int RESULT_FAILED_DELETE_ACCOUNT = 3;
			
			private static final Uri CONTENT_URI = Uri.withAppendedPath(JsBackupCloud.CONTENT_URI, "exist_image/v1");
			
			public static Uri getContentUri() {
				return CONTENT_URI;
			}
			
			private ExistImage() {
			}
		}
		
		public static final class Delete implements BaseWebApiResult {
			
			public static final String BACKUP_MEDIA_FILE_ID = "backup_media_file_id";
			
			public static final int RESULT_FAILED_DELETE_ACCOUNT = 3;
			
			private static final Uri CONTENT_URI = Uri.withAppendedPath(JsBackupCloud.CONTENT_URI, "delete/v1");
			
			/**
			 * Builds a new URI on each call and leaves the static base unchanged. For example, id
			 * 42 gives .../js_backup_cloud/delete/v1?backup_media_file_id=42.
			 */
			public static Uri getContentUri(Long backupMediaFileId) {
				return CONTENT_URI.buildUpon()
						.appendQueryParameter(BACKUP_MEDIA_FILE_ID, String.valueOf(backupMediaFileId))
						.build();
			}
			
			private Delete() {
			}
		}
		
		public static final class Download implements BaseWebApiResult {
			
			/**
			 * Result column in the returned cursor. The three constants that follow are request
			 * query keys, not columns.
			 */
			public static final String COLUMN_DOWNLOAD_PATH = "download_path";
			
			// 以下、リクエストに必要なパラメータ
			
			public static final String CHARGE_ACCOUNT_ID = "charge_account_id";
			
			public static final String BACKUP_MEDIA_FILE = "backup_media_file";
			
			public static final String DEVICE_ID = "device_id";

			
			
			private static final Uri CONTENT_URI = Uri.withAppendedPath(JsBackupCloud.CONTENT_URI, "download/v1");
			
			/**
			 * Appends the file name, account id and device id in that order, and Uri.Builder
			 * encodes each value. For example, ("a.jpg", 7, "d1") gives
			 * download/v1?backup_media_file=a.jpg&charge_account_id=7&device_id=d1.
			 */
			public static Uri getContentUri(String fileName, long chargeAccountId, String sDevId) {
				return CONTENT_URI.buildUpon()
						.appendQueryParameter(BACKUP_MEDIA_FILE, fileName)
						.appendQueryParameter(CHARGE_ACCOUNT_ID, Long.toString(chargeAccountId))
						.appendQueryParameter(DEVICE_ID, sDevId)
						.build();
			}
			
			private Download() {
			}
		}
	}

	/**
	 * Groups delete and download endpoints under other_companies_cloud, which identify their
	 * target by a meta_file string rather than a numeric id.
	 */
	public static class OtherCompaniesCloud {
		private static final Uri CONTENT_URI = Uri.withAppendedPath(
				JsBackupViewerContract.AUTHORITY_URI, "other_companies_cloud");

		private OtherCompaniesCloud() {
		}

		public static final class Delete implements BaseWebApiResult {

			/**
			 * Aliases RESULT_FIRST instead of repeating the literal, so it keeps the same value if
			 * RESULT_FIRST changes.
			 */
			public static final int RESULT_FAILED_OTHER = RESULT_FIRST;

			public static final String META_FILE = "meta_file";

			private static final Uri CONTENT_URI = Uri.withAppendedPath(
					JsBackupViewerContract.OtherCompaniesCloud.CONTENT_URI, "delete/v1");

			public static Uri getContentUri(String metaFile) {
				return CONTENT_URI.buildUpon()
						.appendQueryParameter(META_FILE, metaFile)
						.build();
			}

			private Delete() {
			}
		}

		public static final class Download implements BaseWebApiResult {

			public static final int RESULT_FAILED_OTHER = RESULT_FIRST;

			public static final String COLUMN_DOWNLOAD_PATH = "download_path";

			public static final String DEVICE_ID = "device_id";

			public static final String META_FILE = "meta_file";

			// ダウンロード用のコンテンツプロバイダ URI
			private static final Uri CONTENT_URI = Uri.withAppendedPath(
					JsBackupViewerContract.OtherCompaniesCloud.CONTENT_URI, "download/v1");

			/**
			 * Adds meta_file then device_id; a value passed as a Java null is handed to
			 * appendQueryParameter unchanged.
			 */
			public static Uri getContentUri(String metaFile, String sDevId) {
				return CONTENT_URI.buildUpon()
						.appendQueryParameter(META_FILE, metaFile)
						.appendQueryParameter(DEVICE_ID, sDevId)
						.build();
			}

			private Download() {
			}
		}
	}

	public static final class CloudManagementServer {
		private static final Uri CONTENT_URI = Uri.withAppendedPath(
				JsBackupViewerContract.AUTHORITY_URI, "cloud_management_server");

		private CloudManagementServer() {
		}

		/**
		 * The returned meta_data column holds the list. The RESULT_TYPE_* values below select how
		 * much of it is returned.
		 */
		public static final class MetaList implements BaseWebApiResult {

			/**
			 * このクラスからコンテンツURIを生成する際に使用可能な {@link ResultType}。
			 */
			public static final String RESULT_TYPE = "result_type";

			/**
			 * このコンテンツプロバイダでサービスIDを指定する際に使用するクエリパラメータ。
			 */
			public static final String SERVICE_ID = "service_id";

			public static final String COLUMN_META_DATA = "meta_data";

			/**
			 * すべての情報を返却するように指示する場合に指定する値。
			 */
			public static final int RESULT_TYPE_FULL = 0;

			/**
			 * データリストのみを返却するように指示する場合に指定する値。
			 */
			public static final int RESULT_TYPE_ONLY_DATA_LIST = 1;

			/**
			 * ファイルリストのみを返却するように指示する場合に指定する値。
			 */
			public static final int RESULT_TYPE_ONLY_FILE_LIST = 2;

			private static final Uri CONTENT_URI = Uri.withAppendedPath(
					JsBackupViewerContract.CloudManagementServer.CONTENT_URI, "meta_list/v1");

			/**
			 * Retention is SOURCE, so the annotation is discarded at compile time. It declares no
			 * members and only marks which int parameters expect a RESULT_TYPE_* value.
			 */
			@Retention(RetentionPolicy.SOURCE)
			public @interface ResultType {
			}

			/**
			 * Puts service_id before result_type. For example, (5, RESULT_TYPE_ONLY_FILE_LIST)
			 * gives meta_list/v1?service_id=5&result_type=2.
			 */
			public static Uri getContentUri(long baseServiceId, @ResultType int resultType) {
				return CONTENT_URI.buildUpon()
						.appendQueryParameter(SERVICE_ID, Long.toString(baseServiceId))
						.appendQueryParameter(RESULT_TYPE, Integer.toString(resultType))
						.build();
			}

			/**
			 * Same as the two-argument overload but without service_id, so only result_type is
			 * sent.
			 */
			public static Uri getContentUri(@ResultType int resultType) {
				return CONTENT_URI.buildUpon()
						.appendQueryParameter(RESULT_TYPE, Integer.toString(resultType))
						.build();
			}

			private MetaList() {
			}
		}

		/**
		 * Fixed URI with no parameters; only the shared result codes apply.
		 */
		public static final class ThumbnailUpload implements BaseWebApiResult {

			private static final Uri CONTENT_URI = Uri.withAppendedPath(
					JsBackupViewerContract.CloudManagementServer.CONTENT_URI, "thumbnail_upload/v1");

			public static Uri getContentUri() {
				return CONTENT_URI;
			}

			private ThumbnailUpload() {
			}
		}

		/**
		 * Returns the auth_preference_list and credentials columns. Note that 0 requests a token
		 * refresh and 1 skips it.
		 */
		public static final class AuthPrefs implements BaseWebApiResult {

			/**
			 * このクラスからコンテンツURIを生成する際に使用可能な {@link RefreshFlg}。
			 */
			public static final String REFRESH_FLG = "refresh_flg";

			public static final String COLUMN_AUTH_PREFERENCE_LIST = "auth_preference_list";

			public static final String COLUMN_CREDENTIALS = "credentials";

			/**
			 * このサービスのトークンをリフレッシュさせる場合に指定する値。
			 */
			public static final int REFRESH_FLG_EXECUTION = 0;

			/**
			 * このサービスのトークンをリフレッシュしないように指示する場合に指定する値。
			 */
			public static final int REFRESH_FLG_UNNECESSARY = 1;

			private static final Uri CONTENT_URI = Uri.withAppendedPath(
					JsBackupViewerContract.CloudManagementServer.CONTENT_URI, "auth_prefs/v1");

			@Retention(RetentionPolicy.SOURCE)
			public @interface RefreshFlg {
			}

			/**
			 * For example, REFRESH_FLG_UNNECESSARY gives auth_prefs/v1?refresh_flg=1.
			 */
			public static Uri getContentUri(@RefreshFlg int refreshFlg) {
				return CONTENT_URI.buildUpon()
						.appendQueryParameter(REFRESH_FLG, Integer.toString(refreshFlg))
						.build();
			}

			private AuthPrefs() {
			}
		}

		/**
		 * Fixed URI; code 3 is named RESULT_FAILED_OTHER here.
		 */
		public static final class CreateTaskJsbv implements BaseWebApiResult {

			public static final int RESULT_FAILED_OTHER = RESULT_FIRST;

			private static final Uri CONTENT_URI = Uri.withAppendedPath(
					JsBackupViewerContract.CloudManagementServer.CONTENT_URI, "create_task_jsbv/v1");

			public static Uri getContentUri() {
				return CONTENT_URI;
			}

			private CreateTaskJsbv() {
			}
		}

		/**
		 * Returns the account in the jsbv_account column; code 3 is named RESULT_FAILED_OTHER.
		 */
		public static final class AccountInfo implements BaseWebApiResult {

			public static final int RESULT_FAILED_OTHER = RESULT_FIRST;

			public static final String COLUMN_JSBV_ACCOUNT= "jsbv_account";

			private static final Uri CONTENT_URI = Uri.withAppendedPath(
					JsBackupViewerContract.CloudManagementServer.CONTENT_URI, "account_info/v1");

			public static Uri getContentUri() {
				return CONTENT_URI;
			}

			private AccountInfo() {
			}
		}

		public static final class ExistImage implements BaseWebApiResult {

			/**
			 * このコンテンツプロバイダでサービスIDを指定する際に使用するクエリパラメータ。
			 */
			public static final String SERVICE_ID = "service_id";

			public static final String COLUMN_EXIST = "exist";

			private static final Uri CONTENT_URI = Uri.withAppendedPath(
					JsBackupViewerContract.CloudManagementServer.CONTENT_URI, "exist_image/v1");

			/**
			 * Adds service_id, for example 9 gives exist_image/v1?service_id=9; the no-argument
			 * overload sends the bare path.
			 */
			public static Uri getContentUri(long baseServiceId) {
				return CONTENT_URI.buildUpon()
						.appendQueryParameter(SERVICE_ID, Long.toString(baseServiceId))
						.build();
			}

			public static Uri getContentUri() {
				return CONTENT_URI;
			}

			private ExistImage() {
			}
		}

		/**
		 * Identifies the media to delete by a meta_file value sent as a query parameter.
		 */
		public static final class MediaDelete implements BaseWebApiResult {

			public static final int RESULT_FAILED_OTHER = RESULT_FIRST;

			public static final String META_FILE = "meta_file";

			private static final Uri CONTENT_URI = Uri.withAppendedPath(
					JsBackupViewerContract.CloudManagementServer.CONTENT_URI, "media_delete/v1");

			public static Uri getContentUri(String metaFile) {
				return CONTENT_URI.buildUpon()
						.appendQueryParameter(META_FILE, metaFile)
						.build();
			}

			private MediaDelete() {
			}
		}
	}

	/**
	 * Base for internal_db paths. Its LastBackupInfo does not implement BaseWebApiResult, so its
	 * 0/1 codes are separate from the web-API result codes.
	 */
	public static final class InternalDb {
		private static final Uri CONTENT_URI = Uri.withAppendedPath(JsBackupViewerContract.AUTHORITY_URI, "internal_db");

		private InternalDb() {
		}

		public static final class LastBackupInfo {

			/**
			 * The result column holds RESULT_BACKUP_RESULT_SUCCESS (0) or
			 * RESULT_BACKUP_RESULT_FAILURE (1).
			 */
			public static final String COLUMN_LAST_BACKUP_RESULT = "last_backup_result";

			public static final String COLUMN_LAST_BACKUP_TIME = "last_backup_time";

			public static final int RESULT_BACKUP_RESULT_SUCCESS = 0;
			public static final int RESULT_BACKUP_RESULT_FAILURE = 1;

			private static final Uri CONTENT_URI = Uri.withAppendedPath(InternalDb.CONTENT_URI, "last_backup_info/v1");

			public static Uri getContentUri() {
				return CONTENT_URI;
			}

			private LastBackupInfo() {
			}
		}
	}

	/**
	 * Mirrors InternalDb with identical column names and codes. Only the js3_internal_db base path
	 * differs, so the base URI alone decides which store is read.
	 */
	public static final class Js3InternalDb {
		private static final Uri CONTENT_URI = Uri.withAppendedPath(JsBackupViewerContract.AUTHORITY_URI, "js3_internal_db");

		private Js3InternalDb() {
		}

		public static final class LastBackupInfo {

			public static final String COLUMN_LAST_BACKUP_RESULT = "last_backup_result";

			public static final String COLUMN_LAST_BACKUP_TIME = "last_backup_time";

			public static final int RESULT_BACKUP_RESULT_SUCCESS = 0;
			public static final int RESULT_BACKUP_RESULT_FAILURE = 1;

			private static final Uri CONTENT_URI = Uri.withAppendedPath(Js3InternalDb.CONTENT_URI, "last_backup_info/v1");

			public static Uri getContentUri() {
				return CONTENT_URI;
			}

			private LastBackupInfo() {
			}
		}
	}
}
