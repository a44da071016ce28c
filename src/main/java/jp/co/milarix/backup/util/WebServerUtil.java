/*
 * Asks the web server, through JsBackupClient, for two control files and turns each HTTP status
 * into a flag. Each call builds a fresh client and reads only the status code of the response.
 */
package jp.co.milarix.backup.util;

import android.content.Context;

import java.net.HttpURLConnection;

import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.webserver.JsBackupClient;

public class WebServerUtil {
    private static final String TAG = "WebServerUtil";

    /**
     * 広告表示制御ファイルの存否から、広告を有効化するかどうかを返す。
     * @param context
     * @return 広告有効なら{@code true}
     */
    public static boolean isAvailableAdDisplay(Context context){
        JsBackupClient client = new JsBackupClient(context);
        try {
            int statusCode = client.getAdStopFile().getStatusCode();
            // A 403 or 404 status gives true, and any other status, such as 200, gives false.
            return statusCode == HttpURLConnection.HTTP_FORBIDDEN
                    || statusCode == HttpURLConnection.HTTP_NOT_FOUND;
        } catch (NetworkIOException e1) {
            /** ネットワークエラー */
        } catch (UnexpectedException e1) {
            /** 想定外のエラー */
        }
        // Reached only when the request throws a network or unexpected error, so a failed check
        // reports false.
        return false;
    }

    /**
     * ライセンス期限制御ファイルの存否から、ライセンス有効期限切れかどうかを返す。
     * @param context
     * @return ライセンス期限切れなら{@code true}
     */
    public static boolean isDeadLicense(Context context){
        JsBackupClient client = new JsBackupClient(context);
        try {
            int statusCode = client.getLicenseFile().getStatusCode();
            // Same mapping as the ad check: 403 or 404 gives true, and every other status or
            // either caught error gives false.
            return statusCode == HttpURLConnection.HTTP_FORBIDDEN
                    || statusCode == HttpURLConnection.HTTP_NOT_FOUND;
        } catch (NetworkIOException e1) {
            /** ネットワークエラー */
        } catch (UnexpectedException e1) {
            /** 予期しないエラー */
        }
        return false;
    }

}
