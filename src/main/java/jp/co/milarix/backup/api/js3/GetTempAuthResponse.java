/*
 * Pairs a final int status code with a TempAuthDto holding a token and its expiry. Both are set in
 * the constructor and read back through getters. The nested StatusCode annotation has no elements
 * and source retention, so the compiler drops it.
 */
package jp.co.milarix.backup.api.js3;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import jp.co.milarix.backup.api.js3.dto.TempAuthDto;

/**
 * 一時的なtokenを取得処理の返却値を保持するクラス。
 */
public class GetTempAuthResponse {

    /**
     * ステータスコード。
     */
    private final int statusCode;

    /**
     * 一時認証情報。
     */
    private final TempAuthDto tempAuth;

    /**
     * コンストラクタ。
     *
     * @param aStatusCode ステータスコード
     * @param aTempAuth 一時認証情報
     */
    public GetTempAuthResponse(final int aStatusCode, final TempAuthDto aTempAuth) {
        statusCode = aStatusCode;
        // The TempAuthDto is kept by reference and may be null; no check is made here.
        tempAuth = aTempAuth;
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
     * 一時認証情報を取得します。
     *
     * @return 一時認証情報
     */
    public TempAuthDto getTempAuth() {
        // Returns the stored TempAuthDto itself, so its public tokenValue and expired fields can
        // still be changed through it.
        return tempAuth;
    }

    /**
     * 一時的なtoken取得処理のステータスコード定義。
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusCode {
    }
}
