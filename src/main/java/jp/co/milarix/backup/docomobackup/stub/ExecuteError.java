/*
 * Holds a single OTHER_ERROR constant whose value is null; the class has no other state or
 * behaviour.
 */
package jp.co.milarix.backup.docomobackup.stub;

public class ExecuteError {

	public static final String OTHER_ERROR = null;
	public ExecuteError() {
	}

}
