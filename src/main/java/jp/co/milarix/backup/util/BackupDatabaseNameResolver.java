package jp.co.milarix.backup.util;

import android.content.Context;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import jp.co.milarix.backup.cloudapi.CloudSpaceInfo;
import jp.co.milarix.backup.columns.BackupCloudStoragePriorityColumns;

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
		ContentValues values = new ContentValues();
		values.put(BackupCloudStoragePriorityColumns.SERVICE_ID.name, serviceId);
		values.put(BackupCloudStoragePriorityColumns.PRIORITY.name, priority);
		values.put(BackupCloudStoragePriorityColumns.SERVICE_TYPE.name, serviceType);
		values.put(BackupCloudStoragePriorityColumns.ACCOUNT_NAME.name, accountName);
		db.insert(BackupCloudStoragePriorityColumns.TABLE, null, values);
	}
}
