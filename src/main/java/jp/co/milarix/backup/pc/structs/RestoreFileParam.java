/*
 * Request to restore one file, numbered ordinal of total: target path and size, a conflict-action
 * string, the original's timestamp and length, target storages and a session id.
 */
package jp.co.milarix.backup.pc.structs;

public class RestoreFileParam extends BaseRequestHeader {
	public int ordinal;
	public int total;
	public String path;
	// Byte
	public long fileSize;

	// ファイルの衝突処理
	public static final String CONFLICT_ACTION_NONE = "none";
	/**
	 * Same four strings, with the same values, as the conflict actions in PushFileParam.
	 */
	public static final String CONFLICT_ACTION_OVERWRITE = "overwrite";
	public static final String CONFLICT_ACTION_RENAME_ORIGINAL = "rename_original";
	public static final String CONFLICT_ACTION_RENAME_NEW = "rename_new";
	public String conflictAction;
	
	// オリジナルファイルの最終更新時刻、ファイルサイズ
	public long lastModified;
	public long length;
	// リストア先ストレージ指定
	public String storages;
	
	// リストアセッションId
	public String restoreSession;
}
