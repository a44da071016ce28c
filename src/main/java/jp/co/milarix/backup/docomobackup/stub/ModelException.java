/*
 * Unchecked exception carrying only a message, so throwing methods need not declare it.
 */
package jp.co.milarix.backup.docomobackup.stub;

public class ModelException extends RuntimeException {

	public ModelException(String string) {
		super(string);
	}
	
}
