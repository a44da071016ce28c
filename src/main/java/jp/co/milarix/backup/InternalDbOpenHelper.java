/*
 * Opens the database named "internal" at schema version 6 and hands table creation and upgrades to
 * AccountStore, so the account tables are built and migrated together with this database.
 */
package jp.co.milarix.backup;

import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.security.AccountStore;

/**
 * 内部データベース。<br>
 */
class InternalDbOpenHelper extends BackupDbOpenHelper {

	/** 現在のバージョン。 */
	static final int CURRENT_VERSION = 6;

	/**
	 * コンストラクタ。<br>
	 * 
	 * @param app アプリケーション
	 */
	InternalDbOpenHelper(BackupApplication app) {
		super(app, "internal", CURRENT_VERSION);
	}

	@Override
	protected void onCreatePlugin(SQLiteDatabase db) {
		AccountStore.createStore(db);
	}

	@Override
	protected void onUpgradePlugin(SQLiteDatabase db,
			int oldVersion, int newVersion) {
		AccountStore.upgradeStore(db, oldVersion, newVersion);
	}

}
