/*
 * Server error fixed to HTTP 400, which throwForStatus raises for a bad request.
 */
package jp.co.milarix.backup.ui.activities.js3;

import java.net.HttpURLConnection;

public class JS3InvalidParameterException extends JS3ServerException {
    public JS3InvalidParameterException(){
        super(HttpURLConnection.HTTP_BAD_REQUEST);
    }
}
