/*
 * Push outcome holding the path where the file was stored and a conflict flag.
 */
package jp.co.milarix.backup.pc.structs;

/**
 * ファイルPush結果
 */
public class PushFileResult {
	public String storedPath;
	// Push時に衝突ありの場合にtrueが編されます。
	public boolean conflicted;
}
