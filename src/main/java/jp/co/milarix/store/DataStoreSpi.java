package jp.co.milarix.store;

import java.io.File;

/**
 * {@link DataStore} の実装クラスが実装する
 */
public interface DataStoreSpi {
	
	/**
	 * 認証をおこなう。
	 * @param account
	 * @param password
	 * @return
	 */
	boolean authorize(String account, String password);
	
	/**
	 * 認証済かどうか
	 * @return
	 */
	boolean isAuthorized();
	
	/**
	 * データストアを終了する
	 */
	void shutdown();
	
	/**
	 * ストア中のパスに対して{@link Path}インスタンスを得る。
	 * @param path
	 * @return {@link Path}。パスが存在しない場合もインスタンスは返される。インスタンスはnullではない。
	 * @throws StoreException パスの形式が有効でない時や、ストアが認証されていない時など
	 */
	Path ls(String path) throws StoreException;
	
	/**
	 * {@link Path}の子ノードのうち目的のものを取得する
	 * @param parent 親ノード
	 * @param path
	 * @return
	 * @throws StoreException
	 */
	Path ls(Path parent, String path) throws StoreException;
	
	// エントリ・コンテント取得系
	
	/**
	 * 指定するパスのノードの内容を指定するファイルに保存する
	 * @param destination 出力先ファイル
	 * @param path 読み出したいノードのパス
	 * @return 存在しない場合はfalse
	 * @throws StoreException
	 */
	boolean writeTo(File destination, Path path) throws StoreException;
}
