/*
 * Carries the result of a purchase-info fetch as an immutable pair of an int status code and a
 * PurchasesDto. The constructor sets both values once and the getters return them unchanged. The
 * nested StatusCode annotation has no elements and source retention, so the compiler discards it.
 */
package jp.co.milarix.backup.api.js3;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import jp.co.milarix.backup.api.js3.dto.PurchasesDto;

/**
 * 購入情報取得処理の返却値を保持するクラス。
 */
public class ChargeInfoResponse {
    /**
     * ステータスコード。
     */
    private final int statusCode;

    /**
     * 購入情報。
     */
    private final PurchasesDto purchasesDto;

    /**
     * コンストラクタ。
     *
     * @param aStatusCode  ステータスコード
     * @param aPurchasesDto 購入情報
     */
    public ChargeInfoResponse(final int aStatusCode, final PurchasesDto aPurchasesDto) {
        statusCode = aStatusCode;
        // Both fields are final, so this is the only place they are set; a null PurchasesDto is
        // stored as given, so callers must check it before use.
        purchasesDto = aPurchasesDto;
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
     * 購入情報を取得します。
     *
     * @return 購入情報
     */
    public PurchasesDto getPurchasesDto() {
        // Returns the same object passed to the constructor; changes made to its public fields
        // show through this response.
        return purchasesDto;
    }

    /**
     * 購入情報取得処理のステータスコード定義。
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusCode {
    }
}
