/*
 * Maps a numeric storage ID to its cloud service through the credential map from
 * JsCloudClient.getExtCredentials(), which is keyed by the ID's decimal string. The service-type
 * string stored there ("com.dropbox", "com.google.drive", "com.sugarsync", "com.databox") then
 * selects labels, account names, quota rules and the CloudFile subclass. An ID with no credential
 * gives an empty service type, so most lookups fall back to an empty string. The class also reads
 * and writes the device ID and token in the default shared preferences, and asks JsCloudClient
 * whether a storage holds any metadata.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.dropbox.results.AccountResult;
import jp.co.milarix.backup.api.jscloud.CredentialInfo;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.MetaData;
import jp.co.milarix.backup.api.jscloud.MetaFile;
import jp.co.milarix.backup.cloudapi.CloudFile;
import jp.co.milarix.backup.cloudapi.CloudSpaceInfo;
import jp.co.milarix.backup.cloudapi.datasavebox.DBoxFile;
import jp.co.milarix.backup.cloudapi.dropbox.DropboxCloudApi2;
import jp.co.milarix.backup.cloudapi.dropbox.DropboxFile2;
import jp.co.milarix.backup.cloudapi.google.GoogleDriveFile;
import jp.co.milarix.backup.cloudapi.sugarsync.SugarSyncFile;
import jp.co.milarix.backup.dao.BackupCloudStoragePriorityDao;
import jp.co.milarix.backup.dto.BackupCloudStoragePriorityDto;
import jp.co.milarix.common.CollectionUtils;
import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.common.StringUtils;

/**
 * クラウドストレージ関連の汎用処理をまとめたクラス。
 *
 */
public class CloudServiceUtil {

	/**
	 * ストレージの種類のラベルを取得する。
	 * @param storageId ストレージID
	 * @param context コンテキスト
	 * @param isBackup バックアップ関連ならtrue、復元関連ならfalse
	 * @return サービスがわからなければ空文字。わかれば対応する名前。
	 */
	public static String getStorageLabel(final long storageId, final Context context, final boolean isBackup) {
		// Stays empty when no credential exists for the ID, so no branch below matches and the
		// method returns "".
		String serviceType = "";
		CredentialInfo credentialInfo = JsCloudClient.getExtCredentials().get(String.valueOf(storageId));
		if (credentialInfo != null) {
			serviceType = credentialInfo.serviceType;
		}
		if ("com.dropbox".equals(serviceType)) {
			return context.getString(R.string.label_storage_type_dropbox);
		} else if ("com.google.drive".equals(serviceType)) {
			return context.getString(R.string.label_storage_type_google);
		} else if ("com.sugarsync".equals(serviceType)) {
			return context.getString(R.string.label_storage_type_sugarsync);
		} else if ("com.databox".equals(serviceType)) {
			// Only the data save box label depends on the caller: backup screens get the format
			// label and restore screens get the other one.
			if (isBackup) {
				return context.getString(R.string.label_storage_type_data_save_box_jsbackup_format);
			} else {
				return context.getString(R.string.label_dbox_docomo);
			}
		}
		return "";
	}

	/**
	 * サービス種別を取得する。
	 * @param storageId ストレージID
	 * @return 対応するサービス種別。対応するサービスがなければ空文字。
	 */
	public static String getServiceType(long storageId) {
		CredentialInfo credentialInfo = JsCloudClient.getExtCredentials().get(String.valueOf(storageId));
		if (credentialInfo != null) {
			return credentialInfo.serviceType;
		}
		return "";
	}

	/**
	 * アカウント名を取得する。
	 * @param storageId ストレージID
	 * @param context context
	 * @return 対応するサービスのアカウント名。取得できなかった場合は、nullを返す。
	 */
	public static String getAccountName(long storageId, Context context) {
		final String storageIdString = String.valueOf(storageId);
		String serviceType = "";
		Map<String, CredentialInfo> credentials = JsCloudClient.getExtCredentials();
		CredentialInfo credentialInfo = credentials.get(storageIdString);
		if (credentialInfo != null) {
			serviceType = credentialInfo.serviceType;
		}
		// The credential field is parsed as a JSON object of strings, and only its "accessToken"
		// entry is used, by the Dropbox branch alone.
		Map<String, String> authParams = credentialInfo == null ? null : GsonUtil.fromJson(credentialInfo.credential, new TypeToken<Map<String, String>>() {}.getType());
		String token = authParams != null ? authParams.get("accessToken") : null;
		try {
			if ("com.dropbox".equals(serviceType)) {
				DropboxCloudApi2 dropboxCloudApi = new DropboxCloudApi2(context, storageId);
				dropboxCloudApi.setToken(token);
				// Any result code other than 200 gives null, and an exception anywhere in the try
				// also ends in null through the empty catch below.
				AccountResult result = dropboxCloudApi.accountInfo();
				if (result.getResultCode() == 200) {
					return result.getPayload().getName().getDisplayName();
				}
				return null;
			} else if ("com.google.drive".equals(serviceType)) {
				// This reads the same entry again from the same map, so it equals credentialInfo;
				// the Google Drive, SugarSync and fallback branches return its stored accountName
				// without a network call.
				CredentialInfo info = credentials.get(storageIdString);
				if (info != null) {
					return info.accountName;
				}
				return "";
			} else if ("com.sugarsync".equals(serviceType)) {
				CredentialInfo info = credentials.get(storageIdString);
				if (info != null) {
					return info.accountName;
				}
				return "";
			} else if ("com.databox".equals(serviceType)) {
				// 特になし
				return "";
			}
			// Reached for unknown service types, including an ID with no credential; in that case
			// info is null and "" is returned.
			CredentialInfo info = credentials.get(storageIdString);
			if (info != null) {
				return info.accountName;
			}
			return "";
		} catch (Exception e) {}
		return null;
	}

	/**
	 * 指定コンテキストでのdataSaveBoxストレージ１個かどうか。
	 * @param context コンテキスト
	 * @param db データーベース
	 * @return dataSaveBoxストレージ１個ならtrue
	 */
	public static boolean isSingleDataboxAccount(Context context, SQLiteDatabase db) throws MultiCloudUtil2.FailedToGetAuthPrefsException {
		// Starts as true, so a storage list with no data save box entry counts as single.
		boolean singleDataSaveBox = true;
		// Runs before the credential map is read; a FailedToGetAuthPrefsException is not caught
		// here and reaches the caller.
		MultiCloudUtil2.fetchAuthPreferences(context, false);
	    Map<String, CredentialInfo> storageList = JsCloudClient.getExtCredentials();
	    
	    int dataSaveBoxCount = 0;
		// Walks the storages in priority order, skipping entries that have no credential or belong
		// to another service type.
		for (BackupCloudStoragePriorityDto cloudState : BackupCloudStoragePriorityDao.queryOrderByPriority(db)) {
    		CredentialInfo credentialInfo = storageList.get(String.valueOf(cloudState.serviceId));
    		if (credentialInfo != null && StringUtils.isEqual(credentialInfo.serviceType, "com.databox")) {
        		dataSaveBoxCount++;
        		String deviceId = BackupUtils.getBoxDeviceId(context);
        		// A data save box whose account name differs from this device's box ID ends the
        		// scan with false, even when it is the first one found. For example, priorities
        		// [dropbox, databox(account = device ID)] give count 1 and true, while a second
        		// matching databox row gives false at count 2.
        		if (!StringUtils.isEqual(credentialInfo.accountName, deviceId)) {
        			singleDataSaveBox = false;
        			break;
        		}
        		if (dataSaveBoxCount >= 2) {
        			singleDataSaveBox = false;
        			break;
        		}
    		}
    	}
		return singleDataSaveBox;
	}

	/**
	 * 残り容量を取得する（ｄBOXだけ特別）
	 * @param context context
	 * @param storageId targetストレージID
	 * @return 残り容量。取得できなければnull
	 */
	public static Long getRemainingQuota(Context context, long storageId) {
		CloudSpaceInfo cloudSpaceInfo = MultiCloudUtil2.getCloudSpaceInfo(context, storageId);
		if (cloudSpaceInfo == null) {
			return null;
		}
		String serviceType = CloudServiceUtil.getServiceType(storageId);
        boolean isBox = "com.databox".equals(serviceType);
        if (isBox) {
        	// Data save box keeps a fixed 1 GiB (1,073,741,824 bytes) in reserve, so 3 GiB
        	// available gives 2,147,483,648; anything under 1 GiB available gives a negative
        	// result.
        	return cloudSpaceInfo.getAvailableBytes() - 1 * 1024 * 1024 * 1024;
        } else {
        	// Other services count only up to 80% of the total: total 10,000,000,000 and used
        	// 7,000,000,000 give 8,000,000,000 − 7,000,000,000 = 1,000,000,000. The cast drops any
        	// fraction before the subtraction.
        	return (long) (cloudSpaceInfo.getTotalBytes() * 0.8) - cloudSpaceInfo.getUsedBytes();
        }
	}

	/**
	 * CloudFileを生成する。
	 * @param serviceType サービス種類
	 * @param fileInfo ファイル情報
	 * @return CloudFile
	 */
	public static CloudFile createCloudFile(String serviceType, MetaFile fileInfo) {
        CloudFile cloudFile;
        // serviceType must be non-null because equals is called on it, and any value outside the
        // four known types throws IllegalArgumentException. Each constructor takes the MetaFile
        // fields in its own order, and Google Drive also receives metaData3.
        if (serviceType.equals("com.dropbox")) {
        	cloudFile = new DropboxFile2(fileInfo.fileName, fileInfo.productionDate, false, fileInfo.fileSize, fileInfo.cloudPath);
        } else if (serviceType.equals("com.google.drive")) {
        	cloudFile = new GoogleDriveFile(fileInfo.metaData3, fileInfo.fileName, fileInfo.productionDate, fileInfo.fileSize, fileInfo.cloudPath);
        } else if (serviceType.equals("com.sugarsync")) {
        	cloudFile = new SugarSyncFile(fileInfo.cloudPath, fileInfo.fileName, fileInfo.productionDate, fileInfo.fileSize, false);
        } else if (serviceType.equals("com.databox")) {
        	cloudFile = new DBoxFile(fileInfo.fileName, fileInfo.productionDate, false, fileInfo.fileSize, fileInfo.cloudPath);
        } else {
        	throw new IllegalArgumentException("illegal serviceType=" + serviceType);
        }
        return cloudFile;
	}

	private static final String PREF_DEVID = "devid";
	
	private static final String PREF_TOKEN = "token";
	
	/**
	 * 保存されているデバイスIDを取得する。
	 * @param context コンテキスト
	 * @return デバイスID。保存されていなければnull
	 */
	public static String getDeviceId(final Context context) {
		// Returns null until saveDeviceCredentials has stored a value.
		final SharedPreferences prefs = ContextUtils.getDefaultPrefs(context);
		return prefs.getString(PREF_DEVID, null);
	}
	
	/**
	 * デバイスIDとトークンを保存する。
	 * @param context コンテキスト
	 * @param deviceId デバイスID
	 * @param token トークン
	 * @throws PreferenceCommitFailedException 保存に失敗した場合
	 */
	public static void saveDeviceCredentials(final Context context, final String deviceId, final String token) {
		final SharedPreferences prefs = ContextUtils.getDefaultPrefs(context);
		// Both keys go into one edit and commit() writes synchronously, so the ID and token are
		// stored together or the method throws.
		final boolean commited = prefs
				.edit()
				.putString(PREF_DEVID, deviceId)
				.putString(PREF_TOKEN, token)
			.commit();
		if (!commited) {
			throw new PreferenceCommitFailedException();
		}
	}

	/**
	 * クラウドストレージ(JSクラウド)にメタデータが存在するかチェック
	 * @param context コンテキスト
	 * @param storageId targetストレージID
	 * @return メタデータが存在する場合true,しない場合false
	 */
	public static boolean hasMetaData(Context context, long storageId) {
		JsCloudClient jsCloudClient = new JsCloudClient(context);
		// A null result, or empty data and file lists, gives false; if either list is non-empty,
		// the result is true.
		MetaData metaData = jsCloudClient.getMetaList(storageId, 0);
		if (metaData != null) {
			if (CollectionUtils.isNotEmpty(metaData.dataList)
					|| CollectionUtils.isNotEmpty(metaData.fileList)) {
				return true;
			}
		}
		return false;
	}

}
