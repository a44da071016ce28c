/*
 * Makes Cache hold each value through a SoftReference, so the garbage collector may reclaim
 * values.
 */
package jp.co.milarix.util;

import java.lang.ref.SoftReference;

public abstract class SoftCache<K, V> extends Cache<SoftReference<V>, K, V> {

	public SoftCache() {
	}

	@Override
	protected SoftReference<V> newReferenceOf(V addition) {
		return new SoftReference<V>(addition);
	}
	
}
