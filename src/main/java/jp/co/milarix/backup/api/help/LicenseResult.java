/*
 * Immutable holder for the HTTP status of the license check; HelpClient creates it only for 200,
 * 403 or 404, so callers branch on getCode.
 */
package jp.co.milarix.backup.api.help;

/**
 * 利用許諾結果クラスです。
 *
 */
public class LicenseResult {

    /**
     * レスポンスコード。
     */
    private final int code;

    public LicenseResult(int code) {
        super();
        this.code = code;
    }

    /**
     * コードを返却します。
     *
     * @return レスポンスコード
     */
    public int getCode() {
        return code;
    }
}
