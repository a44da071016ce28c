/*
 * Authentication exception for a login error that adds nothing beyond the inherited user code and
 * message.
 */
package jp.co.milarix.backup.process.indexserver;

/**
 * ログインエラーを示す例外。
 */
public class NotAuthenticatedException extends AuthenticationException {

	private static final long serialVersionUID = -1618550023985204403L;

	NotAuthenticatedException(String userCode, String message) {
		super(userCode, message);
	}
}
