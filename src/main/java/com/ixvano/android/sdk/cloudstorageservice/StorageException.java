/*
 * An unchecked exception with only the implicit no-argument constructor, so it carries no message
 * or cause.
 */
package com.ixvano.android.sdk.cloudstorageservice;

public class StorageException extends RuntimeException {
}
