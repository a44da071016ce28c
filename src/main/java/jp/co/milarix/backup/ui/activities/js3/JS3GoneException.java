/*
 * Server error fixed to HTTP 410, raised by throwForStatus for it.
 */
package jp.co.milarix.backup.ui.activities.js3;

import java.net.HttpURLConnection;

public class JS3GoneException extends JS3ServerException {
    public JS3GoneException(){
        super(HttpURLConnection.HTTP_GONE);
    }
}
