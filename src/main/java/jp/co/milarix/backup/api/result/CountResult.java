/*
 * Immutable wrapper around one int count, fixed at construction and read through getSize.
 */
package jp.co.milarix.backup.api.result;

/**
 * 件数取得APIレスポンスの結果クラスです。
 *
 */
public class CountResult {

	/**
	 * カウントコード。
	 */
	private final int size;

	public CountResult(int size) {
		super();
		this.size = size;
	}

	/**
	 * カウントコードを返却します。
	 * @return カウントコード
	 */
    public int getSize() {
		return size;
	}
}
