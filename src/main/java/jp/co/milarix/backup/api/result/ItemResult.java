/*
 * Immutable pair of an int count and one ChargeDto from an item lookup; the item is stored and
 * returned as given, so it is null if the constructor received null.
 */
package jp.co.milarix.backup.api.result;

import jp.co.milarix.backup.api.product.ChargeDto;

/**
 * アイテム参照系APIのレスポンスの結果クラスです。
 *
 */
public class ItemResult {

    /**
     * レスポンスコード。
     */
    private final int count;

    /**
     * アイテム。
     */
    private final ChargeDto product;

    public ItemResult(int count, ChargeDto product) {
        super();
        this.count = count;
        this.product = product;
    }

    /**
     * カウントを返却します。
     *
     * @return カウント
     */
    public int getCount() {
        return count;
    }

    /**
     * アイテムを返却します。
     *
     * @return アイテム
     */
    public ChargeDto getProduct() {
        return product;
    }
}
