/*
 * Unchecked exception type; adds nothing beyond what RuntimeException provides.
 */
package com.ixvano.android.sdk.cloudstorageservice;

public class ResultException extends RuntimeException {
}
