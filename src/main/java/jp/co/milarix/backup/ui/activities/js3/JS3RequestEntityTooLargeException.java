/*
 * Server error fixed to HTTP 413, mapped to UploadableSizeOver when a direct upload receives it.
 */
package jp.co.milarix.backup.ui.activities.js3;

import java.net.HttpURLConnection;

public class JS3RequestEntityTooLargeException extends JS3ServerException {
    public JS3RequestEntityTooLargeException(){
        super(HttpURLConnection.HTTP_ENTITY_TOO_LARGE);
    }
}
