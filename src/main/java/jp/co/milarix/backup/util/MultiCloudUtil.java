/*
 * Static helpers that answer questions about cloud storage services keyed by a numeric service ID.
 * Several of them look the ID up, as a decimal string, in the credential map from
 * JsCloudClient.getExtCredentials and branch on its serviceType string. Others compute uploadable
 * space from MultiCloudUtil2's space info, turn a MetaFile into the matching CloudFile subclass,
 * keep the devid and token in the app preferences, and ask the cloud management server whether
 * metadata exists. availableDBox refreshes the credentials through
 * MultiCloudUtil2.fetchAuthPreferences before reading them; the other lookups use whatever the map
 * currently holds.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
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
import jp.co.milarix.backup.dto.BackupCloudStoragePriorityDto;
import jp.co.milarix.backup.repository.BackupCloudStoragePriorityRepository;
import jp.co.milarix.common.CollectionUtils;
import jp.co.milarix.util.StringUtil;
import jp.co.milarix.util.Util;

public class MultiCloudUtil {

	private static final String TAG = MultiCloudUtil.class.getSimpleName();

	/**
	 * Preference keys under which saveCloudManagementServerAuthorization stores the issued values
	 * and getDevid reads them back.
	 */
	public static final String KEY_DEVID = "devid";
	public static final String KEY_TOKEN = "token";

	public static final int DBOX_MULTI_NO_EQUIVALENT = 0;
	public static final int DBOX_MULTI_ACCOUNT = 1;
	public static final int DBOX_MULTI_DEVICE = 2;
	public static final int DBOX_OLD_ACCOUNT = 3;

	/**
	 * サービス名を取得する。
	 *
	 * @param serviceId サービスID
	 * @param context
	 * @param js3       バックアップ形式設定が js3 形式の場合は true
	 * @return サービス名
	 */
	public static String getServiceName(long serviceId, Context context, boolean js3) {
		Map<String, CredentialInfo> credentials = JsCloudClient.getExtCredentials();
		CredentialInfo credential = credentials.get(String.valueOf(serviceId));
		// A missing credential becomes an empty type, which matches no branch, so an unknown ID
		// yields an empty name.
		String serviceType = credential != null ? credential.serviceType : "";
		if ("com.dropbox".equals(serviceType)) {
			return context.getString(R.string.label_storage_type_dropbox);
		} else if ("com.google.drive".equals(serviceType)) {
			return context.getString(R.string.label_storage_type_google);
		} else if ("com.sugarsync".equals(serviceType)) {
			return context.getString(R.string.label_storage_type_sugarsync);
		} else if ("com.databox".equals(serviceType)) {
			// Data save box is the only service whose label depends on the backup format flag.
			if (js3) {
				return context.getString(R.string.label_storage_type_data_save_box_jsbackup_format);
			} else {
				return context.getString(R.string.label_dbox_docomo);
			}
		}
		return "";
	}

	/**
	 * サービスタイプを取得する。
	 *
	 * @param serviceId サービスID
	 * @return サービスタイプ
	 */
	public static String getServiceType(long serviceId) {
		Map<String, CredentialInfo> credentials = JsCloudClient.getExtCredentials();
		CredentialInfo credential = credentials.get(String.valueOf(serviceId));
		return credential != null ? credential.serviceType : "";
	}

	/**
	 * アカウント名を取得する。
	 *
	 * @param serviceId サービスID
	 * @param context
	 * @return アカウント名
	 */
	public static String getAccountName(long serviceId, Context context) {
		String serviceIdStr = String.valueOf(serviceId);
		Map<String, CredentialInfo> credentials = JsCloudClient.getExtCredentials();
		CredentialInfo credential = credentials.get(serviceIdStr);
		String serviceType = credential != null ? credential.serviceType : "";
		// json 形式 credential から accessToken 情報を取得する。
		Map<String, String> credentialJson =
				credential == null ? null : JsonUtil.fromJson(credential.credential,
						new TypeToken<Map<String, String>>() {
						}.getType());
		String accessToken = credentialJson != null ? credentialJson.get("accessToken") : null;

		try {
			// Only Dropbox makes a network call; the other services answer from the stored
			// credential. A non-200 result or an exception inside the try gives null, while data
			// save box and unknown IDs give an empty string.
			if ("com.dropbox".equals(serviceType)) {
				DropboxCloudApi2 api = new DropboxCloudApi2(context, serviceId);
				api.setToken(accessToken);
				AccountResult res = api.accountInfo();
				if (res.getResultCode() == 200) {
					return res.getPayload().getName().getDisplayName();
				} else {
					return null;
				}
			} else if ("com.google.drive".equals(serviceType)) {
				credential = credentials.get(serviceIdStr);
				return credential != null ? credential.accountName : "";
			} else if ("com.sugarsync".equals(serviceType)) {
				credential = credentials.get(serviceIdStr);
				return credential != null ? credential.accountName : "";
			} else if ("com.databox".equals(serviceType)) {
				return "";
			}
			credential = credentials.get(serviceIdStr);
			return credential != null ? credential.accountName : "";
		} catch (Exception error) {
			return null;
		}
	}


	/**
	 * dboxの制限に引っかかるかチェックする。<br/>
	 * 引っかかる場合、falseを返します。
	 *
	 * @param context
	 * @param db
	 * @return
	 * @throws MultiCloudUtil2.FailedToGetAuthPrefsException
	 */
	public static boolean availableDBox(Context context, SQLiteDatabase db)
			throws MultiCloudUtil2.FailedToGetAuthPrefsException {
		MultiCloudUtil2.fetchAuthPreferences(context, false);

		Map<String, CredentialInfo> accountManager = JsCloudClient.getExtCredentials();

		List<BackupCloudStoragePriorityDto> priorityDtoList = BackupCloudStoragePriorityRepository.listOrderByPriorityAsc(db);

		int count = 0;

		// Walks the priority rows in ascending order and counts only those whose credential is
		// data save box. It returns false as soon as one of them has an account name other than
		// this device's box ID, or when a second one is found. Example: rows dropbox, databox(own
		// ID), databox(own ID) give false at the second databox, and no databox rows give true.
		for (BackupCloudStoragePriorityDto priorityDto : priorityDtoList) {
			final CredentialInfo credentialInfo = accountManager.get(String.valueOf(priorityDto.serviceId));
			if (credentialInfo == null) {
				continue;
			}
			if (!StringUtil.equals(credentialInfo.serviceType, "com.databox")) {
				continue;
			}
			count += 1;

			if (!StringUtil.equals(credentialInfo.accountName,
					BackupUtils.getBoxDeviceId(context))) {
				return false;
			}
			if (2 <= count) {
				return false;
			}
		}
		return true;
	}

	/**
	 * アップロードできる残量を取得する。
	 *
	 * @param context
	 * @param serviceId
	 * @return
	 */
	public static Long getUploadableSize(Context context, long serviceId) {
		CloudSpaceInfo spaceInfo = MultiCloudUtil2.getCloudSpaceInfo(context, serviceId);
		if (spaceInfo == null) {
			return null;
		}
		String serviceType = getServiceType(serviceId);
		if ("com.databox".equals(serviceType)) {
			// Data save box keeps a 1 GiB margin: with 5 GiB available, the result is 4 GiB.
			return spaceInfo.getAvailableBytes() - (1024L * 1024L * 1024L);
		} else {
			// Other services may fill only 80% of their total space. Example: total 10,000,000,000
			// and used 3,000,000,000 give 8,000,000,000 − 3,000,000,000 = 5,000,000,000. The
			// result goes below zero once used space exceeds 80%.
			return (long) (spaceInfo.getTotalBytes() * 0.8d) - spaceInfo.getUsedBytes();
		}
	}

	/**
	 * CloudFile を取得する。
	 *
	 * @param serviceType サービスタイプ
	 * @param f           MetaFile
	 * @return CloudFile
	 */
	public static CloudFile getCloudFile(String serviceType, MetaFile f) {
		// The type string is first mapped to a small code, and that code then selects the
		// constructor. An unmatched type keeps -1 and reaches the IllegalArgumentException, while
		// a null type throws NullPointerException at the string switch. Google Drive alone also
		// receives metaData3.
		int cloudFileType = -1;
		switch (serviceType) {
			case "com.dropbox":
				cloudFileType = 0;
				break;
			case "com.sugarsync":
				cloudFileType = 1;
				break;
			case "com.google.drive":
				cloudFileType = 2;
				break;
			case "com.databox":
				cloudFileType = 3;
				break;
			default:
				break;
		}
		CloudFile cf;
		switch (cloudFileType) {
			case 0: //dropbox
				cf = new DropboxFile2(f.fileName, f.productionDate, false, f.fileSize, f.cloudPath);
				break;
			case 1: //sugarsync
				cf = new SugarSyncFile(f.cloudPath, f.fileName, f.productionDate, f.fileSize, false);
				break;
			case 2: //google_drive
				cf = new GoogleDriveFile(f.metaData3, f.fileName, f.productionDate, f.fileSize, f.cloudPath);
				break;
			case 3: //data save box
				cf = new DBoxFile(f.fileName, f.productionDate, false, f.fileSize, f.cloudPath);
				break;
			default:
				throw new IllegalArgumentException("illegal serviceType=" + serviceType);
		}
		return cf;
	}

	/**
	 * 請求アプリからクラウド管理サーバの認可情報を保存する。
	 *
	 * @param context
	 * @param devid   請求アプリから発行されたdevid
	 * @param token   請求アプリから発行されたtoken
	 */
	public static void saveCloudManagementServerAuthorization(Context context, String devid, String token) {
		// Both values go into one editor and are committed synchronously, so they are written
		// together. A false commit result throws PreferenceCommitFailedException.
		if (!Util.getPref(context).edit().putString(KEY_DEVID, devid).putString(KEY_TOKEN, token).commit()) {
			throw new PreferenceCommitFailedException();
		}
	}

	/**
	 * devid を取得する。
	 *
	 * @param context
	 * @return devid
	 */
	public static String getDevid(Context context) {
		// Returns null until saveCloudManagementServerAuthorization has stored a value.
		return Util.getPref(context).getString(KEY_DEVID, null);
	}

	/**
	 * クラウド管理サーバにデータが存在するかを確認する。
	 *
	 * @param context
	 * @param serviceId クラウドサービスID
	 * @return データが存在する場合 true, 存在しない場合 false
	 * @throws IOException
	 */
	public static boolean isExistsMeta(Context context, long serviceId) throws IOException {
		JsCloudClient client = new JsCloudClient(context);
		// True when the returned metadata has a non-empty dataList or fileList. A null response
		// counts as no data, and IO failures propagate to the caller.
		MetaData metaData = client.getMetaList(serviceId, 0);
		return metaData != null
				&& (CollectionUtils.isNotEmpty(metaData.dataList)
				|| CollectionUtils.isNotEmpty(metaData.fileList));
	}

	/**
	 * Source-retention annotation with no members; it leaves no trace in compiled classes.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@interface CheckDboxResult {
	}
}
