/*
 * Null-tolerant equality, and a null check that returns its argument for inline use.
 */
package jp.co.milarix.common;

public final class ObjectUtils {
	
	public static boolean equal(Object obj, Object other) {
		if (obj == null) {
			return other == null;
		}
		return obj.equals(other);
	}
	
	public static <T> T requireNonNull(T object) {
		if (object == null) {
			throw new NullPointerException();
		}
		return object;
	}
}
