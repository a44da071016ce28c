/*
 * Request to push one file, numbered ordinal of total, with its path, size, auto-sync flag and
 * conflict-action string.
 */
package jp.co.milarix.backup.pc.structs;

public class PushFileParam extends BaseRequestHeader {
	/**
	 * The four conflict-action strings hold the same values that RestoreFileParam declares.
	 */
	public static final String CONFLICT_ACTION_NONE = "none";
	public static final String CONFLICT_ACTION_OVERWRITE = "overwrite";
	public static final String CONFLICT_ACTION_RENAME_ORIGINAL = "rename_original";
	public static final String CONFLICT_ACTION_RENAME_NEW = "rename_new";
	public int ordinal;
	public int total;
	public String path;
	// byte
	public long fileSize;
	public boolean isAutoSync;
	// 衝突時の処理を指定
	public String conflictAction;
	
	
}
