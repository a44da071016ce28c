/*
 * Persists the ranking of cloud storage accounts in t_backup_cloud_storage_priority. insert writes
 * one ranked account per call, and the two queries read the same four columns and map them the
 * same way, differing only in sort order: by priority number, or by service type as text.
 * deleteAll clears the table, so a new ranking is saved by deleting and then inserting every entry
 * again.
 */
package jp.co.milarix.backup.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.dto.BackupCloudStoragePriorityDto;
import jp.co.milarix.backup.schema.ServiceAccount;

/**
 * クラウドストレージ優先順位管理コントローラです。
 */
public class BackupCloudStoragePriorityDao {
	/**
	 * クラウドストレージ優先順位情報を登録します。
	 * 
	 * @param db データベース。
	 * @param serviceId サービスID。
	 * @param priority 優先順位。
	 * @param serviceType サービス種別。
	 * @param accountName アカウント名。
	 * @return IDの値。
	 */
	public static long insert(SQLiteDatabase db, long serviceId, int priority,
			String serviceType, String accountName) {

		ContentValues values = new ContentValues();
		values.put(ServiceAccount.serviceId.name, serviceId);
		values.put(ServiceAccount.priority.name, priority);
		values.put(ServiceAccount.serviceType.name, serviceType);
		values.put(ServiceAccount.accountName.name, accountName);

		// Throws SQLException when the row cannot be written, so the returned value is always a
		// real row ID.
		long id = db.insertOrThrow("t_backup_cloud_storage_priority", null,
				values);
		if (id == -1) {
			throw new SQLException("failed to insert");
		}
		return id;
	}

	/**
	 * クラウドストレージ優先順位情報を優先順位の昇順で取得します。
	 * 
	 * @param db データベース。
	 * @return 取得したクラウドストレージ優先順位情報を返します。
	 */
	public static List<BackupCloudStoragePriorityDto> queryOrderByPriority(SQLiteDatabase db) {
		// Sorting by priority ascending puts the lowest number first; rows stored with priorities
		// 2, 1, 3 come back as 1, 2, 3. Rows sharing a priority have no defined order relative to
		// each other.
		Cursor cursor = db.query("t_backup_cloud_storage_priority",
				new String[] { ServiceAccount.serviceId.name,
						ServiceAccount.priority.name,
						ServiceAccount.serviceType.name,
						ServiceAccount.accountName.name}, null, null,
				null, null, ServiceAccount.priority.name + " asc");
		List<BackupCloudStoragePriorityDto> results = new ArrayList<BackupCloudStoragePriorityDto>();
		try {
			while (cursor.moveToNext()) {
				BackupCloudStoragePriorityDto dto = new BackupCloudStoragePriorityDto();
				// Indexes 0 to 3 follow the projection array above; adding or reordering a column
				// there requires shifting these reads.
				dto.serviceId = cursor.getLong(0);
				dto.priority = cursor.getInt(1);
				dto.serviceType = cursor.getString(2);
				dto.accountName = cursor.getString(3);

				results.add(dto);
			}
		} finally {
			cursor.close();
		}

		return results;
	}

	/**
	 * クラウドストレージ優先順位情報をサービス種別の昇順で取得します。
	 * 
	 * @param db データベース。
	 * @return 取得したクラウドストレージ優先順位情報を返します。
	 */
	public static List<BackupCloudStoragePriorityDto> queryOrderByName(SQLiteDatabase db) {
		// Same projection as queryOrderByPriority, but ordered by serviceType, so rows compare as
		// strings and the priority values play no part in the order.
		Cursor cursor = db.query("t_backup_cloud_storage_priority",
				new String[] { ServiceAccount.serviceId.name,
						ServiceAccount.priority.name,
						ServiceAccount.serviceType.name,
						ServiceAccount.accountName.name, }, null, null,
				null, null, ServiceAccount.serviceType.name + " asc");
		List<BackupCloudStoragePriorityDto> results = new ArrayList<BackupCloudStoragePriorityDto>();
		try {
			while (cursor.moveToNext()) {
				BackupCloudStoragePriorityDto dto = new BackupCloudStoragePriorityDto();
				dto.serviceId = cursor.getLong(0);
				dto.priority = cursor.getInt(1);
				dto.serviceType = cursor.getString(2);
				dto.accountName = cursor.getString(3);

				results.add(dto);
			}
		} finally {
			cursor.close();
		}

		return results;
	}

	/**
	 * クラウドストレージ優先順位情報をすべて削除します。
	 * 
	 * @param db データベース。
	 * @return 削除されたレコード数。
	 */
	public static int deleteAll(SQLiteDatabase db) {
		// A null where clause removes every row in the table.
		return db.delete("t_backup_cloud_storage_priority", null, null);
	}

}
