package jp.co.milarix.backup.pc.structs;

/**
 * リストアセッション
 */
public class RestoreSession {
	// アプリデータ保存先パス
	public String appDataBackupPath;
	// 各種メディアデータ保存先パス
	public String mediaBackupPath;
}
