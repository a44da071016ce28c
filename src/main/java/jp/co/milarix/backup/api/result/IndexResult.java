/*
 * Immutable wrapper around one int total, fixed at construction and read through getTotal.
 */
package jp.co.milarix.backup.api.result;

/**
 * インデックス取得のAPIレスポンスの結果クラスです。
 *
 */
public class IndexResult {
	
	/**
	 * インデックス数。
	 */
	private final int total;

	public IndexResult(int total) {
		super();
		this.total = total;
	}

	/**
	 * 総数を返却します。
	 * @return 総数
	 */
    public int getTotal() {
		return total;
	}

}
