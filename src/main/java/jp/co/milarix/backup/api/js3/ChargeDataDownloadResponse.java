package jp.co.milarix.backup.api.js3;

/**
 * チャージバックアップファイルダウンロード処理の返却値を保持するクラス。
 */
public class ChargeDataDownloadResponse {

    /**
     * ステータスコード。
     */
    private final int statusCode;

    /**
     * ファイルハッシュ値。
     */
    private final String fileHash;

    /**
     * コンストラクタ。
     *
     * @param aStatusCode ステータスコード
     * @param aFileHash   ファイルハッシュ値
     */
    public ChargeDataDownloadResponse(final int aStatusCode, final String aFileHash) {
        // Both values are stored as given, with no checks. A null fileHash is kept, and
        // getFileHash returns it unchanged.
        statusCode = aStatusCode;
        fileHash = aFileHash;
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
     * ファイルハッシュ値を取得します。
     *
     * @return ファイルハッシュ値
     */
    public String getFileHash() {
        return fileHash;
    }

}
