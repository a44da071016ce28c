/*
 * Server error fixed to HTTP 500, raised by throwForStatus for that status.
 */
package jp.co.milarix.backup.ui.activities.js3;

import java.net.HttpURLConnection;

public class JS3InternalServerErrorException extends JS3ServerException {
    public JS3InternalServerErrorException(){
        super(HttpURLConnection.HTTP_INTERNAL_ERROR);
    }
}
