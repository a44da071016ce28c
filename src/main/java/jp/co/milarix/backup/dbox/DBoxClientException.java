/*
 * Error whose message is its numeric code, with a helper that subclasses use to map the code to a
 * constant name through reflection.
 */
package jp.co.milarix.backup.dbox;

import java.lang.reflect.Field;

@SuppressWarnings("serial")
public class DBoxClientException extends RuntimeException {

	protected int errorCode;

	public DBoxClientException(int no) {
		super();
		errorCode = no;
	}

	public String getMessage() {
		return String.valueOf(errorCode);
	}

	/**
	 * Returns the name of the first field whose static int value equals errorCode. Fields that
	 * cannot be read as a static int are skipped. Returns an empty string when nothing matches.
	 */
	protected String findConstantName(Field[] fields) {
		for (Field f : fields) {
			try {
				if (errorCode == f.getInt(null)) {
					return f.getName();
				}
			} catch (Exception e) {
				// Do nothing.
			}
		}
		return "";
	}

}
