/*
 * Signals an authentication failure as a server exception whose status is fixed at HTTP 401
 * (unauthorized).
 */
package jp.co.milarix.backup.ui.activities.js3;

import java.net.HttpURLConnection;

/**
 * クラウドへのアクセス時、認証に失敗した場合に投げられる例外
 *
 */
public class JS3AuthRequiredException extends JS3ServerException {
    public JS3AuthRequiredException() {
        super(HttpURLConnection.HTTP_UNAUTHORIZED);
    }
}
