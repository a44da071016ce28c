package jp.co.milarix.backup;

import android.content.Context;

/**
 * 内部データベース("internal"、JS3モードでは BackupConstants.js3DatabaseName)のヘルパー。<br>
 * インスタンスはアプリケーションの起動時に作られ、BackupDbOpenHelper に名前で登録される。
 */
public abstract class DatabaseHelper extends BackupDbOpenHelper {

	protected DatabaseHelper(Context context, String name, int version) {
		super(context, name, version);
	}

	/**
	 * Returns the internal database of the JS3 mode (true) or of the normal mode (false). Throws
	 * IllegalStateException before the application has set it up.
	 */
	public static DatabaseHelper getInstance(boolean isJS3) {
		return getDatabase(isJS3);
	}
}
