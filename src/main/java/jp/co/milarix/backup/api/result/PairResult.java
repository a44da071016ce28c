/*
 * Immutable pair of an int index and one ChargeDto; both are fixed at construction, and getProduct
 * returns the same reference that was passed in.
 */
package jp.co.milarix.backup.api.result;

import jp.co.milarix.backup.api.product.ChargeDto;

/**
 * ペア系APIのレスポンスの結果クラスです。
 *
 */
public class PairResult {

	/**
	 * カウント。
	 */
	private final int index;
	
	/**
	 * パラメータ。
	 */
	private final ChargeDto product;

	public PairResult(final int index, final ChargeDto product) {
		super();
		this.index = index;
		this.product = product;
	}

	/**
	 * カウント参照します。
	 * @return　カウント。
	 */
    public int getIndex() {
		return index;
	}

    /**
     * 参照時レスポンスで使用します。
     * @return　各プロパティのパラメータ。
     */
    public ChargeDto getProduct() {
		return product;
	}
}
