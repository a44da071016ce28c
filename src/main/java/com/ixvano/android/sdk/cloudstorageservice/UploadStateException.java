/*
 * Unchecked exception type declaring no fields, constructors or methods.
 */
package com.ixvano.android.sdk.cloudstorageservice;

public class UploadStateException extends RuntimeException {
}
