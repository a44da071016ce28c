/*
 * Pairs an int status code with a list of PurchasesDto from a charge-list fetch. Both values are
 * fixed in the constructor and read back through getters. The nested StatusCode annotation has no
 * elements and is dropped at compile time.
 */
package jp.co.milarix.backup.api.js3;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import jp.co.milarix.backup.api.js3.dto.PurchasesDto;

/**
 * チャージ済み情報取得処理のレスポンスを保持するクラス。
 */
public class ChargeListResponse {

    /**
     * ステータスコード。
     */
    private final int statusCode;

    /**
     * チャージリスト。
     */
    private final List<PurchasesDto> purchasesDtoList;

    /**
     * コンストラクタ。
     *
     * @param aStatusCode  ステータスコード
     * @param aPurchasesDtoList チャージリスト
     */
    public ChargeListResponse(final int aStatusCode,
            final List<PurchasesDto> aPurchasesDtoList) {
        statusCode = aStatusCode;
        // The list is kept by reference and not copied, so later changes to the caller's list show
        // through getPurchasesDtoList; a null or empty list is stored as given.
        purchasesDtoList = aPurchasesDtoList;
    }

    /**
     * ステータスコードを取得します。
     *
     * @return ステータスコード
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * チャージリストを取得します。
     *
     * @return チャージリスト
     */
    public List<PurchasesDto> getPurchasesDtoList() {
        // Returns the stored list itself, so a caller that adds or removes entries changes what
        // this response holds.
        return purchasesDtoList;
    }

    /**
     * チャージ情報取得処理のステータスコード定義。
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusCode {
    }
}
