/*
 * Common contract for the Dropbox response wrappers: a status code, a success body of type B and
 * an endpoint-specific error body of type E.
 */
package jp.co.milarix.backup.api.dropbox.response;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IResponse<B, E> {
    /**
     * Ok, Conflict and Other are nested source-only markers with no values, discarded by the
     * compiler.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface StatusCode {
        @Retention(RetentionPolicy.SOURCE)
        @interface Ok {}

        @Retention(RetentionPolicy.SOURCE)
        @interface Conflict {}

        @Retention(RetentionPolicy.SOURCE)
        @interface Other {}
    }

    @StatusCode
    int getStatusCode();

    /**
     * The implementations here throw IllegalStateException when the stored body is not of type B.
     */
    B getBody() throws IllegalStateException;

    E getEndpointSpecificErrorBody() throws IllegalStateException;
}
