/*
 * Three-way comparison of two longs returning -1, 0 or 1.
 */
package jp.co.milarix.common;

public class LongComparator {
	
	public static int compare(long lhs, long rhs) {
		return (lhs < rhs) ? -1 : ((lhs == rhs) ? 0 : 1);
	}
	
}
