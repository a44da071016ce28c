/*
 * A triple of final references with null-aware equality: two results are equal when each position
 * is null in both or equal by equals, and hashCode combines the three in the same way.
 */
package jp.co.milarix.common.async;

/**
 * 非同期処理の結果 (3つの値の組)。
 */
public class AsyncResult<A, B, C> {

	public final A first;
	public final B second;
	public final C third;

	public AsyncResult(A first, B second, C third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof also rejects null. Type arguments are not checked, so results declared with
		// different types can still be equal.
		if (!(o instanceof AsyncResult)) {
			return false;
		}
		AsyncResult<?, ?, ?> r = (AsyncResult<?, ?, ?>) o;
		return eq(first, r.first) && eq(second, r.second) && eq(third, r.third);
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		int h = first == null ? 0 : first.hashCode();
		h = h * 31 + (second == null ? 0 : second.hashCode());
		return h * 31 + (third == null ? 0 : third.hashCode());
	}
}
