package jp.co.milarix.backup.api.js3;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import jp.co.milarix.backup.api.js3.dto.ProvAccountDto;

/**
 * Quatefen スペースパックアカウント情報の返却値を保持するクラス。
 */
public class CreateJsbpAccountResponse {

    /**
     * ステータスコード。
     */
    private final int statusCode;

    /**
     * Quatefen スペースパックアカウント情報。
     */
    private final ProvAccountDto provAccountDto;

    /**
     * コンストラクタ。
     *
     * @param aStatusCode  ステータスコード
     * @param aProvAccountDto Quatefen スペースパックアカウント情報。
     */
    public CreateJsbpAccountResponse(final int aStatusCode,
            final ProvAccountDto aProvAccountDto) {
        // Both values are stored as given, with no checks. final fixes only the reference.
        // ProvAccountDto uses primitive long IDs, so IDs that were never set read 0 rather than
        // null.
        statusCode = aStatusCode;
        provAccountDto = aProvAccountDto;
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
     * Quatefen スペースパックアカウント情報を取得します。
     *
     * @return Quatefen スペースパックアカウント情報
     */
    public ProvAccountDto getProvAccountDto() {
        return provAccountDto;
    }

    /**
     * アカウント作成処理のステータスコード定義。
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusCode {
    }
}
