/*
 * Holds the outcome of creating a charge as a final status code and a PurchasesDto, both set once
 * in the constructor. The nested StatusCode annotation has source retention and declares no
 * values, so it adds no run-time checks.
 */
package jp.co.milarix.backup.api.js3;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import jp.co.milarix.backup.api.js3.dto.PurchasesDto;

/**
 * チャージ情報を作成処理の返却値を保持するクラス。
 */
public class CreateChargeResponse {

    /**
     * ステータスコード。
     */
    private final int statusCode;

    /**
     * チャージ情報。
     */
    private final PurchasesDto purchasesDto;

    /**
     * コンストラクタ。
     *
     * @param aStatusCode  ステータスコード
     * @param aPurchasesDto チャージ情報
     */
    public CreateChargeResponse(final int aStatusCode, final PurchasesDto aPurchasesDto) {
        statusCode = aStatusCode;
        // The PurchasesDto is kept by reference, and null is accepted, so readers must check
        // getPurchasesDto before using its fields.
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
     * チャージ情報を取得します。
     *
     * @return チャージ情報
     */
    public PurchasesDto getPurchasesDto() {
        // Returns the stored reference; its public fields stay mutable even though the field
        // holding it is final.
        return purchasesDto;
    }

    /**
     * チャージ情報作成処理のステータスコード定義。
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusCode {
    }
}
