package jp.co.milarix.backup.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.Collection;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.cloudapi.CloudApi;

/**
 * The cloud backups' metadata as the v3 cloud screens handle it: rebuilt from what a cloud
 * holds, and uploaded to the cloud-management server, through CloudBackupUtil.
 */
public final class MetaUtils {

	private MetaUtils() {
	}

	/**
	 * Scans the backups on the cloud service {@code serviceId} into the metadata tables.
	 *
	 * @param serviceType the service's type, as BackupDatabaseNameResolver.getDatabaseName gives it
	 */
	public static void recreateMeta(SQLiteDatabase db, String serviceType, String serviceId)
			throws Exception {
		CloudApi cloudApi = MultiCloudUtil2.createCloudApi(BackupApplication.getInstance(),
				Long.parseLong(serviceId));
		if (cloudApi == null) {
			throw new IOException("no cloud api for " + serviceType + " " + serviceId);
		}
		CloudBackupUtil.scanCloudBackups(db, cloudApi, serviceId);
	}

	/** Uploads the metadata of the services {@code serviceIds}; the others' is dropped. */
	public static void uploadMeta(Context context, SQLiteDatabase db, Collection<String> serviceIds)
			throws IOException {
		CloudBackupUtil.uploadMetaData(context, db, serviceIds, CloudBackupUtil.getVersionCode(context));
	}
}
