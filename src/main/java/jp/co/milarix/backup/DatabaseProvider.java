/*
 * All three getters pass the flag to DatabaseHelper.getInstance and return its helper unchanged,
 * so they behave the same way.
 */
package jp.co.milarix.backup;

/**
 * 画面やサービスが内部データベースのヘルパーを取得する窓口。<br>
 * 引数が true のときは JS3(かんたん移行)用、false のときは通常の内部データベースを返す。
 */
public class DatabaseProvider {

	private DatabaseProvider() {
	}

	public static DatabaseHelper getHelper(boolean isJS3) {
		return DatabaseHelper.getInstance(isJS3);
	}

	public static DatabaseHelper getDatabaseHelper(boolean isJS3) {
		return getHelper(isJS3);
	}

	public static DatabaseHelper getOpenHelper(boolean isJS3) {
		return getHelper(isJS3);
	}
}
