/*
 * A JHPException with no message that holds the expected and actual version numbers.
 */
package jp.co.milarix.jhp.core;

public class JHPVersionMismatchException extends JHPException {
	public final int expectedVersion;
	public final int actualVersion;
	JHPVersionMismatchException(int expected, int actual) {
		this.expectedVersion = expected;
		this.actualVersion = actual;
	}
}
