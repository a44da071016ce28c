/*
 * Server error fixed to HTTP 403, raised by throwForStatus for that status.
 */
package jp.co.milarix.backup.ui.activities.js3;

import java.net.HttpURLConnection;

public class JS3ForbiddenException extends JS3ServerException {
    public JS3ForbiddenException(){
        super(HttpURLConnection.HTTP_FORBIDDEN);
    }
}
