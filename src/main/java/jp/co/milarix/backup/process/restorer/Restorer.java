package jp.co.milarix.backup.process.restorer;

import java.io.IOException;

import net.lingala.zip4j.exception.ZipException;

import jp.co.milarix.backup.RestoreContext;

/**
 * データの復元処理を定義します。
 */
public interface Restorer {

	/**
	 * この復元処理が利用可能（実行可能）か調べます
	 * @return 利用可能の場合はtrue
	 */
	public boolean isAvailable(final RestoreContext task);
	
	/**
	 * この復元処理を実行します。
	 */
	public void restore(final RestoreContext task) throws IOException, ZipException;
}
