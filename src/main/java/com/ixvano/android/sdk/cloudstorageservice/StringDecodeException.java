/*
 * Unchecked exception with an empty body and only the default constructor.
 */
package com.ixvano.android.sdk.cloudstorageservice;

public class StringDecodeException extends RuntimeException {
}
