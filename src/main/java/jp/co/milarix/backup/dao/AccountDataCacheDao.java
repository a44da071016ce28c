/*
 * Stores cached cloud storage capacity rows in t_account_data_cache through static methods that
 * each take an open SQLiteDatabase from the caller, which keeps ownership of it and of any
 * transaction. Rows are added one at a time with insert, read back in bulk with queryAll, and
 * cleared with deleteAll, so a cache refresh means deleting everything and inserting again.
 */
package jp.co.milarix.backup.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.dto.AccountDataCacheDto;
import jp.co.milarix.backup.schema.StorageCapacityTable;

/**
 * クラウドストレージの容量情報管理コントローラです。
 */
public class AccountDataCacheDao {
	/**
	 * クラウドストレージの容量情報を登録します。
	 * 
	 * @param db データベース。
	 * @param storageType ストレージ種別。
	 * @param accountName アカウント名。
	 * @param usedCapacity 使用済み容量。
	 * @param totalCapacity 総容量。
	 * @return IDの値。
	 */
	public static long insert(SQLiteDatabase db, int storageType,
			String accountName, long usedCapacity, long totalCapacity) {

		ContentValues values = new ContentValues();
		values.put(StorageCapacityTable.storageType.name, storageType);
		values.put(StorageCapacityTable.accountName.name, accountName);
		values.put(StorageCapacityTable.usedCapacity.name, usedCapacity);
		values.put(StorageCapacityTable.totalCapacity.name, totalCapacity);

		// insertOrThrow raises SQLException on a constraint or write failure, and the -1 test
		// below turns any failure return into the same exception, so callers only ever receive a
		// real row ID.
		long id = db.insertOrThrow("t_account_data_cache", null,
				values);
		if (id == -1) {
			throw new SQLException("failed to insert");
		}
		return id;
	}

	/**
	 * クラウドストレージの容量情報を取得します。
	 * 
	 * @param db データベース。
	 * @return 取得したクラウドストレージの容量情報を返します。
	 */
	public static List<AccountDataCacheDto> queryAll(SQLiteDatabase db) {
		// No selection and no ORDER BY are given, so every row comes back in whatever order SQLite
		// produces. The order of this projection array fixes the indexes 0 to 4 read in the loop,
		// so the two must change together.
		Cursor cursor = db.query("t_account_data_cache", new String[] {
				StorageCapacityTable.id.name,
				StorageCapacityTable.storageType.name,
				StorageCapacityTable.accountName.name,
				StorageCapacityTable.usedCapacity.name,
				StorageCapacityTable.totalCapacity.name, }, null, null, null,
				null, null);
		List<AccountDataCacheDto> results = new ArrayList<AccountDataCacheDto>();
		try {
			while (cursor.moveToNext()) {
				AccountDataCacheDto dto = new AccountDataCacheDto();
				dto.id = cursor.getLong(0);
				dto.storageType = cursor.getInt(1);
				dto.accountName = cursor.getString(2);
				dto.usedCapacity = cursor.getLong(3);
				dto.totalCapacity = cursor.getLong(4);

				results.add(dto);
			}
		} finally {
			// Closing in finally releases the cursor even when a getter throws partway through the
			// rows.
			cursor.close();
		}

		return results;
	}

	/**
	 * クラウドストレージの容量情報をすべて削除します。
	 * 
	 * @param db データベース。
	 * @return 削除されたレコード数。
	 */
	public static int deleteAll(SQLiteDatabase db) {
		return db.delete("t_account_data_cache", null, null);
	}
}
