/*
 * Holds just the int status code of a QR-code fetch; there is no field for the code data itself,
 * so callers get only the status from this object. The nested StatusCode marker is discarded at
 * compile time.
 */
package jp.co.milarix.backup.api.js3;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 購入時QRコード取得処理の返却値を保持するクラス。
 */
public class GetQrCodeResponse {

    /**
     * ステータスコード。
     */
    private final int statusCode;

    /**
     * コンストラクタ。
     *
     * @param aStatusCode ステータスコード
     */
    public GetQrCodeResponse(final int aStatusCode) {
        statusCode = aStatusCode;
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
     * 購入時QRコード取得処理のステータスコード定義。
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusCode {
    }

}
