/*
 * Wraps one final int status code; the class has no other state or behaviour.
 */
package jp.co.milarix.backup.api.aws.response;

public class GetObjectResponse {
    private final int statusCode;

    public GetObjectResponse(final int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
