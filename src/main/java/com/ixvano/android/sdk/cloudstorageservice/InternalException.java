/*
 * Unchecked exception with an empty body, so only the no-argument constructor exists.
 */
package com.ixvano.android.sdk.cloudstorageservice;

public class InternalException extends RuntimeException {
}
