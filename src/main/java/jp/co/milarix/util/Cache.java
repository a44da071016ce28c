/*
 * Abstract lazy cache that holds each value through a Reference built by the subclass. get returns
 * the referenced value if it is still present; otherwise it calls load and stores a fresh
 * reference from newReferenceOf. There is no synchronization.
 */
package jp.co.milarix.util;

import android.content.Context;

import java.lang.ref.Reference;
import java.util.HashMap;

/**
 * アイテムコンテナwrapper基底クラス(do not thread sync). 頻繁に
 * アクセスするアイテムを参照で保持するクラス。
 */
public abstract class Cache<R extends Reference<V>, K, V> {

	private final HashMap<K, R> mCache = new HashMap<K, R>();

	public V get(Context context, K key) {
		R ref = mCache.get(key);
		V value = (ref == null) ? null : ref.get();
		if (value == null) {
			value = load(context, key);
			mCache.put(key, newReferenceOf(value));
		}
		return value;
	}

	protected abstract R newReferenceOf(V value);

	protected abstract V load(Context context, K key);
	
	public void clear() {
		mCache.clear();
	}
}
