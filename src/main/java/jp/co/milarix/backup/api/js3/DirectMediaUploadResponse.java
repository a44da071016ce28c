/*
 * Carries only a final int status code for a direct media-file upload, with no payload object. The
 * value is set once in the constructor and returned by getStatusCode. The nested StatusCode
 * annotation is a source-only marker with no elements.
 */
package jp.co.milarix.backup.api.js3;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * メディアファイルアップロード処理(直接アップロード)のレスポンスを保持するクラス。
 */
public class DirectMediaUploadResponse {

    /**
     * ステータスコード。
     */
    private final int statusCode;

    /**
     * コンストラクタ。
     *
     * @param aStatusCode ステータスコード
     */
    public DirectMediaUploadResponse(final int aStatusCode) {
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
     * メディアファイルアップロード(直接アップロード)共通処理のステータスコード定義。
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusCode {
    }
}
