/*
 * Declares a store-specific path with an existence check and mkdires, both throwing
 * StoreException.
 */
package jp.co.milarix.store;

/**
 * 各ストア固有のパスは、このオブジェクトのインスタンスとなる。
 */
public interface Path {

	/**
	 * パスが存在するかどうか確認する。
	 * @return trueの場合、パスは実体が存在する
	 */
	boolean exists() throws StoreException;
	
	boolean mkdires() throws StoreException;
}
