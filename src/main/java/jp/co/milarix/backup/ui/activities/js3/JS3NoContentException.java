/*
 * Server error fixed to HTTP 204; JS3BackupModel turns it into NotCharged or
 * OnlineStorageException.
 */
package jp.co.milarix.backup.ui.activities.js3;

import java.net.HttpURLConnection;

public class JS3NoContentException extends JS3ServerException {
    public JS3NoContentException(){
        super(HttpURLConnection.HTTP_NO_CONTENT);
    }
}
