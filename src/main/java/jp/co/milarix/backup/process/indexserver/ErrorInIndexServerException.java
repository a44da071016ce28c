/*
 * Checked exception for an unexpected index-server error that keeps an integer status code with
 * the message; only this package constructs it.
 */
package jp.co.milarix.backup.process.indexserver;

/**
 * IndexServer内で予期しないエラーが発生したことを示す例外。
 */
public class ErrorInIndexServerException extends Exception {
	private static final long serialVersionUID = 6697905692665509130L;
	
	private final int mStatusCode;
	
	ErrorInIndexServerException(int statusCode, String message) {
		super(message);
		mStatusCode = statusCode;
	}
	
	public int getStatusCode() {
		return mStatusCode;
	}
}
