/*
 * Immutable holder for the HTTP status of a log upload; LogUploader creates it only for 200, 401
 * or 400, so the code separates success from rejection.
 */
package jp.co.milarix.backup.api.log;

/**
 * LogUpload結果クラスです。
 *
 */
public class UploadStatus {

    /**
     * レスポンスコード。
     */
    private final int code;

    public UploadStatus(int code) {
        super();
        this.code = code;
    }

    /**
     * レスポンスコードを取得します。
     *
     * @return レスポンスコード
     */
    public int getCode() {
        return code;
    }

}
