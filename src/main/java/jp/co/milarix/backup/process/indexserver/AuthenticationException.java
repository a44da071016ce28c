/*
 * Checked exception for failed authentication that keeps the user code involved next to the
 * message; only this package can construct it.
 */
package jp.co.milarix.backup.process.indexserver;

/**
 * 認証に失敗したことを示す例外。
 */
public class AuthenticationException extends Exception {
	private static final long serialVersionUID = 7531896118134127716L;
	
	private final String mUserCode;
	
	AuthenticationException(String userCode, String message) {
		super(message);
		mUserCode = userCode;
	}
	
	public String getUserCode() {
		return mUserCode;
	}
}
