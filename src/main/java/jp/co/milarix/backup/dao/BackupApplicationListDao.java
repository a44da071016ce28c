/*
 * Keeps the list of applications chosen for backup in t_backup_application_list. count reports how
 * many rows exist, insert adds one row per package, queryAll returns every row sorted by package
 * name, and deleteAll empties the table. Each static method works on the database handle the
 * caller passes in and neither opens nor closes it.
 */
package jp.co.milarix.backup.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.dto.BackupApplicationListDto;
import jp.co.milarix.backup.schema.AppInfo;

/**
 * バックアップ対象アプリケーション一覧管理コントローラです。
 */
public class BackupApplicationListDao {
	/**
	 * バックアップ対象アプリケーション一覧情報の件数を取得します。
	 * 
	 * @param db データベース。
	 * @return 件数。
	 */
	public static long count(SQLiteDatabase db) {
		// queryNumEntries counts every row of the table, so an empty table yields 0.
		return DatabaseUtils.queryNumEntries(db,
				"t_backup_application_list");
	}

	/**
	 * バックアップ対象アプリケーション一覧情報を登録します。
	 * 
	 * @param db データベース。
	 * @param packageName パッケージ名。
	 * @param appIcon アプリアイコンPath。
	 * @param appName アプリ表示名。
	 * @param lastUpdateDate 最終更新日。
	 * @return IDの値。
	 */
	public static long insert(SQLiteDatabase db, String packageName,
			String appIcon, String appName, long lastUpdateDate) {

		ContentValues values = new ContentValues();
		values.put(AppInfo.packageName.name, packageName);
		values.put(AppInfo.appIcon.name, appIcon);
		values.put(AppInfo.appName.name, appName);
		values.put(AppInfo.lastUpdateDate.name, lastUpdateDate);

		// A failed insert surfaces as SQLException, whether thrown by insertOrThrow or produced by
		// the -1 test below.
		long id = db.insertOrThrow("t_backup_application_list", null, values);
		if (id == -1) {
			throw new SQLException("failed to insert");
		}
		return id;
	}

	/**
	 * バックアップ対象アプリケーション一覧情報を取得します。
	 * 
	 * @param db データベース。
	 * @return 取得したバックアップ対象アプリケーション一覧情報を返します。
	 */
	public static List<BackupApplicationListDto> queryAll(SQLiteDatabase db) {
		// Rows sort by package name ascending, so packages a.b and a.c come back in that order.
		// The projection lists appName before appIcon, unlike insert, so the getter indexes below
		// must follow this array and not the insert order.
		Cursor cursor = db.query("t_backup_application_list", new String[] {
				AppInfo.packageName.name, AppInfo.appName.name,
				AppInfo.appIcon.name, AppInfo.lastUpdateDate.name }, null, null, null,
				null, AppInfo.packageName.name + " asc");
		List<BackupApplicationListDto> results = new ArrayList<BackupApplicationListDto>();
		try {
			while (cursor.moveToNext()) {
				BackupApplicationListDto dto = new BackupApplicationListDto();
				dto.packageName = cursor.getString(0);
				dto.appName = cursor.getString(1);
				dto.appIcon = cursor.getString(2);
				dto.lastUpdateDate = cursor.getLong(3);
				
				results.add(dto);
			}
		} finally {
			cursor.close();
		}

		return results;
	}

	/**
	 * バックアップ対象アプリケーション一覧情報をすべて削除します。
	 * 
	 * @param db データベース。
	 * @return 削除されたレコード数。
	 */
	public static int deleteAll(SQLiteDatabase db) {
		return db.delete("t_backup_application_list", null, null);
	}
}
