/*
 * Unchecked exception with no members; it is thrown without a message or cause.
 */
package com.ixvano.android.sdk.cloudstorageservice;

public class DecodeException extends RuntimeException {
}
