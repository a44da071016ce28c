/*
 * Immutable value for the latest backup found by one detection source: its source type, its time
 * and its device name.
 */
package jp.co.milarix.backup.lastbackup;

/**
 * 検出元ごとに見つかった最新のバックアップの情報。
 */
public class GalapagosPhoneInfo {

	/**
	 * 検出元の種別(2:アプリデータ, 3:メディア, 4:その他)
	 */
	private final int type;

	/**
	 * 最新のバックアップの日時(ミリ秒)
	 */
	private final long lastBackupTime;

	/**
	 * 端末名(不明の場合はnull)
	 */
	private final String phoneName;

	/**
	 * Stores the values unchecked, so a type outside 2, 3 and 4 is kept as given.
	 */
	public GalapagosPhoneInfo(int type, long lastBackupTime, String phoneName) {
		this.type = type;
		this.lastBackupTime = lastBackupTime;
		this.phoneName = phoneName;
	}

	public int getType() {
		return type;
	}

	public long getLastBackupTime() {
		return lastBackupTime;
	}

}
