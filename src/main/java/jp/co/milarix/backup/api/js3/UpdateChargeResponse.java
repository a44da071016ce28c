/*
 * Holds only the final int status code of a charge update, with no payload. The value is fixed in
 * the constructor and read through getStatusCode. The nested StatusCode annotation is a
 * source-only marker with no elements.
 */
package jp.co.milarix.backup.api.js3;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * チャージ情報を更新処理の返却値を保持するクラス。
 */
public class UpdateChargeResponse {

    /**
     * ステータスコード。
     */
    private final int statusCode;

    /**
     * コンストラクタ。
     *
     * @param aStatusCode ステータスコード
     */
    public UpdateChargeResponse(final int aStatusCode) {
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
     * チャージ情報更新処理のステータスコード定義。
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusCode {
    }
}
