/*
 * Restore request made of boolean switches: which app data and media kinds to restore, and whether
 * settings, sync data and prior deletion are forced.
 */
package jp.co.milarix.backup.pc.structs;

public class RestoreParam extends BaseRequestHeader {
	// ジョルテアプリデータ
	public boolean quatefenAppData;
	// 標準アプリデータ
	public boolean standardAppData;
	// システム設定データを強制的に適用する
	public boolean forceRestoreSysSettings;
	// 同期データを強制的に適用する
	public boolean forceRestoreSyncData;
	// 復元前に強制的に削除する
	public boolean forceDeleteBeforeRestore;
	
	// 画像
	public boolean image;
	// 動画
	public boolean video;
	// 音声
	public boolean audio;
	
	/**
	 * Upper-case type strings, unlike the lowercase constants in the other request classes.
	 */
	public static final String FILETYPE_APPDATA = "APPDATA";
	public static final String FILETYPE_MEDIA = "MEDIA";
}
