/*
 * Declares a factory whose single create method returns a DataStoreSpi.
 */
package jp.co.milarix.store;

/**
 * {@link DataStoreSpi}を生成する
 *
 */
public interface DataStoreFactory {
	
	DataStoreSpi create();
}
