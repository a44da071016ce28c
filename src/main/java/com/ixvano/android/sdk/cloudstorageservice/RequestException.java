/*
 * Unchecked exception that declares nothing, so it has no message or cause.
 */
package com.ixvano.android.sdk.cloudstorageservice;

public class RequestException extends RuntimeException {
}
