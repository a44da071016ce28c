package jp.co.milarix.backup.process.restorer;

import jp.co.milarix.backup.RestoreContext;

/**
 * {@link RestoreContext} のサイズ見積のための処理が可能な {@link Restorer} です。
 */
public interface CountingRestorer extends CountableRestorer {
	
	/**
	 * この復元処理の概算ファイルサイズを取得します。
	 * @return ファイルサイズ
	 */
	public int count(final RestoreContext task);
}
