/*
 * Unchecked exception that declares nothing, so it carries no message or cause.
 */
package com.ixvano.android.sdk.cloudstorageservice;

public class DataException extends RuntimeException {
}
