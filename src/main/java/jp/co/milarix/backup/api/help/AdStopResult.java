/*
 * Immutable holder for the HTTP status code of the ad-stop check; HelpClient creates it only for
 * 200, 403 or 404.
 */
package jp.co.milarix.backup.api.help;

/**
 * 広告停止結果クラスです。
 *
 */
public class AdStopResult {

    /**
     * レスポンスコード。
     */
    private final int code;

    public AdStopResult(int code) {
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
