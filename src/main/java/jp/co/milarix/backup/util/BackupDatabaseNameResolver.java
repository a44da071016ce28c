package jp.co.milarix.backup.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import jp.co.milarix.backup.cloudapi.CloudSpaceInfo;
import jp.co.milarix.backup.dao.BackupCloudStoragePriorityDao;
import jp.co.milarix.backup.dto.BackupCloudStoragePriorityDto;

/**
 * Names and details of the cloud storage services the v3 screens show, looked up by their
 * service id through the cloud-management server's credentials (CloudServiceUtil,
 * MultiCloudUtil2), and the storage priority table they keep.
 */
public final class BackupDatabaseNameResolver {

	private static final String TAG = "BackupDbNameResolver";

	private BackupDatabaseNameResolver() {
	}

	/**
	 * Brings the storage priority table in line with the services the cloud-management server
	 * knows; when it can't be reached, the table stays as it is.
	 */
	public static void ensureTables(SQLiteDatabase db, Context context) {
		try {
			MultiCloudUtil2.fetchAuthPreferences(context, false);
		} catch (Exception e) {
			Log.w(TAG, "the cloud services could not be fetched", e);
		}
	}

	/** The service's type ("com.dropbox" ...), or null when the service is unknown. */
	public static String getDatabaseName(long serviceId, Context context) {
		String type = CloudServiceUtil.getServiceType(serviceId);
		return type.length() == 0 ? null : type;
	}

	/** The name of the service's kind, as the backup side shows it. */
	public static String getServiceName(long serviceId, Context context) {
		return CloudServiceUtil.getStorageLabel(serviceId, context, true);
	}

	/** The account the service is signed in with, or "" when it keeps none. */
	public static String getServiceSubtitle(long serviceId, Context context, boolean restore) {
		String account = CloudServiceUtil.getAccountName(serviceId, context);
		return account == null ? "" : account;
	}

	/** The service's space, or null when it can't be read. */
	public static CloudSpaceInfo getSpaceInfo(long serviceId, Context context) {
		return MultiCloudUtil2.getCloudSpaceInfo(context, serviceId);
	}

	/** Adds the service to the storage priority table at {@code priority}. */
	public static void insertStoragePriority(SQLiteDatabase db, long serviceId, int priority,
			String serviceType, String accountName) {
		BackupCloudStoragePriorityDao.insert(db, serviceId, priority, serviceType, accountName);
	}

	/** The names of the cloud storages backed up to, in their priority order, joined by ", ". */
	public static String resolveStorageName(SQLiteDatabase db, Context context) {
		StringBuilder names = new StringBuilder();
		for (BackupCloudStoragePriorityDto row : BackupCloudStoragePriorityDao.queryOrderByPriority(db)) {
			String name = CloudServiceUtil.getStorageLabel(row.serviceId, context, true);
			if (name.length() == 0) {
				continue;
			}
			if (names.length() > 0) {
				names.append(", ");
			}
			names.append(name);
		}
		return names.toString();
	}
}
