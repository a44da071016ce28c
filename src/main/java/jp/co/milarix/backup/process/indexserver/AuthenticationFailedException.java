/*
 * Authentication failure that keeps a token and a URL on top of the inherited user code and
 * message. Note that the constructor takes the token before the URL, and only this package can
 * construct it.
 */
package jp.co.milarix.backup.process.indexserver;

/**
 * 認証に失敗したことを示す例外。
 */
public class AuthenticationFailedException extends AuthenticationException {
	private static final long serialVersionUID = 6862914387807955298L;
	
	private final String mUrl;
	private final String mToken;
	
	AuthenticationFailedException(String userCode, String token, String url, String message) {
		super(userCode, message);
		mUrl = url;
		mToken = token;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	public String getToken() {
		return mToken;
	}
}
