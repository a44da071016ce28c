/*
 * Immutable pair of an int count and a list of ChargeDto items from an item lookup. The list is
 * stored and returned without copying, so callers share the same list object, and a null list
 * passed in comes back as null.
 */
package jp.co.milarix.backup.api.result;

import java.util.List;

import jp.co.milarix.backup.api.product.ChargeDto;

/**
 * アイテム参照系APIのレスポンスの結果クラスです。
 *
 */
public class ItemListResult {

    /**
     * レスポンスコード。
     */
    private final int count;

    /**
     * アイテムリスト。
     */
    private final List<ChargeDto> items;

    public ItemListResult(final int count, final List<ChargeDto> items) {
        super();
        this.count = count;
        this.items = items;
    }

    /**
     * カウント返却します。
     *
     * @return カウント
     */
    public int getCount() {
        return count;
    }

    /**
     * アイテムリストを返却します。
     *
     * @return アイテムリスト
     */
    public List<ChargeDto> getItems() {
        return items;
    }
}
