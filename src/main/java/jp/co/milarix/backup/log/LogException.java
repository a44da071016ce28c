/*
 * Checked exception wrapping the cause of a failed log write or read, with an optional message.
 */
package jp.co.milarix.backup.log;

/**
 * ログの書き込み・読み込みに失敗したことを表す例外です。
 */
public class LogException extends Exception {

	private static final long serialVersionUID = 1L;

	public LogException(Throwable cause) {
		super(cause);
	}

	public LogException(String message, Throwable cause) {
		super(message, cause);
	}
}
