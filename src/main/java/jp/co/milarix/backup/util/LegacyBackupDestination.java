package jp.co.milarix.backup.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * バックアップデータの出力先を表現する。
 * 
 *
 */
public interface LegacyBackupDestination {
	/**
	 * 共通要素を格納する。
	 * @param entry 格納名
	 * @param in 格納元
	 * @return 格納バイト数
	 * @throws IOException
	 */
	public long storeEntry(String entry, InputStream in) throws IOException;

	/**
	 * 個別要素を格納先のOutputStreamを開く。
	 * @param entry 格納名
	 * @return 格納先Stream
	 * @throws IOException
	 */
	public LegacyDestinationStream openStreamFor(String entry) throws IOException;
	
	/**
	 * 出力処理を終了させる。
	 * @throws IOException
	 */
	public void terminate() throws IOException;
	
	/**
	 * 格納先のOutputStream
	 * 
	 *
	 */
	public static abstract class LegacyDestinationStream extends OutputStream {
		/**
		 * 格納済みのバイト数を返却する。
		 * @return 格納済みのバイト数
		 * @throws IOException
		 */
		public abstract long getStoredSize() throws IOException;
	}
}
