/*
 * Immutable wrapper around one int limit, fixed at construction and read through getLimit.
 */
package jp.co.milarix.backup.api.result;

/**
 * 容量取得APIレスポンスの結果クラスです。
 *
 */
public class SizeResult {

	/**
	 * 上限容量。
	 */
	private final int limit;

	public SizeResult(int limit) {
		super();
		this.limit = limit;
	}

	/**
	 * 上限容量を返却します。
	 * @return 上限容量
	 */
    public int getLimit() {
		return limit;
	}
}
