/*
 * Checked exception that only wraps another throwable as its cause.
 */
package jp.co.milarix.backup.logic;

public class LocalIOException extends Exception {
	
	public LocalIOException(Throwable th) {
		super(th);
	}
	
}
