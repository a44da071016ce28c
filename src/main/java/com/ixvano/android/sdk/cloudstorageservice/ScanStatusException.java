/*
 * Unchecked exception type with no added fields, constructors or methods.
 */
package com.ixvano.android.sdk.cloudstorageservice;

public class ScanStatusException extends RuntimeException {
}
